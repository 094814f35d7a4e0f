package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** Play and win: level 1 played from the menus over its four real maps to the boss, won, saved; the ending; challenge 1. */
public class LevelWinTest
{
    @Test
    public void level1IsWonMapByMapAndTheStoryEnds()
    {
        Fight.playLevel1();
        PlayScene s = Fight.scene();
        TileLayer t = s.tileMap;
        // the first area is fought by keys (its rogues weakened so that it does not last)
        Fight.frozen(() -> {
            for (Actor a : s.actors)
            {
                if (a instanceof Enemy)
                {
                    ((Enemy) a).health = 20;
                }
            }
        });
        Fight.fightAll(null, 60000);
        waitFor("the next area", () -> t.stopCount == 1, 5000);
        assertTrue("GO arrow", s.showGo);
        assertEquals(576, t.maxScroll);
        for (int map = 0; map < 4; map++)
        {
            int m = map;
            assertEquals(map, GameCanvas.mapIndex);
            for (int area = map == 0 ? 1 : 0; area < (map < 3 ? 3 : 2); area++)
            {
                int stop = area;
                waitFor("enemies of map " + map + " area " + area, () -> Fight.nearestEnemy() != null, 5000);
                Fight.strikeDown();
                waitFor("area " + (area + 1) + " of map " + map, () -> t.stopCount == stop + 1 || s.exitOpen, 10000);
            }
            if (map < 3)
            {
                assertTrue("the way out is open", s.exitOpen);
                Fight.frozen(() -> PlayScene.player.posX = t.maxBoundX - 10);
                GameCanvas.instance.keyPressed(RIGHT);
                waitFor("map " + (map + 1), () -> GameCanvas.mapIndex == m + 1 && Screen.mode == 1, 10000);
                GameCanvas.instance.keyReleased(RIGHT);
                assertEquals("a new map starts at its first area", 0, t.stopCount);
            }
        }
        // the boss's area: its men fall, reinforcements come, then the boss falls to the hero's fists
        assertTrue(s.hasBoss);
        Enemy boss = null;
        for (Actor a : s.actors)
        {
            boss = a instanceof Enemy && a.frameIndex == 4 ? (Enemy) a : boss;
        }
        assertNotNull("the joker", boss);
        Fight.strikeDown();
        waitFor("reinforcements", () -> {
            for (Actor a : s.actors)
            {
                if (a instanceof Enemy && ((Enemy) a).autoSpawned)
                {
                    return true;
                }
            }
            return false;
        }, 10000);
        Fight.strikeDown();
        Enemy joker = boss;
        Fight.frozen(() -> {
            joker.health = 10;
            PlayScene.player.posX = joker.posX - 40;
            PlayScene.player.posY = joker.posY;
            PlayScene.player.health = 1000;
        });
        Fight.fightAll(joker, 30000);
        waitFor("the win", () -> Screen.mode == 3, 10000);
        int[] px = new int[1];
        PlayScene.resultImage.getRGB(px, 0, 1, 0, 0, 1, 1);
        assertEquals("the win image", 0xf0c828, px[0] & 0xffffff);
        // any key: progress saved, level 2 open in the level list
        press(FIRE);
        waitForMenu(5);
        GameCanvas.kungfuLevel = 0;
        GameSaveStore.loadKungfu();
        assertEquals("saved", 2, GameCanvas.kungfuLevel);

        // the last level won (reached here by setting the progress: levels 2 and 3 need a purchase) ends the story
        GameCanvas.kungfuLevel = 3;
        keys(RSK, 104, DOWN, FIRE, 5, DOWN, DOWN, FIRE, 25, FIRE);
        waitFor("level 3", () -> Fight.scene() != null && Screen.mode == 1 && GameCanvas.stage == 2, 20000);
        GameState.resultReady = true; // the quick pass, as if bought: the level is won
        waitFor("the win", () -> Screen.mode == 3, 5000);
        press(FIRE);
        waitFor("the ending", () -> MenuScreen.screen == 26, 5000);
        assertEquals(4, GameCanvas.kungfuLevel);
        keys(FIRE, 4, FIRE, 103, DOWN, FIRE, 105, FIRE, 106, FIRE, 25, FIRE); // challenge mode is open

        // challenge 1: the rogues that fall leave weapons, never pickups
        waitFor("challenge 1, level 1", () -> Fight.scene() != null && Screen.mode == 1 && GameCanvas.stage == 0, 20000);
        PlayScene c = Fight.scene();
        Fight.strikeDown();
        waitFor("the next area", () -> c.tileMap.stopCount == 1, 10000);
        int weapons = 0;
        for (Actor a : c.actors)
        {
            assertFalse("no pickup in challenge 1", a instanceof Pickup);
            weapons += a instanceof Weapon ? 1 : 0;
        }
        assertEquals("the two rogues' weapons", 2, weapons);
    }

    /** Presses keys (negative codes), each after the menu screens (positive numbers) named before it show. */
    static void keys(int... seq)
    {
        for (int k : seq)
        {
            if (k > 0)
            {
                waitForMenu(k);
            }
            else if (k < 0)
            {
                press(k);
            }
        }
    }
}
