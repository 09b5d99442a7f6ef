import javax.microedition.lcdui.Canvas;

/**
 * Finds the device's soft key codes by the names the canvas gives its keys.
 */
public final class SoftKeys {
	public static int getSoftKey1(Canvas canvas) {
		return findKey(canvas, "SOFT1");
	}

	public static int getSoftKey2(Canvas canvas) {
		return findKey(canvas, "SOFT2");
	}

	// Soft keys have negative codes; 0 is no key at all.
	private static int findKey(Canvas canvas, String name) {
		for (int keyCode = -1; keyCode >= -20; keyCode--) {
			try {
				if (canvas.getKeyName(keyCode).toUpperCase().indexOf(name) >= 0) {
					return keyCode;
				}
			} catch (IllegalArgumentException e) {
			}
		}
		return 0;
	}
}
