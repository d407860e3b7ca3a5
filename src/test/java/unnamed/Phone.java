package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.bridero._2048puzzle.Midlet;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless 240x320 touch phone, with record
 * stores in memory, and hands events to it as the phone does.
 */
final class Phone {
    private Phone() {
    }

    /** Starts the MIDlet once per JVM and returns its current screen. */
    static synchronized Displayable start() {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof Midlet)) {
            Headless.main(new String[]{"--device", "org/microemu/device/large/device.xml",
                "--rms", "memory", "--appclassloader", "system", Midlet.class.getName()});
            waitFor(MenuScreen.class);
        }
        return display().getCurrent();
    }

    static Midlet midlet() {
        return (Midlet) MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Shows a new menu, as a start or a resume of the MIDlet does. */
    static void menu() {
        start();
        midlet().showMenu();
        waitFor(MenuScreen.class);
    }

    static void waitFor(Class screen) {
        for (int i = 0; i < 200; i++) {
            if (screen.isInstance(display().getCurrent())) {
                return;
            }
            pause(25);
        }
        throw new AssertionError("no " + screen.getName() + " on screen: " + display().getCurrent());
    }

    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        settle();
    }

    static void action(int gameAction) {
        key(((Canvas) display().getCurrent()).getKeyCode(gameAction));
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    static void swipe(int fromX, int fromY, int toX, int toY) {
        display().pointerPressed(fromX, fromY);
        display().pointerDragged(toX, toY);
        display().pointerReleased(toX, toY);
        settle();
    }

    static void command(String label) {
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, display().getCurrent());
                settle();
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /** The screen as the phone draws it, one ARGB value a pixel, row by row. */
    static int[] screen() {
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        display().paint(g);
        int[] rgb = new int[240 * 320];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    static int pixel(int x, int y) {
        return screen()[y * 240 + x];
    }

    /** Events and the game's moves run on their own threads: gives them time to finish. */
    static void settle() {
        pause(300);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
