/*
 * Stand-in for the phone's SMS service, which no registry here serves. MicroEmulator opens it for
 * sms:// addresses. A message to sms://<number>:<port> is written as a file into the folder
 * <sms.dir>/<number>/<port>, where the phone started with that number (system property
 * sms.number) reads it with receive() on its sms://:<port> connection. Both settings are system
 * properties of the start command; phones that share sms.dir reach each other.
 */
package org.microemu.cldc.sms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {

	private static int sent = 0;

	/** Number and port this connection sends to, or receives on when the number is empty */
	private String number;
	private String port;
	/** This phone's own number, read when the connection opens */
	private String ownNumber;
	private volatile boolean closed = false;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		Connection connection = new Connection();
		String address = name.substring(name.indexOf("://") + 3);
		int colon = address.lastIndexOf(':');
		connection.number = (colon < 0) ? address : address.substring(0, colon);
		connection.port = (colon < 0) ? "" : address.substring(colon + 1);
		connection.ownNumber = System.getProperty("sms.number", "5550001");
		return connection;
	}

	private static File inbox(String number, String port) {
		String dir = System.getProperty("sms.dir", System.getProperty("java.io.tmpdir") + "/sudoku-sms");
		return new File(new File(dir, number), port);
	}

	public Message newMessage(String type) {
		return new Text("sms://" + number + ":" + port, null);
	}

	/** Delivers the message into the inbox folder of the number it is addressed to. */
	public void send(Message message) throws IOException {
		File folder = inbox(number, port);
		folder.mkdirs();
		String name = System.currentTimeMillis() + "-" + (sent++) + "-" + ownNumber;
		File part = new File(folder, name + ".part");
		DataOutputStream out = new DataOutputStream(new FileOutputStream(part));
		try {
			out.writeUTF("sms://" + ownNumber + ":" + port);
			out.writeUTF(((TextMessage) message).getPayloadText());
		} finally {
			out.close();
		}
		if (!part.renameTo(new File(folder, name + ".sms"))) {
			throw new IOException("SMS not delivered to " + folder);
		}
	}

	/** Waits for the oldest message in this phone's inbox for the port and takes it out. */
	public Message receive() throws IOException {
		File folder = inbox(ownNumber, port);
		folder.mkdirs();
		while (!closed) {
			String[] names = folder.list();
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) {
				if (names[i].endsWith(".sms")) {
					File file = new File(folder, names[i]);
					DataInputStream in = new DataInputStream(new FileInputStream(file));
					try {
						return new Text(in.readUTF(), in.readUTF());
					} finally {
						in.close();
						file.delete();
					}
				}
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new IOException("connection closed");
	}

	public void close() {
		closed = true;
	}

	private static final class Text implements TextMessage {
		private String address;
		private String payload;

		Text(String address, String payload) {
			this.address = address;
			this.payload = payload;
		}

		public String getAddress() {
			return address;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}
}
