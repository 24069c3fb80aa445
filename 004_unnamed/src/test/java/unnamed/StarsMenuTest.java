/*
 * Walks StarsMidlet's menu ring from the splash, where three fires reach it. It opens the Help
 * panel (menu state 3), scrolls it and closes it back to state 1, then switches the sound. Last it
 * opens the Exit dialog (state 4), stays once with the right soft key and leaves with the left.
 * The sleeps let each spin finish before the selected label is read.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import support.Emulator;

public class StarsMenuTest {

    @Test
    public void ringSpinsOpensItsPanelSwitchesSoundAndExitsThroughItsDialog() {
        // Kept so the end can tell that the emulator no longer runs this MIDlet.
        javax.microedition.midlet.MIDlet midlet = Emulator.start("unnamed.StarsMidlet");
        assertTrue(Emulator.waitFor(() -> GameCanvas.state == GameCanvas.STATE_SPLASH, 10000));
        Emulator.press(Emulator.FIRE, 3);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);

        // left spins on to the next entry, right back; fire on Help opens its scrolling text
        Emulator.press(Emulator.LEFT, 3);
        Emulator.sleep(600);
        assertEquals(ResourceCache.texts[11], GameCanvas.menu.getSelectedLabel());
        Emulator.press(Emulator.FIRE);
        assertEquals(3, GameCanvas.menu.state);
        // Two downs must scroll the Help text past zero.
        Emulator.press(Emulator.DOWN, 2);
        Emulator.sleep(200);
        assertTrue(GameCanvas.menu.textScroll > 0);
        Emulator.press(Emulator.SOFT2);
        Emulator.sleep(800);
        assertEquals(1, GameCanvas.menu.state);

        Emulator.press(Emulator.RIGHT);
        Emulator.sleep(600);
        Emulator.press(Emulator.FIRE);
        // Fire on the sound entry sets soundMode to 1, and the entry's label becomes texts[46], ":
        // " and texts[48].
        assertEquals(1, GameSettings.soundMode);
        assertEquals(ResourceCache.texts[46] + ": " + ResourceCache.texts[48], GameCanvas.menu.getSelectedLabel());

        // Exit: the right soft key stays, the left one quits
        Emulator.press(Emulator.RIGHT, 3);
        Emulator.sleep(600);
        Emulator.press(Emulator.FIRE);
        assertEquals(4, GameCanvas.menu.state);
        // The dialog is drawn only when the area 0,160 sized 176 by 40 shows more than three
        // colours.
        assertTrue("dialog", Emulator.waitFor(() -> Emulator.colours(0, 160, 176, 40) > 3, 2000));
        Emulator.press(Emulator.SOFT2);
        assertEquals(1, GameCanvas.menu.state);
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.SOFT1);
        // Fire reopens the dialog, and the left soft key then ends the MIDlet.
        assertTrue(Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet, 3000));
    }
}
