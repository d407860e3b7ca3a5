/*
 * Runs the MIDlet lifecycle and serves as the AdHost callback target for AdLauncher. On the first
 * startApp it launches a start ad. AdLauncher's onStart callback then runs initGame, which
 * measures the full-screen canvas through SizeProbeCanvas and builds the shared Images, before
 * showMenu displays MenuScreen. showInterstitialAd keeps the next screen in pendingScreen and
 * starts a mid ad, and onStop displays that screen. initGame has to run before showMenu, because
 * showMenu uses display and MenuScreen reads Images.logo.
 */
package com.bridero._2048puzzle;

import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.AdHost;
import unnamed.AdLauncher;
import unnamed.Images;
import unnamed.MenuScreen;

public class Midlet extends MIDlet implements AdHost {
    private Display display;
    private int canvasWidth;
    private int canvasHeight;
    private Displayable pendingScreen;
    /**
     * Static, so repeated startApp calls, such as the ones after a resume, start the launch ad at
     * most once while the class stays loaded.
     */
    private static boolean adShown = false;

    public final void initGame() {
        display = Display.getDisplay(this);

        // Built only for its side effect: the constructor writes the full-screen width and height
        // into this object, and the Images constructor below uses those values.
        new SizeProbeCanvas(this);

        // khởi tạo asset images
        new Images(canvasWidth, canvasHeight);
    }

    public static boolean isOneKeyBackKeyboard() {
        String keyboardType = System.getProperty("com.nokia.keyboard.type");
        if (keyboardType == null) {
            return false;
        }
        // Returns true only for this exact value, and an unset property counts as false.
        return keyboardType.equals("OnekeyBack");
    }

    public static boolean isStandardKeypad() {
        String keyboardType = System.getProperty("com.nokia.keyboard.type");
        if (keyboardType == null) {
            return true;
        }
        // The property is matched as a substring of this space-separated list, so any listed
        // keyboard type counts as a standard keypad, just as an unset property does.
        if ("PhoneKeypad FullKeyboard LimitedKeyboard4x10 LimitedKeyboard3x11 HalfKeyboard"
                .indexOf(keyboardType) >= 0) {
            return true;
        }
        return false;
    }

    public final void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException cnfe) {
            // A failed platform request is only logged, and the caller gets no signal.
            cnfe.printStackTrace();
        }
    }

    protected void startApp() {
        // Once AdLauncher.initialized is true, later startApp calls go straight to the menu
        // instead of launching another ad.
        if (AdLauncher.initialized) {
            showMenu();
            return;
        }
        if (adShown == true) {
            return;
        }
        adShown = true;
        Hashtable props = new Hashtable();
        props.put("zoneId", "ZONE_ID_PLACEHOLDER");
        props.put("showAt", "start");
        new AdLauncher(this, props);
    }

    public final void showMenu() {
        display.setCurrent(new MenuScreen(this));
    }

    protected void pauseApp() {
    }

    public void onStart() {
        initGame();
        showMenu();
    }

    public void onStop() {
        showPendingScreen();
    }

    public void onPause() {
    }

    protected void destroyApp(boolean unconditional) {
        System.out.println("destroyed");
    }

    public final void showPendingScreen() {
        Display d = Display.getDisplay(this);
        d.setCurrent(pendingScreen);
    }

    public final void showInterstitialAd(Displayable pendingScreen) {
        // Stored before the ad starts so that onStop, through showPendingScreen, can display it
        // afterwards.
        this.pendingScreen = pendingScreen;

        Hashtable props = new Hashtable();
        props.put("zoneId", "ZONE_ID_PLACEHOLDER");
        props.put("showAt", "mid");
        new AdLauncher(this, props);
    }

    public final void showScreen(Displayable d) {
        display.setCurrent(d);
    }

    /**
     * Static setters at package level let SizeProbeCanvas write the private size fields.
     */
    static void setCanvasWidth(Midlet midlet, int width) {
        midlet.canvasWidth = width;
    }

    static void setCanvasHeight(Midlet midlet, int height) {
        midlet.canvasHeight = height;
    }
}
