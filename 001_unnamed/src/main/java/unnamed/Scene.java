package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One mini-game as GameScreen runs it: started at a position and level, updated and painted each
 * frame until it reports that it is finished, then its score is banked.
 */
public interface Scene {

	void startLevel(int x, int y, int level);

	void update();

	void paint(Graphics g, TileMapRenderer renderer);

	boolean isFinished();

	int getScore();
}
