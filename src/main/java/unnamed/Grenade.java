/*
 * A thrown projectile that the constructor sets up from kindIndex, giving it a kind, a heading
 * and, for most kinds, a starting lift in spriteHeight. Each update moves it 8 pixels along its
 * heading. Kinds other than 2 also run an arc in spriteHeight: fall lifts it, then rise brings it
 * back to 0. Landing or overlapping the player sets hit, and update then only plays the explosion
 * FrameCursor, removing the grenade when that ends. Leaving the map bounds removes it at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Grenade extends Actor {
   public FrameCursor sprite = null;
   public boolean hit = false;
   /**
    * Starting arc speed, negative for upward, picked in [-40, -20]; fall adds 4 to it per step.
    */
   public int jumpRange;
   public int heading;
   public int fallStep = 0;
   public int bounceStep = 0;
   public byte kind = 0;

   public Grenade(PlayScene cs, ItemList map, int posX, int posY, byte kindIndex, boolean flipY) {
      super(cs, map);
      this.category = 3;
      this.posX = posX;
      this.posY = posY;
      // kindIndex 1 or 2 gives kind 0, 3 gives 1, 5 gives 3 and 4 gives 2. All but 4 start 40
      // pixels up; any other value keeps kind 0 and leaves spriteHeight as it was.
      if (kindIndex != 1 && kindIndex != 2) {
         if (kindIndex == 3) {
            this.spriteHeight = -40;
            this.kind = 1;
         } else if (kindIndex == 5) {
            this.spriteHeight = -40;
            this.kind = 3;
         } else if (kindIndex == 4) {
            this.kind = 2;
         }
      } else {
         this.spriteHeight = -40;
         this.kind = 0;
      }

      // Kind 1 flies right, or left (180) when flipY. Kind 0 aims between the angles to the lower
      // and upper left corners of the bounds, turned 180 degrees unless flipY; offsetX and offsetY
      // accept angles past 360. Kinds 2 and 3 aim at where the player stands when thrown.
      if (this.kind == 1) {
         if (flipY) {
            this.heading = 180;
         } else {
            this.heading = 0;
         }
      } else if (this.kind != 2 && this.kind != 3) {
         this.heading = MathUtil.randomRange(
            MathUtil.angleTo(posX, posY, cs.tileMap.minScroll, cs.tileMap.maxBoundY),
            MathUtil.angleTo(posX, posY, cs.tileMap.minScroll, cs.tileMap.minBoundY)
         );
         if (!flipY) {
            this.heading += 180;
         }
      } else {
         this.heading = MathUtil.angleTo(posX, posY, PlayScene.player.posX, PlayScene.player.posY);
      }

      this.fallStep = 0;
      this.bounceStep = 0;
      this.jumpRange = MathUtil.randomRange(-40, -20);
      this.sprite = new FrameCursor(cs.bombExploreData);
      this.animator.mirrored = flipY;
      this.animator.restartAnimation();
      this.sprite.restartAnimation();
   }

   public final void update() {
      try {
         ActionController pl = PlayScene.player;
         if (pl.canMove()) {
            int relY = this.relativeY(pl.posY);
            int[] hitBox;
            if (this.hit) {
               hitBox = new int[]{
                  this.posX + this.sprite.getBoundsX(),
                  this.posY + this.sprite.getBoundsY(),
                  this.sprite.getBoundsWidth(),
                  this.sprite.getBoundsHeight()
               };
            } else {
               hitBox = this.getHitBox();
            }

            hitBox[0] += this.spriteWidth;
            hitBox[1] += this.spriteHeight;
            // A hit needs both the box overlap and a relativeY result below 10. The box is shifted
            // by spriteWidth and spriteHeight so it follows the drawn, raised sprite.
            if (GameCanvas.overlaps(hitBox, pl.getCollisionBox()) && relY < 10) {
               pl.applyEnergy(40);
               pl.animator.mirrored = pl.isRightOf(this);
               pl.setState((byte)5);
               this.hit = true;
            }
         }

         if (!this.hit) {
            this.restartAnimation();
            // Kind 2 never arcs, so it ends only by overlap or by the bounds. With &&, rise runs
            // only once fall has finished.
            if (this.kind != 2 && this.fall() && this.rise()) {
               this.hit = true;
               this.sprite.setFrame(0);
            }

            this.move2(this.heading, 8, 8);
         } else {
            boolean animDone = this.sprite.advanceAndCheckEnd();
            if (!animDone) {
               return;
            }

            this.markRemoved();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void render(Graphics g) {
      try {
         TileLayer sc = this.map.tileMap;
         int dx = sc.viewX + this.posX - sc.scrollX + this.spriteWidth;
         int dy = sc.viewY + this.posY - sc.scrollY + this.spriteHeight;
         int sx = dx - this.spriteWidth;
         int sy = dy - this.spriteHeight;
         // Anchor 3 is HCENTER|VCENTER. Undoing the spriteWidth and spriteHeight offsets puts the
         // shadow on the ground point while the body is drawn lifted.
         g.drawImage(this.map.shadow1Image, sx, sy, 3);
         if (this.hit) {
            this.sprite.draw(g, dx, dy);
         } else {
            this.animator.draw(g, dx, dy);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final boolean isFinished() {
      return this.removed;
   }

   /**
    * With jumpRange -20, the speeds -20, -16, -12, -8 and -4 add -5, -4, -3, -2 and -1, lifting
    * spriteHeight by 15 (for example from -40 to -55). At fallStep 5 the speed is 0 and fall
    * reports done.
    */
   private boolean fall() {
      if (Curve.sample(this.jumpRange, 4, this.fallStep) >= 0) {
         return true;
      } else {
         int v0 = Curve.sample(this.jumpRange, 4, this.fallStep);
         this.spriteHeight += Curve.scale(v0, 4);
         ++this.fallStep;
         return false;
      }
   }

   /**
    * Adds bounceStep pixels per tick (0, 1, 2, ...). From -55, 11 ticks sum to 55 and leave
    * exactly 0, which is not above 0, so the 12th tick overshoots and is clamped to 0 as the
    * landing.
    */
   private boolean rise() {
      int v0 = Curve.sample(0, 4, this.bounceStep);
      this.spriteHeight += Curve.scale(v0, 4);
      ++this.bounceStep;
      if (this.spriteHeight > 0) {
         this.spriteHeight = 0;
         return true;
      } else {
         return false;
      }
   }

   private void move2(int heading, int speedX, int step) {
      int dx = this.posX + MathUtil.offsetX(heading, speedX);
      int dy = this.posY + MathUtil.offsetY(heading, step);
      this.posX = dx;
      this.posY = dy;
      // Leaving the tileMap bounds removes the grenade without an explosion.
      if (dy < this.map.tileMap.minBoundY
         || dy > this.map.tileMap.maxBoundY
         || dx < this.map.tileMap.minScroll
         || dx > this.map.tileMap.maxScroll) {
         this.markRemoved();
      }
   }
}
