package unnamed;

import static unnamed.GameDriver.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

/** Helpers of the menu tests: wait for a loaded menu screen, read the music player's state. */
final class Menus
{
    /** Boots the MIDlet (once per JVM) and waits for the sound question, loaded. */
    static void boot()
    {
        start();
        at(0);
    }

    static void at(int s)
    {
        waitForMenu(s);
    }

    /** Shows menu screen s as the game itself does, from wherever the game is. */
    static void place(int s)
    {
        // hold the loop's tick and paint off the screen while this thread rebuilds it
        GameCanvas.showingMessage = true;
        sleep(300);
        if (!(GameCanvas.instance.currentScreen instanceof MenuScreen))
        {
            GameCanvas.initialized = false;
            GameCanvas.instance.switchScreen(2, s);
        }
        else
        {
            MenuScreen.showScreen(s);
        }
        GameCanvas.showingMessage = false;
        at(s);
    }

    static void playing()
    {
        waitFor("play", () -> GameCanvas.instance.currentScreen instanceof PlayScene && Screen.mode == 1, 30000);
    }

    /** The state of MusicPlayer's MIDP player (Player.STARTED = 400 while music plays), or -1 without one. */
    static int music()
    {
        try
        {
            Field f = MusicPlayer.class.getDeclaredField("singlePlayer");
            f.setAccessible(true);
            Player p = (Player) f.get(GameCanvas.soundPlayer);
            return p == null ? -1 : p.getState();
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Waits (briefly) for the music player to reach the given state. */
    static void music(int state)
    {
        waitFor("music player state " + state, () -> music() == state, 5000);
    }

    static String label(int row)
    {
        return ((MenuItem) items().elementAt(row)).label;
    }

    static java.util.Vector items()
    {
        try
        {
            Field f = ListMenu.class.getDeclaredField("items");
            f.setAccessible(true);
            return (java.util.Vector) f.get(MenuScreen.menu);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    static String s(int i)
    {
        return GameCanvas.getString(i);
    }
}
