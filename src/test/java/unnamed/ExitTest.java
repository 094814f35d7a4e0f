package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;
import static unnamed.Menus.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

/** The main menu's exit: it asks; yes ends the MIDlet (shutdown runs from the menu, then once more as the loop ends). */
public class ExitTest
{
    @Test
    public void exitAsksThenYesEndsTheMidletCleanly() throws Exception
    {
        boot();
        place(4);
        Thread loop = GameCanvas.instance.thread;
        MIDlet midlet = GameCanvas.instance.midlet;
        for (int i = 0; i < 4; i++)
        {
            press(DOWN);
        }
        press(FIRE);
        at(9);
        PrintStream err = System.err;
        ByteArrayOutputStream traces = new ByteArrayOutputStream();
        System.setErr(new PrintStream(traces, true));
        try
        {
            press(LSK);
            loop.join(5000);
            sleep(500);
        }
        finally
        {
            System.setErr(err);
        }
        assertFalse("the game loop ended", loop.isAlive());
        assertFalse(GameCanvas.running);
        assertNull(GameCanvas.soundPlayer);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue("the MIDlet is destroyed", destroyed.getBoolean(midlet));
        assertEquals("no stack trace on the way out", "", traces.toString());
        // and the emulator did not call System.exit: this JVM goes on
    }
}
