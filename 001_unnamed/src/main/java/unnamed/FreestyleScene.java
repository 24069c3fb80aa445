/*
 * Runs a timed arrow-matching minigame. Notes rise up a lane toward a hit line, and the player
 * presses the matching direction as each one passes it, while a looping pose animation read from a
 * track resource plays beside the lane. startLevel must be called first. After that, update drives
 * a phase machine whose play phase calls updateNotes, which judges input, fills a gauge and, when
 * the gauge is full, clears the lane and calls advanceStage. paint draws the same state and also
 * steps the slide-in, spark and particle animations. loadTrack, updateTimer and drawNote share
 * trackData, trackIndex and loopStart.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class FreestyleScene
    implements Scene
{

    /**
     * Frees every note slot regardless of position, so a new run starts with all ten slots empty
     * and updateNotes refills them on its next pass.
     */
    private void resetLanes()
    {
        clearLanes(false);
    }

    /**
     * Frees a slot by zeroing only its state column; the other columns are rewritten when
     * updateNotes reuses it. With offscreenOnly set, only slots whose y exceeds 272 are freed.
     */
    private void clearLanes(boolean offscreenOnly)
    {
        for(int i = 0; i < noteTable.length; i++)
            if(offscreenOnly)
            {
                if(noteTable[i][3] > 272)
                    noteTable[i][0] = 0;
            } else
            {
                noteTable[i][0] = 0;
            }

    }

    /**
     * Sets every counter the phase machine reads, so it must run before update or paint. x and y
     * anchor the pose animation and panel. level becomes difficultyFlags, whose bit 0 picks the
     * smaller clock bonus in advanceStage.
     */
    public final void startLevel(int x, int y, int level)
    {
        GameScreen.clearEffectPool();
        // The help card shows only while tutorial flag 5 is 0, and the flag is then set to 2, so
        // the card appears once; the scene stays paused until update sees the left key.
        if(LevelManager.tutorialFlags[5] == 0)
        {
            paused = true;
            GameScreen.gameMode.showHelpCard(112);
            LevelManager.tutorialFlags[5] = 2;
        }
        // Stage and lastStage get the same seed, so the advanceStage call below steps stage one
        // past lastStage without taking its stage-change branch. For example, index 1 gives stage
        // 4 and lastStage 3, and the HUD shows 4 - 3 = 1. An unlisted index keeps both values from
        // the previous run.
        label0:
        switch(LevelManager.stageIndex)
        {
        case 0:
            stage = 0;
            lastStage = 0;
            break;

        case 1:
            stage = 3;
            lastStage = 3;
            break;

        case 2:
            stage = 4;
            lastStage = 4;
            break;

        default:
            break label0;
        }
        clearCounter = 0;
        clearing = false;
        stageChanged = false;
        advanceStage();
        countdown = 35;
        // Always starts on song 1; later tracks are loaded by updateTimer after a stage change.
        loadTrack(1);
        difficultyFlags = level;
        phase = 0;
        finished = false;
        trackIndex = 0;
        pendingScore = 0;
        score = 0;
        originX = x;
        originY = y;
        panelX = originX + 44;
        panelY = originY - 32;
        slideOffset = -256;
        slideSpeed = 0;
        phaseStartTime = System.currentTimeMillis();
        baseInterval = 60;
        timerInterval = baseInterval;
        timerStart = System.currentTimeMillis();
        resetLanes();
        missMeter = 0;
        gauge = 0;
        clockLimit = 30;
        clockTicks = 0;
        laneSpeed = 0;
        // The stage index sets how much a closest hit fills the gauge and where the lane swing
        // starts; index 0 never moves the hit line because update skips the swing for it.
        if(LevelManager.stageIndex == 0)
        {
            hitPoints = 17;
            laneOffset = 0;
        } else
        if(LevelManager.stageIndex == 1)
        {
            hitPoints = 13;
            laneOffset = 5;
        } else
        {
            hitPoints = 16;
            laneOffset = 7;
        }
    }

    /**
     * Advances one frame through the phases in the order 0, 1, 4, 5, 3, 2. Phase 0 waits 3 s (6 s
     * in a bonus round), 1 waits for the shared start timer, 4 and 5 each last one call to reset
     * timing and trackIndex, 3 is play, and 2 holds the result for 2.5 s before finished is set.
     */
    public final void update()
    {
        // While paused, only the help text animates. Resuming restarts timerStart so paused time
        // is not counted against the current phase.
        if(paused)
        {
            GameScreen.textRenderer.tick();
            if(GameScreen.consumeLeft())
            {
                paused = false;
                timerStart = System.currentTimeMillis();
            }
            return;
        }
        switch(phase)
        {
        case 2:
            if(System.currentTimeMillis() - pauseStart > 2500L)
            {
                GameScreen.clearEffectPool();
                finished = true;
            }
            break;

        case 5:
            phase = 3;
            trackIndex = 0;
            break;

        case 4:
            phase = 5;
            phaseStartTime = System.currentTimeMillis();
            break;

        case 1:
            if(GameScreen.isTimerReady())
            {
                GameScreen.clearEffectPool();
                phase = 4;
                timerStart = System.currentTimeMillis();
                countdown = 35;
            }
            break;

        case 0:
            if(!GameProgress.bonusRound && System.currentTimeMillis() - timerStart > 3000L || GameProgress.bonusRound && System.currentTimeMillis() - timerStart > 6000L)
            {
                phase = 1;
                timerStart = System.currentTimeMillis();
            }
            break;

        case 3:
            // countdown gives 35 play updates after each start or stage clear before clock ticks
            // begin, and it freezes while clearing.
            if(!clearing && countdown > 0)
                countdown--;
            // Once countdown reaches 0 this counter ticks every 1.2 s outside clearing, and
            // passing clockLimit ends the run.
            if(System.currentTimeMillis() - timerStart > 1200L)
            {
                if(!clearing && !paused && countdown <= 0)
                    clockTicks++;
                timerStart = System.currentTimeMillis();
            }
            if(clockTicks > clockLimit)
            {
                phase = 2;
                pauseStart = System.currentTimeMillis();
            }
            // On stages other than index 0 the hit line swings like a spring, with laneSpeed
            // stepping toward the origin each update. Starting at offset 5 with speed 0, the
            // offsets run 4, 2, -1, -3, -4, -4, -3, -1, 2, 4, 5, 5, 4, so the line keeps
            // oscillating between -4 and 5.
            if(LevelManager.stageIndex != 0)
            {
                if(laneOffset > 0)
                    laneSpeed--;
                else
                    laneSpeed++;
                laneOffset += laneSpeed;
            }
            updateNotes();
            break;
        }
    }

    /**
     * The change branch runs only when stage moves past lastStage + 1, so the first call from
     * startLevel skips it. Later calls set stageChanged, so updateTimer swaps tracks at the next
     * loop end, and they grow clockLimit by 4 with difficulty bit 0 set or by 10 + 16 * stage
     * otherwise (stage 5 adds 90).
     */
    private void advanceStage()
    {
        stage++;
        if(stage > 1 && stage - 1 != lastStage)
        {
            stageChanged = true;
            if(timerInterval > 70)
                timerInterval -= 3;
            GameScreen.addEffect(78, 0);
            if((difficultyFlags & 1) > 0)
                clockLimit += 4;
            else
                clockLimit += 10 + (stage << 4);
        }
        // fallSpeed drops by one per stage from 40 (stage 11 gives 29) and is pinned at 25 from
        // stage 12 on.
        if(stage < 12)
            fallSpeed = 40 - stage;
        else
            fallSpeed = 25;
        combo = 0;
        missedNotes = 0;
        clearLanes(true);
    }

    /**
     * Runs once per play update: refills free slots, moves every note up the lane, judges input
     * against the pending note nearest the hit line, applies pendingScore, handles the full-gauge
     * clear, then advances the pose animation.
     */
    private void updateNotes()
    {
        // Gap between newly spawned notes: 72 at stage 0, shrinking by 2 per stage to a floor of
        // 48 from stage 12.
        spacing = 72 - (stage << 1);
        if(spacing < 48)
            spacing = 48;
        // maxY becomes the deepest live note (at least 240) plus one spacing, so new notes queue
        // below everything already in the lane.
        maxY = 240;
        for(int i = 0; i < noteTable.length; i++)
            if(noteTable[i][0] != 0 && noteTable[i][3] > maxY)
                maxY = noteTable[i][3];

        maxY += spacing;
        activeNotes = 0;
        for(int i = 0; i < noteTable.length; i++)
            if(noteTable[i][0] == 0)
            {
                // No notes spawn while clearing, which lets the lane empty so the clear can
                // finish.
                if(!clearing)
                {
                    // State 1 is a blank that moves with the others but is never drawn or judged,
                    // so it only keeps the spacing. Blanks become likelier as the threshold 1000 -
                    // 25 * stage falls, for example 900 at stage 4, and a positive spawnCooldown
                    // forces them.
                    if(spawnCooldown > 0 || GameScreen.randomBelow(1000) > 1000 - stage * 25)
                    {
                        noteTable[i][0] = 1;
                        spawnCooldown--;
                    } else
                    {
                        noteTable[i][0] = 2;
                    }
                    noteTable[i][1] = GameScreen.randomBelow(4);
                    noteTable[i][4] = 0;
                    noteTable[i][5] = 5 + (stage >> 2);
                    noteTable[i][2] = 132;
                    // Steps y from 52 by the note's own speed until it reaches maxY. At stage 4
                    // (speed 6, spacing 64, empty lane) maxY is 304, and y becomes 52 + 42 * 6 =
                    // 304.
                    for(noteTable[i][3] = 52; noteTable[i][3] < maxY; noteTable[i][3] += noteTable[i][5]);
                    maxY += spacing;
                }
            } else
            {
                // activeNotes counts slots occupied at the start of this pass, including ones
                // freed just below, so the clear waits one more update after the last note leaves.
                activeNotes++;
                if(clearing && (noteTable[i][3] > 240 || noteTable[i][3] < -32))
                    noteTable[i][0] = 0;
                noteTable[i][2] += noteTable[i][4];
                noteTable[i][3] -= noteTable[i][5];
                // A note past x 208 or above y -32 is freed and counted in missedNotes, whatever
                // its state.
                if(noteTable[i][2] > 208 || noteTable[i][3] < -32)
                {
                    noteTable[i][0] = 0;
                    missedNotes++;
                } else
                if(noteTable[i][3] < 52 + laneOffset - 24 && noteTable[i][0] == 2)
                {
                    missMeter += 8;
                    noteTable[i][0] = 6;
                    GameScreen.spawnEffect(60, 0, 0, -80);
                    pendingScore = -25;
                }
            }

        // A key press judges only the pending note nearest the hit line and only within 32 pixels;
        // otherwise it does nothing. All four key flags are cleared either way.
        if(GameScreen.prevPressed | GameScreen.nextPressed | GameScreen.leftPressed | GameScreen.rightPressed)
        {
            int nearest = -1;
            int nearestGap = 1000;
            for(int i = 0; i < noteTable.length; i++)
                if(noteTable[i][0] == 2 && Math.abs(52 + laneOffset - noteTable[i][3]) < nearestGap)
                {
                    nearest = i;
                    nearestGap = Math.abs(52 + laneOffset - noteTable[i][3]);
                }

            if(nearest > -1 && nearestGap <= 32)
            {
                // Direction 0 needs prev, 1 needs right, 2 needs next and 3 needs left.
                if(noteTable[nearest][1] == 0 && GameScreen.prevPressed || noteTable[nearest][1] == 1 && GameScreen.rightPressed || noteTable[nearest][1] == 2 && GameScreen.nextPressed || noteTable[nearest][1] == 3 && GameScreen.leftPressed)
                {
                    // Closer hits earn more. Under 8 pixels gives state 3, the full hitPoints, 30
                    // + 2 * stage points and a 12-frame spark; under 16 gives state 4, a quarter
                    // of hitPoints (17 gives 4) and 20 + stage points; under 24 gives state 5 and
                    // 10 points; 24 to 32 is a miss. With hitPoints 17, six closest hits fill the
                    // gauge (102).
                    if(nearestGap < 8)
                    {
                        sparkTimer = 12;
                        noteTable[nearest][0] = 3;
                        missMeter -= 0;
                        gauge += hitPoints;
                        pendingScore = 30 + (stage << 1);
                        GameScreen.spawnEffect(69, 2, 0, -80);
                    } else
                    if(nearestGap < 16)
                    {
                        sparkTimer = 5;
                        noteTable[nearest][0] = 4;
                        gauge += hitPoints >> 2;
                        pendingScore = 20 + stage;
                        GameScreen.spawnEffect(68, 2, 0, -80);
                    } else
                    if(nearestGap < 24)
                    {
                        noteTable[nearest][0] = 5;
                        pendingScore = 10;
                        GameScreen.spawnEffect(67, 2, 0, -80);
                    } else
                    {
                        noteTable[nearest][0] = 6;
                        missMeter += 8;
                    }
                } else
                {
                    noteTable[nearest][0] = 6;
                    missMeter += 8;
                }
            }
            GameScreen.prevPressed = false;
            GameScreen.rightPressed = false;
            GameScreen.nextPressed = false;
            GameScreen.leftPressed = false;
        }
        // Gains go to both score and combo; losses go only to combo, which is floored at 0.
        if(pendingScore > 0)
        {
            score += pendingScore;
            combo += pendingScore;
            pendingScore = 0;
        } else
        if(pendingScore < 0)
        {
            combo += pendingScore;
            pendingScore = 0;
            if(combo < 0)
                combo = 0;
        }
        // A full gauge switches on clearing. Once activeNotes reaches 0, 31 further updates pass
        // before the next stage starts with an empty gauge, a fresh 35-update countdown and three
        // particle bursts.
        if(gauge >= 100)
        {
            gauge = 100;
            if(clearing)
            {
                if(activeNotes == 0)
                {
                    clearCounter++;
                    if(clearCounter > 30)
                    {
                        clearing = false;
                        countdown = 35;
                        clearCounter = 0;
                        advanceStage();
                        gauge = 0;
                        spawnCooldown = 0;
                        GameProgress.spawnBurst(44, 168, 44, 168, 40);
                        GameProgress.spawnBurst(19, 168, 44, 168, 40);
                        GameProgress.spawnBurst(69, 168, 44, 168, 40);
                    }
                }
            } else
            {
                clearing = true;
            }
        }
        if(missMeter >= 100)
            missMeter = 100;
        else
        if(missMeter < 0)
            missMeter = 0;
        updateTimer(timerInterval);
    }

    /**
     * Steps one record (two ints) each time interval ms have passed. At the end of trackData it
     * wraps to loopStart, so records before the last type-3 record play once. A pending stage
     * change instead loads the new track, which restarts at record 0. animFrame cycles 0 to 3 on
     * the same clock.
     */
    public final void updateTimer(int interval)
    {
        if(System.currentTimeMillis() - phaseStartTime > interval)
        {
            phaseStartTime = System.currentTimeMillis();
            trackIndex += 2;
            if(trackIndex >= trackData.length)
            {
                trackIndex = loopStart;
                if(stageChanged)
                {
                    stageChanged = false;
                    loadTrack(stage);
                }
            }
            animFrame++;
            if(animFrame > 3)
                animFrame = 0;
        }
    }

    public final void paint(Graphics g, TileMapRenderer renderer)
    {
        int hitLineY = 52 + laneOffset;
        g.setClip(0, 0, 176, 208);
        renderer.setGraphics(g);
        renderer.centerCamera(panelX + slideOffset, panelY);
        // slideOffset eases in from -256: speed grows by 1 per frame up to 8, so after 36 frames
        // it is clamped to 0.
        if(slideOffset < 0)
        {
            if(slideSpeed < 8)
                slideSpeed++;
            slideOffset += slideSpeed;
            if(slideOffset > 0)
            {
                slideOffset = 0;
                slideSpeed = 0;
            }
        }
        // Keeps trackIndex inside trackData before drawNote reads both ints of the record.
        if(trackIndex >= trackData.length)
            trackIndex = loopStart;
        switch(phase)
        {
        case 0:
        case 1:
        case 4:
            GameScreen.gameCursor.paint(renderer, originX, originY, 3);
            break;

        case 5:
            GameScreen.gameCursor.paint(renderer, originX, originY, 3);
            break;

        case 2:
            GameScreen.gameCursor.paint(renderer, originX, originY, GameScreen.gameCursor.classify(score));
            break;

        case 3:
            // During the post-clear wait, cursor pose 6 replaces the track animation.
            if(clearing && clearCounter > 0)
                GameScreen.gameCursor.paint(renderer, originX, originY, 6);
            else
                drawNote(g, renderer, originX, originY, trackIndex);
            break;
        }
        renderer.rebuild();
        // Each edge of the box around hitLineY ± 16 is jittered separately by up to about half of
        // sparkTimer either way, and the box sits at x 108..156 plus half the remaining slide.
        shakeOffset = -(sparkTimer >> 1) + GameScreen.randomBelow(sparkTimer);
        GameScreen.drawLine(g, 108 - (slideOffset >> 1), hitLineY - 16 + shakeOffset, 156 - (slideOffset >> 1), hitLineY - 16 + shakeOffset);
        shakeOffset = -(sparkTimer >> 1) + GameScreen.randomBelow(sparkTimer);
        GameScreen.drawLine(g, 108 - (slideOffset >> 1), hitLineY + 16 + shakeOffset, 156 - (slideOffset >> 1), hitLineY + 16 + shakeOffset);
        shakeOffset = -(sparkTimer >> 1) + GameScreen.randomBelow(sparkTimer);
        GameScreen.drawLine(g, 108 - (slideOffset >> 1) + shakeOffset, hitLineY - 16, 108 - (slideOffset >> 1) + shakeOffset, hitLineY + 16);
        shakeOffset = -(sparkTimer >> 1) + GameScreen.randomBelow(sparkTimer);
        GameScreen.drawLine(g, 156 - (slideOffset >> 1) + shakeOffset, hitLineY - 16, 156 - (slideOffset >> 1) + shakeOffset, hitLineY + 16);
        // sparkTimer drops by one per paint, and bursts spawn only while it stays above 8, so 12
        // gives three bursts and 5 gives none.
        if(sparkTimer > 0)
        {
            sparkTimer--;
            if(sparkTimer > 8)
                GameProgress.spawnBurst(120 + GameScreen.randomBelow(24), hitLineY - 12 + GameScreen.randomBelow(24), 120 + GameScreen.randomBelow(24), hitLineY - 12 + GameScreen.randomBelow(24), 24);
        }
        GameProgress.updateParticles();
        GameProgress.drawParticles(g);
        // Only pending and judged notes (state 2 and up) are drawn: the square's colour shows the
        // judgement and the arrow's transform the direction.
        for(int i1 = 0; i1 < noteTable.length; i1++)
            if(noteTable[i1][0] >= 2)
            {
                switch(noteTable[i1][0])
                {
                case 3:
                    g.setColor(0xfdd923);
                    break;

                case 4:
                    g.setColor(17646);
                    break;

                case 5:
                case 6:
                    g.setColor(0xff0000);
                    break;

                default:
                    g.setColor(0xccccdd);
                    break;
                }
                g.fillRect(noteTable[i1][2] - 11, noteTable[i1][3] - 11, 22, 22);
                GameScreen.freestyleArrow.setRefPixelPosition(noteTable[i1][2], noteTable[i1][3]);
                switch(noteTable[i1][1])
                {
                case 0:
                    GameScreen.freestyleArrow.setTransform(0);
                    break;

                case 1:
                    GameScreen.freestyleArrow.setTransform(5);
                    break;

                case 2:
                    GameScreen.freestyleArrow.setTransform(3);
                    break;

                case 3:
                    GameScreen.freestyleArrow.setTransform(6);
                    break;
                }
                GameScreen.freestyleArrow.paint(g);
            }

        if(paused)
        {
            GameScreen.textRenderer.paint(g);
            GameScreen.drawHud(g, -1, 3);
            return;
        }
        if(phase == 0)
        {
            GameScreen.drawSidePanel(g, 47);
            return;
        }
        if(phase == 1)
        {
            GameScreen.drawStartSignalAt(g, 104);
            return;
        }
        // The gauge bar is gauge / 2 pixels wide, so a full gauge fills the 50-pixel box. The
        // stage number is stage - lastStage, and the clock shows ticks left.
        g.setColor(0xff00);
        g.fillRect(19 - (slideOffset >> 1), 168, gauge >> 1, 12);
        GameScreen.drawBox(g, 19 - (slideOffset >> 1), 168, 50, 12);
        GameScreen.drawIcon(g, 18, 43, -2, 17, 0);
        GameScreen.drawDigitRowAt(g, 37, 14, 2, 15, stage - lastStage, 2);
        GameScreen.drawIndicators(g, clockLimit - clockTicks, score, -1);
    }

    /**
     * Draws record idx as a shadow, a pose and, when the flag allows, a ball at noteX, noteY,
     * leaving the decoded fields in the public pose and ball fields.
     */
    public final void drawNote(Graphics g, TileMapRenderer renderer, int noteX, int noteY, int idx)
    {
        // The first int packs the sprite index (offset by noteOffset), the frame byte and two
        // signed offsets; the byte casts make 0xF0 read as -16. The second int holds the ball's
        // signed lift, the type byte and a flag byte.
        poseSprite = (0xff & trackData[idx] >> 24) + noteOffset;
        poseFrame = 0xff & trackData[idx] >> 16;
        offsetX = (byte)(0xff & trackData[idx] >> 8);
        offsetY = (byte)(0xff & trackData[idx] >> 0);
        ballLift = (byte)(0xff & trackData[idx + 1] >> 24);
        noteType = (byte)(0xff & trackData[idx + 1] >> 8);
        noteFlag = (byte)(0xff & trackData[idx + 1] >> 0);
        renderer.addObject(GameScreen.playerShadowId, 0, 0, noteX, noteY - 1, renderer.objectSprites[GameScreen.playerShadowId].getWidth() >> 1, renderer.objectSprites[GameScreen.playerShadowId].getHeight() >> 1);
        // Poses noteOffset, +5 and +6 are drawn as cursor pose 6 instead of their own sprite and
        // get no ball.
        if(poseSprite == noteOffset || poseSprite == noteOffset + 5 || poseSprite == noteOffset + 6)
        {
            GameScreen.gameCursor.paint(renderer, noteX, noteY - 8, 6);
        } else
        {
            if(noteType == 2)
                renderer.addObjectRotated(poseSprite, poseFrame, 0, noteX, noteY - 8, 2);
            else
                renderer.addObjectRotated(poseSprite, poseFrame, 0, noteX, noteY - 8, 0);
            // A zero flag byte adds the ball and its shadow at the record's offsets, raised by
            // ballLift.
            if(noteFlag == 0)
            {
                renderer.addObject(GameScreen.ballShadowId, 0, 0, noteX + offsetX, noteY + offsetY, renderer.objectSprites[GameScreen.ballShadowId].getWidth() >> 1, renderer.objectSprites[GameScreen.ballShadowId].getHeight());
                renderer.addObjectPositioned(GameScreen.ballId, animFrame, 0, noteX + offsetX, noteY + offsetY, renderer.objectSprites[GameScreen.ballId].getWidth() >> 1, renderer.objectSprites[GameScreen.ballId].getHeight(), ballLift);
            }
        }
    }

    /**
     * Maps a song id to a track number (ids 0, 3, 6 and 10 share track 3; 9 and unlisted ids use
     * 6). The file must begin with the header int, then a count n and n two-int records. A
     * swallowed exception leaves trackData as it was, or zero-filled past wherever reading
     * stopped.
     */
    public final void loadTrack(int songId)
    {
        int track;
        switch(songId)
        {
        case 0:
            track = 3;
            break;

        case 1:
            track = 1;
            break;

        case 2:
            track = 2;
            break;

        case 3:
            track = 3;
            break;

        case 4:
            track = 2;
            break;

        case 5:
            track = 4;
            break;

        case 6:
            track = 3;
            break;

        case 7:
            track = 5;
            break;

        case 8:
            track = 4;
            break;

        case 9:
            track = 6;
            break;

        case 10:
            track = 3;
            break;

        case 11:
            track = 4;
            break;

        default:
            track = 6;
            break;
        }
        loopStart = 0;
        try
        {
            DataInputStream is;
            // track data is only read when the file starts with the expected header
            if((is = new DataInputStream(getClass().getResourceAsStream((new StringBuffer()).append("/freestyle_0").append(track).append(".fs3").toString()))).readInt() == 0x13371337)
            {
                // The old array is dropped and collection requested before allocating, so both
                // need not be held at once.
                trackData = null;
                System.gc();
                int i = is.readInt();
                trackData = new int[i << 1];
                for(int l = 0; l < i << 1; l++)
                    trackData[l] = is.readInt();
            }
            is.close();
        }
        catch(Exception _ex) { }
        // The first pass counts type-1 records and sets loopStart to the last type-3 record (0 if
        // there is none); the second pass stores type-1 record indices. noteType serves as scratch
        // here.
        int l = 0;
        for(int i2 = 0; i2 < trackData.length; i2 += 2)
        {
            noteType = (byte)(0xff & trackData[i2 + 1] >> 8);
            if(noteType == 1)
                l++;
            if(noteType == 3)
                loopStart = i2;
        }

        beatIndices = new int[l];
        l = 0;
        for(int i1 = 0; i1 < trackData.length; i1 += 2)
        {
            noteType = (byte)(0xff & trackData[i1 + 1] >> 8);
            if(noteType == 1)
            {
                beatIndices[l] = i1;
                l++;
            }
        }

        // A new track plays from record 0, not from loopStart.
        trackIndex = 0;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final int getScore()
    {
        return score;
    }

    /**
     * Added to every pose index read from trackData.
     */
    public static int noteOffset;

    public int pendingScore;

    public int score;

    /**
     * Raised by 8 per miss, clamped to 0..100.
     */
    public int missMeter;

    /**
     * Points gained since the last stage change, cut by 25 per note that rises past the line
     * unhit.
     */
    public int combo;

    public int gauge;

    public int stage;

    public int hitPoints = 17;

    public int lastStage;

    /**
     * Makes updateTimer load the new stage's track at the next loop end.
     */
    public boolean stageChanged;

    public int activeNotes;

    public int clearCounter;

    public int countdown;

    public int clockTicks;

    /**
     * First int of the current record, stepped by 2.
     */
    public int trackIndex;

    public int[] trackData;

    private int loopStart;

    public int clockLimit;

    private int timerInterval;

    private int baseInterval;

    public int animFrame;

    public int originX;

    public int originY;

    public int panelX;

    public int slideOffset;

    public int slideSpeed;

    public int panelY;

    public int fallSpeed = 40;

    public boolean paused;

    public boolean finished;

    public boolean clearing;

    private int missedNotes;

    private int maxY;

    private int spacing;

    private int spawnCooldown;

    /**
     * Ten slots of six ints: state (0 free, 1 blank, 2 pending, 3/4/5 hit within 8/16/24 pixels, 6
     * missed), direction 0..3, x, y, x velocity and upward speed.
     */
    private int[][] noteTable = new int[10][6];

    public int ballLift;

    public int noteType;

    public int noteFlag;

    public int poseSprite;

    public int poseFrame;

    public int offsetX;

    public int offsetY;

    private int[] beatIndices;

    private int difficultyFlags;

    private int phase;

    private long phaseStartTime;

    private long timerStart;

    private long pauseStart;

    private int shakeOffset;

    private int sparkTimer;

    /**
     * Offset of the hit line from y 52.
     */
    private int laneOffset;

    private int laneSpeed;
}
