/*
 * Runs the game's main canvas. A worker thread started by start() requests a repaint and then
 * sleeps, over and over, and paint() acts as a state machine on the static screenState. It moves
 * from the loader (9) through the logo and asset-loading screen (0), the menu (1) and stage
 * loading (2) to the play screens (3 to 8), whose Scene setScreen picks, and the progress screen
 * (50). Nearly all state is static and shared: keyPressed and keyReleased set key flags that other
 * code polls or takes through the consume methods. Helpers draw digit rows, a ping-pong power bar,
 * tiled boxes, a digit that slides across the screen and a pool of floating text effects. When the
 * loop stops, scores are packed little-endian into a byte buffer and written to a record store,
 * and a separate record holds the language and music settings.
 */
package unnamed;

import com.ea.fifastreet3.NovusMidlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Nearly every field is static, so paint, the key callbacks and other classes all share one copy
 * of the game state; only firstRun, hintFrames and bonusPoints belong to the instance.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	public GameScreen() {

		// Passing false keeps the standard keyPressed and keyReleased callbacks, which this class
		// relies on for all input.
		super(false);

	}

	/**
	 * Used for clipping and the HUD, but many draw calls here use literal 88, 176 or 208 instead,
	 * so changing these fields does not move them.
	 */
	public static int screenWidth = 176;
	public static int screenHeight = 212;

	/**
	 * Decides which soft flag the -11 key sets and which bottom corner each HUD label and logical
	 * soft action uses; false swaps left and right.
	 */
	public static boolean leftHanded = true;

	/**
	 * Cleared by run() once the palettes are registered; the menu state neither updates nor paints
	 * until then.
	 */
	public boolean firstRun = true;

	public final void start() {

		// running is set before the thread starts so the loop in run() sees it on its first check;
		// clearing it later ends the loop and leads to the save and quit path.
		running = true;
		gameThread = new Thread(this);
		gameThread.start();

	}

	public final void run() {

		// Resets effects, level state and scores before the first frame.
		initGame();

		Runtime.getRuntime();
		long frameStart = 0L;
		long frameEnd = 0L;

		// Palettes are registered once per instance, and the ids that addType returns for the
		// named ones are kept for later draws.
		if (firstRun) {

			// colour gradients used by the renderer; some indices are kept for later use
			spriteBank.spriteBank.addType(7, 2, 6, 2, 255, 246, 128, 79, 39, 2, 10);
			spriteBank.spriteBank.addType(3, 4, 4, 3, 194, 158, 65, 207, 170, 74, 10);
			orangePalette = spriteBank.spriteBank.addType(7, 2, 8, 2, 220, 50, 0, 120, 25, 0, 10);
			yellowPalette = spriteBank.spriteBank.addType(7, 2, 8, 2, 220, 220, 0, 150, 150, 0, 10);
			spriteBank.spriteBank.addType(7, 0, 4, 3, 142, 115, 93, 106, 87, 70, 10);
			brownPalette = spriteBank.spriteBank.addType(7, 0, 8, 3, 142, 115, 93, 106, 87, 70, 10);
			bluePalette = spriteBank.spriteBank.addType(7, 4, 3, 2, 100, 100, 255, 50, 50, 175, 10);
			goldPalette = spriteBank.spriteBank.addType(7, 4, 3, 2, 255, 255, 0, 150, 150, 0, 10);
			redPalette = spriteBank.spriteBank.addType(7, 4, 3, 2, 255, 60, 60, 100, 30, 30, 10);
			spriteBank.spriteBank.addType(7, 0, 4, 1, 235, 235, 235, 150, 150, 235, 10);
			spriteBank.spriteBank.addType(7, 0, 4, 1, 190, 172, 96, 50, 75, 100, 10);
			spriteBank.spriteBank.addType(7, 0, 4, 2, 200, 200, 50, 128, 85, 0, 10);
			spriteBank.spriteBank.addType(7, 0, 4, 2, 97, 140, 94, 99, 113, 97, 10);
			silverPalette = spriteBank.spriteBank.addType(7, 0, 3, 7, 192, 192, 192, 240, 240, 240, 10);
			greyPalette = spriteBank.spriteBank.addType(7, 0, 3, 7, 240, 240, 240, 128, 128, 128, 10);
			spriteBank.spriteBank.addType(7, 0, 3, 7, 192, 192, 32, 64, 64, 8, 10);
			spriteBank.spriteBank.addType(7, 0, 3, 7, 255, 64, 0, 128, 32, 0, 10);
			spriteBank.spriteBank.addType(7, 1, 4, 4, 255, 255, 0, 64, 32, 0, 10);
			firstRun = false;
			screenStartTime = System.currentTimeMillis();

		}

		// Each pass queues one repaint and sleeps 10 ms, then 50 ms in state 0 or while a reload
		// is pending, else frameDelay plus half a frameDelay outside states 1 and 50. With
		// frameDelay 70 a play pass takes about 10+35+70 = 115 ms and a menu pass about 80 ms.
		// repaint only queues a paint, which then runs on the UI thread.
		while (running) {

			// Any exception, an interrupted sleep included, is dropped and the loop carries on.
			try {

				frameStart = System.currentTimeMillis();

				repaint();
				frameEnd = System.currentTimeMillis();

				Thread.yield();
				Thread.sleep(10L);

				if (screenState == 0 || LevelLoader.needsReload) {

					Thread.sleep(50L);

				} else {

					if (!(screenState == 1 || screenState == 50)) {

						Thread.sleep(frameDelay >> 1);

					}

					Thread.sleep(frameDelay);

				}

			} catch (Exception e) {
			}

		}

		// The order matters: music stops, saveGame packs the scores into buffer, and only then
		// does saveRecord write that buffer to storage before the midlet quits.
		pauseMusic();
		saveGame();
		saveRecord();
		NovusMidlet.instance.quit();

	}

	/**
	 * Called for every repaint. It flips blinkToggle, handles the return from hideNotify, then
	 * runs the branch for screenState. A branch that changes screenState leaves the new screen to
	 * be drawn on the next frame.
	 */
	public final void paint(Graphics g) {

		System.currentTimeMillis();
		blinkToggle = !blinkToggle;

		if (hidden) {

			// After hideNotify, states other than 9 and 0 show a pause screen with label 3 until
			// the logical left soft action is consumed; each waiting frame sleeps 100 ms and draws
			// nothing else.
			if (screenState != 9 && screenState != 0) {

				menuScreen.paintBackground(g, true);
				drawHud(g, -1, 3);

				if (consumeLeft()) {

					if (screenState == 1 || screenState == 5) {

						resumeMusic();

					}

					hidden = false;
					// The soft flags are cleared so the press that dismissed the pause does not
					// also act on the resumed screen.
					softKeyHeld = false;
					leftSoftPressed = false;
					rightSoftPressed = false;

				}

				try {

					Thread.sleep(100L);

				} catch (Exception e) {
				}

				return;

			}

			hidden = false;

		}

		// Applies outside state 1 while cheats are on and key 0 is held. && short-circuits,
		// so hintFrames counts only frames that qualify. On the sixth such frame the request is
		// dropped and the bonus becomes 500. Only a finished screen resets the count.
		if (cheatsOn && screenState != 1 && hintRequested && ++hintFrames > 5) {

			hintRequested = false;
			bonusPoints = 500 * (hintFrames - 5);

		}

		switch (screenState) {

		// The timeline runs from screenStartTime, which state 9 resets: the first logo for 4 s,
		// the second logo until 7 s, then asset loading. The menu is entered only once the loader
		// reports done and more than 10 s have passed.
		case 0:

			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, screenWidth, screenHeight);

			if (System.currentTimeMillis() - screenStartTime < 4000L) {

				// The image is loaded on one frame and drawn from the next; a failed load leaves
				// it null, so the load is tried again each frame.
				if (logoA == null) {

					try {

						logoA = Image.createImage("/eabig_screenlogo.png");

					} catch (Exception e) {
					}

					return;

				}

				// Anchor 17 is HCENTER|TOP; putting the top at half the screen height minus half
				// the image height centres the logo vertically.
				g.drawImage(logoA, 88, (screenHeight >> 1) - (logoA.getHeight() >> 1), 17);
				return;

			}

			if (System.currentTimeMillis() - screenStartTime < 7000L) {

				if (logoB == null) {

					try {

						// The flag is latched by drawDigitRowAt once MenuScreen.selectedIndex has
						// been 1.
						if (fifaFrench) {

							logoB = Image.createImage("/fs3_fifalogo_fr.png");

						} else {

							logoB = Image.createImage("/fs3_fifalogo.png");

						}

					} catch (Exception e) {
					}

					return;

				}

				g.drawImage(logoB, 92, (screenHeight >> 1) - (logoB.getHeight() >> 1), 17);
				return;

			}

			menuScreen.paintBackground(g, true);

			// On the first load phase both logos are dropped and a collection is requested, so
			// their memory is free before assets load.
			if (LevelLoader.loadPhase == 0) {

				logoA = null;
				logoB = null;
				System.gc();

				try {

					Thread.sleep(50L);

				} catch (Exception e) {
				}

			}

			// loadPhase is post-incremented, so each frame hands the loader the next phase number,
			// starting at 0.
			if (levelLoader.loadAssets(g, spriteBank, LevelLoader.loadPhase++)) {

				if (System.currentTimeMillis() - screenStartTime > 10000L) {

					resumeMusic();
					screenState = 1;
					return;

				}

			}

			if (LevelLoader.loadPhase < 100) {

				// The bar grows 1 px per phase over a 100 x 8 black track at (38,192): a bright 2
				// px top, a 4 px middle and a dark 2 px bottom, so phase 40 fills 40 px. It
				// disappears once loadPhase reaches 100.
				g.setColor(0);
				g.fillRect(38, 192, 100, 8);
				g.setColor(0xFFFF00);
				g.fillRect(38, 192, LevelLoader.loadPhase, 2);
				g.setColor(0xCCCC00);
				g.fillRect(38, 194, LevelLoader.loadPhase, 4);
				g.setColor(0x888800);
				g.fillRect(38, 198, LevelLoader.loadPhase, 2);

			}

			try {

				Thread.sleep(50L);

			} catch (Exception e) {
			}

			break;

		case 1:

			if (!firstRun) {

				menuScreen.handleInput();
				menuScreen.paintScreen(g, spriteBank);

				if (menuScreen.finished) {

					menuScreen.finished = false;
					// The menu signals completion through its finished flag, which is reset here
					// so the next visit to the menu starts clean.
					screenState = 2;

				}

			}

			break;

		case 2:

			gameMode.update();
			gameMode.paintLoading(spriteBank, g);
			break;

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:

			// Rows from 208 down are blanked, a 4 px strip at screenHeight 212.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 208, screenWidth, screenHeight - 208);
			menuVisible = false;

			// setScreen sets screenChanged, so the first frame after it starts the level, at xPos
			// and yPos when a position is stored and at the AimHelper offsets otherwise. While
			// LevelManager.active or gameMode.loading is set, the wipe is skipped by marking it
			// done.
			if (screenChanged) {

				screenChanged = false;

				if (xPos != -1) {

					activeScreen.startLevel(xPos, yPos, matchLevel);

				} else {

					activeScreen.startLevel(AimHelper.offsetX, AimHelper.offsetY, matchLevel);

				}

				if (!LevelManager.active && !gameMode.loading) {

					menuScreen.startWipe();

				} else {

					menuScreen.wipeDone = true;
					menuScreen.wipeIn = false;

				}

			} else if (menuScreen.wipeIn) {

				// Wipe steps and scene updates run twice per frame, so they advance at double the
				// paint rate.
				menuScreen.stepWipeIn();
				menuScreen.stepWipeIn();

				if (!LevelManager.active && !gameMode.loading) {

					menuScreen.paintOverlay(g, false);

				} else {

					menuScreen.paintOverlay(g, true);

				}

			} else if (menuScreen.wipeDone) {

				activeScreen.update();
				activeScreen.update();
				activeScreen.paint(g, spriteBank);

				// On finishing, the scene score plus any hint bonus goes to progress.start and the
				// per-screen values reset. A pending exit while LevelManager.active is set instead
				// returns to the menu, opens menu screen 0xd and skips scoring.
				if (activeScreen.isFinished() || MenuScreen.pendingExit) {

					if (MenuScreen.pendingExit && LevelManager.active) {

						MenuScreen.pendingExit = false;
						screenState = 1;
						LevelManager.active = false;
						gameMode.loading = false;
						menuScreen.finished = false;
						menuScreen.gotoScreen(0xd, 122, 0, true);
						resumeMusic();
						return;

					}

					progress.start(activeScreen.getScore() + bonusPoints);
					bonusPoints = 0;
					hintFrames = 0;
					// -1 marks that no start position is stored, so the next level falls back to
					// the AimHelper offsets.
					xPos = -1;
					yPos = -1;
					MenuScreen.pendingExit = false;

				}

			} else {

				// Neither wiping in nor done: the wipe out runs over the live scene, which is
				// painted but not updated.
				menuScreen.stepWipeOut();
				menuScreen.stepWipeOut();
				activeScreen.paint(g, spriteBank);
				menuScreen.paintOverlay(g, false);

			}

			// menuVisible was cleared above and drawHud sets it. A screen that drew soft-key
			// labels this frame therefore stops the fire soft key from opening the submenu.
			if (!softKeyHeld) {

				if (consumeFire()) {

					if (!menuVisible) {

						menuScreen.openSubmenu();

					}

				}

			}

			// Effects are stepped and drawn after the scene so the text sits on top; only these
			// states run them, so effects stand still in all other states.
			updateEffectPool();
			drawEffectPool(g);
			return;

		case 9:

			// When the loader reports done, the logo timeline of state 0 restarts from now.
			if (menuScreen.runLoader()) {

				screenState = 0;
				screenStartTime = System.currentTimeMillis();
				System.gc();
				return;

			}

			menuScreen.paintIfLoaded(g);
			break;

		case 25:
		default:
			break;

		case 50:

			progress.update();
			progress.paint(g, spriteBank);
			break;

		}

	}

	/**
	 * Starts in the loader state 9; paint and setScreen change it.
	 */
	public static int screenState = 9;

	/**
	 * Base sleep in ms for each pass of run().
	 */
	public static int frameDelay = 70;

	public static Thread gameThread;

	public static boolean running;

	/**
	 * True means the next play-state frame must call startLevel; it starts out true.
	 */
	public static boolean screenChanged = true;

	public static int matchLevel = 0;

	/**
	 * -1 means no start position is stored; paint restores both to -1 after each finished screen.
	 */
	public static int xPos = -1;

	public static int yPos = -1;

	/**
	 * Sets the play state and asks for the level to restart on the next frame. States 4, 5, 6 and
	 * 8 pick their Scene; 3, 7 and any other value keep the current activeScreen, which is null
	 * until one of those has been chosen.
	 */
	public static final void setScreen(int state) {

		screenChanged = true;
		screenState = state;

		switch (screenState) {

		case 4:

			activeScreen = gameScene;
			break;

		case 5:

			activeScreen = freestyleScene;
			break;

		case 6:

			activeScreen = resultScreen;
			break;

		case 7:
		default:
			break;

		case 8:

			activeScreen = targetShot;
			break;

		}

	}

	/**
	 * Called when the thread starts and by loadGame when the save store is empty.
	 */
	public static final void initGame() {

		GameProgress.bonusRound = false;
		clearEffectPool();
		gameMode.resetState();
		GameProgress.resetScores();

	}

	/**
	 * The static instances below are created when the class loads and are shared with the rest of
	 * the game through these fields.
	 */
	public static GameProgress progress = new GameProgress();

	public static LevelLoader levelLoader = new LevelLoader();

	public static TileMapRenderer spriteBank = new TileMapRenderer();

	public static FreestyleScene freestyleScene = new FreestyleScene();

	public static GameScene gameScene = new GameScene();

	public static Stage targetShot = new Stage();

	public static ResultScreen resultScreen = new ResultScreen();

	public static AimHelper gameCursor = new AimHelper();

	public static LevelManager gameMode = new LevelManager();

	public static MenuScreen menuScreen = new MenuScreen();

	public static CardView textRenderer = new CardView();

	/**
	 * The Scene that paint updates and draws in states 3 to 8, chosen by setScreen.
	 */
	public static Scene activeScreen;

	// Sprite slots in spriteBank and sprites that LevelLoader fills while loading
	public static int padlockId;
	public static int kickUpId;
	public static int kickUpRightId;
	public static int kickUpLeftId;
	public static int playerShadowId;
	public static int ballId;
	public static int ballShadowId;
	public static int isoReticuleId;
	public static int isoReticuleRingId;
	public static int trashcanImageId;
	public static int targetImageId;
	public static int pendulumTyreId;
	public static int barrierId;
	public static int potholeId;
	public static int rampId;
	public static int bowlingBarrierId;
	public static int bollardId;
	public static int arrowId;
	public static int arrowBaseId;
	public static int arrowShadowId;
	public static int arrowShadowBaseId;
	public static int sidestepId;
	public static int wallKickId;
	public static int wallTargetZoneId;
	public static int wallTargetZoneA;
	public static int wallTargetZoneB;
	public static int wallInterceptReticuleId;
	public static int blurryBallId;
	public static int coneId;
	public static int plus5Id;
	public static int winId;
	public static int loseId;
	public static boolean flagA;
	public static boolean flagB;
	public static boolean flagC;
	public static boolean fixedLayout;
	public static Sprite arrowSprite;
	public static Sprite freestyleArrow;

	/**
	 * Saved and restored as the second int of the save buffer.
	 */
	public static int nameCode = 0;

	public static Image logoA;
	public static Image logoB;
	public static Sprite cone;
	public static Sprite plinth;
	public static int frame;
	public static int lastAction;
	public static int alpha;
	public static int shots;
	public static int size;
	public static int state;
	public static int slot;
	public static int spriteIndex;
	public static int lastTouch;
	public static int level;
	public static int trailLength;
	public static Sprite trophySprite;
	public static Sprite reticuleCorner;
	public static int sideLength;
	public static int moveLength;
	public static int ox;
	public static int oy;
	public static int cx;
	public static int cy;
	public static int dir;
	public static int chargeCount;
	public static int frameCount;
	public static int kitSlot;
	public static int dist;
	public static int swipeLength;
	public static int segmentDist;
	public static int minChargeCount;
	public static int swipeIndex;
	public static int swipeCount;
	/**
	 * Ids that addType returned in run(); valid once firstRun is false.
	 */
	public static int silverPalette;
	public static int greyPalette;
	public static int brownPalette;
	public static int bluePalette;
	public static int goldPalette;
	public static int redPalette;
	public static int orangePalette;
	public static int yellowPalette;
	public static int clotheKit;
	public static int clotheBack;
	public static int scoreDrawn;
	/**
	 * Start of the current logo and loading timeline; reset when state 9 finishes.
	 */
	public static long screenStartTime;
	public int hintFrames;
	/**
	 * Added to the scene score passed to progress.start, then cleared.
	 */
	public int bonusPoints;
	public static boolean cheatsOn = false;
	/**
	 * Flipped on every paint, so it alternates from frame to frame.
	 */
	public static boolean blinkToggle = false;

	// per entry: state, x, y, dx, dy, style, textIndex, age, startOffsetY
	private static int[][] particlePool = new int[10][9];

	/**
	 * Loop index shared by all the effect methods; each one resets it before use.
	 */
	private static int nextParticleSlot;

	private static int freeSlot;

	/**
	 * Vertical offset for the next effect: +14 per spawn and -14 when an effect leaves the screen,
	 * so effects alive at once stack downward.
	 */
	private static int nextY;

	/**
	 * One-shot offsets from (88,104) for the next addEffect; spawnEffect sets them and addEffect
	 * clears them on both its paths.
	 */
	private static int jitterX;

	private static int jitterY;

	private static int effectSpacing;

	/**
	 * Time the last sliding run began; at its default of 0 the first isTimerReady call starts a
	 * run at once.
	 */
	private static long splashTimer;

	/**
	 * -1 means idle, 3 down to 1 counts the passes left, and 0 ends the run.
	 */
	private static int splashAnimState = -1;

	private static int xPosSplash;

	private static int splashVel;

	private static int splashAcl;

	private static int splashMaxVel;

	/**
	 * Frees all ten slots by setting state 0 and text -1, so drawEffectPool skips them and
	 * addEffect can reuse them, then resets the stacking offset.
	 */
	public static final void clearEffectPool() {

		nextParticleSlot = 0;

		while (nextParticleSlot < particlePool.length) {

			particlePool[nextParticleSlot][0] = 0;
			particlePool[nextParticleSlot][6] = -1;
			nextParticleSlot++;

		}

		nextY = 0;

	}

	/**
	 * x and y are offsets from the spawn point (88,104), not screen coordinates, because addEffect
	 * adds that point.
	 */
	public static final boolean spawnEffect(int textIndex, int style, int x, int y) {

		jitterX = x;
		jitterY = y;
		return addEffect(textIndex, style);

	}

	/**
	 * Claims the lowest free slot; with all ten busy it returns false and drops the pending
	 * offsets. A new effect starts in state 1 (holding) with zero velocity and age 0, and entry 8
	 * keeps its y offset for drawEffectPool. Two effects added back to back with no offsets sit at
	 * y 104 and 118.
	 */
	public static final boolean addEffect(int textIndex, int style) {

		freeSlot = -1;

		for (nextParticleSlot = 0; nextParticleSlot < particlePool.length; nextParticleSlot++) {

			if (particlePool[nextParticleSlot][0] == 0) {

				freeSlot = nextParticleSlot;
				break;

			}

		}

		if (freeSlot == -1) {

			jitterX = jitterY = 0;
			return false;

		}

		for (nextParticleSlot = 0; nextParticleSlot < particlePool.length; nextParticleSlot++) {
		}

		particlePool[freeSlot][0] = 1;
		particlePool[freeSlot][1] = 88 + jitterX;
		particlePool[freeSlot][2] = 104 + nextY + jitterY;
		particlePool[freeSlot][3] = 0;
		particlePool[freeSlot][4] = 0;
		particlePool[freeSlot][5] = style;
		particlePool[freeSlot][6] = textIndex;
		particlePool[freeSlot][7] = 0;
		particlePool[freeSlot][8] = jitterY;
		nextY += 14;
		jitterX = jitterY = 0;
		return true;

	}

	/**
	 * Holding effects age by one per call, and on the sixth call the age passes 5 and the effect
	 * starts moving. Moving effects change dy by style, move by dx and dy, and are freed, pulling
	 * nextY back 14, once y leaves 0 to 208. dx is set only to 0 in this class, so effects move
	 * only vertically.
	 */
	public static final void updateEffectPool() {

		for (nextParticleSlot = 0; nextParticleSlot < particlePool.length; nextParticleSlot++) {

			if (particlePool[nextParticleSlot][0] != 0) {

				if (particlePool[nextParticleSlot][0] == 1) {

					++particlePool[nextParticleSlot][7];

					if (particlePool[nextParticleSlot][7] > 5) {

						particlePool[nextParticleSlot][0] = 2;

					}

				} else {

					// styles 0-2 rise, 3-5 fall; a higher style accelerates faster
					switch (particlePool[nextParticleSlot][5]) {

					case 2:

						particlePool[nextParticleSlot][4]--;

					case 1:

						particlePool[nextParticleSlot][4]--;

					case 0:

						particlePool[nextParticleSlot][4]--;
						break;

					case 5:

						particlePool[nextParticleSlot][4]++;

					case 4:

						particlePool[nextParticleSlot][4]++;

					case 3:

						particlePool[nextParticleSlot][4]++;
						break;

					default:
						break;

					}

					// With style 2 starting at y 104, dy goes -3, -6, -9, so y goes 101, 95, 86.
					particlePool[nextParticleSlot][1] += particlePool[nextParticleSlot][3];
					particlePool[nextParticleSlot][2] += particlePool[nextParticleSlot][4];

					if (particlePool[nextParticleSlot][2] < 0 || particlePool[nextParticleSlot][2] > 208) {

						particlePool[nextParticleSlot][0] = 0;
						particlePool[nextParticleSlot][6] = -1;
						nextY -= 14;

					}

				}

			}

		}

	}

	/**
	 * Draws each live effect's text at its x and y with anchor 17 (HCENTER|TOP); slots whose text
	 * index is -1 are skipped.
	 */
	public static final void drawEffectPool(Graphics g) {

		for (nextParticleSlot = 0; nextParticleSlot < particlePool.length; nextParticleSlot++) {

			if (particlePool[nextParticleSlot][0] != 0) {

				// Shift binds looser than + and -, so the whole rise is divided by 4. With nextY
				// at 0, a text that has climbed 40 px above its spawn point is drawn with spacing 10.
				// Falling or freshly stacked text clamps to 1.
				effectSpacing = 104 + particlePool[nextParticleSlot][8] - particlePool[nextParticleSlot][2] >> 2;

				if (effectSpacing < 1) {

					effectSpacing = 1;

				}

				if (particlePool[nextParticleSlot][6] > -1) {

					textRenderer.paintFramed(g, particlePool[nextParticleSlot][6], particlePool[nextParticleSlot][1], particlePool[nextParticleSlot][2], effectSpacing, 17);

				}

			}

		}

	}

	/**
	 * Slides a digit across the screen three times, starting a new run only when idle and more
	 * than 5 s after the last start. Each pass enters at x -16 and gains 5 speed per call up to
	 * 40. Within 32 px of x 88 it moves at a quarter of that speed, and once x passes 176 the
	 * count drops. It returns true on the call that reaches 0 and goes back to idle; every call
	 * moves the digit, idle or not.
	 */
	public static final boolean isTimerReady() {

		if (splashAnimState == -1 && System.currentTimeMillis() - splashTimer > 5000L) {

			splashTimer = System.currentTimeMillis();
			splashAnimState = 3;
			xPosSplash = -16;
			splashVel = 0;
			splashAcl = 5;
			splashMaxVel = 40;

		} else if (splashAnimState > 0) {

			if (xPosSplash > 176) {

				splashAnimState--;
				xPosSplash = -16;
				splashVel = 0;

			}

		}

		splashVel += splashAcl;

		if (splashVel > splashMaxVel) {

			splashVel = splashMaxVel;

		}

		// slow down while passing the centre of the screen
		if (Math.abs(xPosSplash - 88) < 32) {

			xPosSplash += splashVel >> 2;

		} else {

			xPosSplash += splashVel;

		}

		if (splashAnimState == 0) {

			splashAnimState = -1;
			return true;

		}

		return false;

	}

	public static final void drawStartSignal(Graphics g) {

		drawStartSignalAt(g, 104);

	}

	/**
	 * Draws the passes left as one splash-font digit with its left edge at xPosSplash, 6 px above
	 * y; with n 1 and width 16 the centring in drawDigitRowAt cancels out.
	 */
	public static final void drawStartSignalAt(Graphics g, int y) {

		drawDigitRowAt(g, xPosSplash, y - 6, 1, 16, splashAnimState, 2);

	}

	public static boolean barIsFull;

	/**
	 * Fill level in 1/256 of a percent, 0 to 25600.
	 */
	public static int barAmt;

	public static boolean barUp;

	/**
	 * Per-frame change of barAmt; its starting value of 128 only matters until the first reset.
	 */
	public static int barYInc = 128;

	public static int barOffset;

	public static int barMaxPwr;

	public static int barX = 88;

	public static int barY = 8;

	public static int barLen = 100;

	public static int barH = 12;

	public static Sprite barTile;

	public static final int drawPowerBar(Graphics g, boolean charging, boolean reset) {

		return drawPowerBarAt(g, barX, barY, charging, reset);

	}

	/**
	 * Moves a ping-pong fill while charging, then draws it. Going up, the step grows by 384 per
	 * frame (192 in state 2) up to 2816, and at 25600 it turns. Going down, the step shrinks by
	 * the same amount to no less than 768, and at 0 it turns again. From a reset the steps 384,
	 * 768 and 1152 give fills of 384, 1152 and 2304. A null g updates without drawing.
	 */
	public static final int drawPowerBarAt(Graphics g, int x, int y, boolean charging, boolean reset) {

		if (reset) {

			barYInc = 0;
			barAmt = 0;
			barUp = true;

		}

		barOffset = 0;

		barMaxPwr = 12800;

		if (charging) {

			if (barUp) {

				if (screenState == 2) {

					barYInc += 192;

				} else {

					barYInc += 384;

				}

				if (barYInc > 2816) {

					barYInc = 2816;

				}

				barAmt += barYInc;

				if (barAmt > 25600 - barOffset) {

					barAmt = 25600 - barOffset;
					barUp = false;

				}

			} else {

				if (screenState == 2) {

					barYInc -= 192;

				} else {

					barYInc -= 384;

				}

				if (barYInc < 768) {

					barYInc = 768;

				}

				barAmt -= barYInc;

				if (barAmt < 0) {

					barAmt = 0;
					barUp = true;

				}

			}

		}

		if (g != null) {

			g.setColor(0xFF5500);
			// The track is a 50 px box starting 25 px left of x, so it is centred on x; the fill
			// is half the percent wide in px, 50 px when full.
			g.fillRect(x - (barLen >> 2), y, barAmt >> 8 >> 1, barH);
			drawBox(g, x - (barLen >> 2), y, barLen >> 1, barH);

		}

		if ((barAmt >> 8) >= 98) {

			barIsFull = true;

		} else {

			barIsFull = false;

		}

		// Returns 128 times the percent shifted right 8, which is half the percent rounded down:
		// 100 gives 50 and 37 gives 18.
		return barMaxPwr / 100 * (barAmt >> 8) >> 8;

	}

	/**
	 * Outlines the rectangle with four tiled lines; barTile must already be set.
	 */
	public static final void drawBox(Graphics g, int x, int y, int width, int height) {

		drawLine(g, x, y, x + width, y);
		drawLine(g, x, y + height, x + width, y + height);
		drawLine(g, x, y, x, y + height);
		drawLine(g, x + width, y, x + width, y + height);

	}

	private static int ix;

	private static int iy;

	private static int stepX;

	private static int stepY;

	private static boolean horizontal;

	private static int segment;

	private static int segmentCount;

	/**
	 * Tiles barTile along a line on one axis: frame 0 at the start, a middle frame every 8 px and
	 * frame 3 at the end, each placed by its reference pixel. Equal y values mean horizontal;
	 * anything else is drawn vertically with transform 5 (rotated 90) and steps only y. Middle
	 * tiles always step toward larger coordinates, so the first point must be the smaller end. A
	 * 50 px line gets 50/8 = 6 middle tiles at +8 to +48 and its end at +50.
	 */
	public static final void drawLine(Graphics g, int x1, int y1, int x2, int y2) {

		horizontal = y1 == y2;

		if (horizontal) {

			barTile.setTransform(0);
			stepX = 8;
			stepY = 0;
			segmentCount = Math.abs(x1 - x2) / stepX;

		} else {

			barTile.setTransform(5);
			stepX = 0;
			stepY = 8;
			segmentCount = Math.abs(y1 - y2) / stepY;

		}

		barTile.setFrame(0);
		barTile.setRefPixelPosition(x1, y1);
		barTile.paint(g);
		ix = x1;
		iy = y1;
		ix += stepX;
		iy += stepY;
		segment = 0;

		// alternate between the two middle frames along the line
		for (int i = 0; i < segmentCount; ++i) {

			barTile.setFrame(1 + segment);
			barTile.setRefPixelPosition(ix, iy);
			barTile.paint(g);
			segment = 1 - segment;
			ix += stepX;
			iy += stepY;

		}

		barTile.setFrame(3);
		barTile.setRefPixelPosition(x2, y2);
		barTile.paint(g);

	}

	/**
	 * 48 rows; columns 0 to 3 are the x, y, width and height passed to resolveCollision.
	 */
	public static int[][] hitRects = new int[48][5];

	public static int hitX;

	public static int hitY;

	public static int hitW;

	public static int hitH;

	public static final boolean canSpawnHit(int x, int y, int width, int height) {

		// Always false in state 3 on stage 2; otherwise all 48 rows are searched.
		return screenState == 3 && LevelManager.stageIndex == 2 ? false : findHitBox(x, y, width, height, hitRects.length);

	}

	/**
	 * Checks the first count rows in order and copies the first one that
	 * spriteBank.resolveCollision accepts into hitX to hitH; when none matches, those fields keep
	 * their old values.
	 */
	public static final boolean findHitBox(int aX, int aY, int aW, int aH, int count) {

		for (int i = 0; i < count; ++i) {

			if (spriteBank.resolveCollision(aX, aY, aW, aH, hitRects[i][0], hitRects[i][1], hitRects[i][2], hitRects[i][3])) {

				hitX = hitRects[i][0];
				hitY = hitRects[i][1];
				hitW = hitRects[i][2];
				hitH = hitRects[i][3];
				return true;

			}

		}

		return false;

	}

	/**
	 * Queues four object records of sprite spriteIndex on layer, one at each corner around (x,y):
	 * half a sprite plus spread out horizontally and half a sprite plus spread/2 out vertically.
	 * The final argument differs per corner (0, 2, 3, 1).
	 */
	public static final void drawSparkles(TileMapRenderer renderer, int x, int y, int spread, int layer) {

		renderer.objectSprites[spriteIndex].setFrame(0);
		renderer.objectSprites[spriteIndex].defineReferencePixel(renderer.objectSprites[spriteIndex].getWidth() >> 1, renderer.objectSprites[spriteIndex].getHeight() >> 1);
		renderer.addObjectRecord(spriteIndex, 0, layer, x - (renderer.objectSprites[spriteIndex].getWidth() >> 1) - spread, y - (renderer.objectSprites[spriteIndex].getHeight() >> 1) - (spread >> 1),
				renderer.objectSprites[spriteIndex].getWidth() >> 1, renderer.objectSprites[spriteIndex].getHeight() >> 1, 0, 0);
		renderer.addObjectRecord(spriteIndex, 0, layer, x + (renderer.objectSprites[spriteIndex].getWidth() >> 1) + spread, y - (renderer.objectSprites[spriteIndex].getHeight() >> 1) - (spread >> 1),
				renderer.objectSprites[spriteIndex].getWidth() >> 1, renderer.objectSprites[spriteIndex].getHeight() >> 1, 0, 2);
		renderer.addObjectRecord(spriteIndex, 0, layer, x + (renderer.objectSprites[spriteIndex].getWidth() >> 1) + spread, y + (renderer.objectSprites[spriteIndex].getHeight() >> 1) + (spread >> 1),
				renderer.objectSprites[spriteIndex].getWidth() >> 1, renderer.objectSprites[spriteIndex].getHeight() >> 1, 0, 3);
		renderer.addObjectRecord(spriteIndex, 0, layer, x - (renderer.objectSprites[spriteIndex].getWidth() >> 1) - spread, y + (renderer.objectSprites[spriteIndex].getHeight() >> 1) + (spread >> 1),
				renderer.objectSprites[spriteIndex].getWidth() >> 1, renderer.objectSprites[spriteIndex].getHeight() >> 1, 0, 1);

	}

	/**
	 * Paints the corner sprite four times around (x,y), turned clockwise by 0, 90, 180 and 270
	 * degrees (transforms 0, 5, 3, 6) for the top-left, top-right, bottom-right and bottom-left
	 * corners, each pushed out by spread on both axes.
	 */
	public static final void drawCornerSprites(Graphics g, int x, int y, int spread) {

		reticuleCorner.setFrame(0);
		reticuleCorner.defineReferencePixel(reticuleCorner.getWidth() >> 1, reticuleCorner.getHeight() >> 1);
		reticuleCorner.setTransform(0);
		reticuleCorner.setRefPixelPosition(x - (reticuleCorner.getWidth() >> 1) - spread, y - (reticuleCorner.getHeight() >> 1) - spread);
		reticuleCorner.paint(g);
		reticuleCorner.setTransform(5);
		reticuleCorner.setRefPixelPosition(x + (reticuleCorner.getWidth() >> 1) + spread, y - (reticuleCorner.getHeight() >> 1) - spread);
		reticuleCorner.paint(g);
		reticuleCorner.setTransform(3);
		reticuleCorner.setRefPixelPosition(x + (reticuleCorner.getWidth() >> 1) + spread, y + (reticuleCorner.getHeight() >> 1) + spread);
		reticuleCorner.paint(g);
		reticuleCorner.setTransform(6);
		reticuleCorner.setRefPixelPosition(x - (reticuleCorner.getWidth() >> 1) - spread, y + (reticuleCorner.getHeight() >> 1) + spread);
		reticuleCorner.paint(g);

	}

	/**
	 * Draws the title text at (88,20) with anchor 33 (HCENTER|BOTTOM), then reads the current
	 * stage's threshold row. A bonus round shows only column 3; otherwise columns 0 to 2 sit
	 * beside trophy frames 2, 1 and 0 at y 30, 78 and 126, each value 18 px below its trophy.
	 */
	public static final void drawSidePanel(Graphics g, int textId) {

		g.setClip(0, 0, screenWidth, screenHeight);
		int score = GameProgress.scoreThresholds[LevelManager.stageIndex][3];
		int goldScore = GameProgress.scoreThresholds[LevelManager.stageIndex][0];
		int silverScore = GameProgress.scoreThresholds[LevelManager.stageIndex][1];
		int bronzeScore = GameProgress.scoreThresholds[LevelManager.stageIndex][2];
		drawIcon(g, textId, 88, 20, 33, 0);

		if (GameProgress.bonusRound) {

			drawIcon(g, 50, 88, 32, 33, 0);
			drawDigitRow(g, 68, 50, 4, 8, score);
			return;

		}

		trophySprite.setPosition(44 - (trophySprite.getWidth() >> 1), 30);
		trophySprite.setFrame(2);
		trophySprite.paint(g);
		drawDigitRow(g, 40, 48, 4, 8, goldScore);
		trophySprite.setPosition(44 - (trophySprite.getWidth() >> 1), 78);
		trophySprite.setFrame(1);
		trophySprite.paint(g);
		drawDigitRow(g, 40, 96, 4, 8, silverScore);
		trophySprite.setPosition(44 - (trophySprite.getWidth() >> 1), 126);
		trophySprite.setFrame(0);
		trophySprite.paint(g);
		drawDigitRow(g, 40, 144, 4, 8, bronzeScore);

	}

	/**
	 * Built at class load from screenHeight (212), giving {10,193} and {10,106}. A later change to screenHeight
	 * doesn't move them.
	 */
	private static int[][] splashPositions = { { 10, screenHeight - 19 }, { 10, screenHeight >> 1 }, { 10, 5 }, { 88, 5 }, { 152, 5 }, { 152, screenHeight >> 1 }, { 44, screenHeight - 19 } };

	/**
	 * Row of splashPositions that holds the position of the remaining count.
	 */
	private static int splashIdx = 0;

	private static boolean blinkIndicator;

	private static long lastIndicatorBlink;

	private static int blinkMS;

	/**
	 * A count of 10 or more always shows; below that it blinks, every 250 ms under 5 and every 500
	 * ms from 5 to 9. -1 hides the count or the score. The count is two splash digits at row 6 in
	 * state 5 and at row 0 otherwise; the score is five digits at x 131.
	 */
	public static final void drawIndicators(Graphics g, int remainingCount, int scoreValue, int style) {

		g.setClip(0, 0, screenWidth, screenHeight);

		if (remainingCount >= 10) {

			blinkIndicator = true;

		} else {

			// blink faster when fewer remain
			if (remainingCount < 5) {

				blinkMS = 250;

			} else if (remainingCount < 10) {

				blinkMS = 500;

			}

			if (System.currentTimeMillis() - lastIndicatorBlink > blinkMS) {

				blinkIndicator = !blinkIndicator;
				lastIndicatorBlink = System.currentTimeMillis();

			}

		}

		if (remainingCount > -1 && blinkIndicator) {

			if (screenState == 5) {

				splashIdx = 6;

			} else {

				splashIdx = 0;

			}

			drawDigitRowAt(g, splashPositions[splashIdx][0], splashPositions[splashIdx][1] - 6, 2, 16, remainingCount, 2);

		}

		if (scoreValue > -1) {

			drawDigitRowAt(g, 131, screenHeight - 19 - 6, 5, 16, scoreValue, 2);

		}

	}

	/**
	 * Draws with the standard digit sprite (mode 0).
	 */
	public static final void drawDigitRow(Graphics g, int x, int y, int n, int width, int value) {

		drawDigitRowAt(g, x, y, n, width, value, 0);

	}

	/**
	 * Scratch state for drawDigitRowAt; offset holds the part of the value not yet drawn.
	 */
	public static long offset;

	public static long digitValue;

	public static int index;

	public static Sprite digits;

	public static Sprite splashFont;

	public static int digitIndex;

	/**
	 * Set by drawDigitRowAt once MenuScreen.selectedIndex has been 1 and not cleared in this
	 * class; it picks the alternate second logo and adds the thousands gap.
	 */
	public static boolean fifaFrench = false;

	private static int digitGap;

	/**
	 * Draws exactly n digits of value from the right, leading zeros included, so 42 with n 4 shows
	 * 0042. Cells are width apart: with n 4, width 8 and x 40 they start at 28, 36, 44 and 52.
	 * Mode 2 uses splashFont and any other mode the digits sprite. With the language flag set,
	 * rows of more than three digits move the thousands digit and everything left of it a further
	 * width/4 left.
	 */
	public static final void drawDigitRowAt(Graphics g, int x, int y, int n, int width, int value, int mode) {

		if (MenuScreen.selectedIndex == 1) {

			fifaFrench = true;

		}

		x -= (n * width >> 1) + (width >> 1);
		digitGap = 0;
		offset = value;
		digitIndex = 0;

		while (digitIndex < n) {

			// fixed-point divide by 10: the low 24 bits times 10 give the next digit
			offset *= 1677722L;
			// For 123, 123 x 1677722 has 12 above the low 24 bits; the low part times 10, shifted
			// right 24, gives the digit 3, and offset becomes 12 for the next digit.
			digitValue = offset & 0xffffffL;
			digitValue *= 10L;
			digitValue >>= 24;
			offset >>= 24;
			index = (int) digitValue;

			if (fifaFrench && n > 3 && digitIndex == 3) {

				digitGap += width >> 2;

			}

			if (mode == 2) {

				splashFont.setFrame(index);
				splashFont.setPosition(x + n * width - digitGap - digitIndex * width, y);
				splashFont.paint(g);

			} else {

				digits.setFrame(index);
				digits.setPosition(x + n * width - digitGap - digitIndex * width, y);
				digits.paint(g);

			}

			digitIndex++;

		}

	}

	/**
	 * Set by hideNotify; paint shows the pause screen while it is set.
	 */
	public static boolean hidden = false;

	/**
	 * Called by the platform when the canvas leaves the screen; music stops, and paint shows the
	 * pause screen on return.
	 */
	public final void hideNotify() {

		hidden = true;
		pauseMusic();

	}

	/**
	 * Clears the held direction, confirm and hint flags so a key released while the canvas was
	 * hidden does not stay pressed; the soft flags are left for the pause screen.
	 */
	public final void showNotify() {

		hintRequested = false;
		prevPressed = false;
		nextPressed = false;
		leftPressed = false;
		rightPressed = false;
		confirmPressed = false;

	}

	/**
	 * Draws text image textId at (x,y) through textRenderer with the given Graphics anchor.
	 */
	public static final void drawIcon(Graphics g, int textId, int x, int y, int anchor, int flags) {

		textRenderer.paintImage(g, textId, x, y, anchor);

	}

	public static Random random;

	/**
	 * Set by keyPressed and cleared by keyReleased; other code polls them, and the soft flags are
	 * taken through the consume methods.
	 */
	public static boolean leftPressed;
	public static boolean rightPressed;
	public static boolean prevPressed;
	public static boolean nextPressed;
	public static boolean confirmPressed;
	public static boolean hintRequested;
	public static boolean softKeyHeld;
	public static boolean leftSoftPressed;
	public static boolean rightSoftPressed;
	public static boolean cancelPressed;
	public static int action;
	public static int key;
	public static boolean menuVisible;
	/**
	 * Inset in px of the HUD labels from the screen edges.
	 */
	private static int marginY;
	public static InputStream midiStream;
	public static Player mediaPlayer;
	private static boolean noMedia;
	/**
	 * 256-byte save image shared by saveGame, saveRecord, loadGame and the int helpers.
	 */
	private static byte[] buffer;
	private static int first;
	private static RecordStore rmsStore;
	/**
	 * Language byte and music-off byte; {0, 1} until loaded.
	 */
	private static byte[] languageBytes;
	private static byte packedByte;
	private static int lowByte;
	private static int midLowByte;
	private static int midHighByte;
	private static int highByte;

	static {
		Font.getFont(0, 1, 8);

		random = new Random(System.currentTimeMillis() | 0xFACE0FFL);

		marginY = 2;
		noMedia = false;
		buffer = new byte[256];
		languageBytes = new byte[] { 0, 1 };
	}

	/**
	 * Returns 0 to range-1 for a positive range, and 0 for a range of 0, which avoids a division
	 * by zero. Java's % keeps the sign of nextInt, so negatives are moved up: -7 with range 5
	 * gives -2, then 3.
	 */
	public static final int randomBelow(int range) {
		if (range == 0) {
			return 0;
		}

		int value;
		if ((value = random.nextInt() % range) < 0) {
			value += range;
		}

		return value;
	}

	/**
	 * -10 is ignored. -11 sets one soft flag by handedness plus softKeyHeld; -8 sets cancel; -7
	 * and -6 set the right and left soft flags and return before getGameAction. Digit keys (codes
	 * 48 to 57) are checked before game actions: 0 requests a hint, while 2, 4, 5, 6 and 8 act as
	 * prev, left, confirm, right and next; other digits, * and # do nothing. Any other key maps
	 * its UP, LEFT, RIGHT, DOWN or FIRE game action the same way.
	 */
	public final void keyPressed(int keyCode) {
		if (keyCode != -10) {
			if ((key = keyCode) == -11) {
				if (leftHanded) {
					rightSoftPressed = true;
					leftSoftPressed = false;
				} else {
					rightSoftPressed = false;
					leftSoftPressed = true;
				}

				softKeyHeld = true;
			} else if (key == -8) {
				cancelPressed = true;
			} else {
				if (key == -7) {
					rightSoftPressed = true;
					leftSoftPressed = false;
					return;
				}

				if (key == -6) {
					rightSoftPressed = false;
					leftSoftPressed = true;
					return;
				}

				action = getGameAction(key);
				switch (key) {
					case -7:
						leftSoftPressed = false;
						rightSoftPressed = true;
						return;
					case -6:
						leftSoftPressed = true;
						rightSoftPressed = false;
						return;
					case 35:
						return;
					case 42:
						return;
					case 48:
						hintRequested = true;
						return;
					case 49:
						return;
					case 50:
						prevPressed = true;
						return;
					case 51:
						return;
					case 52:
						leftPressed = true;
						return;
					case 53:
						confirmPressed = true;
						return;
					case 54:
						rightPressed = true;
						return;
					case 55:
						return;
					case 56:
						nextPressed = true;
						return;
					case 57:
						return;
					default:
						switch (action) {
							case 1:
								prevPressed = true;
								break;
							case 2:
								leftPressed = true;
								break;
							case 5:
								rightPressed = true;
								break;
							case 6:
								nextPressed = true;
								break;
							case 8:
								confirmPressed = true;
						}
						Thread.yield();
						return;
				}
			}
		}
	}

	/**
	 * Mirrors keyPressed and clears whatever flag each key set; releasing -11, -7 or -6 clears
	 * both soft flags, and -11 also clears softKeyHeld.
	 */
	public final void keyReleased(int keyCode) {
		if (keyCode != -10) {
			if ((key = keyCode) == -11) {
				rightSoftPressed = false;
				leftSoftPressed = false;
				softKeyHeld = false;
			} else if (key == -8) {
				cancelPressed = false;
			} else {
				if (key == -7) {
					rightSoftPressed = false;
					leftSoftPressed = false;
					return;
				}

				if (key == -6) {
					rightSoftPressed = false;
					leftSoftPressed = false;
					return;
				}

				action = getGameAction(key);
				switch (key) {
					case -7:
						leftSoftPressed = false;
						rightSoftPressed = false;
						return;
					case -6:
						leftSoftPressed = false;
						rightSoftPressed = false;
						return;
					case 35:
						return;
					case 42:
						return;
					case 48:
						hintRequested = false;
						return;
					case 49:
						return;
					case 50:
						prevPressed = false;
						return;
					case 51:
						return;
					case 52:
						leftPressed = false;
						return;
					case 53:
						confirmPressed = false;
						return;
					case 54:
						rightPressed = false;
						return;
					case 55:
						return;
					case 56:
						nextPressed = false;
						return;
					case 57:
						return;
					default:
						switch (action) {
							case 1:
								prevPressed = false;
								break;
							case 2:
								leftPressed = false;
								break;
							case 5:
								rightPressed = false;
								break;
							case 6:
								nextPressed = false;
								break;
							case 8:
								confirmPressed = false;
						}
						Thread.yield();
						return;
				}
			}
		}
	}

	/**
	 * Draws the soft-key labels 2 px in from the bottom corners: when leftHanded, the left label
	 * goes bottom-left (anchor 36) and the right label bottom-right (anchor 40), and the two swap
	 * otherwise. -1 skips a label. It also resets the clip and sets menuVisible, and drawing
	 * errors are dropped.
	 */
	public static final void drawHud(Graphics g, int rightLabel, int leftLabel) {
		g.setClip(0, 0, screenWidth, screenHeight);
		marginY = 2;
		menuVisible = true;

		try {
			if (leftHanded) {
				if (leftLabel != -1) {
					drawIcon(g, leftLabel, marginY, screenHeight - marginY, 36, 0);
				}

				if (rightLabel != -1) {
					drawIcon(g, rightLabel, screenWidth - marginY, screenHeight - marginY, 40, 0);
				}
			} else {
				if (leftLabel != -1) {
					drawIcon(g, leftLabel, screenWidth - marginY, screenHeight - marginY, 40, 0);
				}

				if (rightLabel != -1) {
					drawIcon(g, rightLabel, marginY, screenHeight - marginY, 36, 0);
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * One-shot read: returns true once per press of the right soft flag, whatever the handedness,
	 * and clears softKeyHeld.
	 */
	public static final boolean consumeFire() {
		if (rightSoftPressed) {
			rightSoftPressed = false;
			softKeyHeld = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One-shot read of the logical left soft action: the left flag when leftHanded and the right
	 * flag otherwise. Unlike the other two, it leaves softKeyHeld set.
	 */
	public static final boolean consumeLeft() {
		if (leftHanded) {
			if (leftSoftPressed) {
				leftSoftPressed = false;
				return true;
			}
		} else if (rightSoftPressed) {
			rightSoftPressed = false;
			return true;
		}

		return false;
	}

	/**
	 * One-shot read of the logical right soft action, the mirror of consumeLeft, that also clears
	 * softKeyHeld.
	 */
	public static final boolean consumeRight() {
		if (leftHanded) {
			if (rightSoftPressed) {
				rightSoftPressed = false;
				softKeyHeld = false;
				return true;
			}
		} else if (leftSoftPressed) {
			leftSoftPressed = false;
			softKeyHeld = false;
			return true;
		}

		return false;
	}

	/**
	 * If the media Manager class can't be loaded, noMedia is set and resume and pause do nothing.
	 * Otherwise the theme player is created once, realized, prefetched and set to loop without end
	 * (-1), but not started here. Media and IO errors are dropped.
	 */
	public static final void startMusic() {
		try {
			Class.forName("javax.microedition.media.Manager");
		} catch (ClassNotFoundException e) {
			noMedia = true;
			return;
		}

		try {
			if (mediaPlayer == null) {
				midiStream = NovusMidlet.instance.getClass().getResourceAsStream("/theme.mid");
				mediaPlayer = Manager.createPlayer(midiStream, "audio/midi");
				mediaPlayer.realize();
				mediaPlayer.prefetch();
				mediaPlayer.setLoopCount(-1);
			}
		} catch (MediaException ignored) {
		} catch (IOException ignored) {
		}
	}

	/**
	 * Starts or continues playback only when media exists, the music option is on and a player has
	 * been created.
	 */
	public static final void resumeMusic() {
		if (!noMedia) {
			if (MenuScreen.musicOn) {
				try {
					if (mediaPlayer != null) {
						mediaPlayer.start();
					}
				} catch (MediaException ignored) {
				}
			}
		}
	}

	public static final void pauseMusic() {
		if (!noMedia) {
			try {
				if (mediaPlayer != null) {
					mediaPlayer.stop();
				}
			} catch (MediaException ignored) {
			}
		}
	}

	/**
	 * Layout is all 4-byte ints: marker, nameCode, scores by i, j, k, then bonusTables by i, j.
	 * loadGame reads in the same order. 256 bytes hold 64 ints, so the tables may total at most
	 * 62; an overrun is swallowed.
	 */
	public static final void saveGame() {
		try {
			// first is the write offset, which moves 4 bytes per int; the loop order here must
			// match loadGame exactly.
			first = 0;

			int i;
			int j;
			int k;

			// 23 marks a valid save layout
			writeInt(23, first);
			first += 4;
			writeInt(nameCode, first);
			first += 4;

			for (i = 0; i < GameProgress.highScores.length; i++) {

				for (j = 0; j < GameProgress.highScores[i].length; j++) {

					for (k = 0; k < GameProgress.highScores[i][j].length; k++) {

						writeInt(GameProgress.highScores[i][j][k], first);
						first += 4;

					}

				}

			}

			for (i = 0; i < GameProgress.bestScores.length; i++) {

				for (j = 0; j < GameProgress.bestScores[i].length; j++) {

					writeInt(GameProgress.bestScores[i][j], first);
					first += 4;

				}

			}

		} catch (Exception ignored) {
		}

	}

	/**
	 * Writes the whole 256-byte buffer: a new store's first record gets id 1, and later saves
	 * overwrite record 1. Failures are dropped without notice.
	 */
	public static final void saveRecord() {
		try {
			rmsStore = RecordStore.openRecordStore("FS3RMS_GameSave", true);

			if (rmsStore.getNumRecords() == 0) {
				rmsStore.addRecord(buffer, 0, buffer.length);
			} else {
				rmsStore.setRecord(1, buffer, 0, buffer.length);
			}
			rmsStore.closeRecordStore();

		} catch (Exception ignored) {
		}

	}

	/**
	 * Returns true only when record 1 starts with the marker 23, after overwriting nameCode and
	 * the score tables in saveGame's order. A missing store throws and returns false, an empty
	 * store resets through initGame and returns false, and a wrong marker returns false with the
	 * tables untouched.
	 */
	public static final boolean loadGame() {
		try {
			rmsStore = RecordStore.openRecordStore("FS3RMS_GameSave", false);

			if (rmsStore.getNumRecords() == 0) {
				rmsStore.closeRecordStore();
				initGame();
				return false;
			} else {
				rmsStore.getRecord(1, buffer, 0);
				rmsStore.closeRecordStore();
				int i;
				int j;
				int k;
				first = 0;
				if (readInt(first) != 23) {
					return false;
				} else {

					first += 4;
					nameCode = readInt(first);
					first += 4;

					for (i = 0; i < GameProgress.highScores.length; i++) {

						for (j = 0; j < GameProgress.highScores[i].length; j++) {

							for (k = 0; k < GameProgress.highScores[i][j].length; k++) {

								GameProgress.highScores[i][j][k] = readInt(first);
								first += 4;

							}

						}

					}

					for (i = 0; i < GameProgress.bestScores.length; i++) {

						for (j = 0; j < GameProgress.bestScores[i].length; j++) {

							GameProgress.bestScores[i][j] = readInt(first);
							first += 4;

						}

					}

					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Stores two bytes in a separate store: the language, then 1 when music is off and 0 when it
	 * is on.
	 */
	public static final void saveLanguage(byte language) {
		try {
			languageBytes[0] = language;

			if (!MenuScreen.musicOn) {
				languageBytes[1] = 1;
			} else {
				languageBytes[1] = 0;
			}

			rmsStore = RecordStore.openRecordStore("FS3RMS_Language", true);

			if (rmsStore.getNumRecords() == 0) {
				rmsStore.addRecord(languageBytes, 0, languageBytes.length);
			} else {
				rmsStore.setRecord(1, languageBytes, 0, languageBytes.length);
			}
			rmsStore.closeRecordStore();

		} catch (Exception ignored) {
		}

	}

	/**
	 * Returns the stored language, or -1 when the store is missing, empty or unreadable; it also
	 * restores musicOn from the second byte.
	 */
	public static final int loadLanguage() {
		try {
			rmsStore = RecordStore.openRecordStore("FS3RMS_Language", false);

			if (rmsStore.getNumRecords() == 0) {
				rmsStore.closeRecordStore();
				return -1;
			} else {
				rmsStore.getRecord(1, languageBytes, 0);
				rmsStore.closeRecordStore();

				MenuScreen.musicOn = languageBytes[1] != 1;

				return languageBytes[0];
			}

		} catch (Exception e) {
			return -1;
		}
	}

	// little-endian
	private static void writeInt(int value, int pos) {
		// 23 is stored as 23, 0, 0, 0 from pos on; pos + 3 must lie inside buffer.
		packedByte = (byte) (value & 255);
		buffer[pos] = packedByte;
		packedByte = (byte) (value >> 8 & 255);
		buffer[pos + 1] = packedByte;
		packedByte = (byte) (value >> 16 & 255);
		buffer[pos + 2] = packedByte;
		packedByte = (byte) (value >> 24 & 255);
		buffer[pos + 3] = packedByte;
	}

	/**
	 * Java bytes are signed, so each one is moved into 0 to 255 before shifting: a stored 0xFF
	 * reads as -1 and becomes 255. A position past the buffer returns 0.
	 */
	private static int readInt(int pos) {
		try {
			lowByte = buffer[pos];
			midLowByte = buffer[pos + 1];
			midHighByte = buffer[pos + 2];
			highByte = buffer[pos + 3];
			if (lowByte < 0) {
				lowByte += 256;
			}

			if (midLowByte < 0) {
				midLowByte += 256;
			}

			if (midHighByte < 0) {
				midHighByte += 256;
			}

			if (highByte < 0) {
				highByte += 256;
			}

			return (highByte << 24) + (midHighByte << 16) + (midLowByte << 8) + lowByte;
		} catch (Exception e) {
			return 0;
		}
	}
}
