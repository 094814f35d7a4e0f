/*
 * Base class for objects on a PlayScene. It keeps a map position, state and timer fields, and a
 * FrameCursor that supplies animation frames and their rectangles. Subclasses implement update,
 * render and isFinished. The helpers here add the position to the current frame's rectangles to
 * build {x, y, width, height} arrays for GameCanvas.overlaps, and move changes the position only
 * after map.canTouch accepts it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor
{
  public int spriteWidth = 0;

  public int spriteHeight = 0;

  public int frameIndex = -1;

  public int animationIndex = -1;

  public int category = 0;

  public int posX;

  public int posY;

  public boolean removed = false;

  public boolean killed = false;

  public byte state = 0;

  public byte subState = 0;
  public long stateStartTime = 0L;
  public boolean timed;
  public long timerStart;
  public byte phase = 0;

  public PlayScene map;
  public FrameCursor animator = null;

  public Actor(PlayScene map, ItemList animationSet) {
    this.map = map;
    this.animator = new FrameCursor(animationSet);
  }
  public abstract void update();

  public abstract void render(Graphics g);

  public abstract boolean isFinished();

  public final void markRemoved() {
    this.removed = true;
  }

  /**
   * Along with setting the flag, starts the timer, so timerStart holds the moment of the kill.
   */
  public final void kill() {
    this.killed = true;
    setTimer(Timing.currentTime());
  }

  /**
   * The state is assigned first, so if reading the time or restarting the animation throws, the
   * new state stays and the exception is only printed.
   */
  public final void enterState(byte b) {
    try {
      this.state = b;
      this.stateStartTime = Timing.currentTime();
      this.animator.restartAnimation();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Uses the frame's bounds rectangle, while getCollisionBox uses its offset and size; posX 100
   * with boundsX -8 gives box x 92.
   */
  public final int[] getHitBox()
  {
    int[] box = new int[4];
    box[0] = (this.posX + this.animator.getBoundsX());
    box[1] = (this.posY + this.animator.getBoundsY());
    box[2] = this.animator.getBoundsWidth();
    box[3] = this.animator.getBoundsHeight();
    return box;
  }

  public final int[] getCollisionBox()
  {
    int[] box = new int[4];
    box[0] = (this.posX + this.animator.getOffsetX());
    box[1] = (this.posY + this.animator.getOffsetY());
    box[2] = this.animator.getWidth();
    box[3] = this.animator.getHeight();
    return box;
  }

  /**
   * The viewport rectangle is in screen space, so the map box is shifted to match: viewX 0,
   * scrollX 50 and a box at map x 120 are tested at screen x 70.
   */
  public final boolean overlapsRect(TileLayer tilemap)
  {
    int[] rect = { tilemap.viewX, tilemap.viewY, tilemap.viewWidth, tilemap.viewHeight };

    int[] b = getCollisionBox();

    // shift the box from map coordinates into screen coordinates
    b[0] += tilemap.viewX - tilemap.scrollX;
    b[1] += tilemap.viewY - tilemap.scrollY;

    return GameCanvas.overlaps(rect, b);
  }

  public final boolean overlaps(Actor other)
  {
    return GameCanvas.overlaps(other.getCollisionBox(), getCollisionBox());
  }

  public final void setTimer(long time) {
    this.timed = true;
    this.timerStart = time;
  }

  /**
   * Strict comparison: with equal x, each actor reports false against the other.
   */
  public final boolean isRightOf(Actor other)
  {
    if (this.posX > other.posX)
      return true;
    return false;
  }

  public final boolean isBelow(Actor other)
  {
    if (this.posY > other.posY)
      return true;
    return false;
  }

  public final int relativeX(int x)
  {
    return MathUtil.abs(x - this.posX);
  }

  public final int relativeY(int y)
  {
    return MathUtil.abs(y - this.posY);
  }

  public final int distanceTo(Actor other) {
    return MathUtil.distance(this.posX, this.posY, other.posX, other.posY);
  }

  /**
   * Calls advanceStep, not the FrameCursor's restartAnimation that enterState uses.
   */
  public final void restartAnimation()
  {
    this.animator.advanceStep();
  }

  public final boolean isAnimationFinished() { return this.animator.advanceAndCheckEnd(); }

  public final int getStepIndex() {
    return this.animator.step;
  }

  public final boolean hasAnimation() { return this.animator.isLastFrame(); }

  public final boolean isFlipped() {
    return this.animator.mirrored;
  }

  public final void setFlipped(boolean flip) {
    this.animator.mirrored = flip;
  }

  /**
   * Heads from the current position toward (dx, dy); relX and relY are passed to move as the x and
   * y step sizes.
   */
  public final boolean moveTowardPoint(int dx, int dy, int relX, int relY)
  {
    return move(MathUtil.directionTo(this.posX, this.posY, dx, dy), relX, relY);
  }

  /**
   * Bounds are exclusive: an offset exactly equal to halfWidth or halfHeight is out of range.
   */
  public final boolean isInRange(int centerX, int centerY, int halfWidth, int halfHeight)
  {
    if ((relativeX(centerX) < halfWidth) && (relativeY(centerY) < halfHeight)) {
      return true;
    }
    return false;
  }

  /**
   * Scales the x offset by stepA and the y offset by stepB; if canTouch rejects the point, the
   * position stays as it was and false is returned.
   */
  public final boolean move(int angle, int stepA, int stepB)
  {
    int x = this.posX + MathUtil.offsetX(angle, stepA);
    int y = this.posY + MathUtil.offsetY(angle, stepB);

    if (this.map.canTouch(this, x, y))
    {
      this.posX = x;
      this.posY = y;
      return true;
    }
    return false;
  }
}
