package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Entity
{
    public final GameCanvas world;

    public int timer = 0;
    
    public int index;
    public int speed = 0;
    
    public static int counter = 0;

    public boolean done = false;

    public Entity(GameCanvas world2, int index)
    {
		this.world = world2;
		this.index = index;
		this.timer = 0;
    }

    public abstract void update();

    public abstract void activate();

    public abstract void deactivate();

    public abstract void start();

    public abstract void draw(Graphics g);

    public abstract void stop();

    public abstract void remove();

    public static final void setCounter(int value)
    {
		Entity.counter = value;
    }

    public static int getCounter()
    {
		return counter;
    }

    public final void tick()
    {
		Timing.relax();
		this.update();
		Timing.relax();
    }
}
