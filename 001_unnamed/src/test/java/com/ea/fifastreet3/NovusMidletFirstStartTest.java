package com.ea.fifastreet3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import support.Emulator;
import unnamed.CardView;
import unnamed.GameScreen;
import unnamed.Gfx;
import unnamed.LevelLoader;

/** A first start: the language list from the header, then the menu in the language picked. */
public class NovusMidletFirstStartTest {

    /** The colour of the main font's glyphs. */
    static final int GLYPH = 0x101030;

    /** Pixels of the font's colour in a band of the screen: how much text is drawn there. */
    static int glyphPixels(int y, int h) {
        BufferedImage img = Emulator.screen();
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = 0; i < img.getWidth(); i++) {
                if ((img.getRGB(i, j) & 0xFFFFFF) == GLYPH) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void firstStartAsksForTheLanguageAndShowsTheMenuInIt() throws Exception {
        Emulator.start("com.ea.fifastreet3.NovusMidlet");
        // The list names both languages of the header and waits for a choice.
        assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 9 && CardView.cardCount == 2 && glyphPixels(30, 60) > 50, 10000));
        Emulator.sleep(1000);
        assertEquals(9, GameScreen.screenState);

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        // Logos and loading, then the main menu with its labels in French.
        assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 1, 30000));
        assertTrue(Emulator.waitFor(() -> glyphPixels(20, 150) > 200, 5000));
        assertEquals("Jouer", Gfx.getText(122, null).toString());
        assertTrue(GameScreen.fifaFrench);
        // Every loading phase made its sprites: none is logged as failed.
        assertEquals("", LevelLoader.errorLog);

        RecordStore store = RecordStore.openRecordStore("FS3RMS_Language", false);
        assertEquals(1, store.getRecord(1)[0]);
    }
}
