/*
 * Builds the shared image assets once into static fields that other screens read. These are three
 * translucent solid-colour shades sized from the canvas, plus the logo, the menu icon and the
 * named icons loaded from resource PNGs.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Images {
    private static String[] iconNames = new String[]{
        "ic_play", "ic_rate", "ic_help", "ic_about", "ic_more"
    };
    private static Image[] icons;
    public static Image logo;
    public static Image menuIcon;
    public static Image fullscreenShade;
    public static Image boardShade;
    public static Image cellShade;

    public Images(int canvasWidth, int canvasHeight) {
        initImages(canvasWidth, canvasHeight);
    }

    private static Image createSolidImage(int width, int height, int color) {
        // One int per pixel, and createRGBImage with processAlpha true keeps each pixel's alpha
        // byte.
        int[] rgb = new int[width * height];
        // ARGB color; the top byte is the alpha value
        for (int i = rgb.length; i-- != 0;) {
            rgb[i] = color;
        }
        return Image.createRGBImage(rgb, width, height, true);
    }

    private void initImages(int canvasWidth, int canvasHeight) {
        fullscreenShade = createSolidImage(
                canvasWidth, canvasHeight,
                0xeeeee4da);
        // size is a quarter of the shorter side, so both board shades are squares of that side
        // rounded down to a multiple of four; for example, 240x320 gives size 60 and 240x240
        // shades.
        int size = canvasWidth < canvasHeight ? canvasWidth / 4 : canvasHeight / 4;
        boardShade = createSolidImage(size << 2, size << 2, 0x77eee4da);
        cellShade = createSolidImage(size << 2, size << 2, 0x77ecc400);

        // load the images
        try {
            // An IOException on any resource skips the loads after it and leaves those fields
            // null.
            logo = Image.createImage("/logo.png");
            menuIcon = Image.createImage("/ic_menu.png");
            icons = new Image[iconNames.length];
            for (int i = 0; i < iconNames.length; i++) {
                icons[i] = Image.createImage("/" + iconNames[i] + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
