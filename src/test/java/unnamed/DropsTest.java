package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import org.junit.Test;

/** Weapons and pickups: fire beside a pickup takes it; a dead rogue's weapon is taken, used, and lost in a fall. */
public class DropsTest
{
    static Actor onField(int category)
    {
        for (Actor a : Fight.scene().actors)
        {
            if (a != null && a.category == category)
            {
                return a;
            }
        }
        return null;
    }

    @Test
    public void pickupsAndWeaponsAreTakenByFire()
    {
        Fight.playLevel1();
        PlayScene s = Fight.scene();
        ActionController p = PlayScene.player;

        // a health pickup at the hero's feet
        Fight.frozen(() -> {
            Fight.alone(300);
            s.addPickup(new Pickup(s, s.itemData, 0, 160, 280));
        });
        assertEquals("picks up", ",3", Fight.act(FIRE, 0));
        assertEquals("taken: +500", 800, p.health);
        assertNull(onField(2));

        // a rogue with a weapon dies and leaves it on the ground
        Fight.frozen(() -> s.addActor(Fight.enemy(0, 3, 250, 280, 100)));
        Fight.strikeDown();
        waitFor("the weapon on the ground", () -> onField(1) != null, 5000);
        Weapon weapon = (Weapon) onField(1);
        assertEquals(3, weapon.frameIndex);
        assertFalse(p.armed);
        Fight.frozen(() -> {
            p.posX = weapon.posX - 10;
            p.posY = weapon.posY;
            for (int i = 0; i < s.actors.length; i++)
            {
                s.actors[i] = s.actors[i] instanceof Pickup ? null : s.actors[i]; // (a pickup it may also have left)
            }
        });
        assertEquals(",3", Fight.act(FIRE, 0));
        assertTrue("armed", p.armed);
        assertEquals(3, p.weapon.frameIndex);
        assertNull("taken from the ground", onField(1));
        assertEquals("armed stance", 13, p.animator.frame);

        // the weapon strikes with its own attack box and damage (10 for kind 3)
        Enemy target = Fight.enemy(0, 0, p.posX + 45, p.posY, 500);
        Fight.frozen(() -> {
            p.setFlipped(false);
            s.addActor(target);
        });
        assertEquals("the armed swing", ",4", Fight.act(FIRE, 0));
        assertTrue("the weapon hit: " + target.health, target.health < 500 && (500 - target.health) % 10 == 0);

        // knocked down, the hero drops it
        Fight.frozen(() -> p.setState((byte) 5));
        assertFalse(p.armed);
        assertNotNull("dropped", onField(1));
    }
}
