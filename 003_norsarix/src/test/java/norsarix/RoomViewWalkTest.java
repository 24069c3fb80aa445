package norsarix;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import support.Emulator;
import util.ImageLoader;

/** The walk pans the room to its bottom, returns to x 0, and five idle frames later calls finishWalk. */
public class RoomViewWalkTest {

    @Test
    public void walkEndsInFinishWalk() {
        Emulator.start("GloftMDP2"); // the host, for its images
        ImageLoader.screenWidth = 176;
        ImageLoader.screenHeight = 220;
        GameState s = new GameState();
        RoomView view = new RoomView(s);
        view.loadRoomImages();
        Graphics g = Image.createImage(176, 220).getGraphics();
        int frames = 0, bottom = -1, minX = 0;
        while (s.phase == -22 && frames < 1000) {
            view.paint(g);
            frames++;
            minX = Math.min(minX, s.scrollX);
            if (bottom < 0 && s.scrollY == -100)
                bottom = frames;
        }
        assertEquals("finishWalk", 1, s.phase);
        assertEquals(-65, minX);
        assertEquals(0, s.scrollX);
        assertEquals(0, s.scrollY);
        assertEquals("idle frames at the bottom", 5, frames - bottom);
    }
}
