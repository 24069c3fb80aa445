package com.ea.fifastreet3;

import static com.ea.fifastreet3.MenuKeys.at;
import static com.ea.fifastreet3.MenuKeys.key;
import static com.ea.fifastreet3.MenuKeys.stays;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import support.Emulator;
import unnamed.GameProgress;
import unnamed.GameScreen;
import unnamed.Gfx;
import unnamed.MenuScreen;

/**
 * The main menu's jobs, each from the main menu back to it: Play (name entry, stage list, high
 * scores), Options, About and Help. Main menu rows: Play, Options, More games, About, Help, Exit.
 */
public class NovusMidletMenuTest {

    @BeforeClass
    public static void start() {
        MenuKeys.startInEnglish();
    }

    /** A hash of a band of the screen, to tell what is drawn there apart. */
    static int band(int y, int h) {
        java.awt.image.BufferedImage img = Emulator.screen();
        int hash = 1;
        for (int j = y; j < y + h; j++) {
            for (int i = 0; i < img.getWidth(); i++) {
                hash = 31 * hash + img.getRGB(i, j);
            }
        }
        return hash;
    }

    @Test
    public void playAsksForANameOnceThenListsTheStages() {
        GameScreen.nameCode = 0;
        key(Emulator.FIRE);
        at(2);
        key(Emulator.FIRE); // cell 0: A
        assertEquals(0, MenuScreen.slotIds[0]);
        key(Emulator.LEFT); // wraps to the delete cell
        key(Emulator.FIRE);
        assertEquals(26, MenuScreen.slotIds[0]);
        stays(Emulator.SOFT1, 2); // no character: the left soft key doesn't go on
        key(Emulator.LEFT); // from the delete cell back to the last cell, the blank
        key(Emulator.FIRE); // a space
        key(Emulator.RIGHT, 3); // delete cell, A, B
        key(Emulator.FIRE, 6); // four more fit
        assertArrayEquals(new byte[] {26, 1, 1, 1, 1}, MenuScreen.slotIds);
        key(Emulator.SOFT1);
        at(13);
        assertEquals(-(0x40000000 + (26 << 24) + (1 << 18) + (1 << 12) + (1 << 6) + 1), GameScreen.nameCode);
        key(Emulator.SOFT2);
        at(0);
        key(Emulator.FIRE); // a name is saved: straight to the stages
        at(13);
        key(Emulator.SOFT2);
        at(0);
    }

    @Test
    public void stagesOpenInOrderAndTheHighScoresCycleTheirTables() {
        GameScreen.nameCode = -0x40000000;
        // Easy is completed once every mode's best score reaches its gold mark: three are not enough.
        for (int mode = 0; mode < 3; mode++) {
            GameProgress.insertScore(mode, GameProgress.scoreThresholds[0][0], GameScreen.nameCode);
        }
        key(Emulator.FIRE);
        at(13);
        key(Emulator.DOWN);
        stays(Emulator.FIRE, 13); // Medium is locked
        key(Emulator.DOWN);
        stays(Emulator.FIRE, 13); // Hard too
        key(Emulator.UP, 2);
        key(Emulator.FIRE);
        at(14); // Easy lists its four modes: the cursor wraps after four rows
        key(Emulator.DOWN, 4);
        assertEquals(0, GameScreen.menuScreen.cursor);
        key(Emulator.SOFT2);
        at(13);

        GameProgress.insertScore(3, GameProgress.scoreThresholds[0][0], GameScreen.nameCode);
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        at(15);
        key(Emulator.SOFT2);
        at(13);
        assertEquals(1, GameScreen.menuScreen.cursor); // the list opens on the last stage open
        key(Emulator.DOWN);
        stays(Emulator.FIRE, 13); // Hard waits for Medium

        key(Emulator.DOWN);
        key(Emulator.FIRE);
        at(57);
        int first = band(0, 20);
        int[] titles = new int[4];
        for (int i = 0; i < 4; i++) {
            titles[i] = band(0, 20);
            key(Emulator.RIGHT);
            Emulator.sleep(300);
        }
        assertEquals(first, band(0, 20));
        assertNotEquals(titles[0], titles[1]);
        key(Emulator.LEFT);
        Emulator.sleep(300);
        assertEquals(titles[3], band(0, 20));
        assertTrue(Emulator.waitFor(() -> NovusMidletFirstStartTest.glyphPixels(50, 110) > 100, 3000));
        key(Emulator.SOFT2);
        at(13);
        key(Emulator.SOFT2);
        at(0);
    }

    static byte[] languageRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("FS3RMS_Language", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void optionsSwitchTheMusicAndTheLanguageAndResetTheScores() throws Exception {
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        at(5);
        key(Emulator.FIRE); // Play music: on, then off
        assertTrue(MenuScreen.musicPlaying);
        assertEquals(Player.STARTED, GameScreen.mediaPlayer.getState());
        key(Emulator.FIRE);
        assertEquals(Player.PREFETCHED, GameScreen.mediaPlayer.getState());
        key(Emulator.DOWN); // Music: off and saved with the language, then on
        key(Emulator.FIRE);
        assertFalse(MenuScreen.musicOn);
        assertArrayEquals(new byte[] {0, 1}, languageRecord());
        key(Emulator.FIRE);
        assertArrayEquals(new byte[] {0, 0}, languageRecord());

        // The slide into the list paints no row of the list's screen: nothing thrown, logged by the host
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        at(55);
        key(Emulator.DOWN);
        key(Emulator.SOFT2); // browsed, not picked: the language in use stays the one to save
        at(5);
        System.setErr(err);
        assertFalse(log.toString(), log.toString().contains("Exception"));
        assertEquals(0, MenuScreen.selectedIndex);
        key(Emulator.DOWN, 2); // back on the first row
        key(Emulator.FIRE);
        at(55);
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        at(0);
        assertEquals("Jouer", Gfx.getText(122, null).toString());
        assertArrayEquals(new byte[] {1, 0}, languageRecord());

        GameProgress.insertScore(2, 9000, -0x40000000);
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        at(5);
        key(Emulator.UP); // Reset scores, the last row
        key(Emulator.FIRE);
        at(53);
        assertEquals(9000, GameProgress.highScores[2][0][1]);
        key(Emulator.SOFT1);
        at(5);
        assertEquals(5000, GameProgress.highScores[2][0][1]);
        key(Emulator.SOFT2);
        at(0);
    }

    @Test
    public void aboutShowsTheVersionAndHelpItsFourCards() {
        key(Emulator.DOWN, 3);
        key(Emulator.FIRE);
        at(50);
        assertEquals(131, GameScreen.textRenderer.imageId);
        assertEquals("1.0.0", NovusMidlet.version); // the JAD's MIDlet-Version, drawn as V1.0.0
        assertTrue(Emulator.waitFor(() -> Emulator.colours(60, 196, 56, 14) > 1, 3000));
        key(Emulator.SOFT2);
        at(0);

        key(Emulator.DOWN, 4);
        key(Emulator.FIRE);
        at(17);
        int[] cards = {109, 110, 111, 112};
        for (int row = 0; row < 4; row++) {
            key(Emulator.DOWN, row); // each card returns to the first row
            key(Emulator.FIRE);
            at(51);
            assertEquals(cards[row], GameScreen.textRenderer.imageId);
            key(Emulator.SOFT2);
            at(17);
        }
        key(Emulator.SOFT2);
        at(0);
    }
}
