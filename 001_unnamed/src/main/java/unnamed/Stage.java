/*
 * Runs a timed aim-and-kick minigame: the player steers a cursor with the direction keys, and a
 * confirm press launches a ball from a fixed home spot toward it to strike whichever target is
 * currently marked. startLevel must run first to choose the target set, spawn spots, time limit
 * and opening state. update is then called each frame to advance the clock, the marker spawner,
 * the state machine, cursor and target motion, and collisions. paint draws the result through a
 * TileMapRenderer plus direct Graphics calls. Positions are fixed-point values with shift
 * fractional bits, and the targets table is shared state read by update, checkHit, registerHit and
 * paint. Mode 1 uses eight targets and lets any of them score, mode 2 drifts waves of targets
 * rightward, and other modes play the four-target marked round.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Stage implements Scene {

    /**
     * Number of fractional bits in every fixed-point coordinate and speed, so one pixel is 256
     * units; a home x of 100 stores the ball at (100 + 6) << 8 = 27136.
     */
    private int shift = 8;
    /**
     * Camera anchor, set in startLevel to home x and home y minus 52; paint offsets it by half the
     * cursor's distance from home.
     */
    private int originX;
    private int originY;
    /**
     * While true, update only ticks the help text and returns until a left press clears it.
     */
    public boolean introPending;
    /**
     * Milliseconds since the marker appeared, one row per LevelManager.stageIndex, below which a
     * hit adds 5, 3 or 1 to timeLimit; for stage 0 a hit 3500 ms in lands in the second window and
     * adds 3.
     */
    public final int[][] hitWindows = new int[][] { {3000, 4000, 5000}, {4000, 5000, 6000}, {4000, 5000, 6000} };
    /**
     * True while the ball rests at home and can be launched; set again whenever the ball is sent
     * back.
     */
    public boolean atHome;
    /**
     * Ball ground position in fixed point; lift is its drawn height in pixels, and velX, velY and
     * liftSpeed are its per-frame changes.
     */
    public int ballX;
    public int ballY;
    public int lift;
    public int velX;
    public int velY;
    public int liftSpeed;
    /**
     * Set by checkHit when the ball struck a scoring target this frame, which makes update call
     * registerHit.
     */
    public boolean hitTarget;
    public int hitX;
    public int hitY;
    /**
     * Round length in clock units of 1.2 s each, compared with elapsed; quick hits raise it.
     */
    public int timeLimit;
    /**
     * Time the current marker or state began, read by the spawner, the 4 s lead-in and the
     * hit-time bonus.
     */
    public long stateTime;
    public int score;
    /**
     * Number of consecutive shots that each scored; lastShot is the shot number of the last
     * scoring hit and shotCount counts launches.
     */
    public int repeatHits;
    public int lastShot;
    public int shotCount;
    /**
     * Frame, remaining paints and pixel position of the time-bonus ring drawn over the scene.
     */
    public int effectFrame;
    public int effectTimer;
    public int effectX;
    public int effectY;
    public int currentTarget;
    /**
     * Home spot in pixels, where the ball rests and the kicker is drawn.
     */
    public int homeX;
    public int homeY;
    /**
     * Play variant passed to startLevel; 1 and 2 get special handling, and any other value plays
     * the standard marked round.
     */
    public int mode;
    /**
     * State machine value: 0 aiming, 1 launching, 2 and 3 settling, 9 ball in flight, 6 and 7
     * lead-in, 8 round over.
     */
    public int state;
    /**
     * Time of the last clock tick; elapsed grows by one each time 1.2 s pass after it.
     */
    public long lastClockTick;
    public int faceId;
    public int faceFrame;
    public int spawnCount;
    /**
     * Refreshed every frame in states 0, 6 and 7; once 2 s pass without that, update sends the
     * ball back home.
     */
    public long lastMoveTime;
    /**
     * Set when a target vanishes or the set is rebuilt, so the spawner marks a new target on the
     * next frame instead of waiting stepInterval.
     */
    public boolean waitingForTarget;

    /**
     * Rows of targets in use: 8 in mode 1, otherwise 4.
     */
    private int targetCount;

    /**
     * Running sum of each finished round's score divided by 1000; startLevel does not reset it.
     */
    public int totalScore;
    /**
     * Aim cursor in fixed point, with per-frame speeds capped by maxSpeedX and maxSpeedY; prevX
     * and prevY hold the position before this frame's move so an off-screen step can be undone.
     */
    public int posX;
    public int posY;
    public int speedX;
    public int speedY;
    public int maxSpeedX;
    public int maxSpeedY;
    public int prevX;
    public int prevY;
    /**
     * Fixed-point x that every target must reach in mode 2 for wavePassed to stay true for the
     * frame.
     */
    public int limitX;
    public boolean wavePassed;
    /**
     * One row per target: 0 mover flag, 1 status (0 plain, 1 marked, 2 hit, 3 hidden), 2 and 3
     * fixed-point x and y, 4 height above ground, 5 and 6 fixed-point sliding speed, 7 vertical
     * speed, 8 copy of the weight shift, 9 row index into activeTargets, 10 frames left before a
     * hit target hides, 11 set to 2.
     */
    public int[][] targets = new int[8][12];
    /**
     * Rows of {sprite id, 0, weight shift, mover flag}; activeTargets points at one of the three
     * tables, chosen by stage.
     */
    public int[][] activeTargets;
    public int[][] easyTargets;
    public int[][] normalTargets;
    public int[][] hardTargets;
    /**
     * Movers placed by the last resetTargets, capped at maxActive; stepInterval is how many ms a
     * marker lasts before the spawner moves it.
     */
    public int placed;
    public int maxActive;
    public int stepInterval;

    /**
     * When state 8 began; the round is reported finished 2.5 s later.
     */
    public long overTime;
    public int elapsed;
    /**
     * Counter used in mode 2 that cycles through 1 to 32, one step per frame.
     */
    public int phase;
    public int frameSteps;
    /**
     * Frame for the marker sprite; paint sets it back to 0 after each use.
     */
    public int sparkFrame = 0;
    public int launchPower;
    public int steps;
    public int switches;
    public int flip;
    public int cursorFrame;

    // Cache for synchronized camera coordinates
    public int screenX, screenY;

    // target spawn areas per stage {x, y, width, height}
    public int[][][] spawnAreas = new int[][][] {
        {
            {64, 224, 128, 32},
            {64, 256, 128, 32},
            {64, 288, 128, 32},
            {64, 320, 128, 32},
            {64, 352, 128, 32},
            {64, 256, 128, 32},
            {64, 288, 128, 32},
            {64, 320, 128, 32}
        },
        {
            {134, 229, 64, 64},
            {348, 232, 64, 64},
            {224, 199, 96, 32},
            {208, 245, 128, 32}
        },
        {
            {800, 176, 32, 16},
            {864, 176,  64, 16},
            {800, 192, 32, 16},
            {864, 192, 64, 16}
        },
        {
            {220, 720, 80, 48},
            {340, 720, 80, 48},
            {260, 632, 120, 64},
            {260, 680, 120, 64}
        },
        {
            {1102, 206, 64, 40},
            {1296, 206, 64, 40},
            {1102, 80, 96, 40},
            {1264, 80, 96 , 40}
        }
    };

    /**
     * True once the round has ended: after the 2.5 s game-over pause, or in mode 1 when every
     * target is hit or hidden.
     */
    public final boolean isFinished() {
        return over;
    }

    public final int getScore() {
        return score;
    }

    /**
     * Prepares a round with the ball and kicker at (posX, posY) in pixels, and must run before
     * update or paint. Mode 2 skips the timing, the target rebuild and the marker choice, so
     * timeLimit, hitValue and the target rows left by an earlier call stay in place.
     */
    public final void startLevel(int posX, int posY, int mode) {
        this.mode = mode;
        if(this.mode != 1) {
            targetCount = 4;
            // The help card shows while the flag is 0 or 1; a mode 1 round sets it back to 1, so
            // the next round in another mode shows it again.
            if(LevelManager.tutorialFlags[1] <= 1) {
                introPending = true;
                GameScreen.gameMode.showHelpCard(110);
                LevelManager.tutorialFlags[1] = 2;
            }
        } else {
            LevelManager.tutorialFlags[1] = 1;
            targetCount = 8;
        }
        over = false;
        faceId = GameScreen.kickUpId;
        faceFrame = 0;

        // Shot bookkeeping starts at zero, so on the first scoring shot lastShot 0 equals
        // shotCount 1 minus 1 and repeatHits becomes 1.
        bounced = false;
        repeatHits = 0;
        shotCount = 0;
        lastShot = 0;

        // stage timing
        if(mode != 2) {
            // Stages 0 and 1 give 30 units (36 s) at 223 points per hit; other stages give 45
            // units at 377.
            if(LevelManager.stageIndex == 0) {
                timeLimit = 30;
                hitValue = 223;
            } else if(LevelManager.stageIndex == 1) {
                timeLimit = 30;
                hitValue = 223;
            } else {
                timeLimit = 45;
                hitValue = 377;
            }
        }
        elapsed = 0;
        score = 0;
        waitingForTarget = false;
        // Cursor speed caps of 3072 units, which is 12 pixels per frame.
        maxSpeedX = 3072;
        maxSpeedY = 3072;

        this.homeX = posX; this.homeY = posY;
        // The ball starts 6 px right of and 6 px above home; the cursor starts 52 px above home,
        // on the camera anchor.
        ballX = (homeX + 6) << shift; ballY = (homeY - 6) << shift;
        lift = 0; velX = 0; velY = 0; liftSpeed = 0;
        atHome = true;
        originX = homeX; originY = homeY - 52;
        this.posX = posX << shift; this.posY = (homeY - 52) << shift;
        speedX = 0; speedY = 0;
        cursorFrame = 2;

        // The tables are built only when still null and are then kept, so the sprite ids are read
        // on the first call. A row listed twice is twice as likely to be picked.
        if(easyTargets == null) easyTargets = new int[][] { 
            {GameScreen.targetImageId, 0, 1, 0},
            {GameScreen.trashcanImageId, 0, 1, 0},
            {GameScreen.plus5Id, 0, 2, 0},
        };
        if(normalTargets == null) normalTargets = new int[][] { 
            {GameScreen.targetImageId, 0, 1, 0},
            {GameScreen.trashcanImageId, 0, 1, 0},
            {GameScreen.plus5Id, 0, 2, 0},
            {GameScreen.plus5Id, 0, 2, 0},
            {GameScreen.pendulumTyreId, 0, 0, 1}
        };
        if(hardTargets == null) hardTargets = new int[][] { 
            {GameScreen.targetImageId, 0, 1, 0},
            {GameScreen.trashcanImageId, 0, 1, 0},
            {GameScreen.trashcanImageId, 0, 1, 0},
            {GameScreen.pendulumTyreId, 0, 0, 1}
        };

        // Modes other than 1 take the table for the stage; mode 1 uses the easy table.
        if(mode != 1) {
            switch(LevelManager.stageIndex) {
                case 0: //easy
                    activeTargets = easyTargets;
                    break;
                case 1: //normal
                    activeTargets = normalTargets;
                    break;
                case 2: //hard
                    activeTargets = hardTargets;
                    break;
                }
        } else {
            activeTargets = easyTargets;
        }
        spawnCount = 0;
        // maxActive caps movers per rebuild: stage 1 allows one pendulum tyre and stages 0 and 2
        // none, so a tyre picked from the hard table falls back to row 0. stepInterval gives each
        // marker 10 s.
        switch(LevelManager.stageIndex) {
            case 0:
                maxActive = 0; stepInterval = 10 * 1000;
                break;
            case 1:
                maxActive = 1; stepInterval = 10 * 1000;
                break;
            case 2:
                maxActive = 0; stepInterval = 10 * 1000;
                break;
        }

        if(mode != 2) {
            resetTargets();

            // Marks one random target as the first to hit and starts its hit-time clock.
            currentTarget = GameScreen.randomBelow(targetCount);
            targets[currentTarget][1] = 1;
            stateTime = System.currentTimeMillis();
        }
        lastClockTick = System.currentTimeMillis();

        // Modes other than 1 open with state 6 (a 4 s pause), then state 7 (waiting on GameScreen's
        // timer), before play begins. Mode 1 plays at once.
        if(mode != 1) {
            state = 6;
            stateTime = System.currentTimeMillis();
        } else {
            state = 0;
            stateTime = System.currentTimeMillis();
        }
        switches = 0;
    }

    /**
     * Rebuilds every target row in place: a random kind from activeTargets, a random spot inside
     * its spawn area, a drop from height 20 and status 0, leaving no target marked. In mode 2,
     * once the wave has passed, targets that were neither hit nor hidden leave a dust puff first.
     */
    private void resetTargets() {
        if(wavePassed && this.mode == 2) {
            for(int i = 0; i < targetCount; ++i) {
                if(targets[i][1] != 2 && targets[i][1] != 3) {
                    spawnDust(targets[i][2] >> shift, (targets[i][3] >> shift) - 24);
                }
            }
        }

        placed = 0;
        for(int i = 0; i < targetCount; ++i) {
            // Column 9 holds the chosen table row, and column 3 of that row says whether it moves.
            targets[i][9] = GameScreen.randomBelow(activeTargets.length);
            targets[i][0] = activeTargets[targets[i][9]][3];
            if(targets[i][0] != 0) {
                // Past the mover cap the pick falls back to table row 0, which has mover flag 0 in
                // each table. With maxActive 1 in stage 1, a second tyre pick becomes the plain
                // target.
                if(placed < maxActive) {
                    ++placed;
                } else {
                    targets[i][9] = 0;
                    targets[i][0] = activeTargets[targets[i][9]][3];
                }
            }

            targets[i][1] = 0;

            int j = 0;
            // LevelManager.currentState picks the spawn-area set, and any other value keeps set 0;
            // target i always uses area i of that set.
            switch(LevelManager.currentState) { // pick the spawn areas for the stage
                case 4:
                    j = 0;
                    break;
                case 5:
                    j = 1;
                    break;
                case 8:
                    j = 2;
                    break;
                case 10:
                    j = 3;
                    break;
                case 12:
                    j = 4;
                    break;
            }

            // Each coordinate is the area's edge plus randomBelow of its width or height, shifted
            // into fixed point; with area {64, 224, 128, 32}, x starts from pixel 64.
            targets[i][2] =
                (spawnAreas[j][i][0] + GameScreen.randomBelow(spawnAreas[j][i][2]))
                << shift;
            targets[i][3] =
                (spawnAreas[j][i][1] + GameScreen.randomBelow(spawnAreas[j][i][3]))
                << shift;

            targets[i][4] = 20; // height above ground
            targets[i][5] = 0; targets[i][6] = 0;
            if(targets[i][0] == 1) { // movers keep bouncing
                targets[i][7] = 4;
            } else {
                // Other kinds start with an upward speed of 3 plus randomBelow(4), so their drops
                // differ in height.
                targets[i][7] = 3 + GameScreen.randomBelow(4);
            }
            // Column 8 copies the weight shift; column 11 is set to 2.
            targets[i][8] = activeTargets[targets[i][9]][2];
            targets[i][11] = 2;
        }
        ++spawnCount;
    }

    /**
     * Advances one frame: help text, round clock, marker spawner, state machine, cursor, targets,
     * hits and then the ball, in that order. It returns early while the help card is up, leaving
     * everything else frozen.
     */
    public final void update() {
        if(mode == 2) {
            frameSteps = 1;
        } else {
            frameSteps = 1;
        }
        for(int stepCount = 0; stepCount < frameSteps; ++stepCount) {
        // Clearing the help card restarts stateTime, so the 4 s lead-in counts from that moment.
        if(introPending) {
            GameScreen.textRenderer.tick();
            if(GameScreen.consumeLeft()) {
                introPending = false;
                stateTime = System.currentTimeMillis();
            }
            return;
        }
        // over checker
        if(elapsed >= timeLimit) {
            // Clamps elapsed so the HUD's remaining time does not go below zero, and sets overTime
            // only on entering state 8 so the first moment is kept.
            elapsed = timeLimit;
            if(state != 8) {
                state = 8;
                overTime = System.currentTimeMillis();
            }
        }

        // One time unit per 1.2 s, so a limit of 30 lasts 36 s before bonuses. States 6 and 7 keep
        // pushing lastClockTick forward, which freezes the clock during the lead-in.
        if(System.currentTimeMillis() - lastClockTick > 12*100) {
            lastClockTick = System.currentTimeMillis();
            ++elapsed;
        }

            // The spawner runs only in states 0 to 3; during state 9, while the ball flies, the
            // marker neither times out nor moves.
            switch(state) {
                case 0: // wait for input
                case 1:
                case 2:
                case 3:
                    // target spawner
                    if(waitingForTarget || System.currentTimeMillis() - stateTime > stepInterval) {
                        stateTime = System.currentTimeMillis();
                        if(!waitingForTarget) {
                            if(mode != 1) {
                                GameScreen.addEffect(60, 3);
                            }
                        }
                        waitingForTarget = false;

                        // The old marker loses its mark unless it was already hit or hidden.
                        if(targets[currentTarget][1] == 1) {
                            targets[currentTarget][1] = 0;
                        }

                        // j stays 1 only if every target is hit or hidden.
                        int j = 1;
                        for(int i = 0; i < targetCount; ++i) {
                            if(targets[i][1] != 2 && targets[i][1] != 3) {
                                j = 0;
                            }
                        }

                        if(j == 0) {
                            // Scans the rows circularly from a random start, skipping the current
                            // marker and hidden rows; a hit row still in its 15-frame delay can be
                            // picked. With 4 targets, k 3 and current 0, it tries row 3, then 4
                            // wraps to 0 and is skipped, then row 1.
                            int k = GameScreen.randomBelow(targetCount);
                            for(int i = k; i < k + targetCount; ++i) {
                                if(i % targetCount != currentTarget) {
                                    int l = i;
                                    if(i >= targetCount) {
                                        l = i - targetCount;
                                    }
                                    if(targets[l][1] != 3) {
                                        currentTarget = l;
                                        targets[currentTarget][1] = 1;
                                        stateTime = System.currentTimeMillis();
                                        ++switches;
                                        break;
                                    }
                                }
                            }
                            // If the scan marked nothing, for example when only the old marker
                            // remains, the first row that is not hidden is marked, even if it is
                            // the old one.
                            j = 0;
                            for(int i = 0; i < targetCount; ++i) {
                                if(targets[i][1] == 1) {
                                    j = 1;
                                }
                            }
                            if(j == 0) {
                                for(int i = 0; i < targetCount; ++i) {
                                    if(targets[i][1] != 3) {
                                        currentTarget = i;
                                        targets[currentTarget][1] = 1;
                                        stateTime = System.currentTimeMillis();
                                        ++switches;
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With every target done, other modes lay out a fresh set and flag a
                            // marker for the next frame, while mode 1 ends the round.
                            if(mode != 1) {
                                resetTargets();
                                stateTime = System.currentTimeMillis();
                                waitingForTarget = true;
                            } else {
                                over = true;
                            }
                        }
                    }
                    break;
            }

            switch(state) {
                case 0:
                    // A confirm press with the ball at home starts a shot; otherwise the kicker
                    // turns toward the cursor and the resting ball shifts to match.
                    if(atHome && GameScreen.confirmPressed) {
                        atHome = false;
                        state = 1;
                        faceFrame = 2;
                     } else {
                         // A cursor more than 48 px left of home uses kickUpRightId with the ball
                         // at home x, more than 48 px right uses kickUpLeftId with it at home x +
                         // 12, and otherwise the ball sits at home x + 6.
                         if(homeX - (posX >> shift) > 48) {
                             faceId = GameScreen.kickUpRightId;
                             if(atHome) {
                                 ballX = homeX << shift;
                             }
                         } else if(homeX - (posX >> shift) < (-48)) {
                             faceId = GameScreen.kickUpLeftId;
                             if(atHome) {
                                 ballX = (homeX + 12) << shift;
                             }
                         } else {
                             faceId = GameScreen.kickUpId;
                             if(atHome) {
                                 ballX = (homeX + 6) << shift;
                             }
                         }
                         // A cursor more than 112 px above or below home switches to frame 1.
                         if(Math.abs((posY >> shift) - homeY) > 112) {
                             faceFrame = 1;
                         } else {
                             faceFrame = 0;
                         }
                     }
                    // Keeps the 2 s idle reset from firing while the player aims.
                    lastMoveTime = System.currentTimeMillis();
                    break;

                case 1:
                    // Launch: the cursor speed drops by a quarter, bounced clears, and the ball
                    // gets a velocity that reaches the cursor in steps frames. With launchPower
                    // 75, steps is (100 - 75) >> 2 = 6, so a cursor 60 px right of the ball gives
                    // velX = (60 << 8) / 6 = 2560, which is 10 px per frame.
                    if(speedX != 0) {
                        speedX = speedX - (speedX >> 2);
                    }
                    if(speedY != 0) {
                        speedY = speedY - (speedY >> 2);
                    }
                    launchPower = 75;
                    bounced = false;
                    state = 2;
                    ++shotCount;
                    steps = (100 - launchPower) >> 2;
                    if(steps <= 0) {
                        steps = 1;
                    }
                    if(steps > 25) {
                        steps = 25;
                    }
                    velX = (posX - ballX) / steps;
                    velY = (posY - ballY) / steps;

                    // liftSpeed 6 throws the ball up; the lift update near the end of update makes
                    // it peak at 21 px.
                    liftSpeed = 6;
                    faceId = GameScreen.kickUpId; faceFrame = 3;

                    break;
                case 2:
                    // slowdown speeds
                    if(speedX != 0) {
                        speedX = speedX - (speedX >> 2);
                    }
                    if(speedY != 0) {
                        speedY = speedY - (speedY >> 2);
                    }
                    state = 3;
                    System.currentTimeMillis();
                    faceId = GameScreen.kickUpId; faceFrame = 0;
                    GameScreen.randomBelow(3);
                    break;

                case 3:
                    faceId = GameScreen.kickUpId; faceFrame = 0;
                    // State 9 has no case in either switch, so the ball flies on its own until the
                    // idle reset puts state back to 0.
                    state = 9;
                    break;

                case 6:
                    // Both clocks are pushed forward each frame, so no round time passes and the
                    // idle reset cannot move the ball during the lead-in.
                    lastClockTick = System.currentTimeMillis();
                    lastMoveTime = System.currentTimeMillis();

                    if(System.currentTimeMillis() - stateTime > 4 * 1000) {
                        state = 7;
                    }
                    break;
                case 7:
                    lastClockTick = System.currentTimeMillis();
                    lastMoveTime = System.currentTimeMillis();

                    // Play starts once GameScreen's start timer reports ready, and stateTime
                    // restarts so the first marker's time bonus counts from there.
                    if(GameScreen.isTimerReady()) {
                        state = 0;
                        stateTime = System.currentTimeMillis();
                    }
                    break;
                case 8: // over
                    // The cursor freezes; after 2.5 s the round reports finished and, outside mode
                    // 2, adds score / 1000 to totalScore, so 669 points adds 0 and 2007 adds 2.
                    speedX = 0; speedY = 0;
                    if(System.currentTimeMillis() - overTime > 2500) {
                        over = true;
                        if(mode != 2) {
                            totalScore += score / 1000;
                        }
                    }
                    break;
            }

        // cursor acceleration
        if(GameScreen.prevPressed) {
            if(speedY > 0) { speedY -= speedY >> 2; }
            speedY -= 8 << 7;
            if(speedY < (-maxSpeedY)) { speedY = -maxSpeedY; }
        } else if(GameScreen.nextPressed) {
            if(speedY < 0) { speedY -= speedY >> 2; }
            speedY += 8 << 7;
            if(speedY > maxSpeedY) { speedY = maxSpeedY; }
        } else {
            if(speedY != 0) { speedY -= speedY >> 1; }
        }

        // The same rule on the x axis, with left and right.
        if(GameScreen.leftPressed) {
            if(speedX > 0) { speedX -= speedX >> 2; }
            speedX -= 8 << 7;
            if(speedX < (-maxSpeedX)) { speedX = -maxSpeedX; }
        } else if(GameScreen.rightPressed) {
            if(speedX < 0) { speedX -= speedX >> 2; }
            speedX += 8 << 7;
            if(speedX > maxSpeedX) { speedX = maxSpeedX; }
        } else {
            if(speedX != 0) { speedX -= speedX >> 1; }
        }

        // cursor positioning, kept on screen
        prevX = posX; prevY = posY;

        posX += speedX;
        posY += speedY;
        // Each axis is undone on its own if the cursor would leave the 176 by 208 view relative to
        // the camera, so it can still slide along an edge.
        if((posX >> shift) - GameScreen.spriteBank.cameraX < 0 || ((posX >> shift) - GameScreen.spriteBank.cameraX) > 176) {
            posX = prevX;
        }
        if((posY >> shift) - GameScreen.spriteBank.cameraY < 0 || ((posY >> shift) - GameScreen.spriteBank.cameraY) > 208) {
            posY = prevY;
        }

        // Assumed true until a target below limitX is found; limitX sits 88 px right of home.
        wavePassed = true;
        limitX = (homeX + 88) << shift;
        if(mode == 2) {
            ++phase;
            if(phase > 32) {
                phase -= 32;
            }
        }

        // In mode 2, targets drift right 1 px per frame. wavePassed stays true only if every target
        // is at or past homeX + 88.
        for(int i = 0; i < targetCount; ++i) {
            if(mode == 2) {
                targets[i][2] += 1 << shift;
                if(targets[i][2] < limitX) {
                    wavePassed = false;
                }
            }

            // move target or bounce check
            if(targets[i][5] != 0 && targets[i][6] != 0) {
                if( GameScreen.canSpawnHit(
                    targets[i][2] >> shift,
                    targets[i][3] >> shift,
                    (targets[i][2] + targets[i][5]) >> shift,
                    (targets[i][3] + targets[i][6]) >> shift
                )) {
                    if(Math.abs(GameScreen.hitX - GameScreen.hitW) < 5) {
                        targets[i][5] = -targets[i][5];
                    } else {
                        if(Math.abs(GameScreen.hitY - GameScreen.hitH) < 5) {
                            targets[i][6] = -targets[i][6];
                        } else {
                            targets[i][6] = -targets[i][6];
                            targets[i][5] = -targets[i][5];
                        }
                    }
                }
            }

            // move pos
            targets[i][2] += targets[i][5]; targets[i][5] -= targets[i][5] >> 3;
            // Both axes lose an eighth of their speed each frame, e.g. 512, 448, 392, so a shoved
            // target slows to rest.
            targets[i][3] += targets[i][6]; targets[i][6] -= targets[i][6] >> 3;

            // bounce height
            if(targets[i][4] > 0) {
                // Gravity of one unit per frame applies only while airborne, so a grounded target
                // with vertical speed 0 stays put.
                --targets[i][7];
            }
            targets[i][4] += targets[i][7];
            // On landing, movers hop again at speed 4; others faster than 5 rebound at half speed,
            // e.g. -8 gives 4, and slower ones stop.
            if(targets[i][4] < 0) {
                targets[i][4] = 0;
                if(targets[i][0] == 1) { // is mover
                    targets[i][7] = 4;
                } else {
                    if(Math.abs(targets[i][7]) > 5) {
                        targets[i][7] = -(targets[i][7] >> 1);
                    } else {
                        targets[i][7] = 0;
                    }
                }
            }
            // Movers drift left 3 px per frame, or 7 in mode 2. Once they are 88 px left of the
            // screenX saved by the last paint, they reappear at home x + 176 with a new random y.
            if(targets[i][0] == 1 ) {
                if(mode == 2) {
                    targets[i][2] -= 7 << shift;
                } else {
                    targets[i][2] -= 3 << shift;
                }
                if((targets[i][2] >> shift) - screenX < -88) {
                    targets[i][2] = (homeX + 176) << shift;
                    if(mode == 2) {
                        targets[i][3] = (homeY - 96 + GameScreen.randomBelow(32)) << shift;
                    } else {
                        targets[i][3] = (homeY - 208 + GameScreen.randomBelow(156)) << shift;
                    }
                }
            }

            // hide hit targets after a delay
            if(targets[i][10] > 0) {
                // A hit target stays for 15 frames, then hides and asks the spawner for a new
                // marker on the next update.
                --targets[i][10];
                if(targets[i][10] <= 0) {
                    targets[i][1] = 3;
                    waitingForTarget = true;
                }
            }

        }

        // A whole mode 2 wave past the line is replaced, and resetTargets puffs dust at any target
        // that was neither hit nor hidden.
        if(mode == 2 && wavePassed) {
            resetTargets();
            stateTime = System.currentTimeMillis();
            waitingForTarget = true;
        }

        // check collision ///////////////////////////////////////////////////////

        // ball against targets
        checkHit();
        // score the hit
        if(hitTarget) {
            registerHit();
        }

        // Wall check for the ball's move this frame: mode 2 uses findHitBox with 24 and other
        // modes use canSpawnHit. bounced records a wall hit made before any target is struck, and
        // registerHit later rewards it.
        if( (mode == 2 && GameScreen.findHitBox(
            ballX >> shift,
            ballY >> shift,
            (ballX + velX) >> shift,
            (ballY + velY) >> shift,
            24
            )) || (mode != 2 && GameScreen.canSpawnHit(
            ballX >> shift,
            ballY >> shift,
            (ballX + velX) >> shift,
            (ballY + velY) >> shift
            ))) {
            if(!hitTarget) {
                bounced = true;
            }
            // When GameScreen.hitX and hitW differ by under 5, the x speed reverses at half; else
            // the same test on hitY and hitH reverses y at half; else both reverse at full speed.
            if(Math.abs(GameScreen.hitX - GameScreen.hitW) < 5) {
                velX = -(velX >> 1);
            } else {
                if(Math.abs(GameScreen.hitY - GameScreen.hitH) < 5) {
                    velY = -(velY >> 1);
                } else {
                    velY = -velY; velX = -velX;
                }
            }
        }

        // The ball moves after the checks, so they test the segment it is about to travel.
        ballX += velX; ballY += velY;
        // lift rises by liftSpeed while gravity takes 1 per frame, and on reaching 0 it bounces at
        // half speed: a start of 6 rises to 21, lands at speed -6 and starts again at 3.
        lift += liftSpeed;
        if(lift > 0) {
            liftSpeed--;
        } else if(lift <= 0 && liftSpeed != 0) {
            lift = 0; liftSpeed = -(liftSpeed >> 1);
        }

        // After 2 s without a lastMoveTime refresh, in practice 2 s after leaving state 0, the
        // ball returns home; state 8 is kept so the round still ends.
        if(System.currentTimeMillis() - lastMoveTime > 2 * 1000) {
            ballX = (homeX + 12) << shift; ballY = (homeY - 6) << shift;
            lift = 0; velX = 0; velY = 0; liftSpeed = 0;
            atHome = true;
            if(state != 8) {
                state = 0; // reset ball
            }
        }
        }
    }

    /**
     * Tests the ball's next move against each visible target's ground line, which spans the sprite
     * width plus 6 px on each side at the target's y, and only while the target is below height
     * 16. The first target touched is shoved and ends the search, even when it is not the marker.
     */
    private void checkHit() {
        hitTarget = false;
        for(int i = 0; i < targetCount; ++i) {
            if(targets[i][1] == 3) continue;
            if(GameScreen.spriteBank.resolveCollision(
                ballX >> shift,
                ballY >> shift,
                (ballX + velX) >> shift,
                (ballY + velY) >> shift,
                (targets[i][2] >> shift) - GameScreen.spriteBank.objectSprites[activeTargets[targets[i][9]][0]].getWidth()/2 - 6,
                targets[i][3] >> shift,
                (targets[i][2]>> shift) + GameScreen.spriteBank.objectSprites[activeTargets[targets[i][9]][0]].getWidth()/2 + 6,
                targets[i][3] >> shift
            ) && targets[i][4] < 16) {

                // The shove is the ball speed shifted right by the weight column plus one: velX
                // 1024 moves a weight 1 target by 256, a weight 2 target by 128 and a weight 0
                // tyre by 512. The target also hops at speed 6.
                targets[i][7] = 6;
                targets[i][5] = velX >> activeTargets[targets[i][9]][2] >> 1;
                targets[i][6] = velY >> activeTargets[targets[i][9]][2] >> 1;

                // Outside mode 1 only the marked target scores. A mover adds twice hitValue here
                // on top of the hitValue from registerHit, so a tyre hit at 223 is worth 669.
                if(mode != 1) {
                    if(targets[i][1] == 1) {
                        targets[i][10] = 15;
                        targets[i][1] = 2; hitTarget = true;
                        if(targets[i][0] == 1) { // is mover
                            score += hitValue << 1;
                        }
                        hitX = targets[i][2] >> shift; hitY = targets[i][3] >> shift;
                        break;
                    }
                    break;
                } else {
                    // In mode 1 any touched target counts.
                    targets[i][10] = 15;
                    targets[i][1] = 2; hitTarget = true;
                    hitX = targets[i][2] >> shift; hitY = targets[i][3] >> shift;
                    break;
                }
                
            }
        }
    }

    /**
     * Scores the hit recorded by checkHit, updates the streak, spawns red bursts and grants extra
     * time by how soon after stateTime the marker was hit.
     */
    private void registerHit() {
        // The ball rebounds off the target at half speed.
        velY = -(velY >> 1);
        if(mode == 2) {
            score += hitValue;
        } else {
            score += hitValue;
        }

        // The streak grows only when the previous scoring hit came from the shot just before;
        // scoring on shots 1, 2 and 3 gives 1, 2 and 3.
        if(lastShot == shotCount - 1) {
            ++repeatHits;
        } else {
            repeatHits = 0;
        }
        lastShot = shotCount;

        spawnBurst(hitX, hitY);

        // A hit after a wall bounce wins over the streak, with effect 59 and one extra burst.
        // Otherwise streaks of 2, 3 and 4 or more give effects 54, 55 and 56 and one to three
        // extra bursts; mode 1 shows no effect.
        if(bounced) {
            GameScreen.addEffect(59, 0);
            spawnBurst(hitX, hitY);
        } else if(repeatHits == 2) {
            if(mode != 1) {
                GameScreen.addEffect(54, 0);
            }
            spawnBurst(hitX, hitY);
        } else if(repeatHits == 3) {
            if(mode != 1) {
                GameScreen.addEffect(55, 0);
            }
            spawnBurst(hitX, hitY); spawnBurst(hitX, hitY);
        } else if(repeatHits >= 4) {
            if(mode != 1) {
                GameScreen.addEffect(56, 0);
            }
            spawnBurst(hitX, hitY); spawnBurst(hitX, hitY); spawnBurst(hitX, hitY);
        }

        // The bonus is measured from when the marker appeared; a hit after the last window gets no
        // time and shows no ring.
        if(System.currentTimeMillis() - stateTime < hitWindows[LevelManager.stageIndex][0]) {
            timeLimit += 5;
            effectFrame = 0; effectTimer = 15;
            effectX = hitX;
            effectY = hitY - 24;
        } else if(System.currentTimeMillis() - stateTime < hitWindows[LevelManager.stageIndex][1]) {
            timeLimit += 3;
            effectFrame = 1; effectTimer = 15;
            effectX = hitX;
            effectY = hitY - 24;
        } else if(System.currentTimeMillis() - stateTime < hitWindows[LevelManager.stageIndex][2]) {
            ++timeLimit;
            effectFrame = 2; effectTimer = 15;
            effectX = hitX;
            effectY = hitY - 24;
        }
    }

    /**
     * Set when the round ends and reported by isFinished; bounced marks a wall bounce during the
     * current shot.
     */
    public boolean over;
    public boolean bounced;
    /**
     * Points per hit, set in startLevel by stage.
     */
    private int hitValue;
    /**
     * Draws one frame: camera, cursor sparkles, targets, kicker and ball through the renderer's
     * object list, then the bonus ring, aim crosshairs and HUD directly on g. The screenX and
     * screenY saved here are what update uses for mover wrap-around.
     */
    public final void paint(Graphics g, TileMapRenderer r) {

        try {
            g.setClip(0, 0, 176, 208);

        r.setGraphics(g);
            // The camera sits halfway between home and the cursor: with home x 100 and the cursor
            // at x 160 it centres at originX + 30, which gameCursor then clamps.
            screenX = GameScreen.gameCursor.clampX(originX + (((posX >> shift) - homeX) >> 1) );
            screenY = GameScreen.gameCursor.clampY(originY + (((posY >> shift) - homeY) >> 1) + 16);
            r.centerCamera(screenX, screenY);

        // Mode 2 draws every object with flip 1.
        if(mode == 2) {
            flip = 1;
        } else {
            flip = 0;
        }
        GameScreen.drawSparkles(
            r,
            posX >> shift,
            posY >> shift,
            cursorFrame,
            flip
        );
        for(int i = 0; i < targetCount; ++i) {
            if(targets[i][1] == 3) continue; // hide hidden
            // mark the active target
            if(mode != 1) if(targets[i][1] == 1) {
                r.addObjectRecord(GameScreen.blurryBallId, sparkFrame, flip, targets[i][2] >> shift, (targets[i][3] >> shift) - 1, r.objectSprites[GameScreen.blurryBallId].getWidth() >> 1, r.objectSprites[GameScreen.blurryBallId].getHeight() >> 1, 0, 0);
                sparkFrame = 0; //reset
            }
            // target
            if(targets[i][1] == 2) {
                    // A hit target is listed only when randomBelow(100) exceeds 50, so it flickers
                    // during its 15-frame delay.
                    if(GameScreen.randomBelow(100) > 50) {
                        if(targets[i][4] != 0) r.addObject(GameScreen.plus5Id, 1, flip, targets[i][2] >> shift, (targets[i][3] >> shift) - 12, r.objectSprites[GameScreen.plus5Id].getWidth() >> 1, r.objectSprites[GameScreen.plus5Id].getHeight() >> 1);
                        r.addObjectRecord(activeTargets[targets[i][9]][0], 0, flip, targets[i][2] >> shift, targets[i][3] >> shift, r.objectSprites[activeTargets[targets[i][9]][0]].getWidth() >> 1, r.objectSprites[activeTargets[targets[i][9]][0]].getHeight(), targets[i][4], 0);
                   }
            } else {
                // Airborne targets also carry the plus5 sprite 12 px above them; the target's
                // height goes to the renderer with the target's own record.
                if(targets[i][4] != 0) r.addObject(GameScreen.plus5Id, 1, flip, targets[i][2] >> shift, (targets[i][3] >> shift) - 12, r.objectSprites[GameScreen.plus5Id].getWidth() >> 1, r.objectSprites[GameScreen.plus5Id].getHeight() >> 1);
                r.addObjectRecord(activeTargets[targets[i][9]][0], 0, flip, targets[i][2] >> shift, targets[i][3] >> shift, r.objectSprites[activeTargets[targets[i][9]][0]].getWidth() >> 1, r.objectSprites[activeTargets[targets[i][9]][0]].getHeight(), targets[i][4], 0);
            }
        }
        r.addObject(GameScreen.isoReticuleId, 0, 0, homeX, homeY - 1, r.objectSprites[GameScreen.isoReticuleId].getWidth()>>1, r.objectSprites[GameScreen.isoReticuleId].getHeight()>>1); // stand
        // The kicker is replaced by gameCursor's figure: frame 2 during the lead-in, and the frame
        // from classify(score) once the round is over.
        if(state == 6 || state == 7) {
            GameScreen.gameCursor.paint(r, homeX, homeY, 2);
        } else if(state == 8) {
            GameScreen.gameCursor.paint(r, homeX, homeY, GameScreen.gameCursor.classify(score)); //gameover
        } else {
            r.addObjectAuto(faceId, faceFrame, 0, homeX, homeY);
        }

        r.addObject(GameScreen.ballShadowId, 0, 0, ballX >> shift, (ballY >> shift) - 2, r.objectSprites[GameScreen.ballShadowId].getWidth()>>1, r.objectSprites[GameScreen.ballShadowId].getHeight()>>1); // shadow
        r.addObjectPositioned(GameScreen.ballId, 0, 0, ballX >> shift, ballY >> shift, r.objectSprites[GameScreen.ballId].getWidth()>>1, r.objectSprites[GameScreen.ballId].getHeight(), lift); // ball
        // rebuild runs after every object is listed and before the ring and crosshairs, which are
        // painted straight onto g above the scene.
        r.rebuild();

        // always on top
        if(mode != 1 && effectTimer > 0) {
            // The ring lasts 15 paints. Its frame 0, 1 or 2 shows which hit window was met, and
            // its position is turned into screen pixels by subtracting the camera.
            --effectTimer;
            r.objectSprites[GameScreen.isoReticuleRingId].setFrame(effectFrame);
            r.objectSprites[GameScreen.isoReticuleRingId].setPosition(effectX - GameScreen.spriteBank.cameraX - (r.objectSprites[GameScreen.isoReticuleRingId].getWidth() >> 1), effectY - GameScreen.spriteBank.cameraY);
            r.objectSprites[GameScreen.isoReticuleRingId].paint(g);
        }

        // aim
        for(int i = 0; i < targetCount; ++i) {
            // Mode 1 aims at every visible target, other modes only at the marked one. The red
            // crosshair goes at GameScreen.gameCursor's cursor when computeAim returns true.
            if((mode == 1 && targets[i][1] != 3) || 
               (targets[i][1] == 1)) {
            // Uses the same camera offset as screenX, but without clamping.
            if(GameScreen.gameCursor.computeAim(
                    originX + (((posX >> shift) - homeX) >> 1),
                    originY + (((posY >> shift) - homeY) >> 1) + 16,
                    targets[i][2] >> shift,
                    targets[i][3] >> shift,
                    false
                )) {
                 g.setColor(0xFF0000); //red
                 g.drawArc(GameScreen.gameCursor.targetX - 6, GameScreen.gameCursor.targetY - 6, 12, 12, 0, 360);
                 g.drawLine(GameScreen.gameCursor.targetX - 8, GameScreen.gameCursor.targetY, GameScreen.gameCursor.targetX + 8, GameScreen.gameCursor.targetY);
                 g.drawLine(GameScreen.gameCursor.targetX, GameScreen.gameCursor.targetY - 8, GameScreen.gameCursor.targetX, GameScreen.gameCursor.targetY + 8);
            }
           }
        }

        // HUD outside mode 1 only: the help text, then the side panel during the 4 s lead-in, the
        // start signal while waiting, and remaining time and score during play.
        if(mode != 1) {
            if(introPending) {
                GameScreen.textRenderer.paint(g);
                GameScreen.drawHud(g, -1, 3);
            } else {
                if(state == 6) {
                    GameScreen.drawSidePanel(g, 45);
                } else if(state == 7) {
                    GameScreen.drawStartSignal(g);
                } else {
                    GameScreen.drawIndicators(
                        g,
                        timeLimit - elapsed,
                        score,
                        -1
                    );
                }
            }
        }

        } catch (Exception e) {}
    }

    /**
     * Two red particles at (x, y), both with negative y speed; the first has zero or positive x
     * speed and the second zero or negative, scaled by << 14.
     */
    private void spawnBurst(int x, int y) {
        // Burst of particles
            GameScreen.spriteBank.spriteBank.spawn(
                GameScreen.redPalette, x, y,
                GameScreen.randomBelow(6) << 14, -(GameScreen.randomBelow(15) + 15) << 14,
                10, 2
            );
            GameScreen.spriteBank.spriteBank.spawn(
                GameScreen.redPalette, x, y,
                (-GameScreen.randomBelow(15)) << 14, -(GameScreen.randomBelow(15) + 20) << 14,
                10, 2
            );
    }

    /**
     * Five grey particles scattered within 20 px of (x, y), each with a random sideways speed and
     * a negative y speed.
     */
    private void spawnDust(int x, int y) {
        GameScreen.spriteBank.spriteBank.spawn(
            GameScreen.greyPalette, x - 20 + GameScreen.randomBelow(40), y - 20 + GameScreen.randomBelow(40),
            (6 - GameScreen.randomBelow(12)) << 14, -(GameScreen.randomBelow(15) + 15) << 14,
            8, 2
        );
        GameScreen.spriteBank.spriteBank.spawn(
            GameScreen.greyPalette, x - 20 + GameScreen.randomBelow(40), y - 20 + GameScreen.randomBelow(40),
            (6 - GameScreen.randomBelow(12)) << 14, -(GameScreen.randomBelow(15) + 15) << 14,
            8, 2
        );
            GameScreen.spriteBank.spriteBank.spawn(
                GameScreen.greyPalette, x - 20 + GameScreen.randomBelow(40), y - 20 + GameScreen.randomBelow(40),
                (6 - GameScreen.randomBelow(12)) << 14, -(GameScreen.randomBelow(15) + 15) << 14,
                8, 2
            );
            GameScreen.spriteBank.spriteBank.spawn(
                GameScreen.greyPalette, x - 20 + GameScreen.randomBelow(40), y - 20 + GameScreen.randomBelow(40),
                (6 - GameScreen.randomBelow(12)) << 14, -(GameScreen.randomBelow(15) + 15) << 14,
                8, 2
            );
            GameScreen.spriteBank.spriteBank.spawn(
                GameScreen.greyPalette, x - 20 + GameScreen.randomBelow(40), y - 20 + GameScreen.randomBelow(40),
                (6 - GameScreen.randomBelow(12)) << 14, -(GameScreen.randomBelow(15) + 15) << 14,
                8, 2
            );
    }
}
