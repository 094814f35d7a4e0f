/*
 * Drives the installed game through its purchase offers under JUnit, opening each from its key or
 * game event, then declining it or letting the unpaid answer come back, and checking that nothing
 * was granted. Both tests share the one game installed in boot, so state left by the first carries
 * into the second. NAME_ASCENDING keeps their letter-prefixed order.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;
import static unnamed.Offers.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Every offer opens where the code opens it, and the billing stand-in's "unpaid" grants nothing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UnpaidOfferTest
{
    /**
     * Keys that must not move an open offer off its current mode.
     */
    static final int[] OTHER_KEYS = { FIRE, LEFT, RIGHT, Canvas.KEY_NUM5, Canvas.KEY_NUM0, Canvas.KEY_NUM9, Canvas.KEY_STAR, Canvas.KEY_POUND };

    @BeforeClass
    public static void boot()
    {
        install();
    }

    /**
     * Sends each key straight to the canvas as a press and release; callers then assert that
     * mode() has not changed.
     */
    static void otherKeys()
    {
        for (int k : OTHER_KEYS)
        {
            GameCanvas.instance.keyPressed(k);
            GameCanvas.instance.keyReleased(k);
        }
    }

    @Test
    public void a_trialGateHoldsAndReturnsToTheModeMenu() throws Exception
    {
        startStage(2, 1);
        waitFor("activation offer", () -> GameState.pending && GameState.kind == 14, 3000);
        assertTrue(GameCanvas.instance.currentScreen instanceof MenuScreen);
        // DOWN then UP lands back on the same entry, so with the other keys ignored mode() stays
        // 1.
        press(DOWN);
        press(UP);
        otherKeys();
        assertEquals(1, mode());
        press(RSK);
        closed();
        waitForMenu(103);

        startStage(2, 1);
        waitFor("activation offer", () -> GameState.pending && GameState.kind == 14, 3000);
        check(14, 27);
        // The page must show exactly the lines GameState prepared as the result.
        assertArrayEquals(GameState.resultLines, (String[]) field("lines"));
        otherKeys();
        assertEquals(27, mode());
        press(LSK);
        assertEquals(28, mode());
        press(RSK);
        closed();
        waitForMenu(103);
        // The half-second pause gives any late grant time to land before the checks. Opening with
        // true creates the store if absent, so an empty store and a missing one both count zero.
        sleep(500);
        assertTrue(GameCanvas.instance.currentScreen instanceof MenuScreen);
        assertEquals(0, GameCanvas.activeValue);
        RecordStore rs = RecordStore.openRecordStore("actieve", true);
        assertEquals(0, rs.getNumRecords());
        rs.closeRecordStore();
    }

    @Test
    public void b_offersInPlayAreDeclinedBackToPlay()
    {
        // Enemies are removed and health raised so no damage interrupts the offers.
        startStage(1, 0);
        for (Actor a : playing().actors)
        {
            if (a instanceof Enemy)
            {
                a.markRemoved();
            }
        }
        ActionController p = PlayScene.player;
        p.health = 500;
        int energy = p.energy;
        assertTrue(energy < 200);
        // Each pair is a key and the offer kind it should open; STAR and NUM0 both expect 24.
        int[][] offers = { { Canvas.KEY_POUND, 33 }, { Canvas.KEY_NUM9, 23 }, { Canvas.KEY_NUM0, 24 }, { Canvas.KEY_STAR, 24 }, { RSK, 25 } };
        for (int[] o : offers)
        {
            offerOpens(o[0], o[1]);
            press(RSK);
            closed();
            playing();

            // The second pass accepts with LSK and gets the unpaid outcome, which must also leave
            // play unchanged.
            offerOpens(o[0], o[1]);
            check(o[1], 27);
            press(LSK);
            assertEquals(28, mode());
            press(RSK);
            closed();
            playing();
        }
        assertEquals(500, p.health);
        assertEquals(energy, p.energy);
        assertFalse(GameCanvas.fullscreen);
        assertFalse(GameState.resultReady);
        // At full health NUM9 opens nothing.
        p.health = p.maxHealth;
        press(Canvas.KEY_NUM9);
        assertFalse(GameState.pending);

        // the check runs on its own thread while the progress page shows
        offerOpens(Canvas.KEY_POUND, 33);
        // A latch on hold lets the test catch the check thread while it waits; counting it down
        // and clearing hold let it finish.
        billing.hold = new java.util.concurrent.CountDownLatch(1);
        GameCanvas.instance.keyPressed(LSK);
        GameCanvas.instance.keyReleased(LSK);
        waitFor("the check", () -> billing.thread != null && billing.thread.getState() == Thread.State.TIMED_WAITING, 2000);
        assertNotSame(Thread.currentThread(), billing.thread);
        assertEquals(0, mode());
        billing.hold.countDown();
        billing.hold = null;
        waitFor("failed page", () -> mode() == 27, 2000);

        // the longer text behind "more" scrolls down to its last line and back up
        GameState.text = new String(new char[2000]).replace('\0', 'x');
        press(LSK);
        // Steps needed equal lines minus visibleLines, e.g. 40 lines with 8 visible needs 32.
        scrolls(((String[]) field("lines")).length - (Integer) field("visibleLines"));
        press(RSK);
        closed();

        // a declined revive leads to the fail screen
        playing();
        // Zero health with setState(5) brings up offer kind 16; declining it leaves health at 0.
        p.health = 0;
        p.setState((byte) 5);
        waitFor("revive offer", () -> GameState.pending && GameState.kind == 16, 5000);
        check(16, 27);
        press(RSK);
        closed();
        waitFor("fail screen", () -> Screen.mode == 4, 3000);
        assertEquals(0, p.health);
    }
}
