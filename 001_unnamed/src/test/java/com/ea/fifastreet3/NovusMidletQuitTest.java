package com.ea.fifastreet3;

import static com.ea.fifastreet3.MenuKeys.at;
import static com.ea.fifastreet3.MenuKeys.field;
import static com.ea.fifastreet3.MenuKeys.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import support.Emulator;
import unnamed.GameProgress;
import unnamed.GameScreen;
import unnamed.MenuScreen;

/**
 * Quit saves the game and ends the MIDlet; the next start (its classes loaded afresh, host file
 * record store) reads the language, the name, the scores and the music setting back, so it goes
 * to the menu without the list. That start's JAD has no MG_* properties, so its main menu leaves
 * "More games" out.
 */
public class NovusMidletQuitTest {

    static final String MIDLET = "com.ea.fifastreet3.NovusMidlet";

    @Test
    public void quitSavesAndTheNextStartRestores() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Emulator.startWith("--rms", "file", "--propertiesjad", "suite.jad", "--appclassloader", "system", MIDLET);
        MenuKeys.language(1); // français
        key(Emulator.FIRE);
        at(2);
        key(Emulator.FIRE);
        key(Emulator.SOFT1);
        at(13);
        int name = GameScreen.nameCode;
        GameProgress.insertScore(1, 7000, name);
        key(Emulator.SOFT2);
        at(0);
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        at(5);
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        assertFalse(MenuScreen.musicOn);
        key(Emulator.SOFT2);
        at(0);
        key(Emulator.UP); // Exit
        key(Emulator.FIRE);
        at(52);
        key(Emulator.SOFT1);
        assertTrue(Emulator.waitFor(() -> NovusMidlet.instance == null, 10000));

        MIDlet second = Emulator.startWith("--rms", "file", "--propertiesjad", "001_unnamed/src/test/resources/no-more-games.jad",
                "--appclasspath", "target/classes", MIDLET);
        ClassLoader loader = second.getClass().getClassLoader();
        // No key is pressed: the menu is reached only if the list was skipped.
        assertTrue(Emulator.waitFor(() -> (Integer) field(loader, "unnamed.GameScreen", null, "screenState") == 1, 30000));
        assertEquals(true, field(loader, "unnamed.GameScreen", null, "fifaFrench"));
        Object menu = field(loader, "unnamed.GameScreen", null, "menuScreen");
        assertEquals(name, field(loader, "unnamed.GameScreen", null, "nameCode"));
        int[][][] scores = (int[][][]) field(loader, "unnamed.GameProgress", null, "highScores");
        assertEquals(7000, scores[1][0][1]);
        assertEquals(name, scores[1][0][0]);
        assertEquals(7000, ((int[][]) field(loader, "unnamed.GameProgress", null, "bestScores"))[0][1]);
        assertEquals(false, field(loader, "unnamed.MenuScreen", null, "musicOn"));
        assertEquals(5, ((int[][]) field(loader, "unnamed.MenuScreen", menu, "menuItems"))[0].length);
        assertTrue(Emulator.waitFor(() -> (Integer) field(loader, "unnamed.MenuScreen", menu, "transitionState") == 0, 10000));
        // Play: the saved name goes straight to the stages
        assertTrue(key(Emulator.FIRE, () -> (Integer) field(loader, "unnamed.MenuScreen", menu, "screenId") == 13));
    }
}
