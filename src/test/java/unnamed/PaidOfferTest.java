/*
 * With billing answering paid, takes one PlayScene through each offer in turn and checks what it
 * grants: activation, health and energy refills, invincibility, revive and level skip. Each offer
 * is raised by a key or a game event, bought with the left soft key through check, which expects
 * result page 30, and closed with the right soft key. The scene and player carry over between
 * steps, so each step starts from the state the previous one left.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;
import static unnamed.Offers.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** With the billing set to paid by this test code alone, each offer grants what it sells (setFlags). */
public class PaidOfferTest
{
    @BeforeClass
    public static void boot()
    {
        install();
        billing.paid = true;
    }

    /**
     * Opens the offer of this kind with its key, buys it and closes it, leaving play running with
     * no offer pending.
     */
    static void buy(int key, int kind)
    {
        offerOpens(key, kind);
        check(kind, 30);
        press(RSK);
        closed();
    }

    static int record(String name) throws Exception
    {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        byte[] b = rs.getRecord(1);
        rs.closeRecordStore();
        // Reads the first four bytes of record 1 as a big-endian int. Masking with 255 stops the
        // lower bytes sign-extending; for example, bytes 0, 0, 0, 1 give 1.
        return b[0] << 24 | (b[1] & 255) << 16 | (b[2] & 255) << 8 | b[3] & 255;
    }

    @Test
    public void eachOfferGrantsWhatItSells() throws Exception
    {
        // activation saves "actieve", keeps the story save and starts level 2
        GameCanvas.kungfuLevel = 2;
        GameSaveStore.saveKungfu();
        // Starting stage 1 raises activation offer 14 before play begins.
        startStage(2, 1);
        waitFor("activation offer", () -> GameState.pending && GameState.kind == 14, 3000);
        check(14, 30);
        press(RSK);
        closed();
        PlayScene scene = playing();
        assertEquals(1, GameCanvas.activeValue);
        assertEquals(1, record("actieve"));
        // Buying the activation leaves the story record at 2.
        assertEquals(2, record("kungfu"));
        assertEquals(1, GameCanvas.stage);
        ActionController p = PlayScene.player;

        // refill health, then energy
        p.health = 300;
        buy(Canvas.KEY_NUM9, 23);
        assertEquals(p.maxHealth, p.health);
        buy(Canvas.KEY_NUM0, 24);
        assertEquals(p.maxEnergy, p.energy);

        // invincibility: an enemy's hit deals 0
        buy(Canvas.KEY_POUND, 33);
        assertTrue(GameCanvas.fullscreen);
        Enemy e = null;
        for (Actor a : scene.actors)
        {
            e = a instanceof Enemy ? (Enemy) a : e;
        }
        // Holds the enemy 64 pixels left of the player on his row, except while it is in state 4,
        // until the player is hit (state 2 or 5) or 8 seconds pass.
        for (long end = System.currentTimeMillis() + 8000; p.state != 2 && p.state != 5 && System.currentTimeMillis() < end; sleep(20))
        {
            if (e.state != 4)
            {
                e.posX = p.posX - 64;
                e.posY = p.posY;
            }
        }
        assertTrue("the enemy hit the player", p.state == 2 || p.state == 5);
        // Hit, yet health stays at its maximum: invincibility made the hit deal nothing.
        assertEquals(p.maxHealth, p.health);
        waitFor("back on his feet", () -> p.state == 0, 5000);

        // revive stands the player up
        p.health = 0;
        // Health 0 with state 5 makes the game raise revive offer 16 and hold the player in state
        // 6 while it waits.
        p.setState((byte) 5);
        waitFor("revive offer", () -> GameState.pending && GameState.kind == 16, 5000);
        assertEquals(6, p.state);
        check(16, 30);
        press(RSK);
        closed();
        assertEquals(p.maxHealth, p.health);
        waitFor("standing", () -> p.state == 0, 3000);
        assertTrue(GameCanvas.musicOn);
        assertEquals(1, Screen.mode);

        // skip level wins the level
        buy(RSK, 25);
        waitFor("won", () -> Screen.mode == 3, 3000);
        assertFalse(GameState.resultReady);
    }
}
