/*
 * Draws one board tile as a rounded rectangle coloured by its value, with the number centred on it
 * and a border around it. The colour row comes from the base-2 logarithm of value, which a local
 * ln approximation computes.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Tile {
    /**
     * Rows of foreground and background colours: row 0 for an empty cell and row n for value 2^n,
     * up to row 11.
     */
    private static int[][] COLOR_PAIRS = new int[][]{
        {0xffffff, 0xccc0b3},
        {0x776e65, 0xeee4da},
        {0x776e65, 0xede0c8},
        {0xf9f6f2, 0xf2b179},
        {0xf9f6f2, 0xf59563},
        {0xf9f6f2, 0xf67c5f},
        {0xf9f6f2, 0xf65e3b},
        {0xf9f6f2, 0xedcf72},
        {0xf9f6f2, 0xedcc61},
        {0xf9f6f2, 0xedc850},
        {0xf9f6f2, 0xedc53f},
        {0xf9f6f2, 0xedc22e},
    };
    public int x, y;
    public int width, height;
    public int value;

    public final void draw(Graphics g) {

        // For a power of two the mantissa is 1, so ln returns exponent * 0.693...; dividing by
        // ln(2) gives about the exponent, e.g. 3 for 8, and the int cast truncates it.
        int colorsIndex = value == 0 ? 0 : (int) (ln(value) / ln(2));
        int foreground = COLOR_PAIRS[colorsIndex][0];
        int background = COLOR_PAIRS[colorsIndex][1];

        // draw background
        g.setColor(background);
        g.fillRoundRect(x, y, width, height, 7, 7);

        // draw foreground text
        if (value != 0) {
            g.setColor(foreground);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            // Anchored at the baseline, so the digits sit just above the tile's vertical midpoint.
            g.drawString(value + "", x + width / 2, y + height / 2,
                    Graphics.BASELINE | Graphics.HCENTER);
        }

        // draw border under
        g.setColor(0xBBADA0);
        g.drawRoundRect(x, y, width - 1, height - 1, 7, 7);
    }

    // approximates the natural logarithm of x from its exponent bits and a
    // short series over the mantissa
    private static double ln(double x) {

        long l = Double.doubleToLongBits(x);
        // Removes the bias from the 11-bit exponent field, and the 52 mantissa bits plus the
        // implicit 1 give a value in [1, 2).
        long exponent = ((l & 0x7ff0000000000000L) >> 52) - 1023;
        double mantissa = (l & 0xfffffffffffffL) / (double) (1L << 52) + 1;
        double result = 0;

        // Uses ln(m) = 2(y + y^3/3 + y^5/5) with y = (m-1)/(m+1), where i takes 1, 3 and 5.
        double y = (mantissa - 1) / (mantissa + 1);
        for (int i = 1; i < 7; i += 2) {
            double xn = 1;
            if (i != 0) {
                xn = y;
                for (int j = 1; j < i; j++) {
                    xn *= y;
                }
            }
            result += xn / i;
        }
        result *= 2;

        return result + exponent * 0.6931471805599453;
    }
}
