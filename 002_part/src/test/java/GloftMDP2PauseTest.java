import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import norsarix.GameState;

import org.junit.Test;
import org.microemu.MIDletBridge;

import support.Emulator;

/** MIDlet-2 stops its frames while paused, goes on when resumed, and the back key in the room exits. */
public class GloftMDP2PauseTest {

    @Test
    public void pauseResumeAndExit() throws Exception {
        Emulator.start("GloftMDP2");
        GameState s = GloftMDP2.gameView.state;
        int start = s.scrollX + 1000 * s.scrollY;
        // Each paint moves the walk on: a first paint still pending at the pause would move it after
        assertTrue(Emulator.waitFor(() -> s.scrollX + 1000 * s.scrollY != start, 5000));
        MIDletBridge.getMIDletAccess().pauseApp();
        Emulator.sleep(150);
        int walk = s.scrollX + 1000 * s.scrollY;
        Emulator.sleep(400);
        assertEquals("paused", walk, s.scrollX + 1000 * s.scrollY);
        MIDletBridge.getMIDletAccess().startApp();
        Emulator.sleep(400);
        assertNotEquals("resumed", walk, s.scrollX + 1000 * s.scrollY);

        assertTrue(Emulator.waitFor(() -> s.phase == 1, 10000));
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT2);
        assertNull("exited", GloftMDP2.gameView);
    }
}
