import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftMDP2 extends MIDlet {

    public GloftMDP2() {
        instance = this;
        gameView = new h();

        Display.getDisplay(this).setCurrent(gameView);

        // Started once here, not in startApp, which MIDP may call again after every pauseApp.
        new Thread(gameView).start();
    }

    public final void startApp() {
        if (display == null)
            display = Display.getDisplay(this);
        display.setCurrent(gameView);
        if (h.iq)
            h.b();
    }

    public final void pauseApp() {
        h.a();
    }

    public final void destroyApp(boolean unconditional) {
        // gameView is null only after an earlier destroyApp, since it is cleared below.
        if (gameView != null)
            h.h();
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
        gameView = null;
    }

    static GloftMDP2 instance;
    static h gameView = null;
    static Display display = null;
}
