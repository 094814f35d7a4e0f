/*
 * Draws text and framed boxes with MIDP Graphics. wrapText splits a string into lines narrower
 * than a pixel width, and the line-drawing methods stack those lines by line height. Each line is
 * placed through drawText or the outlined variant, which turn the anchor bits into a top-left
 * position. drawFrame draws a border chosen by low bits of a type mask, then fills the inset area
 * with nested rectangles from a color table chosen by higher bits.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class UiDraw {

	public static final int[] accentRing = { -1721106721 };
	public static final int[] accentGlow = { -11820306, -1721106721 };
	public static final int[] warmGradient = { -27280, -13649 };
	public static final int[] tealRing = { -863568661 };
	public static final int[] darkGlow = { -671641 };
	public static final int[] goldFrame = { -8854420, -8854420, -5640031 };
	public static final int[] violetRing = { -1473172179 };
	public static final int[] blueRing = { -2131798320 };
	public static final int[] glowMix = { -11820306, -1065222159 };
	public static final int[] bevelLight = { 10502920, 14061601, 15717718, 8860168 };
	public static final int[] bevelDark = { 481140, 2210006, 5682415, 1543578 };
	public static final int[] borderBright = { 6897681, 12552498, 16245900 };
	public static final int[] borderMid = { 1332008, 3646011, 11137185 };
	public static final int[] borderNone = { 0, 16777215 };
	public static final int[] shadowBevel = { 0, 5693679, 1546881 };
	public static final int[] fadeBevel = { 0, 15685328, 9312154 };

	// returns a list of strings already sliced to fit inside a width
	public static Vector wrapText( String text, TextMetrics font, int width ) {
		int i, len, lineCounter, lastBreak, start;
		char c;
		boolean line;
		Vector vector;

		// With a font there is always at least one line, because the loop runs once past the end
		// with a virtual newline. An empty string gives one empty line, and a trailing newline
		// adds a final empty line.
		if ( null == font ) {
			return null;
		}

		vector = new Vector();
		lastBreak = start = lineCounter = 0;
		len = text.length();

		i = 0;
		while ( i <= len ) {

			line = false;
			c = '\n';

			if ( i < len ) {
				c = text.charAt( i );
			}

			if ( c == '\n' ) { // new line char found
				line = true;

			} else if ( lineCounter + TextMetrics.charWidth( c ) >= width && i > start ) { // a line holds at least one char
				line = true;

			} else {
				lineCounter += TextMetrics.charWidth( c );
			}

			if ( line ) { // cut the line; a char that did not fit starts the next one
				lastBreak = i;

				if ( c == '\n' ) {
					i += 1;
				}

				vector.addElement( text.substring( start, lastBreak ) );

				start = i;
				lineCounter = 0;
				continue;
			}

			i++;
		}

		return vector;
	}

	/**
	 * The anchor bits are those of Graphics HCENTER 1, VCENTER 2, RIGHT 8 and BOTTOM 32, applied
	 * by hand from the measured size before drawing with TOP|LEFT (20). Without them, x and y are
	 * the left and top.
	 */
	public static final void drawText( Graphics g, String text, TextMetrics font, int x, int y, int anchor, int color ) {
		int w, h;

		if ( font == null ) {
			return;
		}

		w = TextMetrics.stringWidth( text );
		h = TextMetrics.fontHeight();

		if ( ( anchor & 1 ) != 0 ) { // horizontal center
			x -= w >> 1;
		}

		if ( ( anchor & 8 ) != 0 ) { // align to the right
			x -= w;
		}

		if ( ( anchor & 2 ) != 0 ) { // vertical center
			y -= h >> 1;
		}

		if ( ( anchor & 32 ) != 0 ) { // align to the bottom
			y -= h;
		}

		TextMetrics.applyFont( g );
		g.setColor( color );
		g.drawString( text, x, y, 20 );
	}

	private static void drawOutlinedText( Graphics g, String text, TextMetrics font, int x, int y, int anchor, int color, int outlineColor ) {
		int w, h;

		if ( font == null ) {
			return;
		}

		w = TextMetrics.stringWidth( text );
		h = TextMetrics.fontHeight();

		if ( ( anchor & 1 ) != 0 ) {
			x -= w >> 1;
		}

		if ( ( anchor & 8 ) != 0 ) {
			x -= w;
		}

		if ( ( anchor & 2 ) != 0 ) {
			y -= h >> 1;
		}

		if ( ( anchor & 32 ) != 0 ) {
			y -= h;
		}

		y += 1;

		TextMetrics.applyFont( g );
		g.setColor( outlineColor );

		// outline
		g.drawString( text, x - 1, y, 20 );
		g.drawString( text, x + 1, y, 20 );
		g.drawString( text, x, y - 1, 20 );
		g.drawString( text, x, y + 1, 20 );

		// The main color goes last so it covers the four copies offset by one pixel.
		g.setColor( color );

		g.drawString( text, x, y, 20 );
	}

	public static final void drawTextLines( Graphics g, Vector lines, TextMetrics font, int x, int y, int anchor, int color, int outlineColor ) {
		if ( font == null ) {
			return;
		}

		int h, dy, idx;

		h = font.getLineHeight() * lines.size();

		// With VCENTER each line centers on its own y, so the block moves up by half its height
		// and then down half a line. With 3 lines of height 14, y 100 becomes 86 and the lines
		// center at 86, 100 and 114.
		if ( ( anchor & 2 ) != 0 ) {
			// vertical center
			y -= h / 2;

			// get 1st line top position
			y += font.getLineHeight() / 2;
		}

		// With BOTTOM each line sits above its y, so the last line ends up on the original y: 3
		// lines of 14 at y 100 give 72, 86 and 100.
		if ( ( anchor & 32 ) != 0 ) {
			// bottom
			y -= h;
			y += font.getLineHeight();
		}

		// draws each line below the previous one
		for ( dy = 0, idx = 0 ; idx < lines.size() ; idx++, dy += font.getLineHeight() ) {
			drawOutlinedText( g, (String) lines.elementAt( idx ), font, x, y + dy, anchor, color, outlineColor );
		}
	}

	// plain text style
	public static final void drawTextLinesPlain( Graphics g, Vector lines, TextMetrics font, int x, int y, int anchor, int color ) {
		if ( font == null ) {
			return;
		}

		int h, dy, idx;

		h = font.getLineHeight() * lines.size();

		if ( ( anchor & 2 ) != 0 ) {
			// vertical center
			y -= h / 2;

			// get 1st line top position
			y += font.getLineHeight() / 2;
		}

		if ( ( anchor & 32 ) != 0 ) {
			// bottom
			y -= h;
			y += font.getLineHeight();
		}

		// draws each line below the previous one
		for ( dy = 0, idx = 0 ; idx < lines.size() ; idx++, dy += font.getLineHeight() ) {
			drawText( g, (String) lines.elementAt( idx ), font, x, y + dy, anchor, color );
		}
	}

	/**
	 * The clip is set to the frame and left set for the caller.
	 */
	public static void drawFrame( Graphics g, int x, int y, int w, int h, int type ) {
		g.setClip( x, y, w, h );

		int i;
		int[] gradientColors = null;

		// Border bits are tried in the order 1, 2, 0x10000, 0x20000, 4, 8, 0x10, and only the
		// first match is drawn. Each border shrinks x, y, w and h to the area inside it for the
		// fill below.
		if (
			( ( type & 1 ) != 0 ) ||
			( ( type & 2 ) != 0 ) ||
			( ( type & 0x10000 ) != 0 ) ||
			( ( type & 0x20000 ) != 0 )
		) {

			if ( ( type & 1 ) != 0 ) {
				gradientColors = bevelLight;
			} else if ( ( type & 2 ) != 0 ) {
				gradientColors = bevelDark;
			} else if ( ( type & 0x10000 ) != 0 ) {
				gradientColors = shadowBevel;
			} else if ( ( type & 0x20000 ) != 0 ) {
				gradientColors = fadeBevel;
			}

			// one nested outline per color, corners cut more on the outer ones
			for( i = 0; i < gradientColors.length; i++ ) {
				g.setColor( gradientColors[ i ] );
				int xi = x + i;
				int yi = y + i;
				int wi = w - 1 - ( i << 1 );
				int hi = h - 1 - ( i << 1 );
				// k cuts the ends of each ring by its distance from the innermost one: with the
				// four bevelLight colors the outer ring loses 3 pixels at each end and the inner
				// ring none.
				int k = gradientColors.length - i - 1;

				g.drawLine( xi + k, yi, xi + wi - k, yi );				// top line
				g.drawLine( xi + wi, yi + k, xi + wi, yi + hi - k );	// right line
				g.drawLine( xi, yi + k, xi, yi + hi - k );				// left line
				g.drawLine( xi + k, yi + hi, xi + wi - k, yi + hi );	// bottom line
			}

			// shrink the area inside the border
			x += i;
			y += i;
			w -= i << 1;
			h -= i << 1;
		} else if ( ( type & 4 ) != 0 ) {
			g.setColor( borderBright[ 0 ] );
			g.drawRect( x, y, w - 1, h - 1 );
			g.setColor( borderBright[ 1 ] );
			g.drawRect( x + 1, y + 1, w - 3, h - 3 );
			g.setColor( borderBright[ 2 ] );
			g.drawLine( x + 2, y + 2, x + w - 3, y + 2 );
			x += 2;
			y += 3;
			w -= 4;
			h -= 5;
		} else if ( ( type & 8 ) != 0 ) {
			g.setColor( borderMid[ 0 ] );
			g.drawRect( x, y, w - 1, h - 1 );
			g.setColor( borderMid[ 1 ] );
			g.drawRect( x + 1, y, w - 3, h - 2 );
			g.setColor( borderMid[ 2 ] );
			g.drawLine( x + 2, y + 1, x + w - 3, y + 1 );
			x += 2;
			y += 2;
			w -= 4;
			h -= 4;
		} else if ( ( type & 0x10 ) != 0 ) {
			g.setColor( borderNone[ 0 ] );
			g.drawRect( x, y, w - 1, h - 1 );
			g.setColor( borderNone[ 1 ] );
			g.drawRect( x + 1, y + 1, w - 3, h - 3 );
			x += 2;
			y += 2;
			w -= 4;
			h -= 4;
		}

		// Fill bits are checked from 0x200 upward and the first match wins. With none set the
		// array stays empty and nothing is filled.
		gradientColors = new int[] {};

		if ( ( type & 0x200 ) != 0 ) {
			gradientColors = accentRing;
		}

		else if ( ( type & 0x400 ) != 0 ) {
			gradientColors = accentGlow;
		}

		else if ( ( type & 0x800 ) != 0 ) {
			gradientColors = warmGradient;
		}

		else if ( ( type & 0x1000 ) != 0 ) {
			gradientColors = tealRing;
		}

		else if ( ( type & 0x2000 ) != 0 ) {
			gradientColors = darkGlow;
		}

		else if ( ( type & 0x4000 ) != 0 ) {
			gradientColors = goldFrame;
		}

		else if ( ( type & 0x8000 ) != 0 ) {
			gradientColors = glowMix;
		}

		else if ( ( type & 0x40000 ) != 0 ) {
			gradientColors = violetRing;
		}

		else if ( ( type & 0x80000 ) != 0 ) {
			gradientColors = blueRing;
		}

		i = 0;

		// each color draws a smaller rectangle inside the previous one; the last one fills the rest
		while ( i < gradientColors.length ) {

			// Only the last color keeps its alpha for fillRectColor. For example, goldFrame draws
			// two outlines and fills from x+2, y+2 at w-4 by h-4.
			if ( i == gradientColors.length - 1 ) {

				fillRectColor( g, gradientColors[ i ], x, y, w, h );

			} else {

				g.setColor( gradientColors[ i ] & 0x00FFFFFF ); // drop the alpha bits
				g.drawRect( x, y, w - 1, h - 1 );
			}

			x++;
			y++;
			w -= 2;
			h -= 2;

			i++;
		}
	}

	/**
	 * Skips the fill when the alpha byte is 0, and otherwise fills with the RGB part alone.
	 */
	private static void fillRectColor( Graphics g, int argb, int x, int y, int w, int h ) {
		int alpha = argb & 0xFF000000;

		if( 0x00 == alpha ) { // completely transparent
			return;
		}

		if ( 0xFF000000 == alpha ) {
			// completely opaque
			g.setColor( argb & 0x00FFFFFF );
			g.fillRect( x, y, w, h );
			return;
		}

		g.setColor( argb & 0x00FFFFFF );
		g.fillRect( x, y, w, h );
	}
}
