/*
 * Plays one game through the phone's keys: a clashing digit is refused with a row warning, a valid
 * digit is stored and cleared again, and solving ends the game with a score dialog whose Play
 * again restarts it.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import org.junit.Test;

import unnamed.GameStore;

public class PlayTest {
	@Test
	public void digitsFillCellsClashesAreRefusedAndAFullBoardEndsTheGame() {
		start("100");
		newGame(0, 1);
		type("6");
		assertEquals("Sudoku rule: This digit is already in the same row.", dialog());
		assertEquals(0, GameStore.getCell(0, 0, 0));
		press(RIGHT_SOFT);
		type("9");
		assertEquals(9, GameStore.getCell(0, 0, 0));
		press(fire());
		assertEquals(0, GameStore.getCell(0, 0, 0));

		solve(1);
		await(() -> dialog() != null);
		assertTrue(GameStore.game.isStopped());
		// The dialog's lines end in \r\n, and the seconds are matched loosely because the solve
		// takes a varying time.
		assertTrue(dialog().matches("Finished: Hint: 0\r\nTime: 00:00:\\d\\d\r\nScore: "
				+ GameStore.game.getScore() + "\r\nPlay again\\?"));
		press(RIGHT_SOFT);
		assertEquals(0, GameStore.game.index);
		assertFalse(GameStore.game.isStopped());
		assertEquals(0, GameStore.getCell(0, 0, 0));
	}
}
