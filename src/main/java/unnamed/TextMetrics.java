/*
 * Wraps a font for measuring and drawing text, returning 0 or doing nothing while no font is set.
 * The font field is static, so the font of the newest instance is the one all static methods use,
 * and only the line height is per instance.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextMetrics
{
	public static Font font = null;
	private int padding; // spacing between lines

	public TextMetrics( Font font ) {
		this.font = font;
		padding = 2;
	}

	public static int charWidth( char ch ) {
		if (font != null) {
			return font.charWidth( ch );
		} else {
			return 0;
		}
	}

	public static int fontHeight() {
		if (font != null) {
			return font.getHeight();
		} else {
			return 0;
		}
	}

	public final int getLineHeight() {
		return padding + fontHeight();
	}

	public static int stringWidth( String str ) {
		if (font != null) {
			return font.stringWidth( str );
		} else {
			return 0;
		}
	}

	public static void applyFont( Graphics g ) {
		if (font != null) {
			g.setFont( font );
		}
	}
}
