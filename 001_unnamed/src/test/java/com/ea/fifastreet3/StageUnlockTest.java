package com.ea.fifastreet3;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import support.Emulator;

/** A stage is completed, and opens the next, when the best scores of its four modes reach its gold. */
public class StageUnlockTest {

	@Test
	public void fourGoldsOpenTheNextStageAndThreeDoNot() throws Exception {
		Play.toMenu(false);
		// The save that loading reads: marker, a name, empty tables, then the bests of each stage by
		// mode. The first stage has its gold (1500) four times, the second its gold (2000) but once.
		int[] save = new int[38];
		save[0] = 23;
		save[1] = -1;
		for (int mode = 0; mode < 4; mode++) {
			save[26 + mode] = 1500;
			save[30 + mode] = 2000;
		}
		save[33] = 1999;
		byte[] bytes = new byte[save.length * 4];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (save[i >> 2] >> ((i & 3) << 3));
		}
		RecordStore.openRecordStore("FS3RMS_GameSave", true).addRecord(bytes, 0, bytes.length);
		MenuKeys.english();

		// With a name saved, Play goes straight to the stage list, on the last open stage.
		Play.until(Emulator.FIRE, () -> Play.menu().screenId == 13);
		assertEquals(1, Play.menu().cursor);
		Play.until(Emulator.FIRE, () -> Play.menu().screenId == 15);
		Play.until(Emulator.SOFT2, () -> Play.menu().screenId == 13);
		Play.until(Emulator.DOWN, () -> Play.menu().cursor == 2);
		Play.hold(Emulator.FIRE, 250);
		// The third stage stays shut: the list takes the next key and is still shown.
		Play.until(Emulator.DOWN, () -> Play.menu().cursor == 3);
		assertEquals(13, Play.menu().screenId);
	}
}
