/*
 * Runs one round of a ball-kicking minigame on a 176x208 area. The player slides along a bottom
 * row and kicks balls up at a back wall that holds four scored targets, and some stages add bounce
 * pads. startLevel or startRound must run first to reset everything. After that, update advances
 * one frame and paint draws it. update drives a small state machine: intro slide, ready wait,
 * play, target reshuffle, bonus scroll-in and end. During play it moves the player, steps the
 * balls in fixed point, scores wall hits and runs a look-ahead simulation that paint shows as a
 * shadow and a landing marker, with scores floating up from a five-slot popup ring.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene implements Scene {
    /**
     * Set by update 2.5 s into the end state and read through isFinished.
     */
    public boolean finished;
    /**
     * Number of fraction bits in the fixed-point ball positions and velocities: 256 units make one
     * pixel, so >> shift gives pixels and << shift turns pixels back. It must stay declared above
     * chargeRate and maxCharge, because both read it during field initialisation.
     */
    private int shift = 8;
    /**
     * Charge added per held frame of a swing: with shift 8 this is 256 - 85 = 171, minus 171 >> 2
     * = 42, giving 129.
     */
    public final int chargeRate = (1 << shift) - 85 - ((1 << shift) - 85 >> 2);
    /**
     * Cleared when a ball falls past the bottom edge; paint reads it, together with ball 0's
     * direction, to choose hintFrame.
     */
    public boolean active;
    /**
     * paint sets this to 166 or 10 while flashTimer is counting down.
     */
    public int hintFrame;
    /**
     * Frames of flash left; set to 6 on the serve and on each miss, and decremented by paint.
     */
    public int flashTimer;
    /**
     * baseX/baseY is the camera centre; drawX/drawY is the world position of the play area's
     * top-left corner, added to play-area pixels for anything handed to the map renderer or
     * particle bank.
     */
    public int baseX, baseY, drawX, drawY;
    /**
     * score is this round's points; totalScore gains score / 1000 when a round finishes and is
     * what layoutTargets receives.
     */
    public int score, totalScore;
    /**
     * Position of the sliding banner edge used in states 0 and 1; slideX starts at 240 and drops 8
     * per frame.
     */
    private int slideX, slideY;
    private int animFrame = 0;
    /**
     * Home centre (x, y in play-area pixels), default tier and sprite column of each target;
     * layoutTargets shifts x and y from here by a stage-dependent offset.
     */
    private int[][] targetBase = {{32, 32, 0, 0}, {70, 32, 1, 0}, {106, 32, 2, 0}, {144, 32, 3, 0}};
    /**
     * Current targets, one row per slot. Column 0 is the centre x and column 1 the centre y.
     * Column 2 is the tier: it indexes targetValues (0..3 = 10, 25, 50, 100 points) and also
     * serves as the sprite frame. Column 3 is the sprite id picked per stage.
     */
    private int[][] targets = {{0, 0,
        0, 0},
    {0, 0,
        1, 0},
    {0, 0,
        2, 0},
    {0, 0,
        3, 0},};
    /**
     * Copy of targets taken at the start of each re-layout; paint draws it left of the sliding
     * edge during state 1, so the old set appears to slide away.
     */
    private int[][] previousTargets = {{0, 0,
        1, 0},
    {0, 0,
        2, 0},
    {0, 0,
        3, 0},
    {0, 0,
        4, 0},};
    /**
     * Points per tier; the layouts assign only tiers 0 to 3.
     */
    private int[] targetValues = {10, 25, 50, 100, 500};
    private int obstacleIndex;
    /**
     * Mode 2 only: eleven random points inside the play area, each with column 2 set to 1.
     */
    private int[][] obstacles = new int[11][3];
    /**
     * Mode 2 turns off the round clock, target drawing, target scoring and popups.
     */
    private int mode = 0;
    /**
     * Bit 0 chooses two live balls instead of one.
     */
    private int flags = 0;
    public int areaWidth, areaHeight;
    /**
     * areaBottom (90) is the wall line where a rising ball bounces, and areaHeight also caps ball
     * height. minLaneY/maxLaneY (100..206) clamp the player row and scale the strike lift.
     */
    public int areaX,
            areaY,
            areaRight,
            areaBottom,
            minLaneY,
            maxLaneY;
    /**
     * playerVelX is in whole pixels per frame, limited to minVel..maxVel (-12..12) and changed by
     * accel (5) per frame while running.
     */
    private int playerX, playerY, playerVelX, minVel, maxVel, spriteIndex, accel;
    private int hitCount = 0;
    /**
     * Flips on every running frame, so the sidestep animation advances every second frame.
     */
    private boolean toggle = false;
    private int ballCount = 0;
    /**
     * Single loop counter shared by startRound, updateBalls and paint, so none of those loops may
     * run inside another.
     */
    private int ballIndex;
    /**
     * Per-ball arrays indexed by slot. Slots 0 and 1 are live balls (below ballCount), and slot 2
     * is scratch space that simulateLanding overwrites every frame. X and Y are the ground
     * position and Height is the elevation, drawn by lifting the sprite; all are fixed point.
     */
    private int[] ballX = new int[3];
    private int[] ballY = new int[3];
    private int[] ballHeight = new int[3];
    private int[] ballVelX = new int[3];
    private int[] ballVelY = new int[3];
    private int[] ballVelZ = new int[3];
    /**
     * Animation frame for the ball sprite, cycling 0..3 and advanced once per ball drawn.
     */
    private int ballFrame = 0;
    private boolean leftPadActive;
    /**
     * leftPadHits runs 0..2 and doubles as the pad sprite frame. hitRangeX/hitRangeY are the pad
     * collision half-widths, chosen on each step from the ball's direction.
     */
    private int leftPadX, leftPadY, leftPadHits, hitRangeX;
    private int hitRangeY;
    private boolean rightPadActive;
    private int rightPadX, rightPadY, rightPadHits;
    /**
     * Round-clock ticks counted in state 3, one per 1560 ms.
     */
    public int elapsed;
    /**
     * Time of the latest round-clock tick.
     */
    public long lastTickTime;
    /**
     * Round length in ticks; the HUD shows totalTicks - elapsed.
     */
    public int totalTicks;
    /**
     * Frame of the standing-kick animation at which the kick pose holds.
     */
    public int hitFrame = 0;
    /**
     * 0 intro slide, 1 reshuffle slide, 2 ready wait, 3 play, 5 bonus scroll-in, 6 end.
     */
    public int state = 0;
    public long endTime;
    /**
     * swingState is 0 free, 1 running kick, 2 standing kick; returnY is the camera Y that the
     * bonus scroll-in stops at.
     */
    public int swingState, returnY, scrollSpeed;
    /**
     * Built while confirm is held during a swing; stepBall adds it twice to a rising ball's height
     * on every step.
     */
    private int chargeAmount;
    /**
     * 10 << 8 = 2560, reached after 20 held frames at 129 each (19 frames give 2451).
     */
    private final int maxCharge = (10 << shift);
    /**
     * Slot that holds tier 3 (100 points) after each layout; stages 0 and 1 put the left pad under
     * it.
     */
    public int targetIndex;
    /**
     * layout picks one of four tier permutations; previousLayout keeps the same one from being
     * chosen twice running.
     */
    private int layout, previousLayout;
    public long readyTime;
    /**
     * Per-frame display switches that update resets at its start; individual states turn some of
     * them off.
     */
    public boolean ballVisible;
    public boolean showHint,
            forceHint,
            showOverlay,
            showHelp,
            drawBalls;
    /**
     * Sprite transform for the player: 2 (mirror) faces left, 0 faces right.
     */
    public int flipTransform;
    /**
     * predict* is where the ball, simulated with a strike assumed, next meets the wall, and
     * shadow* is the eased copy that gets drawn. landX/landY is where the unstruck ball reaches
     * the player row, and maxSteps is the loop budget of each simulation.
     */
    private int predictX, predictY, predictH, shadowX, shadowY, shadowH, landX, landY, maxSteps;
    /**
     * Set when a live ball hits the wall; the next live-ball step is skipped once and clears it.
     */
    private boolean bounced;
    /**
     * Each stepBall call clears both flags first, so they describe only its most recent step.
     */
    private boolean predictHit, predictDone;
    public int hitRadius;
    /**
     * Pixel position of the ball last passed to checkHit, with the 3 px sprite offset applied to
     * Y.
     */
    public int ballPixelX, ballPixelY;
    /**
     * Five rows of [x, y, value, rise speed, delay frames]; popupIndex is the next row to
     * overwrite.
     */
    private int[][] popups;
    private int popupIndex;

    // initialize fields
    public GameScene() {
        bounced = false;
        // clearPopups, called by every startRound, marks these rows empty.
        popups = new int[5][5];
        popupIndex = 0;
    }

    public final boolean isFinished() {
        return finished;
    }

    public final int getScore() {
        return score;
    }
    /**
     * Maps a level kind k to startRound's mode and flags: 0 is plain, 1 sets flags 2, 2 sets mode
     * 2 and 3 sets mode 3. i and j become the camera base, and any other k starts nothing. All
     * four kinds play one ball, since only flags bit 0 adds a second.
     */
    public final void startLevel(int i, int j, int k) {
        if (k == 0) {
            this.startRound(i, j, 0, 0, 0);
            return;
        }
        if (k == 1) {
            this.startRound(i, j, 0, 0, 2);
            return;
        }
        if (k == 2) {
            this.startRound(i, j, 0, 2, 0);
            return;
        }
        if (k == 3) {
            this.startRound(i, j, 0, 3, 0);
            return;
        }
    }

    /**
     * Resets all per-round state. The help text shows only while tutorialFlags[0] is 0, and setting it to
     * 2 keeps it from showing again.
     */
    public final void startRound(int i, int j, int k, int newMode, int newFlags) {
        if (LevelManager.tutorialFlags[0] == 0) {
            showHelp = true;
            GameScreen.gameMode.showHelpCard(109);
            LevelManager.tutorialFlags[0] = 2;
        }
        active = true;
        flipTransform = 0;
        mode = newMode;
        flags = newFlags;
        
            
            // Slot 2 is kept for prediction whatever the ball count.
            if ((flags & 1) > 0) {
                ballCount = 2;
            } else {
                ballCount = 1;
            }
            hitCount = 0;
            
            // Snapshots the outgoing targets and deals a fresh layout. This runs before the play
            // area below is sized; mode 2 lays out again once it is.
            layoutTargets(totalScore);
            
            baseX = i;
            // The view is 176x208 with (baseX, baseY) at its centre, so subtracting half of each
            // (88, 104) gives the world position of the play area's top-left. The base sits 14 px
            // below j.
            drawX = baseX - 88;
            baseY = j + 14;
            drawY = baseY - 104;
            areaWidth = 176;
            areaHeight = 90;
            
            areaX = 0;
            areaY = 0;
            areaRight = areaX + areaWidth;
            areaBottom = areaY + areaHeight;
            
            // The player starts on the lowest row, 206, centred at x 88 with no speed.
            minLaneY = 100;
            maxLaneY = 206;
            
            playerX = 88;
            playerY = maxLaneY;
            playerVelX = 0;
            
            System.currentTimeMillis();
            lastTickTime = System.currentTimeMillis();
            elapsed = 0;
            
            clearPopups();
            score = 0;
            finished = false;
            ballIndex = 0;
            // Zeroes every live slot before ball 0 is placed.
            while (ballIndex < ballCount) {
                ballX[ballIndex] = 0;
                ballY[ballIndex] = 0;
                ballHeight[ballIndex] = 0;
                ballVelX[ballIndex] = 0;
                ballVelY[ballIndex] = 0;
                ballVelZ[ballIndex] = 0;
                ballIndex++;
            }
            // Serve spot: x 186 px is right of the side-wall limit 170 (areaRight - 6). (206 - 64)
            // << shift puts the ball on row 142, the pad row; the shift applies after the
            // subtraction.
            ballX[0] = 186 << shift;
            ballY[0] = playerY - 64 << shift;
            ballHeight[0] = 0;
            // 5 px left, 5 px per step toward the player, 4 px up. State 2 later replaces the X
            // speed with 7 px left before play.
            ballVelX[0] = -5 << shift;
            ballVelY[0] = 5 << shift;
            ballVelZ[0] = 4 << shift;
            ballFrame = 0;
            swingState = 0;
            spriteIndex = GameScreen.kickUpId;
            flipTransform = 0;
            GameScreen.spriteBank.objectSprites[GameScreen.kickUpId].setFrame(0);
            hitFrame = 0;
            // Clearing confirm here keeps a press left over from before the round from starting a
            // swing.
            GameScreen.confirmPressed = false;
            // The banner edge begins off the right of the 176 px view.
            slideX = 240;
            slideY = 64;
            bounced = false;
            // Round length comes from the progress data; bonus rounds add the cursor's state to
            // it.
            totalTicks = GameScreen.progress.getSpeed();
            
            if (GameProgress.bonusRound) {
                totalTicks = totalTicks + GameScreen.gameCursor.getState();
            }
            
            // Bonus rounds first scroll the camera from far down the map (tileSize * 32) back to
            // the normal base in state 5. Mode 2 skips the intro and plays at once with a fresh
            // layout; other rounds begin with the intro slide.
            if (GameProgress.bonusRound) {
                state = 5;
                returnY = baseY;
                baseY = LevelManager.tileSize * 32;
                scrollSpeed = 0;
            } else {
                if (mode == 2) {
                    layoutTargets(0);
                    state = 3;
                } else {
                    state = 0;
                }
            }
            // Stage 0 gets one pad only in bonus rounds, stage 1 always gets one, both under the
            // 100-point target on row 142. Stage 2 gets two fixed pads at x 44 and 132.
            leftPadActive = false;
            rightPadActive = false;
            switch (LevelManager.stageIndex) {
                case 0:
                    if (GameProgress.bonusRound) {
                        leftPadActive = true;
                        leftPadX = targets[targetIndex][0];
                        leftPadY = 142;
                        leftPadHits = 0;
                    }
                    break;
                case 1:
                    leftPadActive = true;
                    leftPadX = targets[targetIndex][0];
                    leftPadY = 142;
                    leftPadHits = 0;
                    break;
                case 2:
                    leftPadActive = true;
                    leftPadX = 44;
                    leftPadY = 142;
                    leftPadHits = 0;
                    rightPadActive = true;
                    rightPadX = 132;
                    rightPadY = 142;
                    rightPadHits = 0;
                    break;
            }
        
    }

    // layout targets based on stage/mode
    private void layoutTargets(int level) {
        // Mode 2 scatters all eleven obstacle points at random inside the play area and leaves the
        // four targets as they were.
        if (mode == 2) {
            obstacleIndex = 0;
            while (obstacleIndex < obstacles.length) {
                obstacles[obstacleIndex][0] = areaX + 16 + GameScreen.randomBelow(areaWidth - 32);
                obstacles[obstacleIndex][1] = (areaY + 16 + GameScreen.randomBelow(areaHeight - 64));
                obstacles[obstacleIndex][2] = 1;
                obstacleIndex++;
            }
        } else {
            // Stage offsets are 4, 6 and 8 px; any other stage index leaves the targets on their
            // home spots.
            int offsetX = 0;
            int offsetY = 0;
            switch (LevelManager.stageIndex) {
                case 0:
                    offsetX = 4;
                    offsetY = 4;
                    break;
                case 1:
                    offsetX = 6;
                    offsetY = 6;
                    break;
                case 2:
                    offsetX = 8;
                    offsetY = 8;
                    break;
            }
            // Each slot is copied to previousTargets before being overwritten. flip alternates, so
            // even slots move left and down and odd slots right and up: with stage 1's offset 6
            // the centres become (26,38), (76,26), (100,38), (150,26).
            int flip = 0;
            for (int slot = 0; slot < targets.length; slot++) {
                previousTargets[slot][0] = targets[slot][0];
                previousTargets[slot][1] = targets[slot][1];
                previousTargets[slot][2] = targets[slot][2];
                previousTargets[slot][3] = targets[slot][3];
                if (flip != 0) {
                    targets[slot][0] = targetBase[slot][0] + offsetX;
                    targets[slot][1] = targetBase[slot][1] - offsetY;
                    flip = flip == 0 ? 1 : 0;
                } else {
                    targets[slot][0] = targetBase[slot][0] - offsetX;
                    targets[slot][1] = targetBase[slot][1] + offsetY;
                    flip = flip == 0 ? 1 : 0;
                }
                targets[slot][2] = targetBase[slot][2];
            }
            // On a repeat of the last layout it steps to the next one, wrapping past 3 to 0, so
            // the same arrangement never appears twice in a row.
            layout = GameScreen.randomBelow(4);
            if (previousLayout == layout && ++layout > 3) {
                layout = 0;
            }
            // Each permutation gives every tier 0..3 exactly one slot, and targetIndex records the
            // slot with tier 3; for example, layout 2 puts it in slot 1.
            if (layout == 0) {
                targets[0][2] = 2;
                targets[1][2] = 0;
                targets[2][2] = 1;
                targets[3][2] = 3;
                targetIndex = 3;
            } else if (layout == 1) {
                targets[0][2] = 3;
                targets[1][2] = 2;
                targets[2][2] = 0;
                targets[3][2] = 1;
                targetIndex = 0;
            } else if (layout == 2) {
                targets[0][2] = 1;
                targets[1][2] = 3;
                targets[2][2] = 2;
                targets[3][2] = 0;
                targetIndex = 1;
            } else {
                targets[0][2] = 0;
                targets[1][2] = 1;
                targets[2][2] = 3;
                targets[3][2] = 2;
                targetIndex = 2;
            }
            previousLayout = layout;
            // Sprite per tier: tiers 2 and 3 use the stage's sprite (zone id, A or B for stages 0,
            // 1, 2), tier 1 uses A on stage 2 and the zone id otherwise, and tier 0 always uses
            // the zone id. checkHit derives the hit radius from this sprite.
            for (int slot = 0; slot < 4; slot++) {
                if (targets[slot][2] == 3) {
                    switch (LevelManager.stageIndex) {
                        case 0:
                            targets[slot][3] = GameScreen.wallTargetZoneId;
                            break;
                        case 1:
                            targets[slot][3] = GameScreen.wallTargetZoneA;
                            break;
                        case 2:
                            targets[slot][3] = GameScreen.wallTargetZoneB;
                            break;
                    }
                } else if (targets[slot][2] == 2) {
                    switch (LevelManager.stageIndex) {
                        case 0:
                            targets[slot][3] = GameScreen.wallTargetZoneId;
                            break;
                        case 1:
                            targets[slot][3] = GameScreen.wallTargetZoneA;
                            break;
                        case 2:
                            targets[slot][3] = GameScreen.wallTargetZoneB;
                            break;
                    }
                } else if (targets[slot][2] == 1) {
                    if (LevelManager.stageIndex == 2) {
                        targets[slot][3] = GameScreen.wallTargetZoneA;
                    } else {
                        targets[slot][3] = GameScreen.wallTargetZoneId;
                    }
                } else {
                    targets[slot][3] = GameScreen.wallTargetZoneId;
                }
            }
        }
    }

    // per-frame update
    public final void update() {
        // While the help card is up nothing else runs; a left press dismisses it.
        if (showHelp) {
            GameScreen.textRenderer.tick();
            if (GameScreen.consumeLeft()) {
                showHelp = false;
                return;
            }
            return;
        }
        ballVisible = true;
        showHint = true;
        forceHint = false;
        showOverlay = false;
        drawBalls = true;
        switch (state) {
            // Intro: the player can neither move nor swing. The banner drops 8 px per frame from
            // 240 and passes -32 on the 35th frame (240 - 35*8 = -40), then the ready wait begins.
            case 0:
                updatePlayer(false, false);
                slideX = slideX - 8;
                drawSparkles(GameScreen.spriteBank, drawX + slideX + 27, (drawY + slideY) + 2);
                drawSparkles(GameScreen.spriteBank, (drawX + slideX) + 29, (drawY + slideY) + 2);
                animFrame++;
                if (animFrame >= 2) {
                    animFrame = 0;
                }
                if (slideX < -32) {
                    slideX = 240;
                    state = 2;
                    readyTime = System.currentTimeMillis();
                    swingState = 0;
                }
                break;
            // Reshuffle: play goes on while the banner sweeps the old targets off, then returns to
            // normal play.
            case 1:
                updatePlayer(true, true);
                updateBalls();
                simulateLanding();
                updatePopups();
                slideX -= 8;
                drawSparkles(GameScreen.spriteBank, drawX + slideX + 27, (drawY + slideY) + 2);
                drawSparkles(GameScreen.spriteBank, (drawX + slideX) + 29, (drawY + slideY) + 2);
                if (slideX < -32) {
                    slideX = 240;
                    state = 3;
                }
                break;
            // Ready wait: the ball is hidden until 3 s (6 s in bonus) have passed and
            // GameScreen.isTimerReady agrees, then ball 0 is served 7 px per step to the left with
            // a flash.
            case 2:
                ballVisible = false;
                showHint = false;
                updatePlayer(false, false);
                if ((!GameProgress.bonusRound && System.currentTimeMillis() - readyTime > 3000)
                 || (GameProgress.bonusRound && System.currentTimeMillis() - readyTime > 6000)) {
                    if (GameScreen.isTimerReady()) {
                        state = 3;
                        ballVelX[0] = -7 << shift;
                        flashTimer = 6;
                    }
                }
                break;
            case 3:
                // The clock ticks every 1560 ms except in mode 2, so mode 2 never reaches the end
                // state through the clock.
                if (mode != 2 && System.currentTimeMillis() - lastTickTime > 1560) {
                    lastTickTime = System.currentTimeMillis();
                    elapsed++;
                    if (elapsed >= totalTicks) {
                        state = 6;
                        endTime = System.currentTimeMillis();
                    }
                    
                    // Targets reshuffle at ticks 15 and 30 on stage 1, at 30 on stage 0 only in
                    // bonus rounds, and at 15, 30 and 45 on stage 2.
                    switch (LevelManager.stageIndex) {
                        default: break;
                        
                        case 1:
                        if (elapsed != 30 && elapsed != 15) {
                            break;
                        }
                        state = 1;
                        layoutTargets(totalScore);
                        break;

                        case 0:
                        if (GameProgress.bonusRound && elapsed == 30) {
                            state = 1;
                            layoutTargets(totalScore);
                        }
                        break;

                        case 2:
                        if (elapsed != 45 && elapsed != 30 && elapsed != 15) {
                            break;
                        }
                        state = 1;
                        layoutTargets(totalScore);
                        break;
                    }
                }

                // Player first, so a swing started this frame can already strike in updateBalls;
                // the prediction then starts from ball 0's new state.
                updatePlayer(true, true);
                updateBalls();
                simulateLanding();
                updatePopups();
                break;
            case 5:
                // Each frame spawns fifteen particles across the view, five per colour, while the
                // camera climbs back with speed growing 1 px per frame up to 8; reaching returnY
                // starts the intro.
                for (int burst = 0; burst < 5; burst++) {
                    GameScreen.spriteBank.spriteBank.spawn(GameScreen.brownPalette, (baseX - 88) + GameScreen.randomBelow(176), (baseY - 104) + GameScreen.randomBelow(208), 20 - GameScreen.randomBelow(40) << 15, 20 - GameScreen.randomBelow(40) << 15, 10, 2);
                    GameScreen.spriteBank.spriteBank.spawn(GameScreen.silverPalette, (baseX - 88) + GameScreen.randomBelow(176), (baseY - 104) + GameScreen.randomBelow(208), 20 - GameScreen.randomBelow(40) << 15, 20 - GameScreen.randomBelow(40) << 15, 10, 2);
                    GameScreen.spriteBank.spriteBank.spawn(GameScreen.goldPalette, (baseX - 88) + GameScreen.randomBelow(176), (baseY - 104) + GameScreen.randomBelow(208), 20 - GameScreen.randomBelow(40) << 15, 20 - GameScreen.randomBelow(40) << 15, 10, 2);
                }
                scrollSpeed++;
                if (scrollSpeed > 8) {
                    scrollSpeed = 8;
                }
                baseY -= scrollSpeed;
                if (baseY < returnY) {
                    baseY = returnY;
                    state = 0;
                }
                break;
            case 6:
                // Balls keep flying with the player frozen; after 2.5 s the round is finished and
                // score / 1000 is banked, so 2750 adds 2.
                updateBalls();
                if (System.currentTimeMillis() - endTime > 2500) {
                    finished = true;
                    this.totalScore += this.score / 1000;
                }
                break;
        }
    }

    /**
     * Draws one frame. It clears the 176x208 area, queues the pads on the map renderer, has the
     * cursor draw through it in states 2 and 6, then rebuilds the map. Targets, shadow, landing
     * marker, popups, balls and player are then painted straight onto g in that order, with the
     * help or HUD layer last. Positions are play-area pixels, and drawX/drawY are added only for
     * objects queued on the map renderer.
     */
    public final void paint(Graphics g, TileMapRenderer mapRenderer) {
        g.setClip(0, 0, 176, 208);
        g.setColor(0x999900);
        g.fillRect(0, 0, 176, 208);
        mapRenderer.setGraphics(g);
        mapRenderer.centerCamera(baseX, baseY);
        // The pad frame is its hit count (0..2), anchored at its bottom centre.
        if (this.leftPadActive) {
            mapRenderer.addObject(GameScreen.isoReticuleRingId, this.leftPadHits, 0,
             this.drawX + this.leftPadX, this.drawY + this.leftPadY,
              mapRenderer.objectSprites[GameScreen.isoReticuleRingId].getWidth() >> 1,
                mapRenderer.objectSprites[GameScreen.isoReticuleRingId].getHeight());
        }
        if (this.rightPadActive) {
            mapRenderer.addObject(GameScreen.isoReticuleRingId, this.rightPadHits, 0,
             this.drawX + this.rightPadX, this.drawY + this.rightPadY,
              mapRenderer.objectSprites[GameScreen.isoReticuleRingId].getWidth() >> 1,
                mapRenderer.objectSprites[GameScreen.isoReticuleRingId].getHeight());
        }
        // The cursor appears only while waiting to start and at the end, where its look comes from
        // classifying the score.
        if (this.state == 2) {
            GameScreen.gameCursor.paint(mapRenderer, this.drawX + this.playerX, this.drawY + this.playerY, 3);
        } else if (this.state == 6) {
            GameScreen.gameCursor.paint(mapRenderer, this.drawX + this.playerX, this.drawY + this.playerY, GameScreen.gameCursor.classify(this.score));
        }
        if (this.flashTimer > 0) {
            if (this.active || this.ballVelX[0] < 0) {
                this.hintFrame = 166;
            } else {
                this.hintFrame = 10;
            }
            this.flashTimer--;
        }
        mapRenderer.rebuild();
        g.setClip(0, 0, 176, 208);
        // In states 0 and 1 the current targets show only right of the sliding edge at slideX +
        // 32. In state 1 the previous targets are drawn left of it, so one set replaces the other
        // as the edge moves.
        if (this.state == 0 || this.state == 1) {
            g.setClip(this.slideX + 32, 0, 176 - (this.slideX + 32), 208);
        }
        if (this.state != 5) {
            if (this.mode != 2) {
                int m = 0;
                while (m < this.targets.length) {
                    // Tier 0 on stage 2 uses frame 4; it is the same target that checkHit makes
                    // cost 50 points.
                    if (this.targets[m][2] == 0 && LevelManager.stageIndex == 2) {
                        mapRenderer.objectSprites[this.targets[m][3]].setFrame(4);
                    } else {
                        mapRenderer.objectSprites[this.targets[m][3]].setFrame(this.targets[m][2]);
                    }
                    mapRenderer.objectSprites[this.targets[m][3]].setPosition(this.targets[m][0] - (mapRenderer.objectSprites[this.targets[m][3]].getWidth() >> 1), this.targets[m][1] - (mapRenderer.objectSprites[this.targets[m][3]].getHeight() >> 1));
                    mapRenderer.objectSprites[this.targets[m][3]].paint(g);
                    m++;
                }
                if (this.state == 1) {
                    g.setClip(0, 0, this.slideX + 32, 208);
                    m = 0;
                    while (m < this.previousTargets.length) {
                        if (this.previousTargets[m][2] == 0 && LevelManager.stageIndex == 2) {
                            mapRenderer.objectSprites[this.previousTargets[m][3]].setFrame(4);
                        } else {
                            mapRenderer.objectSprites[this.previousTargets[m][3]].setFrame(this.previousTargets[m][2]);
                        }
                        mapRenderer.objectSprites[this.previousTargets[m][3]].setPosition(this.previousTargets[m][0] - (mapRenderer.objectSprites[this.previousTargets[m][3]].getWidth() >> 1), this.previousTargets[m][1] - (mapRenderer.objectSprites[this.previousTargets[m][3]].getHeight() >> 1));
                        mapRenderer.objectSprites[this.previousTargets[m][3]].paint(g);
                        m++;
                    }
                }
            }
            // Shadow of the predicted wall hit: drawn while ball 0 is rising, or while it is still
            // in front of the player and the player stands within 32 px of landX (&& binds before
            // ||).
            if (this.ballVisible && (this.ballY[0] >> this.shift < this.playerY && Math.abs(this.playerX - this.landX) <= 32 || this.ballVelY[0] < 0)) {
                GameScreen.drawCornerSprites(g, this.shadowX >> this.shift, (this.shadowY >> this.shift) - (this.shadowH >> this.shift), this.hitCount);
            }
        }
        // Landing marker at (landX - 8, landY - 4) while ball 0 heads toward the player; frame 1
        // means the player is within 24 px of the landing spot.
        if (this.showHint && (this.forceHint || this.ballVelY[0] > 0 && this.ballY[0] >> this.shift < this.playerY)) {
            if (Math.abs(this.playerX - this.landX) < 24) {
                mapRenderer.objectSprites[GameScreen.wallInterceptReticuleId].setFrame(1);
            } else {
                mapRenderer.objectSprites[GameScreen.wallInterceptReticuleId].setFrame(0);
            }
            mapRenderer.objectSprites[GameScreen.wallInterceptReticuleId].setPosition(this.landX - 8, this.landY - 4);
            mapRenderer.objectSprites[GameScreen.wallInterceptReticuleId].paint(g);
        }
        if (this.mode != 2) {
            this.renderPopups(g, mapRenderer);
        }
        // Each ball gets a ground shadow at (x, y) and a sprite lifted by its height plus 3 px,
        // both centred with the shadow's width. ballFrame advances once per ball drawn, so with
        // two balls each one skips frames.
        if (this.drawBalls) {
            this.ballIndex = 0;
            while (this.ballIndex < this.ballCount) {
                mapRenderer.objectSprites[GameScreen.ballShadowId].setPosition((this.ballX[this.ballIndex] >> this.shift) - (mapRenderer.objectSprites[GameScreen.ballShadowId].getWidth() >> 1), (this.ballY[this.ballIndex] >> this.shift));
                mapRenderer.objectSprites[GameScreen.ballShadowId].paint(g);
                mapRenderer.objectSprites[GameScreen.ballId].setFrame(this.ballFrame);
                this.ballFrame++;
                if (this.ballFrame > 3) {
                    this.ballFrame = 0;
                }
                mapRenderer.objectSprites[GameScreen.ballId].setPosition((this.ballX[this.ballIndex] >> this.shift) - (mapRenderer.objectSprites[GameScreen.ballShadowId].getWidth() >> 1), (this.ballY[this.ballIndex] >> this.shift) - (this.ballHeight[this.ballIndex] >> this.shift) - 3);
                mapRenderer.objectSprites[GameScreen.ballId].paint(g);
                this.ballIndex++;
            }
        }
        // The player is hidden in states 2, 5 and 6.
        if (!(this.state == 2 || this.state == 6 || this.state == 5)) {
            mapRenderer.objectSprites[GameScreen.playerShadowId].setPosition(this.playerX - (mapRenderer.objectSprites[GameScreen.playerShadowId].getWidth() >> 1), this.playerY - 5);
            mapRenderer.objectSprites[GameScreen.playerShadowId].paint(g);
            mapRenderer.objectSprites[this.spriteIndex].setTransform(this.flipTransform);
            // Per-frame nudges: sidestep frames 3 and 5 sit 1 px higher and frame 4 2 px higher;
            // the kick-up pose sits 4 px left and 8 px lower.
            if (this.spriteIndex == GameScreen.sidestepId && (mapRenderer.objectSprites[this.spriteIndex].getFrame() == 3 || mapRenderer.objectSprites[this.spriteIndex].getFrame() == 5)) {
                mapRenderer.objectSprites[this.spriteIndex].setPosition(this.playerX - (mapRenderer.objectSprites[this.spriteIndex].getWidth() >> 1), (this.playerY - mapRenderer.objectSprites[this.spriteIndex].getHeight()) - 1);
            } else if (this.spriteIndex == GameScreen.sidestepId && mapRenderer.objectSprites[this.spriteIndex].getFrame() == 4) {
                mapRenderer.objectSprites[this.spriteIndex].setPosition(this.playerX - (mapRenderer.objectSprites[this.spriteIndex].getWidth() >> 1), (this.playerY - mapRenderer.objectSprites[this.spriteIndex].getHeight()) - 2);
            } else if (this.spriteIndex == GameScreen.kickUpId) {
                mapRenderer.objectSprites[this.spriteIndex].setPosition(this.playerX - (mapRenderer.objectSprites[this.spriteIndex].getWidth() >> 1) - 4, (this.playerY - mapRenderer.objectSprites[this.spriteIndex].getHeight()) + 8);
            } else {
                mapRenderer.objectSprites[this.spriteIndex].setPosition(this.playerX - (mapRenderer.objectSprites[this.spriteIndex].getWidth() >> 1), this.playerY - mapRenderer.objectSprites[this.spriteIndex].getHeight());
            }
            mapRenderer.objectSprites[this.spriteIndex].paint(g);
        }
        if (this.showHelp) {
            GameScreen.textRenderer.paint(g);
            
            GameScreen.drawHud(g, -1, 3);
            return;
        }
        // Same delay test as update: the start signal shows once the wait is over, and panel 43
        // shows before that.
        if (this.state == 2) {
            if (!GameProgress.bonusRound && System.currentTimeMillis() - this.readyTime > 3000 || GameProgress.bonusRound && System.currentTimeMillis() - this.readyTime > 6000) {
                GameScreen.drawStartSignal(g);
            } else {
                GameScreen.drawSidePanel(g, 43);
            }
        } else if (this.state != 5 && this.mode != 2) {
            GameScreen.drawIndicators(g, this.totalTicks - this.elapsed, this.score, -1);
        }
        if (this.showOverlay) {
            GameScreen.drawHud(g, -1, 3);
        }
    }

    /**
     * canMove allows moving and applies speed; canSwing allows starting a swing.
     */
    private void updatePlayer(boolean canMove, boolean canSwing) {
        System.currentTimeMillis();
        // Limits are reset on every call.
        minVel = -12;
        maxVel = 12;
        accel = 5;
        switch (swingState) {
            case 0:
                if (canMove) {
                    // A press against the current motion zeroes the speed before accelerating.
                    // From rest that gives -5, -10, then -12 (clamped) on the third frame.
                    if (GameScreen.leftPressed) {
                        if (playerVelX > 0) {
                            playerVelX = 0;
                        }
                        playerVelX -= accel;
                        if (playerVelX < minVel) {
                            playerVelX = minVel;
                        }
                        spriteIndex = GameScreen.sidestepId;
                        flipTransform = 2;
                        toggle = !toggle;
                        if (toggle) {
                            GameScreen.spriteBank.objectSprites[spriteIndex].nextFrame();
                        }
                        if (GameScreen.spriteBank.objectSprites[spriteIndex].getFrame() == 0) {
                        }
                    } else if (GameScreen.rightPressed) {
                        if (playerVelX < 0) {
                            playerVelX = 0;
                        }
                        playerVelX += accel;
                        if (playerVelX > maxVel) {
                            playerVelX = maxVel;
                        }
                        spriteIndex = GameScreen.sidestepId;
                        flipTransform = 0;
                        toggle = !toggle;
                        if (toggle) {
                            GameScreen.spriteBank.objectSprites[spriteIndex].nextFrame();
                        }
                        if (GameScreen.spriteBank.objectSprites[spriteIndex].getFrame() == 0) {
                        }
                    } else {
                        // With no direction held the player stops at once in the kick-up pose; the
                        // speed is already 0, so the easing that follows changes nothing.
                        playerVelX = 0;
                        spriteIndex = GameScreen.kickUpId;
                        flipTransform = 0;
                        if (playerVelX < 0) {
                            playerVelX += accel;
                            if (playerVelX > 0) {
                                playerVelX = 0;
                            }
                        }
                        if (playerVelX > 0) {
                            playerVelX -= accel;
                            if (playerVelX < 0) {
                                playerVelX = 0;
                            }
                        }
                    }
                } else {
                    // While movement is locked the idle pose shows; the speed is kept but not
                    // applied.
                    spriteIndex = GameScreen.kickUpId;
                    flipTransform = 0;
                }
                // A swing needs confirm and ball 0's row within 32 px of the player's row. At full
                // speed (|12|, three frames of holding a direction) it becomes a running kick at
                // 16 px per frame that way. Otherwise it is a standing kick facing the ball, with
                // the charge reset.
                if (canSwing && Math.abs(playerY - (ballY[0] >> shift)) < 32 && GameScreen.confirmPressed) {
                    if (playerVelX <= minVel || playerVelX >= maxVel) {
                        swingState = 1;
                        if (playerVelX < 0) {
                            spriteIndex = GameScreen.wallKickId;
                            flipTransform = 2;
                            playerVelX = -16;
                        } else {
                            spriteIndex = GameScreen.wallKickId;
                            flipTransform = 0;
                            playerVelX = 16;
                        }
                        GameScreen.spriteBank.objectSprites[spriteIndex].setFrame(0);
                    } else {
                        swingState = 2;
                        chargeAmount = 0;
                        if (ballX[0] >> shift < playerX) {
                            spriteIndex = GameScreen.wallKickId;
                            flipTransform = 2;
                        } else {
                            spriteIndex = GameScreen.wallKickId;
                            flipTransform = 0;
                        }
                        hitFrame = 1;
                        GameScreen.spriteBank.objectSprites[spriteIndex].setFrame(0);
                    }

                    break;
                }
                break;

            // Running kick: holding confirm charges, and speed eases by 3 per frame, so 16 gives
            // 13, 10, 7, 4, 1, 0. When the animation wraps back to frame 0, the player returns to
            // the sidestep sprite and swingState 0.
            case 1:
                if (GameScreen.confirmPressed) {
                    chargeAmount += chargeRate;
                }
                if (chargeAmount > maxCharge) {
                    chargeAmount = maxCharge;
                }
                if (playerVelX < 0) {
                    playerVelX += 3;
                    if (playerVelX > 0) {
                        playerVelX = 0;
                    }
                }
                if (playerVelX > 0) {
                    playerVelX -= 3;
                    if (playerVelX < 0) {
                        playerVelX = 0;
                    }
                }
                GameScreen.spriteBank.objectSprites[spriteIndex].nextFrame();
                if (GameScreen.spriteBank.objectSprites[spriteIndex].getFrame() == 0) {
                    swingState = 0;
                    spriteIndex = GameScreen.sidestepId;
                    flipTransform = 0;
                    GameScreen.spriteBank.objectSprites[spriteIndex].setFrame(0);
                }
                break;

            // Standing kick: charge builds while held, and the sprite steps toward hitFrame (1),
            // where it holds. The swing ends, clearing confirm and charge, once the button is
            // released or ball 0 is moving toward the player.
            case 2:
                if (GameScreen.confirmPressed) {
                    chargeAmount += chargeRate;
                    hitFrame = 1;
                } else {
                    hitFrame = 1;
                }
                if (chargeAmount > maxCharge) {
                    chargeAmount = maxCharge;
                }
                if (GameScreen.spriteBank.objectSprites[spriteIndex].getFrame() < hitFrame) {
                    if (GameScreen.spriteBank.objectSprites[spriteIndex].getFrame() < GameScreen.spriteBank.objectSprites[spriteIndex].getRawFrameCount()) {
                        GameScreen.spriteBank.objectSprites[spriteIndex].nextFrame();
                    }
                } else if (GameScreen.spriteBank.objectSprites[spriteIndex].getFrame() > hitFrame) {
                    GameScreen.spriteBank.objectSprites[spriteIndex].prevFrame();
                } else if (!GameScreen.confirmPressed || ballVelY[0] > 0) {
                    GameScreen.confirmPressed = false;
                    swingState = 0;
                    chargeAmount = 0;
                }
                break;
        }
        // x changes only when movement is allowed; the row and x are clamped every call, x to
        // 0..176.
        if (canMove) {
            playerX += playerVelX;
        }
        if (playerY > maxLaneY) {
            playerY = maxLaneY;
        }
        if (playerY < minLaneY) {
            playerY = minLaneY;
        }
        if (playerX < 0) {
            playerX = 0;
        }
        if (playerX > 176) {
            playerX = 176;
        }
    }

    /**
     * Runs two forward simulations on slot 2, each restarted from ball 0. The first (strikes
     * allowed) runs until the far wall; the second (noStrikes true) runs until the player row. Each
     * loop allows at most 41 steps: maxSteps counts 40 down to -1.
     */
    private void simulateLanding() {
        // Only ball 0 is predicted.
        ballX[2] = ballX[0];
        ballVelX[2] = ballVelX[0];
        ballY[2] = ballY[0];
        ballVelY[2] = ballVelY[0];
        ballHeight[2] = ballHeight[0];
        ballVelZ[2] = ballVelZ[0];
        predictHit = false;
        maxSteps = 40;
        while (!predictHit) {
            stepBall(2, false);
            maxSteps--;
            if (maxSteps < 0) {
                break;
            }
        }
        // On a found wall hit, the shadow restarts from the previous prediction and the new one is
        // stored. The easing below then moves the shadow halfway to it, so the shadow trails the
        // prediction.
        if (predictHit) {
            shadowX = predictX;
            shadowY = predictY;
            shadowH = predictH;
            predictX = ballX[2];
            predictY = ballY[2];
            predictH = ballHeight[2];
        }
        ballX[2] = ballX[0];
        ballVelX[2] = ballVelX[0];
        ballY[2] = ballY[0];
        ballVelY[2] = ballVelY[0];
        ballHeight[2] = ballHeight[0];
        ballVelZ[2] = ballVelZ[0];
        predictDone = false;
        maxSteps = 40;
        while (!predictDone) {
            stepBall(2, true);
            maxSteps--;
            if (maxSteps < 0) {
                break;
            }
        }
        // If neither loop finishes within its budget, the old shadow and landing values stay.
        if (predictDone) {
            landX = ballX[2] >> shift;
            landY = playerY;
        }
        // Each axis moves half the gap toward the prediction, e.g. shadowX 100 and predictX 110
        // give 105, and predictX 90 gives 95.
        if (shadowX != predictX) {
            shadowX += predictX - shadowX >> 1;
            shadowY += predictY - shadowY >> 1;
            shadowH += predictH - shadowH >> 1;
        }
    }

    /**
     * Steps each live ball once; slot 2 is stepped only by simulateLanding.
     */
    private void updateBalls() {
        ballIndex = 0;
        while (ballIndex < ballCount) {
            stepBall(ballIndex, false);
            ballIndex++;
        }
    }

    // scores a target hit by the ball at index i
    private void checkHit(int i) {
        try {
            // 3 px is subtracted to match the ball sprite's drawn offset in paint.
            ballPixelX = ballX[i] >> shift;
            ballPixelY = (ballY[i] >> shift) - 3;
            // Mode 2 records the position but scores nothing.
            if (mode == 2) {
                return;
            }
            // The hit radius follows the target's sprite: 14 for zone B, 15 for zone A, 16
            // otherwise. A hit needs the ball within that radius of the centre on x and, after
            // lifting Y by the ball's height, on y.
            for (int slot = 0; slot < targets.length; slot++) {
                if (targets[slot][3] == GameScreen.wallTargetZoneB) {
                    hitRadius = 14;
                } else if (targets[slot][3] == GameScreen.wallTargetZoneA) {
                    hitRadius = 15;
                } else {
                    hitRadius = 16;
                }
                // Only the first matching slot scores.
                if (Math.abs(targets[slot][0] - ballPixelX) < hitRadius && Math.abs(targets[slot][1] - (ballPixelY - (ballHeight[i] >> shift))) < hitRadius) {
                    drawHitEffect(GameScreen.spriteBank, drawX + ballPixelX, drawY + ballPixelY - (ballHeight[i] >> shift), targetValues[targets[slot][2]]);
                    // Stage 2's 10-point tier costs 50 points, floored at 0: a score of 30 becomes
                    // 0 while the popup still shows -50.
                    if (targetValues[targets[slot][2]] == 10 && LevelManager.stageIndex == 2) {
                        score -= 50;
                        if (score < 0) {
                            score = 0;
                        }
                        addPopup(ballPixelX, ballPixelY - (ballHeight[i] >> shift), -50);
                        return;
                    }
                    score += targetValues[targets[slot][2]];
                    addPopup(ballPixelX, ballPixelY - (ballHeight[i] >> shift), targetValues[targets[slot][2]]);
                    return;
                }
            }
        } catch (final Exception error) {
            // Any exception is printed and the hit is dropped.
            error.printStackTrace();
        }
    }

    //ball physics, bounce, swing hit detection
    private void stepBall(int i, boolean noStrikes) {
        // After a live ball hits the wall, the next live-ball step is skipped once. Slot 2 ignores
        // this, so predictions run straight through. The flag is shared, so with two balls the
        // skipped step may belong to the other ball.
        if (i != 2 && bounced) {
            bounced = false;
            return;
        }

        predictHit = false;
        predictDone = false;

        // Side walls are at 6 and 170 px. The ball is put back on the wall and its X speed
        // reversed with a minimum of 2 px per step: -1 px at the left wall becomes +2 px, and -5
        // px becomes +5 px.
        ballX[i] += ballVelX[i];
        if (ballX[i] >> shift > areaRight - 6) {
            ballX[i] = areaRight - 6 << shift;
            if (Math.abs(ballVelX[i]) < 2 << shift) {
                ballVelX[i] = -(2 << shift);
            } else {
                ballVelX[i] = -ballVelX[i];
            }
        } else if (ballX[i] >> shift < areaX + 6) {
            ballX[i] = areaX + 6 << shift;
            if (Math.abs(ballVelX[i]) < 2 << shift) {
                ballVelX[i] = 2 << shift;
            } else {
                ballVelX[i] = -ballVelX[i];
            }
        }

        // The move uses the old speed. Speed then decays by 1 px (256) per step; below 4 px (1024)
        // it is forced to ±4 px, so a slow ball alternates between 3 and 4 px. A Y speed of 0
        // becomes +4 px, toward the player.
        ballY[i] += ballVelY[i];
        if (Math.abs(ballVelY[i]) < 1024) {
            if (ballVelY[i] < 0) {
                ballVelY[i] = -1024;
            } else {
                ballVelY[i] = 1024;
            }
        } else if (ballVelY[i] < 0) {
            ballVelY[i] += 256;
        } else {
            ballVelY[i] -= 256;
        }
        // Rising past row 90 is a wall hit: the ball is set on the wall line and sent back at half
        // speed, so -3840 becomes +1920. For a live ball, confirm is cleared, the pause is set and
        // targets are scored, and the step ends before pads and height.
        if (ballVelY[i] < 0) {
            if (ballY[i] >> shift < areaBottom) {
                predictHit = true;
                ballY[i] = areaBottom << shift;
                ballVelY[i] = -(ballVelY[i] >> 1);
                if (i != 2) {
                    GameScreen.confirmPressed = false;
                    bounced = true;
                    checkHit(i);
                    return;
                }
            }
        } else if (ballY[i] >> shift > 208) {
            if (i != 2) {
                flashTimer = 6;
                active = false;
                if (ballVelX[i] < 0) {
                    ballX[i] = 10 << shift;
                    ballVelX[i] = 7 << shift;
                } else {
                    ballX[i] = 166 << shift;
                    ballVelX[i] = -7 << shift;
                }
                ballY[i] = 142 << shift;
                ballHeight[i] = 21 << shift;
                ballVelY[i] = 1 << shift;
                ballVelZ[i] = 4 << shift;
            } else {
                ballY[i] = 208 << shift;
                ballVelY[i] = -ballVelY[i];
            }
        }
        // Pad boxes are wider for rising balls (14x8 px half-widths) than for falling ones (6x3).
        if (ballVelY[i] < 0) {
            hitRangeX = 14;
            hitRangeY = 8;
        } else {
            hitRangeX = 6;
            hitRangeY = 3;
        }

        // collision with the left pad
        if (leftPadActive && Math.abs((ballY[i] >> shift) - leftPadY) < hitRangeY && Math.abs((ballX[i] >> shift) - leftPadX) < hitRangeX) {
            // Only live balls heading to the wall count hits; the hit after the count reaches 2
            // breaks the pad for 750 points. The ball reflects either way and moves once more on Y
            // to leave the pad zone.
            if (i != 2 && ballVelY[i] < 0) {
                leftPadHits = leftPadHits + 1;
                if (leftPadHits > 2) {
                    leftPadHits = 2;
                    leftPadActive = false;
                    drawBurst(GameScreen.spriteBank, drawX + leftPadX, drawY + leftPadY);
                    addPopup(leftPadX, leftPadY, 750);
                    score += 750;
                }
            }
            ballVelY[i] = -ballVelY[i];
            ballY[i] += ballVelY[i];
        }

        // collision with the right pad
        if (rightPadActive && Math.abs((ballY[i] >> shift) - rightPadY) < hitRangeY && Math.abs((ballX[i] >> shift) - rightPadX) < hitRangeX) {
            // Same rules as the left pad.
            if (i != 2 && ballVelY[i] < 0) {
                rightPadHits = rightPadHits + 1;
                if (rightPadHits > 2) {
                    rightPadHits = 2;
                    rightPadActive = false;
                    drawBurst(GameScreen.spriteBank, drawX + rightPadX, drawY + rightPadY);
                    addPopup(rightPadX, rightPadY, 750);
                    score += 750;
                }
            }
            ballVelY[i] = -ballVelY[i];
            ballY[i] += ballVelY[i];
        }

        // Rising balls gain twice the charge on top of velZ. Gravity (768, 3 px per step) applies
        // only while airborne, and height is capped at areaHeight. On ground contact velZ comes
        // back at a quarter when it is 9 px or less, otherwise at half: -2048 becomes 512 and
        // -2560 becomes 1280.
        if (ballVelY[i] < 0) {
            ballHeight[i] += ballVelZ[i] + (chargeAmount << 1);
        } else {
            ballHeight[i] += ballVelZ[i];
        }
        if (ballHeight[i] > 0) {
            ballVelZ[i] -= 768;
        }
        if (ballHeight[i] >> shift > areaHeight) {
            ballHeight[i] = areaHeight << shift;
        }
        if (ballHeight[i] < 0) {
            ballHeight[i] = 0;
            if (Math.abs(ballVelZ[i] >> shift) <= 9) {
                ballVelZ[i] = -(ballVelZ[i] >> 2);
            } else {
                ballVelZ[i] = -(ballVelZ[i] >> 1);
            }
        }
        // distanceY is positive while the ball is ahead of the player row, toward the wall.
        int distanceX = Math.abs(playerX - (ballX[i] >> shift));
        int distanceY = playerY - (ballY[i] >> shift);
        // A strike needs the ball 6 to 31 px in front of the player row, within 32 px sideways,
        // and a swing in progress. Slot 2 is exempt from the swing test, so the first prediction
        // in simulateLanding assumes the player will hit. noStrikes true turns strikes off altogether.
        if (distanceX < 32 && distanceY > 5 && distanceY < 32 && ballY[i] > 0 && !noStrikes && (swingState == 2 || swingState == 1 || i == 2)) {
            // A strike sends the ball wallward at 16 px per step from the ground. Its upward speed
            // is 3072 plus a lift that shrinks with the player's row: 4096/106 truncates to 38, so
            // row 206 gives 4096 - 106*38 = 68 and row 100 gives 4096.
            ballHeight[i] = 0;
            ballVelY[i] = -4096;
            ballVelZ[i] = 3072;
            int lift = 4096 - (playerY - minLaneY) * (4096 / (maxLaneY - minLaneY));
            ballVelZ[i] += lift;
            // Sideways speed is one eighth of the ball's offset from the player; the subtraction
            // happens before the >> 3. A ball 16 px to the right gets 4096 >> 3 = 512, 2 px per
            // step to the right.
            ballVelX[i] = ballX[i] - (playerX << shift) >> 3;
        }
        // The ball's row is within 4 px of the player's row; the second simulation in
        // simulateLanding stops on this.
        if (Math.abs(distanceY) < 5) {
            predictDone = true;
        }
    }
    /**
     * Marks every slot empty (position and value -1, rise speed 0, 10-frame delay) and resets the
     * write index.
     */
    private void clearPopups() {
        popupIndex = 0;
        for (int i = 0; i < popups.length; i++) {
            popups[i][0] = -1;
            popups[i][1] = -1;
            popups[i][2] = -1;
            popups[i][3] = 0;
            popups[i][4] = 10;
        }
    }

    /**
     * Writes the next ring slot, overwriting the oldest once all five are used, with x clamped to
     * 16..160. The speed and delay columns keep the slot's current values.
     */
    private void addPopup(int i, int j, int k) {
        if (i < 16) {
            i = 16;
        }
        if (i > 160) {
            i = 160;
        }
        popups[popupIndex][0] = i;
        popups[popupIndex][1] = j;
        popups[popupIndex][2] = k;
        popupIndex++;
        if (popupIndex >= popups.length) {
            popupIndex = 0;
        }
    }

    /**
     * Each slot waits out its delay, then rises with a speed that grows by 1 per frame, climbing
     * 0, 1, 3, 6 px after the hold. A slot whose y goes negative is reset to empty.
     */
    private void updatePopups() {
        try {
            for (int index = 0; index < popups.length; index++) {
                if (popups[index][4] <= 0) {
                    popups[index][1] -= popups[index][3];
                    popups[index][3]++;
                } else {
                    popups[index][4] = popups[index][4] - 1;
                }
                if (popups[index][1] < 0) {
                    popups[index][0] = -1;
                    popups[index][1] = -1;
                    popups[index][2] = -1;
                    popups[index][3] = 0;
                    popups[index][4] = 10;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every slot is drawn under a full-screen clip, with digits starting 12 px left of x: four
     * digits for values of 1000 and up, three otherwise.
     */
    private void renderPopups(Graphics g, TileMapRenderer mapRenderer) {
        g.setClip(0, 0, 176, 208);
        int k = 0;
        while (k < popups.length) {
            // -50 gets a minus bar left of its digits; drawDigitRow receives the absolute value.
            if (popups[k][2] == -50) {
                // The outer bar is 6x4 px, 28 px left of x; the inner bar is 4x2 px, one pixel
                // inside it.
                g.setColor(0);
                g.fillRect(popups[k][0] - 28, (popups[k][1] + 4), 6, 4);
                g.setColor(12632319);
                g.fillRect(popups[k][0] - 27, (popups[k][1] + 5), 4, 2);
            }
            if (popups[k][2] >= 1000) {
                GameScreen.drawDigitRow(g, popups[k][0] - 12, popups[k][1], 4, 8, Math.abs(popups[k][2]));
            } else {
                GameScreen.drawDigitRow(g, popups[k][0] - 12, popups[k][1], 3, 8, Math.abs(popups[k][2]));
            }
            k++;
        }
    }

    /**
     * Spawns five particles at (i, j) moving upward; those shifted by 14 get half the speed scale
     * of those shifted by 15. Brown moves right, while gold and silver move left.
     */
    public final void drawSparkles(TileMapRenderer mapRenderer, int i, int j) {
        mapRenderer.spriteBank.spawn(GameScreen.brownPalette, i, j, GameScreen.randomBelow(6) << 15, -(GameScreen.randomBelow(15) + 20) << 15, 10, 2);
        mapRenderer.spriteBank.spawn(GameScreen.goldPalette, i, j, -GameScreen.randomBelow(6) << 15, -(GameScreen.randomBelow(15) + 20) << 15, 10, 2);
        mapRenderer.spriteBank.spawn(GameScreen.brownPalette, i, j, GameScreen.randomBelow(6) << 14, -(GameScreen.randomBelow(15) + 15) << 14, 10, 2);
        mapRenderer.spriteBank.spawn(GameScreen.goldPalette, i, j, -GameScreen.randomBelow(6) << 14, -(GameScreen.randomBelow(15) + 15) << 14, 10, 2);
        mapRenderer.spriteBank.spawn(GameScreen.silverPalette, i, j, -GameScreen.randomBelow(15) << 14, -(GameScreen.randomBelow(15) + 20) << 14, 10, 2);
    }

    /**
     * Five rounds of two orange particles: one launched upward with a small sideways spread, one
     * placed motionless in a small box above the point. stepBall calls this when a pad breaks.
     */
    public final void drawBurst(TileMapRenderer mapRenderer, int i, int j) {
        for (int count = 0; count < 5; count++) {
            mapRenderer.spriteBank.spawn(GameScreen.orangePalette, i, j, GameScreen.randomBelow(6) - 3 << 15, -(GameScreen.randomBelow(15) + 10) << 15, 8, 2);
            mapRenderer.spriteBank.spawn(GameScreen.orangePalette, i - 5 + GameScreen.randomBelow(10), j - 20 + GameScreen.randomBelow(20), 0, 0, 8, 2);
        }
    }

    /**
     * Picks the palette by point value (10 brown, 25 silver, 50 gold, anything else red) and
     * spawns five particles flying upward and outward from the hit point.
     */
    private void drawHitEffect(TileMapRenderer mapRenderer, int i, int j, int k) {
        int particle = 0;
        if (k == 10) {
            particle = GameScreen.brownPalette;
        } else if (k == 25) {
            particle = GameScreen.silverPalette;
        } else if (k == 50) {
            particle = GameScreen.goldPalette;
        } else {
            particle = GameScreen.redPalette;
        }
        mapRenderer.spriteBank.spawn(particle, i, j, GameScreen.randomBelow(15) << 15, -GameScreen.randomBelow(15) << 15, 10, 2);
        mapRenderer.spriteBank.spawn(particle, i, j, -GameScreen.randomBelow(15) << 15, -GameScreen.randomBelow(15) << 15, 10, 2);
        mapRenderer.spriteBank.spawn(particle, i, j, GameScreen.randomBelow(15) << 14, -GameScreen.randomBelow(15) << 14, 10, 2);
        mapRenderer.spriteBank.spawn(particle, i, j, -GameScreen.randomBelow(15) << 14, -GameScreen.randomBelow(15) << 14, 10, 2);
        mapRenderer.spriteBank.spawn(particle, i, j, -GameScreen.randomBelow(15) << 14, -GameScreen.randomBelow(15) << 14, 10, 2);
    }
}
