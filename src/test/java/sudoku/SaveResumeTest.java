/*
 * Saves a game, closes the app and wipes the game and board in memory, then checks that Resume
 * after a restart brings back the index, both digits, the hint count and the elapsed time.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.GameStore;

public class SaveResumeTest {
	@Test
	public void aSavedGameComesBackAfterTheGameIsClosedAndStartedAgain() {
		// Deleting the emulator home removes any stored games, so the first Resume fails.
		delete(new File("target/home/.microemulator"));
		start("100", "file");
		menu(1);
		assertEquals("Error: There is no game to resume.", dialog());
		press(RIGHT_SOFT);
		assertEquals(0, state());

		newGame(0, 1);
		type("9");
		// The right soft key fills cell (1,0) as a hint, and the left soft key returns to the
		// menu.
		press(key(Canvas.RIGHT), RIGHT_SOFT, LEFT_SOFT);
		assertEquals(0, state());
		long elapsed = GameStore.game.getElapsedMillis();
		exit();
		GameStore.game.reset();
		for (int i = 0; i < 81; i++) {
			GameStore.setCell(i % 9, i / 9, (byte) 0, 0, true);
		}

		start("100", "file");
		menu(1);
		assertEquals(5, state());
		assertEquals(0, GameStore.game.index);
		assertEquals(9, GameStore.getCell(0, 0, 0));
		assertEquals(game(1, 1).charAt(1) - '0', GameStore.getCell(1, 0, 0));
		assertEquals(1, GameStore.game.hintCount);
		assertTrue(GameStore.game.getElapsedMillis() >= elapsed && elapsed > 0);
	}
}
