package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;

import billing.SmsBilling;

/** Test-only helpers for the purchase offers, and a billing service that tests may set to paid. */
final class Offers
{
    /** Stands in for SmsBilling.service in tests: records each request; answers as the stand-in does unless paid. */
    static final class Billing extends SmsBilling
    {
        volatile boolean paid;
        volatile int offer = -1;
        volatile Thread thread;
        volatile CountDownLatch hold;

        public boolean send(int offer)
        {
            this.offer = offer;
            thread = Thread.currentThread();
            if (hold != null)
            {
                try
                {
                    hold.await(3, java.util.concurrent.TimeUnit.SECONDS);
                }
                catch (InterruptedException e)
                {
                    throw new RuntimeException(e);
                }
            }
            return paid || super.send(offer);
        }
    }

    static final Billing billing = new Billing();

    static void install()
    {
        SmsBilling.service = billing;
        start();
        waitFor("the sound question", () -> MenuScreen.menu != null && MenuScreen.screen == 0, 15000);
    }

    /** Opens the briefing of a stage as the level list does, and starts it with the briefing's left soft (action 12). */
    static void startStage(int kungfuLevel, int stage)
    {
        GameCanvas.kungfuLevel = kungfuLevel;
        GameCanvas.stage = stage;
        Menus.place(25);
        press(FIRE);
    }

    static PlayScene playing()
    {
        waitFor("play", () -> GameCanvas.instance.currentScreen instanceof PlayScene && Screen.mode == 1 && !GameCanvas.initialized, 20000);
        return (PlayScene) GameCanvas.instance.currentScreen;
    }

    static void offerOpens(int key, int kind)
    {
        press(key);
        waitFor("offer " + kind, () -> GameState.pending && GameState.kind == kind && mode() == 1, 3000);
        assertTrue(GameCanvas.initialized);
    }

    static int mode()
    {
        return ((Number) field("mode")).intValue();
    }

    static Object field(String name)
    {
        try
        {
            Field f = TextPageScreen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(GameCanvas.keyHandler);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Left soft on the offer: the check runs and its result page shows (27 failed, 30 paid). */
    static void check(int kind, int page)
    {
        billing.offer = -1;
        press(LSK);
        waitFor("result page " + page, () -> mode() == page, 3000);
        assertEquals(kind, billing.offer);
        assertTrue(GameState.pending);
    }

    /** Down moves the page one line at a time until its last line shows; up goes back to the first. */
    static void scrolls(int last)
    {
        assertTrue(last > 0);
        for (int key : new int[] { DOWN, UP })
        {
            for (int i = 0; i <= last; i++)
            {
                GameCanvas.instance.keyPressed(key);
                GameCanvas.instance.keyReleased(key);
            }
            assertEquals(key == DOWN ? last : 0, ((Number) field("scrollOffset")).intValue());
        }
    }

    static void closed()
    {
        assertFalse(GameState.pending);
        assertFalse(GameCanvas.initialized);
    }
}
