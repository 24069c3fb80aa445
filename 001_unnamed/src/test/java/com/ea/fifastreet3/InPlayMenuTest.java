package com.ea.fifastreet3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

import support.Emulator;
import unnamed.GameProgress;
import unnamed.GameScreen;
import unnamed.LevelManager;
import unnamed.Stage;

/** In play the right soft key opens the submenu; resume goes back to the game, exit to the menu. */
public class InPlayMenuTest {

	@Test
	public void resumeGoesOnAndExitBanksNothing() throws Exception {
		Play.toMenu(false);
		MenuKeys.english();
		Play.startMode(1, 8);
		Stage scene = GameScreen.targetShot;
		Play.closeHelp(() -> scene.introPending);
		// Without the cheats property the hint key adds nothing, however long it is held.
		MenuKeys.key('0', () -> NovusMidlet.canvas.bonusPoints > 0);
		assertEquals(0, NovusMidlet.canvas.bonusPoints);

		MenuKeys.key(Emulator.SOFT2);
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 1 && Play.menu().screenId == 12, 10000));
		MenuKeys.key(Emulator.FIRE);
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 8, 10000));
		MenuKeys.key(Emulator.SOFT2);
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 1 && Play.menu().screenId == 12, 10000));
		MenuKeys.key(Emulator.DOWN, 3);
		MenuKeys.key(Emulator.FIRE);
		MenuKeys.at(54);
		MenuKeys.key(Emulator.SOFT1);
		assertTrue(Emulator.waitFor(() -> !LevelManager.active, 10000));
		assertTrue(Emulator.waitFor(() -> GameScreen.screenState == 1 && Play.menu().screenId == 13, 10000));
		assertArrayEquals(new int[4], GameProgress.bestScores[0]);
		try {
			RecordStore.openRecordStore("FS3RMS_GameSave", false);
			fail("nothing is saved");
		} catch (RecordStoreNotFoundException e) {
			// no save: no score was banked
		}
	}
}
