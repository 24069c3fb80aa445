package com.ea.fifastreet3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import support.Emulator;
import unnamed.GameScene;
import unnamed.GameScreen;

/** The volley at the wall, from the menu to its results; its round ends on its clock. */
public class WallVolleyTest {

	@Test
	public void theRoundRunsOutItsClockAndBanksItsScore() throws Exception {
		Play.toMenu(true);
		MenuKeys.english();
		Play.startMode(0, 4);
		GameScene scene = GameScreen.gameScene;
		Play.closeHelp(() -> scene.showHelp);
		Play.hints();
		Play.playToResults(Emulator.LEFT, Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE);
		assertEquals(scene.totalTicks, scene.elapsed);
		Play.checkBanked(1, scene.score);
		// Asked on every frame, the start signal runs again once 5 s have passed since the last one began.
		assertTrue(Emulator.waitFor(GameScreen::isTimerReady, 10000));
		assertTrue(Emulator.waitFor(GameScreen::isTimerReady, 10000));
	}
}
