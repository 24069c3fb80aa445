/*
 * Follows StarsMidlet's start: loading with a growing progress bar, the splash, the intro, then
 * help and the menu. It waits for each state and checks pixels that show it was painted.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import support.Emulator;

public class StarsStartTest {

    @Test
    public void loadsThenShowsSplashIntroAndHelpThenTheMenu() {
        Emulator.start("unnamed.StarsMidlet");
        // the progress bar's red fill grows while the resources load
        assertTrue(Emulator.waitFor(() -> GameCanvas.state == GameCanvas.STATE_LOADING
                && (Emulator.screen().getRGB(11, 199) & 0xFFFFFF) > 0xC00000, 5000));
        assertTrue(Emulator.waitFor(() -> GameCanvas.state == GameCanvas.STATE_SPLASH, 10000));
        // The splash area must show a single colour while pixel 88,104 is not black.
        assertTrue(Emulator.waitFor(() -> Emulator.colours(15, 80, 146, 50) == 1
                && (Emulator.screen().getRGB(88, 104) & 0xFFFFFF) != 0, 2000));
        assertTrue(Emulator.waitFor(() -> GameCanvas.state == GameCanvas.STATE_INTRO, 5000));
        // Fire on the intro opens help, and a second fire reaches the menu with texts[9] selected
        // first.
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.STATE_HELP, GameCanvas.state);
        assertTrue("help text", Emulator.waitFor(() -> Emulator.colours(0, 90, 176, 30) > 2, 2000));
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.STATE_MENU, GameCanvas.state);
        assertEquals(ResourceCache.texts[9], GameCanvas.menu.getSelectedLabel());
        assertTrue("ring", Emulator.waitFor(() -> Emulator.colours(0, 20, 176, 150) > 4, 2000));
    }
}
