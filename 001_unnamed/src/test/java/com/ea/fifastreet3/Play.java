package com.ea.fifastreet3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.rms.RecordStore;

import support.Emulator;
import unnamed.CardView;
import unnamed.GameProgress;
import unnamed.GameScreen;
import unnamed.MenuScreen;

/**
 * Drives part 001 as a user does, from the start to a mini-game and its results. The game reads its
 * keys once a frame, so keys are held for a few frames, and a key is pressed again until the screen
 * shows that it was taken.
 */
final class Play {

	private Play() {
	}

	/** Starts NovusMidlet with the suite's JAD, its cheats property set as given, and picks English. */
	static void toMenu(boolean cheats) throws Exception {
		Path jad = Files.createTempFile("suite", ".jad");
		String text = new String(Files.readAllBytes(Paths.get("suite.jad")), "UTF-8");
		Files.write(jad, text.replace("cheats: false", "cheats: " + cheats).getBytes("UTF-8"));
		Emulator.startWith("--propertiesjad", jad.toString(), "--appclassloader", "system", NovusMidletSecondStartTest.MIDLET);
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 9 && CardView.cardCount == 2, 10000));
	}

	static MenuScreen menu() {
		return GameScreen.menuScreen;
	}

	/** Play, a one-letter name, the first stage, then the mode on the given row; waits for its screen state. */
	static void startMode(int row, int state) {
		until(Emulator.FIRE, () -> menu().screenId == 2);
		until(Emulator.FIRE, () -> GameScreen.savedLevel != 0);
		until(Emulator.SOFT1, () -> menu().screenId == 13);
		until(Emulator.FIRE, () -> menu().screenId == 14);
		until(Emulator.DOWN, () -> menu().cursor == row);
		until(Emulator.FIRE, () -> GameScreen.screenState != 1);
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == state, 30000));
	}

	/** The mode's help card, shown on its first play: waits for it, then the left soft key closes it. */
	static void closeHelp(Emulator.Condition shown) {
		assertTrue(Emulator.waitFor(shown, 10000));
		until(Emulator.SOFT1, () -> !shown.holds());
	}

	/** The hint key until its bonus is 3000: six frames for the first 500, then 500 a press. */
	static void hints() {
		until('0', () -> NovusMidlet.canvas.bonusPoints == 3000);
	}

	/** Plays the keys in turn, each held a moment, then waits for the mode to end and the results to show. */
	static void playToResults(int... keys) {
		for (int key : keys) {
			hold(key, 250);
		}
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 50, 150000));
	}

	/**
	 * The results of a mode played with the hints: a gold medal for the scene's score plus 3000, the
	 * name in the mode's high-score table (left soft key goes on), the stage's best for the mode in the
	 * save, and the stage list again.
	 */
	static void checkBanked(int mode, int sceneScore) throws Exception {
		int score = sceneScore + 3000;
		assertTrue(GameProgress.hasGold);
		assertTrue(GameProgress.newEntry);
		assertEquals(score, GameProgress.bestScores[0][mode]);
		until(Emulator.SOFT1, () -> !GameProgress.newEntry);
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 1 && menu().screenId == 13, 10000));
		assertEquals(score, saved(26 + mode));
		int rank = GameProgress.newEntryIndex;
		assertEquals(GameScreen.savedLevel, saved(2 + mode * 6 + rank * 2));
		assertEquals(score, saved(3 + mode * 6 + rank * 2));
	}

	/** The int at the given index of the game save, little-endian: marker, name, tables, bests. */
	static int saved(int index) throws Exception {
		byte[] b = RecordStore.openRecordStore("FS3RMS_GameSave", false).getRecord(1);
		return b[4 * index] & 255 | (b[4 * index + 1] & 255) << 8 | (b[4 * index + 2] & 255) << 16 | b[4 * index + 3] << 24;
	}

	static void hold(int key, long millis) {
		Emulator.display().keyPressed(key);
		Emulator.sleep(millis);
		Emulator.display().keyReleased(key);
	}

	/** Holds the key, and again, until the condition holds. */
	static void until(int key, Emulator.Condition done) {
		for (int i = 0; i < 30 && !Emulator.waitFor(done, 1); i++) {
			hold(key, 250);
			Emulator.waitFor(done, 750);
		}
		assertTrue(Emulator.waitFor(done, 1));
	}
}
