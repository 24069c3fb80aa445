package util;

import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * Loads images for the views and keeps the screen size they lay out from.
 */
public final class ImageLoader {
	
	/**
	 * The canvas size; the owner of the canvas sets it before the first paint.
	 */
	public static int screenWidth ;
	
	public static int screenHeight ;
	
	/**
	 * A missing or broken image throws an unchecked exception naming the path.
	 */
	public static Image loadImage(String path ){
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException(path);
		}
	}
}
