package com.ea.fifastreet3;

import static com.ea.fifastreet3.MenuKeys.at;
import static com.ea.fifastreet3.MenuKeys.key;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.app.ui.Message;

import support.Emulator;
import unnamed.GameScreen;
import unnamed.ProductStore;

/**
 * "More games" with the JAD's MG_* properties: the products and their rows; a row with an
 * address asks first, then hands the address to the host and ends the game.
 */
public class NovusMidletMoreGamesTest {

    static boolean pixel(int x, int y, int rgb) {
        return (Emulator.screen().getRGB(x, y) & 0xFFFFFF) == rgb;
    }

    @Test
    public void productsListedAndARowHandsItsAddressToThePlatform() {
        List<String> requests = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> requests.add(title + " " + text));
        MenuKeys.startInEnglish();
        key(Emulator.DOWN, 2);
        key(Emulator.FIRE);
        at(6);
        ProductStore store = GameScreen.menuScreen.productStore;
        assertArrayEquals(new String[] {"F08", "PRO", "TET"}, store.productIds);
        assertTrue(Emulator.waitFor(() -> pixel(88, 40, 0x3060A0), 3000)); // /f08.png
        key(Emulator.DOWN);
        assertTrue(Emulator.waitFor(() -> pixel(88, 40, 0xA04030), 3000)); // /pro.png

        // PRO has no catalogue address: its lower row shows the shop card.
        assertTrue(key(Emulator.RIGHT, () -> pixel(20, 177, 0x005588)));
        key(Emulator.FIRE);
        assertEquals(101, GameScreen.textRenderer.imageId);
        key(Emulator.SOFT2);

        key(Emulator.UP);
        assertTrue(key(Emulator.LEFT, () -> pixel(20, 157, 0x005588))); // F08's buy row
        key(Emulator.FIRE);
        assertEquals(100, GameScreen.textRenderer.imageId);
        assertTrue(requests.stream().noneMatch(t -> t.contains("localhost")));
        key(Emulator.SOFT1);
        assertTrue(Emulator.waitFor(() -> requests.stream().anyMatch(t -> t.contains("http://localhost/buy/f08")), 5000));
        assertTrue(Emulator.waitFor(() -> NovusMidlet.instance == null, 5000));
    }
}
