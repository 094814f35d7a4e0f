/*
 * The tests enter level 1 from the menus once, then set done to false so the game loop leaves the
 * scene alone and each test calls update, render and draw itself. All tests share the static scene
 * s and player p. arena rebuilds the field before most checks, which keeps each test from
 * depending on the actors another one left. Some state still carries over between tests. loadLevel
 * and the map load replace the scene's enemies and camera limits. The challenge test changes
 * MenuScreen's mode and sets it back at its end, and the fall test leaves the player standing
 * again.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules a fight rests on, checked on the first map of stage 0 with the game loop held still (scene.done = false). */
public class FightRulesTest
{
    /**
     * Set once in enterPlay. aMapLoadsItsStopsActorsAndSegments reads PlayScene.player into p
     * again after a map load.
     */
    static PlayScene s;
    static ActionController p;

    @BeforeClass
    public static void enterPlay()
    {
        // This is the slow part, a full path through the menus, so it runs once per class rather
        // than once per test.
        Fight.playLevel1();
        s = Fight.scene();
        s.done = false; // the loop now leaves the scene alone: each tick below is called by the test
        // This follows the same pattern as Fight.frozen: the pause lets a tick that was already
        // running finish before any test touches the scene.
        GameDriver.sleep(150);
        p = PlayScene.player;
    }

    /** An empty field with the player at (150, 280) facing right; an enemy of a type (0 rogue, 1 fat, 2, 3 moto, 4 joker) at dx, dy. */
    static Enemy arena(int type, int dx, int dy)
    {
        // Fresh arrays drop every actor and spark an earlier test left. Effects slot 0 is then
        // empty, so tests can look there for a new spark.
        s.actors = new Actor[20];
        s.effects = new Particle[6];
        p.posX = 150;
        p.posY = 280;
        p.health = 1000;
        p.setFlipped(false);
        // This clears any state an earlier test left the hero in, such as lying. The enemy is
        // returned without being placed, so each caller picks its slot or calls addActor.
        p.setState((byte) 0);
        s.addActor(p);
        return Fight.enemy(type, 1, p.posX + dx, p.posY + dy, 100);
    }

    static void ticks(Actor a, int n)
    {
        // The loop no longer ticks the scene, so n direct calls to update stand in for n game
        // ticks.
        for (int i = 0; i < n; i++)
        {
            a.update();
        }
    }

    @Test
    public void itemListAndFrameCursorReadTheAnimationsAndTheirTiming()
    {
        ItemList hero = s.heroData;
        assertEquals(26, hero.size());
        // frameTable[anim] lists the frame indices of an animation's steps. bounds[frame][2] is
        // the width of that frame's attack box, so a value above 0 means the frame can hit.
        assertEquals("special 3 has 21 steps", 21, hero.frameTable[18].length);
        assertTrue("an attack box on its step 20", hero.bounds[hero.frameTable[18][20]][2] > 0);
        assertArrayEquals("body box", new short[] { -15, -70, 30, 70 }, hero.offsets[hero.frameTable[0][0]]);
        assertFalse(hero.isBlocked(18, 20));
        // isBlocked is true for any cell outside the tables. For example, step 21 is one past the
        // 21 steps 0 to 20, anim 26 is one past the 26 animations, and anim -1 is negative.
        assertTrue(hero.isBlocked(18, 21) && hero.isBlocked(26, 0) && hero.isBlocked(-1, 0));
        assertEquals("the width of r1's anim 0 step 0", 32, s.r1Data.frameWidth(0, 0));
        assertEquals(66, s.r1Data.frameHeight(0, 0));
        FrameCursor c = new FrameCursor(hero);
        c.restartAnimation(); // idle: two steps of 3 ticks
        String ends = "";
        for (int i = 0; i < 7; i++)
        {
            ends += (c.advanceAndCheckEnd() ? "E" : "") + c.step;
        }
        // Trace of the 7 calls: step 0 is seen twice, then step 1 three times. The sixth call
        // wraps to step 0 and reports the end on that same call.
        assertEquals("each step held 3 ticks, the end told on the last", "00111E00", ends);
        c.setCell(18, 21); // no such step: ignored
        c.setCell(18, 20);
        c.setCell(18, 21);
        // The last setCell names step 21, which does not exist, so it changes nothing and step 20
        // stays.
        assertEquals(20, c.step);
        c.mirrored = true;
        // A mirrored box's x is -x - width. Here the box has x 0 and width 60, which gives -60.
        assertEquals("mirrored boxes turn about the feet", -0 - 60, c.getBoundsX());
    }

