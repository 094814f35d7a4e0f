package unnamed;

import org.microemu.app.Headless;

/** Starts the game once on MicroEmulator's headless device and drives it by keys, as a player would. */
final class GameDriver
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    interface Condition
    {
        boolean holds();
    }

    private static boolean started;

    static synchronized void start()
    {
        if (!started)
        {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "main.ExeMIDlet" });
            started = true;
        }
        waitFor("the game canvas", () -> GameCanvas.instance != null && GameCanvas.instance.currentScreen != null, 20000);
    }

    /** Presses and releases a key, each held over a few ticks of the 70 ms loop. */
    static void press(int key)
    {
        GameCanvas.instance.keyPressed(key);
        sleep(250);
        GameCanvas.instance.keyReleased(key);
        sleep(200);
    }

    static void hold(int key, long ms)
    {
        GameCanvas.instance.keyPressed(key);
        sleep(ms);
        GameCanvas.instance.keyReleased(key);
        sleep(150);
    }

    static void waitFor(String what, Condition c, long ms)
    {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void waitForMenu(int screen)
    {
        // MenuScreen.screen starts at 0: wait for the loading screen to finish too
        waitFor("loaded menu screen " + screen, () -> GameCanvas.instance.currentScreen instanceof MenuScreen
            && GameCanvas.instance.currentScreen.timer >= 100 && MenuScreen.screen == screen, 15000);
    }

    static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
