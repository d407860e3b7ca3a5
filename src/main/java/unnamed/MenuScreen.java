/*
 * Draws the start menu on a full-screen canvas and routes touch, key and command input into one
 * item-selection path. layoutItems places the items once in the constructor. selector follows
 * selectedIndex as a highlight drawn on standard keypads. The showHelp and showAbout flags turn on
 * a shaded text overlay. While an overlay is up, input only closes it; otherwise onItemSelected
 * starts the game behind an interstitial ad, opens a rating page, shows an overlay or exits.
 */
package unnamed;

import com.bridero._2048puzzle.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Canvas
        implements CommandListener {

    private Midlet midlet;
    private int screenWidth;
    private int screenHeight;
    /**
     * Number of items laid out, drawn and selectable: all labels in portrait, and one fewer,
     * dropping the last label, in landscape or on a OnekeyBack keyboard.
     */
    private int visibleItemCount;
    private MenuItem[] items;
    private MenuItem currentItem;
    private MenuItem selector;
    private boolean showHelp;
    private boolean showAbout;
    /**
     * Index into items of the keyboard highlight, which keyPressed keeps within 0 to
     * visibleItemCount - 1.
     */
    private int selectedIndex = 0;
    private static final String[] labels = new String[]{
        "Играть сейчас",
        "Рейтинг игры",
        "Помощь",
        "О игре",
        "Выход"
    };
    private static final Command backCommand = new Command("Назад", Command.BACK, 0);

    public MenuScreen(Midlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        // Must run before the selector is sized, because the selector copies the width, height and
        // y of items[selectedIndex].
        layoutItems();
        showHelp = false;
        showAbout = false;
        selector = new MenuItem("");
        // The selector is 20 pixels wider than an item and centred the same way; with 120-pixel
        // items on a 240-wide screen it is 140 wide at x 50.
        selector.width = items[selectedIndex].width + 20;
        selector.height = items[selectedIndex].height;
        selector.x = (screenWidth - this.selector.width) / 2;
        selector.y = items[selectedIndex].y;
        // Only OnekeyBack devices get a Back command; other devices exit through the menu item or
        // the right soft key.
        if (Midlet.isOneKeyBackKeyboard()) {
            addCommand(backCommand);
        }
        setCommandListener(this);
    }

    private void layoutItems() {
        items = new MenuItem[labels.length];
        if (!Midlet.isOneKeyBackKeyboard()
                && screenWidth <= screenHeight) {
            visibleItemCount = items.length;
        } else {
            visibleItemCount = items.length - 1;
        }
        // There are two layouts: a compact one for 128-pixel-wide screens that ignores the logo,
        // and one that starts 50 pixels below the logo, which needs Images loaded first.
        int top = screenWidth == 128 ? 30 : Images.logo.getHeight() + 50;
        int width = screenWidth == 128 ? 80 : 120;
        int height = screenWidth == 128 ? 20 : 30;
        int space = screenWidth == 128 ? 5 : 10;
        for (int i = 0; i < visibleItemCount; i++) {
            currentItem = new MenuItem(labels[i]);
            currentItem.width = width;
            currentItem.height = height;
            currentItem.x = (screenWidth - currentItem.width) / 2;
            // Items stack with a fixed gap and share x; on a 240-wide screen item i sits at x 60,
            // y top + 40 * i, while at width 128 it sits at x 24, y 30 + 25 * i.
            currentItem.y = (currentItem.height + space) * i + top;
            items[i] = currentItem;
        }
    }

    protected final void paint(Graphics g) {
        // Draw order matters: background, title, selector, items and soft-key label come first,
        // and the overlays come last so their shade covers the menu.
        g.setColor(0xfaf8ef);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if (screenWidth == 128) {
            // draw app title
            g.setColor(0x776e65);
            g.setFont(Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_BOLD,
                    Font.SIZE_SMALL));
            g.drawString("2048", 10, 10,
                    Graphics.LEFT | Graphics.TOP);
        } else {
            // draw app logo image
            g.drawImage(Images.logo, 10, 10,
                    Graphics.LEFT | Graphics.TOP);

            // draw app title
            g.setColor(0x776e65);
            g.setFont(Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_BOLD,
                    Font.SIZE_SMALL));
            g.drawString("Играйте в игру 2048", 10, 20 + Images.logo.getHeight(),
                    Graphics.LEFT | Graphics.TOP);
        }

        // draw menu-selector (for devices with standard keypad)
        if (Midlet.isStandardKeypad()) {
            // Drawn before the items so they paint over the highlight.
            selector.draw(g);
        }

        // draw menu strings (depend on current orientation)
        for (int i = 0; i < visibleItemCount; i++) {
            items[i].draw(g);
        }

        // draw 'exit' string as soft-button in landscape orientation, where the
        // 'exit' menu item is not shown
        if (Midlet.isStandardKeypad() && screenWidth > screenHeight) {
            g.setColor(0x8f7a66);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("Выход", screenWidth - 5, screenHeight - 5,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }

        // draw 'how to play' screen
        if (showHelp) {
            // The translucent full-screen shade dims the menu behind the help text.
            g.drawImage(Images.fullscreenShade, 0, 0,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(0x776e65);
            String helpText;
            if (screenWidth == 128 || (hasPointerEvents() && screenWidth == 240)) {
                // \f marks where drawWrappedText may break a line, while \n stays inside a piece.
                helpText = "КАК ИГРАТЬ:\f\f" + "Свайп для передвижения плиток в любую сторону. Когда две одинаковые \n"
                        + "плитки соприкасаются они сливаются воедино.\f"
                        + "Когда создана плитка номиналом 2048, игрок \n"
                        + "побеждает.";
            } else {
                helpText = "КАК ИГРАТЬ:\f\f" + "Свайп для передвижения плиток в любую сторону. Когда две одинаковые \n"
                        + "плитки соприкасаются они сливаются воедино.\f"
                        + "Когда создана плитка номиналом 2048, игрок \n"
                        + "побеждает.";
            }
            // Text starts at the first item's y, and a line takes pieces while they fit the screen
            // width.
            RecordStorage.drawWrappedText(g, Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN,
                    Font.SIZE_SMALL),
                    helpText,
                    screenWidth / 2, items[0].y, Graphics.BASELINE | Graphics.HCENTER, screenWidth);
        }

        // draw 'about' screen
        if (showAbout) {
            g.drawImage(Images.fullscreenShade, 0, 0,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(0x776e65);
            // Built from \f-separated pieces so drawWrappedText can split it to the screen width.
            String aboutText = "О игре:" + "\f\f"
                    + "Версия: v1.0.0" + "\f"
                    + "Разработчик: Jane Doe" + "\f"
                    + "Поддержка e-mail:" + "\f" + "jane.doe@mail.example";
            RecordStorage.drawWrappedText(g, Font.getFont(
                    Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN,
                    Font.SIZE_SMALL),
                    aboutText,
                    screenWidth / 2, items[0].y, Graphics.BASELINE | Graphics.HCENTER, screenWidth);
        }
    }

    // for touch devices: closes an open overlay or selects the touched item
    protected final void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        // Help is checked first, and any tap while an overlay is open only closes it. Items are
        // hit-tested only when neither overlay shows, and the first item whose contains returns
        // true is selected.
        if (showHelp) {
            showHelp = false;
        } else if (!showAbout) {
            for (int i = 0; i < visibleItemCount; i++) {
                if (items[i].contains(x, y)) {
                    onItemSelected(i);
                    break;
                }
            }
        } else {
            showAbout = false;
        }
        repaint();
    }

    // menu item selected
    private void onItemSelected(int value) {
        // Cases follow the order of labels, and values outside 0 to 4 do nothing.
        switch (value) {
            case 0:
                // The new GameScreen is not displayed here: showInterstitialAd stores it, and
                // Midlet displays it from onStop.
                midlet.showInterstitialAd(new GameScreen(midlet));
                break;

            case 1:
                midlet.openUrl("http://store.ovi.mobi/content/515801/comments/add");
                break;

            case 2:
                showHelp = true;
                break;

            case 3:
                showAbout = true;
                break;

            case 4:
                // Exits directly through notifyDestroyed, so the platform does not call destroyApp
                // on this path.
                midlet.notifyDestroyed();
                break;
        }
    }

    // handles the 'Back' command
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            midlet.notifyDestroyed();
        }
    }

    // for keyboard devices
    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // Game actions handle navigation, and the raw key codes below are checked afterwards on
        // the same press.
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case UP:
                // Navigation is ignored while an overlay is open, and it stops at the ends instead
                // of wrapping.
                if ((selectedIndex - 1 >= 0)
                        && (!showHelp && !showAbout)) {
                    selectedIndex--;
                    // Only the selector's y moves, because every item shares the width and x the
                    // selector was sized from.
                    selector.y = items[selectedIndex].y;
                }
                break;

            case DOWN:
                if ((selectedIndex + 1 < visibleItemCount)
                        && (!showHelp && !showAbout)) {
                    selectedIndex++;
                    selector.y = items[selectedIndex].y;
                }
                break;

            case FIRE:
                if (showHelp) {
                    showHelp = false;
                } else if (showAbout) {
                    showAbout = false;
                } else {
                    onItemSelected(selectedIndex);
                }
                break;

            default:
                break;
        }
        // -7: right soft key, 103: 'g' key
        if (keyCode == -7) {
            // Exits only in landscape with no overlay, which matches where paint draws the exit
            // label.
            if (!showHelp && !showAbout && screenWidth > screenHeight) {
                midlet.notifyDestroyed();
            }
        } else if (keyCode == 103) {
            // Mirrors the FIRE handling: close an open overlay, otherwise select the highlighted
            // item.
            if (showHelp) {
                showHelp = false;
            } else if (showAbout) {
                showAbout = false;
            } else {
                onItemSelected(selectedIndex);
            }
        }
        // Every key press repaints, whether or not any state changed.
        repaint();
    }
}
