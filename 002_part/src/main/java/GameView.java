import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import norsarix.GameState;
import norsarix.RoomView;
import util.ImageLoader;

/**
 * GloftMDP2's game view: runs the room and the battle of norsarix.RoomView. GloftMDP2 starts its
 * thread once; pauseFrames() pauses the frame loop, resumeFrames() resumes it and stopFrames()
 * stops it.
 */
public final class GameView extends Canvas implements Runnable {

    /** Milliseconds per frame; RoomView moves its animations on by one step per paint. */
    private static final int FRAME_TIME = 50;

    /** The right soft key: back, and in the room itself, exit. */
    private static final int KEY_BACK = -7;

    /** True while paused; startApp then resumes. */
    static boolean framesPaused;

    private static boolean stopped;

    final GameState state = new GameState();

    final RoomView view = new RoomView(state);

    public GameView() {
        framesPaused = false;
        stopped = false;
        setFullScreenMode(true);
        view.loadImages();
        view.loadRoomImages();
        view.loadSelectedImages();
    }

    static void pauseFrames() {
        framesPaused = true;
    }

    static void resumeFrames() {
        framesPaused = false;
    }

    static void stopFrames() {
        stopped = true;
    }

    public void run() {
        while (!stopped) {
            if (!framesPaused) {
                synchronized (state) {
                    state.tick();
                }
                repaint();
                serviceRepaints();
            }
            try {
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        ImageLoader.screenWidth = getWidth();
        ImageLoader.screenHeight = getHeight();
        synchronized (state) {
            view.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        boolean exit = false;
        synchronized (state) {
            if (keyCode == KEY_BACK)
                exit = !state.back();
            else
                state.keyPressed(getGameAction(keyCode));
        }
        if (exit)
            GloftMDP2.instance.destroyApp(true);
    }
}
