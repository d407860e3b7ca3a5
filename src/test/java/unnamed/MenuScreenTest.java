/*
 * Checks the menu through screen pixels. It looks at the five item-coloured rows and at how UP and
 * DOWN move the selection. It opens and closes the help and about overlays by tap, FIRE and key
 * 103, checks where overlay text falls, and catches the log message written by the second item.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

public class MenuScreenTest {
    private static final int ITEM_COLOR = 0x8F7A66;

    // Items are 120x30 from y 110, one each 40 pixels; the selector is 10 pixels wider each side.
    private static int itemY(int index) {
        // Index 0 gives y 125 and index 4 gives y 285, the vertical middle of each item.
        return 110 + 40 * index + 15;
    }

    private static int selectedRow() {
        for (int i = 0; i < 5; i++) {
            // At x 57 the item colour shows only on the selected row, through the selector's wider
            // margin; a check at x 70 would hit every item.
            if ((Phone.pixel(57, itemY(i)) & 0xFFFFFF) == ITEM_COLOR) {
                return i;
            }
        }
        return -1;
    }

    private static boolean overlayShown() {
        return (Phone.pixel(120, 5) & 0xFFFFFF) != 0xFAF8EF;
    }

    @Test
    public void startAdLeadsToMenuWithFiveItems() {
        assertTrue(Phone.start() instanceof MenuScreen);
        for (int i = 0; i < 5; i++) {
            assertEquals(ITEM_COLOR, Phone.pixel(70, itemY(i)) & 0xFFFFFF);
        }
        assertEquals(0, selectedRow());
    }

    @Test
    public void upAndDownStopAtTheEndsAndWaitForAnOverlay() {
        Phone.menu();
        Phone.action(Canvas.UP);
        assertEquals(0, selectedRow());
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.DOWN);
        assertEquals(2, selectedRow());
        // Key code 103 opens an overlay. While it shows, DOWN must not move the selection, and
        // FIRE closes it.
        Phone.key(103);
        assertTrue(overlayShown());
        Phone.action(Canvas.DOWN);
        Phone.action(Canvas.FIRE);
        assertFalse(overlayShown());
        assertEquals(2, selectedRow());
        // Three DOWNs from row 2 would pass row 4, so the selection must stop at the end.
        for (int i = 0; i < 3; i++) {
            Phone.action(Canvas.DOWN);
        }
        assertEquals(4, selectedRow());
        Phone.action(Canvas.UP);
        assertEquals(3, selectedRow());
    }

    @Test
    public void helpAndAboutOpenAndCloseByTapFireAndG() {
        Phone.menu();
        Phone.tap(120, itemY(2));
        assertTrue(overlayShown());
        // Any tap closes the overlay, even one on the last item, which ExitTest shows ends the
        // MIDlet otherwise.
        Phone.tap(120, itemY(4));
        assertFalse(overlayShown());
        assertTrue(Phone.display().getCurrent() instanceof MenuScreen);

        for (int i = 0; i < 3; i++) {
            Phone.action(Canvas.DOWN);
        }
        Phone.action(Canvas.FIRE);
        assertTrue(overlayShown());
        Phone.key(103);
        assertFalse(overlayShown());
        Phone.key(103);
        assertTrue(overlayShown());
        Phone.tap(120, itemY(0));
        assertFalse(overlayShown());
        assertTrue(Phone.display().getCurrent() instanceof MenuScreen);
    }

    // Dark text in the columns from left to right and the rows from top to bottom.
    private static boolean textIn(int left, int right, int top, int bottom) {
        int[] screen = Phone.screen();
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                // A red channel below 0xC0 counts as dark text.
                if ((screen[y * 240 + x] >> 16 & 0xFF) < 0xC0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void overlayTextStartsOnTheFirstItemsLineAndStaysWithinTheScreenWidth() {
        Phone.menu();
        Phone.tap(120, itemY(2));
        assertTrue("help title", textIn(0, 240, 98, 110));
        Phone.tap(120, itemY(0));
        Phone.tap(120, itemY(3));
        assertTrue("about title", textIn(0, 240, 98, 110));
        // Columns 0 and 239 stay free of dark pixels, so the text fits inside the 240-pixel width.
        assertFalse(textIn(0, 1, 90, 200));
        assertFalse(textIn(239, 240, 90, 200));
    }

    @Test
    public void rateAsksThePhoneToOpenTheStore() {
        final Vector messages = new Vector();
        LoggerAppender appender = new LoggerAppender() {
            public void append(LoggingEvent event) {
                messages.addElement(event.getMessage());
            }
        };
        Logger.addAppender(appender);
        try {
            Phone.menu();
            Phone.tap(120, itemY(1));
            assertTrue(messages.toString(),
                    messages.toString().indexOf("http://store.ovi.mobi/content/515801/comments/add") >= 0);
        } finally {
            // Removing the appender in finally stops it from collecting messages after this case.
            Logger.removeAppender(appender);
        }
    }
}
