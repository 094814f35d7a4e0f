/*
 * A map decoration that updates and draws only near the visible scroll range. Kind 0 animates and
 * draws from its ItemList. Kind 1 draws a fixed Image, anchored at its bottom-left on stage 2 and
 * at its top-left elsewhere. Other kinds draw nothing, and isFinished is always false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite extends Actor {

	public TileLayer tileLayer = null;
	 public byte kind = 0, layer = 0;
	 public Image image = null;
	 
	 public Sprite(PlayScene eng, ItemList level, TileLayer tL, byte frameIndex, int x, int y, byte kind, byte timed) {
		super(eng, level);
		tileLayer = tL;
		posX = x;
		posY = y;
		this.frameIndex = frameIndex;
		this.layer = timed;
		this.kind = kind;
		
		animator.setFrame(0);
		return;
	 }
	 
	 public Sprite(PlayScene eng, Image image, TileLayer tL, byte frameIndex, int x, int y, byte kind, byte timed) {
		super(eng, null);
		tileLayer = tL;
		posX = x;
		posY = y;
		this.frameIndex = frameIndex;
		this.layer = timed;
		this.kind = kind;
		
		this.image = image;
		return;
	 }
	 
	 public final void update()
	 {
		try {
			// The range test keeps 100 pixels of slack on the left, as render's does: with
			// minScroll 300, a sprite at x 210 still counts, since 210 + 100 >= 300.
			if(posX + 100 >= tileLayer.minScroll && posX <= tileLayer.maxScroll) {
				if(kind == 0) restartAnimation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return;
	 }
	 
	 public final void render(Graphics g)
	 {
		try {
			if(posX + 100 < tileLayer.minScroll || posX > tileLayer.maxScroll) return;
			 
			int x = tileLayer.viewX + posX - tileLayer.scrollX + spriteWidth;
			int y = tileLayer.viewY + posY - tileLayer.scrollY + spriteHeight;
			
			if(kind == 0) animator.draw(g, x, y);
			else if(kind == 1) {
				if(GameCanvas.stage != 2) {
					g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
				} else { g.drawImage(image, x, y, Graphics.BOTTOM | Graphics.LEFT); }
			}			
		} catch (Exception e)
		{
			e.printStackTrace();	
		}
		
		return;
	 }
	 
	 public final boolean isFinished()
	 {
		return false;
	 }
}
