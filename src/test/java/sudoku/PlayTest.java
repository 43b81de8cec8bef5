package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import org.junit.Test;

import unnamed.GameStore;

public class PlayTest {
	@Test
	public void fullBoardEndsTheGame() {
		start("100");
		press(RIGHT_SOFT, RIGHT_SOFT);
		type("1");
		press(RIGHT_SOFT);
		await(() -> state() == 5 && GameStore.game.index == 0);
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				if (GameStore.getCell(x, y, 0) == 0) {
					press('0' + GameStore.getCell(x, y, 1));
				}
				press(key(javax.microedition.lcdui.Canvas.RIGHT));
			}
			press(key(javax.microedition.lcdui.Canvas.DOWN));
			for (int x = 0; x < 9; x++) press(key(javax.microedition.lcdui.Canvas.LEFT));
		}
		await(() -> GameStore.game.isStopped());
		System.out.println("dialog " + dialog());
	}
}
