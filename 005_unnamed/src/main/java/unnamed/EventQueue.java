package unnamed;

import java.util.Vector;

/**
 * Events posted now and handed to the current screen on the next frame.
 */
public final class EventQueue {
    private static final Vector events = new Vector();

    public static void post(int event) {
        synchronized (events) {
            events.addElement(new Integer(event));
        }
    }

    static void dispatch() {
        synchronized (events) {
            while (events.size() > 0) {
                int event = ((Integer) events.firstElement()).intValue();
                events.removeElementAt(0);
                StateManager.current.handleEvent(event);
            }
        }
    }
}
