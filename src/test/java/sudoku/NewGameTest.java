/*
 * Typing a game number shows its details in state 6 before the right soft key loads its board.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import org.junit.Test;

import unnamed.GameStore;
import unnamed.SessionTimer;

public class NewGameTest {
	@Test
	public void newGameShowsTheDetailsThenLoadsTheBoardOfTheFile() {
		start("100");
		menu(0);
		menu(0);
		type("20");
		assertEquals(6, state());
		SessionTimer details = (SessionTimer) get(canvas, canvas.getClass(), "lastGame");
		assertEquals(19, details.index);
		assertFalse(details.isStarted());
		press(RIGHT_SOFT);
		assertEquals(5, state());
		assertEquals(19, GameStore.game.index);
		String puzzle = game(20, 0);
		for (int i = 0; i < 81; i++) {
			int given = puzzle.charAt(i) - '0';
			// Given digits are stored with bit 0x80 set and blanks as 0; a given 5 is 0x85, cast
			// to byte.
			assertEquals((byte) (given == 0 ? 0 : given | 0x80), GameStore.getCell(i % 9, i / 9, 0));
		}
	}
}
