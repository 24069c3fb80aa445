package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the level's own game, which is not in the code: it only draws the level's
 * picture; the player ends the level with fire (GameCanvas.keyPressed).
 */
public final class LevelScene {
    public void paint(Graphics g) {
        ResourceCache.lqaResources[2].draw(g, GameCanvas.frames[GameCanvas.currentLevel],
                System.currentTimeMillis() - Clock.startTime,
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, true);
    }
}
