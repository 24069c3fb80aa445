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

/** Drives part 001 as a user does, from the start to a mini-game and its results. */
final class Play {

	private Play() {
	}

	/** Starts NovusMidlet with the suite's JAD, its cheats property set as given, and picks English. */
	static void toMenu(boolean cheats) throws Exception {
		Path jad = Files.createTempFile("suite", ".jad");
		String text = new String(Files.readAllBytes(Paths.get("suite.jad")), "UTF-8");
		Files.write(jad, text.replace("cheats: false", "cheats: " + cheats).getBytes("UTF-8"));
		Emulator.startWith("--propertiesjad", jad.toString(), "--appclassloader", "system", NovusMidletQuitTest.MIDLET);
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 9 && CardView.cardCount == 2, 10000));
	}

	static MenuScreen menu() {
		return GameScreen.menuScreen;
	}

	/** Play, a one-letter name, the first stage, then the mode on the given row; waits for its screen state. */
	static void startMode(int row, int state) {
		MenuKeys.key(Emulator.FIRE);
		MenuKeys.at(2);
		MenuKeys.key(Emulator.FIRE);
		MenuKeys.key(Emulator.SOFT1);
		MenuKeys.at(13);
		stageMode(row, state);
	}

	/** From the stage list: the first stage, then the mode on the given row; waits for its screen state. */
	static void stageMode(int row, int state) {
		MenuKeys.key(Emulator.FIRE);
		MenuKeys.at(14);
		MenuKeys.key(Emulator.DOWN, row);
		MenuKeys.key(Emulator.FIRE);
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == state, 30000));
	}

	/** The mode's help card, shown on its first play: waits for it, then the left soft key closes it. */
	static void closeHelp(Emulator.Condition shown) {
		assertTrue(Emulator.waitFor(shown, 10000));
		MenuKeys.key(Emulator.SOFT1);
		assertTrue(Emulator.waitFor(() -> !shown.holds(), 10000));
	}

	/** The hint key until its bonus is 3000: six frames for the first 500, then 500 a press. */
	static void hints() {
		MenuKeys.key('0', 6);
		assertTrue(Emulator.waitFor(() -> NovusMidlet.canvas.bonusPoints == 3000, 1000));
	}

	/** Plays the keys in turn, then waits for the mode to end and the results to show. */
	static void playToResults(int... keys) {
		for (int key : keys) {
			Emulator.press(key);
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
		// The table shows (state 8) after the score and the medal.
		assertTrue(Emulator.waitFor(() -> resultsState() == 8, 20000));
		MenuKeys.key(Emulator.SOFT1);
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 1 && menu().screenId == 13, 10000));
		assertEquals(score, saved(26 + mode));
		int rank = GameProgress.newEntryIndex;
		assertEquals(GameScreen.nameCode, saved(2 + mode * 6 + rank * 2));
		assertEquals(score, saved(3 + mode * 6 + rank * 2));
	}

	/** The state of the results screen: 2 shows the medal, 8 the high-score table. */
	static int resultsState() throws Exception {
		return (Integer) MenuKeys.field(Play.class.getClassLoader(), "unnamed.GameProgress", GameScreen.progress, "state");
	}

	/** The int at the given index of the game save, little-endian: marker, name, tables, bests. */
	static int saved(int index) throws Exception {
		byte[] b = RecordStore.openRecordStore("FS3RMS_GameSave", false).getRecord(1);
		return b[4 * index] & 255 | (b[4 * index + 1] & 255) << 8 | (b[4 * index + 2] & 255) << 16 | b[4 * index + 3] << 24;
	}
}
