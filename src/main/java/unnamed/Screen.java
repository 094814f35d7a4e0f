/*
 * Base for the game's screens, each tied to a GameCanvas and an index. enter wraps the subclass's
 * load between two Timing.relax calls. mode is static, so a single value is shared by every
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen
{
    public final GameCanvas world;

    public int timer = 0;
    
    public int index;
    public int speed = 0;
    
    public static int mode = 0;

    public boolean done = false;

    public Screen(GameCanvas world, int index)
    {
		this.world = world;
		this.index = index;
		this.timer = 0;
    }

    public abstract void load();

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();

    public abstract void draw(Graphics g);

    public abstract void handleInput();

    public abstract void update();

    public static final void setMode(int value)
    {
		Screen.mode = value;
    }

    public static int getMode()
    {
		return mode;
    }

    public final void enter()
    {
		Timing.relax();
		this.load();
		Timing.relax();
    }
}
