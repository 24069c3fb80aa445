/*
 * Drives the midlet through the emulator from the splash screen to the achievements' list,
 * checking the screen id, list selection and state that each key press leads to.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import support.Emulator;

public class StarsAchievementsTest {

    @Test
    public void listScrollsAndOpensAnUnlockedEntrysDetailAndCard() {
        Emulator.start("unnamed.StarsMidlet");
        assertTrue(Emulator.waitFor(() -> GameCanvas.state == GameCanvas.STATE_SPLASH, 10000));
        // Three fire presses pass the splash, intro and help screens in turn, which reaches the
        // menu's ring.
        Emulator.press(Emulator.FIRE, 3);
        Emulator.press(Emulator.LEFT);
        // The pause lets the ring's spin finish before fire picks the entry it stopped on.
        Emulator.sleep(600);
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.SCREEN_LIST, GameCanvas.screenId);

        Emulator.press(Emulator.DOWN, 5);
        assertEquals(5, ListScreen.selectedIndex);
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.SCREEN_DETAIL, GameCanvas.screenId);
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.STATE_ACHIEVEMENT, GameCanvas.state);
        assertEquals(5, GameCanvas.selectedAchievement);
        Emulator.sleep(1200);
        assertTrue("card", Emulator.waitFor(() -> Emulator.colours(0, 40, 176, 100) > 3, 2000));
        // On the achievement card, the left soft key returns to the menu with the list screen
        // showing.
        Emulator.press(Emulator.SOFT1);
        assertEquals(GameCanvas.SCREEN_LIST, GameCanvas.screenId);

        // achievement 18 is locked: no detail
        Emulator.press(Emulator.DOWN, 12);
        // Twelve downs from index 5 give 17; fire then keeps the list, since menuKey opens the
        // detail only for an unlocked entry.
        assertEquals(17, ListScreen.selectedIndex);
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.SCREEN_LIST, GameCanvas.screenId);
        // On the list, the right soft key acts as back, returning to the ring.
        Emulator.press(Emulator.SOFT2);
        assertEquals(GameCanvas.SCREEN_RING, GameCanvas.screenId);
    }
}
