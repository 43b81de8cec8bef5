/*
 * Solves game 3, opens Status and checks both the totals it derives and how it scrolls.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameStore;

public class StatusTest {
	@Test
	public void statusSumsTheFinishedGamesAndScrolls() {
		start("100");
		newGame(0, 3);
		solve(3);
		await(() -> GameStore.game.isStopped());
		long score = GameStore.game.getScore();
		press(LEFT_SOFT);
		assertEquals(0, state());
		menu(3);
		assertEquals(8, state());
		assertTrue((Boolean) get(canvas, canvas.getClass(), "showStats"));
		assertEquals(1, GameStore.solvedCount);
		assertEquals(score, GameStore.totalScore);
		// The only finished game is slot 2, so it is both the fastest and the slowest.
		assertEquals(2, GameStore.minTimeSlot);
		assertEquals(2, GameStore.maxTimeSlot);
		int top = (Integer) get(canvas, canvas.getClass(), "scrollY");
		// Down moves the content up and lowers scrollY, while Up at the top leaves it unchanged,
		// so the offset is clamped.
		press(key(Canvas.DOWN));
		int scrolled = (Integer) get(canvas, canvas.getClass(), "scrollY");
		assertTrue(scrolled < top);
		press(key(Canvas.UP));
		int back = (Integer) get(canvas, canvas.getClass(), "scrollY");
		assertTrue(back > scrolled && back <= top);
		press(key(Canvas.UP));
		assertEquals(back, get(canvas, canvas.getClass(), "scrollY"));
	}
}