    @Test
    public void punchesHitTheBodyInTheSameLaneInAnyActorSlot()
    {
        // in front, within reach of the fist but past the enemy's own feet: the body box is what gets hit
        Enemy e = arena(0, 60, 0);
        // Slot 19 is the last of the 20 slots, so this hit shows the hit search reaches the end of
        // the array.
        s.actors[19] = e;
        p.setState((byte) 4);
        assertEquals("first punch of the combo", 5, p.animator.frame);
        int energy = p.energy;
        // Two ticks bring the punch to its hitting step: health drops from 100 to 97, and energy
        // rises by 3 up to maxEnergy.
        ticks(p, 2);
        assertEquals(97, e.health);
        assertEquals(2, e.state);
        assertTrue("the victim turns to the puncher", e.isFlipped());
        assertEquals("a hit earns energy", Math.min(energy + 3, p.maxEnergy), p.energy);
        assertNotNull("a hit spark", s.effects[0]);
        // one lane down (relY 10): the boxes overlap but the punch passes by
        e = arena(0, 40, 10);
        s.actors[1] = e;
        p.setState((byte) 4);
        // Eight ticks play the whole punch, so a missing hit here means no hit at all, not one
        // that came late.
        ticks(p, 8);
        assertEquals(100, e.health);
        // out of reach
        e = arena(0, 90, 0);
        s.actors[1] = e;
        p.setState((byte) 4);
        ticks(p, 8);
        assertEquals(100, e.health);
    }

    @Test
    public void everyTypeHurtsThePlayerWithItsAttackAndEarnsHimEnergy()
    {
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        int[] blow = { 60, 100, 90, 150, 160 }; // (the rogue's by its weapon, of kind 1)
        for (int type = 0; type < 5; type++)
        {
            Enemy e = arena(type, 40, 0);
            s.actors[1] = e;
            e.setFlipped(true);
            e.setState((byte) (type == 3 ? 1 : 4)); // the moto hurts while it sweeps
            // Energy starts at 0, so its final value equals the damage taken, which shows the
            // damage converts to energy one for one.
            p.energy = 0;
            // The loop stops as soon as health changes, so only the first blow is counted.
            for (int i = 0; i < 30 && p.health == 1000; i++)
            {
                e.render(g); // (a rogue's weapon takes the rogue's step when drawn)
                e.update();
                GameDriver.sleep(30); // (some attacks hold their first step a while)
            }
            assertEquals("type " + type + "'s blow", 1000 - blow[type], p.health);
            assertEquals(blow[type], p.energy);
            assertEquals("type " + type + " knocks down, or staggers", type == 0 || type == 2 ? 2 : 5, p.state);
            assertFalse("facing the blow", p.isFlipped());
            assertNotNull("a spark where it hit", s.effects[0]);
        }
        // The last type, the joker, leaves the hero in state 5. The hit came from his right side,
        // so knockback should lower posX.
        int x = p.posX;
        ticks(p, 6);
        assertTrue("knocked back, away from the blow", p.posX < x - 20);
        assertEquals("lying", 6, p.state);
    }

    @Test
    public void thePlayerFallsWhenAPlainHitTakesHisLastHealth()
    {
        arena(0, 200, 0);
        p.health = 30;
        // With 30 health left, a tick in the hurt state 2 keeps him standing.
        p.setState((byte) 2);
        p.update();
        assertEquals("hurt with health left: still standing", 2, p.state);
        // 40 damage is more than the 30 health left, so the next tick switches him to the falling
        // state 5.
        p.takeDamage(40);
        p.update();
        assertEquals("no health left: falls", 5, p.state);
    }

    @Test
    public void aMapLoadsItsStopsActorsAndSegments() throws Exception
    {
        arena(0, 200, 0);
        TileLayer t = s.tileMap;
        // This replaces the tile map's stops, bounds and enemies for the rest of the class. arena
        // does not restore them.
        t.load(new DataInputStream(getClass().getResourceAsStream("/dm00.mdb")));
        assertArrayEquals(new int[] { 320, 576 }, t.stopPositions);
        assertEquals(832, t.maxBoundX);
        assertEquals(208, t.minBoundY);
        assertEquals(320, t.maxBoundY);
        assertEquals(6, s.enemies.length);
        p = PlayScene.player;
        assertEquals(80, p.posX);
        assertEquals(288, p.posY);
        int inFirst = 0;
        for (Enemy e : s.enemies)
        {
            assertEquals(e.maxHealth, e.health);
            assertTrue(e.health >= 100 && e.frameIndex == 0 && e.weapon != null);
            inFirst += e.posX < 320 ? 1 : 0;
        }
        // count(0) counts actors of category 0. Segment 0 holds the enemies left of the first stop
        // at 320, plus the hero.
        assertEquals("segment 0 holds its enemies and the player", inFirst + 1, count(0));
        s.placeWeapon(2, 200, 280);
        s.loadLevel(1);
        for (Actor a : s.actors)
        {
            // After loadLevel(1), only the hero, weapons (category 1) and actors between the stops
            // 320 and 576 may remain.
            assertTrue(a == null || a == p || a.category == 1 || a.posX > 320 && a.posX < 576);
        }
        assertEquals("the weapon on the ground is carried over", 1, count(1));
        t.stopCount = 1;
        t.centerOn(p);
        // With stopCount 1, centerOn takes stopPositions[1], which is 576, as the right edge of
        // scrolling.
        assertEquals("the camera stops at the next stop", 576, t.maxScroll);
    }

