package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts part 005: creates the Game, its canvas, and shows it.
 */
public class GameMidlet extends MIDlet {
    private Game game;

    protected void startApp() {
        if (game == null) {
            game = new Game(this);
        }
        Display.getDisplay(this).setCurrent(game);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        game.stop();
    }
}
