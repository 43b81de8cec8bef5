/*
 * Shares games by SMS from phone 100 to phone 200 and checks what arrives, the refusals for
 * unfinished or out-of-range games, the Back command and a send failure. The share helper fills in
 * the form's game number and phone number and fires its Share command directly.
 */
package sudoku;

import static org.junit.Assert.*;
import static sudoku.Phone.*;

import java.io.File;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;

import unnamed.BaseCanvas;
import unnamed.GameStore;
import unnamed.SessionTimer;
import unnamed.ShareForm;
import unnamed.Strings;
import unnamed.UiUtil;

public class ShareTest {
	private static void share(String number, String phone) {
		menu(4);
		ShareForm form = canvas.getShareForm();
		((TextField) form.get(0)).setString(number);
		((TextField) form.get(1)).setString(phone);
		form.commandAction(new Command(Strings.get("keyShare"), Command.OK, 1), form);
	}

	@Test
	public void shareSendsAFinishedGameOnlyAndBackReturnsToTheMenu() throws Exception {
		start("100");
		MessageConnection friend = phone("200");
		newGame(0, 1);
		solve(1);
		await(() -> GameStore.game.isStopped());
		press(LEFT_SOFT);

		share("1", "200");
		// receive blocks until the message file appears in 200's inbox and deletes it once read.
		TextMessage message = (TextMessage) friend.receive();
		assertEquals("sms://100:50001", message.getAddress());
		String payload = message.getPayloadText();
		// The payload is the user tag, a bar, then the shared game's serialized state.
		assertTrue(payload.startsWith(GameStore.userTag + "|"));
		SessionTimer sent = new SessionTimer();
		sent.parseState(payload.substring(payload.indexOf('|') + 1));
		assertEquals(0, sent.index);
		assertTrue(sent.isStopped());
		await(() -> "SMS: Your message has been sent.".equals(dialog()));
		press(RIGHT_SOFT);
		assertEquals(0, state());
		assertNull(dialog());

		share("2", "200");
		assertEquals("Warning: Finish this game before you share it.", dialog());
		press(RIGHT_SOFT);
		// Game numbers start at 1 and there are 20 games, so both 0 and 21 are rejected.
		for (String number : new String[] {"0", "21"}) {
			share(number, "200");
			assertEquals("Warning: There is no game with this number.", dialog());
			press(RIGHT_SOFT);
		}
		Thread.sleep(500);
		// receive already took the first message out, so an empty inbox shows that the refused
		// shares sent nothing.
		assertEquals(0, new File("target/sms/200/50001").list().length);

		ShareForm form = canvas.getShareForm();
		await(() -> BaseCanvas.display.getCurrent() == form);
		form.commandAction(new Command(Strings.get("keyBack"), Command.CANCEL, 1), form);
		assertNull(canvas.getShareForm());
		await(() -> BaseCanvas.display.getCurrent() == canvas);
		friend.close();

		// sms.dir now names a file, so the inbox folder cannot be made and opening the part file
		// throws a java.io exception, which appears as an error dialog.
		System.setProperty("sms.dir", "pom.xml");
		share("1", "200");
		await(() -> dialog() != null && dialog().startsWith("Error: java.io."));
		Graphics g = Image.createImage(60, 100).getGraphics();
		int line = g.getFont().getHeight();
		// The long path must wrap to three lines at a width of 60 pixels, and the returned value
		// is the height drawn.
		assertEquals(3 * line, UiUtil.drawWrappedText("a pom.xml/200/50001/x.part b", g, 0, 0, 60, Graphics.LEFT));
	}
}
