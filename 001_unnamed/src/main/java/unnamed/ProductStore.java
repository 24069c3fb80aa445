/*
 * Drives an in-app product screen configured from application properties. The constructor detects
 * the platform profile. readConfig chooses a mode from the MG_Impl property, or sets useFallback
 * when that property is missing, off or unrecognised, or when no accepted products are listed. For
 * each product it loads URIs and an optional image. update runs a small state machine (browsing,
 * confirming a URI, or showing a purchase message) from GameScreen input, and paint draws the
 * matching screen. Opening a URI takes two steps: openUri records it and shows a card, and update
 * issues platformRequest after the player confirms, then clears GameScreen.running.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class ProductStore {
    public static boolean useFallback = false;

    /**
     * All per-product arrays share the indexes of productIds.
     */
    public Image[] productImages = null;
    public String[] productIds = null;
    public String[] buyUris = null;
    public String[] catalogUris = null;

    public int[] productFrames = null;
    public int[] buyFrames = null;
    public int[] ownedFrames = null;
    public int[] buttonFrames = null;

    /**
     * Static, so they are shared across instances and replaced each time readConfig reaches the
     * product loop.
     */
    public static boolean[] hasCatalogUri = null;
    public static boolean[] hasBuyUri = null;

    /**
     * 0 until readConfig picks 1, 2 or 3; paint and update both branch on it.
     */
    public byte mode = 0;

    /**
     * 1 by default, 0 when the profile property reports MIDP-1.0, and 2 when such a device also
     * has a vendor-specific system class.
     */
    private static byte profile = 1;
    private static MIDlet midlet;
    private boolean awaitingPurchase = false;
    private boolean platformRequested = false;
    /**
     * selected indexes the product arrays; selectedAction is 0 for the buy row and 1 for the
     * catalog row.
     */
    private int selected;
    private int selectedAction = 1;
    private String pendingUri;
    public boolean buyShown;
    public boolean catalogShown;

    public ProductStore(MIDlet midlet) {
        ProductStore.midlet = midlet;
        String appProperty;
        // getAppProperty returns null for an absent property, so the null check keeps the default
        // profile.
        if ((appProperty = ProductStore.midlet.getAppProperty("MicroEdition-Profile"))
                != null && appProperty.equals("MIDP-1.0")) {
            profile = 0;
        }
        if (profile == 0) {
            try {
                // Only tried on MIDP 1.0; a missing class throws and the profile stays 0.
                Class.forName("com.sprintpcs.util.System");
                profile = 2;
            } catch (Exception e) {
            }
        }
        readConfig();
    }

    private void readConfig() {
        String appProperty;
        // The "off" test is case-sensitive, while the mode names below are compared in lower case.
        if ((appProperty = midlet.getAppProperty("MG_Impl")) == null
                || appProperty.equals("off")) {
            useFallback = true;
            return;
        }
        // "wapstatic" maps to mode 1 on profile 0 and to mode 3 elsewhere. "wap" is accepted only
        // when the profile is not 0, so on MIDP 1.0 it falls through to the fallback.
        if (appProperty.toLowerCase().equals("static")
                || (appProperty.toLowerCase().equals("wapstatic")
                && profile == 0)) {
            mode = 1;
        } else if (appProperty.toLowerCase().equals("wap")
                && profile != 0) {
            mode = 2;
        } else if (appProperty.toLowerCase().equals("wapstatic")) {
            mode = 3;
        } else {
            useFallback = true;
            return;
        }
        productIds = parseProductList(midlet.getAppProperty("MG_PRODUCTS"));
        if (productIds == null
                || productIds.length <= 0) {
            useFallback = true;
            return;
        }
        productImages = new Image[productIds.length];
        buyUris = new String[productIds.length];
        catalogUris = new String[productIds.length];
        hasCatalogUri = new boolean[productIds.length];
        hasBuyUri = new boolean[productIds.length];
        for (int i = 0; i < productIds.length; i++) {
            buyUris[i] = midlet.getAppProperty("MG_BUYURI_" + productIds[i]);
            catalogUris[i] = midlet.getAppProperty("MG_CATURI_" + productIds[i]);
            // An absent URI property comes back as null; these flags record that, and paint and
            // update check them before offering a row.
            if (buyUris[i] == null) {
                hasBuyUri[i] = false;
            } else {
                hasBuyUri[i] = true;
            }
            if (catalogUris[i] == null) {
                hasCatalogUri[i] = false;
            } else {
                hasCatalogUri[i] = true;
            }
            try {
                // The image name is the lower-cased id plus .png. Any failure leaves null, and
                // paint then draws the product's icon frame instead.
                productImages[i] = Image.createImage("/" + productIds[i].toLowerCase() + ".png");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Splits on commas and keeps each token that occurs anywhere in the fixed list string, so
     * "PRO,XYZ,TET" yields PRO and TET. Returns null for null or empty input, which readConfig
     * treats as the fallback.
     */
    private String[] parseProductList(String s) {
        if (s == null || s.equals("")) {
            return null;
        }
        String s2 = null;
        final Vector<String> vector = new Vector<String>();
        do {
            if (s.indexOf(',') != -1) {
                s2 = s.substring(0, s.indexOf(','));
                if ("F08,PRO,TET,LOG".indexOf(s2) != -1) {
                    vector.addElement(s2);
                }
                s = s.substring(s.indexOf(',') + 1);
            } else {
                if ("F08,PRO,TET,LOG".indexOf(s) != -1) {
                    vector.addElement(s);
                }
                s = null;
            }
        } while (s != null);
        final String[] array = new String[vector.size()];
        this.productFrames = new int[vector.size()];
        this.buyFrames = new int[vector.size()];
        this.ownedFrames = new int[vector.size()];
        this.buttonFrames = new int[vector.size()];
        // Frames are set for three ids; any other kept id keeps 0 in all four frame arrays.
        for (int i = 0; i < array.length; ++i) {
            array[i] = vector.elementAt(i);
            if (array[i].equals("F08")) {
                this.productFrames[i] = 91;
                this.buyFrames[i] = 92;
                this.ownedFrames[i] = 90;
                this.buttonFrames[i] = 93;
            } else if (array[i].equals("PRO")) {
                this.productFrames[i] = 94;
                this.buyFrames[i] = 95;
                this.ownedFrames[i] = 90;
                this.buttonFrames[i] = 96;
            } else if (array[i].equals("TET")) {
                this.productFrames[i] = 97;
                this.buyFrames[i] = 98;
                this.ownedFrames[i] = 90;
                this.buttonFrames[i] = 99;
            }
        }
        return array;
    }

    public final void reset() {
        this.awaitingPurchase = false;
        this.platformRequested = false;
        this.selected = 0;
        // Modes 2 and 3 start on the buy row, the others on the catalog row.
        if (this.mode == 2 || this.mode == 3) {
            this.selectedAction = 0;
            return;
        }
        this.selectedAction = 1;
    }

    /**
     * Opens nothing yet: it stores the URI and shows a confirmation card, and update calls
     * platformRequest only after the player confirms.
     */
    private void openUri(String uri) {
        platformRequested = true;
        pendingUri = uri;
        GameScreen.textRenderer.setCardFull(-1, 100, 0, 0,
                MenuScreen.rightEdge,
                MenuScreen.bottomY,
                MenuScreen.centerX, MenuScreen.midY);
    }

    /**
     * Returns true only when the player backs out while browsing; every other path returns false.
     * The first matching branch wins, so while a card is open the browsing keys are not read.
     */
    public final boolean update() {
        if (this.platformRequested) {
            if (GameScreen.consumeLeft() || GameScreen.confirmPressed) {
                GameScreen.confirmPressed = false;
                try {
                    // After the request, GameScreen.running is cleared whether or not it
                    // succeeded; on failure the card is also closed and false is returned at once.
                    midlet.platformRequest(pendingUri);
                } catch (Exception e) {
                    this.platformRequested = false;
                    GameScreen.running = false;
                    return false;
                }
                GameScreen.running = false;
            } else if (GameScreen.consumeRight()) {
                this.platformRequested = false;
            }
        } else if (this.awaitingPurchase) {
            if (GameScreen.consumeRight()) {
                this.awaitingPurchase = false;
            }
        } else {
            if (GameScreen.consumeRight()) {
                return true;
            }
            if (GameScreen.prevPressed) {
                GameScreen.prevPressed = false;
                // Selection wraps: with three products, going back from 0 gives 2 and going
                // forward from 2 gives 0.
                if (--this.selected < 0) {
                    this.selected = this.productIds.length - 1;
                }
            } else if (GameScreen.nextPressed) {
                GameScreen.nextPressed = false;
                if (++this.selected >= this.productIds.length) {
                    this.selected = 0;
                }
            }
            // Without a buy URI the catalog row is forced. In mode 2 without a catalog URI the buy
            // row is forced instead, and that check comes second, so it wins when both are
            // missing.
            if (this.mode == 2 || this.mode == 3) {
                if (hasBuyUri[selected]) {
                    if (GameScreen.rightPressed) {
                        this.selectedAction = 1;
                    } else if (GameScreen.leftPressed) {
                        this.selectedAction = 0;
                    }
                } else {
                    this.selectedAction = 1;
                }
                if (mode == 2 && !hasCatalogUri[selected]) {
                    selectedAction = 0;
                }
                if (GameScreen.consumeLeft() || GameScreen.confirmPressed) {
                    GameScreen.confirmPressed = false;
                    try {
                        if (this.selectedAction == 0) {
                            if (hasBuyUri[selected]) {
                                openUri(this.buyUris[this.selected]);
                            }
                        } else if (hasCatalogUri[this.selected]) {
                            openUri(this.catalogUris[this.selected]);
                        } else if (this.mode != 2) {
                            // Reached only when no catalog URI exists and the mode is not 2; the
                            // purchase message card then replaces the browser until right is
                            // pressed.
                            this.awaitingPurchase = true;
                            GameScreen.textRenderer.setCardFull(-1, 101, 0, 0,
                                    MenuScreen.rightEdge,
                                    MenuScreen.bottomY,
                                    MenuScreen.centerX, MenuScreen.midY);
                        }
                    } catch (Exception e2) {
                    }
                }
            } else if (mode == 1
                    && (GameScreen.consumeLeft() || GameScreen.confirmPressed)) {
                // In mode 1 confirming always shows the purchase message card and opens no URI.
                GameScreen.confirmPressed = false;
                awaitingPurchase = true;
                GameScreen.textRenderer.setCardFull(-1, 101, 0, 0,
                        MenuScreen.rightEdge,
                        MenuScreen.bottomY,
                        MenuScreen.centerX, MenuScreen.midY);
            }
        }
        return false;
    }

    public final void paint(Graphics graphics) {
        // Both flags are recomputed every frame and decide which HUD is drawn at the end.
        buyShown = false;
        catalogShown = false;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, GameScreen.screenHeight);
        graphics.setColor(0);
        graphics.drawRect(0, 0, 176, 15);
        graphics.setColor(21896);
        graphics.fillRect(0, 0, 176, 15);
        GameScreen.drawIcon(graphics, 89, 88, -2, 17, 0);
        // While a card is open, only the card and its HUD are drawn.
        if (platformRequested) {
            GameScreen.textRenderer.paint(graphics);
            GameScreen.drawHud(graphics, 5, 4);
            return;
        }
        if (awaitingPurchase) {
            GameScreen.textRenderer.paint(graphics);
            GameScreen.drawHud(graphics, 7, -1);
            return;
        }
        // An entry is null when its PNG could not be loaded in readConfig.
        if (productImages[selected] != null) {
            graphics.drawImage(productImages[selected], 88, 40, 3);
        } else {
            GameScreen.drawIcon(graphics, productFrames[selected], 88, 40, 17, 0);
        }
        GameScreen.drawIcon(graphics, buyFrames[selected], 88, 100, 17, 0);
        if (mode == 2 || mode == 3) {
            if (hasBuyUri[selected]) {
                buyShown = true;
                if (selectedAction == 0) {
                    graphics.setColor(21896);
                    graphics.fillRect(16, 150, 144, 15);
                }
                graphics.setColor(0);
                graphics.drawRect(16, 150, 144, 15);
                GameScreen.drawIcon(graphics, ownedFrames[selected], 88, 149, 17, 0);
            } else {
                // paint also forces the catalog row when there is no buy URI, in step with update.
                selectedAction = 1;
            }
        }
        // The catalog row appears in modes 1 and 3, and in mode 2 only when a catalog URI exists.
        if (((mode == 2 && hasCatalogUri[selected])
                || mode == 3 || mode == 1)) {
            catalogShown = true;
            if (selectedAction == 1) {
                graphics.setColor(21896);
                graphics.fillRect(16, 170, 144, 15);
            }
            graphics.setColor(0);
            graphics.drawRect(16, 170, 144, 15);
            GameScreen.drawIcon(graphics, buttonFrames[selected], 88, 169, 17, 0);
        }
        if (productIds.length > 1) {
            // Arrows on both sides to show more products can be browsed
            GameScreen.arrowSprite.setTransform(6);
            GameScreen.arrowSprite.setRefPixelPosition(9, (GameScreen.screenHeight >> 1) - 22);
            GameScreen.arrowSprite.paint(graphics);
            GameScreen.arrowSprite.setTransform(5);
            GameScreen.arrowSprite.setRefPixelPosition(166, (GameScreen.screenHeight >> 1) - 22);
            GameScreen.arrowSprite.paint(graphics);
        }
        // With neither row shown, the HUD gets -1 as its second value instead of 117.
        if (!buyShown && !catalogShown) {
            GameScreen.drawHud(graphics, 7, -1);
            return;
        }
        GameScreen.drawHud(graphics, 7, 117);
    }
}
