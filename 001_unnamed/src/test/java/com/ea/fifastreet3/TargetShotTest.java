package com.ea.fifastreet3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import support.Emulator;
import unnamed.GameProgress;
import unnamed.GameScreen;
import unnamed.Stage;

/** The aim-and-shoot, from the menu to its results; it ends when its time units are spent. */
public class TargetShotTest {

	@Test
	public void theShotsRunOutTheTimeAndBankTheScore() throws Exception {
		Play.toMenu(true);
		MenuKeys.english();
		Play.startMode(1, 8);
		Stage scene = GameScreen.targetShot;
		Play.closeHelp(() -> scene.introPending);
		Play.hints();
		Play.playToResults(Emulator.FIRE, Emulator.UP, Emulator.FIRE, Emulator.LEFT, Emulator.FIRE, Emulator.RIGHT);
		assertEquals(scene.timeLimit, scene.elapsed);
		Play.checkBanked(2, scene.score);

		// A second round, no shot and two hints: 1000 is silver and makes no table entry. The medal
		// shows for its 31 frames before the results close.
		Play.stageMode(1, 8);
		MenuKeys.key('0', 2);
		Play.playToResults();
		assertTrue(GameProgress.hasSilver && !GameProgress.hasGold && !GameProgress.newEntry);
		assertTrue(Emulator.waitFor(() -> Play.resultsState() == 2, 10000));
		Emulator.sleep(500);
		assertEquals(2, Play.resultsState());
	}
}
