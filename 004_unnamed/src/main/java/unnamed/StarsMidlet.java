package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Part 004's start: creates its canvas and sets its frame loop going.
 */
public class StarsMidlet extends MIDlet {
    protected void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            GameCanvas canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
