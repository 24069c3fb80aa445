package com.ea.fifastreet3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import support.Emulator;
import unnamed.FreestyleScene;
import unnamed.GameScreen;

/** The rhythm arrows, from the menu to its results; the run ends when its clock passes the limit. */
public class FreestyleTest {

	@Test
	public void arrowsPlayUntilTheClockLimitAndBankTheScore() throws Exception {
		Play.toMenu(true);
		MenuKeys.english();
		Play.startMode(3, 5);
		FreestyleScene scene = GameScreen.freestyleScene;
		Play.closeHelp(() -> scene.paused);
		Play.hints();
		Play.playToResults(Emulator.UP, Emulator.RIGHT, Emulator.DOWN, Emulator.LEFT);
		assertEquals(scene.clockLimit + 1, scene.clockTicks);
		Play.checkBanked(0, scene.score);
	}
}
