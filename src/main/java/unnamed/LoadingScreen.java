/*
 * Shows a loading page. selectTip picks one of eight tip strings and loads the loading image once.
 * draw then clears the 240x320 screen to black and paints the wrapped tip, the image centred at
 * the top and a progress bar near the bottom.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen {

	public static int type = 0;
	public static Image loadingImage = null;

	public final void draw(Graphics g, int progress) {
		try {
		DrawUtil.fillRect(g, 0, 0, 0, 240, 320);
		drawLoadingScreen(g, progress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
	/**
	 * Values outside 0–7 fall back to the last tip. selectTip must run before draw so that
	 * loadingImage is set.
	 */
	public static void selectTip(int t) {
		switch(t) {
		case 0: type = ObjectTypes.type31; break;
		case 1: type = ObjectTypes.type32; break;		
		case 2: type = ObjectTypes.type33; break;
		case 3: type = ObjectTypes.type34; break;
		case 4: type = ObjectTypes.type35; break;
		case 5: type = ObjectTypes.type36; break;
		case 6: type = ObjectTypes.type37; break;
		case 7: type = ObjectTypes.type38; break;
		default: type = ObjectTypes.type38; break;
		}
		
		
		try {
			if(loadingImage == null) loadingImage = Image.createImage("/loading.png");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return;
	}
	
	private static void drawLoadingScreen(Graphics g, int progress) {
		// Draw the loading stuff
		int cw = 180;
		int m = GameCanvas.fontHeight + 4;		
		int X = 28;
		int Y = (320 - m);
		// The bar width is progress * 180 * 41 / 4096, close to progress * 180 / 100. Progress 100
		// gives 738000 >> 12 = 180, the full inner width.
		int w = (progress * cw * 41) >> 12;
	
		// Draw the loading text
		Vector text = UiDraw.wrapText(GameCanvas.getString(type),  GameCanvas.textRenderer, GameCanvas.messageX);
		UiDraw.drawTextLinesPlain(g, text, GameCanvas.textRenderer, 120, 160, 17, 0xffffff);
		
		// Draw the loading image
		g.drawImage(loadingImage, (240 - loadingImage.getWidth()) >> 1, 1, 0);
		
		// Draw the progress bar
		DrawUtil.drawRectOutline(g, 0xffffff, X, Y - 2, cw + 3, 6);
		DrawUtil.fillRect(g, 0xff0000, X + 2, Y, w, 3);
	}
}
