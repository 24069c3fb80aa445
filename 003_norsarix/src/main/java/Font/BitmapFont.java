package Font;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in colour palettes with the MIDP device font that a .fnt file names. The file holds
 * three numbers, the face, style and size given to javax.microedition.lcdui.Font.getFont (for
 * example "0 0 8", the small plain system font). Each palette is a pair {text colour, shadow
 * colour}; the shadow is drawn 1 px right and down.
 */
public final class BitmapFont {
	
	private final javax.microedition.lcdui.Font font ;
	
	private final int[][] palettes ;
	
	private int palette ;
	
	private BitmapFont(javax.microedition.lcdui.Font font, int[][] palettes ){
		this.font = font ;
		this.palettes = palettes ;
	}
	
	public static BitmapFont load(String path, int[][] palettes ) throws IOException {
		InputStream in = BitmapFont.class.getResourceAsStream(path);
		int[] v = new int[3];
		int n = -1 ;
		boolean inNumber = false ;
		try {
			for(int c = in.read(); c >= 0; c = in.read()){
				if(c >= '0' && c <= '9'){
					if(!inNumber){
						n++ ;
						inNumber = true ;
					}
					v[n] = v[n]*10 + c - '0' ;
				}else {
					inNumber = false ;
				}
			}
		} finally {
			in.close();
		}
		return new BitmapFont(javax.microedition.lcdui.Font.getFont(v[0], v[1], v[2]), palettes);
	}
	
	/**
	 * The palette stays until it is set again.
	 */
	public void setPalette(int palette ){
		this.palette = palette ;
	}
	
	public void drawString(Graphics g, String text, int x, int y, int anchor ){
		g.setFont(font);
		g.setColor(palettes[palette][1]);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(palettes[palette][0]);
		g.drawString(text, x, y, anchor);
	}
}
