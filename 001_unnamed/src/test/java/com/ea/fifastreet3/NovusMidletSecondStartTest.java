package com.ea.fifastreet3;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import support.Emulator;
import unnamed.GameScreen;

/**
 * A second start: the language saved by the first one is read back, so the menu comes without the
 * list. Both starts use the host's file record store in a fresh home folder; the second loads the
 * game's classes afresh (its state is static), as a new run of the phone would.
 */
public class NovusMidletSecondStartTest {

    static final String MIDLET = "com.ea.fifastreet3.NovusMidlet";

    @Test
    public void secondStartGoesToTheMenuInTheSavedLanguage() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        Emulator.startWith("--rms", "file", "--propertiesjad", "suite.jad", "--appclassloader", "system", MIDLET);
        assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 9 && NovusMidletFirstStartTest.glyphPixels(30, 60) > 50, 10000));
        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 1, 30000));

        MIDlet second = Emulator.startWith("--rms", "file", "--propertiesjad", "suite.jad", "--appclasspath", "target/classes", MIDLET);
        Class<?> screen = second.getClass().getClassLoader().loadClass("unnamed.GameScreen");
        assertTrue(screen != GameScreen.class);
        // No key is pressed: the menu is reached only if the list was skipped.
        assertTrue(Emulator.waitFor(() -> screen.getField("screenState").getInt(null) == 1, 30000));
        assertTrue(screen.getField("fifaFrench").getBoolean(null));
        assertTrue(Emulator.waitFor(() -> NovusMidletFirstStartTest.glyphPixels(20, 150) > 200, 5000));
    }
}
