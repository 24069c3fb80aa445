/*
 * Checks the room through the emulator's screen: the message after the walk in both palettes, the
 * slot bar's limit with its arrow and unit drawn, and a unit dialog opened with fire and closed
 * with the back key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import norsarix.GameState;

import org.junit.Test;

import support.Emulator;

/** MIDlet-2's room: after the walk, the slot bar follows left and right, and fire opens a unit's dialog. */
public class GloftMDP2RoomTest {

    static final int GOLD = 0xDDC12E, WHITE = 0xFFFFFF;

    /** Pixels of one colour in the popup's area. */
    static int inPopup(int rgb) {
        BufferedImage img = Emulator.screen();
        int n = 0;
        for (int y = 30; y < 160; y++)
            for (int x = 10; x < 166; x++)
                if ((img.getRGB(x, y) & 0xFFFFFF) == rgb)
                    n++;
        return n;
    }

    @Test
    public void roomSlotsAndDialogsFollowTheKeys() {
        Emulator.start("GloftMDP2");
        GameState s = GloftMDP2.gameView.state;
        assertTrue("the walk ends", Emulator.waitFor(() -> s.phase == 1, 10000));
        assertTrue("the message in both palettes", Emulator.waitFor(() -> inPopup(GOLD) > 20 && inPopup(WHITE) > 20, 3000));

        Emulator.press(Emulator.FIRE);
        assertEquals("message closed", 0, inPopup(WHITE));
        // Three presses from 0 stop at 2, because keyPressed clamps slotOffset to the range 0..2.
        Emulator.press(Emulator.RIGHT, 3);
        assertEquals(2, s.slotOffset);
        BufferedImage img = Emulator.screen();
        assertEquals("left arrow", WHITE, img.getRGB(4, 205) & 0xFFFFFF);
        assertEquals("unit 3 in the first slot", 0x30C030, img.getRGB(28, 200) & 0xFFFFFF);

        // Left leaves slotOffset at 1, so fire opens the dialog of unit index 1, whose first line
        // reads Unit 2.
        Emulator.press(Emulator.LEFT);
        Emulator.press(Emulator.FIRE);
        assertEquals(-2, s.phase);
        assertEquals("Unit 2", s.state.textLines[0]);
        assertTrue("the dialog in both palettes", Emulator.waitFor(() -> inPopup(GOLD) > 20 && inPopup(WHITE) > 20, 3000));
        // The back key leaves the dialog through toRoom, which resets dialogIndex so that no popup
        // is drawn.
        Emulator.press(Emulator.SOFT2);
        assertEquals("back in the room", 1, s.phase);
        assertEquals(0, inPopup(WHITE));
    }
}
