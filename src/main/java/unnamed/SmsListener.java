/*
 * Receives SMS text messages on a port in a background thread that the constructor starts, and
 * passes each one to the canvas. run opens the connection and loops on receive until an error
 * occurs or close clears the listening flag and closes the connection.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsListener implements Runnable {

    private SudokuCanvas canvas = null;
    private int port = 0;
    private boolean listening;
    public MessageConnection connection = null;

    public SmsListener(SudokuCanvas canvas, int port) {
        this.canvas = canvas;
        this.port = port;
        // Start listening for incoming SMS messages
        (new Thread(this)).start();
    }

    public final void close() {
        try {
            if (null != connection) {
                connection.close();
                connection = null;
            }
            listening = false;
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Any exception from receive ends the loop. Non-text messages are read and ignored.
     */
    public final void run() {
        Message msg = null;
        String connStr = "sms://:" + String.valueOf(port);
        try {
            connection = (MessageConnection) Connector.open(connStr);
        } catch (Exception e) {
        }
        listening = true;
        while (true == listening) {
            try {
                if (null == connection) {
                    listening = false;
                }
                if ((msg = connection.receive()) instanceof TextMessage) {
                    // Hand the text message over to the canvas
                    canvas.setIncomingMessage((TextMessage) msg);
                }
            } catch (Exception e) {
                listening = false;
            }
        }
        System.gc();
    }
}
