/*
 * Starts game 1 on level 0 and checks that one right soft key writes the solution digit into the
 * top-left cell and counts one hint.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import org.junit.Test;

import unnamed.GameStore;

public class HintTest {
	@Test
	public void hintPutsTheSolutionDigitAndCountsIt() {
		start("100");
		newGame(0, 1);
		press(RIGHT_SOFT);
		assertEquals(game(1, 1).charAt(0) - '0', GameStore.getCell(0, 0, 0));
		assertEquals(1, GameStore.game.hintCount);
		assertNull(dialog());
	}
}
