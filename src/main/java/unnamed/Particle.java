package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Particle extends Actor {
   public Particle(PlayScene cs, ItemList is, int gridX, int gridY, int itemId, boolean direction) {
      super(cs, is);
      this.frameIndex = itemId;
      this.posX = gridX;
      this.posY = gridY;
      if (itemId != 7 && itemId != 8) {
         if (itemId != 9 && itemId != 10) {
            this.animator.setFrame(itemId);
         } else {
            this.animator.setFrame(0);
         }
      } else {
         this.animator.setFrame(itemId - 7);
      }

      this.animator.mirrored = direction;
      this.animator.restartAnimation();
   }

   public final void update() {
   }

   public final boolean isCollected() {
      return this.animator.advanceAndCheckEnd();
   }

   public final void render(Graphics g) {
      TileLayer sc = this.map.tileMap;
      int dx = sc.viewX + this.posX - sc.scrollX + this.spriteWidth;
      int dy = sc.viewY + this.posY - sc.scrollY + this.spriteHeight;
      this.animator.draw(g, dx, dy);
   }

   public final boolean isFinished() {
      return this.removed;
   }
}
