/*
 * Runs a timed ball-throwing mini-game in which a thrower at the bottom aims, sets power and
 * launches a ball up the field at ten slots, with platforms and hazards that bounce the ball, stop
 * it, lift it or blow it sideways. update drives a state machine, usually 10, 11, 1, 13, 8, 2, 3,
 * then 14 or 6, then 7. Along the way the camera sweeps up to show the formation and comes back,
 * aiming and power input are taken, and ball and slot physics are stepped each tick until the
 * throw ends. paint draws from the same shared fields and also writes the power-bar value into
 * ballVelY during state 3, which update reads on the confirm press. A round has up to two throws:
 * slots knocked down stay down, hits are scored when the round ends, and a new layout and
 * formation follow. A 1200 ms clock counts timeLeft down, and once it is out the pending points go
 * into score and isFinished reports true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen implements Scene {

   /**
    * Shared timestamp for three timers: the 1200 ms clock steps from it, state 10 waits 3000 ms
    * from it and state 13 waits 1500 ms from it. The camera states restart it, so the clock's next
    * step is counted from the moment aiming begins.
    */
   public long lastTickTime;
   /**
    * Anchor of the formation, set by buildPattern 256 px above the y it is given; every slot
    * position is an offset from it.
    */
   private int originX;
   private int originY;
   /**
    * Formation built last, read by buildRandomPattern to avoid a repeat; the initial -1 is
    * replaced by 0 when reset builds formation 0.
    */
   private int patternId = -1;
   /**
    * Current step of update's state machine. 12 is the value before reset runs: update has no case
    * for it, and paint draws only the text renderer and HUD for it.
    */
   private int state = 12;
   /**
    * World point the level was started from; the ball's start position, the camera rest position
    * and every layout offset are derived from it.
    */
   private int startX = 0;
   private int startY = 0;
   /**
    * Every per-slot array is sized from this at construction, so a later change would leave the
    * arrays at the old size.
    */
   private int slotCount = 10;
   /**
    * Points for each knocked slot; reset sets 75 for level type 10 and 50 otherwise.
    */
   private int pointValue = 50;
   /**
    * Slot positions in world pixels; a hit slot whose blink has ended is moved to (0, 0) and
    * settled.
    */
   private int[] slotX = new int[slotCount];
   private int[] slotY = new int[slotCount];
   /**
    * Height of a slot above its ground point, subtracted from y when drawn; a shadow is added
    * while it is above 0.
    */
   private int[] slotLift = new int[slotCount];
   private int[] targetX = new int[slotCount];
   private int[] targetY = new int[slotCount];
   /**
    * Slot velocities in eighths of a pixel per tick: each flight tick they lose 8 toward 0, gain
    * the tick's push and move the slot by value >> 3.
    */
   private int[] velX = new int[slotCount];
   private int[] velY = new int[slotCount];
   /**
    * Only ever increased by pushLift during flight and cleared in buildPattern; slotLift grows by
    * liftVel >> 3 per tick.
    */
   private int[] liftVel = new int[slotCount];
   /**
    * Impulses for one tick: zeroed at the start of each flight tick, rebuilt by checkSlotContact
    * and resolveSlotCollisions, then added to the velocities.
    */
   private int[] pushX = new int[slotCount];
   private int[] pushY = new int[slotCount];
   private int[] pushLift = new int[slotCount];
   /**
    * Set by lockSlots once a slot counts as knocked down. It survives both throws of a round and
    * only buildPattern clears it, so a round's score counts hits from both throws.
    */
   private boolean[] slotHit = new boolean[slotCount];
   /**
    * Set when the ball or a neighbour has pushed a slot hard enough; lockSlots turns every active
    * slot into a hit.
    */
   private boolean[] slotActive = new boolean[slotCount];
   private boolean[] fallDirectionSet = new boolean[slotCount];
   /**
    * Blink frames left for a hit slot; paint counts it down, and once it is below 1 update removes
    * the slot from play.
    */
   private int[] flashTimer = new int[slotCount];
   /**
    * Marks a slot already shoved by a neighbour, or removed after a hit, so resolveSlotCollisions
    * passes it on at most once; resetRound clears it for slots not yet hit.
    */
   private boolean[] slotSettled = new boolean[slotCount];
   /**
    * -1 keeps a standing slot from emitting particles; resolveSlotCollisions sets 10 on each tick
    * a slot is active, and paint spawns a blue particle when it reads 10.
    */
   private int[] blinkCounter = new int[slotCount];
   /**
    * Layout counter: layoutHazards increments it, so the first layout after reset is 1, and state
    * 11 draws the number while timerTicks is above 0.
    */
   private int phase = 0;
   /**
    * Seconds left, counted down by updateScoreTimer, raised by 5 for a full knock-down and capped
    * at 90 after every update.
    */
   public int timeLeft = 0;
   public boolean introActive = false;
   /**
    * Set to 20 at the start of a sweep and after a round's second throw, then counted down by
    * states 2, 8, 9 and 13; the layout number is shown only while it is above 0.
    */
   private int timerTicks = 0;
   /**
    * Row of FRAME_OFFSETS a slot is drawn with; row 0 is all zeros, so a slot that has not been
    * knocked is drawn exactly where it stands.
    */
   private int[] faceIndex = new int[slotCount];
   /**
    * Pair index into the slot's row, advanced once per flight tick up to 10; resolveSlotCollisions
    * resets it to 0 when it picks a row.
    */
   private int[] frameIndex = new int[slotCount];
   /**
    * Eight rows of eleven (dx, dy) pairs, read at [frame * 2] and [frame * 2 + 1] and added to a
    * slot's drawn position; for example row 4 at frame 3 adds (0, -22).
    */
   private final int[][] FRAME_OFFSETS = new int[][]{
      {  0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
      { -4, -2, -8, -4, -14, -7, -22, -11, -32, -16, -44, -22, -58, -29, -74, -37, -92, -46, -112, -56, 500, 500},
      { -4, -1, -8, -2, -14, -8, -22, -4, -32, 0, -44, 8, -58, 24, -74, 32, -92, 48, -112, 64, 500, 500},
      { -2, -4, -4, -8, -7, -14, -11, -22, -16, -32, -22, -44, -29, -58, -37, -74, -46, -92, -56, -112, 500, 500},
      {  0, -4, 0, -8, 0, -14, 0, -22, 0, -32, 0, -44, 0, -58, 0, -74, 0, -92, 0, -112, 500, 500},
      {  4, -2, 8, -4, 14, -7, 22, -11, 32, -16, 44, -22, 58, -29, 74, -37, 92, -46, 112, -56, 500, 500},
      {  4, -1, 8, -2, 14, -8, 22, -4, 32, 0, 44, 8, 58, 24, 74, 32, 92, 48, 112, 64, 500, 500},
      {  2, -4, 4, -8, 7, -14, 11, -22, 16, -32, 22, -44, 29, -58, 37, -74, 46, -92, 56, -112, 500, 500}
   };
   /**
    * Pool of ring effects with one entry per slot index; an entry is free while its fxLife is 0 or
    * less.
    */
   private int[] fxX = new int[slotCount];
   private int[] fxY = new int[slotCount];
   private int[] fxFrame = new int[slotCount];
   private int[] fxLife = new int[slotCount];
   private int[] fxVelX = new int[slotCount];
   private int[] fxVelY = new int[slotCount];
   /**
    * Number of hazard entries in use, out of the five the arrays hold; reset and layoutHazards set
    * it to 0 before a layout fills entries from 0 up.
    */
   private int hazardCount = 5;
   private int[] hazardX = new int[5];
   private int[] hazardY = new int[5];
   private int[] hazardType = new int[5];
   /**
    * Meaning depends on the hazard type: a packed open/close cycle for types 3 and 4, the bar
    * width for type 5, and for type 6 a countdown from 20 since the ball was last inside its
    * field.
    */
   private int[] hazardParam = new int[5];
   /**
    * Up to four rectangles given by centre and full size; layoutHazards zeroes all four first, and
    * an entry of width 0 draws no tiles.
    */
   private int[] platformX = new int[4];
   private int[] platformY = new int[4];
   private int[] platformW = new int[4];
   private int[] platformH = new int[4];
   /**
    * Ball ground point in world pixels; ballHeight is how far above it the ball flies, and the
    * sprite is raised by that much.
    */
   private int ballX = 0;
   private int ballY = 0;
   private int ballHeight = 0;
   /**
    * Ball position one step earlier; collision code uses it to tell a side hit from an end hit,
    * and paintBall draws the trail from the difference.
    */
   private int prevBallX = 0;
   private int prevBallY = 0;
   private int prevBallHeight = 0;
   /**
    * Ball velocities in eighths of a pixel per tick; a negative ballVelY carries the ball up the
    * field toward the slots.
    */
   private int ballVelX = 0;
   private int ballVelY = 0;
   private int ballVelZ = 0;
   /**
    * Ball sprite frame 0-3, cycled while the ball moves in flight and stepped by the thrower's
    * walk in state 2.
    */
   private int animFrame = 0;
   /**
    * Set to 10 when a throw ends. paint lowers it to 1 and draws the ball only on even values, so
    * the ball blinks four times and then stays hidden until resetRound sets 0.
    */
   private int flashCount = 0;
   /**
    * Frames state 14 waits before release after a full power bar; paint shows the bar only on even
    * values.
    */
   private int holdTicks = 0;
   /**
    * Set when a throw is over, because the ball stopped, left the view or fell into a pothole;
    * scoring then waits 1000 ms from hitTime.
    */
   private boolean throwEnded;
   /**
    * While false, the player can curve the ball and bounces add a kick; once true, the ball slows
    * by 4 per tick on each axis.
    */
   private boolean steeringOver = false;
   /**
    * -1 means no lock is waiting. A contact with a moving ball sets 20, and reaching 0 locks the
    * hits and runs triggerBonus; the end-of-throw check and triggerBonus also use it briefly as a
    * hit counter before setting -1 again.
    */
   private int countdown = -1;
   /**
    * Ticks during which checkSlotContact is skipped after a contact, so a slot the ball still
    * overlaps is not pushed again for 2 ticks.
    */
   private int cooldown = 0;
   /**
    * The ball's start x is startX + 4 - 88 + throwerX, so the ball moves with the thrower during
    * aiming.
    */
   private int throwerX = 0;
   /**
    * Screen y of the thrower's feet while the camera rests at startY - liftOffset.
    */
   private int throwerY = 0;
   /**
    * Sprite index of the thrower's current animation, switched between sidestepId and wallKickId;
    * transform is 2 while walking left and 0 otherwise.
    */
   private int charLayerIndex = 0;
   private int charFrame = 0;
   /**
    * Flips on every walking tick, so the walk animation and ball frame advance only on every
    * second tick.
    */
   private boolean toggle = false;
   public int transform;
   /**
    * Camera height above the rest position in 16 px steps: states 8, 9 and 13 place the camera at
    * startY - scrollCounter * 16 - liftOffset.
    */
   private int scrollCounter = 0;
   public int score = 0;
   /**
    * Points of a round's first throw, shown by the HUD added to score; when the round ends it is
    * replaced by the full count rather than added to it.
    */
   public int pendingScore = 0;
   /**
    * Throwing animation in flight: stateStep goes 0, 1, 2 and then -1 when done, and animStamp
    * times the 110 ms frame steps.
    */
   public long animStamp;
   public byte stateStep;
   public long hitTime;
   /**
    * Throws left in the current round, set back to 2 whenever a new layout starts.
    */
   public int throwsLeft;
   /**
    * Set by a strike on a round's first throw; the following round then scores pointValue * 2 per
    * hit.
    */
   public boolean bonusPending = false;
   /**
    * Grows by score / 1000 each time updateScoreTimer finds the clock at 0 outside the throw
    * states; a score of 2350 adds 2.
    */
   public int bonusCount;
   public boolean scoreReady;
   private int lockTimer = -1;
   /**
    * Copied from LevelManager.currentState by reset; 4, 10 and 12 select the clock, point value
    * and set of layouts.
    */
   private int levelType = 0;
   /**
    * Ticks during which bounceOffPlatforms and handleHazards are skipped after a hit: 1 after most
    * bounces, 3 after barriers and potholes, 6 over a ramp.
    */
   private int hitDelay = 0;
   /**
    * Sideways curve: it moves ballX by spinSpeed >> 12 pixels per tick, and bounce checks add
    * spinSpeed >> 10 to ballVelX to judge direction. Steering changes it by 1280 per tick, so
    * after 4 ticks it is 5120, one pixel per tick.
    */
   public int spinSpeed;
   /**
    * True for a tick in which the ball touched a slot; update then removes the curve.
    */
   public boolean touchedSlot = false;
   /**
    * Once the ball has touched a slot, the camera stops following the ball and climbs to the top
    * of the field instead.
    */
   public boolean scrolling = false;
   /**
    * Current layout: 0-2 for level type 4, 3-6 for type 10 and 7-10 for type 12.
    */
   private int hazardLayout = 0;
   private int lastHazardLayout = 0;
   private int layoutTries = 0;
   /**
    * True while a new layout still has to be shown by state 13's camera sweep; it is cleared after
    * the sweep, so later passes through 13 go straight to 8.
    */
   private boolean running = true;
   /**
    * How far the thrower, the ball start and the camera rest position are raised for the current
    * layout; only layouts 3, 5 and 11 set it above 0.
    */
   private int liftOffset = 0;
   /**
    * Scratch values paint uses to aim the blower particles.
    */
   private int dirX = 0;
   private int dirY = 0;
   /**
    * Squared pixel step of the ball in the last frame, set by paintBall to choose the trail
    * length.
    */
   public int ballSpeedSq;
   /**
    * Slot sprite and frame used by paint.
    */
   public int slotSpriteId;
   public int slotSpriteFrame;
   /**
    * On stage 2 paint counts this down from 3 to 0 and wraps it each frame.
    */
   public int animDir;


   /**
    * Becomes true only after the clock has run out and the pending points have been committed.
    */
   public final boolean isFinished() {
      return this.scoreReady;
   }

   /**
    * Committed points only; pendingScore is left out.
    */
   public final int getScore() {
      return this.score;
   }

   /**
    * Marks every active slot as hit and starts a 10-frame blink for it, which paint counts down.
    */
   private void lockSlots(int count) {
      this.lockTimer = 10;

      for(int slot = 0; slot < this.slotCount; ++slot) {
         if(this.slotActive[slot]) {
            this.slotHit[slot] = true;
            this.flashTimer[slot] = 10;
            --this.lockTimer;
         }
      }

   }

   /**
    * LevelManager.buffer[4] is set on the first call, so the intro text and sound play only once.
    */
   public final void startLevel(int x, int y, int mode) {
      // tutorialFlags[4] is 0 only before the first start; setting it to 2 makes later starts skip
      // help card 111. While introActive is set, update only ticks the text renderer until
      // GameScreen.consumeLeft returns true.
      if(LevelManager.tutorialFlags[4] == 0) {
         LevelManager.tutorialFlags[4] = 2;
         this.introActive = true;
         GameScreen.gameMode.showHelpCard(111);
         this.reset(x, y, mode, true);
      } else {
         this.reset(x, y, mode, false);
      }
   }

   /**
    * Puts the level in its starting state: clock and points from the level type, a fresh layout,
    * formation 0, the camera at rest and state 10, which waits 3000 ms before the start signal.
    */
   public final void reset(int x, int y, int mode, boolean withIntro) {
      GameScreen.clearEffectPool();
      this.phase = 0;
      this.levelType = LevelManager.currentState;
      this.pointValue = 50;
      this.timeLeft = 30;
      // Types 4 and 12 keep the defaults of 30 seconds at 50 points; type 10 gets 40 seconds at 75
      // points.
      switch(this.levelType) {
      case 4:
         this.timeLeft = 30;
         this.pointValue = 50;
         break;
      case 10:
         this.timeLeft = 40;
         this.pointValue = 75;
         break;
      case 12:
         this.timeLeft = 30;
         this.pointValue = 50;
      }

      this.lastTickTime = System.currentTimeMillis();
      this.state = 10;
      this.throwsLeft = 2;
      this.score = 0;
      this.pendingScore = 0;
      this.scrollCounter = 32;
      this.lastHazardLayout = 0;
      this.hazardLayout = 0;
      this.transform = 0;
      this.toggle = false;
      this.lockTimer = -1;
      this.hazardCount = 0;
      // Must come before the camera and ball lines below, because it sets liftOffset, which they
      // subtract.
      this.layoutHazards(x, y);
      // Formation 0 is always the first after reset; later rounds go through buildRandomPattern.
      this.buildPattern(x, y, 0);
      this.startX = x;
      this.startY = y;
      // The camera rests at startY - liftOffset, where the thrower appears throwerY pixels from
      // the top of the view.
      Camera.cameraY = this.startY - this.liftOffset;
      Camera.cameraX = this.startX;
      GameScreen.spriteBank.centerCamera(Camera.cameraX, Camera.cameraY);

      for(int slot = 0; slot < this.slotCount; ++slot) {
         this.fxLife[slot] = 0;
         this.faceIndex[slot] = 0;
         this.frameIndex[slot] = 0;
      }

      this.ballX = this.startX + 4;
      // The ball starts 59 px below startY (104 - 30 - 15), raised by liftOffset just as the
      // thrower is.
      this.ballY = this.startY + 104 - 30 - 15 - this.liftOffset;
      this.ballHeight = 0;
      this.animFrame = 0;
      this.prevBallX = this.ballX;
      this.prevBallY = this.ballY;
      this.prevBallHeight = this.ballHeight;
      this.ballVelX = 0;
      this.ballVelY = 0;
      this.ballVelZ = 0;
      this.spinSpeed = 0;
      this.flashCount = 0;
      this.holdTicks = 0;
      // throwerX is an x within the 176 px wide view, and 88 is its centre.
      this.throwerX = 88;
      this.throwerY = 178;
      this.charLayerIndex = GameScreen.sidestepId;
      this.transform = 0;
      this.charFrame = 0;
      this.scoreReady = false;
      this.throwEnded = false;
      this.steeringOver = false;
      this.hitDelay = 0;
      this.bonusPending = false;
   }

   /**
    * Used after a throw to detect a strike, meaning all slotCount slots are hit.
    */
   private boolean allSlotsHit() {
      for(int slot = 0; slot < this.slotCount; ++slot) {
         if(!this.slotHit[slot]) {
            return false;
         }
      }

      return true;
   }

   /**
    * Three yellow particles rising from the contact point, the last drifting left; the first is
    * shifted by 15 rather than 14, which doubles its speed scale, and lives 20 ticks instead of
    * 10.
    */
   private void spawnSparks(int x, int y) {
      GameScreen.spriteBank.spriteBank.spawn(GameScreen.yellowPalette, x, y, GameScreen.randomBelow(6) << 15, -(GameScreen.randomBelow(15) + 20) << 15, 20, 2);
      GameScreen.spriteBank.spriteBank.spawn(GameScreen.yellowPalette, x, y, GameScreen.randomBelow(6) << 14, -(GameScreen.randomBelow(15) + 15) << 14, 10, 2);
      GameScreen.spriteBank.spriteBank.spawn(GameScreen.yellowPalette, x, y, -GameScreen.randomBelow(15) << 14, -(GameScreen.randomBelow(15) + 20) << 14, 10, 2);
   }

   /**
    * The same three-particle burst in grey with a shorter life for the first particle, used for
    * bounces and potholes.
    */
   private void spawnDust(int x, int y) {
      GameScreen.spriteBank.spriteBank.spawn(GameScreen.greyPalette, x, y, GameScreen.randomBelow(6) << 15, -(GameScreen.randomBelow(15) + 20) << 15, 10, 2);
      GameScreen.spriteBank.spriteBank.spawn(GameScreen.greyPalette, x, y, GameScreen.randomBelow(6) << 14, -(GameScreen.randomBelow(15) + 15) << 14, 10, 2);
      GameScreen.spriteBank.spriteBank.spawn(GameScreen.greyPalette, x, y, -GameScreen.randomBelow(15) << 14, -(GameScreen.randomBelow(15) + 20) << 14, 10, 2);
   }

   // Picks a layout different from the previous one and places platforms and hazards for it.
   private void layoutHazards(int x, int y) {
      // Each layout starts with no lift; only some cases below set liftOffset.
      this.liftOffset = 0;
      // Counts layouts, so the number shown at the start signal rises by 1 per new layout.
      ++this.phase;
      // Makes the next pass through state 13 sweep the camera up to show the new layout.
      this.running = true;
      this.throwerX = 88;
      this.lastHazardLayout = this.hazardLayout;
      this.layoutTries = 0;

      // lastHazardLayout keeps the previous layout, and up to 10 draws are tried to get a different one.
      // For other level types hazardLayout stays 0 and the cap ends the loop.
      while(this.lastHazardLayout == this.hazardLayout && this.layoutTries++ < 10) {
         // Right after reset lastHazardLayout is 0, so for type 4 draws of 0 are retried and the
         // first layout is 1 or 2 unless all ten draws give 0.
         if(this.levelType == 4) {
            this.hazardLayout = GameScreen.randomBelow(3);
         } else if(this.levelType == 10) {
            this.hazardLayout = 3 + GameScreen.randomBelow(4);
         } else if(this.levelType == 12) {
            this.hazardLayout = 7 + GameScreen.randomBelow(4);
         } else {
            this.hazardLayout = 0;
         }
      }

      // Platforms and the hazard count are rebuilt from scratch; hazard entries past the new count
      // keep old values but are never read.
      this.hazardCount = 0;

      for(int index = 0; index < 4; ++index) {
         this.platformX[index] = 0;
         this.platformY[index] = 0;
         this.platformW[index] = 0;
         this.platformH[index] = 0;
      }

      switch(this.levelType) {
      case 4:
         switch(this.hazardLayout) {
         // Offsets from (x, y) are negative y, placing obstacles between the start point and the
         // formation at y - 256.
         case 0:
            this.platformX[0] = x;
            this.platformY[0] = y - 32;
            this.platformW[0] = 64;
            this.platformH[0] = 32;
            this.platformX[1] = x - 48;
            this.platformY[1] = y - 128;
            this.platformW[1] = 32;
            this.platformH[1] = 32;
            this.platformX[2] = x + 48;
            this.platformY[2] = y - 128;
            this.platformW[2] = 32;
            this.platformH[2] = 32;
            break;
         case 1:
            this.platformX[0] = x + 32;
            this.platformY[0] = y - 224;
            this.platformW[0] = 64;
            this.platformH[0] = 32;
            this.platformX[1] = x - 32;
            this.platformY[1] = y - 64;
            this.platformW[1] = 64;
            this.platformH[1] = 32;
            break;
         case 2:
            // Matches the number of hazard entries filled below; entries beyond it are ignored by
            // update and paint.
            this.hazardCount = 2;
            this.hazardX[0] = x;
            this.hazardY[0] = y - 96;
            this.hazardType[0] = 1;
            this.hazardX[1] = x;
            this.hazardY[1] = y - 32 - 16;
            this.hazardType[1] = 2;
            this.platformX[0] = x - 64 - 16;
            this.platformY[0] = y - 32 - 16;
            this.platformW[0] = 128;
            this.platformH[0] = 32;
            this.platformX[1] = x + 64 + 16;
            this.platformY[1] = y - 32 - 16;
            this.platformW[1] = 128;
            this.platformH[1] = 32;
         }
         break;
      case 10:
         switch(this.hazardLayout) {
         case 3:
            this.platformX[0] = x - 32;
            this.platformY[0] = y - 144;
            this.platformW[0] = 96;
            this.platformH[0] = 32;
            this.platformX[1] = x + 64;
            this.platformY[1] = y - 144;
            this.platformW[1] = 32;
            this.platformH[1] = 32;
            this.hazardCount = 3;
            this.hazardX[0] = x - 32;
            this.hazardY[0] = y - 64;
            this.hazardType[0] = 2;
            this.hazardX[1] = x + 32;
            this.hazardY[1] = y - 144;
            this.hazardType[1] = 3;
            this.hazardParam[1] = 0;
            // Type 6 entries use fixed world coordinates instead of offsets from x and y.
            this.hazardX[2] = 274;
            this.hazardY[2] = 615;
            this.hazardParam[2] = 0;
            this.hazardType[2] = 6;
            // Raises the thrower, ball start and camera by 50 px for this layout.
            this.liftOffset = 50;
            break;
         case 4:
            this.platformX[0] = x + 32;
            this.platformY[0] = y - 64;
            this.platformW[0] = 64;
            this.platformH[0] = 32;
            this.platformX[1] = x - 32;
            this.platformY[1] = y - 224;
            this.platformW[1] = 64;
            this.platformH[1] = 32;
            this.hazardCount = 2;
            this.hazardX[0] = 274;
            this.hazardY[0] = 615;
            this.hazardParam[0] = 0;
            this.hazardType[0] = 6;
            this.hazardX[1] = 370;
            this.hazardY[1] = 492;
            this.hazardParam[1] = 0;
            this.hazardType[1] = 6;
            break;
         case 5:
            this.platformX[0] = x - 48;
            this.platformY[0] = y - 64;
            this.platformW[0] = 96;
            this.platformH[0] = 32;
            this.platformX[1] = x + 64 + 16;
            this.platformY[1] = y - 64;
            this.platformW[1] = 32;
            this.platformH[1] = 32;
            this.platformX[2] = x - 64 - 16;
            this.platformY[2] = y - 192;
            this.platformW[2] = 32;
            this.platformH[2] = 32;
            this.platformX[3] = x + 48;
            this.platformY[3] = y - 192;
            this.platformW[3] = 96;
            this.platformH[3] = 32;
            this.hazardCount = 2;
            this.hazardX[0] = 370;
            this.hazardY[0] = 615;
            this.hazardParam[0] = 0;
            this.hazardType[0] = 6;
            this.hazardX[1] = 274;
            this.hazardY[1] = 492;
            this.hazardParam[1] = 0;
            this.hazardType[1] = 6;
            this.liftOffset = 60;
            break;
         case 6:
            this.platformX[0] = x - 64;
            this.platformY[0] = y - 64;
            this.platformW[0] = 64;
            this.platformH[0] = 32;
            this.platformX[1] = x + 64;
            this.platformY[1] = y - 64;
            this.platformW[1] = 64;
            this.platformH[1] = 32;
            this.platformX[2] = x;
            this.platformY[2] = y - 192;
            this.platformW[2] = 32;
            this.platformH[2] = 32;
            this.hazardCount = 1;
            this.hazardX[0] = 370;
            this.hazardY[0] = 615;
            this.hazardParam[0] = 0;
            this.hazardType[0] = 6;
         }
         break;
      case 12:
         switch(this.hazardLayout) {
         case 7:
            this.platformX[0] = x - 32;
            this.platformY[0] = y - 128;
            this.platformW[0] = 96;
            this.platformH[0] = 32;
            this.hazardCount = 2;
            this.hazardX[0] = x + 32;
            this.hazardY[0] = y - 128;
            this.hazardType[0] = 1;
            this.hazardX[1] = x;
            this.hazardY[1] = y - 64;
            this.hazardType[1] = 2;
            break;
         case 8:
            this.platformX[0] = x - 48;
            this.platformY[0] = y - 64;
            this.platformW[0] = 96;
            this.platformH[0] = 32;
            this.platformX[1] = x + 64;
            this.platformY[1] = y - 64;
            this.platformW[1] = 64;
            this.platformH[1] = 32;
            this.platformX[2] = x - 64 - 16;
            this.platformY[2] = y - 192;
            this.platformW[2] = 32;
            this.platformH[2] = 32;
            this.platformX[3] = x + 48;
            this.platformY[3] = y - 192;
            this.platformW[3] = 96;
            this.platformH[3] = 32;
            this.hazardCount = 1;
            this.hazardX[0] = x + 16;
            this.hazardY[0] = y - 64;
            this.hazardType[0] = 3;
            this.hazardParam[0] = 0;
            break;
         case 9:
            this.hazardCount = 3;
            this.hazardX[2] = x;
            this.hazardY[2] = y - 32 - 32;
            this.hazardType[2] = 3;
            this.hazardParam[2] = 0;
            this.hazardX[0] = x;
            this.hazardY[0] = y - 96 - 16;
            this.hazardType[0] = 1;
            this.hazardX[1] = x;
            this.hazardY[1] = y - 32 - 32 - 16;
            this.hazardType[1] = 2;
            this.platformX[0] = x - 64 - 16;
            this.platformY[0] = y - 32 - 32;
            this.platformW[0] = 128;
            this.platformH[0] = 32;
            this.platformX[1] = x + 64 + 16;
            this.platformY[1] = y - 32 - 32;
            this.platformW[1] = 128;
            this.platformH[1] = 32;
            break;
         case 10:
            this.platformX[0] = x - 48;
            this.platformY[0] = y - 96 + 32;
            this.platformW[0] = 64;
            this.platformH[0] = 32;
            this.platformX[1] = x + 48;
            this.platformY[1] = y - 96 + 32;
            this.platformW[1] = 64;
            this.platformH[1] = 32;
            this.hazardCount = 1;
            this.hazardX[0] = x;
            this.hazardY[0] = y - 96 + 32;
            this.hazardType[0] = 3;
            this.hazardParam[0] = 0;
            break;
         case 11:
            ++this.hazardCount;
            this.liftOffset = 128;
         }
      }

   }

   // Chooses a random formation that differs from the current one.
   private void buildRandomPattern(int x, int y) {
      // Example: with patternId 0 a draw of 0 becomes -1 and then 2, while with patternId 1 a draw
      // of 1 becomes 0; the result is always 0-2.
      int pattern;
      if((pattern = GameScreen.randomBelow(3)) == this.patternId) {
         pattern = this.patternId - 1;
      }

      if(pattern < 0) {
         pattern = 2;
      }

      this.buildPattern(x, y, pattern);
   }

   /**
    * Lays out the slots for formation 0-5 around (x, y - 256) and clears every per-slot motion,
    * hit and fall value, so a round starts with all slots standing. It also resets cooldown,
    * scrolling and pendingScore.
    */
   private void buildPattern(int x, int y, int pattern) {
      this.cooldown = 0;
      this.scrolling = false;
      this.pendingScore = 0;
      this.originX = x;
      this.originY = y - 256;

      for(int slot = 0; slot < this.slotCount; ++slot) {
         this.faceIndex[slot] = 0;
         this.frameIndex[slot] = 0;
         this.targetX[slot] = 0;
         this.targetY[slot] = 0;
         this.slotLift[slot] = 0;
         this.velX[slot] = 0;
         this.velY[slot] = 0;
         this.liftVel[slot] = 0;
         this.pushX[slot] = 0;
         this.pushY[slot] = 0;
         this.pushLift[slot] = 0;
         this.slotHit[slot] = false;
         this.slotActive[slot] = false;
         this.fallDirectionSet[slot] = false;
         this.flashTimer[slot] = 0;
         this.blinkCounter[slot] = -1;
         this.slotSettled[slot] = false;
      }

      this.patternId = pattern;
      switch(pattern) {
      case 0:
         // Formation 0: rows of 1, 2, 3 and 4 slots 18 px apart, slot 0 lowest and nearest the
         // thrower, with slots in a row 20 px apart.
         this.slotX[0] = this.originX;
         this.slotY[0] = this.originY - 30;
         this.slotX[1] = this.originX - 10;
         this.slotY[1] = this.originY - 30 - 18;
         this.slotX[2] = this.originX + 10;
         this.slotY[2] = this.originY - 30 - 18;
         this.slotX[3] = this.originX - 20;
         this.slotY[3] = this.originY - 30 - 36;
         this.slotX[4] = this.originX;
         this.slotY[4] = this.originY - 30 - 36;
         this.slotX[5] = this.originX + 20;
         this.slotY[5] = this.originY - 30 - 36;
         this.slotX[6] = this.originX - 20 - 10;
         this.slotY[6] = this.originY - 30 - 54;
         this.slotX[7] = this.originX - 10;
         this.slotY[7] = this.originY - 30 - 54;
         this.slotX[8] = this.originX + 10;
         this.slotY[8] = this.originY - 30 - 54;
         this.slotX[9] = this.originX + 20 + 10;
         this.slotY[9] = this.originY - 30 - 54;
         break;
      case 1:
         // Formation 1: slot 0 lowest, then rows of 2 and 3, with slots 6-9 in a single column
         // above the centre, 18 px apart.
         this.slotX[0] = this.originX;
         this.slotY[0] = this.originY - 30 + 36;
         this.slotX[1] = this.originX - 10;
         this.slotY[1] = this.originY - 30 + 18;
         this.slotX[2] = this.originX + 10;
         this.slotY[2] = this.originY - 30 + 18;
         this.slotX[3] = this.originX - 20;
         this.slotY[3] = this.originY - 30;
         this.slotX[4] = this.originX;
         this.slotY[4] = this.originY - 30;
         this.slotX[5] = this.originX + 20;
         this.slotY[5] = this.originY - 30;
         this.slotX[6] = this.originX;
         this.slotY[6] = this.originY - 30 - 18;
         this.slotX[7] = this.originX;
         this.slotY[7] = this.originY - 30 - 36;
         this.slotX[8] = this.originX;
         this.slotY[8] = this.originY - 30 - 54;
         this.slotX[9] = this.originX;
         this.slotY[9] = this.originY - 30 - 72;
         break;
      case 2:
         // Formation 2: slot 0 lowest, then slots staggered in 18 px rows out to 30 px either side
         // of the centre.
         this.slotX[0] = this.originX;
         this.slotY[0] = this.originY - 30 + 18;
         this.slotX[1] = this.originX - 10;
         this.slotY[1] = this.originY - 30;
         this.slotX[2] = this.originX + 10;
         this.slotY[2] = this.originY - 30;
         this.slotX[3] = this.originX - 20;
         this.slotY[3] = this.originY - 30 - 18;
         this.slotX[4] = this.originX;
         this.slotY[4] = this.originY - 30 - 36;
         this.slotX[5] = this.originX + 20;
         this.slotY[5] = this.originY - 30 - 18;
         this.slotX[6] = this.originX - 20 - 10;
         this.slotY[6] = this.originY - 30 - 36;
         this.slotX[7] = this.originX - 10;
         this.slotY[7] = this.originY - 30 - 54;
         this.slotX[8] = this.originX + 10;
         this.slotY[8] = this.originY - 30 - 54;
         this.slotX[9] = this.originX + 20 + 10;
         this.slotY[9] = this.originY - 30 - 36;
         break;
      case 3:
         // Formation 3: rows of 4, 3, 2 and 1 slots 20 px apart, starting at originX and extending
         // right; formation 4 mirrors it to the left.
         this.slotX[0] = this.originX;
         this.slotY[0] = this.originY - 30;
         this.slotX[2] = this.originX + 20;
         this.slotY[2] = this.originY - 30;
         this.slotX[5] = this.originX + 40;
         this.slotY[5] = this.originY - 30;
         this.slotX[9] = this.originX + 60;
         this.slotY[9] = this.originY - 30;
         this.slotX[1] = this.originX;
         this.slotY[1] = this.originY - 30 - 18;
         this.slotX[4] = this.originX + 20;
         this.slotY[4] = this.originY - 30 - 18;
         this.slotX[8] = this.originX + 40;
         this.slotY[8] = this.originY - 30 - 18;
         this.slotX[3] = this.originX;
         this.slotY[3] = this.originY - 30 - 36;
         this.slotX[7] = this.originX + 20;
         this.slotY[7] = this.originY - 30 - 36;
         this.slotX[6] = this.originX;
         this.slotY[6] = this.originY - 30 - 54;
         break;
      case 4:
         this.slotX[0] = this.originX;
         this.slotY[0] = this.originY - 30;
         this.slotX[2] = this.originX - 20;
         this.slotY[2] = this.originY - 30;
         this.slotX[5] = this.originX - 40;
         this.slotY[5] = this.originY - 30;
         this.slotX[9] = this.originX - 60;
         this.slotY[9] = this.originY - 30;
         this.slotX[1] = this.originX;
         this.slotY[1] = this.originY - 30 - 18;
         this.slotX[4] = this.originX - 20;
         this.slotY[4] = this.originY - 30 - 18;
         this.slotX[8] = this.originX - 40;
         this.slotY[8] = this.originY - 30 - 18;
         this.slotX[3] = this.originX;
         this.slotY[3] = this.originY - 30 - 36;
         this.slotX[7] = this.originX - 20;
         this.slotY[7] = this.originY - 30 - 36;
         this.slotX[6] = this.originX;
         this.slotY[6] = this.originY - 30 - 54;
         break;
      case 5:
         this.slotX[0] = this.originX;
         this.slotY[0] = this.originY - 30;
         this.slotX[1] = this.originX - 10;
         this.slotY[1] = this.originY - 30 - 18;
         this.slotX[2] = this.originX + 10;
         this.slotY[2] = this.originY - 30 - 18;
         this.slotX[3] = this.originX - 20;
         this.slotY[3] = this.originY - 30 - 36;
         this.slotX[4] = this.originX;
         this.slotY[4] = this.originY - 30 - 36;
         this.slotX[5] = this.originX + 20;
         this.slotY[5] = this.originY - 30 - 36;
         this.slotX[6] = this.originX - 20 - 10;
         this.slotY[6] = this.originY - 30 - 54;
         this.slotX[7] = this.originX - 10;
         this.slotY[7] = this.originY - 30 - 54;
         this.slotX[8] = this.originX + 10;
         this.slotY[8] = this.originY - 30 - 54;
         this.slotX[9] = this.originX + 20 + 10;
         this.slotY[9] = this.originY - 30 - 54;
      }

      for(int slot = 0; slot < this.slotCount; ++slot) {
         this.targetX[slot] = this.slotX[slot];
         this.targetY[slot] = this.slotY[slot];
      }

   }

   /**
    * Starts the next throw from the current throwerX. Slots already hit stay settled, while the
    * others can be struck again. state is left at 7.
    */
   private void resetRound() {
      this.scrolling = false;
      this.toggle = false;
      this.throwerY = 178;
      this.charLayerIndex = GameScreen.sidestepId;
      this.transform = 0;
      this.charFrame = 0;
      this.throwEnded = false;
      this.steeringOver = false;
      // With throwerX at its centre value 88, this gives startX + 4, the same as reset.
      this.ballX = this.startX + 4 - 88 + this.throwerX;
      this.ballY = this.startY + 104 - 30 - 15 - this.liftOffset;
      this.ballHeight = 0;
      this.animFrame = 0;
      this.prevBallX = this.ballX;
      this.prevBallY = this.ballY;
      this.prevBallHeight = this.ballHeight;
      this.ballVelX = 0;
      this.ballVelY = 0;
      this.ballVelZ = 0;
      this.spinSpeed = 0;
      this.flashCount = 0;
      this.holdTicks = 0;

      // Slots still standing can be shoved by neighbours again on the next throw, while hit slots
      // stay settled and are not pushed.
      for(int slot = 0; slot < this.slotCount; ++slot) {
         if(!this.slotHit[slot]) {
            this.slotSettled[slot] = false;
         }
      }

      this.hitDelay = 0;
   }

   /**
    * Takes the first free pool entry and quarters the velocity, so -12 becomes -3; if every entry
    * is busy the effect is dropped. Entries live 12 flight ticks and move by their velocity each
    * tick.
    */
   private void spawnParticle(int x, int y, int velocityX, int velocityY, int frame) {
      for(int index = 0; index < this.slotCount; ++index) {
         if(this.fxLife[index] <= 0) {
            this.fxX[index] = x;
            this.fxY[index] = y;
            this.fxVelX[index] = velocityX >> 2;
            this.fxVelY[index] = velocityY >> 2;
            this.fxFrame[index] = frame;
            this.fxLife[index] = 12;
            break;
         }
      }

   }

   /**
    * Advances the cycle of each type 3 and 4 hazard once per tick: closed for 11 ticks, widening
    * by 1 per tick to 18, open for 15 ticks, then narrowing back to 0. Phases 0 and 2 count in
    * bits 10 and up, so adding 1024 counts a tick without touching the width.
    */
   private void animateHazards() {
      for(int index = 0; index < this.hazardCount; ++index) {
         switch(this.hazardType[index]) {
         case 3:
         case 4:
            // bits 8-9 hold the animation phase, the low byte the opening width
            switch(this.hazardParam[index] >> 8 & 3) {
            case 0:
               this.hazardParam[index] += 1024;
               if(this.hazardParam[index] >> 10 > 10) {
                  this.hazardParam[index] = 256;
               }
               break;
            case 1:
               if((++this.hazardParam[index] & 255) > 18) {
                  // 530 is phase 2 (512) with width 18.
                  this.hazardParam[index] = 530;
               }
               break;
            case 2:
               this.hazardParam[index] += 1024;
               if(this.hazardParam[index] >> 10 > 14) {
                  // 786 is phase 3 (768) with width 18.
                  this.hazardParam[index] = 786;
               }
               break;
            case 3:
               // Lowering width 0 borrows from the phase bits, giving 767 with a low byte of 255,
               // which restarts the cycle at 0.
               if((--this.hazardParam[index] & 255) > 18) {
                  this.hazardParam[index] = 0;
               }
            }
         }
      }

   }

   /**
    * Spreads motion between slots and decides which slots are moving. A pair closer than 12 px on
    * both axes passes the first slot's velocity to the second, once per throw through slotSettled,
    * along with a quarter recoil on the first and a 16 px shove away from it. Any slot that is
    * already active, or whose push reaches 40 on an axis, becomes active and gets lift. Weaker
    * pushes on standing slots are dropped.
    */
   private void resolveSlotCollisions() {
      for(int slot = 0; slot < this.slotCount; ++slot) {
         for(int other = 0; other < this.slotCount; ++other) {
            if(slot != other && !this.slotSettled[other] && Math.abs(this.slotX[slot] - this.slotX[other]) < 12 && Math.abs(this.slotY[slot] - this.slotY[other]) < 12) {
               this.slotSettled[other] = true;
               this.pushX[other] += this.velX[slot];
               this.pushY[other] += this.velY[slot];
               // Precedence makes this (|velX / 2| + |velY|) >> 3; velX 64 and velY -80 add (32 +
               // 80) >> 3 = 14.
               this.pushLift[other] += Math.abs(this.velX[slot] >> 1) + Math.abs(this.velY[slot]) >> 3;
               this.pushX[slot] += -(this.velX[slot] >> 2);
               this.pushY[slot] += -(this.velY[slot] >> 2);
               if(this.slotX[slot] < this.slotX[other]) {
                  this.pushX[other] += 16;
               }

               if(this.slotX[slot] > this.slotX[other]) {
                  this.pushX[other] -= 16;
               }
            }
         }
      }

      for(int slot = 0; slot < this.slotCount; ++slot) {
         // Example: a push of (20, -30) on a standing slot is under 40 on both axes and is
         // dropped.
         if(Math.abs(this.pushX[slot]) < 40 && Math.abs(this.pushY[slot]) < 40 && !this.slotActive[slot]) {
            this.pushX[slot] = 0;
            this.pushY[slot] = 0;
            this.pushLift[slot] = 0;
         } else {
            this.blinkCounter[slot] = 10;
            this.slotActive[slot] = true;
            // The fall direction comes from which side of the ball the slot stands. Rows 1-3 of
            // FRAME_OFFSETS move left, row 4 straight up and rows 5-7 right. fallDirectionSet is set only
            // while timeLeft is above 0, so with the clock at 0 the direction is picked again
            // on every tick.
            if(!this.fallDirectionSet[slot]) {
               if(this.timeLeft > 0) {
                  this.fallDirectionSet[slot] = true;
               }

               this.frameIndex[slot] = 0;
               if(this.slotX[slot] < this.ballX - 2) {
                  this.faceIndex[slot] = 1 + GameScreen.randomBelow(3);
               } else if(this.slotX[slot] > this.ballX + 2) {
                  this.faceIndex[slot] = 5 + GameScreen.randomBelow(3);
               } else {
                  this.faceIndex[slot] = 4;
               }
            }

            // Lift follows vertical motion; pushY + velY of -100 gives a lift push of 50.
            this.pushLift[slot] = Math.abs(this.pushY[slot] + this.velY[slot]) >> 1;
         }

         // The sideways push for this tick is held within ±96.
         if(this.pushX[slot] > 96) {
            this.pushX[slot] = 96;
         }

         if(this.pushX[slot] < -96) {
            this.pushX[slot] = -96;
         }
      }

   }

   /**
    * Runs every 1200 ms. While timeLeft is above 0 it counts down, pausing while a ball that
    * has lost control still moves faster than 4 vertically. At 0, outside states 6, 7 and 14, the
    * pending points go into score and scoreReady is set.
    */
   private void updateScoreTimer() {
      if(System.currentTimeMillis() - this.lastTickTime > 1200L) {
         this.lastTickTime = System.currentTimeMillis();
         if(this.timeLeft <= 0) {
            // States 6, 7 and 14 mean a throw is in progress; the end-of-throw code settles that
            // throw and commits the points itself.
            if(this.state != 7 && this.state != 6 && this.state != 14) {
               this.score += this.pendingScore;
               this.pendingScore = 0;
               this.scoreReady = true;
               // Example: a final score of 2350 adds 2.
               this.bonusCount += this.score / 1000;
            }
         } else if(!this.steeringOver || Math.abs(this.ballVelY) <= 4) {
            --this.timeLeft;
         }
      }

   }

   /**
    * Pushes each slot the ball overlaps within 14 px across and 10 px along the field while the
    * ball is lower than 20. The push combines the ball's curve, its forward speed and a shove away
    * from its centre. The contact also marks the slot active, starts the camera climb and arms
    * countdown.
    */
   private void checkSlotContact() {
      for(int slot = 0; slot < this.slotCount; ++slot) {
         if(Math.abs(this.slotX[slot] - this.ballX) < 14 && Math.abs(this.slotY[slot] - this.ballY) < 10 && this.ballHeight < 20) {
            // Precedence makes this ((ballVelX + spinSpeed) >> 8) * 3 >> 2; ballVelX 0 with
            // spinSpeed 2560 gives 10 * 3 >> 2 = 7.
            this.pushX[slot] += (this.ballVelX + this.spinSpeed >> 8) * 3 >> 2;
            // A fast ball gives up 20 of its speed: ballVelY -80 adds -60.
            if(this.ballVelY < -20) {
               this.pushY[slot] += this.ballVelY + 20;
            } else {
               this.pushY[slot] += this.ballVelY;
            }

            // Half the offset from the ball plus up to 3 at random, so slots off the ball's line
            // are pushed outward.
            this.pushX[slot] += this.slotX[slot] - this.ballX >> 1;
            if(this.ballX < this.slotX[slot]) {
               this.pushX[slot] -= GameScreen.randomBelow(4);
            }

            if(this.ballX > this.slotX[slot]) {
               this.pushX[slot] += GameScreen.randomBelow(4);
            }

            this.slotActive[slot] = true;
            Math.abs(this.pushY[slot]);
            Math.abs(this.pushX[slot]);
            this.touchedSlot = true;
            this.scrolling = true;
            // A contact below 60 upward speed ends steering; a faster ball keeps its curve after
            // the hit.
            if(this.ballVelY > -60) {
               this.steeringOver = true;
            }

            if(this.ballVelY < -20) {
               this.spawnSparks(this.ballX, this.ballY - this.ballHeight);
            }

            if(Math.abs(this.ballVelY) > 0) {
               // Each contact with a moving ball restarts the 20-tick wait before the hits are
               // locked.
               this.countdown = 20;
            }

            // Contacts are ignored for the next 2 ticks.
            this.cooldown = 2;
         }
      }

   }

   /**
    * This is called when countdown has just reached 0, so it counts hit slots from zero. A count
    * of 10 means every slot is down. throwsLeft == 2 means this was the first throw. Both branches add
    * 5 to the clock, which update caps at 90.
    */
   private void triggerBonus() {
      for(int slot = 0; slot < this.slotCount; ++slot) {
         if(this.slotHit[slot]) {
            ++this.countdown;
         }
      }

      if(this.countdown == 10) {
         if(this.throwsLeft == 2) {
            GameScreen.addEffect(63, 0);
            // Both branches play the same bursts and ring and add the same 5 seconds; only the
            // effect id differs.
            GameProgress.spawnBurst(88, 104, -88, 26, 40);
            GameProgress.spawnBurst(66, 104, 264, 26, 40);
            GameProgress.spawnBurst(110, 104, -88, 26, 40);
            GameProgress.scatterParticles();
            this.spawnParticle(Camera.cameraX, Camera.cameraY - 16 - 4, GameScreen.randomBelow(16) - 8, -8 - GameScreen.randomBelow(8), 0);
            this.timeLeft += 5;
         } else {
            GameScreen.addEffect(64, 0);
            GameProgress.spawnBurst(88, 104, -88, 26, 40);
            GameProgress.spawnBurst(66, 104, 264, 26, 40);
            GameProgress.spawnBurst(110, 104, -88, 26, 40);
            GameProgress.scatterParticles();
            this.spawnParticle(Camera.cameraX, Camera.cameraY - 16 - 4, GameScreen.randomBelow(16) - 8, -8 - GameScreen.randomBelow(8), 0);
            this.timeLeft += 5;
         }
      }

      this.countdown = -1;
   }

   /**
    * Bounces the ball off the first platform whose box, widened by half the ball sprite's width,
    * holds both the ground point and the raised ball while the ball is lower than 17. A ball whose
    * raised y was already inside the platform's y span one step earlier came in from the side and
    * bounces sideways; otherwise it bounces along y. While steering is still on, the speeds are
    * then damped by 5 and steering ends once vertical speed is under 40.
    */
   private void bounceOffPlatforms() {
      for(int index = 0; index < 4; ++index) {
         if(Math.abs(this.ballX - this.platformX[index]) < (this.platformW[index] >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
            && Math.abs(this.ballY - this.platformY[index]) < (this.platformH[index] >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
            && Math.abs(this.ballY - this.ballHeight - this.platformY[index]) < (this.platformH[index] >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1) && this.ballHeight < 17) {
            // prevBallY - prevBallHeight is where the ball was drawn one step earlier.
            if(this.prevBallY - this.prevBallHeight >= this.platformY[index] - (this.platformH[index] >> 1) && this.prevBallY - this.prevBallHeight <= this.platformY[index] + (this.platformH[index] >> 1)) {
               // ballVelX + (spinSpeed >> 10) is the combined sideways motion used to judge which
               // way the ball is heading.
               if(this.prevBallX < this.platformX[index] && this.ballVelX + (this.spinSpeed >> 10) < 0) {
                  this.ballVelX = -this.ballVelX;
                  if(!this.steeringOver) {
                     this.ballVelX -= 48;
                     this.spinSpeed = -this.spinSpeed;
                  }

                  this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               } else if(this.ballX > this.platformX[index] && this.ballVelX + (this.spinSpeed >> 10) > 0) {
                  this.ballVelX = -this.ballVelX;
                  if(!this.steeringOver) {
                     this.ballVelX += 48;
                     this.spinSpeed = -this.spinSpeed;
                  }

                  this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               } else {
                  this.ballVelX = -this.ballVelX;
                  if(!this.steeringOver) {
                     // With steering on, ballVelX 10 and no spin flips to -10, is under 32, and so
                     // becomes -42.
                     if(Math.abs(this.ballVelX + (this.spinSpeed >> 10)) < 32) {
                        if(this.ballVelX + (this.spinSpeed >> 10) > 0) {
                           this.ballVelX += 32;
                        } else {
                           this.ballVelX -= 32;
                        }
                     }

                     this.spinSpeed = -this.spinSpeed;
                  }

                  this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               }
            } else {
               this.ballVelY = -this.ballVelY;
               this.spawnDust(this.ballX, this.ballY - this.ballHeight);
            }

            // Platform tests are skipped next tick, giving the ball one step to leave the
            // platform.
            this.hitDelay = 1;
            if(!this.steeringOver) {
               if(Math.abs(this.ballVelY) < 40) {
                  this.steeringOver = true;
               }

               // Damping by 5 toward 0, snapping to 0 within ±4: 23 becomes 18 and -3 becomes 0.
               if(this.ballVelX > 4) {
                  this.ballVelX -= 5;
               } else if(this.ballVelX < -4) {
                  this.ballVelX += 5;
               } else {
                  this.ballVelX = 0;
               }

               if(this.ballVelY > 4) {
                  this.ballVelY -= 5;
               } else if(this.ballVelY < -4) {
                  this.ballVelY += 5;
               } else {
                  this.ballVelY = 0;
               }
            }
            break;
         }
      }

   }

   /**
    * Applies each hazard in use to the ball by type. Type 0 bounces it, 1 stops it and ends the
    * throw, 2 sends it into the air, 3 bounces it off the halves of an opening barrier, 5 bounces
    * it off a bar hazardParam wide, and 6 blows it sideways. update skips this call while hitDelay
    * is above 0.
    */
   private void handleHazards() {
      for(int index = 0; index < this.hazardCount; ++index) {
         switch(this.hazardType[index]) {
         case 0:
            if(Math.abs(this.ballX - this.hazardX[index]) < (GameScreen.spriteBank.objectSprites[GameScreen.barrierId].getWidth() >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
               && Math.abs(this.ballY - this.hazardY[index]) < (GameScreen.spriteBank.objectSprites[GameScreen.barrierId].getHeight() >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() >> 1)
               && Math.abs(this.ballY - this.ballHeight - this.hazardY[index]) < (GameScreen.spriteBank.objectSprites[GameScreen.barrierId].getHeight() >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() >> 1)) {
               // Closer than one full barrier width, the hit flips vertical speed; the sideways
               // cases apply only beyond that.
               if(Math.abs(this.ballX - this.hazardX[index]) < GameScreen.spriteBank.objectSprites[GameScreen.barrierId].getWidth()) {
                  this.ballVelY = -this.ballVelY;
                  this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               } else if(this.ballX < this.hazardX[index] && this.ballVelX + (this.spinSpeed >> 10) < 0) {
                  this.ballVelX -= this.ballVelX - 5;
               } else if(this.ballX > this.hazardX[index] && this.ballVelX + (this.spinSpeed >> 10) > 0) {
                  this.ballVelX += this.ballVelX + 5;
               } else {
                  this.ballVelX = -this.ballVelX;
                  this.spinSpeed = -this.spinSpeed;
               }

               this.hitDelay = 3;
            }
            break;
         case 1:
            if(Math.abs(this.ballX - this.hazardX[index]) < (GameScreen.spriteBank.objectSprites[GameScreen.potholeId].getWidth() >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
               && Math.abs(this.ballY - this.hazardY[index]) < (GameScreen.spriteBank.objectSprites[GameScreen.potholeId].getHeight() >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() >> 1) && this.ballHeight < 4) {
               this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               this.spawnDust(this.ballX + (GameScreen.randomBelow(16) - 8), this.ballY - this.ballHeight + (GameScreen.randomBelow(16) - 8));
               this.spawnDust(this.ballX + (GameScreen.randomBelow(16) - 8), this.ballY - this.ballHeight + (GameScreen.randomBelow(16) - 8));
               this.ballVelY = 0;
               this.ballVelX = 0;
               this.ballVelZ = 0;
               GameScreen.addEffect(70, 3);
               this.throwEnded = true;
               this.hitTime = System.currentTimeMillis();
               this.steeringOver = true;
               this.hitDelay = 3;
            }
            break;
         case 2:
            if(Math.abs(this.ballX - this.hazardX[index]) < (GameScreen.spriteBank.objectSprites[GameScreen.rampId].getWidth() >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
               && Math.abs(this.ballY - this.hazardY[index]) < (GameScreen.spriteBank.objectSprites[GameScreen.rampId].getHeight() >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() >> 1)) {
               if(Math.abs(this.ballVelY) > 40) {
                  this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               }

               if(Math.abs(this.ballVelY) > 60) {
                  GameScreen.addEffect(77, 0);
               }

               // Over the ramp the ball gains 2 px of height per tick, up to 12.
               if(this.ballHeight < 12) {
                  this.ballHeight += 2;
               }

               // Subtracting and then adding the same quarter leaves ballVelZ equal to ballVelY;
               // -80 gives -60 and then -80.
               this.ballVelZ = this.ballVelY - (this.ballVelY >> 2);
               this.ballVelZ += this.ballVelY >> 2;
               this.hitDelay = 6;
            }
            break;
         case 3:
            // The halves sit at hazardX ∓ (11 + width / 2) and are (23 - width) >> 1 wide each
            // side, width being the low byte of hazardParam. Width 0 gives one closed bar from -22
            // to 22; width 18 gives halves at ∓20, each 2 px plus half the ball. The test passes
            // only when the ball touches a half and lies within 10 px plus half the ball along y.
            if(Math.abs(this.ballX - (this.hazardX[index] - 11 - ((this.hazardParam[index] & 255) >> 1))) >= (23 - (this.hazardParam[index] & 255) >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
               && Math.abs(this.ballX - (this.hazardX[index] + 11 + ((this.hazardParam[index] & 255) >> 1))) >= (23 - (this.hazardParam[index] & 255) >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
               || Math.abs(this.ballY - this.hazardY[index]) >= 10 + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
               || Math.abs(this.ballY - this.ballHeight - this.hazardY[index]) >= 10 + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)) {
               break;
            }

            if(this.prevBallY - this.prevBallHeight >= this.hazardY[index] - 10 && this.prevBallY - this.prevBallHeight <= this.hazardY[index] + 10) {
               // Unlike the platforms, a side hit here also flips vertical speed.
               this.ballVelY = -this.ballVelY;
               if(this.prevBallX < this.hazardX[index] && this.ballVelX + (this.spinSpeed >> 10) < 0) {
                  this.ballVelX = -this.ballVelX;
                  if(!this.steeringOver) {
                     this.ballVelX -= 48;
                     this.spinSpeed = -this.spinSpeed;
                  }

                  this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               } else if(this.ballX > this.hazardX[index] && this.ballVelX + (this.spinSpeed >> 10) > 0) {
                  this.ballVelX = -this.ballVelX;
                  if(!this.steeringOver) {
                     this.ballVelX += 48;
                     this.spinSpeed = -this.spinSpeed;
                  }

                  this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               } else {
                  this.ballVelX = -this.ballVelX;
                  if(!this.steeringOver && Math.abs(this.ballVelX + (this.spinSpeed >> 10)) < 32) {
                     if(this.ballVelX + (this.spinSpeed >> 10) > 0) {
                        this.ballVelX += 32;
                     } else {
                        this.ballVelX -= 32;
                     }
                  }

                  this.spinSpeed = -this.spinSpeed;
                  this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               }
            } else {
               this.ballVelY = -this.ballVelY;
               this.spawnDust(this.ballX, this.ballY - this.ballHeight);
            }

            this.hitDelay = 1;
            if(!this.steeringOver) {
               if(Math.abs(this.ballVelY) < 40) {
                  this.steeringOver = true;
               }

               // Damping here is 10 per tick, zeroing within ±9.
               if(this.ballVelX > 9) {
                  this.ballVelX -= 10;
               } else if(this.ballVelX < -9) {
                  this.ballVelX += 10;
               } else {
                  this.ballVelX = 0;
               }

               if(this.ballVelY > 9) {
                  this.ballVelY -= 10;
               } else if(this.ballVelY < -9) {
                  this.ballVelY += 10;
               } else {
                  this.ballVelY = 0;
               }
            }
            break;
         case 5:
            // A bar 32 px deep and hazardParam wide; the 48 kick and the damping apply whether or
            // not steering is on.
            if(Math.abs(this.ballX - this.hazardX[index]) < (this.hazardParam[index] >> 1) + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
               && Math.abs(this.ballY - this.hazardY[index]) < 16 + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)
               && Math.abs(this.ballY - this.ballHeight - this.hazardY[index]) < 16 + (GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1)) {
               if(this.prevBallY - this.prevBallHeight >= this.hazardY[index] - 16 && this.prevBallY - this.prevBallHeight <= this.hazardY[index] + 16) {
                  if(this.prevBallX < this.hazardX[index] && this.ballVelX + (this.spinSpeed >> 10) < 0) {
                     this.ballVelX = -this.ballVelX;
                     this.ballVelX -= 48;
                     this.spinSpeed = -this.spinSpeed;
                     this.spawnDust(this.ballX, this.ballY - this.ballHeight);
                  } else if(this.ballX > this.hazardX[index] && this.ballVelX + (this.spinSpeed >> 10) > 0) {
                     this.ballVelX = -this.ballVelX;
                     this.ballVelX += 48;
                     this.spinSpeed = -this.spinSpeed;
                     this.spawnDust(this.ballX, this.ballY - this.ballHeight);
                  } else {
                     this.ballVelX = -this.ballVelX;
                     if(Math.abs(this.ballVelX + (this.spinSpeed >> 10)) < 32) {
                        if(this.ballVelX + (this.spinSpeed >> 10) > 0) {
                           this.ballVelX += 32;
                        } else {
                           this.ballVelX -= 32;
                        }
                     }

                     this.spinSpeed = -this.spinSpeed;
                     this.spawnDust(this.ballX, this.ballY - this.ballHeight);
                  }
               } else {
                  this.ballVelY = -this.ballVelY;
                  this.spawnDust(this.ballX, this.ballY - this.ballHeight);
               }

               this.hitDelay = 1;
               if(Math.abs(this.ballVelY) < 40) {
                  this.steeringOver = true;
               }

               if(this.ballVelX > 4) {
                  this.ballVelX -= 5;
               } else if(this.ballVelX < -4) {
                  this.ballVelX += 5;
               } else {
                  this.ballVelX = 0;
               }

               if(this.ballVelY > 4) {
                  this.ballVelY -= 5;
               } else if(this.ballVelY < -4) {
                  this.ballVelY += 5;
               } else {
                  this.ballVelY = 0;
               }
            }
            break;
         case 6:
            // Inside 24 px along y and 48 across, the ball is pushed away from the centre: by (48
            // - distance) >> 2 beyond 24 px, so 40 px gives 2, and by 6 nearer in.
            if(Math.abs(this.ballY - this.hazardY[index]) < 24 && Math.abs(this.ballX - this.hazardX[index]) < 48) {
               if(this.ballX < this.hazardX[index]) {
                  if(Math.abs(this.hazardX[index] - this.ballX) > 24) {
                     this.ballVelX -= 48 - Math.abs(this.hazardX[index] - this.ballX) >> 2;
                  } else {
                     this.ballVelX -= 6;
                  }
               } else if(Math.abs(this.hazardX[index] - this.ballX) > 24) {
                  this.ballVelX += 48 - Math.abs(this.hazardX[index] - this.ballX) >> 2;
               } else {
                  this.ballVelX += 6;
               }

               // Restarts a 20-tick countdown, during which paint adds yellow particles.
               this.hazardParam[index] = 20;
            }

            if(this.hazardParam[index] > 0) {
               --this.hazardParam[index];
            }
         }
      }

   }

   /**
    * Advances one tick. While the intro is shown it blocks everything else; otherwise the switch
    * runs the current state. The 90-second cap is applied after every state except during the
    * intro.
    */
   public final void update() {
      if(this.introActive) {
         GameScreen.textRenderer.tick();
         if(GameScreen.consumeLeft()) {
            this.introActive = false;
            // Restarting lastTickTime here keeps the time spent reading the intro out of state
            // 10's 3000 ms wait.
            this.lastTickTime = System.currentTimeMillis();
         }
         return;
      }

      switch(this.state) {
      case 1:
         // State 1 sets up the sweep and falls into 13 on the same tick.
         this.state = 13;
         this.timerTicks = 20;
         this.scrollCounter = 0;
         // falls through
      case 13:
         // After a layout has been shown once, running is false and the camera heads straight back
         // down.
         if(!this.running) {
            this.state = 8;
         }

         if(this.timerTicks > 0) {
            --this.timerTicks;
         }

         // Rises 16 px per tick for 18 ticks, restarting lastTickTime each step so the 1500 ms
         // pause is measured from the top.
         if(this.scrollCounter < 18) {
            ++this.scrollCounter;
            this.lastTickTime = System.currentTimeMillis();
         } else if(System.currentTimeMillis() - this.lastTickTime > 1500L) {
            this.state = 8;
            this.running = false;
            this.scrollCounter = 18;
         }

         // At scrollCounter 18 the camera is 288 px above the rest position, beyond the formation
         // anchored 256 px up.
         Camera.cameraY = this.startY - (this.scrollCounter << 4) - this.liftOffset;
         Camera.cameraX = this.startX;
         GameScreen.spriteBank.centerCamera(Camera.cameraX, Camera.cameraY);
         this.animateHazards();
         break;
      case 2:
         // With steering off, updateScoreTimer counts down on every 1200 ms step while the player
         // aims.
         this.steeringOver = false;
         if(this.timerTicks > 0) {
            --this.timerTicks;
         }

         this.updateScoreTimer();
         this.scrolling = false;
         // While GameScreen.prevPressed is set the aiming input is skipped, though the ball still
         // follows throwerX below.
         if(!GameScreen.prevPressed) {
            // throwerX moves 7 px per tick, so from 88 it ranges from 11 to 158.
            if(GameScreen.leftPressed) {
               this.toggle = !this.toggle;
               if(this.throwerX > 16) {
                  this.ballX -= 7;
                  this.throwerX -= 7;
               }

               this.charLayerIndex = GameScreen.wallKickId;
               this.transform = 2;
               // The sprite frame and ball frame advance only on ticks where toggle is true.
               if(this.toggle) {
                  GameScreen.spriteBank.objectSprites[this.charLayerIndex].nextFrame();
                  if(++this.animFrame > 3) {
                     this.animFrame = 0;
                  }
               }
            } else if(GameScreen.rightPressed) {
               this.toggle = !this.toggle;
               if(this.throwerX < 152) {
                  this.ballX += 7;
                  this.throwerX += 7;
               }

               this.charLayerIndex = GameScreen.wallKickId;
               this.transform = 0;
               if(this.toggle) {
                  GameScreen.spriteBank.objectSprites[this.charLayerIndex].nextFrame();
                  if(--this.animFrame < 0) {
                     this.animFrame = 3;
                  }
               }
            } else if(GameScreen.confirmPressed) {
               this.state = 3;
               // Clearing the press stops the same key from also firing the power bar in state 3.
               GameScreen.confirmPressed = false;
               this.charLayerIndex = GameScreen.sidestepId;
               this.transform = 0;
               this.charFrame = 0;
               GameScreen.drawPowerBar(null, false, true);
            } else {
               this.charLayerIndex = GameScreen.sidestepId;
               this.charFrame = 0;
               this.transform = 0;
            }
         }

         // Keeps the ball at the thrower's start position until the throw.
         this.ballX = this.startX + 4 - 88 + this.throwerX;
         this.ballY = this.startY + 104 - 30 - 15 - this.liftOffset;
         this.animateHazards();
         break;
      case 3:
         this.updateScoreTimer();
         // ballVelY holds the value paint stored from drawPowerBarAt during state 3, so at least
         // one paint must run in state 3 before a press launches with the bar's value.
         if(GameScreen.confirmPressed) {
            // A full bar goes through state 14's 10-frame hold before release.
            if(GameScreen.barIsFull) {
               this.holdTicks = 10;
               this.state = 14;
            } else {
               this.charFrame = 0;
               this.state = 6;
            }

            // The lifted type 10 layouts launch with almost no height.
            if(this.liftOffset > 0 && this.levelType == 10) {
               this.ballVelZ = 2;
            } else {
               // A bar value of 40 gives ballVelZ 30 and ballVelY -84: about 11 px up the field
               // and 3 px of height per tick at first.
               this.ballVelZ = this.ballVelY + 20 >> 1;
            }

            this.ballVelY = -(this.ballVelY + 30 + 14);
         }

         this.animateHazards();
         break;
      case 6:
         this.updateScoreTimer();
         this.charFrame = 1;
         // Releases the ball: its position is recorded as the previous step for the first
         // collision test, and the throwing animation starts from stateStep 0.
         this.spinSpeed = 0;
         this.charFrame = 1;
         this.prevBallX = this.ballX;
         this.prevBallY = this.ballY;
         this.state = 7;
         GameScreen.randomBelow(3);
         if(GameScreen.barIsFull) {
            GameScreen.addEffect(79, 0);
         }

         this.stateStep = 0;
         this.animateHazards();
         break;
      case 7:
         // The clock runs only while the ball is within the 176 x 208 view around the camera.
         if(Math.abs(Camera.cameraX - this.ballX) <= 88 && Math.abs(Camera.cameraY - this.ballY) <= 104) {
            this.updateScoreTimer();
         }

         // throwing animation of the player character
         if(this.stateStep != -1) {
            if(this.stateStep == 0) {
               this.charFrame = 1;
               ++this.stateStep;
            } else if(this.stateStep == 1) {
               ++this.stateStep;
               this.animStamp = System.currentTimeMillis();
               this.charLayerIndex = GameScreen.sidestepId;
               this.charFrame = 0;
            } else if(System.currentTimeMillis() - this.animStamp > 110L) {
               this.animStamp = System.currentTimeMillis();
               if(++this.charFrame > 1) {
                  this.charLayerIndex = GameScreen.sidestepId;
                  this.charFrame = 0;
                  this.stateStep = -1;
               }
            }
         }

         this.animateHazards();
         Camera.cameraX = this.startX;
         // Between the rest line and 320 px above startY the camera follows the ball, or after a
         // slot contact climbs 8 px per tick to that top line and stays there.
         if(this.ballY < this.startY - this.liftOffset && this.ballY > this.startY - 256 - 64) {
            if(this.scrolling) {
               if(Camera.cameraY > this.startY - 256 - 64) {
                  Camera.cameraY -= 8;
                  if(Camera.cameraY < this.startY - 256 - 64) {
                     Camera.cameraY = this.startY - 256 - 64;
                  }
               }
            } else {
               Camera.cameraY = this.ballY;
            }

            GameScreen.spriteBank.centerCamera(Camera.cameraX, Camera.cameraY);
         }

         // On level type 12 the world line y = 430 works as a back wall: an upward ball is turned
         // around and steering ends.
         if(this.levelType == 12 && this.ballY < 430) {
            if(this.ballVelY < 0) {
               this.ballVelY = -this.ballVelY;
            }

            this.steeringOver = true;
         }

         // While the ball moves and steering is on, left and right change the curve. A stopped
         // ball with steering still on is what resetRound leaves, and it starts the sweep for the
         // next throw, with scrollCounter set to the camera's current height in 16 px steps so
         // state 13 continues from there.
         if(this.ballVelY != 0 && !this.steeringOver) {
            if(GameScreen.leftPressed) {
               this.spinSpeed -= 1280;
            } else if(GameScreen.rightPressed) {
               this.spinSpeed += 1280;
            }
         } else if(!this.steeringOver) {
            this.countdown = -1;
            this.cooldown = 0;
            this.scrollCounter = this.startY - this.liftOffset - Camera.cameraY >> 4;
            this.lastTickTime = System.currentTimeMillis();
            this.state = 13;
         }

         // Pushes are impulses for this tick only. checkSlotContact and resolveSlotCollisions
         // rebuild them before they are added to the velocities.
         for(int slot = 0; slot < this.slotCount; ++slot) {
            this.pushX[slot] = 0;
            this.pushY[slot] = 0;
            this.pushLift[slot] = 0;
         }

         // A hit slot whose blink is over is parked at (0, 0) and settled, so neighbours no longer
         // pass motion to it.
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if(this.slotHit[slot] && this.flashTimer[slot] < 1) {
               this.slotX[slot] = 0;
               this.slotY[slot] = 0;
               this.slotSettled[slot] = true;
            }
         }

         // With steering over, the ball loses 4 per tick on each axis and snaps to 0 within ±2;
         // ballVelY -30 stops after 8 ticks.
         if(this.steeringOver) {
            if(this.ballVelX > 2) {
               this.ballVelX -= 4;
            } else if(this.ballVelX < -2) {
               this.ballVelX += 4;
            } else {
               this.ballVelX = 0;
            }

            if(this.ballVelY > 2) {
               this.ballVelY -= 4;
            } else if(this.ballVelY < -2) {
               this.ballVelY += 4;
            } else {
               this.ballVelY = 0;
            }
         }

         this.touchedSlot = false;
         if(this.cooldown <= 0) {
            this.checkSlotContact();
         } else {
            --this.cooldown;
         }

         // A ball more than 104 px (half the view height) from the camera loses its vertical speed
         // and its steering.
         if(Math.abs(Camera.cameraY - this.ballY) > 104) {
            this.ballVelY = 0;
            this.steeringOver = true;
         }

         // Once 20 ticks pass without a new contact, the moving slots become hits, and a full
         // knock-down earns the bonus.
         if(this.countdown > 0 && --this.countdown == 0) {
            this.lockSlots(10);
            this.triggerBonus();
         }

         // Touching a slot removes the curve.
         if(this.touchedSlot) {
            this.spinSpeed = 0;
         }

         // Obstacle tests pause while hitDelay counts down after a bounce.
         if(this.hitDelay > 0) {
            --this.hitDelay;
         } else {
            this.bounceOffPlatforms();
            this.handleHazards();
         }

         // Must follow checkSlotContact, which added this tick's ball pushes, and come before the
         // velocity step that uses them.
         this.resolveSlotCollisions();

         // Slot velocities lose 8 toward 0 and then gain the tick's push; velX 20 becomes 12 plus
         // the push.
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if(this.velX[slot] > 7) {
               this.velX[slot] -= 8;
            } else if(this.velX[slot] < -7) {
               this.velX[slot] += 8;
            } else {
               this.velX[slot] = 0;
            }

            if(this.velY[slot] > 7) {
               this.velY[slot] -= 8;
            } else if(this.velY[slot] < -7) {
               this.velY[slot] += 8;
            } else {
               this.velY[slot] = 0;
            }

            this.velX[slot] += this.pushX[slot];
            this.velY[slot] += this.pushY[slot];
            this.liftVel[slot] += this.pushLift[slot];
         }

         for(int slot = 0; slot < this.slotCount; ++slot) {
            this.slotX[slot] += this.velX[slot] >> 3;
            this.slotY[slot] += this.velY[slot] >> 3;
            this.slotLift[slot] += this.liftVel[slot] >> 3;
         }

         this.prevBallX = this.ballX;
         this.prevBallY = this.ballY;
         this.prevBallHeight = this.ballHeight;
         // Eighths become pixels and the curve adds spinSpeed >> 12; ballVelX 16 with spinSpeed
         // 8192 moves 2 + 2 = 4 px.
         this.ballX += (this.ballVelX >> 3) + (this.spinSpeed >> 12);
         this.ballY += this.ballVelY >> 3;
         this.ballHeight += this.ballVelZ >> 3;
         // Gravity takes 8 per tick, and a landing turns half the downward speed into a bounce,
         // dropping bounces below 4. With ballVelZ -24 before the landing step, gravity makes it
         // -32 and the bounce starts at 16.
         this.ballVelZ -= 8;
         if(this.ballHeight <= 1) {
            this.ballHeight = 0;
            this.ballVelZ = Math.abs(this.ballVelZ) >> 1;
            if(this.ballVelZ < 4) {
               this.ballVelZ = 0;
            }
         }

         // The branch below may already have moved state to 13, in which case scoring and end
         // checks wait for a later flight.
         if(this.state == 7) {
            if(this.throwEnded) {
               GameProgress.scatterParticles();
               if(System.currentTimeMillis() - this.hitTime > 1000L) {
                  // throwsLeft counts throws left in the round: 2 before the first throw, 1 after it.
                  // Ten hits on the first throw pay pointValue * slotCount at once (50 * 10 = 500)
                  // and start a fresh layout. They also set bonusPending, so the next round's hits
                  // count double.
                  --this.throwsLeft;
                  if(!this.bonusPending) {
                     if(this.throwsLeft == 1 && this.allSlotsHit()) {
                        this.throwsLeft = 2;
                        this.layoutHazards(this.startX, this.startY);
                        this.buildRandomPattern(this.startX, this.startY);
                        this.bonusPending = true;
                        this.score += this.pointValue * this.slotCount;
                        GameScreen.addEffect(75, 0);
                        this.lockTimer = -1;
                     } else if(this.throwsLeft <= 0) {
                        this.pendingScore = 0;

                        for(int slot = 0; slot < this.slotCount; ++slot) {
                           if(this.slotHit[slot]) {
                              this.score += this.pointValue;
                           }
                        }

                        this.timerTicks = 20;
                        this.lockTimer = -1;
                        this.layoutHazards(this.startX, this.startY);
                        this.buildRandomPattern(this.startX, this.startY);
                        this.throwsLeft = 2;
                     } else {
                        // First throw without a strike: the points are only pending, shown in the
                        // HUD until the second throw settles them.
                        this.pendingScore = 0;

                        for(int slot = 0; slot < this.slotCount; ++slot) {
                           if(this.slotHit[slot]) {
                              this.pendingScore += this.pointValue;
                           }
                        }
                     }
                  } else if(this.throwsLeft > 0 && !this.allSlotsHit()) {
                     this.pendingScore = 0;

                     for(int slot = 0; slot < this.slotCount; ++slot) {
                        if(this.slotHit[slot]) {
                           this.pendingScore += this.pointValue << 1;
                        }
                     }
                  } else {
                     // Bonus round settled, by a first-throw strike or after the second throw:
                     // double points go into score and the bonus ends.
                     this.pendingScore = 0;

                     for(int slot = 0; slot < this.slotCount; ++slot) {
                        if(this.slotHit[slot]) {
                           this.score += this.pointValue << 1;
                        }
                     }

                     this.bonusPending = false;
                     this.layoutHazards(this.startX, this.startY);
                     this.buildRandomPattern(this.startX, this.startY);
                     this.throwsLeft = 2;
                  }

                  // With the clock already at 0, the result is committed here rather than on the
                  // next clock step.
                  if(this.timeLeft <= 0) {
                     this.score += this.pendingScore;
                     this.pendingScore = 0;
                     this.scoreReady = true;
                  }

                  // resetRound leaves state 7 with zero velocity and steeringOver false. The
                  // steering branch turns that into state 13 on the next tick.
                  this.resetRound();
               }
            } else if(!this.throwEnded && this.countdown == -1
                  && (this.steeringOver && this.ballVelX == 0 && this.ballVelY == 0 || Math.abs(this.startX - this.ballX) > 88 || Math.abs(Camera.cameraY - this.ballY) > 104)) {
               // A throw ends once no lock is waiting and the ball has either stopped after
               // steering or left the view, 88 px across from startX or 104 px along y from the
               // camera.
               this.throwEnded = true;
               this.flashCount = 10;
               this.lockSlots(10);
               this.countdown = 0;
               this.cooldown = 0;

               for(int slot = 0; slot < this.slotCount; ++slot) {
                  if(this.slotHit[slot]) {
                     ++this.countdown;
                  }
               }

               // A throw that knocked nothing plays effect 65.
               if(this.countdown == 0) {
                  GameScreen.addEffect(65, 3);
               }

               this.countdown = -1;
               this.hitTime = System.currentTimeMillis();
            }
         }

         // Ring effects and slot fall frames advance only during flight.
         for(int index = 0; index < this.slotCount; ++index) {
            if(this.fxLife[index] > 0) {
               --this.fxLife[index];
               this.fxX[index] += this.fxVelX[index];
               this.fxY[index] += this.fxVelY[index];
            }

            if(this.frameIndex[index] < 10) {
               ++this.frameIndex[index];
            }
         }
         break;
      // The camera comes back down 16 px per tick; above 16 steps it is held at startY - 256, so a
      // sweep from 18 lingers at the formation for its first steps.
      case 8:
         if(this.timerTicks > 0) {
            --this.timerTicks;
         }

         if(this.scrollCounter > 0) {
            --this.scrollCounter;
         } else {
            this.lastTickTime = System.currentTimeMillis();
            // Reaching rest starts aiming and restarts the clock's 1200 ms interval.
            this.state = 2;
         }

         if(this.scrollCounter > 16) {
            Camera.cameraY = this.startY - 256;
         } else {
            Camera.cameraY = this.startY - (this.scrollCounter << 4) - this.liftOffset;
         }

         Camera.cameraX = this.startX;
         GameScreen.spriteBank.centerCamera(Camera.cameraX, Camera.cameraY);
         this.animateHazards();
         break;
      // Raises the camera up to 16 steps while GameScreen.prevPressed stays set, and hands over to
      // state 8 once it is cleared.
      case 9:
         if(this.timerTicks > 0) {
            --this.timerTicks;
         }

         if(!GameScreen.prevPressed) {
            this.state = 8;
         } else {
            if(this.scrollCounter < 16) {
               ++this.scrollCounter;
            }

            Camera.cameraY = this.startY - (this.scrollCounter << 4) - this.liftOffset;
            Camera.cameraX = this.startX;
            GameScreen.spriteBank.centerCamera(Camera.cameraX, Camera.cameraY);
         }

         this.animateHazards();
         break;
      // Waits 3000 ms from reset, or from the end of the intro.
      case 10:
         if(System.currentTimeMillis() - this.lastTickTime > 3000L) {
            this.state = 11;
         }
         break;
      case 11:
         if(GameScreen.isTimerReady()) {
            this.state = 1;
         }
         break;
      // Counts holdTicks down from 10 to 1, then releases through state 6.
      case 14:
         if(this.holdTicks > 1) {
            --this.holdTicks;
            break;
         }

         this.state = 6;
         this.charFrame = 0;
         break;
      default:
         break;
      }

      GameProgress.updateParticles();
      if(this.timeLeft > 90) {
         this.timeLeft = 90;
      }
   }

   /**
    * Queues the shadow and the ball raised by height, then a trail behind it. The deltas are
    * previous minus current in 16.16 fixed point, and the squared pixel step chooses no trail (48
    * or less), 2 ghosts or 4 ghosts (over 96) at 1/4, 1/2, 3/4 and the full step back. A step of 8
    * up and 3 across gives 64 + 9 = 73, so two ghosts.
    */
   private void paintBall(int x, int y, int height, int deltaX, int deltaY, int deltaHeight) {
      GameScreen.spriteBank.addObject(GameScreen.ballShadowId, 0, 3, x, y, GameScreen.spriteBank.objectSprites[GameScreen.ballShadowId].getWidth() >> 1, 0);
      GameScreen.spriteBank.addObject(GameScreen.ballId, this.animFrame, 4, x, y, GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1, GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() + height);
      // squared speed decides how long the motion trail is
      this.ballSpeedSq = (deltaX >> 16) * (deltaX >> 16) + (deltaY >> 16) * (deltaY >> 16) + (deltaHeight >> 16) * (deltaHeight >> 16);
      if(this.ballSpeedSq > 48 && this.ballSpeedSq <= 96) {
         GameScreen.spriteBank.addObject(GameScreen.blurryBallId, 1, 0, x + (deltaX >> 18), y + (deltaY >> 18), GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1, GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() + height + (deltaHeight >> 18));
         GameScreen.spriteBank.addObject(GameScreen.blurryBallId, 2, 0, x + (deltaX >> 17), y + (deltaY >> 17), GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1, GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() + height + (deltaHeight >> 17));
      } else if(this.ballSpeedSq > 96) {
         GameScreen.spriteBank.addObject(GameScreen.blurryBallId, 0, 0, x + (deltaX >> 18), y + (deltaY >> 18), GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1, GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() + height + (deltaHeight >> 18));
         GameScreen.spriteBank.addObject(GameScreen.blurryBallId, 1, 0, x + (deltaX >> 17), y + (deltaY >> 17), GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1, GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() + height + (deltaHeight >> 17));
         GameScreen.spriteBank.addObject(GameScreen.blurryBallId, 2, 0, x + (deltaX >> 17) + (deltaX >> 18), y + (deltaY >> 17) + (deltaY >> 18), GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1, GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() + height + (deltaHeight >> 17) + (deltaHeight >> 18));
         GameScreen.spriteBank.addObject(GameScreen.blurryBallId, 3, 0, x + (deltaX >> 16), y + (deltaY >> 16), GameScreen.spriteBank.objectSprites[GameScreen.ballId].getWidth() >> 1, GameScreen.spriteBank.objectSprites[GameScreen.ballId].getHeight() + height + (deltaHeight >> 16));
      }

   }

   /**
    * Draws one frame from the shared state. It also advances some per-frame counters, namely slot
    * blinks, blink particles, the ball blink and the ball frame, and in state 3 it stores the
    * power-bar value into ballVelY for update. Slots, platform tiles and hazards are queued on the
    * renderer and rebuilt, then the ball, thrower, HUD and effects are painted over them in screen
    * coordinates.
    */
   public final void paint(Graphics graphics, TileMapRenderer renderer) {
      // 176 x 208 is the view whose half sizes, 88 and 104, the rest of the class centres on.
      graphics.setClip(0, 0, 176, 208);
      renderer.setGraphics(graphics);
      if(LevelManager.stageIndex == 2) {
         this.slotSpriteId = GameScreen.coneId;
         --this.animDir;
         if(this.animDir < 0) {
            this.animDir = 3;
         }
      } else {
         this.slotSpriteId = GameScreen.coneId;
         this.slotSpriteFrame = 0;
      }

      for(int slot = 0; slot < this.slotCount; ++slot) {
         if(LevelManager.stageIndex == 2) {
            this.slotSpriteFrame = 0;
         }

         // Hit slots are drawn only when the value before the decrement is even (10, 8, 6, 4 and
         // 2), so they blink five times and vanish.
         if(this.slotHit[slot]) {
            if(this.flashTimer[slot] > 0) {
               int flash = this.flashTimer[slot]--;
               if(flash % 2 == 0) {
                  // Drawn position: slot position, minus lift on y, plus the FRAME_OFFSETS pair
                  // for the slot's row and frame.
                  renderer.addObject(this.slotSpriteId, this.slotSpriteFrame, 1, this.slotX[slot] + this.FRAME_OFFSETS[this.faceIndex[slot]][this.frameIndex[slot] << 1], this.slotY[slot] - this.slotLift[slot] + this.FRAME_OFFSETS[this.faceIndex[slot]][(this.frameIndex[slot] << 1) + 1], renderer.objectSprites[this.slotSpriteId].getWidth() >> 1, renderer.objectSprites[this.slotSpriteId].getHeight());
               }
            }
         } else {
            // The shadow stays at the ground point while the slot is raised.
            if(this.slotLift[slot] > 0) {
               renderer.addObject(GameScreen.ballShadowId, 0, 1, this.slotX[slot] + this.FRAME_OFFSETS[this.faceIndex[slot]][this.frameIndex[slot] << 1], this.slotY[slot] + this.FRAME_OFFSETS[this.faceIndex[slot]][(this.frameIndex[slot] << 1) + 1], renderer.objectSprites[this.slotSpriteId].getWidth() >> 1, renderer.objectSprites[this.slotSpriteId].getHeight());
            }

            // A blue particle is spawned only on the frame the counter reads 10.
            if(this.blinkCounter[slot] > 0) {
               if(this.blinkCounter[slot] == 10) {
                  GameScreen.spriteBank.spriteBank.spawn(GameScreen.bluePalette, this.slotX[slot], this.slotY[slot] - this.slotLift[slot] - 9 - GameScreen.randomBelow(10), GameScreen.randomBelow(10) - 5 << 14, -GameScreen.randomBelow(8) << 14, 8, 2);
               }

               if(--this.blinkCounter[slot] < 0) {
                  this.blinkCounter[slot] = 10;
               }
            }

            renderer.addObject(this.slotSpriteId, this.slotSpriteFrame, 1, this.slotX[slot] + this.FRAME_OFFSETS[this.faceIndex[slot]][this.frameIndex[slot] << 1], this.slotY[slot] - this.slotLift[slot] + this.FRAME_OFFSETS[this.faceIndex[slot]][(this.frameIndex[slot] << 1) + 1], renderer.objectSprites[this.slotSpriteId].getWidth() >> 1, renderer.objectSprites[this.slotSpriteId].getHeight());
         }
      }

      // platforms are tiled with 32 pixel blocks along their longer side
      for(int index = 0; index < 4; ++index) {
         if(this.platformH[index] > this.platformW[index]) {
            for(int tileY = this.platformY[index] - (this.platformH[index] >> 1) + 16; tileY <= this.platformY[index] + (this.platformH[index] >> 1) - 16; tileY += 32) {
               renderer.addObject(GameScreen.bollardId, 0, 2, this.platformX[index] - (this.platformW[index] >> 1) + 16, tileY, 16, 16);
            }
         } else {
            // Width 64 gives tiles centred at x - 16 and x + 16; width 32 gives a single tile at
            // x.
            for(int tileX = this.platformX[index] - (this.platformW[index] >> 1) + 16; tileX <= this.platformX[index] + (this.platformW[index] >> 1) - 16; tileX += 32) {
               renderer.addObject(GameScreen.bollardId, 0, 2, tileX, this.platformY[index] - (this.platformH[index] >> 1) + 16, 16, 16);
            }
         }
      }

      for(int index = 0; index < this.hazardCount; ++index) {
         switch(this.hazardType[index]) {
         case 0:
            renderer.addObject(GameScreen.barrierId, 0, 4, this.hazardX[index], this.hazardY[index], renderer.objectSprites[GameScreen.barrierId].getWidth() >> 1, renderer.objectSprites[GameScreen.barrierId].getHeight());
            break;
         case 1:
            renderer.addObject(GameScreen.potholeId, 0, 2, this.hazardX[index], this.hazardY[index], renderer.objectSprites[GameScreen.potholeId].getWidth() >> 1, renderer.objectSprites[GameScreen.potholeId].getHeight() >> 1);
            break;
         case 2:
            renderer.addObject(GameScreen.rampId, 0, 2, this.hazardX[index], this.hazardY[index], renderer.objectSprites[GameScreen.rampId].getWidth() >> 1, renderer.objectSprites[GameScreen.rampId].getHeight());
            break;
         case 3:
            // The barrier halves are drawn at hazardX ∓ width, width being the low byte of
            // hazardParam.
            renderer.addObjectRecord(GameScreen.bowlingBarrierId, 0, 1, this.hazardX[index] - (this.hazardParam[index] & 255), this.hazardY[index], renderer.objectSprites[GameScreen.bowlingBarrierId].getWidth(), renderer.objectSprites[GameScreen.bowlingBarrierId].getHeight() >> 1, 0, 0);
            renderer.addObjectRecord(GameScreen.bowlingBarrierId, 0, 1, this.hazardX[index] + (this.hazardParam[index] & 255), this.hazardY[index], 0, renderer.objectSprites[GameScreen.bowlingBarrierId].getHeight() >> 1, 0, 2);
            break;
         case 6:
            // Particles drift toward the side of the blower the ball is on, with a second yellow
            // stream while hazardParam shows the ball was inside recently.
            this.dirX = 0;
            this.dirY = 0;
            if(Math.abs(this.hazardX[index] - this.ballX) < 16) {
               this.dirX = 0;
            } else if(this.ballX < this.hazardX[index]) {
               this.dirX = -1;
            } else {
               this.dirX = 1;
            }

            if(Math.abs(this.hazardY[index] - this.ballY) < 16) {
               this.dirY = 0;
            } else if(this.ballY < this.hazardY[index]) {
               this.dirY = -1;
            } else {
               this.dirY = 1;
            }

            this.dirY = 0;
            if(this.hazardParam[index] > 0) {
               GameScreen.spriteBank.spriteBank.spawn(GameScreen.orangePalette, this.hazardX[index] + GameScreen.randomBelow(12) - 6, this.hazardY[index] + GameScreen.randomBelow(12) - 6, GameScreen.randomBelow(6) * this.dirX << 15, GameScreen.randomBelow(8) * this.dirY << 15, 10, 2);
               GameScreen.spriteBank.spriteBank.spawn(GameScreen.yellowPalette, this.hazardX[index] + GameScreen.randomBelow(12) - 6, this.hazardY[index] + GameScreen.randomBelow(12) - 6, GameScreen.randomBelow(6) * this.dirX << 15, GameScreen.randomBelow(8) * this.dirY << 15, 10, 2);
            } else {
               GameScreen.spriteBank.spriteBank.spawn(GameScreen.orangePalette, this.hazardX[index] + GameScreen.randomBelow(12) - 6, this.hazardY[index] + GameScreen.randomBelow(12) - 6, GameScreen.randomBelow(6) * this.dirX << 15, GameScreen.randomBelow(8) * this.dirY << 15, 10, 2);
            }
         }
      }

      // Queued world objects are rebuilt before the ball and thrower are painted over them.
      renderer.rebuild();
      if(this.flashCount > 1) {
         --this.flashCount;
      }

      // Outside a blink flashCount is 0, so the ball is drawn.
      if(this.flashCount % 2 == 0) {
         // In flight the ball is queued through paintBall with its trail; otherwise it is painted
         // directly at its world position minus the camera plus half the view.
         if(this.state == 7) {
            // animFrame advances once per painted frame while the ball moves.
            if(this.ballVelX != 0 || this.ballVelY != 0) {
               ++this.animFrame;
               if(this.animFrame > 3) {
                  this.animFrame = 0;
               }
            }

            this.paintBall(this.ballX, this.ballY, this.ballHeight, this.prevBallX - this.ballX << 16, this.prevBallY - this.ballY << 16, this.prevBallHeight - this.ballHeight << 16);
         } else {
            renderer.objectSprites[GameScreen.ballShadowId].setPosition(this.ballX - Camera.cameraX + (176 >> 1), this.ballY - Camera.cameraY + (208 >> 1));
            renderer.objectSprites[GameScreen.ballShadowId].paint(graphics);
            renderer.objectSprites[GameScreen.ballId].setFrame(this.animFrame);
            renderer.objectSprites[GameScreen.ballId].setPosition(this.ballX - Camera.cameraX + (176 >> 1), this.ballY - this.ballHeight - 3 - Camera.cameraY + (208 >> 1));
            renderer.objectSprites[GameScreen.ballId].paint(graphics);
         }
      }

      // The thrower's screen y is throwerY shifted by how far the camera is from startY, less
      // liftOffset, so the thrower scrolls off as the camera climbs.
      renderer.objectSprites[GameScreen.ballShadowId].setPosition(this.throwerX - (renderer.objectSprites[GameScreen.ballShadowId].getWidth() >> 1) + 3, this.throwerY + (this.startY - Camera.cameraY) - this.liftOffset - renderer.objectSprites[GameScreen.ballShadowId].getHeight());
      renderer.objectSprites[GameScreen.ballShadowId].paint(graphics);
      renderer.objectSprites[this.charLayerIndex].setTransform(this.transform);
      // Idle states force the standing frame of the sidestep sprite; throwing states use
      // charFrame.
      switch(this.state) {
      case 0:
      case 2:
      case 8:
      case 9:
      case 10:
      case 12:
      case 13:
         if(this.charLayerIndex == GameScreen.sidestepId) {
            renderer.objectSprites[this.charLayerIndex].setFrame(0);
         }

         if(this.charLayerIndex == GameScreen.wallKickId) {
            renderer.objectSprites[this.charLayerIndex].setPosition(this.throwerX - (renderer.objectSprites[this.charLayerIndex].getWidth() >> 1) + 3, this.throwerY + (this.startY - Camera.cameraY) - this.liftOffset - renderer.objectSprites[this.charLayerIndex].getHeight() - 5);
         } else {
            renderer.objectSprites[this.charLayerIndex].setPosition(this.throwerX - (renderer.objectSprites[this.charLayerIndex].getWidth() >> 1), this.throwerY + (this.startY - Camera.cameraY) - this.liftOffset - renderer.objectSprites[this.charLayerIndex].getHeight());
         }

         renderer.objectSprites[this.charLayerIndex].paint(graphics);
         break;
      case 1:
      case 3:
      case 6:
      case 7:
      case 14:
         renderer.objectSprites[this.charLayerIndex].setFrame(this.charFrame);
         if(this.charLayerIndex == GameScreen.wallKickId) {
            renderer.objectSprites[this.charLayerIndex].setPosition(this.throwerX - (renderer.objectSprites[this.charLayerIndex].getWidth() >> 1) + 3, this.throwerY + (this.startY - Camera.cameraY) - this.liftOffset - renderer.objectSprites[this.charLayerIndex].getHeight() - 5);
         } else {
            renderer.objectSprites[this.charLayerIndex].setPosition(this.throwerX - (renderer.objectSprites[this.charLayerIndex].getWidth() >> 1), this.throwerY + (this.startY - Camera.cameraY) - this.liftOffset - renderer.objectSprites[this.charLayerIndex].getHeight());
         }

         renderer.objectSprites[this.charLayerIndex].paint(graphics);
         break;
      // Start signal: the cursor at the thrower and, while timerTicks is above 0, the layout
      // number from phase.
      case 11:
         GameScreen.gameCursor.paint(renderer, Camera.cameraX - 88 + this.throwerX, Camera.cameraY - 104 + this.throwerY - 5, 2);
         if(this.timerTicks > 0) {
            GameScreen.textRenderer.paintImage(graphics, 80, 88, 104, 17);
            GameScreen.drawDigitRow(graphics, 88, 124, 2, 8, this.phase);
         }
         break;
      default:
         break;
      }

      if(this.state == 10) {
         if(!this.introActive) {
            GameScreen.drawSidePanel(graphics, 44);
         }
      } else if(this.state != 0 && this.state != 12) {
         GameScreen.drawIndicators(graphics, this.timeLeft, this.score + this.pendingScore, -1);
      }

      if(this.state == 3) {
         // update reads this on the confirm press in state 3; until then ballVelY is overwritten
         // every frame.
         this.ballVelY = GameScreen.drawPowerBarAt(graphics, 88, 32, true, false);
      }

      // The bar blinks during the hold, shown on even holdTicks.
      if(this.state == 14 && this.holdTicks % 2 == 0) {
         GameScreen.drawPowerBarAt(graphics, 88, 32, false, false);
      }

      if(this.state == 11) {
         GameScreen.drawStartSignal(graphics);
      }

      // Ring effects are drawn relative to the sprite bank's camera during flight only.
      if(this.state == 7) {
         for(int index = 0; index < this.slotCount; ++index) {
            if(this.fxLife[index] > 0) {
               renderer.objectSprites[GameScreen.isoReticuleRingId].setFrame(this.fxFrame[index]);
               renderer.objectSprites[GameScreen.isoReticuleRingId].setPosition(this.fxX[index] - GameScreen.spriteBank.cameraX - (renderer.objectSprites[GameScreen.isoReticuleRingId].getWidth() >> 1), this.fxY[index] - GameScreen.spriteBank.cameraY);
               renderer.objectSprites[GameScreen.isoReticuleRingId].paint(graphics);
            }
         }
      }

      GameProgress.drawParticles(graphics);
      // The intro and states 12 and 0 paint the text renderer and HUD over everything else.
      if(this.introActive) {
         GameScreen.textRenderer.paint(graphics);
         GameScreen.drawHud(graphics, -1, 3);
      } else if(this.state == 12) {
         graphics.setClip(0, 0, 176, 208);
         GameScreen.textRenderer.paint(graphics);
         GameScreen.drawHud(graphics, 5, 4);
      } else if(this.state == 0) {
         graphics.setClip(0, 0, 176, 208);
         GameScreen.textRenderer.paint(graphics);
         GameScreen.drawHud(graphics, -1, 3);
      }

   }
}