    @Test
    public void everyTypeTurnsToThePlayerAndGoesDownItsOwnWay()
    {
        for (int type = 0; type < 5; type++)
        {
            Enemy e = arena(type, 60, 0);
            s.addActor(e);
            // Each enemy starts facing right, away from the hero, so one update must turn it
            // around. The moto (type 3) keeps its heading.
            e.setFlipped(false);
            e.update();
            assertEquals("type " + type + " faces the player on its left", type != 3, e.isFlipped());
        }
        // Types 0 to 3 only; the joker is not run through this fall.
        for (int type = 0; type < 4; type++)
        {
            Enemy e = arena(type, 60, 0);
            s.addActor(e);
            s.addActor(Fight.enemy(0, 1, 300, 280, 100)); // another, so that the field is not cleared
            e.health = 0;
            // Zero health plus the hurt state 2 leads, on the next tick, to state 5, or 15 for the
            // moto.
            e.setState((byte) 2);
            e.update();
            assertEquals("type " + type + " falls, or explodes", type == 3 ? 15 : 5, e.state);
            long end = System.currentTimeMillis() + 5000;
            while (!e.removed && System.currentTimeMillis() < end)
            {
                e.update();
                GameDriver.sleep(20);
            }
            assertTrue("type " + type + " is gone", e.removed);
        }
    }

    @Test
    public void theHudShowsHealthEnergyAndCombo()
    {
        arena(0, 200, 0);
        p.health = 500;
        p.energy = 300;
        p.hitCount = 5;
        p.lastHitTime = System.currentTimeMillis(); // (in case a tick runs while the scene draws)
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(240, 320);
        // Draw returns early while done is false, so it is switched on just for this one call.
        s.done = true;
        s.draw(screen.getGraphics());
        s.done = false;
        int[] row = new int[240];
        screen.getRGB(row, 0, 240, 0, 10, 240, 1);
        // Health 500 is half of the 1000 that arena set, so 50 of the bar's 100 pixels are lit.
        assertEquals("health bar: half of 100 px", 50, count(row, 0xf8f800));
        screen.getRGB(row, 0, 240, 0, 21, 240, 1);
        // Energy 300 is level 1 (200) plus 100 left over. 100 of 200 fills half of 70 px, which is
        // 35.
        assertEquals("energy: level 1 and 100 of 200 over 70 px", 35, count(row, 0x1ed9fb));
        screen.getRGB(row, 0, 240, 0, 52, 240, 1);
        assertTrue("combo sign", count(row, 0xff7828) > 0);
    }

    static int count(int[] pixels, int rgb)
    {
        int n = 0;
        for (int px : pixels)
        {
            // Masking with 0xffffff drops the alpha byte, so only the colour is compared.
            n += (px & 0xffffff) == rgb ? 1 : 0;
        }
        return n;
    }

    @Test
    public void challengesDropOnlyWhatTheirRulesAllow()
    {
        int[][] modes = { { 104, 106 }, { 105, 106 }, { 105, 107 }, { 105, 108 } };
        // Thirty pickup attempts against a cap of 3 make sure the cap is reached whenever pickups
        // are allowed.
        int[][] drops = { { 1, 3 }, { 1, 0 }, { 0, 3 }, { 0, 0 } }; // weapons, pickups (at most 3)
        for (int m = 0; m < modes.length; m++)
        {
            MenuScreen.lastMenu = modes[m][0];
            MenuScreen.subMenu = modes[m][1];
            Enemy rogue = arena(0, 100, 0);
            rogue.leaveWeapon();
            for (int i = 0; i < 30; i++)
            {
                rogue.leavePickup(s.tileMap);
            }
            assertEquals("weapons in mode " + modes[m][1], drops[m][0], count(1));
            assertEquals("pickups in mode " + modes[m][1], drops[m][1], count(2));
        }
        // This restores the first mode's values, so tests that run later see the same drop rules
        // as the story.
        MenuScreen.lastMenu = 104;
        MenuScreen.subMenu = 106;
    }

    @Test
    public void aFallDropsTheWeaponWhereTheGroundHasRoom()
    {
        arena(0, 200, 0);
        s.placeWeapon(0, 100, 280);
        p.armed = true;
        // One weapon is already on the ground and this one makes a second, which fills the two
        // places the test expects.
        p.weapon = new Weapon(s, s.wallHitData[1], 1);
        p.setState((byte) 5);
        assertFalse(p.armed);
        assertEquals("dropped", 2, count(1));
        p.armed = true;
        // armed is set again but the weapon object is not. With no room left it is not placed, yet
        // armed is still cleared.
        p.setState((byte) 5);
        assertFalse(p.armed);
        assertEquals("no room for a third: it is lost", 2, count(1));
        s.loadLevel(0); // which carries at most two weapons over
        assertEquals(2, count(1));
        // This leaves the hero standing, because the fall above left him in state 5.
        p.setState((byte) 0);
    }

    static int count(int category)
    {
        int n = 0;
        for (Actor a : s.actors)
        {
            // Null slots are skipped; categories 1 and 2 are the weapons and pickups the tests
            // count.
            n += a != null && a.category == category ? 1 : 0;
        }
        return n;
    }
}
