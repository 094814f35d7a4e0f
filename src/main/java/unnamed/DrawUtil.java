/*
 * Static drawing helpers for a fixed 240x320 screen. drawRegion draws part of an image without a
 * region call: it clips to the target box and offsets the whole image so the source rectangle
 * falls inside it. drawRegionAligned picks between that path and the Graphics region call. Both
 * paths restore the full-screen clip afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawUtil {

	public static void fillRect(Graphics gc, int color, int x, int y, int w, int h) {
		gc.setColor(color);
		gc.fillRect(x, y, w, h);
		return;
	}
	
	public static void drawRectOutline(Graphics g, int color, int x, int y, int w, int h) {
		// Outline rectangle
		g.setColor(color);
		g.drawRect(x, y, w, h);
		return;
	}	
	
	public static void setClip(Graphics gc, int x, int y, int width, int height) {
		gc.setClip(x, y, width, height);
		return;
	}
	
	public static void resetClip(Graphics gc) {
		// Assumes a 240x320 screen; any clip set by drawRegion stays in force until this runs.
		setClip(gc, 0, 0, 240, 320);
		return;
	}
	
	public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor) {
		// Converts the anchor to a top-left corner, for example RIGHT with width 16 and x 100
		// gives x 84, and HCENTER with width 16 gives x 92.
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
			x -= width;
		else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)					   
			x -= (width >> 1);
		
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
			y -= height;	
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
			y -= (height >> 1); 
			
		// Clip to the region and shift the image so the region lands at (x, y)
		setClip(g, x, y, width, height);	
		// For example, srcX 32 and x 84 draws the image at 52, so image column 32 lands on the
		// clip's left edge at 84.
		g.drawImage(image, x - srcX, y - srcY, Graphics.TOP|Graphics.LEFT);	
		
		return;
	}
	
	public static void drawRegionAligned(Graphics g, Image image, int srcX, int srcY, int width, int height, int trans, int x, int y, int anchor) {
		// Untransformed regions take the clip-and-offset path; any other transform uses
		// Graphics.drawRegion with the anchor as given.
		if (trans == Sprite.TRANS_NONE) {
			drawRegion(g, image, srcX, srcY, width, height, x, y, anchor);
			resetClip(g);
			return;
		}		
		
		g.drawRegion(image, srcX, srcY, width, height, trans, x, y, anchor);
		resetClip(g);
		
		return;
	}
}
