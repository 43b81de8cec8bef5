/*
 * Saves three slots for one user, then checks the totals scanSlots derives, that loadAll restores
 * the tag and the current game after the buffer is reset, and that a save with an out-of-range
 * index fails.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import org.junit.Test;

import unnamed.GameStore;

/** The slot buffer and the record stores, in the running phone. */
public class StoreTest {
	@Test
	public void saveLoadScanAndResetTheSlots() throws Exception {
		start("100");
		GameStore.userTag = "Ann";
		GameStore.game.parseState("1|2|3|5000|0|81|0@");
		GameStore.save(canvas);
		GameStore.game.parseState("1|2|0|9000|1|81|0@");
		GameStore.save(canvas);
		GameStore.game.parseState("1|0|1|2000|2|4|0@");
		GameStore.hintAllowance = 10;
		GameStore.setCell(0, 0, (byte) 7, 0, true);
		GameStore.save(canvas);
		// save copies hintAllowance into the current game's category.
		assertEquals(10, GameStore.game.category);

		assertTrue(GameStore.scanSlots());
		assertEquals(2, GameStore.solvedCount);
		// Only the two solved slots count: their hints, 3 and 0, give 3, leaving out the third
		// slot's 1.
		assertEquals(3, GameStore.totalHints);
		assertEquals(35 + 9, GameStore.totalScore);
		// Slot 0 took 5000 ms and slot 1 took 9000 ms.
		assertEquals(0, GameStore.minTimeSlot);
		assertEquals(1, GameStore.maxTimeSlot);

		GameStore.userTag = "";
		GameStore.setCell(0, 0, (byte) 0, 0, true);
		// With the tag, the board and the buffer cleared, only the record stores can bring the
		// data back.
		GameStore.resetBuffer();
		assertFalse(GameStore.scanSlots());
		assertEquals(0, GameStore.solvedCount);
		assertTrue(GameStore.loadAll());
		assertEquals("Ann", GameStore.userTag);
		assertEquals(2, GameStore.game.index);
		assertEquals(7, GameStore.getCell(0, 0, 0));
		assertEquals(2000, GameStore.loadSlot(2).getElapsedMillis());
		assertTrue(GameStore.scanSlots());
		assertEquals(2, GameStore.solvedCount);

		GameStore.game.index = GameStore.gameCount;
		assertFalse(GameStore.save(canvas));
	}
}
