/*
 * A one-shot effect placed at a map point. Anims 7 and 8 select animator frames 0 and 1, 9 and 10
 * select 0, and any other value selects itself, while frameIndex keeps the number given. update
 * does nothing; the owner advances the effect through isCollected, which turns true once the
 * animation ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Particle extends Actor {
   public Particle(PlayScene scene, ItemList animationSet, int x, int y, int anim, boolean mirrored) {
      super(scene, animationSet);
      this.frameIndex = anim;
      this.posX = x;
      this.posY = y;
      if (anim != 7 && anim != 8) {
         if (anim != 9 && anim != 10) {
            this.animator.setFrame(anim);
         } else {
            this.animator.setFrame(0);
         }
      } else {
         this.animator.setFrame(anim - 7);
      }

      this.animator.mirrored = mirrored;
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
