/*
 * A rectangular button showing either a text label or a centred icon; callers set its public
 * position and size, then use contains for hit tests and draw to paint it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem {

    public int x, y;
    public int width, height;
    private String label;
    private Image icon = null;

    public MenuItem(String label) {
	this.label = label;
    }

    public MenuItem(Image icon) {
	this.icon = icon;
    }

    public final boolean contains(int x, int y) {
	// Strict bounds: x 5 with width 85 hits only x 6 to 89.
	if (x > this.x && y > this.y && x < this.x + width && y < this.y +
		height) {
	    return true;
	}
	return false;
    }

    public final void draw(Graphics g) {
	g.setColor(0x8F7A66);
	g.fillRoundRect(x, y, width, height, 5, 5);
	// The constructor used sets only one of label and icon; the label's baseline sits at the
	// vertical middle.
	if (icon == null) {
	    g.setColor(0xF9F6F2);
	    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
	    Font.SIZE_SMALL));
	    g.drawString(label, x + (width/2), y + (height/2), Graphics.BASELINE
		    | Graphics.HCENTER);
	} else {
	    g.drawImage(icon, x + (width/2), y + (height/2), Graphics.VCENTER | Graphics.HCENTER);
	}
    }
}
