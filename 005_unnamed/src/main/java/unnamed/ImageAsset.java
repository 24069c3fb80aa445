/*
 * Loads one image from a jar path; on IOException the trace prints and image stays null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * An image loaded from the jar.
 */
public class ImageAsset {
    public Image image;

    public ImageAsset(String path) {
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
