package unnamed;

import static unnamed.GameDriver.*;

/** Test helpers for play: level 1 reached from the menus, a key-driven fighter, and changes made with the scene held still. */
final class Fight
{
    private static int held;

    /** From boot: sound off, intro skipped, Start, Story, New game (over any save), level 1, its briefing, Start. */
    static void playLevel1()
    {
        start();
        waitFor("the sound question", () -> MenuScreen.menu != null && MenuScreen.screen == 0, 20000);
        press(RSK);
        waitForMenu(3);
        press(RSK);
        for (int i = 0; i < 60 && MenuScreen.screen != 4; i++)
        {
            press(FIRE);
        }
        for (int screen : new int[] { 4, 103, 104, 5, 25 })
        {
            if (MenuScreen.screen == 21)
            {
                press(FIRE);
            }
            waitForMenu(screen);
            press(FIRE);
        }
        waitFor("play", () -> scene() != null && Screen.mode == 1, 20000);
    }

    static PlayScene scene()
    {
        Screen e = GameCanvas.instance.currentScreen;
        return e instanceof PlayScene ? (PlayScene) e : null;
    }

    /** An enemy of a type (0 rogue of variant 0 with a weapon of a kind, 1 fat, 2, 3 moto, 4 joker), engaged, not yet on the field. */
    static Enemy enemy(int type, int weapon, int x, int y, int health)
    {
        PlayScene s = scene();
        ItemList[] data = { null, s.fatData, s.bitchData, s.motoData, s.jokerData };
        Enemy e = type == 0 ? s.createEnemy((byte) 0, (byte) weapon) : new Enemy(s, data[type]);
        e.health = health;
        e.initState();
        e.posX = x;
        e.posY = y;
        e.setup((byte) type, (byte) 0);
        e.aggroed = true;
        return e;
    }

    static Enemy nearestEnemy()
    {
        Enemy best = null;
        for (Actor a : scene().actors)
        {
            if (a instanceof Enemy && !a.removed && ((Enemy) a).health > 0
                    && (best == null || PlayScene.player.distanceTo(a) < PlayScene.player.distanceTo(best)))
            {
                best = (Enemy) a;
            }
        }
        return best;
    }

    static void hold(int key)
    {
        if (held != key)
        {
            release();
            GameCanvas.instance.keyPressed(key);
            held = key;
        }
    }

    static void release()
    {
        if (held != 0)
        {
            GameCanvas.instance.keyReleased(held);
            held = 0;
        }
    }

    /** One decision of the fighter: line up with the target (or the nearest enemy), face it and punch; false when it is down. */
    static boolean fightStep(Enemy target)
    {
        ActionController p = PlayScene.player;
        TileLayer t = scene().tileMap;
        Enemy e = target != null ? target : nearestEnemy();
        if (e == null || e.health <= 0)
        {
            return false;
        }
        boolean free = p.state <= 1;
        int wantX = Math.max(t.minScroll + 2, Math.min(t.maxScroll - 1, e.posX + (p.posX < e.posX ? -32 : 32)));
        int dx = e.posX - p.posX;
        int dy = e.posY - p.posY;
        if (free && Math.abs(dy) > 4)
        {
            hold(dy < 0 ? UP : DOWN);
        }
        else if (free && Math.abs(wantX - p.posX) > 10 && Math.abs(dx) > 24)
        {
            hold(wantX < p.posX ? LEFT : RIGHT);
        }
        else if (free && p.isFlipped() != (dx < 0))
        {
            hold(dx < 0 ? LEFT : RIGHT);
        }
        else if (free && Math.abs(dx) <= 56 && !e.isIdle())
        {
            release();
            GameCanvas.instance.keyPressed(FIRE);
            sleep(40);
            GameCanvas.instance.keyReleased(FIRE);
        }
        else
        {
            release();
        }
        sleep(70);
        return true;
    }

    /** Punches by keys until the target (or, when null, every enemy on the field) has no health left, or the time runs out. */
    static void fightAll(Enemy target, long ms)
    {
        long end = System.currentTimeMillis() + ms;
        while (fightStep(target) && System.currentTimeMillis() < end)
        {
        }
        release();
    }

    /** Runs a change with the scene held still (its stop, remove and draw return early), so that no tick meets it halfway. */
    static void frozen(Runnable change)
    {
        scene().done = false;
        sleep(120);
        change.run();
        scene().done = true;
    }

    /** Clears the field but for the hero, at (150, 280) with a health (call it inside frozen). */
    static void alone(int health)
    {
        scene().actors = new Actor[20];
        scene().addActor(PlayScene.player);
        PlayScene.player.posX = 150;
        PlayScene.player.posY = 280;
        PlayScene.player.health = health;
    }

    /** Strikes every enemy on the field (but the boss) down to 0 health; each then dies the game's own way. */
    static void strikeDown()
    {
        frozen(() -> {
            for (Actor a : scene().actors)
            {
                if (a instanceof Enemy && a.frameIndex != 4 && ((Enemy) a).health > 0)
                {
                    ((Enemy) a).aggroed = true;
                    ((Enemy) a).health = 0;
                    ((Enemy) a).setState((byte) 2);
                }
            }
        });
    }

    /** Presses a key and holds it until the player leaves his state and reaches another; returns the anims played. */
    static String act(int key, int state)
    {
        ActionController p = PlayScene.player;
        int from = p.state;
        GameCanvas.instance.keyPressed(key);
        waitFor("a new state", () -> p.state != from, 1000);
        StringBuilder seen = new StringBuilder();
        long end = System.currentTimeMillis() + 4000;
        while (p.state != state && System.currentTimeMillis() < end)
        {
            String a = "," + p.animator.frame;
            if (!seen.toString().endsWith(a))
            {
                seen.append(a);
            }
            sleep(5);
        }
        GameCanvas.instance.keyReleased(key);
        if (p.state != state)
        {
            throw new AssertionError("state " + state + " not reached, anims " + seen);
        }
        return seen.toString();
    }
}
