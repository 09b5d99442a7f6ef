import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the canvas is made once, shown, and its run() loop started on a thread of its
 * own. The host calls startApp again when it resumes the MIDlet.
 */
public final class BowGameMIDlet extends MIDlet {
	private BowGameCanvas canvas;

	protected void startApp() {
		if (canvas == null) {
			canvas = new BowGameCanvas(this);
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
		// the host pauses the MIDlet when the game is put aside
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
	}
}
