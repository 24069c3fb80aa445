/*
 * Keeps the game's loaded assets in static arrays (LQA animations, images with their cached sizes,
 * sprite fonts and the text table) and draws every screen of the game from them. loadResource and
 * unloadResource fill and clear one array slot at a time, mapping an index N to a packaged file
 * such as "/resN.gnp", and any draw method that reads a slot needs that slot loaded first.
 * loadTexts must run before any text is drawn, since it fills texts and also the achievement
 * tables held in GameCanvas. The paint and draw methods read game state from GameCanvas's static
 * fields and write some of it back: drawTransition advances the background slide, and
 * drawStateScreen resets GameCanvas.animFrame while a panel is still moving. Many draw calls leave
 * a narrow clip behind, so each step that needs a wider area sets the clip again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Asset storage and most drawing are static; an instance is needed only for the methods that read
 * the canvas (its MIDlet properties or its size) or share textBuffer and lastStarBurstTime.
 */
public final class ResourceCache {
    ///////////////////////////////////////////////////////////////////////////
    // CONSTANTS
    ///////////////////////////////////////////////////////////////////////////

    // resource IDs
    private static final int RES_FONT_BROWN_SMALL = 0;
    /**
     * Font ids index fonts, which has four slots, so the valid ids are 0 to 3; loadResource maps
     * font id N to the file "/resN.ssf".
     */
    private static final int RES_FONT_BROWN_MEDIUM = 1;
    /**
     * Three brown sizes share one colour; drawStateScreen picks the size by role: small for
     * labels, medium for details, large for scores and prompts.
     */
    private static final int RES_FONT_BROWN_LARGE = 2;
    /**
     * The white medium font is used for the panel headings drawn on top of the tiled theme
     * background.
     */
    private static final int RES_FONT_WHITE_MEDIUM = 3;
    /**
     * LQA ids index lqaResources and image ids index images, so equal numbers in the two groups
     * name different assets: 12 is the coin animation in one array and the skip button in the
     * other.
     */
    public static final int RES_LQA_SPLASH = 0;
    /**
     * Slot 3 of lqaResources; handed to BorderDrawer.draw when the level card is drawn.
     */
    public static final int RES_LQA_FRAME = 3;
    /**
     * Coin animation shown on the achievement screen; it must be loaded before STATE_ACHIEVEMENT
     * is drawn.
     */
    public static final int RES_LQA_COIN = 12;
    /**
     * Shown centered on the intro screen by drawIntro, which skips drawing while this slot is
     * still null.
     */
    public static final int RES_IMG_SPLASH = 6;
    /**
     * Drawn at the top-left corner behind the loading bar; drawProgressBar also draws the bar when
     * this image is missing.
     */
    public static final int RES_IMG_PROGRESS_BACKGROUND = 7;
    /**
     * drawFrame slices this one image into corners, edges and middle through separate clips.
     */
    public static final int RES_IMG_FRAME_SMALL = 9;
    /**
     * fillTiles repeats the top-left 20 by 20 pixels of this image over any rectangle.
     */
    public static final int RES_TILESET_THEME = 10;
    /**
     * The back and skip buttons are drawn on every panel screen at positions read from
     * GameCanvas.xPos and yPos.
     */
    public static final int RES_BTN_BACK = 11;
    /**
     * Image slot, not LQA slot: drawImageAligned reads images[12], unlike RES_LQA_COIN, which
     * reads lqaResources[12].
     */
    public static final int RES_BTN_SKIP = 12;
    // data types
    private static final int TYPE_LQA = 0;
    /**
     * Type codes passed to loadResource and unloadResource; with any other value both switches
     * match no case and change nothing.
     */
    private static final int TYPE_PNG = 1;
    /**
     * Fonts are read from ".ssf" files and built by the SpriteFont constructor.
     */
    private static final int TYPE_FONT = 2;

    ///////////////////////////////////////////////////////////////////////////
    // RESOURCES
    ///////////////////////////////////////////////////////////////////////////

    // resources storage
    public static String[]      texts = null;
    /**
     * Slot N holds the animation read from "/resN.lqa", or null while it is not loaded; valid
     * indexes are 0 to 13.
     */
    public static LqaResource[] lqaResources  = new LqaResource[14];
    /**
     * Slot N holds the image decoded from "/resN.gnp", or null; valid indexes are 0 to 15.
     */
    public static Image[]       images      = new Image[16]; // PNGs
    // image dimensions
    public static int[]    imageWidths  = new int[16];
    /**
     * Parallel to imageWidths: the same index always refers to the same image slot.
     */
    public static int[]    imageHeights = new int[16];
    /**
     * Slot N holds the font read from "/resN.ssf", or null; the draw methods index it only with
     * the RES_FONT_* ids.
     */
    public static SpriteFont[]  fonts       = new SpriteFont[4];

    /**
     * Scratch buffer shared by every text line that is built from parts; each use starts with
     * setLength(0), so leftover text from the previous line is never drawn.
     */
    public StringBuffer         textBuffer = new StringBuffer();

    // star burst effect timer
    public long                 lastStarBurstTime = 0;

    /**
     * Read only by loadTexts (for the MIDlet's application property) and drawSplashLogo (for the
     * screen size).
     */
    private GameCanvas canvas;

    /**
     * Only stores the canvas; no resource is loaded until loadTexts or loadResource is called.
     */
    public ResourceCache(GameCanvas canvas) {
        this.canvas = canvas;
    }

