/*
 * MIDlet lifecycle that builds one GameView, shows it, runs it on its own thread, and maps start,
 * pause and destroy to GameView's static frame controls.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftMDP2 extends MIDlet {

    public GloftMDP2() {
        instance = this;
        gameView = new GameView();

        Display.getDisplay(this).setCurrent(gameView);

        new Thread(gameView).start();
    }

    /**
     * The display field is cached on the first call and reused.
     */
    public final void startApp() {
        if (display == null)
            display = Display.getDisplay(this);
        display.setCurrent(gameView);
        // Frames resume only after a pause.
        if (GameView.framesPaused)
            GameView.resumeFrames();
    }

    public final void pauseApp() {
        GameView.pauseFrames();
    }

    public final void destroyApp(boolean unconditional) {
        // Stops frames only while a view exists.
        if (gameView != null)
            GameView.stopFrames();
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        gameView = null;
    }

    static GloftMDP2 instance;
    static GameView gameView = null;
    static Display display = null;
}
