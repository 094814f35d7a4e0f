/*
 * Steps through one animation held in an ItemList and reads the current cell's size and hit
 * rectangles. The pair (frame, step) picks a cell: frame selects a row of frameTable and
 * durationTable, and step is the position inside that row. Each advance call counts ticks down and
 * moves to the next step once they run out, wrapping to step 0 after the last one. The offset and
 * bounds getters translate the cell through frameTable into an index of the offsets and bounds
 * tables, and flip the x axis when mirrored is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameCursor
{
    public int frame;
    public int step;
    /**
     * Ticks left on the current step; it is reloaded from durationTable whenever step changes
     * through restartAnimation or the advance methods.
     */
    public short ticks;
    private ItemList map;
    public boolean mirrored;

    public FrameCursor(ItemList animation)
    {
        map = null;
        mirrored = false;
        map = animation;
    }

    public final int getFrameWidth()
    {
        return map.frameWidth(frame, step);
    }

    public final int getFrameHeight()
    {
        return map.frameHeight(frame, step);
    }

    public final void draw(Graphics g, int x, int y)
    {
        try
        {
            map.draw(g, frame, step, x, y, mirrored);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Assumes the current row has at least one step, since it reads durationTable[frame][0].
     */
    public final void restartAnimation()
    {
        step = 0;
        ticks = map.durationTable[frame][step];
    }

    /**
     * Leaves the cursor untouched when step 0 of the target row is blocked, or when that row is
     * already selected, so calling it every tick does not keep restarting the animation.
     */
    public final void setFrame(int frameIndex)
    {
        if (map.isBlocked(frameIndex, 0))
        {
            return;
        }

        if (frame == frameIndex)
        {
            return;
        }

        frame = frameIndex;
        restartAnimation();
    }

    /**
     * Unlike setFrame this keeps the tick count as it was, so the new step runs only for whatever
     * ticks were left.
     */
    public final void setCell(int frameIndex, int stepIndex)
    {
        if (map.isBlocked(frameIndex, stepIndex))
        {
            return;
        }

        frame = frameIndex;
        step = stepIndex;
    }

    public final int getFrameCount()
    {
        return map.frameTable[frame].length;
    }

    /**
     * Maps the current cell to the row used by the offsets and bounds tables.
     */
    private int currentIndex()
    {
        return map.frameTable[frame][step];
    }

    /**
     * With row durations {2,1} and ticks at 2: one call leaves step 0 with 1 tick, the next moves
     * to step 1 with 1 tick, the next wraps to step 0 with 2 ticks.
     */
    public final int advanceStep()
    {
        if (--ticks <= 0)
        {
            if (step >= map.frameTable[frame].length - 1)
            {
                restartAnimation();
            }
            else
            {
                ++step;
                ticks = map.durationTable[frame][step];
            }
        }

        return step;
    }

    public final boolean isLastFrame()
    {
        if (step == map.frameTable[frame].length - 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Works like advanceStep but reports true on the call that wraps from the last step back to
     * step 0.
     */
    public final boolean advanceAndCheckEnd()
    {
        if (--ticks <= 0)
        {
            if (step >= map.frameTable[frame].length - 1)
            {
                restartAnimation();
                return true;
            }

            ++step;
            ticks = map.durationTable[frame][step];
        }

        return false;
    }

    /**
     * When mirrored, the rectangle is reflected about x = 0: an x of 3 with width 10 covers 3 to
     * 13, and the mirrored result -13 covers -13 to -3.
     */
    public final int getOffsetX()
    {
        if (mirrored)
        {
            return -map.offsets[currentIndex()][0] - map.offsets[currentIndex()][2];
        }

        return map.offsets[currentIndex()][0];
    }

    public final int getOffsetY()
    {
        return map.offsets[currentIndex()][1];
    }

    public final int getWidth()
    {
        return map.offsets[currentIndex()][2];
    }

    public final int getHeight()
    {
        return map.offsets[currentIndex()][3];
    }

    public final int getBoundsX()
    {
        if (mirrored)
        {
            return -map.bounds[currentIndex()][0] - map.bounds[currentIndex()][2];
        }

        return map.bounds[currentIndex()][0];
    }

    public final int getBoundsY()
    {
        return map.bounds[currentIndex()][1];
    }

    public final int getBoundsWidth()
    {
        return map.bounds[currentIndex()][2];
    }

    public final int getBoundsHeight()
    {
        return map.bounds[currentIndex()][3];
    }
}
