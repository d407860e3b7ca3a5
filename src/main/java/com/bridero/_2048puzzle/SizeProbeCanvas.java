/*
 * Measures the full-screen canvas for Midlet: the constructor enters full-screen mode and passes
 * getWidth and getHeight to Midlet's setters, and paint draws nothing.
 */
package com.bridero._2048puzzle;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class SizeProbeCanvas extends Canvas {

    public SizeProbeCanvas(Midlet midlet) {
        setFullScreenMode(true);
        Midlet.setCanvasWidth(midlet, getWidth());
        Midlet.setCanvasHeight(midlet, getHeight());
    }

    protected final void paint(Graphics g) {

    }
}
