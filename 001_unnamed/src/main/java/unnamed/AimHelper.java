/*
 * Helpers that read the level's scroll values and the camera. clampX and clampY keep a point half
 * of a 176 by 208 area inside the stage. computeAim turns a world target into a screen point,
 * pinned near a screen border when the target is far from the start, and leaves it in targetX and
 * targetY. classify maps a score to a result code using the current stage's thresholds. paint
 * times and draws an animated figure over a shadow; its timer and frame counter are fields, so all
 * kinds drawn through one instance share them.
 */
package unnamed;

public final class AimHelper {

    private int frameIndex;

    private long elapsed;

    private int radius = 8;
    public static int hitCount = 0;

    public int targetX;
    public int targetY;
    private int[][] frameSeqs;
    private int frame;
    private int mirror;
    private int dx;
    private int dy;
    private int scale;
    private int slope;
    private int limit;
    private int offset;

    private static int unitX = 1;
    private static int unitY = 1;

    public static int rangeMin = 0;
    public static int areaWidth = 560;
    public static int areaHeight = 752;

    private long lastTime;

    // The stage's start position: LevelManager.setOffset writes it, GameScreen starts the scene there
    public static int offsetX;
    public static int offsetY;

    /**
     * Eight unit steps clockwise from straight up, with y growing downward; each row holds the x
     * step, the y step, the row's own index, then two more numbers. unitX and unitY are declared
     * above this table, so both are already 1 when it is built; paint reads column 3 of row 4.
     */
    public static int[][] directions = {
            {0,         -unitY,   0, 8,  22},
            {unitX,     -unitX,   1, 9,  23},
            {unitX,     0,        2, 10, 24},
            {unitX,     unitX,    3, 11, 25},
            {0,         unitY,    4, 12, 26},
            {-unitX,    unitX,    5, 13, 27},
            {-unitX,    0,        6, 14, 28},
            {-unitX,    -unitX,   7, 15, 29}
    };
    public AimHelper() {
        int[] sequence = new int[]{3, 3, 4, 4, 5, 5, 0, 0, 1, 1, 2, 2};
        int[] frames = new int[]{0, 1, 2};
        int[] pattern = new int[]{0, 0, 1, 2, 1, 1, 1, 2, 2, 0};
        int[][] offsets = new int[][]{{21, 0}, {8, 0}, {-3, 0}, {-13, 0}, {-16, -7}, {-15, -29}, {-13, -45}, {-7, -56}, {1, -61}, {10, -56}, {16, -44}, {20, -25}};
        // Seven one-entry sequences indexed by paint's kind, so kind must be 0 to 6; the value 512
        // makes paint draw the direction object instead of a numbered frame.
        frameSeqs = new int[][]{{0}, {0}, {512}, {512}, {512}, {512}, {512}};
    }

    /**
     * Keeps x at least 88 pixels inside the span from tile scrollX to tile stageHeight, at 32
     * pixels per tile: with scrollX 0 and stageHeight 20, 50 becomes 88 and 600 becomes 552.
     */
    public final int clampX(int x) {
        int result = x;
        if (x < LevelManager.scrollX * 32 + 88) {
            result = LevelManager.scrollX * 32 + 88;
        } else if (x > LevelManager.stageHeight * 32 - 88) {
            result = LevelManager.stageHeight * 32 - 88;
        }
        return result;
    }

    public final int clampY(int y) {
        int result = y;
        if (y < LevelManager.scrollY * 32 + 104) {
            result = LevelManager.scrollY * 32 + 104;
        } else if (y > LevelManager.tileSize * 32 - 104) {
            result = LevelManager.tileSize * 32 - 104;
        }
        return result;
    }

