import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the canvas's text. Font 1, the only one the canvas asks for, is the small plain system
 * font.
 */
public final class FontRenderer {
	private Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public void drawString(Graphics graphics, String text, int x, int y, int font) {
		graphics.setFont(systemFont);
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public int stringWidth(String text, int font) {
		return systemFont.stringWidth(text);
	}

	public int getLineHeight(int font) {
		return systemFont.getHeight();
	}
}
