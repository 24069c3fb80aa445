/*
 * Plays one battle through the emulator: it opens the first unit's dialog, picks Fight, then swaps
 * the tile at (1,1) with its right neighbour four times, checking each swap's bonus and tile
 * exchange, until the victory banner shows and the game returns to the room.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import norsarix.GameState;
import norsarix.Tile;

import org.junit.Test;

import support.Emulator;

/** MIDlet-2's battle: fire and an arrow swap two tiles, each swap's bonus joins the progress, and the win returns to the room. */
public class GloftMDP2BattleTest {

    @Test
    public void swapsRaiseTheProgressToVictory() {
        Emulator.start("GloftMDP2");
        GameState s = GloftMDP2.gameView.state;
        assertTrue(Emulator.waitFor(() -> s.phase == 1, 10000));
        // The first fire closes the room message; the second opens unit 1's dialog with Train
        // highlighted.
        Emulator.press(Emulator.FIRE);
        Emulator.press(Emulator.FIRE);
        // Down moves the highlight to Fight (floatOffset 1), so the next fire starts the battle in
        // mode 0.
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertEquals("Fight starts the battle", 0, s.mode);

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.RIGHT);
        assertEquals(1, s.cursor.cellX);
        assertEquals(1, s.cursor.cellY);
        for (int i = 1; i <= 4; i++) {
            Tile a = s.tiles[1][1], b = s.tiles[2][1];
            Emulator.press(Emulator.FIRE);
            Emulator.press(Emulator.RIGHT);
            // Four bonuses of 100 make 400, past BATTLE_MARK 380, so the fourth swap wins the
            // battle.
            final int progress = 100 * i;
            assertTrue("the bonus joins the progress", Emulator.waitFor(() -> s.battleProgress == progress, 5000));
            assertSame(b, s.tiles[1][1]);
            assertSame(a, s.tiles[2][1]);
        }
        assertTrue("victory banner", Emulator.waitFor(() -> (Emulator.screen().getRGB(88, 100) & 0xFFFFFF) == 0xDDC12E, 3000));
        assertTrue("back in the room", Emulator.waitFor(() -> s.mode == 1 && s.phase == 1, 5000));
    }
}