    /**
     * Both points are made camera-relative first. The result is false when the two points share a
     * row or column, or when the target lies within 88 by 104 of the start and allowDirect is
     * false.
     */
    public final boolean computeAim(int fromX, int fromY, int toX, int toY, boolean allowDirect) {
        boolean result = false;
        int startX = fromX - GameScreen.spriteBank.cameraX;
        int startY = fromY - GameScreen.spriteBank.cameraY;
        int endX = toX - GameScreen.spriteBank.cameraX;
        int endY = toY - GameScreen.spriteBank.cameraY;

        dx = endX - startX;
        dy = endY - startY;
        if (dx != 0 && dy != 0) {
            if (Math.abs(dx) < 88 && Math.abs(dy) < 104) {
                if (allowDirect) {
                    targetX = endX;
                    targetY = endY;
                    result = true;
                }
            } else {
                // Project the target onto the top or bottom screen edge
                dy = endX - startX;
                dx = endY - startY;
                scale = 1;
                // dx and dy were swapped just above, so slope is the x change over the y change in
                // 16.16 fixed point, and offset is the sideways shift over 104 pixels, applied to
                // the screen centre. Example: an x change of 50 and a y change of -200 give slope
                // -16384, offset 26 and a target of (114, 12).
                slope = (dy * scale << 16) / (dx * scale);
                limit = -104;
                offset = slope * limit >> 16;
                if (dx < 0) {
                    targetX = 88 + offset;
                    targetY = 12;
                } else {
                    targetX = 88 - offset;
                    targetY = 196;
                }
                if (targetX < 0 || targetX > 176) {
                    // Off screen horizontally: use the left or right edge instead
                    dx = endX - startX;
                    dy = endY - startY;
                    scale = 1;
                    // Here slope is the y change over the x change, and offset is the vertical
                    // shift over 88 pixels. Example: changes of -300 and -150 first give x 88 -
                    // 208 = -120, so this branch sets slope 32768, offset -44 and a target of (12,
                    // 60).
                    slope = (dy * scale << 16) / (dx * scale);
                    limit = -88;
                    offset = slope * limit >> 16;
                    if (dx < 0) {
                        targetX = 12;
                        targetY = 104 + offset;
                    } else {
                        targetX = 164;
                        targetY = 104 - offset;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public final int getState() {
        return 0;
    }

    /**
     * In a bonus round only column 3 of the stage's row counts: at or above it gives 0, below
     * gives 1. Otherwise column 0 gives 0, column 2 gives 5 and lower scores give 1. With columns
     * 0, 2 and 3 at 1000, 500 and 800, a score of 700 gives 5 normally and 1 in a bonus round.
     */
    public final int classify(int score) {
        int result;
        if (GameProgress.bonusRound) {
            if (score >= GameProgress.scoreThresholds[LevelManager.stageIndex][3]) {
                result = 0;
            } else {
                result = 1;
            }
        } else if (score >= GameProgress.scoreThresholds[LevelManager.stageIndex][0]) {
            result = 0;
        } else if (score >= GameProgress.scoreThresholds[LevelManager.stageIndex][2]) {
            result = 5;
        } else {
            result = 1;
        }
        return result;
    }

    public final void paint(TileMapRenderer renderer, int x, int y, int kind) {
        // On the first call lastTime is 0, so elapsed exceeds 5000 ms and the animation restarts.
        // After that the frame advances at most once per 150 ms; kind 5 stops on its last entry
        // and other kinds wrap to 0.
        elapsed = System.currentTimeMillis() - lastTime;
        if (elapsed > 5000L) {
            frameIndex = 0;
            lastTime = System.currentTimeMillis();
        } else if (elapsed > 150L) {
            ++frameIndex;
            if (frameIndex >= frameSeqs[kind].length) {
                if (kind == 5) {
                    --frameIndex;
                } else {
                    frameIndex = 0;
                }
            }
            lastTime = System.currentTimeMillis();
        }
        frame = frameSeqs[kind][frameIndex];
        // Bit 256 marks a mirrored frame: it is removed and mirror 2 goes to addObjectRotated. 512
        // lacks that bit, so it reaches the check below unchanged.
        if ((frame & 256) > 0) {
            frame -= 256;
            mirror = 2;
        } else {
            mirror = 0;
        }
        // The playerShadowId object is added first, one pixel above (x, y), with half its sprite's
        // width and height as the last arguments. Kinds other than 0 and 1 add nothing more unless
        // the frame is 512.
        renderer.addObject(GameScreen.playerShadowId, 0, 0, x, y - 1, renderer.objectSprites[GameScreen.playerShadowId].getWidth() >> 1,
                renderer.objectSprites[GameScreen.playerShadowId].getHeight() >> 1);
        if (frame == 512) {
            renderer.addObjectAuto(directions[4][3], 0, 0, x, y);
        } else {
            switch (kind) {
                case 0:
                    renderer.addObjectRotated(GameScreen.winId, frame, 0, x, y, mirror);
                    break;
                case 1:
                    renderer.addObjectRotated(GameScreen.loseId, frame, 0, x, y, mirror);
                    break;
            }
        }
    }
}