    ///////////////////////////////////////////////////////////////////////////
    // TEXT LOADING
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Loads game texts from resources
     */
    public final void loadTexts() {
        // Achievement i takes its title from texts[60 + 2i] and its description from texts[61 +
        // 2i]; for achievement 3 those are texts[66] and texts[67], and achievement 24 reaches
        // texts[109], the highest entry read here.
        int i;

        // The old table is dropped before the new one is read, so both are never held at once; the
        // GameCanvas.reset() call that follows runs before the file is read.
        texts = null;
        // load texts from resources
        GameCanvas.reset();
        // The whole file is read and split in one step; indexes used in this class go up to 109,
        // so the result must hold at least 110 entries or the assignments below throw
        // ArrayIndexOutOfBoundsException.
        texts = ResourceLoader.split(ResourceLoader.readResource("/texts.dat"), 210);
        // replace variables in required texts
        texts[34] = ResourceLoader.replace(texts[34], "%%SRL%%", "LQNS62001");
        // Both placeholder replacements work on entry 34 one after the other, each on the result
        // of the one before; the version text comes from the MIDlet's "MIDlet-Version" application
        // property.
        texts[34] = ResourceLoader.replace(texts[34], "%%VERSION%%", canvas.midlet.getAppProperty("MIDlet-Version"));

        // assign achievement titles and descriptions
        for (i = 0; i < 25; i++) {
          // get title from resources
            GameCanvas.titles[i] = texts[60 + i * 2];
          // get description from resources
            GameCanvas.descriptions[i] = texts[60 + i * 2 + 1];
          // set all achievements to be not completed
            GameCanvas.completed[i] = false;
          // set all achievements to be enabled; some of them are disabled below
            GameCanvas.enabled[i] = true;
        }

        // define goals and rewards for achievements 0 - 4
        GameCanvas.goals[0] = 100; GameCanvas.goals[1] = 150; GameCanvas.goals[2] = 200; GameCanvas.goals[3] = 250; GameCanvas.goals[4] = 500;
        // goals and rewards are parallel arrays indexed by achievement number; achievement 4, for
        // example, has goal 500 and reward 50.
        GameCanvas.rewards[0] = 10; GameCanvas.rewards[1] = 20; GameCanvas.rewards[2] = 30; GameCanvas.rewards[3] = 40; GameCanvas.rewards[4] = 50;

        // define goals and rewards for achievements 5 - 8
        GameCanvas.goals[5] = 100; GameCanvas.goals[6] = 200; GameCanvas.goals[7] = 300; GameCanvas.goals[8] = 400;
        // The goals of this group rise by 100 and the rewards by 50, so achievement 8 has goal 400
        // and reward 200.
        GameCanvas.rewards[5] = 50; GameCanvas.rewards[6] = 100; GameCanvas.rewards[7] = 150; GameCanvas.rewards[8] = 200;

        // define goals and rewards for achievements 9 - 12
        GameCanvas.goals[9] = 100; GameCanvas.goals[10] = 150; GameCanvas.goals[11] = 250; GameCanvas.goals[12] = 500;
        // Same rewards as achievements 0 to 3, but the last goal here is 500 where achievement 3
        // has 250.
        GameCanvas.rewards[9] = 10; GameCanvas.rewards[10] = 20; GameCanvas.rewards[11] = 30; GameCanvas.rewards[12] = 40;

        // define goals and rewards for achievements 13 - 16
        GameCanvas.goals[13] = 50; GameCanvas.goals[14] = 100; GameCanvas.goals[15] = 150; GameCanvas.goals[16] = 200;
        // In this group the rewards grow faster than the goals: achievement 16 pays 500 for a goal
        // of 200.
        GameCanvas.rewards[13] = 50; GameCanvas.rewards[14] = 100; GameCanvas.rewards[15] = 200; GameCanvas.rewards[16] = 500;

        // define goals for achievements 17 and 18 and disable them
        GameCanvas.goals[17] = 50; GameCanvas.goals[18] = 50;
        // Achievements 17 and 18 get goals but no reward is assigned here, so their reward entries
        // keep whatever GameCanvas already holds, and both are turned off.
        GameCanvas.enabled[17] = false; GameCanvas.enabled[18] = false;

        // define goals and rewards for achievements 19 - 21
        GameCanvas.goals[19] = 100; GameCanvas.goals[20] = 200; GameCanvas.goals[21] = 300;
        // These rewards are far larger than the rest (9000 to 36000), but the achievements are
        // turned off right after.
        GameCanvas.rewards[19] = 9000; GameCanvas.rewards[20] = 18000; GameCanvas.rewards[21] = 36000;
        // disable these achievements
        GameCanvas.enabled[19] = false; GameCanvas.enabled[20] = false; GameCanvas.enabled[21] = false;

        // define goals and rewards for achievements 22 - 24
        GameCanvas.goals[22] = 100; GameCanvas.goals[23] = 200; GameCanvas.goals[24] = 300;
        // Last group; together with 17 to 21 this leaves achievements 0 to 16 as the only ones
        // enabled after loadTexts.
        GameCanvas.rewards[22] = 50; GameCanvas.rewards[23] = 100; GameCanvas.rewards[24] = 200;
        // disable these achievements
        GameCanvas.enabled[22] = false; GameCanvas.enabled[23] = false; GameCanvas.enabled[24] = false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // LOADING AND UNLOADING METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Loads an 'external' resource into memory.
     *
     * @param   resPtr is the position index.
     * @param   type is the resource type (LQA, GNP, FONT...).
     */
    public static void loadResource(int resPtr, int type) {
        // The method is idempotent per slot: a slot that is already filled is only logged, never
        // read again, so an unloadResource call is needed before a changed file can be reloaded.
        String ext;

        // Logs each request, including repeated ones and ones with an unknown type.
        System.out.println("   Load resource res=" + resPtr + " type=" + type);

        // Each case fills only the array that belongs to its type; resPtr must lie inside that
        // array or an ArrayIndexOutOfBoundsException is thrown.
        switch (type) {
            // * * * LQA animation
            case TYPE_LQA:

                // A null slot is the only sign that a resource is not loaded; no other flag tracks
                // it.
                if (lqaResources[resPtr] == null) {
                    // The file name is built from the index: resPtr 3 becomes "/res3.lqa", and its
                    // bytes are passed to the LqaResource constructor.
                    lqaResources[resPtr] = new LqaResource(
                        ResourceLoader.readResource("/res" + resPtr + ".lqa"));

                } else {
                    // A repeated request keeps the existing object, so anything that already holds
                    // a reference to it still sees the same animation.
                    System.out.println("     RES_CACHE: LQA resource number " + resPtr + " already loaded");
                }
                break;
            // * * * PNG Image - load resource if it isn't already loaded
            case TYPE_PNG:
                // Image files carry the ".gnp" extension; the name check below compares against
                // this same value.
                ext = "gnp";

                // Both the image and its cached size are written only when the slot is empty.
                if (images[resPtr] == null) {
                    if (ext.equals("gnp")) {
                        try {
                            // Image.createImage decodes the resource from the JAR; index 7, for
                            // example, reads "/res7.gnp".
                            images[resPtr] = Image.createImage("/res" + resPtr + ".gnp");
                        } catch (IOException e) {
                            // An IOException is caught and printed, and the slot stays null.
                            e.printStackTrace();
                        }
                    }

                    // read in image dimensions; this is only done when the
                    // image is loaded
                    imageWidths[resPtr] = images[resPtr].getWidth();
                    // drawImageAligned uses these cached sizes for its clip instead of asking the
                    // image every frame, so they must be written whenever a new image is stored.
                    imageHeights[resPtr] = images[resPtr].getHeight();

                } else {
                    // Repeated requests leave the image and its cached size untouched.
                    System.out.println("      RES_CACHE: PNG resource number " + resPtr + " already loaded");
                }

                break;
            // * * * FONT - load resource if it isn't already loaded
            case TYPE_FONT:

                // Fonts follow the same pattern: load only into an empty slot.
                if (fonts[resPtr] == null) {
                    // Index N reads "/resN.ssf"; the second constructor argument is always null
                    // here.
                    fonts[resPtr] = new SpriteFont(
                        ResourceLoader.readResource("/res" + resPtr + ".ssf"), null);

                } else {
                    // A repeated font request is only logged.
                    System.out.println("      RES_CACHE: SSF resource number " + resPtr + " already loaded");
                }
                break;
        }
    }

    /**
     * Unloads a resource from memory.
     *
     * @param   resPtr is the position index.
     * @param   type is the resource type (LQA, GNP, FONT...).
     */
    public static void unloadResource(int resPtr, int type) {
        // Unloading only clears the array slot; a later loadResource for the same index reads the
        // file again, and an unknown type does nothing.
        switch (type) {
            // * * * LQA animation
            case TYPE_LQA:

                // Unloading an empty slot is only logged, so calling it twice in a row is
                // harmless.
                if (lqaResources[resPtr] == null) {
                    System.out.println("      LQA resource number " + resPtr + " is NOT in memory");
                } else {
                    // Drops this cache's reference; the memory is reclaimed only if no one else
                    // still holds the object.
                    lqaResources[resPtr] = null;
                    System.out.println("      LQA resource number " + resPtr + " unloaded");
                }
                break;
            // * * * PNG
            case TYPE_PNG:

                // The cached width and height for this slot are not cleared along with the image.
                if (images[resPtr] == null) {
                    System.out.println("      PNG resource number " + resPtr + " is NOT in memory");
                } else {
                    // After this, drawImageAligned for this index still sets its clip from the old
                    // size, then logs the null and returns without drawing.
                    images[resPtr] = null;
                    System.out.println("      PNG resource number " + resPtr + " unloaded");
                }
                break;
            // * * * FONT
            case TYPE_FONT:

                // Same pattern for fonts; the draw methods call fonts without null checks, so a
                // font must not be unloaded while a screen that uses it is shown.
                if (fonts[resPtr] == null) {
                    System.out.println("      SSF resource number " + resPtr + " is NOT in memory");
                } else {
                    fonts[resPtr] = null;
                    System.out.println("      SSF resource number " + resPtr + " unloaded");
                }
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // DRAW-ON-STATE METHODS
    ///////////////////////////////////////////////////////////////////////////

    public final void paintGame(Graphics g) {
        // Clears the whole screen to black first, so nothing from the previous frame shows through
        // where the background does not cover.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        //pass to scene
        drawTransition(g);
        // The scene is painted last so it appears above the background or the slide drawn by
        // drawTransition.
        GameCanvas.gameScene.paint(g);
    }

    /**
     * Draws the full game frame first, then the list screen on top of it.
     */
    public final void paintWithOverlay(Graphics g) {
        paintGame(g);
        // Painted after paintGame, so the list covers the scene wherever the two overlap.
        ListScreen.paint(g);
    }

    /**
     * The menu draws itself; no background is cleared here.
     */
    public final void paintMenu(Graphics g) {
        GameCanvas.menu.paint(g);
    }

    /** Draws the splash screen. */
    public static void drawSplash(Graphics g) {
        // Draws nothing until the splash animation is loaded, so early frames leave the screen as
        // it was.
        if (lqaResources[RES_LQA_SPLASH] != null) {
            // clear screen
            g.setClip(0, 0, 176, 208);
            // The fixed 176 by 208 area is the screen size these screens assume; 88 and 104 used
            // elsewhere are its center.
            g.setColor(0x000000);
            // The animation time is the time since GameCanvas.splashStart, so the splash plays
            // from its start whenever that field is reset.
            g.fillRect(0, 0, 176, 208);
            // draw animated splash screen
            lqaResources[RES_LQA_SPLASH].draw(g, 0, System.currentTimeMillis() - GameCanvas.splashStart,
                                15, 104, false);
        }
    }

    /** Draws the intro screen image. */
    public static void drawIntro(Graphics g) {

        // Like drawSplash, this draws only once the image slot is filled.
        if (images[RES_IMG_SPLASH] != null) {
            // clear screen
            g.setClip(0, 0, 176, 208);
            g.setColor(0x000000);
            // drawImageAligned centers the image on (88, 104), the middle of the assumed screen.
            g.fillRect(0, 0, 176, 208);
            // draw centered image
            drawImageAligned(g, RES_IMG_SPLASH, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** Draws the help screen. */
    public static void drawHelp(Graphics g) {
        // clear screen
        g.setClip(0, 0, 176, 208);
        // Unlike the splash screens there is no null check, so the small brown font and the texts
        // table must already be loaded.
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        // help text and soft key labels
        fonts[RES_FONT_BROWN_SMALL].drawText(g, texts[1].toCharArray(), 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        // Left soft key label, on the baseline at y 206, two pixels above the bottom edge.
        fonts[RES_FONT_BROWN_SMALL].drawText(g, texts[2].toCharArray(), 2, 206, Graphics.BASELINE | Graphics.LEFT);
        // Right soft key label, anchored by its right end at x 174.
        fonts[RES_FONT_BROWN_SMALL].drawText(g, texts[3].toCharArray(), 174, 206, Graphics.BASELINE | Graphics.RIGHT);
    }

    /** Draws the loading progress bar. */
    public final void drawProgressBar(Graphics g) {
        // draw background image
        if (images[RES_IMG_PROGRESS_BACKGROUND] != null) {
            // clear screen
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The screen is cleared only when the background image exists; otherwise the bar is
            // drawn over the previous frame.
            g.setColor(0x000000);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // drawImageAligned leaves the clip at the image's bounds, so a background smaller than
            // the bar's area would hide the bar drawn below.
            drawImageAligned(g, RES_IMG_PROGRESS_BACKGROUND, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        // draw progressbar
        g.setColor(0x000000);
        // Black box under the bar, then a white outline from x 8 to 167 that frames the 156-pixel
        // red fill.
        g.fillRect(8, 196, 159, 6);
        g.setColor(0x00ffffff);
        g.drawRect(8, 196, 159, 6);
        g.setColor(0x00ff0000);
        // Multiplying before dividing keeps the fraction: 5 of 20 loaded gives 5 * 156 / 20 = 39
        // pixels, where 5 / 20 * 156 would give 0; a totalCount of 0 throws ArithmeticException.
        g.fillRect(10, 198, GameCanvas.loadedCount * 156 / GameCanvas.totalCount, 3);
    }

    /** Draws the state screens used in-game. */
    public final void drawStateScreen(Graphics g) {
        // Only the states listed below draw anything; any other state leaves the screen as
        // paintGame drew it.
        switch (GameCanvas.state) {
            // The level card layers heading, level animation, tiled panels, text, lines, buttons,
            // frame and heading image in that order, so each later item covers the earlier ones.
            case GameCanvas.STATE_LEVEL_CARD:
                // heading
                fonts[RES_FONT_BROWN_SMALL].drawText(g, texts[35].toCharArray(),
                    GameCanvas.xPos[1], GameCanvas.yPos[1], Graphics.HCENTER | Graphics.TOP);

                // draw level image
                lqaResources[2].draw(g, GameCanvas.frames[GameCanvas.currentLevel], System.currentTimeMillis() - Clock.startTime,
                    GameCanvas.xPos[4], GameCanvas.yPos[4], true);

                // draw tiled panel background
                fillTiles(g, 0, GameCanvas.yPos[2], 176, 40);
                // level number and title
                textBuffer.setLength(0);
                // Builds the "<texts[28]> N/50" heading, where N is the 1-based level;
                // currentLevel 2 gives "... 3/50", and the total of 50 levels is fixed here.
                textBuffer.append(texts[28]);
                textBuffer.append(" ");
                textBuffer.append(GameCanvas.currentLevel + 1);
                textBuffer.append("/");
                textBuffer.append(50);
                // fonts is a static array, so this.fonts reads the same array as fonts.
                this.fonts[RES_FONT_WHITE_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), GameCanvas.xPos[2], GameCanvas.yPos[2] + 5, Graphics.HCENTER | Graphics.TOP);
                // The level name sits one small-font line plus 8 pixels below the heading line,
                // leaving room for the solid divider drawn later.
                this.fonts[RES_FONT_BROWN_SMALL].drawText(g, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(), GameCanvas.xPos[2], GameCanvas.yPos[2] + 5 + fonts[RES_FONT_BROWN_SMALL].lineHeight + 8, Graphics.HCENTER | Graphics.TOP);

                // draw panel with results
                fillTiles(g, GameCanvas.xPos[6], GameCanvas.yPos[6], 176, 75);
                // draw result data
                textBuffer.setLength(0);
                // The %%STARS%% placeholder in texts[36] is replaced with the stars collected in
                // the current run.
                textBuffer.append(ResourceLoader.replace(texts[36], "%%STARS%%", Integer.toString(GameCanvas.stars)));
                this.fonts[RES_FONT_BROWN_LARGE].drawText(g, textBuffer.toString().toCharArray(), GameCanvas.xPos[6] + 88, GameCanvas.yPos[6] + 5, Graphics.HCENTER | Graphics.TOP);
                textBuffer.setLength(0);
                textBuffer.append(texts[39]);
                textBuffer.append(": ");
                textBuffer.append(GameCanvas.totalScore);
                // The score line is placed one small-font line height below the star line,
                // although it is drawn in the large font.
                this.fonts[RES_FONT_BROWN_LARGE].drawText(g, textBuffer.toString().toCharArray(), GameCanvas.xPos[6] + 88, GameCanvas.yPos[6] + 5 + fonts[RES_FONT_BROWN_SMALL].lineHeight, Graphics.HCENTER | Graphics.TOP);

                // star goal not reached, first completion, or level statistics
                if (GameCanvas.stars < GameCanvas.starGoals[GameCanvas.currentLevel]) {
                    // Shown when the current run has fewer stars than the level's goal; the
                    // message reports the goal, not the current count.
                    textBuffer.setLength(0);
                    textBuffer.append(ResourceLoader.replace(texts[37], "%%STARS%%", Integer.toString(GameCanvas.starGoals[GameCanvas.currentLevel])));
                    this.fonts[RES_FONT_WHITE_MEDIUM].drawTextBox(g, textBuffer.toString().toCharArray(), 5, GameCanvas.yPos[6] + 3 * (fonts[RES_FONT_BROWN_SMALL].lineHeight + 4), 166, 36, Graphics.HCENTER | Graphics.TOP);
                } else if (GameCanvas.bestStars[GameCanvas.currentLevel] == 0) {
                    // Goal reached but no best result recorded yet (bestStars 0), so a fixed
                    // message is shown instead of the statistics.
                    this.fonts[RES_FONT_BROWN_SMALL].drawTextBox(g, texts[38].toCharArray(), 5, GameCanvas.yPos[6] + 3 * (fonts[RES_FONT_BROWN_SMALL].lineHeight + 4), 166, 36, Graphics.HCENTER | Graphics.TOP);
                } else {
                    // level statistics
                    textBuffer.setLength(0);
                    // Otherwise the statistics appear in two columns: best time and attempts on
                    // the right, best stars and their row on the left.
                    textBuffer.append(texts[40]);
                    textBuffer.append(": ");
                    // clock.timeText formats the stored best time for this level; the first
                    // argument is 4, the same value drawHud passes.
                    textBuffer.append(GameCanvas.clock.timeText(4, GameCanvas.bestTimes[GameCanvas.currentLevel]));
                    // The right column is centered at xPos[6] + 122, with rows spaced one
                    // small-font line plus 5 pixels apart.
                    this.fonts[RES_FONT_BROWN_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), GameCanvas.xPos[6] + 132 - 10, GameCanvas.yPos[6] + 3 * (fonts[RES_FONT_BROWN_SMALL].lineHeight + 5), Graphics.HCENTER | Graphics.TOP);
                    textBuffer.setLength(0);
                    textBuffer.append(texts[41]);
                    textBuffer.append(": ");
                    textBuffer.append(GameCanvas.attempts[GameCanvas.currentLevel]);
                    // Attempts sit one row below the best time, at the 4x row offset instead of
                    // 3x.
                    this.fonts[RES_FONT_BROWN_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), GameCanvas.xPos[6] + 132 - 10, GameCanvas.yPos[6] + 4 * (fonts[RES_FONT_BROWN_SMALL].lineHeight + 5), Graphics.HCENTER | Graphics.TOP);
                    // draw earned stars
                    textBuffer.setLength(0);
                    textBuffer.append(GameCanvas.bestStars[GameCanvas.currentLevel]);
                    textBuffer.append(" ");
                    textBuffer.append(texts[29]);
                    // The left column is centered at xPos[6] + 35, above the star row drawn next.
                    this.fonts[RES_FONT_BROWN_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), GameCanvas.xPos[6] + 15 + 20, GameCanvas.yPos[6] + 3 * (fonts[RES_FONT_BROWN_SMALL].lineHeight + 5), Graphics.HCENTER | Graphics.TOP);
                    // drawStarRow draws one animated star for each best star, ten pixels apart.
                    drawStarRow(g, GameCanvas.bestStars[GameCanvas.currentLevel], GameCanvas.xPos[6] + 40, GameCanvas.yPos[6] + 4 + 4 * (fonts[RES_FONT_BROWN_SMALL].lineHeight + 5));
                }

                // draw dividing line
                g.setColor(0x00ffffff);
                // fillTiles and drawImageAligned leave a small clip behind, so the clip is reset
                // to the full screen or the divider lines would be cut off.
                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.setStrokeStyle(Graphics.SOLID);
                g.drawLine(GameCanvas.xPos[2] - 60, GameCanvas.yPos[2] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3, GameCanvas.xPos[2] + 60, GameCanvas.yPos[2] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(GameCanvas.xPos[6] + 88 - 100, GameCanvas.yPos[6] + 2 * (this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 5) + 3, GameCanvas.xPos[6] + 88 + 100, GameCanvas.yPos[6] + 2 * (this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 5) + 3);

                // draw buttons
                drawImageAligned(g, RES_BTN_BACK, GameCanvas.xPos[3], GameCanvas.yPos[3], Graphics.HCENTER | Graphics.VCENTER);
                // Buttons come after the text so they stay visible where the two overlap.
                drawImageAligned(g, RES_BTN_SKIP, GameCanvas.xPos[5], GameCanvas.yPos[5], Graphics.HCENTER | Graphics.VCENTER);

                // draw frame
                BorderDrawer.draw(g, lqaResources[RES_LQA_FRAME]);

                // draw heading
                drawImageAligned(g, 8, GameCanvas.xPos[0], GameCanvas.yPos[0], Graphics.HCENTER | Graphics.TOP);
                // The heading image (slot 8) is drawn last, above the frame.
                break;
            case GameCanvas.STATE_ACHIEVEMENT:
                // draw panel backgrounds
                fillTiles(g, 0, GameCanvas.yPos[7], 176, GameCanvas.panelHeights[7]);
                // Two tiled panels whose positions and heights come from GameCanvas slots 7 and 8,
                // which other code animates.
                fillTiles(g, 0, GameCanvas.yPos[8], 176, GameCanvas.panelHeights[8]);

                // All text here is centered at x 88, the middle of the 176-pixel screen.
                this.fonts[RES_FONT_WHITE_MEDIUM].drawText(g, texts[50].toCharArray(), 88, GameCanvas.yPos[7] + 5, Graphics.HCENTER | Graphics.TOP);
                // selectedAchievement picks the title, description and goal shown.
                this.fonts[RES_FONT_BROWN_LARGE].drawText(g, GameCanvas.titles[GameCanvas.selectedAchievement].toCharArray(), 88, GameCanvas.yPos[7] + 20, Graphics.HCENTER | Graphics.TOP);
                // The description wraps in a box 172 pixels wide and 30 high starting at x 2.
                this.fonts[RES_FONT_BROWN_MEDIUM].drawTextBox(g, GameCanvas.descriptions[GameCanvas.selectedAchievement].toCharArray(), 2, GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 22, 172, 30, Graphics.HCENTER | Graphics.TOP);
                // draw coin sequence for achievement
                lqaResources[RES_LQA_COIN].draw(g, 1, System.currentTimeMillis(), 88, GameCanvas.yPos[7] + 5 + 4 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 37, true);
                // draw achievement's goal
                textBuffer.setLength(0);
                // Shows e.g. "500 <texts[30]>" for achievement 4. selectedAchievement indexes the
                // achievement arrays, so it must be 0..24.
                textBuffer.append(GameCanvas.goals[GameCanvas.selectedAchievement]);
                // The goal line reads e.g. "500 <texts[30]>" for achievement 4.
                textBuffer.append(" ");
                textBuffer.append(texts[30]);
                // Drawn 13 pixels below the coin animation's position.
                this.fonts[RES_FONT_BROWN_SMALL].drawText(g, textBuffer.toString().toCharArray(), 88, GameCanvas.yPos[7] + 5 + 4 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 50, Graphics.HCENTER | Graphics.TOP);

                // draw dividing line
                g.setClip(0, GameCanvas.yPos[7], GameCanvas.screenWidth, 120);
                // The clip limits the divider lines to a 120-pixel band starting at the panel's
                // top edge, so they move along with the panel.
                g.setColor(0x00ffffff);
                g.setStrokeStyle(Graphics.SOLID);
                // The line's half-width grows 10 pixels per frame after frame 5, capped at 60: at
                // animFrame 8 it is 30, so the line runs from x 58 to 118.
                g.drawLine(88 - Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3, 88 + Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3);
                g.setStrokeStyle(Graphics.DOTTED);
                // The dotted line grows at the same rate but up to 90 pixels each side, reaching
                // its full 180-pixel width at frame 14.
                g.drawLine(88 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15, 88 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15);
                break;
            // The intro panel reveals its content in steps once the panel reaches its target
            // position, timed by GameCanvas.animFrame.
            case GameCanvas.STATE_LEVEL_INTRO:
                // draw panel backgrounds
                fillTiles(g, 0, GameCanvas.yPos[7], 176, GameCanvas.panelHeights[7]);
                // The panels are always drawn, even while they are still sliding toward their
                // targets.
                fillTiles(g, 0, GameCanvas.yPos[8], 176, GameCanvas.panelHeights[8]);
                // check if the panel finished moving
                if (GameCanvas.yPos[7] == GameCanvas.targetYs[7]) {
                    // lastStarBurstTime is reset every frame while the panel moves, so the 400 ms
                    // burst starts exactly when the panel arrives.
                    if ((System.currentTimeMillis() - this.lastStarBurstTime < 400L)) {
                        // The burst animation (slot 11) plays on its own time, the milliseconds
                        // since the panel arrived.
                        lqaResources[11].draw(g, 0, System.currentTimeMillis() - this.lastStarBurstTime, 88, 104, false);
                    }

                    // heading
                    textBuffer.setLength(0);
                    // Heading "<texts[28]> N" with the 1-based level number, without the "/50"
                    // total used on the level card.
                    textBuffer.append(texts[28]);
                    textBuffer.append(" ");
                    textBuffer.append(GameCanvas.currentLevel + 1);
                    this.fonts[RES_FONT_WHITE_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), 88, GameCanvas.yPos[7] + 5, Graphics.HCENTER | Graphics.TOP);
                    this.fonts[RES_FONT_BROWN_SMALL].drawText(g, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(), 88, GameCanvas.yPos[7] + 20, Graphics.HCENTER | Graphics.TOP);

                    // show the level description after a few frames
                    if (GameCanvas.animFrame > 10) {
                        // The description appears from frame 11 onward, after the divider lines
                        // have started to grow.
                        this.fonts[RES_FONT_BROWN_MEDIUM].drawTextBox(g, GameCanvas.levelDescriptions[GameCanvas.currentLevel].toCharArray(), 10, GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 20, 156, 65, Graphics.HCENTER | Graphics.TOP);
                    }

                    // blinking prompt
                    if (GameCanvas.animFrame > 15 && GameCanvas.animFrame % 14 < 7) {
                        // Blinks in 14-frame cycles: shown while animFrame % 14 < 7, so visible at
                        // frames 16 to 20, hidden 21 to 27, visible 28 to 34.
                        this.fonts[RES_FONT_BROWN_LARGE].drawText(g, texts[45].toCharArray(), 88, GameCanvas.yPos[7] + 112, Graphics.HCENTER | Graphics.BASELINE);
                    }

                    // The divider lines appear from frame 6 onward, once their width is positive.
                    if (GameCanvas.animFrame > 5) {
                        // draw dividing line
                        g.setClip(0, GameCanvas.yPos[7], GameCanvas.screenWidth, 120);
                        g.setColor(0x00ffffff);
                        g.setStrokeStyle(Graphics.SOLID);
                        // The solid line grows 12 pixels per frame and reaches its 60-pixel cap at
                        // frame 10.
                        g.drawLine(88 - Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3, 88 + Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3);
                        g.setStrokeStyle(Graphics.DOTTED);
                        // The dotted lines grow 15 pixels per frame and reach the 90-pixel cap at
                        // frame 11.
                        g.drawLine(88 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15, 88 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15);
                        // A third, dotted line marks the lower edge of the content, 95 pixels
                        // below the panel top.
                        g.drawLine(88 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 95, 88 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 95);
                    }
                } else {
                    // panel still moving, reset animation frame
                    GameCanvas.animFrame = 0;
                    // Keeps the burst timer at "now" until the panel stops; see the check above.
                    this.lastStarBurstTime = System.currentTimeMillis();
                }

                // draw buttons
                drawImageAligned(g, RES_BTN_BACK, GameCanvas.xPos[4], GameCanvas.yPos[4], Graphics.HCENTER | Graphics.VCENTER);
                // The buttons are drawn in every frame, whether or not the panel has stopped.
                drawImageAligned(g, RES_BTN_SKIP, GameCanvas.xPos[6], GameCanvas.yPos[6], Graphics.HCENTER | Graphics.VCENTER);
                break;
            // The paused screen uses the intro layout but draws all of it at once, with no frame
            // gating and no blinking.
            case GameCanvas.STATE_PAUSED:
                // draw panel backgrounds
                fillTiles(g, 0, GameCanvas.yPos[7], 176, GameCanvas.panelHeights[7]);
                // Same two tiled panels as the other state screens.
                fillTiles(g, 0, GameCanvas.yPos[8], 176, GameCanvas.panelHeights[8]);
                // heading
                textBuffer.setLength(0);
                textBuffer.append(texts[28]);
                textBuffer.append(" ");
                textBuffer.append(GameCanvas.currentLevel + 1);
                fonts[RES_FONT_WHITE_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), 88, GameCanvas.yPos[7] + 5, Graphics.HCENTER | Graphics.TOP);
                fonts[RES_FONT_BROWN_SMALL].drawText(g, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(), 88, GameCanvas.yPos[7] + 20, Graphics.HCENTER | Graphics.TOP);
                fonts[RES_FONT_BROWN_MEDIUM].drawTextBox(g, GameCanvas.levelDescriptions[GameCanvas.currentLevel].toCharArray(), 10, GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 20, 156, 65, Graphics.HCENTER | Graphics.TOP);
                // The prompt is shown steadily here, unlike the blinking prompt of the intro.
                fonts[RES_FONT_BROWN_LARGE].drawText(g, texts[45].toCharArray(), 88, GameCanvas.yPos[7] + 112, Graphics.HCENTER | Graphics.BASELINE);
                // draw dividing line
                g.setClip(0, GameCanvas.yPos[7], GameCanvas.screenWidth, 120);
                g.setColor(0x00ffffff);
                g.setStrokeStyle(Graphics.SOLID);
                // The line widths still follow GameCanvas.animFrame, so they show whatever value
                // that field has while paused.
                g.drawLine(88 - Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3, 88 + Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(88 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15, 88 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15);
                g.drawLine(88 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 95, 88 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 95);

                // draw buttons
                drawImageAligned(g, RES_BTN_BACK, GameCanvas.xPos[4], GameCanvas.yPos[4], Graphics.HCENTER | Graphics.VCENTER);
                // Same button positions as the intro screen.
                drawImageAligned(g, RES_BTN_SKIP, GameCanvas.xPos[6], GameCanvas.yPos[6], Graphics.HCENTER | Graphics.VCENTER);
                break;
            // Level completion reveals its results line by line, five frames apart, once the panel
            // stops.
            case GameCanvas.STATE_LEVEL_COMPLETE:
                // draw panel backgrounds
                fillTiles(g, 0, GameCanvas.yPos[7], 176, GameCanvas.panelHeights[7]);
                // Both panels are drawn before the moving-panel check, as on the intro screen.
                fillTiles(g, 0, GameCanvas.yPos[8], 176, GameCanvas.panelHeights[8]);
                // check if the panel finished moving
                if (GameCanvas.yPos[7] == GameCanvas.targetYs[7]) {
                    // shrinking highlight bar during the first frames
                    if (GameCanvas.animFrame < 10) {
                        // A white bar centered on panel 8's top edge shrinks 3 pixels per frame:
                        // 20 high at frame 0, 2 at frame 6, and from frame 7 the height is 0 or
                        // less (20 - 21 = -1), so fillRect draws nothing.
                        g.setClip(0, GameCanvas.yPos[8] - (20 - 3 * Math.min(GameCanvas.animFrame, 10)) / 2, GameCanvas.screenWidth, 20 - 3 * Math.min(GameCanvas.animFrame, 10));
                        g.setColor(0x00ffffff);
                        g.setStrokeStyle(Graphics.SOLID);
                        g.fillRect(0, GameCanvas.yPos[8] - (20 - 3 * Math.min(GameCanvas.animFrame, 10)) / 2, GameCanvas.screenWidth, 20 - 3 * Math.min(GameCanvas.animFrame, 10));
                    }

                    // heading
                    textBuffer.setLength(0);
                    // %%NUMBER%% in texts[31] is replaced with the 1-based level number.
                    textBuffer.append(ResourceLoader.replace(texts[31], "%%NUMBER%%", Integer.toString(GameCanvas.currentLevel + 1)));
                    this.fonts[RES_FONT_WHITE_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), 88, GameCanvas.yPos[7] + 5, Graphics.HCENTER | Graphics.TOP);
                    this.fonts[RES_FONT_BROWN_SMALL].drawText(g, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(), 88, GameCanvas.yPos[7] + 20, Graphics.HCENTER | Graphics.TOP);

                    // the result lines appear one after another
                    if (GameCanvas.animFrame > 10) {
                        // draw level bonuses
                        textBuffer.setLength(0);
                        textBuffer.append(texts[42]);
                        textBuffer.append(": ");
                        textBuffer.append(GameCanvas.bonusScore);
                        // Bonus score line, shown from frame 11.
                        this.fonts[RES_FONT_BROWN_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), 88, GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 22, Graphics.HCENTER | Graphics.TOP);
                    }

                    if (GameCanvas.animFrame > 15) {
                        textBuffer.setLength(0);
                        textBuffer.append(texts[43]);
                        textBuffer.append(": ");
                        textBuffer.append(GameCanvas.lives);
                        // Lives line, shown from frame 16, one small-font line plus 2 pixels below
                        // the bonus line.
                        this.fonts[RES_FONT_BROWN_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), 88, GameCanvas.yPos[7] + 5 + 3 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 24, Graphics.HCENTER | Graphics.TOP);
                    }

                    if (GameCanvas.animFrame > 20) {
                        textBuffer.setLength(0);
                        // Bonus star text, shown from frame 21, with %%STARS%% replaced by
                        // GameCanvas.bonusStars.
                        textBuffer.append(ResourceLoader.replace(texts[44], "%%STARS%%", Integer.toString(GameCanvas.bonusStars)));
                        this.fonts[RES_FONT_BROWN_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), 88, GameCanvas.yPos[7] + 5 + 4 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 26, Graphics.HCENTER | Graphics.TOP);
                    }

                    if (GameCanvas.animFrame > 25) {
                        // Passing 5 - bonusStars as the empty count leaves bonusStars animated
                        // stars: with bonusStars 3 the row has three animated stars and two empty
                        // images.
                        drawStarRowCount(g, 5, 5 - GameCanvas.bonusStars, 93, GameCanvas.yPos[7] + 5 + 4 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 45);
                    }

                    // The lines here grow 10 pixels per frame, slower than on the intro screen.
                    if (GameCanvas.animFrame > 5) {
                        // draw dividing line
                        g.setClip(0, GameCanvas.yPos[7], GameCanvas.screenWidth, 120);
                        g.setColor(0x00ffffff);
                        g.setStrokeStyle(Graphics.SOLID);
                        // The solid line reaches its 60-pixel cap at frame 11.
                        g.drawLine(88 - Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3, 88 + Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3);
                        g.setStrokeStyle(Graphics.DOTTED);
                        g.drawLine(88 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15, 88 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15);
                        // The lower dotted line sits at 103 pixels, lower than the 95 used on the
                        // intro screen.
                        g.drawLine(88 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 103, 88 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 103);
                    }
                } else {
                    // panel still moving, reset animation frame
                    GameCanvas.animFrame = 0;
                }

                // draw buttons
                drawImageAligned(g, RES_BTN_BACK, GameCanvas.xPos[4], GameCanvas.yPos[4], Graphics.HCENTER | Graphics.VCENTER);
                drawImageAligned(g, RES_BTN_SKIP, GameCanvas.xPos[6], GameCanvas.yPos[6], Graphics.HCENTER | Graphics.VCENTER);
                break;
            // States 18 and 19 share one layout and differ only in the message text.
            case 18:
            case 19:
                // draw panel backgrounds
                fillTiles(g, 0, GameCanvas.yPos[7], 176, GameCanvas.panelHeights[7]);
                // The panel handling matches the level-complete case.
                fillTiles(g, 0, GameCanvas.yPos[8], 176, GameCanvas.panelHeights[8]);
                // check if the panel finished moving
                if (GameCanvas.yPos[7] == GameCanvas.targetYs[7]) {
                    // shrinking highlight bar during the first frames
                    if (GameCanvas.animFrame < 10) {
                        // Same shrinking highlight bar as on level completion, visible for frames
                        // 0 to 6.
                        g.setClip(0, GameCanvas.yPos[8] - (20 - 3 * Math.min(GameCanvas.animFrame, 10)) / 2, GameCanvas.screenWidth, 20 - 3 * Math.min(GameCanvas.animFrame, 10));
                        g.setColor(0x00ffffff);
                        g.setStrokeStyle(Graphics.SOLID);
                        g.fillRect(0, GameCanvas.yPos[8] - (20 - 3 * Math.min(GameCanvas.animFrame, 10)) / 2, GameCanvas.screenWidth, 20 - 3 * Math.min(GameCanvas.animFrame, 10));
                    }

                    // heading
                    textBuffer.setLength(0);
                    textBuffer.append(texts[28]);
                    textBuffer.append(" ");
                    textBuffer.append(GameCanvas.currentLevel + 1);
                    textBuffer.append("/");
                    textBuffer.append(50);
                    // The heading includes the "/50" level total, as on the level card.
                    this.fonts[RES_FONT_WHITE_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), 88, GameCanvas.yPos[7] + 5, Graphics.HCENTER | Graphics.TOP);
                    this.fonts[RES_FONT_BROWN_SMALL].drawText(g, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(), 88, GameCanvas.yPos[7] + 20, Graphics.HCENTER | Graphics.TOP);

                    // the message differs between the two states
                    if (GameCanvas.animFrame > 10) {
                        // State 18 shows texts[32]; state 19 shows texts[59].
                        if (GameCanvas.state == 18) {
                            // The message sits at a fixed y of 114 rather than relative to the
                            // panel, so it does not follow the panel's position.
                            this.fonts[RES_FONT_WHITE_MEDIUM].drawText(g, texts[32].toCharArray(), 88, 114, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            this.fonts[RES_FONT_WHITE_MEDIUM].drawText(g, texts[59].toCharArray(), 88, 114, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    }

                    // Divider lines as on level completion, from frame 6.
                    if (GameCanvas.animFrame > 5) {
                        // draw dividing line
                        g.setClip(0, GameCanvas.yPos[7], GameCanvas.screenWidth, 120);
                        g.setColor(0x00ffffff);
                        g.setStrokeStyle(Graphics.SOLID);
                        g.drawLine(88 - Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3, 88 + Math.min(10 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3);
                        g.setStrokeStyle(Graphics.DOTTED);
                        g.drawLine(88 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15, 88 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15);
                        // The lower dotted line again sits 103 pixels below the panel top.
                        g.drawLine(88 - Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 103, 88 + Math.min(10 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 103);
                    }
                } else {
                    // panel still moving, reset animation frame
                    GameCanvas.animFrame = 0;
                }

                // draw buttons
                drawImageAligned(g, RES_BTN_BACK, GameCanvas.xPos[4], GameCanvas.yPos[4], Graphics.HCENTER | Graphics.VCENTER);
                // Buttons use slots 4 and 6, as on the other panel screens.
                drawImageAligned(g, RES_BTN_SKIP, GameCanvas.xPos[6], GameCanvas.yPos[6], Graphics.HCENTER | Graphics.VCENTER);
                break;
            // Like the paused screen, but the prompt blinks and uses texts[8] instead of
            // texts[45].
            case GameCanvas.STATE_NEXT_LEVEL:
                // draw panel backgrounds
                fillTiles(g, 0, GameCanvas.yPos[7], 176, GameCanvas.panelHeights[7]);
                // Panels first, then text on top.
                fillTiles(g, 0, GameCanvas.yPos[8], 176, GameCanvas.panelHeights[8]);
                // heading
                textBuffer.setLength(0);
                textBuffer.append(texts[28]);
                textBuffer.append(" ");
                textBuffer.append(GameCanvas.currentLevel + 1);
                fonts[RES_FONT_WHITE_MEDIUM].drawText(g, textBuffer.toString().toCharArray(), 88, GameCanvas.yPos[7] + 5, Graphics.HCENTER | Graphics.TOP);
                fonts[RES_FONT_BROWN_SMALL].drawText(g, GameCanvas.levelNames[GameCanvas.currentLevel].toCharArray(), 88, GameCanvas.yPos[7] + 20, Graphics.HCENTER | Graphics.TOP);
                fonts[RES_FONT_BROWN_MEDIUM].drawTextBox(g, GameCanvas.levelDescriptions[GameCanvas.currentLevel].toCharArray(), 10, GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 20, 156, 65, Graphics.HCENTER | Graphics.TOP);
                // blinking prompt
                if (GameCanvas.animFrame > 15 && GameCanvas.animFrame % 14 < 7) {
                    // Uses the same 14-frame blink cycle as the intro prompt.
                    fonts[RES_FONT_BROWN_LARGE].drawText(g, texts[8].toCharArray(), 88, GameCanvas.yPos[7] + 112, Graphics.HCENTER | Graphics.BASELINE);
                }
                // draw dividing line
                g.setClip(0, GameCanvas.yPos[7], GameCanvas.screenWidth, 120);
                g.setColor(0x00ffffff);
                g.setStrokeStyle(Graphics.SOLID);
                // Line widths follow animFrame at the intro screen's rates of 12 and 15 pixels per
                // frame.
                g.drawLine(88 - Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3, 88 + Math.min(12 * (GameCanvas.animFrame - 5), 60), GameCanvas.yPos[7] + 5 + this.fonts[RES_FONT_BROWN_SMALL].lineHeight + 3);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawLine(88 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15, 88 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 5 + 2 * fonts[RES_FONT_BROWN_SMALL].lineHeight + 15);
                g.drawLine(88 - Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 95, 88 + Math.min(15 * (GameCanvas.animFrame - 5), 90), GameCanvas.yPos[7] + 95);
                // Any state not matched above draws nothing from this method.
                break;
        }
    }

    /** Draws the heads up display for the game. */
    public final void drawHud(Graphics g) {
        // draw sound indicator
        fonts[RES_FONT_BROWN_SMALL].drawText(g, texts[46].toCharArray(), 5, 2, Graphics.TOP | Graphics.LEFT);
        // Sound mode 0 selects texts[47]; any other value shows texts[48].
        if (GameSettings.soundMode == 0) {
            fonts[RES_FONT_BROWN_LARGE].drawText(g, texts[47].toCharArray(), 5, 15, Graphics.TOP | Graphics.LEFT);
        } else {
            fonts[RES_FONT_BROWN_LARGE].drawText(g, texts[48].toCharArray(), 5, 15, Graphics.TOP | Graphics.LEFT);
        }

        // draw clock
        fonts[RES_FONT_BROWN_SMALL].drawText(g, texts[42].toCharArray(), 171, 2, Graphics.RIGHT | Graphics.TOP);
        // The clock text is anchored by its right edge at x 171, mirroring the sound indicator
        // anchored left at x 5.
        fonts[RES_FONT_BROWN_LARGE].drawText(g, GameCanvas.clock.timeText(4).toCharArray(), 171, 15, Graphics.RIGHT | Graphics.TOP);

        // stars still available depend on the elapsed time
        if (GameCanvas.clock.elapsed() < 46*1000) { 
            // The number of stars still available falls with elapsed time: all five below 46 s,
            // then one more empty star at 46, 56, 66 and 91 s; at 60000 ms the third test matches,
            // so two stars are empty and three are animated.
            drawStarRow(g, 5, 151, 36);
        } else if (GameCanvas.clock.elapsed() < 56*1000) {
            // From here on the row always has five places, with count of them drawn as empty
            // images.
            drawStarRowCount(g, 5, 1, 151, 36);
        } else if (GameCanvas.clock.elapsed() < 66*1000) {
            drawStarRowCount(g, 5, 2, 151, 36);
        } else if (GameCanvas.clock.elapsed() < 91*1000) {
            drawStarRowCount(g, 5, 3, 151, 36);
        } else {
            // From 91 s on, at least one star always remains.
            drawStarRowCount(g, 5, 4, 151, 36);
        }
    }

    /**
     * Draws a sliding transition between background images.
     * @param g Graphics canvas
     */
    public final void drawTransition(Graphics g) {
        // When sliding, draws the old image and then pieces of the new one through clips that move
        // each frame; when idle, draws the current image and may start a new slide.
        if (GameCanvas.sliding) {
            // draw background of the slide FROM image
            drawImageAligned(g, GameCanvas.slideFromImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);

            // slideDirection -1 wipes from the left, 0 from both sides, 1 from the right; any
            // other value draws only the old image and leaves slideOffset unchanged.
            switch (GameCanvas.slideDirection) {
                // * * * wipe from the left
                case -1:
                    // The new image shows fully from x 0 to slideOffset * 4, followed by strips
                    // 16, 12, 8 and 4 pixels wide at growing gaps, which soften the edge; starting
                    // at -20 keeps every strip left of the screen at first (the last one ends at x
                    // 0).
                    g.setClip(0, 0, GameCanvas.slideOffset * 4, 208);
                    // Plain g.drawImage is used here so the clip just set stays in force;
                    // drawImageAligned would replace it with the image bounds.
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(GameCanvas.slideOffset * 4, 0, 16, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip((GameCanvas.slideOffset + 7) * 4, 0, 12, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip((GameCanvas.slideOffset + 13) * 4, 0, 8, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip((GameCanvas.slideOffset + 19) * 4, 0, 4, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    // check if the slide is finished
                    if (GameCanvas.slideOffset > 64) {
                        GameCanvas.sliding = false;
                        // The target becomes the current image, so the next frame takes the idle
                        // branch and draws it without clips.
                        GameCanvas.currentImage = GameCanvas.slideToImage;
                    } else {
                        GameCanvas.slideOffset += 4;
                    }
                    break;
                // * * * wipe from both sides
                case 0:
                    // The left half works as in the left wipe, and the right half mirrors it from
                    // x 176 inward.
                    g.setClip(0, 0, GameCanvas.slideOffset * 4, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    // Math.max keeps the clip's x from going below 0 once the right side has
                    // passed the left edge.
                    g.setClip(Math.max(0, 176 - GameCanvas.slideOffset * 4), 0, 176, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(GameCanvas.slideOffset * 4, 0, 16, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip((GameCanvas.slideOffset + 7) * 4, 0, 12, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip((GameCanvas.slideOffset + 13) * 4, 0, 8, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip((GameCanvas.slideOffset + 19) * 4, 0, 4, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    // Mirrored strips: x = 176 - (slideOffset + k) * 4 puts each strip as far from
                    // the right edge as its twin is from the left.
                    g.setClip(176 - (GameCanvas.slideOffset + 19) * 4, 0, 4, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(176 - (GameCanvas.slideOffset + 13) * 4, 0, 8, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(176 - (GameCanvas.slideOffset + 7) * 4, 0, 12, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(176 - GameCanvas.slideOffset * 4, 0, 16, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    // check if the slide is finished
                    if (GameCanvas.slideOffset > 42) {
                        GameCanvas.sliding = false;
                        GameCanvas.currentImage = GameCanvas.slideToImage;
                    } else {
                        GameCanvas.slideOffset += 3;
                    }
                    break;
                // * * * wipe from the right
                case 1:
                    // Mirror of the left wipe: the solid region grows leftward from x 176, with
                    // strips ahead of it.
                    g.setClip(Math.max(0, 176 - GameCanvas.slideOffset * 4), 0, 176, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(176 - (GameCanvas.slideOffset + 19) * 4, 0, 4, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(176 - (GameCanvas.slideOffset + 13) * 4, 0, 8, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(176 - (GameCanvas.slideOffset + 7) * 4, 0, 12, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    g.setClip(176 - GameCanvas.slideOffset * 4, 0, 16, 208);
                    g.drawImage(images[GameCanvas.slideToImage], 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                    // check if the slide is finished
                    if (GameCanvas.slideOffset > 64) {
                        GameCanvas.sliding = false;
                        GameCanvas.currentImage = GameCanvas.slideToImage;
                    } else {
                        GameCanvas.slideOffset += 4;
                    }
                    break;
            }
        } else {
            // draw current image
            drawImageAligned(g, GameCanvas.currentImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);

            // A new slide starts only when nextImage differs from the current image and more than
            // 200 ms have passed since GameCanvas.lastSlideChange, which this method never
            // updates.
            if (System.currentTimeMillis() - GameCanvas.lastSlideChange > 200L
                && GameCanvas.currentImage != GameCanvas.nextImage) {
                // start sliding to the next image
                GameCanvas.sliding = true;
                // -20 is the same start value every direction expects, with all strips off-screen.
                GameCanvas.slideOffset = -20;
                GameCanvas.slideToImage = GameCanvas.nextImage;
                // The current image becomes the slide's base, drawn under the new one on each
                // frame.
                GameCanvas.slideFromImage = GameCanvas.currentImage;
                // The direction is copied at the start, so a later change to nextSlideDirection
                // only affects the next slide.
                GameCanvas.slideDirection = GameCanvas.nextSlideDirection;
            }
        }
    }

    /** Renders a centered row of animated stars. */
    private static void drawStarRow(Graphics g, int count, int x, int y) {
        // Star i is drawn at x - 5 * count + i * 10; with count 5 and x 151 that gives 126, 136,
        // 146, 156 and 166, and each star's time is 50 ms behind the one before, so they animate
        // out of step.
        int i;
        //
        for (i = 0; i < count; i++) {
            lqaResources[4].draw(g, 0, System.currentTimeMillis() - i * 50,
                x - 5 * count + i * 10, y, true);
        }
    }

    /**
     * Tiles the theme background image over the given rectangle.
     */
    public static void fillTiles(Graphics g, int x, int y, int w, int h) {
        // Cells are 20 pixels square and the loops run up to w / 20 and h / 20 inclusive: for w
        // 176 there are 9 columns, the last 16 wide; for h 40 a third row gets height 0 and draws
        // nothing.
        int i, j;

        for (i = 0; i <= w / 20; i++) {
            for (j = 0; j <= h / 20; j++) {
                // Each cell clips to its own square and draws the whole tile image at the cell
                // origin, so only the image's top-left 20 by 20 pixels appear; the last cell's
                // clip is left set on return.
                g.setClip(x + i * 20, y + j * 20, Math.min(w - i * 20, 20), Math.min(h - j * 20, 20));
                g.drawImage(images[RES_TILESET_THEME], x + i * 20, y + j * 20, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * Draws a framed panel from the frame image: corners, borders and center
     * are each drawn through their own clip.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        // The offsets treat the frame image as 36 by 36: 8-pixel edges around a 20-pixel middle;
        // corners take the image's corners, edges and middle are repeated in 20-pixel steps.
        int i, j;

        // corners
      // upper left
        g.setClip(x, y, 8, 8);
        // Upper-left corner: an 8 by 8 clip over the image placed at the frame's origin.
        g.drawImage(images[RES_IMG_FRAME_SMALL], x, y, Graphics.LEFT | Graphics.TOP);
      // upper right
        g.setClip(x + w - 8, y, 8, 8);
        // Drawing the image at x + w - 36 lines its right 8 columns up with the clip, giving the
        // upper-right corner.
        g.drawImage(images[RES_IMG_FRAME_SMALL], x + w - 36, y, Graphics.LEFT | Graphics.TOP);
      // lower left
        g.setClip(x, y + h - 8, 8, 8);
        // Likewise y + h - 36 brings the image's bottom 8 rows into the lower-left clip.
        g.drawImage(images[RES_IMG_FRAME_SMALL], x, y + h - 36, Graphics.LEFT | Graphics.TOP);
      // lower right
        g.setClip(x + w - 8, y + h - 8, 8, 8);
        // Both offsets together give the image's bottom-right corner.
        g.drawImage(images[RES_IMG_FRAME_SMALL], x + w - 36, y + h - 36, Graphics.LEFT | Graphics.TOP);
      // borders
        // upper and lower
        for (i = 0; i <= (w - 16) / 20; i++) {
            // The top edge is cut into 20-pixel pieces starting 8 pixels in; with w 100 the inner
            // length is 84, giving pieces at i 0 to 4, the last 4 pixels wide.
            g.setClip(x + 8 + i * 20, y, Math.min(w - 16 - i * 20, 20), 8);
            // The image is drawn at x + i * 20 so its columns 8 to 28 fall inside the piece's
            // clip.
            g.drawImage(images[RES_IMG_FRAME_SMALL], x + i * 20, y, Graphics.LEFT | Graphics.TOP);
            g.setClip(x + 8 + i * 20, y + h - 8, Math.min(w - 16 - i * 20, 20), 8);
            // Anchoring BOTTOM at y + h makes the image's last 8 rows fill the lower edge.
            g.drawImage(images[RES_IMG_FRAME_SMALL], x + i * 20, y + h, Graphics.LEFT | Graphics.BOTTOM);
        }
        // left and right
        for (i = 0; i <= (h - 16) / 20; i++) {
            // The side edges follow the same 20-pixel stepping down the frame's height.
            g.setClip(x, y + 8 + i * 20, 8, Math.min(h - 16 - i * 20, 20));
            g.drawImage(images[RES_IMG_FRAME_SMALL], x, y + i * 20, Graphics.LEFT | Graphics.TOP);
            g.setClip(x + w - 8, y + 8 + i * 20, 8, Math.min(h - 16 - i * 20, 20));
            // Anchoring RIGHT at x + w puts the image's right 8 columns in the right edge's clip.
            g.drawImage(images[RES_IMG_FRAME_SMALL], x + w, y + i * 20, Graphics.RIGHT | Graphics.TOP);
        }
      // center
        for (i = 0; i <= (w - 16) / 20; i++) {
            for (j = 0; j <= (h - 16) / 20; j++) {
                // The middle repeats the image's central 20 by 20 square over the inner area; the
                // pieces are cut short at the inner edges as the border pieces are.
                g.setClip(x + 8 + i * 20, y + 8 + j * 20, Math.min(w - 16 - i * 20, 20), Math.min(h - 16 - j * 20, 20));
                g.drawImage(images[RES_IMG_FRAME_SMALL], x + i * 20, y + j * 20, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /** Renders a row of stars; the last count of them are drawn as empty images. */
    private static void drawStarRowCount(Graphics g, int total, int count, int x, int y) {
        // Stars are placed as in drawStarRow; the first total - count are animated and the
        // remaining count are drawn from image slot 15. With total 5 and count 2, stars 0 to 2 are
        // animated and 3 to 4 are images.
        int i;
        //
        for (i = 0; i < total; i++) {
            if (i < total - count) {
                lqaResources[4].draw(g, 0, System.currentTimeMillis() - i * 50, x - 5 * total + i * 10, y, true);
            } else {
                // drawImageAligned centers each image on the same point where an animated star
                // would be drawn.
                drawImageAligned(g, 15, x - 5 * total + i * 10, y, Graphics.HCENTER | Graphics.VCENTER);
            }

        }
    }

    /**
     * Renders a correctly aligned image onto a canvas.
     */
    public static void drawImageAligned(Graphics g, int resId, int x, int y, int anchor) {
        // set clip region
        switch (anchor) {
            // Sets the clip to the image's own rectangle for the nine anchor pairs listed; for
            // HCENTER|VCENTER at (88, 104), a 176 by 208 image gets the clip (0, 0, 176, 208), and
            // any other anchor leaves the clip as it was.
            case Graphics.TOP | Graphics.LEFT:
                g.setClip(x, y, imageWidths[resId], imageHeights[resId]);
                break;
            case Graphics.TOP | Graphics.RIGHT:
                g.setClip(x - imageWidths[resId], y, imageWidths[resId], imageHeights[resId]);
                break;
            case Graphics.BOTTOM | Graphics.LEFT:
                g.setClip(x, y - imageHeights[resId], imageWidths[resId], imageHeights[resId]);
                break;
            case Graphics.BOTTOM | Graphics.RIGHT:
                g.setClip(x - imageWidths[resId], y - imageHeights[resId], imageWidths[resId], imageHeights[resId]);
                break;
            case Graphics.BOTTOM | Graphics.HCENTER:
                // >> 1 halves the width, rounding down for odd sizes, the same way Graphics
                // centers an image.
                g.setClip(x - (imageWidths[resId] >> 1), y - imageHeights[resId], imageWidths[resId], imageHeights[resId]);
                break;
            case Graphics.LEFT | Graphics.VCENTER:
                g.setClip(x, y - (imageHeights[resId] >> 1), imageWidths[resId], imageHeights[resId]);
                break;
            case Graphics.RIGHT | Graphics.VCENTER:
                g.setClip(x - imageWidths[resId], y - (imageHeights[resId] >> 1), imageWidths[resId], imageHeights[resId]);
                break;
            case Graphics.TOP | Graphics.HCENTER:
                g.setClip(x - (imageWidths[resId] >> 1), y, imageWidths[resId], imageHeights[resId]);
                break;
            case Graphics.HCENTER | Graphics.VCENTER:
                g.setClip(x - (imageWidths[resId] >> 1), y - (imageHeights[resId] >> 1), imageWidths[resId], imageHeights[resId]);
                break;
        }
        //
        if (images[resId] == null) {
            // The clip is already set by this point, so even a missing image replaces the previous
            // clip.
            System.out.println("*** resImages[" + resId + "] is NULL");
            return;
        }

        // draw the image on the canvas
       g.drawImage(images[resId], x, y, anchor);
    }

    public final void drawSplashLogo(Graphics g) {
        // Unlike most screens this one centers on the real canvas size instead of the fixed 176 by
        // 208.
        drawImageAligned(g, 8, canvas.getWidth()>>1, canvas.getHeight()>>1, Graphics.HCENTER | Graphics.VCENTER);
        // y = (H + imageHeight + 10) / 2 puts the text 5 pixels below the centered image: with H
        // 208 and a 60-pixel image it is 139, and the image ends at 134.
        fonts[RES_FONT_BROWN_SMALL].drawText(g, texts[58].toCharArray(),
            canvas.getWidth()>>1, (canvas.getHeight()+images[8].getHeight()+10)>>1,
            Graphics.HCENTER | Graphics.TOP);
    }
}
