/*
 * Waits for the SMS listener's connection to open, exits with the left soft key, and checks the
 * connection is cleared.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitClosesTheSmsListenerAndEndsTheMidlet() {
		start("100");
		SudokuMIDlet midlet = SudokuMIDlet.instance;
		await(() -> midlet.smsListener.connection != null);
		exit();
		assertNull(midlet.smsListener.connection);
	}
}
