package com.ea.fifastreet3;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import support.Emulator;
import unnamed.GameScreen;

/** Part 001's menus in the tests: keys held until the game takes them, and screens waited for. */
final class MenuKeys {

    private MenuKeys() {
    }

    /** Starts NovusMidlet with the suite's JAD and picks English: the main menu is shown. */
    static void startInEnglish() {
        Emulator.start("com.ea.fifastreet3.NovusMidlet");
        english();
    }

    /** Picks English on the first start's language list and waits for the main menu. */
    static void english() {
        language(0);
    }

    /** Picks the language on the given row of the first start's list (English, français) and waits for the main menu. */
    static void language(int row) {
        assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 9 && GameScreen.menuScreen.assetsLoaded, 20000));
        key(Emulator.DOWN, row);
        key(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 1, 40000));
        at(0);
    }

    static boolean held() {
        return GameScreen.prevPressed || GameScreen.nextPressed || GameScreen.leftPressed || GameScreen.rightPressed
                || GameScreen.confirmPressed || GameScreen.leftSoftPressed || GameScreen.rightSoftPressed || GameScreen.hintRequested;
    }

    /** Presses a key and releases it once a frame has read it (the menus and the hint key read a key once). */
    static void key(int code) {
        key(code, () -> !held());
    }

    /** Presses a key and releases it once the game has taken it, as the condition shows; false if not within 5 s. */
    static boolean key(int code, Emulator.Condition taken) {
        Emulator.display().keyPressed(code);
        Emulator.settle(); // the host hands the key on from its own thread
        boolean done = Emulator.waitFor(taken, 5000);
        Emulator.display().keyReleased(code);
        return done;
    }

    static void key(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Waits until the menu shows the screen and its slide has ended. */
    static void at(int screen) {
        assertTrue("menu screen " + screen + " (is " + GameScreen.menuScreen.screenId + ")",
                Emulator.waitFor(() -> GameScreen.menuScreen.screenId == screen
                        && (Integer) field(GameScreen.class.getClassLoader(), "unnamed.MenuScreen", GameScreen.menuScreen, "transitionState") == 0, 15000));
    }

    /** A key that must leave the menu where it is. */
    static void stays(int code, int screen) {
        key(code);
        Emulator.sleep(600);
        at(screen);
    }

    /** A field of the named class as the loader gives it, read on the object (null for a static one). */
    static Object field(ClassLoader loader, String owner, Object of, String name) throws Exception {
        Field f = loader.loadClass(owner).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }
}
