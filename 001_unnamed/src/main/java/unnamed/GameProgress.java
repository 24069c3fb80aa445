/*
 * Runs the results screen shown after a stage. start records the score, works out the medal tiers,
 * picks a high score table from the scene that was active and inserts the score into it. update
 * then steps a state machine: panel scroll-in, particle bursts, medal hold, high score table
 * waiting for the left key, and finally a closing transition of growing circles that hands control
 * back through GameScreen.screenState. paint mirrors the same states. The particle pool, the
 * tables and the loop cursors are static and shared, so start must run before update and paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

public final class GameProgress {

	/**
	 * Unknown stage indices fall back to the first stage's 60.
	 */
	public final int getSpeed() {
		switch (LevelManager.stageIndex) {
			case 0: return 60;
			case 1: return 65;
			case 2: return 70;
			default: return 60;
		}
	}
	
	public static boolean bonusRound = false;

	// Read by the menu and the stages; nothing sets them true
	public static boolean inputLatched;
	public static boolean complete;
	
	// gold/silver/bronze score thresholds per stage
	public static int[][] scoreThresholds = {
		{ 1500, 1000,  500,  2500 },
		{ 2000, 1500,  750,  3000 },
		{ 2500, 2000, 1000,  5000 }
	};
	
	// tier completion flags for current score
	public static boolean hasBronze;
	public static boolean hasSilver;
	public static boolean hasGold;
	
	// current score
	private int score;
	
	// state machine and animation values
	private int state;
	/**
	 * Panel position in 8.8 fixed point; paint draws at scrollY>>8.
	 */
	private int scrollY;
	private int targetY;
	private int velocity;
	private int timer;

	// particle pool used by star/confetti style effects
	private static int[][] particles  = new int[100][9];
	/**
	 * Static cursor reused by every particle loop. A slot holds colour (-1 means free), kind, x
	 * and y in 8.8 fixed point, target x and y in 8.8 or -1, x and y velocity, and remaining life
	 * in frames.
	 */
	private static int particleIndex;
	private static int burstCount;
	private static int updatedCount;
	private static int drawnCount;
	private static int drawToggle = 0;
	
	// high scores table: [difficulty][rank][nameValue, score]
	public static int[][][] highScores = new int[4][3][2];
	
	// current difficulty index
	public static int difficulty;
	
	public static final int[] keyCodes = { 47, 43, 45, 44 };
	
	// best score per stage, per difficulty
	public static int[][] bestScores   = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
	
	/**
	 * Shared cursors for insertScore, resetScores and drawScores. resetScores also uses entryIndex
	 * as the table index.
	 */
	public static int entryIndex;
	public static int slotIndex;
	public static boolean newEntry;
	/**
	 * Rank where the last insert landed; it means something only while newEntry is true.
	 */
	public static int newEntryIndex;
	public static int blinkTimer;
	
	private static int nextValueIndex = 0;
	
	/**
	 * Extra downward pixel offset for each table row while it falls in. Only the first three rows
	 * are drawn, and the offset of row 0 also gates the score panel in paint.
	 */
	private int[] rowOffsets    = new int[10];
	private int[] rowVelocities = new int[10];
	
	/**
	 * 0 means idle, 1 means the circles are growing and 2 means they are shrinking; state 9 of
	 * update waits for 2.
	 */
	public int phase = 0;
	
	// transition circle data: [flakeIndex][x, y, radius, growth]
	private int   index;
	private int   settledCount;
	private int   activeFlakes;
	private int   spawnTimer;
	private int[][] flakes = new int[8][4];
	
	public final void start(int finalScore) {
		// A pending menu exit skips the results entirely and returns to screen state 2.
		if (MenuScreen.pendingExit) {
			 GameScreen.screenState = 2;
			 GameScreen.gameMode.setOffset(GameScreen.gameMode.posX,GameScreen.gameMode.posY);
			 return;
		}
		// store score and reset result state
		score = finalScore;
		// Screen state 50 also makes spawnBurst emit 10 particle pairs per burst instead of 3.
		GameScreen.screenState      = 50;
		GameScreen.xPos      = -1;
		GameScreen.yPos      = -1;
		GameScreen.clearEffectPool();
		
		// compute achieved medal tiers
		if      (score >= scoreThresholds[LevelManager.stageIndex][0]) {
			hasBronze=true;
			hasSilver=true;
			hasGold=true;
		}
		else if (score >= scoreThresholds[LevelManager.stageIndex][1]) {
			// For example, on stage 0 a score of 1200 lands here: it is below 1500 but at least
			// 1000.
			hasBronze=true;
			hasSilver=true;
			hasGold=false;
		}
		else if (score >= scoreThresholds[LevelManager.stageIndex][2]) {
			hasBronze=true;
			hasSilver=false;
			hasGold=false;
		}
		else {
			hasBronze=false;
			hasSilver=false;
			hasGold=false;
		}
		
		// reset effects + animation
		clearParticles();
		// 64<<8 is 16384, meaning y 64; the panel slides up to y 16.
		scrollY = 64 << 8;
		targetY = 16 << 8;
		velocity =  0;
		state    =  0;
		
		// resolve current difficulty index from active UI screen
		if (GameScreen.activeScreen == GameScreen.freestyleScene) {
			// If no scene matches, difficulty keeps its previous value.
			difficulty = 0;
		}
		else if (GameScreen.activeScreen == GameScreen.gameScene) {
			difficulty = 1;
		}
		else if (GameScreen.activeScreen == GameScreen.targetShot) {
			difficulty = 2;
		}
		else if (GameScreen.activeScreen == GameScreen.resultScreen) {
			difficulty = 3;
		}
		
		// Difficulty selects the table, and nameCode is stored as the entry's name value.
		insertScore(difficulty, score, GameScreen.nameCode);
	}

	public final void showResults() {
		// start the closing transition and save progress
		initFlakes();
		// State 9 runs the closing circle transition; the save calls follow and newEntry is
		// cleared so the blink stops.
		state  = 9;
		
		GameScreen.saveGame();
		GameScreen.saveRecord();
		newEntry = false;
	}
	
	public final void update() {
		updateParticles();

		switch (state) {
			case 0: {
				// scroll score panel to target position
				velocity += ( 2 << 4);
				scrollY  -= velocity;
				if      (scrollY<=targetY) {
					scrollY = targetY;
					if (hasGold) {
						// Gold bursts get targets that steer them toward the medal centre at
						// (88,104); other bursts have no target and fly outward.
						spawnBurst(  44,52,72,104,40);
						spawnBurst(  88,52,88,104,40);
						spawnBurst( 132,52,104,104,40);
					}
					else {
						spawnBurst(  44,52,-1,-1,40);
						spawnBurst(  88,52,-1,-1,40);
						spawnBurst( 132,52,-1,-1,40);
					}
					timer = 0;
					GameScreen.menuScreen.addFillLevel(10);
					state = 1;
				}
				break;
			}

			case 1: {
				// The limit is 24+6=30, so the wait lasts 31 frames.
				if (++timer>(3 << 3) + (3 << 1)) {
					// scatter particles, then move on to the medal or the high score table
					if (hasGold) {
						scatterParticles();
						GameScreen.menuScreen.addFillLevel(20);
					}
					timer = 0;
					// Without a medal, the medal hold is skipped and control goes to the table or
					// straight to closing.
					if      (hasBronze) state = 2;
					else if (newEntry)  state = 7;
					else                showResults();
				}
				break;
			}
			case 2: {
				// hold the medal display for a while
				if (++timer>(3 << 3) + (3 << 1)) {
					timer = 0;
					// resetRows(false) puts each row below the screen so it drops into place.
					if      (newEntry) { state = 7; resetRows(false); }
					else                    showResults();
				}
				break;
			}

			case 7: {
				// show the high score table
				state = 8;
				break;
			}
			case 8: {
				if (GameScreen.consumeLeft()) showResults();
				break;
			}
			// closing transition, then leave the results screen
			case 9: {
				updateFlakes();
				// The screen is left as soon as a circle has covered the screen. With a level run
				// active, control goes to menu screen 13; otherwise it goes to screen state 2.
				if (phase==2) {
					if (LevelManager.active) {
						GameScreen.screenState = 1;
						LevelManager.active       = false;
						GameScreen.gameMode.loading=false;
						GameScreen.menuScreen.finished=false;
						GameScreen.menuScreen.gotoScreen(13,122,0,true);
						GameScreen.resumeMusic();
					}
					else GameScreen.screenState = 2;
				}
				break;
			}
		}
	}

	public final void paint(Graphics g,TileMapRenderer renderer) {
		// The background is skipped in state 9 so the circles build up over the last drawn frame.
		if (state!=9) GameScreen.menuScreen.paintBackground(g,false);
		g.setClip(0,0,176,208);

		switch (state) {
			case 0:
			case 1: {
				// draw score panel while it scrolls in
				GameScreen.drawIcon(g,40,88,20,33,0);
				GameScreen.drawDigitRowAt(g,82,52,6,scrollY>>8,score,2);
				break;
			}

			case 2: {
				// draw score panel and medal sprite
				GameScreen.drawIcon(g,40,88,20,33,0);
				GameScreen.drawDigitRowAt(g,82,52,6,scrollY>>8,score,2);
				// The medal is centred on (88,104), the same point the gold bursts aim at.
				GameScreen.trophySprite.setPosition(88-(GameScreen.trophySprite.getWidth()>>1),104-(GameScreen.trophySprite.getHeight()>>1));
				
				if      (hasGold)   GameScreen.trophySprite.setFrame(2);
				else if (hasSilver) GameScreen.trophySprite.setFrame(1);
				else if (hasBronze) GameScreen.trophySprite.setFrame(0);
				GameScreen.trophySprite.paint(g);
				break;
			}

			case 7:
			case 8: {
				GameScreen.drawIcon(g,107,88,20,33,0);
				// While the top row is still falling, the panel and medal show only above it,
				// clipped to 16 plus its offset, and they vanish once it lands.
				if (rowOffsets[0]>0) {
					g.setClip(0,0,176,16+rowOffsets[0]);
					GameScreen.drawDigitRowAt(g,82,52,6,scrollY>>8,score,2);
					GameScreen.trophySprite.setPosition(88-(GameScreen.trophySprite.getWidth()>>1),104-(GameScreen.trophySprite.getHeight()>>1));
					
					if      (hasGold)   GameScreen.trophySprite.setFrame(2);
					else if (hasSilver) GameScreen.trophySprite.setFrame(1);
					else if (hasBronze) GameScreen.trophySprite.setFrame(0);
					GameScreen.trophySprite.paint(g);
				}
				g.setClip(0,0,176,208);
				drawScores(g,difficulty);
				GameScreen.drawHud(g,-1,3);
				break;
			}
			
			case 9: drawFlakes(g); break;	
		}

		drawParticles(g);
	}
	
	//=========================================================================
	//	Particle effects.
	//=========================================================================
	
	public static final void clearParticles() {
		for (particleIndex=0;particleIndex<particles.length;particleIndex++) particles[particleIndex][0]=-1;
	}
	
	public static final void scatterParticles() {
		for (particleIndex=0;particleIndex<particles.length;particleIndex++) {
			if (particles[particleIndex][0]!=-1) {
				// Clearing the targets lets the particles fly free and accelerate. A life of 20 is
				// below 30, so the acceleration starts on the next update.
				particles[particleIndex][4]=-1;
				particles[particleIndex][5]=-1;
				particles[particleIndex][6]=GameScreen.randomBelow(512)-(GameScreen.randomBelow(512)>>1);
				particles[particleIndex][7]=GameScreen.randomBelow(512)-(GameScreen.randomBelow(512)>>1);
				particles[particleIndex][8]=20;
			}
		}
	}
	
	public static final void spawnBurst(int x,int y,int ex,int ey,int spread) {
		// Each pass spawns a red and a yellow particle. The three results bursts therefore take 60
		// of the 100 slots, against 18 elsewhere.
		if (GameScreen.screenState==50) 
		burstCount = 10;
		else burstCount = 3;
		for (int burst=0;burst<burstCount;burst++) {
			spawnParticle(0,0,
				x-(spread>>1)+GameScreen.randomBelow(spread),
				y-(spread>>1)+GameScreen.randomBelow(spread),
				ex,ey,
				GameScreen.randomBelow(512)-(GameScreen.randomBelow(512)>>1),
				GameScreen.randomBelow(512)-(GameScreen.randomBelow(512)>>1));
			spawnParticle(1,0,
				x-(spread>>1)+GameScreen.randomBelow(spread),
				y-(spread>>1)+GameScreen.randomBelow(spread),
				ex,ey,
				GameScreen.randomBelow(512)-(GameScreen.randomBelow(512)>>1),
				GameScreen.randomBelow(512)-(GameScreen.randomBelow(512)>>1));
		}
	}
	
	/**
	 * Fills the first free slot; if the pool is full, the particle is dropped without notice. The
	 * given velocity is doubled.
	 */
	public static final void spawnParticle(int color,int kind,int x,int y,int ex,int ey,int dx,int dy) {
		for (particleIndex=0;particleIndex<particles.length;particleIndex++) {
			if (particles[particleIndex][0]==-1) {
				particles[particleIndex][0]=color;
				particles[particleIndex][1]=kind;
				particles[particleIndex][2]=x<<8;
				particles[particleIndex][3]=y<<8;
				if   (ex==-1) particles[particleIndex][4]=-1; else particles[particleIndex][4]=ex<<8;
				if   (ey==-1) particles[particleIndex][5]=-1; else particles[particleIndex][5]=ey<<8;
				particles[particleIndex][6]=dx<<1;
				particles[particleIndex][7]=dy<<1;
				// A life of 40 frames; steering only starts once the life falls below 30, after 10
				// frames.
				particles[particleIndex][8]=40;
				return;
			}
		}
	}
	
	public static final void updateParticles() {
		updatedCount=0;
		for (particleIndex=0;particleIndex<particles.length;particleIndex++) {
			if (particles[particleIndex][0]!=-1) {
				// The life runs down by one each frame, and reaching 0 frees the slot.
				if ((--particles[particleIndex][8])<=0) 
				particles[particleIndex][0]=-1;
				else 
				{
					particles[particleIndex][2]+=particles[particleIndex][6];
					particles[particleIndex][3]+=particles[particleIndex][7];
					if (particles[particleIndex][8]<30) {
						if (particles[particleIndex][4]!=-1) {
							// Past the target, positive speed is halved and then 128 is
							// subtracted, so a speed of 512 becomes 128. Short of the target the
							// same steps run in mirror. Without a target, 512 is added in the
							// current direction each frame, and a speed of 0 counts as negative.
							if (particles[particleIndex][2]>particles[particleIndex][4]) { if (particles[particleIndex][6]>0) particles[particleIndex][6]=particles[particleIndex][6]>>1; particles[particleIndex][6]-=128; }
							else { if (particles[particleIndex][6]<0) particles[particleIndex][6]=particles[particleIndex][6]>>1; particles[particleIndex][6]+=128; }
						}
						else { if (particles[particleIndex][6]>0) particles[particleIndex][6]+=512; else particles[particleIndex][6]-=512; }
						if (particles[particleIndex][5]!=-1) {
							if (particles[particleIndex][3]>particles[particleIndex][5]) { if (particles[particleIndex][7]>0) particles[particleIndex][7]=particles[particleIndex][7]>>1; particles[particleIndex][7]-=128; }
							else { if (particles[particleIndex][7]<0) particles[particleIndex][7]=particles[particleIndex][7]>>1; particles[particleIndex][7]+=128; }
						}
						else { if (particles[particleIndex][7]>0) particles[particleIndex][7]+=512; else particles[particleIndex][7]-=512; }
					}
					updatedCount++;
				}
			}
		}
	}
	
	public static final void drawParticles(Graphics g) {
		drawnCount=0;
		for (particleIndex=0;particleIndex<particles.length;particleIndex++) {
			if (particles[particleIndex][0]!=-1) {
				switch (particles[particleIndex][0]) {
					case 0: g.setColor(0xff0000); break;
					case 1: g.setColor(0xffff00); break;
				}
				// The toggle counts drawn particles rather than frames: counts 1 and 2 draw an X
				// and counts 3 to 7 draw a plus, then it resets. Its value carries across frames,
				// so the shapes flicker.
				drawToggle++;
				if (drawToggle<3) {
					g.drawLine((particles[particleIndex][2]>>8)-1,(particles[particleIndex][3]>>8)-1,(particles[particleIndex][2]>>8)+1,(particles[particleIndex][3]>>8)+1);
					g.drawLine((particles[particleIndex][2]>>8)-1,(particles[particleIndex][3]>>8)+1,(particles[particleIndex][2]>>8)+1,(particles[particleIndex][3]>>8)-1);
				}
				else {
					g.drawLine((particles[particleIndex][2]>>8)-1,(particles[particleIndex][3]>>8)  ,(particles[particleIndex][2]>>8)+1,(particles[particleIndex][3]>>8)  );
					g.drawLine((particles[particleIndex][2]>>8)  ,(particles[particleIndex][3]>>8)+1,(particles[particleIndex][2]>>8)  ,(particles[particleIndex][3]>>8)-1);
				}
				if (drawToggle>3<<1) drawToggle=0;
				drawnCount++;
			}
		}
	}
	
	//=========================================================================
	//	Completion logic.
	//=========================================================================
	
	public static final boolean isUnlocked(int index) {
		// Returns true only when the best score of every difficulty for this stage reaches its
		// column-0 threshold; stage 0 needs 1500 in all four.
		for (int entry=0;entry<bestScores[index].length;entry++) {
			if (bestScores[index][entry]<scoreThresholds[index][0]) return false;
		}
		return true;
	}
	
	public static final void insertScore(int index,int score,int nameValue) {
		// bestScores is indexed by stage and then difficulty, and only a strictly higher score
		// replaces the stored one.
		if (score>bestScores[LevelManager.stageIndex][index]) bestScores[LevelManager.stageIndex][index]=score;
		newEntry   = false;
		boolean shift = false;
		int holdName = 0;
		int holdScore = 0;
		// The new entry takes the first rank whose score is at or below it, every later entry
		// moves down one place and the last is dropped. For example, 5000,4000,3000 plus 4000
		// gives 5000,4000(new),4000. A score below all ranks leaves the table unchanged.
		for (entryIndex=0;entryIndex<highScores[index].length;entryIndex++) {
			if (shift) {
				int tempName=highScores[index][entryIndex][0];
				int tempScore=highScores[index][entryIndex][1];
				highScores[index][entryIndex][0]=holdName;
				highScores[index][entryIndex][1]=holdScore;
				holdName=tempName;
				holdScore=tempScore;
			}
			else if (highScores[index][entryIndex][1]<=score) {
				shift=true;
				newEntryIndex=entryIndex;
				holdName=highScores[index][entryIndex][0];
				holdScore=highScores[index][entryIndex][1];
				highScores[index][entryIndex][0]=nameValue;
				highScores[index][entryIndex][1]=score;
			}
		}
		newEntry   = shift;
	}
	
	//=========================================================================
	//	Score tables.
	//=========================================================================
	
	public static final void resetScores() {
		for (entryIndex=0;entryIndex<highScores.length;entryIndex++) {
            for (slotIndex=0;slotIndex<highScores[entryIndex].length;slotIndex++) {
            	// The name values cycle 130,129,128 through the static nextValueIndex, which
            	// persists between calls; the scores are set to 5000, 4000 and 3000.
            	highScores[entryIndex][slotIndex][0]=nextValue();
            	highScores[entryIndex][slotIndex][1]=5000-slotIndex*1000;
            }
		}
	}
	
	private static int nextValue() {
		if (nextValueIndex>2) nextValueIndex=0;
		switch (nextValueIndex++) {
			case 0:  return 130;
			case 1:  return 129;
			default: return 128;
		}
	}
	
	//=========================================================================
	//	Result table.
	//=========================================================================
	
	public final void resetRows(boolean closed) {
		for (int index=0;index<rowOffsets.length;index++) {
			// When closed is true, rows sit in place; otherwise row i starts 208+52i pixels lower.
			if (closed) rowOffsets[index]    =  0;
			else        rowOffsets[index]    = 208+index*52;
			                                   rowVelocities[index] =  0;
		}
	}
	
	public final void drawScores(Graphics g,int index) {
		
		for (entryIndex=0;entryIndex<highScores[index].length;entryIndex++) {
			try{
				// blinkTimer rises on each paint: the row shows at values 1 to 6, hides from 7 to
				// 15, and then restarts.
				if (newEntry && newEntryIndex==entryIndex) {
					// blink the inserted row before it settles into place
					blinkTimer++;
					if (blinkTimer<7) {
						MenuScreen.cursorSprite.setFrame(1);
						for (int x=0;x<176;x+=MenuScreen.cursorSprite.getWidth()) {
							// Rows are 48 pixels apart (entryIndex<<4 plus entryIndex<<5),
							// starting at y 55, plus the row's falling offset.
							MenuScreen.cursorSprite.setPosition(x,55+(entryIndex<<4)+(entryIndex<<5)+rowOffsets[entryIndex]);
							MenuScreen.cursorSprite.paint(g);
						}
						GameScreen.drawDigitRowAt(g,  12,59+(entryIndex<<4)+(entryIndex<<5)+rowOffsets[entryIndex],2,8,1+entryIndex,0);
						// Negative name values go to the text renderer, others to drawIcon.
						if (highScores[index][entryIndex][0]<0)
						GameScreen.textRenderer.paintNumber(g,highScores[index][entryIndex][0] , 27,72+(entryIndex<<4)+(entryIndex<<5)+rowOffsets[entryIndex],36,0);
						else
						GameScreen.drawIcon(g,highScores[index][entryIndex][0] , 27,72+(entryIndex<<4)+(entryIndex<<5)+rowOffsets[entryIndex],36,0);
						GameScreen.drawDigitRowAt(g, 146,59+(entryIndex<<4)+(entryIndex<<5)+rowOffsets[entryIndex],5,8, highScores[index][entryIndex][1],0);
					}
					if (blinkTimer>14) blinkTimer=0;
				}
				else {
					GameScreen.drawDigitRowAt(g,  12,59+(entryIndex<<4)+(entryIndex<<5)+rowOffsets[entryIndex],2,8,1+entryIndex,0);
					if (highScores[index][entryIndex][0]<0)
					GameScreen.textRenderer.paintNumber(g,highScores[index][entryIndex][0] , 27,72+(entryIndex<<4)+(entryIndex<<5)+rowOffsets[entryIndex],36,0);
					else
				    GameScreen.drawIcon(g,highScores[index][entryIndex][0] , 27,72+(entryIndex<<4)+(entryIndex<<5)+rowOffsets[entryIndex],36,0);
					GameScreen.drawDigitRowAt(g, 146,59+(entryIndex<<4)+(entryIndex<<5)+rowOffsets[entryIndex],5,8, highScores[index][entryIndex][1],0);
				}
			}catch(Exception e){}
		}
		for (int row=0;row<rowOffsets.length;row++) {
			if (rowOffsets[row]>0) {
				// The row physics advance on each paint. Speed grows by 1 per frame, and an
				// overshoot reflects the offset at half size with the speed reversed and halved.
				// For example, offset 3 with speed 5 gives -2, which becomes offset 1 with speed
				// -2. A row stops once its offset reaches 0.
				rowVelocities[row]++;
				rowOffsets[row]-=rowVelocities[row];
				if (rowOffsets[row]<0) { 
					GameScreen.menuScreen.addFillLevel(2);
					rowOffsets[row]    = -(rowOffsets[row]>>1);
					rowVelocities[row] = -(rowVelocities[row]>>1);
				}
			}
		}
	}
	//=========================================================================
	//	Transition effect.
	//=========================================================================
	
	public final void initFlakes() {
		 // All eight circles get random centres, radius 0 and a growth of 1 plus a random draw
		 // below 5.
		 phase = 1;
		activeFlakes =  0;
		spawnTimer     =  0;
		for (index=0;index<flakes.length;index++) {
			flakes[index][0]=GameScreen.randomBelow(176);
			flakes[index][1]=GameScreen.randomBelow(208);
			flakes[index][2]=0;
			flakes[index][3]=1+GameScreen.randomBelow((1 << 2)+(1 << 0));
		}
	}
	
	public final void updateFlakes() {
		switch (phase) {
		
				case 1: {
					spawnTimer++;
					// One more circle becomes active every second frame, up to all eight.
					if (spawnTimer>1) {
						spawnTimer = 0;
						activeFlakes++;
						if (activeFlakes>=flakes.length) activeFlakes=flakes.length;
					}
					for (index=0;index<activeFlakes;index++) {
						// The growth itself rises each frame, so with growth 2 the radius goes 2,
						// 5, 9.
						flakes[index][2]+=flakes[index][3]++;
						// The first circle wider than 176 moves the effect to phase 2.
						if (flakes[index][2]>176) phase=2;
					}
					break;
				}
			
				case 2: {
					settledCount=0;
					for (index=0;index<flakes.length;index++) {
						// In phase 2 every circle slides down and shrinks by a quarter of its
						// growth; phase 0 follows once all radii are under 8.
						flakes[index][1]+=10+GameScreen.randomBelow(10);
						flakes[index][2]-=flakes[index][3]>>2;
						if (flakes[index][2]<8) settledCount++;
					}
					if (settledCount>=flakes.length) phase=0;
					break;
				}
		}
	}
	
	public final void drawFlakes(Graphics g) {
		if (phase==0) return;
		for (index=0;index<flakes.length;index++) {
			if (flakes[index][2]>1) {
				// The first pass draws each rim 3 pixels larger and the second pass draws the
				// black disc, so every rim sits beneath every disc. Circles of radius 1 or less
				// are skipped.
				g.setColor(0x224433);
				g.fillArc(flakes[index][0]-(flakes[index][2]+3),flakes[index][1]-(flakes[index][2]+3),(flakes[index][2]+3)<<1,(flakes[index][2]+3)<<1,0,360);
			}
		}
		for (index=0;index<flakes.length;index++) {
			if (flakes[index][2]>1) {
				g.setColor(0);
				g.fillArc(flakes[index][0]-flakes[index][2],flakes[index][1]-flakes[index][2],flakes[index][2]<<1,flakes[index][2]<<1,0,360);
			}
		}
	}

}
