/*
 * Draws the game's text on a 176 by 208 screen: a version label, a menu list with a tiled
 * highlight and soft-key captions, digit strings, and a text card that slides in, pages through
 * wrapped lines and then slides or folds away. load must run first, because it reads the header
 * that sets cardCount and builds the font that setCard selects. setLanguage then picks a language,
 * loads the text banks and calls refresh to rebuild the open card. After setCard or setCardFull,
 * tick is called once per frame to move the card through states 0 (arriving), 1 (shown and
 * scrollable), 2 (leaving) and 3 (hidden), and paint draws it where it stands.
 */
package unnamed;

import com.ea.fifastreet3.NovusMidlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardView {
    private SlotTable label;
    private SlotTable versionText;

    // Rendering dimensions
    private int rowHeight = 31;

    // Number of menu rows
    public static int cardCount = 0;

    // Text printing
    private int savedSpacing = 1;

    // Shared text buffer
    private static SlotTable blankText = new SlotTable("");

    // Transition state
    private int state = 3;
    private int moveMode = 0; // 0=instant, low 3 bits=slide-in direction, bits 7-9=slide-out direction, 0x40=collapse
    private int cardKind = 0; // 0=normal, 4=styled
    private int alpha = 255;

    // Position and movement
    private int posX = 0;
    private int posY = 0;
    private int scrollOffset = 0; // first visible line
    private int homeX = 88;
    private int homeY = 104;
    private int velX = 0;
    private int velY = 0;
    private int liftAmount = 0; // height collapsed during transition

    // Dimensions
    private int cardWidth = 156;
    private int cardHeight = 188;
    private int color = 0xFFFFFF;

    // Layout mode
    private int topInset = 0;
    private boolean noScroll = false;
    private int stepSize = 0; // lines visible = card pixel height / line pixel height

    // Highlight tiling position
    public int tileX = 0;

    // Bitmap font data
    public Object[] fonts = new Object[2];
    public Image[] fontImages = new Image[2];

    // Resource read buffer
    private static final byte[] readBuffer = new byte[0x1002];

    public CardView() {
        reset();
    }

    // === Card text/image renderers ===
    public final void paintVersion(Graphics g, int x, int y) {
        // The label is built from NovusMidlet.version on first use and kept in versionText for
        // every later call.
        Gfx.setGraphics(g);
        if (versionText == null) {
            versionText = new SlotTable("V" + NovusMidlet.version);
        }
        Gfx.drawText(versionText, x, y, 33);
    }

    public final void paintList(Graphics g, int selected, int shiftX) {
        // Caption 1 of the selected entry goes to the bottom corner chosen by leftHanded; on
        // screen 55, caption 2 also goes to the opposite corner. For each of the cardCount rows,
        // the selected row first gets cursor frame 1 tiled across the full 176-pixel width,
        // starting at x 0 whatever shiftX is, then text 0 of every row is drawn centred at shiftX
        // + 88.
        Gfx.setGraphics(g);
        Gfx.loadText(selected, 1, blankText);
        if (GameScreen.leftHanded) {
            Gfx.drawText(blankText, shiftX + 2, GameScreen.screenHeight - 2, 36);
        } else {
            Gfx.drawText(blankText, shiftX + 174, GameScreen.screenHeight - 2, 40);
        }
        if (GameScreen.menuScreen.screenId == 55) {
            Gfx.loadText(selected, 2, blankText);
            if (GameScreen.leftHanded) {
                Gfx.drawText(blankText, shiftX + 174, GameScreen.screenHeight - 2, 40);
            } else {
                Gfx.drawText(blankText, shiftX + 2, GameScreen.screenHeight - 2, 36);
            }
        }
        tileX = 0;
        for (int i = 0; i < cardCount; i++) {
            if (i == selected) {
                MenuScreen.cursorSprite.setFrame(1);
                for (; tileX < 176; tileX += MenuScreen.cursorSprite.getWidth()) {
                    MenuScreen.cursorSprite.setPosition(tileX, rowHeight + (rowHeight >> 2) + i * rowHeight);
                    MenuScreen.cursorSprite.paint(g);
                }
            }
            Gfx.loadText(i, 0, blankText);
            Gfx.drawText(blankText, shiftX + 88, rowHeight + (rowHeight >> 2) + i * rowHeight, 1);
        }
    }

    public final int measure(int textId) {
        return Gfx.textWidth(Gfx.getText(textId, null));
    }

    /**
     * The language saved on an earlier start, when the header has it; otherwise -1, so the loader
     * asks the player to pick, offering the first language.
     */
    public final int validLanguage(int language) {
        // The bounds come from cardCount, so before load succeeds every value, 0 included, gives
        // -1.
        if (language >= 0 && language < cardCount) {
            return language;
        }
        return -1;
    }

    public final void reset() {
        // Restores the default 168 by 164 card centred at (88, 96); the constructor calls this,
        // and it leaves state and position alone.
        setBounds(88, 96, 168, 164);
    }

    // === Resource reading ===
    static byte[] readResource(String path) {
        // Returns a new array holding exactly the bytes read, an empty array for an empty stream,
        // and null when the resource is missing or reading throws. The first read fills from
        // offset 0 and each later read continues at total with the space left. Once 4098 bytes are
        // in, the next read asks for 0 bytes, gets 0 and ends the loop, so longer resources are
        // cut to 4098.
        byte data[] = null;
        byte copy[] = null;
        try {
            InputStream in = NovusMidlet.instance.getClass().getResourceAsStream(path);
            if (in != null) {
                int read = in.read(readBuffer);
                int total = 0;
                int remaining = 4098;
                int chunk;
                for (; read > 0; read = in.read(readBuffer, total, chunk)) {
                    total += read;
                    chunk = remaining -= read;
                }
                copy = new byte[total];
                System.arraycopy(readBuffer, 0, copy, 0, total);
                data = copy;
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    public final void paintNumber(Graphics g, int value, int x, int y, int anchor, int style) {
        Gfx.setGraphics(g);
        SlotTable slot = Gfx.getText(113, null);
        // Five 6-bit digits, each picked as one character of the digit table
        int digits = Math.abs(value);
        // The sign is dropped and only the low 30 bits are used. Groups are prepended from the
        // least significant, so 65 (1*64 + 1) gives the characters at indices 0, 0, 0, 1, 1, and
        // the text always has five characters.
        label = slot.substring(digits & 63, (digits & 63) + 1);
        for (int i = 1; i < 5; i++) {
            digits >>= 6;
            label = slot.substring(digits & 63, (digits & 63) + 1).concat(label);
        }
        Gfx.drawText(label, x, y, anchor);
    }

    public final void paintImage(Graphics g, int imgId, int x, int y, int anchor) {
        Gfx.setGraphics(g);
        Gfx.drawText(Gfx.getText(imgId, null), x, y, anchor);
    }

    public final void paintFramed(Graphics g, int textId, int x, int y, int drawSpacing, int anchor) {
        Gfx.setGraphics(g);
        // Whatever spacing was set before is restored, so the override affects only this one
        // draw.
        savedSpacing = Gfx.getSpacing();
        Gfx.setSpacing(drawSpacing);
        Gfx.drawText(Gfx.getText(textId, null), x, y, anchor);
        Gfx.setSpacing(savedSpacing);
    }

    // === Initialization ===
    public final void load() {
        Gfx.setMidlet(NovusMidlet.instance);
        try {
            // A header that throws is printed and leaves cardCount as it was, 0 on the first load,
            // so paintList then draws no rows.
            cardCount = Gfx.loadHeader(readResource("/hdr"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            fontImages[0] = Image.createImage("/FS3_mainfont.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This runs even when the image failed, leaving fontImages[0] null; fonts[0] becomes the
        // active font and is the one setCard selects.
        fonts[0] = Gfx.createFont(fontImages[0], readResource("/FS3_mainfont.rff"));
        Gfx.setFont(fonts[0]);
    }

    public final int getGlyphWidth(int ch) {
        return Gfx.glyphWidth(ch);
    }

    public final void setLanguage(byte language) {
        Gfx.selectLanguage(language);
        SlotTable text = new SlotTable();
        // Text 0 of this entry is the text paintList shows for that row; its lower-case form is
        // compared with "français" to set fifaFrench.
        Gfx.loadText(language, 0, text);
        String name = text.toString().toLowerCase();
        if (name.equals("français")) {
            GameScreen.fifaFrench = true;
        }
        // Each bank loads in its own try block, so a failure in one still lets the others load.
        try {
            Gfx.loadBank(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Gfx.loadBank(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Gfx.loadBank(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // refresh comes last so that the open card re-reads and re-wraps its text after the new
        // banks are loaded.
        GameScreen.saveLanguage(language);
        refresh();
    }

    // === Layout ===
    private void setBounds(int x, int y, int width, int height) {
        // baseX is recorded too, so shift offsets from the last bounds and not from an earlier
        // shift: after bounds at x 88, calling shift(10) twice leaves homeX at 98.
        cardWidth = width;
        cardHeight = height;
        homeX = x;
        baseX = homeX;
        homeY = y;
    }

    public final void shift(int amount) {
        // posX jumps to the new home at once, with no slide, and posY is left alone.
        homeX = baseX + amount;
        posX = homeX;
    }

    private int baseX;

    public final void setCardFull(int cardId, int imgId, int cardFlags, int moveMode, int width, int height, int x, int y)
    {
        // Bounds are set before setCard because setCard derives stepSize and the slide start from
        // them; flag 128 can still replace them with sizes taken from the text.
        setBounds(x, y, width, height);
        setCard(cardId, imgId, cardFlags, moveMode);
    }

    public final void refresh() {
        // -123 is cardId's starting value, so nothing is rebuilt before the first setCard;
        // otherwise the last arguments are replayed.
        if (cardId != -123) {
            setCard(cardId, imageId, flags, mode);
        }
    }

    public final void setCard(int cardId_, int imageId_, int flags_, int mode_) {
        // The arguments are kept in fields so refresh can replay them after a language change.
        cardId = cardId_;
        imageId = imageId_;
        flags = flags_;
        mode = mode_;
        cardKind = flags;
        // With cardId -1 the text and box start at the card's top; any other id leaves a 20-pixel
        // band above them.
        if (cardId == -1) {
            topInset = 0;
        } else {
            topInset = 20;
        }
        if ((flags & 256) == 256) {
            noScroll = true;
        } else {
            noScroll = false;
            // Without flag 256 the card scrolls, so presses made before it opened are dropped here
            // and cannot turn a page on its first ticks.
            GameScreen.prevPressed = false;
            GameScreen.nextPressed = false;
        }
        Gfx.setFont(fonts[0]);
        cellSize = Gfx.fontHeight();
        cardText = Gfx.getText(imageId, null);
        cardLines = null;
        // cardLines[0] is the line count that tick and paint read; lines wrap at 156 pixels
        // whatever the card width.
        cardLines = Gfx.wrapText(cardText, lineBuffer, 156, (short) 124);
        if ((flags & 128) == 128) {
            // Flag 128 sizes the card to its text: 5 lines in a 12-pixel font give 5 * 14 = 70,
            // plus 20 and 4, so the card is 172 by 94 at (88, 96). Text taller than 164 pixels is
            // cut to 164.
            int textHeight = cardLines[0] * (cellSize + 2);
            if (textHeight > 164) {
                textHeight = 164;
            }
            setBounds(88, 96, 172, textHeight + topInset + 4);
        }
        // Only the low five bits choose the kind, so flags 128 and 256 never change the box that
        // paint draws.
        cardKind = flags & 31;
        moveMode = mode;
        if ((moveMode & 64) == 64) {
            // Bit 64 starts the box with cardHeight - 20 taken off its height; tick opens it once
            // the card is home.
            liftAmount = cardHeight - 20;
        }
        if (moveMode == 0) {
            state = 1;
            posX = homeX;
            posY = homeY;
        } else {
            state = 0;
            // Directions 1 to 4 start the card one full card height or width beyond the bottom,
            // top, right or left edge. tick replaces these speeds with its easing on the first
            // step.
            int direction = moveMode & 7;
            switch (direction) {
                case 1:
                    posX = homeX;
                    posY = 208 + cardHeight;
                    velX = 0;
                    velY = -4;
                    break;
                case 2:
                    posX = homeX;
                    posY = 0 - cardHeight;
                    velX = 0;
                    velY = 4;
                    break;
                case 3:
                    posX = 176 + cardWidth;
                    posY = homeY;
                    velX = -4;
                    velY = 0;
                    break;
                case 4:
                    posX = 0 - cardWidth;
                    posY = homeY;
                    velX = 4;
                    velY = 0;
                    break;
            }
        }
        scrollOffset = 0;
        alpha = -1;
        // Full lines that fit, counting 2 pixels of spacing: a 164-pixel card with a 12-pixel font
        // shows 166 / 14 = 11 lines.
        stepSize = (cardHeight + 2) / (cellSize + 2);
    }

    // === Update ===
    public final int tick() {
        // Returns 255 while hidden and -1 otherwise; each call takes one step of the current
        // state.
        if (state == 3) {
            return 255;
        }
        switch (state) {
            case 0: {
                if (posX == homeX && posY == homeY) {
                    // Once home, the fold shrinks by a quarter each step and snaps to 0 below 4
                    // (144, 108, 81, 61 and so on); only then does the card become scrollable.
                    if (liftAmount > 0) {
                        liftAmount -= liftAmount >> 2;
                        if (liftAmount < 4) {
                            liftAmount = 0;
                        }
                    } else {
                        state = 1;
                    }
                } else {
                    // Each step covers a quarter of the gap that remains, at least one pixel, so
                    // the card eases in and lands exactly on home. From 276 pixels away it moves
                    // 69, then 51, then 39.
                    int direction = moveMode & 7;
                    switch (direction) {
                        case 1:
                            velX = 0;
                            velY = 0 - (posY - homeY >> 2);
                            if (velY == 0) {
                                velY = -1;
                            }
                            break;
                        case 2:
                            velX = 0;
                            velY = homeY - posY >> 2;
                            if (velY == 0) {
                                velY = 1;
                            }
                            break;
                        case 3:
                            velX = 0 - (posX - homeX >> 2);
                            velY = 0;
                            if (velX == 0) {
                                velX = -1;
                            }
                            break;
                        case 4:
                            velX = homeX - posX >> 2;
                            velY = 0;
                            if (velX == 0) {
                                velX = 1;
                            }
                            break;
                    }
                    posX += velX;
                    posY += velY;
                }
                break;
            }
            case 1: {
                // Pages move by stepSize lines, and a page that would start past the last line is
                // undone: with 25 lines and stepSize 11 the offset stops at 22. Both flags are
                // cleared, so one press turns one page.
                if (!noScroll) {
                    if (GameScreen.prevPressed) {
                        scrollOffset -= stepSize;
                        if (scrollOffset < 0) {
                            scrollOffset = 0;
                        }
                        GameScreen.prevPressed = false;
                    }
                    if (GameScreen.nextPressed) {
                        scrollOffset += stepSize;
                        if (scrollOffset >= cardLines[0]) {
                            scrollOffset -= stepSize;
                        }
                        GameScreen.nextPressed = false;
                    }
                }
                break;
            }
            case 2: {
                // With bit 64 the card first folds by 20 pixels per step, down to cardHeight - 20.
                // It then leaves by the exit direction in bits 7 to 9: 0 hides it at once, while 1
                // to 4 move it 20 pixels per step up, down, left or right until its centre is more
                // than half a card outside the 176 by 208 screen.
                if ((moveMode & 64) == 64 && liftAmount < cardHeight - 20) {
                    liftAmount += 20;
                    if (liftAmount > cardHeight - 20) {
                        liftAmount = cardHeight - 20;
                    }
                } else {
                    int exitDirection = moveMode >> 7 & 7;
                    switch (exitDirection) {
                        case 0:
                            state = 3;
                            break;
                        case 1:
                            velX = 0;
                            velY = -20;
                            break;
                        case 2:
                            velX = 0;
                            velY = 20;
                            break;
                        case 3:
                            velX = -20;
                            velY = 0;
                            break;
                        case 4:
                            velX = 20;
                            velY = 0;
                            break;
                    }
                    posX += velX;
                    posY += velY;
                    if (posX < 0 - (cardWidth >> 1) || posX > 176 + (cardWidth >> 1) || posY < 0 - (cardHeight >> 1)
                            || posY > 208 + (cardHeight >> 1)) {
                        state = 3;
                    }
                }
                break;
            }
            case 3: {
                return alpha;
            }
        }
        return -1;
    }

    // === Rendering ===
    public final void paint(Graphics g) {
        if (state == 3) {
            return;
        }
        Gfx.setGraphics(g);
        g.setColor(color);
        // Kind 4 gets a filled box under the text. Its top is topInset - 1 below the card top and
        // its height loses topInset and the current fold; the clip is reset to the whole screen
        // before the frame is drawn.
        if (cardKind == 4) {
            g.setColor(13287835);
            g.fillRect(posX - (cardWidth >> 1), posY - (cardHeight >> 1) + topInset - 1, cardWidth, cardHeight - topInset - liftAmount);
            g.setClip(0, 0, 176, 208);
            GameScreen.drawBox(g, posX - (cardWidth >> 1), posY - (cardHeight >> 1) + topInset - 1, cardWidth, cardHeight - topInset - liftAmount);
        }
        // Lines are numbered from 1, after the count in cardLines[0]. At most stepSize lines are
        // drawn, so with 25 lines and offset 22 only 3 are.
        if (cardLines[0] - scrollOffset > stepSize) {
            Gfx.drawLines(cardText, cardLines, scrollOffset + 1, stepSize, posX, posY + topInset - (cardHeight >> 1), 17);
        } else {
            Gfx.drawLines(cardText, cardLines, scrollOffset + 1, cardLines[0] - scrollOffset, posX, posY + topInset - (cardHeight >> 1), 17);
        }
        // Arrows appear only when the text overflows: transform 0 left of centre while earlier
        // lines are hidden, transform 3 right of centre while later lines are, both on the card's
        // bottom edge.
        if (cardLines[0] > stepSize) {
            if (scrollOffset > 0) {
                GameScreen.arrowSprite.setTransform(0);
                GameScreen.arrowSprite.setRefPixelPosition(posX - (cardWidth >> 2), posY + (cardHeight >> 1));
                GameScreen.arrowSprite.paint(g);
            }
            if (scrollOffset < cardLines[0] - stepSize) {
                GameScreen.arrowSprite.setTransform(3);
                GameScreen.arrowSprite.setRefPixelPosition(posX + (cardWidth >> 2), posY + (cardHeight >> 1));
                GameScreen.arrowSprite.paint(g);
            }
        }
    }

    public int cellSize = 0; // font height
    public short[] cardLines;

    /**
     * Static, so every CardView passes this same array to wrapText.
     */
    private static short[] lineBuffer = new short[0xaf]; // wrapText output: line count, then start and end of each line

    public int cardId = -123;
    public int imageId;
    public int flags;
    public int mode;

    /**
     * The text that setCard wraps into cardLines and paint draws in ranges.
     */
    public SlotTable cardText;
}
