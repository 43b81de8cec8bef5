/*
 * On first start, reads locale strings, image path, layout flag and store metadata from the
 * application properties, then builds the game canvas and an SMS listener that feeds it. Every
 * call, including a resume after pause, then shows the share form if the canvas has one, otherwise
 * the board. quitApp reaches this object through the static instance set in the constructor.
 */
package sudoku;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameStore;
import unnamed.SmsListener;
import unnamed.Strings;
import unnamed.SudokuCanvas;
import unnamed.UiUtil;

public class SudokuMIDlet extends MIDlet {

    public static SudokuMIDlet instance = null;
    public SudokuCanvas canvas = null;
    // Sms helpers
    public SmsListener smsListener = null;
    /**
     * True only until the first startApp; clearing it makes later resumes skip setup and only
     * restore the screen.
     */
    private boolean started = true;

    public SudokuMIDlet() {
        instance = this;
    }

    public void startApp() {
        if (true == started) {

            String locale = System.getProperty("microedition.locale");
            Strings.load(locale, "/sudoku/messages.properties");

            String dataset = getAppProperty("Sudoku-Images");
            UiUtil.setImageBasePath("/sudoku/" + dataset);

            // Only the presence of the property selects the small layout; its value is never read.
            boolean small = getAppProperty("Sudoku-Small") != null;

            GameStore.midletName = getAppProperty("MIDlet-Name");
            GameStore.version = getAppProperty("MIDlet-Version");
            GameStore.vendor = getAppProperty("MIDlet-Vendor");

            // Set the platform's special key codes
            UiUtil.setSoftKeyCodes(-22, -21, -23, Canvas.KEY_POUND, Canvas.KEY_STAR);

            canvas = new SudokuCanvas(Display.getDisplay(this), small);

            // Listen for incoming SMS messages
            smsListener = new SmsListener(canvas, 50001);
        }
        started = false;
        // If the share form was open at pause time, it is shown again in place of the board.
        if (canvas.getShareForm() == null) {
            Display.getDisplay(this).setCurrent(canvas);
        }
        else {
            Display.getDisplay(this).setCurrent(canvas.getShareForm());
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        smsListener.close();
    }

    /**
     * Runs destroyApp to close the SMS listener, tells the platform the MIDlet has ended, then
     * drops the static reference.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
