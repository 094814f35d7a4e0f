package unnamed;

/** What the player (ActionController) and the enemies (Enemy) share: health, energy, steps, weapons and drops. */
public abstract class ActorBase extends Actor
{
    private static final byte[] knockBack = { 8, 8, 6, 6, 4, 4, 2, 2 };

    public int health;
    public int maxHealth;
    public int energy;
    public int maxEnergy;
    public int stunTicks;
    public int comboStep;
    public int inputDir;
    public int facing;
    public int stepX = 6;
    public int stepY = 3;
    public int patrolDir;
    public int blinkPhase;
    public boolean attackHit;
    public boolean armed;
    public boolean flashEnergy;
    public boolean hasBonus;
    public boolean autoSpawned;
    public Weapon weapon;

    public ActorBase(PlayScene map, ItemList animationSet)
    {
        super(map, animationSet);
    }

    public boolean isFinished()
    {
        return removed;
    }

    public final void initState()
    {
        maxHealth = health;
    }

    public final void setWeapon(Weapon weapon)
    {
        this.weapon = weapon;
    }

    /** Moves d pixels along the facing, or back when d is negative. */
    public final void pushX(int d)
    {
        int x = posX + (isFlipped() ? -d : d);
        if (map.canTouch(this, x, posY))
        {
            posX = x;
        }
    }

    public final void takeDamage(int n)
    {
        health -= n;
        if (health < 0)
        {
            health = 0;
        }
    }

    public final void addMana(int n)
    {
        energy = Math.min(energy + n, maxEnergy);
    }

    public final void addHealth(int n)
    {
        health = Math.min(health + n, maxHealth);
    }

    public final void consumeCharge(int n)
    {
        energy -= n;
    }

    /** One walking step: 0 up, 1 down, 2 left, 3 right. */
    public final void moveDirection(int dir)
    {
        int x = posX;
        int y = posY;
        switch (dir)
        {
            case 0:
                y -= stepY;
                break;
            case 1:
                y += stepY;
                break;
            case 2:
                x -= stepX;
                break;
            case 3:
                x += stepX;
                break;
        }
        if (map.canTouch(this, x, y))
        {
            posX = x;
            posY = y;
        }
    }

    /** Knock-back while falling: the actor slides away from the way it faces, less at each step. */
    public final void applyFrame(int step, boolean flipped)
    {
        int d = step < knockBack.length ? knockBack[step] : 0;
        int x = posX + (flipped ? d : -d);
        if (map.canTouch(this, x, posY))
        {
            posX = x;
        }
    }

    public final void spawnHitEffect(int[] box, int x, int y, int anim)
    {
        map.effects[map.findFreeEffectSlot()] = new Particle(map, map.effectData, x, y, anim, isFlipped());
    }

    /** Turns to face t. */
    public final void faceToward(Actor t)
    {
        setFlipped(isRightOf(t));
    }

    /** Takes what lies in reach: a pickup, or a weapon on the ground when unarmed. */
    public final boolean pickUpInReach()
    {
        for (int i = 0; i < map.actors.length; i++)
        {
            Actor a = map.actors[i];
            if (a == null || a.removed || !overlaps(a))
            {
                continue;
            }
            if (a.category == 2)
            {
                ((Pickup) a).spawnEffect();
                return true;
            }
            if (a.category == 1 && !armed)
            {
                armed = true;
                weapon = new Weapon(map, map.wallHitData[a.frameIndex], a.frameIndex);
                map.actors[i] = null;
                return true;
            }
        }
        return false;
    }

    /** Drops the weapon held; it is lost when two lie on the ground already (loadLevel carries at most two over). */
    public final void dropWeapon()
    {
        if (armed)
        {
            if (map.canAddWeapon())
            {
                map.placeWeapon(weapon.frameIndex, posX, posY);
            }
            armed = false;
        }
    }

    /** A purchased refill of health. */
    public final void resetAction()
    {
        health = maxHealth;
    }

    /** A purchased refill of energy. */
    public final void stopAction()
    {
        energy = maxEnergy;
    }

    /** Called when an offer is dropped; nothing in the game says what it should change. */
    public final void setAction(int action)
    {
    }

    /** A dead rogue leaves its weapon on the ground. */
    public final void leaveWeapon()
    {
        if (weapon != null && map.canAddWeapon())
        {
            map.placeWeapon(weapon.frameIndex, posX, posY);
        }
    }

    /** A dead enemy may leave a health (0) or energy (1) pickup. */
    public final void leavePickup(TileLayer tiles)
    {
        if (map.canAddPickup() && MathUtil.chance(40))
        {
            map.addPickup(new Pickup(map, map.itemData, MathUtil.random(2), tiles.clampToRange(posX), tiles.clampY(posY)));
        }
    }
}
