package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Play: the hero obeys the keys in a level started from the menus: walk, turn, punch combo, dash, specials, frenzy. */
public class PlayerMovesTest
{
    static ActionController p;

    @Test
    public void theHeroWalksTurnsPunchesDashesAndUsesHisEnergy()
    {
        Fight.playLevel1();
        PlayScene s = Fight.scene();
        p = PlayScene.player;
        s.actors = new Actor[20]; // the hero alone, at (120, 270)
        s.addActor(p);
        p.posX = 120;
        p.posY = 270;

        hold(RIGHT, 400);
        assertTrue("walks right", p.posX > 140);
        int x = p.posX;
        hold(LEFT, 400);
        assertTrue("turned", p.isFlipped());
        assertTrue("walks left", p.posX < x);
        int y = p.posY;
        hold(UP, 300);
        assertTrue("walks up", p.posY < y);
        y = p.posY;
        hold(DOWN, 300);
        assertTrue("walks down", p.posY > y);
        press(RIGHT);
        assertFalse(p.isFlipped());

        // a rogue to punch, in the lane ahead
        Enemy e = Fight.enemy(0, 0, p.posX + 40, p.posY, 1000);
        s.addActor(e);
        String anims = "";
        for (int i = 0; i < 4; i++)
        {
            anims += Fight.act(FIRE, 0);
        }
        assertEquals("combo anims 5, 6, 7, 8", ",5,6,7,8", anims);
        assertEquals("three punches of five hits, and the finisher knocks down at its first", 1000 - 3 * 5 * 3 - 4, e.health);
        assertTrue("and knocked down by the finisher", e.state == 5 || e.state == 8);
        assertEquals("combo counter", 16, p.hitCount);
        assertEquals("coins", 1000 - e.health, s.coinCount);
        s.actors = new Actor[20];
        s.addActor(p);

        // dash: a double tap forward (the second press in the tick after the release)
        x = p.posX;
        GameCanvas.instance.keyPressed(RIGHT);
        while (KeyState.keysDown == 0)
        {
            sleep(2);
        }
        GameCanvas.instance.keyReleased(RIGHT);
        while (KeyState.keysUpLast == 0)
        {
            sleep(2);
        }
        Fight.act(RIGHT, 8);
        waitFor("the end of the dash", () -> p.state == 0, 2000);
        assertTrue("the dash carried him forward", p.posX > x + 60);

        // specials: 0 three times, each at the end of the last, 200 energy each
        p.energy = 600;
        assertEquals(",19,16", Fight.act(Canvas.KEY_NUM0, 15));
        assertEquals(",20,17", Fight.act(Canvas.KEY_NUM0, 16));
        assertEquals(",21,18", Fight.act(Canvas.KEY_NUM0, 17));
        waitFor("the end of the specials", () -> p.state == 0, 2000);
        assertEquals(0, p.energy);

        // frenzy
        p.energy = 200;
        assertEquals(",25", Fight.act(Canvas.KEY_STAR, 0));
        assertTrue("in a frenzy", p.frenzyActive);
        assertEquals(0, p.energy);
    }
}
