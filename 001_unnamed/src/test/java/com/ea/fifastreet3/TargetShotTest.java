package com.ea.fifastreet3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import support.Emulator;
import unnamed.GameScreen;
import unnamed.Stage;

/** The aim-and-shoot, from the menu to its results; it ends when its time units are spent. */
public class TargetShotTest {

	@Test
	public void theShotsRunOutTheTimeAndBankTheScore() throws Exception {
		Play.toMenu(true);
		MenuKeys.english();
		Play.startMode(1, 8);
		Stage scene = GameScreen.optionsScreen;
		Play.closeHelp(() -> scene.introPending);
		Play.hints();
		Play.playToResults(Emulator.FIRE, Emulator.UP, Emulator.FIRE, Emulator.LEFT, Emulator.FIRE, Emulator.RIGHT);
		assertEquals(scene.timeLimit, scene.elapsed);
		Play.checkBanked(2, scene.score);
	}
}
