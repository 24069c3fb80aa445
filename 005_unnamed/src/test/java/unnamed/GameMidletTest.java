/*
 * Drives GameMidlet by typing action codes on the digit keys and sending them with #, the way
 * Game.keyPressed reads them. Every test begins in state 10 after start. The tests cover credits
 * scrolling, pushState and cancel, messages, queued events, and progress and sound surviving a
 * restart or a reset.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import support.Emulator;

public class GameMidletTest {

    @Before
    public void start() {
        Emulator.start("unnamed.GameMidlet");
        // Waits for the Game constructor, which loads the store and calls changeState(10).
        assertTrue(Emulator.waitFor(() -> Game.instance != null && StateManager.state == 10, 5000));
    }

    /** Types an action code on the digit keys and sends it with #. */
    private static void send(int action) {
        for (char c : String.valueOf(action).toCharArray()) {
            Emulator.press(c);
        }
        // Game.keyPressed sends the typed code on #, as long as it has at most four digits.
        Emulator.press('#');
    }

    @Test
    public void creditsAreCentredAndScrollALineEvery800msUntilSevenRemain() {
        send(17);
        // The cast holds only if action 17 reached state CREDITS, the one state whose screen
        // changeState makes a CreditsScreen.
        CreditsScreen credits = (CreditsScreen) StateManager.current;
        int size = credits.lines.size();
        Emulator.sleep(1700);
        // At one line per 800 ms, 1700 ms removes about two lines; the delta of 1 allows for
        // timing.
        assertEquals(size - 2, credits.lines.size(), 1);
        BufferedImage screen = Emulator.screen();
        int minX = 176, maxX = -1;
        // Scans only the screen's height, above the canvas's two status lines, for the leftmost
        // and rightmost lit pixels. Their midpoint should sit near 88, half of 176.
        for (int y = 0; y < credits.height; y++) {
            for (int x = 0; x < 176; x++) {
                if ((screen.getRGB(x, y) & 0xFFFFFF) != 0) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
            }
        }
        assertTrue(maxX > minX);
        assertEquals(88, (minX + maxX) / 2, 3);
        // Trimming to 8 lines leaves one 800 ms step within the 2000 ms wait, so the count must
        // stop at 7.
        while (credits.lines.size() > 8) {
            credits.lines.removeElementAt(0);
        }
        Emulator.sleep(2000);
        assertEquals(7, credits.lines.size());
    }

    @Test
    public void pushStateKeepsTheStateThatCancelReturnsTo() {
        send(24);
        send(37);
        assertEquals(39, StateManager.state);
        // Each cancel pops one saved state: from 39 to 37, then from 37 to 10.
        Emulator.press(Emulator.SOFT2);
        assertEquals(37, StateManager.state);
        Emulator.press(Emulator.SOFT2);
        assertEquals(10, StateManager.state);
        send(25);
        Emulator.press(Emulator.SOFT2);
        assertEquals(37, StateManager.state);
    }

    @Test
    public void messageShowsItsTwoTextsUntilConfirmOrCancel() {
        send(19);
        // The texts are their own ids, and Game.text reads strings from id 500 up to the one asked
        // for.
        assertEquals("500", Game.instance.messageTitle);
        assertEquals("501", Game.instance.messageText);
        assertTrue(Emulator.waitFor(() -> Emulator.colours(4, 80, 168, 20) > 2, 2000));
        Emulator.press(Emulator.SOFT1);
        assertNull(Game.instance.messageTitle);
        // Its texts lie in the second chunk of the texts file
        send(87);
        assertEquals("559", Game.instance.messageTitle);
        assertEquals("560", Game.instance.messageText);
        // With a message open, cancel closes only the message, so the state stays 10.
        Emulator.press(Emulator.SOFT2);
        assertNull(Game.instance.messageTitle);
        assertEquals(10, StateManager.state);
    }

    @Test
    public void queuedEventReachesTheCurrentScreen() {
        send(47);
        // The event passes through EventQueue and reaches the screen on the game thread's next 50
        // ms frame, hence the wait.
        assertTrue(Emulator.waitFor(() -> StateManager.current.event == 16, 1000));
    }

    @Test
    public void progressAndSoundAreKeptAcrossARestart() throws Exception {
        send(8);
        Game.instance.progress = 7; // the play that advances it is not in this part
        send(24);
        send(78);
        assertEquals(10, StateManager.state);
        Game first = Game.instance;
        // Action 105 ends the MIDlet, and initMIDlet then builds a new Game whose constructor
        // loads record 1.
        send(105);
        assertTrue(Emulator.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet), 2000));
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        assertTrue(Emulator.waitFor(() -> Game.instance != first && StateManager.current != null, 5000));
        assertFalse(Game.instance.sound);
        // The progress of 7 is read back because a later action saved it together with the sound
        // off.
        assertEquals(7, Game.instance.progress);
        // A sound toggle saves the progress it read at the start
        send(77);
        send(9);
        assertEquals(7, Game.instance.progress);
    }

    @Test
    public void resetKeepsTheStoreFor111AndDeletesItFor106() throws Exception {
        send(78);
        Game.instance.progress = 5;
        // Action 111 resets the progress and saves it; the record then reads back as sound byte 0
        // and progress 0.
        send(111);
        assertEquals(0, Game.instance.progress);
        RecordStoreWriter store = new RecordStoreWriter();
        store.openStore(Game.STORE);
        assertTrue(store.loadRecord(1));
        assertEquals(0, store.readUnsignedByte());
        assertEquals(0, store.readUnsignedShort());
        store.close();

        send(106);
        assertEquals("Progress reset", Game.instance.messageTitle);
        // Confirming the "Progress reset" message runs closeMessage's deleteStore, after which no
        // record store is listed and pendingDelete is clear.
        Emulator.press(Emulator.SOFT1);
        assertNull(RecordStore.listRecordStores());
        assertFalse(RecordStoreWriter.pendingDelete);
    }
}
