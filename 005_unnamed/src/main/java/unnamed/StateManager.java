package unnamed;

import java.util.Vector;

/**
 * Holds the current state and its screen; pushState also keeps the state to return to.
 */
public final class StateManager {
    // The state that shows the credits; no other state has a screen of its own
    public static final int CREDITS = 115;
    public static int state;
    public static Screen current;
    private static final Vector returns = new Vector();

    public static void changeState(int id) {
        state = id;
        current = id == CREDITS ? new CreditsScreen() : new Screen();
    }

    public static void pushState(int id) {
        returns.addElement(new Integer(state));
        changeState(id);
    }

    static void popState() {
        if (returns.size() > 0) {
            int id = ((Integer) returns.lastElement()).intValue();
            returns.removeElementAt(returns.size() - 1);
            changeState(id);
        }
    }
}
