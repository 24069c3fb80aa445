/*
 * Configures a few stages and switches between them through a table of entry slots. setState
 * applies one stage's layout (scroll, stage height, tile size, view size, offsets, loader mode)
 * and registers its slots with addSlot. setMode stores a target kind, raises the loading flag and
 * calls setState. update waits while LevelLoader.needsReload is set, advancing the loader each
 * call, and only then runs loadLevel. loadLevel looks the target kind up in the slot table, copies
 * that row into GameScreen and reports whether a row was found. paintLoading draws the progress
 * bar while the reload runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelManager {
    public static int stageIndex;
    private int rowIndex;
    private int freeSlot;
    public static int currentId;
    /**
     * Ten rows of thirteen columns. Column 0 holds the id, and -1 there marks a free row. Column 3
     * holds the kind that loadLevel matches, 4 to 6 the values copied to GameScreen, 9 the id
     * again and 10 the computed right edge.
     */
    public int[][] slots = new int[10][13];
    public int posX;
    public int posY;
    public static int[] tutorialFlags = new int[7];
    /**
     * -1 means no stage is set; setState copies the old value into previousState before replacing
     * it.
     */
    public static int currentState = -1;
    private int viewWidth;
    private int viewHeight;
    public static int scrollX;
    public static int scrollY;
    public static int stageHeight;
    public static int tileSize;
    public int timer;
    public int previousState;
    private int pendingIndex = -1;
    private int targetId = -1;
    public boolean loading = false;
    public static boolean active = false;

    public final void resetState() {
        currentState = -1;
    }

    /**
     * Only columns 0 and 3 are reset; the other columns keep their old values until addSlot
     * overwrites them.
     */
    private void clearSlots() {
        rowIndex = 0;
        while (rowIndex < slots.length) {
            slots[rowIndex][0] = -1;
            slots[rowIndex][3] = -1;
            rowIndex++;
        }
    }

    /**
     * Writes into the first row whose column 0 is -1; when all ten rows are taken, the slot is
     * dropped without notice. A size of 80 is stored as 64, and column 10 gets x plus the stored
     * size plus 2. So addSlot(576, 128, 80, ...) stores size 64 and 194 in column 10.
     */
    private void addSlot(int id, int x, int size, int kind,
                         int entryMode, int entryX, int entryY, int val8, int val9,
                         int val10, int val11) {
        if (size == 80) {
            size = 64;
        }
        int homeId = id;
        int right = x + size + 2;
        freeSlot = -1;
        rowIndex = 0;
        // rowIndex is a field shared with clearSlots, so this scan leaves it at the free row or at
        // slots.length.
        while (rowIndex < slots.length) {
            if (slots[rowIndex][0] == -1) {
                freeSlot = rowIndex;
                break;
            }
            rowIndex++;
        }
        if (freeSlot == -1) {
            return;
        }
        slots[freeSlot][0] = id;
        slots[freeSlot][1] = x;
        slots[freeSlot][2] = size;
        slots[freeSlot][3] = kind;
        slots[freeSlot][4] = entryMode;
        slots[freeSlot][5] = entryX;
        slots[freeSlot][6] = entryY;
        slots[freeSlot][7] = val8;
        slots[freeSlot][8] = val9;
        slots[freeSlot][9] = homeId;
        slots[freeSlot][10] = right;
        slots[freeSlot][11] = 0;
        slots[freeSlot][12] = 0;
    }


    public final void enterStage(int stageId) {
        timer = 0;
        showHelpCard(stageId);
    }

    public final void showHelpCard(int helpTextId) {
        GameScreen.textRenderer.setCardFull(-1, helpTextId, 4, 0,
                172, 78, 88, 146);
    }

    /**
     * Each configured case resets the scroll, clears the slot table before adding its own rows,
     * sets the offsets and input through setOffset, and picks a loader mode. Any other state value
     * is only recorded.
     */
    public final void setState(TileMapRenderer renderer, int state) {
        previousState = currentState;
        currentState = state;
        switch (currentState) {
            case 4:
                stageIndex = 0;
                scrollX = 0;
                scrollY = 0;
                stageHeight = 40;
                tileSize = 32;
                GameScreen.menuScreen.resetWipe();
                viewWidth = 127;
                viewHeight = 704;
                AimHelper.areaWidth = viewWidth;
                AimHelper.areaHeight = viewHeight;
                clearSlots();
                addSlot(576, 128, 80, 4, 3, 640, 96, 0, 3, 600, 96);
                addSlot(579, 870, 80, 6, 0, 500, 750, 0, 3, 579, 884);
                addSlot(1104, 882, 80, 5, 3, 1104, 882, 0, 4, 1104, 882);
                setOffset(640, 680);
                GameScreen.levelLoader.setLoadingMode(0, 2);
                return;
            case 5:
                stageIndex = 0;
                scrollX = 0;
                scrollY = 0;
                stageHeight = 16;
                tileSize = 17;
                GameScreen.menuScreen.resetWipe();
                clearSlots();
                // When GameProgress.complete is set, no row holds kind 8, so a later loadLevel
                // that targets it takes the menu fallback.
                if (!GameProgress.complete) {
                    addSlot(250, 372, 80, 8, 0, 272, 337, 0, 4, 250, 400);
                }
                setOffset(420, 400);
                GameScreen.levelLoader.setLoadingMode(0, 3);
                return;
            case 10:
                stageIndex = 1;
                scrollX = 0;
                scrollY = 0;
                stageHeight = 18;
                tileSize = 42;
                GameScreen.menuScreen.resetWipe();
                clearSlots();
                if (!GameProgress.complete) {
                    addSlot(384, 128, 80, 4, 3, 384, 96, 0, 3, 384, 128);
                }
                if (!GameProgress.complete) {
                    addSlot(256, 256, 40, 5, 3, 312, 256, 0, 4, 256, 256);
                }
                if (!GameProgress.complete) {
                    addSlot(276, 404, 80, 6, 0, 320, 733, 0, 3, 276, 404);
                }
                if (!GameProgress.complete) {
                    addSlot(320, 832, 80, 8, 0, 320, 832, 0, 3, 320, 852);
                }
                setOffset(176, 416);
                GameScreen.levelLoader.setLoadingMode(1, 0);
                return;
            case 12:
                stageIndex = 2;
                scrollX = 0;
                scrollY = 0;
                stageHeight = 44;
                tileSize = 30;
                GameScreen.menuScreen.resetWipe();
                clearSlots();
                if (!GameProgress.complete) {
                    addSlot(368, 384, 80, 4, 3, 368, 322, 0, 4, 368, 400);
                    addSlot(1232, 284, 80, 8, 0, 1232, 284, 0, 4, 1232, 284);
                    addSlot(652, 756, 80, 6, 0, 637, 816, 0, 3, 652, 756);
                    addSlot(384, 532, 80, 5, 3, 320, 512, 0, 3, 384, 512);
                }
                setOffset(736, 562);
                GameScreen.levelLoader.setLoadingMode(2, 0);
        }
    }

    /**
     * Also clears the four direction flags, so a press registered before the stage change is not
     * acted on in the new stage.
     */
    public final void setOffset(int offsetX, int offsetY) {
        AimHelper.offsetX = offsetX;
        AimHelper.offsetY = offsetY;
        GameScreen.leftPressed = false;
        GameScreen.rightPressed = false;
        GameScreen.prevPressed = false;
        GameScreen.nextPressed = false;
    }

    /**
     * While LevelLoader.needsReload is set, each call advances the loader one step and discards
     * direction input. loadLevel runs only on a call after the reload has finished, and loading is
     * cleared afterwards whatever the result.
     */
    public final void update() {
        if (LevelLoader.needsReload) {
            if (GameScreen.levelLoader.advance()) {
                LevelLoader.needsReload = false;
            }
            GameScreen.leftPressed = false;
            GameScreen.rightPressed = false;
            GameScreen.prevPressed = false;
            GameScreen.nextPressed = false;
            return;
        }
        if (loading) {
            active = loadLevel();
            loading = false;
        }
    }

    /**
     * The bar grows 5 pixels per LevelLoader.step inside a 100-pixel-wide black box, so step 20
     * fills it. It is drawn as three bands 2, 4 and 2 pixels high. The menu background is
     * repainted only while a level load is pending.
     */
    public final void paintLoading(TileMapRenderer renderer, Graphics graphics) {
        if (LevelLoader.needsReload) {
            if (loading) {
                GameScreen.menuScreen.paintBackground(graphics, true);
            }
            graphics.setColor(0);
            graphics.fillRect(38, 192, 100, 8);
            graphics.setColor(16776960);
            graphics.fillRect(38, 192, LevelLoader.step * 5, 2);
            graphics.setColor(13421568);
            graphics.fillRect(38, 194, LevelLoader.step * 5, 4);
            graphics.setColor(8947712);
            graphics.fillRect(38, 198, LevelLoader.step * 5, 2);
        }
    }




    /**
     * active stays false until update runs loadLevel; target is the kind that loadLevel later
     * matches against column 3 of the slot table.
     */
    public final void setMode(int stateId, int target) {
        GameScreen.clearEffectPool();
        GameScreen.menuScreen.finished = true;
        targetId = target;
        loading = true;
        active = false;
        setState(GameScreen.spriteBank, stateId);
    }

    public final boolean loadLevel() {
        pendingIndex = -1;
        GameScreen.pauseMusic();
        // There is no break, so when several rows hold the target kind, the last one wins.
        for (int index = 0; index < slots.length; index++) {
            if (slots[index][3] == targetId) {
                pendingIndex = index;
            }
        }
        if (pendingIndex != -1) {
            currentId = slots[pendingIndex][3];
            GameScreen.matchLevel = slots[pendingIndex][4];
            GameScreen.xPos = slots[pendingIndex][5];
            GameScreen.yPos = slots[pendingIndex][6];
            // posX takes column 9, the id given to addSlot, and posY takes column 10, the computed
            // right edge.
            posX = slots[pendingIndex][9];
            posY = slots[pendingIndex][10];
            GameScreen.setScreen(currentId);
            GameScreen.screenState = slots[pendingIndex][3];
            return true;
        }
        // No row found: return to screen state 1 and hand control back to the menu, clearing the
        // loading flags.
        GameScreen.screenState = 1;
        active = false;
        loading = false;
        GameScreen.menuScreen.finished = false;
        GameScreen.menuScreen.gotoScreen(13, 122, 0, true);
        return false;
    }


}
