package com.ea.fifastreet3;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import support.Emulator;
import unnamed.GameScreen;
import unnamed.MenuScreen;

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
        assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 9 && GameScreen.menuScreen.assetsLoaded, 20000));
        key(Emulator.FIRE);
        assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 1, 40000));
        at(0);
    }

    static boolean held() {
        return GameScreen.prevPressed || GameScreen.nextPressed || GameScreen.leftPressed || GameScreen.rightPressed
                || GameScreen.confirmPressed || GameScreen.leftSoftPressed || GameScreen.rightSoftPressed;
    }

    /** Presses a key and releases it once a frame has read it (the menus read a key once). */
    static void key(int code) {
        Emulator.display().keyPressed(code);
        Emulator.settle(); // the host hands the key on from its own thread
        Emulator.waitFor(() -> !held(), 5000);
        Emulator.display().keyReleased(code);
    }

    static void key(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Waits until the menu shows the screen and its slide has ended. */
    static void at(int screen) {
        assertTrue("menu screen " + screen + " (is " + GameScreen.menuScreen.screenId + ")",
                Emulator.waitFor(() -> GameScreen.menuScreen.screenId == screen && field(GameScreen.menuScreen, "transitionState") == 0, 15000));
    }

    /** A key that must leave the menu where it is. */
    static void stays(int code, int screen) {
        key(code);
        Emulator.sleep(600);
        at(screen);
    }

    static int field(Object owner, String name) throws Exception {
        Field f = MenuScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(owner);
    }
}
