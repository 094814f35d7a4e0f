/*
 * A held or dropped weapon whose behaviour is set by frameIndex. canAttack gates swings by a
 * cooldown kept in state, and getFrameGroup, getSpeed and getRange give per-weapon values.
 * Category 1 is what pickUpInReach takes as a weapon lying in reach. update and render are empty;
 * the weapon is drawn by drawAt at a point the caller gives, or by drawSelf at its own map
 * position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Weapon extends Actor
{
    public Weapon(PlayScene scene, ItemList anim, int frameIndex)
    {
        super(scene, anim);
        this.frameIndex = frameIndex;
        this.category = 1;
    }

    public final void update()
    {
    }

    public final void render(Graphics g)
    {
    }

    public final void drawAt(Graphics g, int x, int y)
    {
        try
        {
            animator.draw(g, x, y);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void drawSelf(Graphics g)
    {
        int x = map.tileMap.viewX + posX - map.tileMap.scrollX + spriteWidth;
        int y = map.tileMap.viewY + posY - map.tileMap.scrollY + spriteHeight;
        animator.draw(g, x, y);
    }

    public final boolean isFinished()
    {
        return removed;
    }

    /**
     * A target with frameIndex 3 can never be hit. Weapons 0 and 2 may always attack. Weapons 4, 3
     * and 1 need state of at least 8, 5 and 3, and a granted attack resets state to 0. Any other
     * weapon may not attack.
     */
    public final boolean canAttack(ActorBase target)
    {
        if (target.frameIndex == 3)
        {
            return false;
        }

        if (frameIndex != 0 && frameIndex != 2)
        {
            if (frameIndex == 4)
            {
                if (state >= 8)
                {
                    state = 0;
                    return true;
                }
            }
            else if (frameIndex == 3)
            {
                if (state >= 5)
                {
                    state = 0;
                    return true;
                }
            }
            else if (frameIndex == 1)
            {
                if (state >= 3)
                {
                    state = 0;
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    public final int getFrameGroup()
    {
        return frameIndex != 0 && frameIndex != 3 ? 3 : 2;
    }

    public final int getSpeed()
    {
        if (GameCanvas.fullscreen)
        {
            return 0;
        }

        switch (frameIndex)
        {
            case 0:
                return 80;

            case 2:
                return 80;

            case 3:
                return 60;

            case 1:
                return 60;

            case 4:
                return 60;

            default:
                return 0;
        }
    }

    public final int getRange()
    {
        switch (frameIndex)
        {
            case 0:
                return 15;

            case 2:
                return 15;

            case 3:
                return 10;

            case 1:
                return 10;

            case 4:
                return 10;

            default:
                return 0;
        }
    }
}
