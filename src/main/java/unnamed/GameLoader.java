package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a game as an SMS text message to port 50001, where SmsListener listens. Each send runs
 * on its own thread, away from the UI, and reports its outcome in a message box on the canvas.
 */
public final class GameLoader implements Runnable {
	private BaseCanvas canvas;
	private String address;
	private String payload;

	private GameLoader(BaseCanvas canvas, String address, String payload) {
		this.canvas = canvas;
		this.address = address;
		this.payload = payload;
	}

	/** Sends the payload to the phone with the given number. */
	public static void send(BaseCanvas canvas, String number, String payload) {
		(new Thread(new GameLoader(canvas, "sms://" + number + ":50001", payload))).start();
	}

	/** Answers the sender of a received message. */
	public static void send(BaseCanvas canvas, TextMessage received, String payload) {
		(new Thread(new GameLoader(canvas, received.getAddress(), payload))).start();
	}

	public final void run() {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open(address);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(payload);
			connection.send(message);
			canvas.showMessage(Strings.get("keyHlpSms"), Strings.get("keyMessageSent"), 3, 1);
		} catch (Exception e) {
			System.out.println("SMS send error: " + address + " " + e.toString());
			canvas.showMessage(Strings.get("keyError"), e.toString(), 1, 1);
		}
		try {
			connection.close();
		} catch (Exception e) {
		}
	}
}
