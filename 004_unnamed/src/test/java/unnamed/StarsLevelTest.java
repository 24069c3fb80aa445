/*
 * Drives StarsMidlet from the splash to the level card, tries the locked second level, then plays
 * and finishes the first. It checks the stars, attempt count and best time recorded for level
 * index 0, and that fire then leads on to level index 1. Each state assertion follows the key
 * press that should cause it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import support.Emulator;

public class StarsLevelTest {

    @Test
    public void levelCardStartsALevelWhoseClockGivesTheStars() {
        Emulator.start("unnamed.StarsMidlet");
        assertTrue(Emulator.waitFor(() -> GameCanvas.state == GameCanvas.STATE_SPLASH, 10000));
        Emulator.press(Emulator.FIRE, 4);
        assertEquals(GameCanvas.STATE_LEVEL_CARD, GameCanvas.state);

        // level 2 needs stars first: fire leaves its card
        Emulator.press(Emulator.RIGHT);
        // Right moves the card to level index 1. Fire must leave the card in place because that
        // level still needs stars.
        assertEquals(1, GameCanvas.currentLevel);
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.STATE_LEVEL_CARD, GameCanvas.state);
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.STATE_LEVEL_INTRO, GameCanvas.state);
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.STATE_PLAY, GameCanvas.state);
        // Play has begun only once the background slide has stopped on image 6.
        assertTrue("the background wiped", Emulator.waitFor(() -> !GameCanvas.sliding && GameCanvas.currentImage == 6, 4000));
        assertTrue("HUD", Emulator.waitFor(() -> Emulator.colours(120, 0, 56, 40) > 3, 2000));

        // Fire during play ends the level at once, awarding 5 stars to the bonus, to the best for
        // level 0 and to the total.
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.STATE_LEVEL_COMPLETE, GameCanvas.state);
        assertEquals(5, GameCanvas.bonusStars);
        assertEquals(5, GameCanvas.bestStars[0]);
        assertEquals(5, GameCanvas.stars);
        assertEquals(1, GameCanvas.attempts[0]);
        long best = GameCanvas.bestTimes[0];
        // The level clock's best time must fall between 1000 inclusive and 10000, set by the waits
        // since play began.
        assertTrue(best >= 1000 && best < 10000);

        // on to level 2, which the stars opened
        Emulator.press(Emulator.FIRE);
        assertEquals(GameCanvas.STATE_NEXT_LEVEL, GameCanvas.state);
        assertEquals(1, GameCanvas.currentLevel);
    }
}
