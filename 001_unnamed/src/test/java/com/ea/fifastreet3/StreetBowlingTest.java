package com.ea.fifastreet3;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import support.Emulator;
import unnamed.GameScreen;
import unnamed.ResultScreen;

/** The street bowling, from the menu to its results; its clock runs while the player aims and throws. */
public class StreetBowlingTest {

	@Test
	public void throwsRunOutTheClockAndBankTheScore() throws Exception {
		Play.toMenu(true);
		MenuKeys.english();
		Play.startMode(2, 6);
		ResultScreen scene = GameScreen.resultScreen;
		Play.closeHelp(() -> scene.introActive);
		Play.hints();
		// Fire starts the power bar, fire again throws; left and right steer the ball.
		Play.playToResults(Emulator.FIRE, Emulator.FIRE, Emulator.LEFT, Emulator.RIGHT);
		assertEquals(0, scene.timeLeft);
		Play.checkBanked(3, scene.score);
	}
}
