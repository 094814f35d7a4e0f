/*
 * Drives one enemy actor per instance. `update()` runs once per tick as a state machine keyed on
 * the numeric `state` inherited from `ActorBase` and on `frameIndex` (the type, 0 to 4), and
 * `render(Graphics)` draws the result. `update()` first handles restart and aggro gating, then the
 * timed or animation-driven states, and only in states 0 and 1 hands off to a per-type decide
 * method. That method picks a destination through `tryApproach`, `tryRetreat`, `flankTo`,
 * `retreatTo`, `startPatrol` or `setAttackKind`. These helpers share `targetX`, `targetY`, `goalY`
 * and the flags `pursuing`, `waiting`, `cooling` and `patrolling`, which the next state-1 tick
 * reads to know why it is moving and what to do on arrival. Every state change goes through
 * `setState` so that aggro, `subState` and the animation frame stay consistent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends ActorBase {

    /**
     * Becomes true once the enemy is engaged; while it is false, update() only waits for the
     * player to pass the tile layer's end. setState forces it true on entering state 2, or state 5
     * for types other than 3, and isIdle reports true while it is false.
     */
    public boolean aggroed = false;
    /**
     * Which attack performAttack runs during type 4's state 4, written only through setAttackKind;
     * kind 0 hits by contact through tryShoot, kinds 1 to 4 add Grenade actors.
     */
    public int attackKind = 0;
    /**
     * Two uses: for type 4 it is how many times the state-4 animation loops (2 to 5 for kind 2,
     * otherwise 1); for type 3 it counts seekPosition sweeps in chaseTarget, and from 3 on the
     * enemy waits in state 3 instead of sweeping.
     */
    public int repeatCount = 0;
    /**
     * Loops of type 4's state-4 animation finished so far; zeroed together with repeatCount when
     * the sequence ends.
     */
    public int cycleCount = 0;
    /**
     * Separate animation created when type 3 enters state 15, drawn at spawnX, spawnY and
     * restarted whenever it ends; it is null until then, and only the state-2 branch enters state
     * 15.
     */
    public FrameCursor effect = null;
    /**
     * World position of the effect, rerolled around the body each time the effect loop ends: posX
     * plus randomRange over half the getFrameWidth() value either way, and posY minus randomRange(2,
     * getFrameHeight()).
     */
    public int spawnX = 0;
    public int spawnY = 0;
    /**
     * Behaviour variant, stored only for type 0; it selects which decide method runs and the
     * weight, cooldown and move-delay tables.
     */
    private byte variant = 0;
    /**
     * Set by tryApproach (and by chaseTarget for type 3) when the enemy heads for an attack
     * position; on arrival the state-1 logic tries an attack and clears it. Type 3 also reads it
     * in state 3 to choose state 5 over state 0.
     */
    private boolean pursuing = false;
    /**
     * Set by tryRetreat: state 1 then walks advanceLunge's three legs instead of one direct
     * moveTowardPoint.
     */
    private boolean waiting = false;
    /**
     * For most types it marks a move begun by flankTo, so arrival simply returns to state 0. For
     * type 3 it marks the hidden pause begun by markCooldown: render skips the body, isIdle
     * reports true and chaseTarget waits 3000 ms from lastStateTime.
     */
    public boolean cooling = false;
    /**
     * Set by startPatrol; in state 1 the decide methods then move vertically to the player's row
     * or, for type 4, sweep posY between the tile layer's Y bounds.
     */
    private boolean patrolling = false;
    /**
     * Destination for moveTowardPoint and isInRange in states 1, 7 and 13; every target-picking
     * helper overwrites it.
     */
    private int targetX = 0;
    private int targetY = 0;
    /**
     * Leg index for advanceLunge: 0 vertical to goalY, 1 across to targetX, 2 to targetX and
     * targetY, 3 finished. tryRetreat resets it to 0.
     */
    private int phase = 0;
    /**
     * Intermediate Y for advanceLunge's first two legs, chosen by tryRetreat.
     */
    private int goalY = 0;
    /**
     * Horizontal spacing kept from the player when attacking, derived in setup from the animator's
     * getFrameWidth() value; inAttackRange and isNear build their windows from it.
     */
    private int attackRange = 0;
    /**
     * Vertical spacing, fixed at 20 by setup; tryRetreat, flankTo and retreatTo offset targets
     * above or below the player by it, and type 3 uses it as the relY limit for contact damage in
     * state 6.
     */
    private int reach = 0;
    /**
     * Result of MathUtil.angleTo toward the player or a sweep target; type 1 passes it to move()
     * while in state 4.
     */
    private int aimAngle = 0;
    /**
     * When markCooldown began; chaseTarget ends type 3's hidden pause 3000 ms after it.
     */
    private long lastStateTime = 0L;
    /**
     * How long type 3 stays in state 3 before leaving it; whoever enters that state sets it to
     * 3000, 2000 or 1000 ms.
     */
    private long stateDuration = 0L;

    /**
     * Only forwards to ActorBase; setup must run afterwards to give the type, the first state and
     * the ranges.
     */
    public Enemy(PlayScene scene, ItemList animationSet) {
        super(scene, animationSet);
    }

    /**
     * Must be called before the first update: it sets the type, enters the first state through
     * setState, and then reads the animator as that state's frame left it. Example: a getFrameWidth()
     * value of 40 gives attackRange 40 + (40 >> 1) = 60, so inAttackRange accepts relX 30 to 90.
     */
    public final void setup(byte enemyType, byte state) {
        this.frameIndex = enemyType;
        setState(state);
        attackRange = animator.getFrameWidth() + (animator.getFrameWidth() >> 1);
        reach = 20;
        stepX = 4;
        stepY = 4;
    }

    // ======================== RESET ========================

    private void resetState() {
        // Runs when a bought quick pass sets resultReady: clears the kill and blink flags, removes
        // this actor, loads the win image, sets mode 3 and resets the player to state 0.
        // Clearing resultReady at the end means the next tick no longer takes this path.
        killed = false;
        timed = false;
        markRemoved();
        PlayScene.loadResultImage(true);
        PlayScene.setMode(3);
        PlayScene.player.setState((byte) 0);
        GameState.resultReady = false;
    }

    // ======================== UPDATE ========================

    public final void update() {
        // Any exception inside a tick is caught and printed, so it ends only that tick's work and
        // leaves the enemy in whatever state it had reached.
        try {
            if (GameState.resultReady) {
                resetState();
                return;
            }
            // Snapshot of the player and view for this tick; every branch below reads these locals
            // rather than the live fields.
            ActionController player = PlayScene.player;
            TileLayer tiles = map.tileMap;
            int playerX = player.posX;
            int playerY = player.posY;
            // Visible world X range: scrollX minus viewX up to scrollX plus viewWidth minus viewX;
            // only chaseTarget uses it, to place type 3 when it reappears.
            int leftEdge = tiles.scrollX - tiles.viewX;
            int rightEdge = tiles.scrollX + tiles.viewWidth - tiles.viewX;
            int stepIndex = getStepIndex();
            int distance = distanceTo(player);
            int relX = relativeX(playerX);
            int relY = relativeY(playerY);
            boolean playerRight = isRightOf(player);
            boolean playerBelow = isBelow(player);

            // Engine mode 2 freezes the enemy: it keeps only the faceToward(player) call and
            // restarts its animation.
            if (PlayScene.getMode() == 2) {
                faceToward(player);
                restartAnimation();
                return;
            }

            // Modes 3 and 4, or an open dialog, count as engagement, so the dormant branch below
            // is skipped.
            if (PlayScene.getMode() == 3 ||
                PlayScene.getMode() == 4 ||
                map.showingDialog) {
                aggroed = true;
            }

            // Dormant: the enemy stays put until tiles.isPastEnd(player) and overlapsRect(tiles)
            // both hold. Type 3 then waits in state 3 for 3000 ms; since pursuing is still false,
            // it leaves state 3 for state 0 and begins its sweeps.
            if (!aggroed) {
                faceToward(player);
                restartAnimation();
                if (tiles.isPastEnd(player) && overlapsRect(tiles)) {
                    aggroed = true;
                    if (frameIndex == 3) {
                        setState((byte) 3);
                        stateDuration = 3000L;
                        return;
                    }
                }
                return;
            }

            // While player.isSpecial() is true nothing else runs, but the stateStartTime-based
            // timers keep counting, so they may elapse on the first tick afterwards.
            if (player.isSpecial()) {
                return;
            }

            // === HURT / STUNNED ===
            if (state == 2) {
                // State 2 normally ends on a timer plus the animation end; with no health left it
                // moves on at once instead: type 3 to state 15 with a new explosion effect and
                // timer, every other type to state 5.
                if (health <= 0) {
                    if (frameIndex == 3) {
                        setState((byte) 15);
                        effect = new FrameCursor(map.bombExploreData);
                        spawnX = posX + MathUtil.randomRange(
                            -(animator.getFrameWidth() >> 1), animator.getFrameWidth() >> 1);
                        spawnY = posY - MathUtil.randomRange(2, animator.getFrameHeight());
                        setTimer(Timing.currentTime());
                        return;
                    }
                    setState((byte) 5);
                    return;
                }
                // Facing flips every tick and spriteWidth alternates between -1 and 1. render adds
                // spriteWidth to the body's screen X and subtracts it again for the shadow, so the
                // body shakes by two pixels while the shadow stays still.
                facing ^= 1;
                if (facing == 0) {
                    spriteWidth = -1;
                } else if (facing == 1) {
                    spriteWidth = 1;
                }

                if (frameIndex == 3) {
                    // subState holds the state from before the hit, saved by setState, so a type 3
                    // hit while sweeping (1) or firing (4) resumes it once 50 ms have passed and
                    // the animation has ended.
                    if (subState == 1 || subState == 4) {
                        if (Timing.currentTime() - stateStartTime > 50L && isAnimationFinished()) {
                            setState(subState);
                            return;
                        }
                    } else {
                        // Otherwise type 3 is pushed back every tick and may start a fresh sweep
                        // through seekPosition. After 700 ms it returns to state 0, and if that
                        // leaves it more than 20 past a scroll limit it hides through markCooldown
                        // and state 1, where chaseTarget waits out the pause.
                        pushX(-5);
                        if (MathUtil.chance(5)) {
                            seekPosition(tiles, playerY);
                            pursuing = false;
                            repeatCount = 0;
                        }
                        if (Timing.currentTime() - stateStartTime > 700L && isAnimationFinished()) {
                            setState((byte) 0);
                            pursuing = false;
                            repeatCount = 0;
                            if (posX < tiles.minScroll - 20 || posX > tiles.maxScroll + 20) {
                                markCooldown();
                                setState((byte) 1);
                            }
                        }
                    }
                } else {
                    // Other types keep facing the player while the player is in state 11, and are
                    // pushed by the player's frameTable entry for the current step while the
                    // player charges in state 10.
                    if (player.state == 11 && frameIndex != 3) {
                        faceToward(player);
                    }
                    if (player.isCharging() && player.state == 10) {
                        pushX(-ActionController.frameTable[player.animator.step]);
                    }
                    if (Timing.currentTime() - stateStartTime > 800L && isAnimationFinished()) {
                        setState((byte) 0);
                    }
                }
                return;
            }

            // === KILLED ===
            if (state == 5 && frameIndex != 3) {
                // A non-type-3 enemy in state 5 does nothing while the player's stunTicks is
                // positive; otherwise it aligns to the current step and moves to state 8 once the
                // animation ends.
                if (player.stunTicks > 0) return;
                applyFrame(stepIndex, isFlipped());
                if (isAnimationFinished()) setState((byte) 8);
                return;
            }

            // Type 3 skips state 8 and goes from 5 straight to 6, where it deals contact damage.
            if (state == 5 && frameIndex == 3) {
                if (isAnimationFinished()) setState((byte) 6);
                return;
            }

            // === STATES 11, 9, 10, 12 AND TYPE 4 IN STATE 3 ===
            if (state == 11 ||
                (state == 3 && frameIndex == 4) ||
                state == 9 || state == 10 || state == 12) {
                // These states, for any type, may break into a shot (setAttackKind(0)) or a
                // retreat while the player is in the attack window; otherwise they end with their
                // animation. Type 4 reaches 9 to 11 from decideStrike and state 3 after an
                // attackKind 1 sequence.
                if (inAttackRange(relX, relY)) {
                    if (MathUtil.chance(20)) {
                        setAttackKind(0);
                        return;
                    }
                    if (MathUtil.chance(8)) {
                        retreatTo(tiles, playerX, playerY, playerRight, playerBelow);
                        return;
                    }
                }
                if (isAnimationFinished()) setState((byte) 0);
                return;
            }

            // === BOMB STATE ===
            if (state == 15 && frameIndex == 3) {
                // The explosion loops for the whole state; each loop end restarts it and rerolls
                // its position around the body, giving a run of bursts at different spots.
                if (effect.advanceAndCheckEnd()) {
                    effect.restartAnimation();
                    spawnX = posX + MathUtil.randomRange(
                        -(animator.getFrameWidth() >> 1), animator.getFrameWidth() >> 1);
                    spawnY = posY - MathUtil.randomRange(2, animator.getFrameHeight());
                }
                // 3000 ms after timerStart the enemy is removed. On a boss map of stage 1 it
                // opens the dialog and switches the engine to mode 3 instead of respawning.
                if (Timing.currentTime() - timerStart >= 3000L) {
                    if (map.hasBoss && GameCanvas.stage == 1) {
                        map.showingDialog = true;
                        killed = false;
                        timed = false;
                        markRemoved();
                        PlayScene.loadResultImage(true);
                        PlayScene.setMode(3);
                        player.setState((byte) 0);
                        return;
                    }
                    killed = false;
                    timed = false;
                    markRemoved();
                    // Otherwise it may leave a pickup, and when map.isFieldClear() is true
                    // it advances the stage through onDefeated.
                    leavePickup(tiles);
                    if (map.isFieldClear()) {
                        onDefeated(tiles);
                    }
                }
                return;
            }

            // === DEATH ANIMATION ===
            if (state == 8 && frameIndex != 3) {
                // With no health left, kill() is called each tick until killed is true;
                // after that the body stays until 500 ms past timerStart (5000 ms for type 4) before
                // removal.
                if (health <= 0) {
                    boolean deathDone = killed;
                    if (deathDone) {
                        long waitTime = 500L;
                        if (frameIndex == 4) {
                            waitTime = 5000L;
                        }
                        if (Timing.currentTime() - timerStart > waitTime) {
                            killed = false;
                            timed = false;
                            markRemoved();
                            // Type 0 calls leaveWeapon() and then also leavePickup below, since only
                            // type 4 returns early.
                            if (frameIndex == 0) {
                                leaveWeapon();
                            } else if (frameIndex == 4) {
                                // Type 4 ends the fight here: the win image loads and the scene goes
                                // to mode 3, and no leaveWeapon or onDefeated follows.
                                PlayScene.loadResultImage(true);
                                PlayScene.setMode(3);
                                PlayScene.player.setState((byte) 0);
                                return;
                            }
                            leavePickup(map.tileMap);
                            if (map.isFieldClear()) {
                                onDefeated(map.tileMap);
                            }
                        }
                    } else {
                        kill();
                        if (frameIndex == 4) {
                            map.showingDialog = true;
                        }
                    }
                    return;
                }
                // State 8 with health left is a knock-down that turns into state 6 after 1500 ms.
                if (Timing.currentTime() - stateStartTime > 1500L) {
                    setState((byte) 6);
                }
                return;
            }

            // === FLEEING ===
            if (state == 7 && frameIndex != 3) {
                // Fleeing uses twice the step as its arrival tolerance (stepX 4 gives 8). It
                // returns to state 0 once inside that range of the target or when moveTowardPoint
                // returns false.
                int rangeX = stepX << 1;
                int rangeY = stepY << 1;
                restartAnimation();
                boolean moving = moveTowardPoint(targetX, targetY, rangeX, rangeY);
                if (moving && !isInRange(targetX, targetY, rangeX, rangeY)) {
                    return;
                }
                setState((byte) 0);
                return;
            }

            // === RECOVERING ===
            if (state == 6 && frameIndex != 3) {
                // When recovery ends, type 4 calls retreatTo straight away, so it moves off rather
                // than standing next to the player.
                if (isAnimationFinished()) {
                    setState((byte) 0);
                    if (frameIndex == 4) {
                        retreatTo(tiles, playerX, playerY, playerRight, playerBelow);
                    }
                }
                return;
            }

            // === STATE 6, TYPE 3 ===
            if (state == 6 && frameIndex == 3) {
                // Type 3's contact phase: each tick the player may lose 10 energy, be set to state
                // 2 and pushed back, provided the player can move, relY is under reach and
                // chance(30) passes. After 800 ms it waits in state 3 for 1000 ms with pursuing
                // false, and from there returns to state 0.
                restartAnimation();
                if (player.canMove() && relY < reach && MathUtil.chance(30)) {
                    player.applyEnergy(10);
                    player.setState((byte) 2);
                    player.pushX(-5);
                }
                if (Timing.currentTime() - stateStartTime >= 800L) {
                    setState((byte) 3);
                    stateDuration = 1000L;
                    pursuing = false;
                }
                return;
            }

            // === FIRING ===
            if (state == 4 && frameIndex != 3) {
                // Type 4 plays its attack animation repeatCount times. performAttack runs every
                // tick; each finished loop adds to cycleCount and rewinds to frame 4, and the last
                // loop ends in state 3 for attackKind 1 or state 0 otherwise. Example: kind 2 with
                // repeatCount 3 replays from frame 4 twice before ending.
                if (frameIndex == 4) {
                    performAttack(tiles, player, stepIndex, playerRight, relY);
                    if (isAnimationFinished()) {
                        cycleCount++;
                        if (cycleCount >= repeatCount) {
                            if (attackKind == 1) {
                                setState((byte) 3);
                            } else {
                                setState((byte) 0);
                            }
                            cycleCount = 0;
                            repeatCount = 0;
                        } else {
                            animator.setFrame(4);
                        }
                    }
                    return;
                }

                // Other types only hurt the player while the engine is not in mode 3 and no dialog
                // shows; type 0 tests with its shot actor's hitbox, the rest with their own.
                if (PlayScene.getMode() != 3 && !map.showingDialog) {
                    if (frameIndex == 0) {
                        tryShoot(weapon, player, playerRight, relY);
                    } else {
                        tryShoot(this, player, playerRight, relY);
                    }
                }

                if (frameIndex == 1) {
                    // Type 1 lunges along aimAngle with a shrinking step. offsets is indexed by the
                    // animation step, so the firing animation must have at most 10 steps. Example:
                    // step 3 calls move with 12 and 6, while steps 8 and 9 pass 0.
                    int[] offsets = {8, 8, 8, 6, 4, 3, 2, 1, 0, 0};
                    move(aimAngle, offsets[stepIndex] << 1, offsets[stepIndex]);
                }

                // How long firing lasts differs by type: type 0 needs 700 ms and the animation
                // end, type 2 needs 250 ms, and others need only the animation end.
                if (frameIndex == 0) {
                    if (Timing.currentTime() - stateStartTime > 700L && isAnimationFinished()) {
                        setState((byte) 0);
                    }
                } else if (frameIndex == 2) {
                    if (Timing.currentTime() - stateStartTime > 250L && isAnimationFinished()) {
                        setState((byte) 0);
                    }
                } else if (isAnimationFinished()) {
                    setState((byte) 0);
                }
                return;
            }

            // === CHARGING STATE 14 ===
            if (state == 14) {
                // State 14 is the wind-up before firing. delays is indexed by getStepIndex(), so
                // this animation must have at most 4 steps. Each time the current delay passes the
                // timer restarts, and once the animation has ended the enemy fires in state 4
                // along the aimAngle set before entering.
                long[] delays = {300L, 400L, 400L, 300L};
                if (Timing.currentTime() - stateStartTime > delays[getStepIndex()]) {
                    stateStartTime = Timing.currentTime();
                    if (isAnimationFinished()) {
                        setState((byte) 4);
                    }
                }
                return;
            }

            // === BURST MODE ===
            if (state == 3 && frameIndex == 1) {
                // Type 1's state 3, entered through canDodge, keeps facing the player for 2000 ms,
                // then returns to idle.
                faceToward(player);
                if (Timing.currentTime() - stateStartTime > 2000L) {
                    setState((byte) 0);
                }
                return;
            }

            // === STATE 3, TYPE 3 ===
            if (state == 3 && frameIndex == 3) {
                // Type 3 waits here for stateDuration. Leaving with pursuing set leads into the
                // contact states 5 and 6; leaving without it returns to sweeping with the sweep
                // count reset.
                restartAnimation();
                if (Timing.currentTime() - stateStartTime > stateDuration) {
                    if (pursuing) {
                        setState((byte) 5);
                    } else {
                        setState((byte) 0);
                        repeatCount = 0;
                    }
                }
                return;
            }

            // === STATE 3, TYPE 2 ===
            if (state == 3 && frameIndex == 2) {
                // Type 2's state 3 comes from decideSpecial and is the only state where its
                // canFire can return true, so a hit at the second-to-last step here sets the
                // player to state 5.
                tryShoot(this, player, playerRight, relY);
                if (Timing.currentTime() - stateStartTime > 500L && isAnimationFinished()) {
                    setState((byte) 0);
                }
                return;
            }

            // === LUNGING ===
            if (state == 13) {
                // State 13 has no exit in this method: the enemy keeps heading for the startLunge
                // point and stops moving once within one step of it.
                restartAnimation();
                if (!isInRange(targetX, targetY, stepX, stepY)) {
                    moveTowardPoint(targetX, targetY, stepX, stepY);
                }
                return;
            }

            // === IDLE ===
            if (PlayScene.getMode() == 3 || map.showingDialog) {
                // In engine mode 3 or with a dialog open, an idle enemy heads for a point 240
                // beyond the player instead of fighting.
                startLunge(playerX, playerY, playerRight);
                return;
            }

            if (frameIndex != 3) faceToward(player);

            // Dispatch to the type's decide method. Type 0 also splits on variant; getVariant
            // returns -1 for other types, so none of the variant branches can match them.
            if (frameIndex == 1) {
                decideCharge(tiles, playerX, playerY, distance, relX, relY, playerRight, playerBelow);
            } else if (frameIndex == 0) {
                if (getVariant() == 0) {
                    decideSwing(tiles, playerX, playerY, distance, relX, relY, playerRight, playerBelow);
                } else if (getVariant() == 1) {
                    decideAttack(tiles, playerX, playerY, distance, relX, relY, playerRight, playerBelow);
                } else if (getVariant() == 2) {
                    decideMove(tiles, playerX, playerY, distance, relX, relY, playerRight, playerBelow);
                } else if (getVariant() == 3) {
                    decideMoveFar(tiles, playerX, playerY, distance, relX, relY, playerRight, playerBelow);
                }
            } else if (frameIndex == 4) {
                decideStrike(player, tiles, playerX, playerY, distance, relX, relY, playerRight, playerBelow);
            } else if (frameIndex == 2) {
                decideFlank(tiles, playerX, playerY, relX, relY, playerRight, playerBelow);
            } else if (frameIndex == 3) {
                chaseTarget(player, tiles, playerY, relY, playerRight, leftEdge, rightEdge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ======================== RENDER ========================

    public final void render(Graphics g) {
        try {
            // A removed enemy draws nothing, including its explosion effect.
            if (removed) return;

            TileLayer tiles = map.tileMap;
            // World to screen: view origin plus position minus scroll, plus spriteWidth and
            // spriteHeight, which carry the state-2 shake.
            int screenX = tiles.viewX + posX - tiles.scrollX + spriteWidth;
            int screenY = tiles.viewY + posY - tiles.scrollY + spriteHeight;
            FrameCursor animator = this.animator;

            // While timed is set, blinkPhase toggles every frame and the body, shot overlay and
            // health bar are drawn only when it is 0, so they blink; otherwise it is held at 0.
            if (timed) {
                blinkPhase = blinkPhase ^ 1;
            } else {
                blinkPhase = 0;
            }

            if (blinkPhase == 0) {
                // A type-3 enemy in its hidden pause draws no body, though the shot and health-bar
                // steps below still run.
                if (cooling && frameIndex == 3) {
                    // skip drawing
                } else {
                    // The exploding type 3 is drawn without a shadow. Other bodies first draw
                    // map.shadow0Image with anchor 3 (Graphics.HCENTER | Graphics.VCENTER) at the
                    // unshaken point, so only the body shakes.
                    if (frameIndex == 3 && state == 15) {
                        animator.draw(g, screenX, screenY);
                    } else {
                        int shadowX = screenX - spriteWidth;
                        int shadowY = screenY - spriteHeight;
                        g.drawImage(map.shadow0Image, shadowX, shadowY, 3);
                        animator.draw(g, screenX, screenY);
                    }
                }

                // Type 0 draws its shot actor on top, copying the body's position, mirroring and
                // the frame for the current state and step each frame; tryShoot uses that same
                // actor's hitbox for type 0's hits.
                if (frameIndex == 0) {
                    FrameCursor shotAnimator = weapon.animator;
                    weapon.posX = posX;
                    weapon.posY = posY;
                    shotAnimator.mirrored = animator.mirrored;
                    shotAnimator.setCell(state, animator.step);
                    weapon.drawAt(g, screenX, screenY);
                }

                // Health bar above the sprite in states 2 and 5: a backing rectangle as wide as
                // the getFrameWidth() value, then an inner fill of health * (width - 2) / maxHealth.
                // Example: health 3 of 10 with width 40 fills 3 * 38 / 10 = 11 pixels.
                if (state == 2 || state == 5) {
                    int width = animator.getFrameWidth();
                    int barX = screenX - (width >> 1);
                    int barY = screenY - animator.getFrameHeight() - 5;
                    g.setColor(4456448);
                    g.fillRect(barX, barY, width, 5);
                    int barFill = health * (width - 2) / maxHealth;
                    // Integer division can round a small positive health down to zero, e.g. 1 of
                    // 100 with width 40 gives 38 / 100 = 0; this keeps at least one pixel visible
                    // while health remains.
                    if (health > 0 && barFill == 0) {
                        barFill = 1;
                    }
                    g.setColor(16711680);
                    g.fillRect(barX + 1, barY + 1, barFill, 3);
                }
            }

            // The effect is drawn outside the blink test and without the shake offset, so it shows
            // every frame at its own world position.
            if (frameIndex == 3 && state == 15) {
                int effectX = tiles.viewX + spawnX - tiles.scrollX;
                int effectY = tiles.viewY + spawnY - tiles.scrollY;
                effect.draw(g, effectX, effectY);
            }
        } catch (Exception e) {
            // Logs the animation index and type so a failing sprite can be identified; that frame
            // is skipped.
            e.printStackTrace();
            System.out.println("Enemy render error :  index == " + animationIndex +
                " type == " + frameIndex + "   " + e.toString());
        }
    }

    // ======================== BEHAVIOR ========================

    private void tryApproach(TileLayer tiles, int relY, int anchorX, int anchorY,
                             boolean playerRight, boolean playerBelow) {
        // Picks an attack position attackRange to the side of the player that playerRight selects,
        // jittered by randomRange(-15, 15) in X and (-10, 10) in Y. It then enters state 1 with
        // pursuing set, so arrival tries an attack. Example: anchorX 200, attackRange 60 and
        // jitter 5 give 265. If that X lies outside the tile layer, type 4 only mirrors targetX to
        // the other side, while other types fall back to tryRetreat. relY is only passed on.
        if (playerRight) {
            targetX = anchorX + attackRange;
        } else {
            targetX = anchorX - attackRange;
        }
        int jitter = MathUtil.randomRange(-15, 15);
        targetX += jitter;

        if (tiles.isOutOfRange(targetX)) {
            if (frameIndex == 4) {
                if (playerRight) {
                    targetX = anchorX - attackRange;
                } else {
                    targetX = anchorX + attackRange;
                }
            } else {
                tryRetreat(tiles, relY, anchorX, anchorY, playerRight, playerBelow);
            }
            return;
        }

        targetY = anchorY;
        int jitterY = MathUtil.randomRange(-10, 10);
        targetY += jitterY;
        targetX = tiles.clampX(targetX);
        targetY = tiles.clampYChecked(targetY);
        setState((byte) 1);
        pursuing = true;
    }

    /**
     * Picks a spot attackRange + 20 on the side opposite tryApproach, and falls back to
     * tryApproach when that X is outside the tile layer. It sets waiting and phase 0 so state 1
     * follows advanceLunge's legs. With relY above reach the first leg keeps the
     * current row, otherwise goalY is reach + 10 off the player's row on the playerBelow side.
     * Example: reach 20, relY 12, playerBelow, anchorY 100 give goalY 130.
     */
    private void tryRetreat(TileLayer tiles, int relY, int anchorX, int anchorY,
                            boolean playerRight, boolean playerBelow) {
        if (playerRight) {
            targetX = anchorX - attackRange - 20;
        } else {
            targetX = anchorX + attackRange + 20;
        }
        int jitter = MathUtil.randomRange(-15, 15);
        targetX += jitter;

        if (tiles.isOutOfRange(targetX)) {
            tryApproach(tiles, relY, anchorX, anchorY, playerRight, playerBelow);
            return;
        }

        if (relY > reach) {
            goalY = posY;
        } else if (playerBelow) {
            goalY = anchorY + reach + 10;
        } else {
            goalY = anchorY - reach - 10;
        }
        goalY = tiles.clampYChecked(goalY);
        targetY = anchorY;
        int jitterY = MathUtil.randomRange(-10, 10);
        targetY += jitterY;
        targetY = tiles.clampYChecked(targetY);
        phase = 0;
        setState((byte) 1);
        waiting = true;
    }

    /**
     * Targets a point 240 from the player on the playerRight side at the player's row, mirrors the
     * sprite to match and enters state 13, which update() keeps moving toward.
     */
    private void startLunge(int anchorX, int anchorY, boolean playerRight) {
        if (playerRight) {
            targetX = anchorX + 240;
        } else {
            targetX = anchorX - 240;
        }
        animator.mirrored = !playerRight;
        targetY = anchorY;
        setState((byte) 13);
    }

    /**
     * Uses the same X as tryApproach, but moves the Y reach + 20 off the player's row on the
     * playerBelow side, so the enemy ends level with neither the player nor their attack window.
     * Setting cooling makes arrival in state 1 return to state 0 without attacking. Example:
     * anchorY 100, reach 20, playerBelow and jitter -4 give 136 before clamping.
     */
    private void flankTo(TileLayer tiles, int anchorX, int anchorY,
                         boolean playerRight, boolean playerBelow) {
        if (playerRight) {
            targetX = anchorX + attackRange;
        } else {
            targetX = anchorX - attackRange;
        }
        int jitter = MathUtil.randomRange(-15, 15);
        targetX += jitter;

        if (playerBelow) {
            targetY = anchorY + reach + 20;
        } else {
            targetY = anchorY - reach - 20;
        }
        int jitterY = MathUtil.randomRange(-10, 10);
        targetY += jitterY;
        targetX = tiles.clampX(targetX);
        targetY = tiles.clampYChecked(targetY);
        setState((byte) 1);
        cooling = true;
    }

    /**
     * Sends the enemy to state 7 at attackRange + 20 from the player and reach + 20 off their row.
     * The side follows facingRight unless isNearEnd or isNearStart reports the enemy near that
     * end, in which case it flips. Example: facingRight, not near the end, anchorX 200 and
     * attackRange 60 give 280. A non-type-3 enemy already in state 7 keeps its current target.
     */
    private void retreatTo(TileLayer tiles, int anchorX, int anchorY,
                           boolean facingRight, boolean playerBelow) {
        if (state == 7 && frameIndex != 3) return;

        if (facingRight) {
            if (tiles.isNearEnd(posX)) {
                targetX = anchorX - attackRange - 20;
            } else {
                targetX = anchorX + attackRange + 20;
            }
        } else {
            if (tiles.isNearStart(posX)) {
                targetX = anchorX + attackRange + 20;
            } else {
                targetX = anchorX - attackRange - 20;
            }
        }

        if (playerBelow) {
            targetY = anchorY + reach + 20;
        } else {
            targetY = anchorY - reach - 20;
        }
        targetX = tiles.clampX(targetX);
        targetY = tiles.clampYChecked(targetY);
        setState((byte) 7);
    }

    /**
     * Enters state 1 in patrol mode; patrolDir is 0 when playerBelow and 1 otherwise, which
     * decideStrike reads as decreasing or increasing posY. The other decide methods ignore
     * patrolDir and move to the player's row.
     */
    private void startPatrol(boolean playerBelow) {
        setState((byte) 1);
        patrolling = true;
        if (playerBelow) {
            patrolDir = 0;
        } else {
            patrolDir = 1;
        }
    }

    // ======================== DECISIONS ========================

    private void decideMove(TileLayer tiles, int anchorX, int anchorY, int dist,
                            int relX, int relY, boolean facingRight, boolean playerBelow) {
        // Decision logic for type 0 variant 2. In states 0 and 1, chance(40) attacks an in-window
        // player. In state 0 the enemy flanks when off the scroll range or farther than 100, and
        // may retreat from a near player. Otherwise it makes a light approach or retreat roll
        // every tick and a heavier roll each time getCooldown() ms pass in state 0.
        try {
            if (inAttackRange(relX, relY) && (state == 0 || state == 1) && MathUtil.chance(40)) {
                setState((byte) 4);
                return;
            }
            if (state == 0) {
                restartAnimation();
                if (posX < tiles.minScroll || posX > tiles.maxScroll) {
                    flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    return;
                }
                if (isNear(relX, relY)) {
                    if (MathUtil.chance(70)) {
                        retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    }
                    return;
                }
                if (dist > 100) {
                    flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                } else {
                    // This first roll runs on every state-0 tick, independent of the cooldown: 5
                    // or less approaches, 6 to 20 retreats.
                    int roll;
                    if ((roll = MathUtil.random(100)) <= 5) {
                        tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                    } else if (roll <= 20) {
                        tryRetreat(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                    }
                    if (Timing.currentTime() - stateStartTime <= getCooldown()) return;
                    // Cooldown roll: 15 or less approaches, up to 70 retreats, anything higher
                    // restarts the wait.
                    if ((roll = MathUtil.random(100)) <= 15) {
                        tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                    } else if (roll <= 70) {
                        tryRetreat(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                    } else {
                        stateStartTime = Timing.currentTime();
                    }
                }
            } else if (state == 1) {
                // State 1 carries out the plan. A retreat follows advanceLunge until it reports
                // done, then attacks if possible. Any other move goes straight to the target, with
                // doubled tolerance while pursuing, and on arrival attacks (pursuing) or returns
                // to 0 (cooling).
                restartAnimation();
                if (waiting) {
                    if (!advanceLunge()) return;
                    if (inAttackRange(relX, relY)) {
                        setState((byte) 4);
                    } else {
                        setState((byte) 0);
                    }
                    waiting = false;
                } else {
                    int gapX;
                    int gapY;
                    if (pursuing) {
                        gapX = stepX << 1;
                        gapY = stepY << 1;
                    } else {
                        gapX = stepX;
                        gapY = stepY;
                    }
                    boolean reached = moveTowardPoint(targetX, targetY, gapX, gapY);
                    if (reached) {
                        // A true result that is still outside the tolerance means keep moving next
                        // tick.
                        if (!isInRange(targetX, targetY, gapX, gapY)) return;
                        if (pursuing) {
                            if (inAttackRange(relX, relY)) {
                                setState((byte) 4);
                            } else {
                                setState((byte) 0);
                            }
                            pursuing = false;
                        } else if (cooling) {
                            setState((byte) 0);
                            cooling = false;
                        }
                    } else {
                        // A false result from moveTowardPoint abandons the move, returns to idle
                        // and clears whichever flag explained it.
                        setState((byte) 0);
                        if (pursuing) {
                            pursuing = false;
                        } else if (cooling) {
                            cooling = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decideMoveFar(TileLayer tiles, int anchorX, int anchorY, int dist,
                               int relX, int relY, boolean facingRight, boolean playerBelow) {
        // Decision logic for type 0 variant 3, the most aggressive: chance(90) attacks in the
        // window, a near player is retreated from only on chance(10), and after 300 ms a roll of
        // 50 or less approaches and up to 80 retreats.
        try {
            // Adding 1 to stateStartTime on every call pushes the 300 ms gate back by one
            // millisecond per tick.
            stateStartTime += 1L;
            if (inAttackRange(relX, relY) && (state == 0 || state == 1) && MathUtil.chance(90)) {
                setState((byte) 4);
                return;
            }
            if (state == 0) {
                restartAnimation();
                if (posX < tiles.minScroll || posX > tiles.maxScroll) {
                    flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    return;
                }
                if (isNear(relX, relY)) {
                    if (MathUtil.chance(10)) {
                        retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    }
                    return;
                }
                if (dist > 100) {
                    flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                } else {
                    if (Timing.currentTime() - stateStartTime <= 300L) return;
                    int roll;
                    if ((roll = MathUtil.random(100)) <= 50) {
                        tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                    } else if (roll <= 80) {
                        tryRetreat(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                    } else {
                        stateStartTime = Timing.currentTime();
                    }
                }
            } else if (state == 1) {
                restartAnimation();
                if (waiting) {
                    if (!advanceLunge()) return;
                    if (inAttackRange(relX, relY)) {
                        setState((byte) 4);
                    } else {
                        setState((byte) 0);
                    }
                    waiting = false;
                } else {
                    // Unlike decideMove, the arrival tolerance here stays at one step even while
                    // pursuing.
                    boolean reached = moveTowardPoint(targetX, targetY, stepX, stepY);
                    if (reached) {
                        if (!isInRange(targetX, targetY, stepX, stepY)) return;
                        if (pursuing) {
                            if (inAttackRange(relX, relY)) {
                                setState((byte) 4);
                            } else {
                                setState((byte) 0);
                            }
                            pursuing = false;
                        } else if (cooling) {
                            setState((byte) 0);
                            cooling = false;
                        }
                    } else {
                        setState((byte) 0);
                        if (pursuing) {
                            pursuing = false;
                        } else if (cooling) {
                            cooling = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decideAttack(TileLayer tiles, int anchorX, int anchorY, int dist,
                              int relX, int relY, boolean facingRight, boolean playerBelow) {
        // Decision logic for type 0 variant 1. The chance of retreating from a near player comes
        // from getRetreatChance(). After getCooldown() ms at close range, a roll at or below
        // getAttackWeight() approaches and one at or below the sum with getRetreatWeight() retreats;
        // otherwise the wait restarts. Example for variant 1: 40 or less approaches, 41 to 70
        // retreats, above that waits.
        try {
            if (inAttackRange(relX, relY) && (state == 0 || state == 1) && MathUtil.chance(5)) {
                setState((byte) 4);
                return;
            }
            if (state == 0) {
                restartAnimation();
                if (isNear(relX, relY) && MathUtil.chance(getRetreatChance())) {
                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    return;
                }
                if (posX < tiles.minScroll || posX > tiles.maxScroll) {
                    flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    return;
                }
                // Farther than 100, low rolls patrol (5 or less), flank (up to 20) or retreat (up
                // to 25); other rolls leave the enemy standing this tick.
                if (dist > 100) {
                    int roll;
                    if ((roll = MathUtil.random(100)) <= 5) {
                        startPatrol(playerBelow);
                        return;
                    } else if (roll <= 20) {
                        flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                        return;
                    } else if (roll <= 25) {
                        tryRetreat(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                        return;
                    }
                } else if (!MathUtil.chance(3)) {
                    if (Timing.currentTime() - stateStartTime > getCooldown()) {
                        int roll = MathUtil.random(100);
                        int retreatW = getRetreatWeight();
                        int attackW = getAttackWeight();
                        if (roll <= attackW) {
                            tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                        } else if (roll <= retreatW + attackW) {
                            tryRetreat(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                        } else {
                            stateStartTime = Timing.currentTime();
                        }
                    }
                } else {
                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                }
            } else if (state == 1) {
                restartAnimation();
                if (waiting) {
                    if (!advanceLunge()) return;
                    if (inAttackRange(relX, relY)) {
                        setState((byte) 4);
                    } else {
                        setState((byte) 0);
                    }
                    waiting = false;
                    return;
                }
                // Patrol here heads straight to the player's row at the current X; arriving there
                // ends the patrol after a roll that may start a new move.
                if (patrolling) {
                    targetX = posX;
                    targetY = anchorY;
                    boolean reached = moveTowardPoint(targetX, targetY, stepX, stepY);
                    if (reached) {
                        if (!isInRange(targetX, targetY, stepX, stepY)) return;
                        int roll;
                        if ((roll = MathUtil.random(100)) <= 3) {
                            tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                        } else if (roll <= 6) {
                            tryRetreat(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                        } else {
                            setState((byte) 0);
                        }
                        patrolling = false;
                    } else {
                        setState((byte) 0);
                        if (patrolling) {
                            patrolling = false;
                        }
                    }
                } else {
                    boolean reached = moveTowardPoint(targetX, targetY, stepX, stepY);
                    if (reached) {
                        if (isInRange(targetX, targetY, stepX, stepY)) {
                            if (pursuing) {
                                if (inAttackRange(relX, relY)) {
                                    setState((byte) 4);
                                } else {
                                    setState((byte) 0);
                                }
                                pursuing = false;
                            } else if (cooling) {
                                setState((byte) 0);
                                cooling = false;
                            }
                        }
                    } else {
                        setState((byte) 0);
                        if (pursuing) {
                            pursuing = false;
                        } else if (cooling) {
                            cooling = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decideSwing(TileLayer tiles, int anchorX, int anchorY, int dist,
                             int relX, int relY, boolean facingRight, boolean playerBelow) {
        // Decision logic for type 0 variant 0, the most passive: it attacks in the window only on
        // chance(2), and after the cooldown approaches only when the roll is at or below
        // getAttackWeight(), which is 5 for variant 0. Far away, it flanks on rolls up to 20 and
        // patrols on rolls up to 40.
        try {
            if (inAttackRange(relX, relY) && (state == 0 || state == 1) && MathUtil.chance(2)) {
                setState((byte) 4);
                return;
            }
            if (state == 0) {
                restartAnimation();
                if (isNear(relX, relY) && MathUtil.chance(getRetreatChance())) {
                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    return;
                }
                if (posX < tiles.minScroll || posX > tiles.maxScroll) {
                    flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    return;
                }
                if (dist > 100) {
                    int roll;
                    if ((roll = MathUtil.random(100)) <= 20) {
                        flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    } else if (roll <= 40) {
                        startPatrol(playerBelow);
                    }
                } else if (!MathUtil.chance(3)) {
                    if (Timing.currentTime() - stateStartTime > getCooldown()) {
                        if (MathUtil.random(100) <= getAttackWeight()) {
                            tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                        } else {
                            stateStartTime = Timing.currentTime();
                        }
                    }
                } else {
                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                }
            } else if (state == 1) {
                restartAnimation();
                if (patrolling) {
                    targetX = posX;
                    targetY = anchorY;
                    boolean reached = moveTowardPoint(targetX, targetY, stepX, stepY);
                    if (reached) {
                        if (!isInRange(targetX, targetY, stepX, stepY)) return;
                        int roll;
                        if ((roll = MathUtil.random(100)) <= 3) {
                            tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                        } else {
                            setState((byte) 0);
                        }
                        patrolling = false;
                    } else {
                        setState((byte) 0);
                        if (patrolling) {
                            patrolling = false;
                        }
                    }
                } else {
                    boolean reached = moveTowardPoint(targetX, targetY, stepX, stepY);
                    if (reached) {
                        if (isInRange(targetX, targetY, stepX, stepY)) {
                            if (pursuing) {
                                if (inAttackRange(relX, relY)) {
                                    setState((byte) 4);
                                } else {
                                    setState((byte) 0);
                                }
                                pursuing = false;
                            } else if (cooling) {
                                setState((byte) 0);
                                cooling = false;
                            }
                        }
                    } else {
                        setState((byte) 0);
                        if (pursuing) {
                            pursuing = false;
                        } else if (cooling) {
                            cooling = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void decideCharge(TileLayer tiles, int anchorX, int anchorY, int dist,
                              int relX, int relY, boolean facingRight, boolean playerBelow) {
        // Decision logic for type 1. Within distance 120 and with relX at least 50, states 0 and 1
        // may start the state-14 wind-up on chance(7), aimed at the player through aimAngle. Closer
        // than relX 50, a chance(20) retreatTo fires and the tick continues into the state logic
        // below.
        if (dist <= 120) {
            if (relX >= 50) {
                if ((state == 0 || state == 1) && MathUtil.chance(7)) {
                    setState((byte) 14);
                    aimAngle = MathUtil.angleTo(posX, posY, anchorX, anchorY);
                    return;
                }
            } else if (MathUtil.chance(20)) {
                retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
            }
        }
        if (state == 0) {
            restartAnimation();
            if (posX < tiles.minScroll || posX > tiles.maxScroll) {
                flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                return;
            }
            if (isNear(relX, relY)) {
                if (MathUtil.chance(20)) {
                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                }
            } else if (dist >= 120) {
                flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
            } else if (Timing.currentTime() - stateStartTime >= 1500L) {
                int roll;
                if ((roll = MathUtil.random(100)) <= 15) {
                    tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                } else if (roll <= 60) {
                    tryRetreat(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                } else {
                    stateStartTime = Timing.currentTime();
                }
            } else if (MathUtil.chance(20)) {
                tryRetreat(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
            }
        } else if (state == 1) {
            restartAnimation();
            if (isNear(relX, relY) && MathUtil.chance(5)) {
                retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                return;
            }
            if (waiting) {
                if (advanceLunge()) {
                    // Arriving from a retreat or a pursuit may also start the wind-up on
                    // chance(30) when the same distance test holds.
                    if (dist <= 120 && relX >= 50 && MathUtil.chance(30)) {
                        aimAngle = MathUtil.angleTo(posX, posY, anchorX, anchorY);
                        setState((byte) 14);
                    } else {
                        setState((byte) 0);
                    }
                    waiting = false;
                }
            } else {
                boolean reached = moveTowardPoint(targetX, targetY, stepX, stepY);
                if (reached) {
                    if (isInRange(targetX, targetY, stepX, stepY)) {
                        if (pursuing) {
                            if (dist <= 120 && relX >= 50 && MathUtil.chance(30)) {
                                setState((byte) 14);
                                aimAngle = MathUtil.angleTo(posX, posY, anchorX, anchorY);
                            } else {
                                setState((byte) 0);
                            }
                            pursuing = false;
                        } else if (cooling) {
                            setState((byte) 0);
                            cooling = false;
                        }
                    }
                } else {
                    setState((byte) 0);
                    if (pursuing) {
                        pursuing = false;
                    } else if (cooling) {
                        cooling = false;
                    }
                }
            }
        }
    }

    private void decideFlank(TileLayer tiles, int anchorX, int anchorY,
                             int relX, int relY, boolean facingRight, boolean playerBelow) {
        // Decision logic for type 2. isFlanking is relX 30 to 120 with relY up to 20, where
        // decideSpecial attacks; isRetreat is relX up to 50 with relY up to 15, where it backs
        // off. The windows overlap for relX 30 to 50, where a passing chance(10) attacks before
        // the retreat check is reached.
        boolean isFlanking = relX >= 30 && relX <= 120 && relY <= 20;
        boolean isRetreat = relX <= 50 && relY <= 15;

        if (isFlanking && MathUtil.chance(10)) {
            decideSpecial();
            return;
        }

        if (state == 0) {
            restartAnimation();
            if (posX < tiles.minScroll || posX > tiles.maxScroll) {
                flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                return;
            }
            if (isRetreat) {
                if (MathUtil.chance(70)) {
                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                }
                return;
            }
            // By relX: 160 or more flanks, 120 or more may patrol, and closer waits 1500 ms and
            // then rolls 5 or less to attack, up to 15 to approach and up to 20 to retreat.
            if (relX >= 160) {
                flankTo(tiles, anchorX, anchorY, facingRight, playerBelow);
            } else if (relX >= 120) {
                if (MathUtil.chance(12)) {
                    startPatrol(playerBelow);
                }
            } else if (Timing.currentTime() - stateStartTime >= 1500L) {
                int roll;
                if ((roll = MathUtil.random(100)) <= 5) {
                    setState((byte) 4);
                } else if (roll <= 15) {
                    tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                } else if (roll <= 20) {
                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                } else {
                    stateStartTime = Timing.currentTime();
                }
            }
        } else if (state == 1) {
            restartAnimation();
            if (isRetreat && MathUtil.chance(40)) {
                retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                return;
            }
            if (patrolling) {
                targetX = posX;
                targetY = anchorY;
                boolean reached = moveTowardPoint(targetX, targetY, stepX, stepY);
                if (reached) {
                    if (isInRange(targetX, targetY, stepX, stepY)) {
                        int roll;
                        if ((roll = MathUtil.random(100)) <= 30) {
                            tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                        } else {
                            setState((byte) 0);
                        }
                        patrolling = false;
                    }
                } else {
                    setState((byte) 0);
                    if (patrolling) {
                        patrolling = false;
                    }
                }
            } else {
                boolean reached = moveTowardPoint(targetX, targetY, stepX, stepY);
                if (reached) {
                    if (isInRange(targetX, targetY, stepX, stepY)) {
                        if (pursuing) {
                            // On arrival from an approach inside the flank window, chance(80)
                            // attacks through decideSpecial; too close, chance(40) backs off
                            // instead.
                            if (isFlanking && MathUtil.chance(80)) {
                                decideSpecial();
                            } else if (isRetreat) {
                                if (MathUtil.chance(40)) {
                                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                                    return;
                                }
                            } else {
                                setState((byte) 0);
                            }
                            pursuing = false;
                        } else if (cooling) {
                            setState((byte) 0);
                            cooling = false;
                        }
                    }
                } else {
                    setState((byte) 0);
                    if (pursuing) {
                        pursuing = false;
                    } else if (cooling) {
                        cooling = false;
                    }
                }
            }
        }
    }

    /**
     * Decision logic for type 4, which attacks through setAttackKind rather than setState(4). In
     * the attack window it shoots on chance(20) or retreats on chance(8), whatever the state. In
     * state 0 several independent rolls run in turn (retreat when near, patrol, approach, a
     * grenade kind, then a random state 9 to 11 or another approach). One tick can therefore issue
     * several commands, and the last setState wins.
     */
    private void decideStrike(ActionController player, TileLayer tiles,
                              int anchorX, int anchorY, int dist,
                              int relX, int relY, boolean facingRight, boolean playerBelow) {
        if (inAttackRange(relX, relY)) {
            if (MathUtil.chance(20)) {
                setAttackKind(0);
                return;
            }
            if (MathUtil.chance(8)) {
                retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                return;
            }
        }
        if (state == 0) {
            restartAnimation();
            // Off the scroll range, type 4 approaches instead of flanking as the other types do.
            if (posX < tiles.minScroll || posX > tiles.maxScroll) {
                tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                return;
            }
            if (isNear(relX, relY)) {
                if (MathUtil.chance(15)) {
                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                }
                return;
            }
            if (dist > 100) {
                if (MathUtil.chance(20)) {
                    startPatrol(playerBelow);
                    return;
                }
            } else if (MathUtil.chance(10)) {
                startPatrol(playerBelow);
                return;
            }
            if (MathUtil.chance(10)) {
                tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
            } else {
                if (MathUtil.chance(6)) {
                    retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                    return;
                }
                if (MathUtil.chance(10)) {
                    setAttackKind(2);
                    patrolling = false;
                } else if (MathUtil.chance(10)) {
                    setAttackKind(1);
                    patrolling = false;
                } else if (MathUtil.chance(6)) {
                    setAttackKind(4);
                    patrolling = false;
                }
            }
            if (MathUtil.chance(20)) {
                setState((byte) MathUtil.randomRange(9, 11));
            } else if (MathUtil.chance(20)) {
                tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
            }
        } else if (state == 1) {
            restartAnimation();
            if (isNear(relX, relY) && MathUtil.chance(4)) {
                retreatTo(tiles, anchorX, anchorY, facingRight, playerBelow);
                return;
            }
            // Type 4's patrol steps posY directly by stepY between minBoundY and maxBoundY,
            // reversing at each bound. Each tick it may break into an approach or a grenade kind,
            // and kind 3 is picked only while relY is under 5.
            if (patrolling) {
                if (patrolDir == 0) {
                    if (posY > tiles.minBoundY) {
                        posY -= stepY;
                    } else {
                        patrolDir = 1;
                    }
                } else if (patrolDir == 1) {
                    if (posY < tiles.maxBoundY) {
                        posY += stepY;
                    } else {
                        patrolDir = 0;
                    }
                }
                if (MathUtil.chance(10)) {
                    tryApproach(tiles, relY, anchorX, anchorY, facingRight, playerBelow);
                    patrolling = false;
                } else if (relY < 5) {
                    if (MathUtil.chance(20)) {
                        setAttackKind(3);
                        patrolling = false;
                    }
                } else if (MathUtil.chance(10)) {
                    setAttackKind(2);
                    patrolling = false;
                } else if (MathUtil.chance(10)) {
                    setAttackKind(4);
                    patrolling = false;
                }
            } else if (pursuing) {
                // Pursuit uses doubled tolerance; arrival inside the window shoots as kind 0 and
                // aims aimAngle at the player's current position.
                boolean reached = moveTowardPoint(targetX, targetY, stepX << 1, stepY << 1);
                if (reached) {
                    if (isInRange(targetX, targetY, stepX << 1, stepY << 1) && pursuing) {
                        if (inAttackRange(relX, relY)) {
                            setAttackKind(0);
                            aimAngle = MathUtil.angleTo(posX, posY, player.posX, player.posY);
                        } else {
                            setState((byte) 0);
                        }
                        pursuing = false;
                    }
                } else {
                    setState((byte) 0);
                    if (pursuing) {
                        pursuing = false;
                    }
                }
            }
        }
    }

    /**
     * Starts a type-4 attack by entering state 4. On stage 0, kinds 1 and 2 are refused and
     * nothing changes. Kind 2 gets randomRange(2, 5) loops and every other kind gets one;
     * update()'s state-4 branch counts them in cycleCount.
     */
    private void setAttackKind(int kind) {
        if (GameCanvas.stage == 0 && (kind == 1 || kind == 2)) return;
        attackKind = kind;
        if (attackKind == 2) {
            repeatCount = MathUtil.randomRange(2, 5);
        } else {
            repeatCount = 1;
        }
        setState((byte) 4);
    }

    /**
     * A roll of 80 or less enters state 4, anything higher state 3; for type 2, state 3 is where
     * canFire allows sending the player to state 5.
     */
    private void decideSpecial() {
        int roll;
        if ((roll = MathUtil.random(100)) <= 80) {
            setState((byte) 4);
        } else {
            setState((byte) 3);
        }
    }

    /**
     * Runs every tick of type 4's state 4. Kind 0 is a contact hit through tryShoot. Kinds 1 to 4
     * add Grenade actors built from map.grenadeData at the enemy's position when the animation
     * reaches its second-to-last step (frameCount - 2). Kind 1 throws randomRange(2, 5) at once,
     * kind 2 one per loop across its repeated loops, and kinds 3 and 4 one each with their own
     * mode byte.
     */
    private void performAttack(TileLayer tiles, ActionController player,
                               int step, boolean facingRight, int relY) {
        FrameCursor animator = this.animator;
        int frameCount = animator.getFrameCount();

        switch (attackKind) {
            case 0:
                tryShoot(this, player, facingRight, relY);
                break;

            case 1:
                if (step == frameCount - 2) {
                    int count = MathUtil.randomRange(2, 5);
                    int n = 0;
                    // Kinds 1 and 2 pick the Grenade mode from height: mode 1 when posY lies more
                    // than 20 inside both Y bounds, mode 5 near either bound. Example: bounds 40
                    // and 200 give mode 1 for posY 61 to 179.
                    boolean inZone = posY > tiles.minBoundY + 20 &&
                                     posY < tiles.maxBoundY - 20;
                    for (; n < count; n++) {
                        Grenade spawn;
                        if (inZone) {
                            spawn = new Grenade(map, map.grenadeData,
                                posX, posY, (byte) 1, facingRight);
                        } else {
                            spawn = new Grenade(map, map.grenadeData,
                                posX, posY, (byte) 5, facingRight);
                        }
                        map.addActor(spawn);
                    }
                }
                break;

            case 2:
                if (step == frameCount - 2) {
                    boolean inZone = posY > tiles.minBoundY + 20 &&
                                     posY < tiles.maxBoundY - 20;
                    Grenade spawn;
                    if (inZone) {
                        spawn = new Grenade(map, map.grenadeData,
                            posX, posY, (byte) 1, facingRight);
                    } else {
                        spawn = new Grenade(map, map.grenadeData,
                            posX, posY, (byte) 5, facingRight);
                    }
                    map.addActor(spawn);
                }
                break;

            case 3:
                if (step == frameCount - 2) {
                    Grenade spawn = new Grenade(map, map.grenadeData,
                        posX, posY, (byte) 3, facingRight);
                    map.addActor(spawn);
                }
                break;

            case 4:
                if (step == frameCount - 2) {
                    Grenade spawn = new Grenade(map, map.grenadeData,
                        posX, posY, (byte) 4, facingRight);
                    map.addActor(spawn);
                }
                break;
        }
    }

    /**
     * Called from outside update(). For type 1 in state 0 or 1 it enters state 3 on chance(30) and
     * returns true; in state 3 it returns true without rolling. Every other type or state returns
     * false, and once entered update() holds state 3 for 2000 ms.
     */
    public final boolean canDodge() {
        if (frameIndex == 1) {
            if (state == 0 || state == 1) {
                if (MathUtil.chance(30)) {
                    setState((byte) 3);
                    return true;
                }
            } else if (state == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks tryRetreat's path one step per call, advancing phase when within one step of each
     * leg's end and returning true only at phase 3. Leg 0 moves vertically at the current X to
     * goalY, leg 1 across to targetX at goalY, and leg 2 to targetX, targetY. Any other phase
     * value resets to state 0 and clears waiting; on true, the callers clear waiting themselves.
     */
    private boolean advanceLunge() {
        switch (phase) {
            case 0:
                if (isInRange(posX, goalY, stepX, stepY)) {
                    phase++;
                } else {
                    moveTowardPoint(posX, goalY, stepX, stepY);
                }
                return false;
            case 1:
                if (isInRange(targetX, goalY, stepX, stepY)) {
                    phase++;
                } else {
                    moveTowardPoint(targetX, goalY, stepX, stepY);
                }
                return false;
            case 2:
                if (isInRange(targetX, targetY, stepX, stepY)) {
                    phase++;
                } else {
                    moveTowardPoint(targetX, targetY, stepX, stepY);
                }
                return false;
            case 3:
                return true;
            default:
                setState((byte) 0);
                waiting = false;
                return false;
        }
    }

    // ======================== STATE ========================

    public final void setState(byte state) {
        // Single entry point for state changes. A request for the current state is ignored except
        // for 2 and 3, which pass through to enterState again. Entering 2, or 5 for types other
        // than 3, marks the enemy engaged. Entering 2 from another state saves that state in
        // subState, and a repeated 2 keeps the earlier value. After enterState, states 13, 14 and
        // 15 use frames 1, 9 and 2; every other state uses its own number as the frame.
        try {
            if (this.state == state &&
                this.state != 2 && this.state != 3) {
                return;
            }
            if (state == 2 || (state == 5 && frameIndex != 3)) {
                aggroed = true;
            }
            if (this.state != 2 && state == 2) {
                subState = this.state;
            }
            super.enterState(state);
            if (this.state == 13) {
                animator.setFrame(1);
            } else if (this.state == 14) {
                animator.setFrame(9);
            } else if (this.state == 15) {
                animator.setFrame(2);
            } else {
                animator.setFrame(state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only type 0 keeps a variant, and the check reads frameIndex, so this must be called after
     * setup.
     */
    public final void setVariant(byte variant) {
        if (frameIndex == 0) {
            this.variant = variant;
        }
    }

    /**
     * Returns -1 for every type but 0, so the variant branches in update() never match other
     * types.
     */
    private byte getVariant() {
        if (frameIndex == 0) {
            return variant;
        }
        return -1;
    }

    /**
     * Upper roll bound for approaching, read by decideAttack and decideSwing; it switches on the
     * raw variant field, which stays 0 unless setVariant stored another value.
     */
    private int getAttackWeight() {
        switch (variant) {
            case 0: return 5;
            case 1: return 40;
            case 2: return 20;
            case 3: return 80;
            default: return 50;
        }
    }

    /**
     * Added to the attack weight in decideAttack to bound the retreat roll; for example variant 2
     * gives 20 + 60 = 80.
     */
    private int getRetreatWeight() {
        switch (variant) {
            case 0: return 2;
            case 1: return 30;
            case 2: return 60;
            case 3: return 10;
            default: return 50;
        }
    }

    /**
     * Milliseconds an idle type-0 enemy waits in state 0 before its weighted roll: 1000 for
     * variant 3, 5000 otherwise. decideMoveFar uses its own 300 ms gate instead.
     */
    private int getCooldown() {
        switch (variant) {
            case 0: return 5000;
            case 1: return 5000;
            case 2: return 5000;
            case 3: return 1000;
            default: return 5000;
        }
    }

    /**
     * Used as a chance() argument: the odds that decideAttack and decideSwing retreat from a near
     * player on a given tick.
     */
    private int getRetreatChance() {
        switch (variant) {
            case 0: return 10;
            case 1: return 20;
            case 2: return 40;
            case 3: return 10;
            default: return 10;
        }
    }

    /**
     * Attack window: relX from half of attackRange to one and a half times it, with relY at most
     * 10. Example: attackRange 60 accepts relX 30 to 90.
     */
    private boolean inAttackRange(int relX, int relY) {
        int half = attackRange >> 1;
        if (relX >= half && relX <= attackRange + half && relY <= 10) {
            return true;
        }
        return false;
    }

    /**
     * Too-close test: relX at most half of attackRange (30 for 60) with relY at most 10; it
     * overlaps inAttackRange only at exactly the half point.
     */
    private boolean isNear(int relX, int relY) {
        if (relX <= attackRange >> 1 && relY <= 10) {
            return true;
        }
        return false;
    }

    /**
     * Applies a hit when the shooter's hitbox overlaps the player's collision box and relY is
     * under a per-type limit: 10 by default, 15 for type 1, 6 for type 2. Nothing happens if the
     * player cannot move or the shooter's animator has zero-size bounds. On a hit the player loses
     * energy, an effect spawns at the hitbox centre and the player's flip is set to !facingRight.
     * The player then goes to state 5 if the fire check passes, otherwise to state 2 with a push
     * of -5.
     */
    private void tryShoot(Actor shooter, ActionController player,
                          boolean facingRight, int relY) {
        if (!player.canMove()) return;

        boolean valid = shooter.animator.getBoundsWidth() != 0 &&
                        shooter.animator.getBoundsHeight() != 0;

        if (!valid) return;

        int[] shootBox = shooter.getHitBox();
        int[] playerBox = player.getCollisionBox();
        boolean overlaps = GameCanvas.overlaps(shootBox, playerBox);

        // A shooter whose category is 1 is cast to Weapon and supplies its own speed, power
        // and fire check in place of this enemy's.
        boolean isWeapon = shooter.category == 1;
        Weapon shotWeapon = null;
        if (isWeapon) {
            shotWeapon = (Weapon) shooter;
        }

        int range = 10;
        if (isWeapon) {
            range = 10;
        } else if (frameIndex == 1) {
            range = 15;
        } else if (frameIndex == 2) {
            range = 6;
        }

        if (!overlaps || relY >= range) return;

        // The centre comes from elements 0 and 2 and from elements 1 and 3 of the box; for example
        // {100, 50, 20, 30} gives 110, 65.
        int shotX = shootBox[0] + (shootBox[2] >> 1);
        int shotY = shootBox[1] + (shootBox[3] >> 1);
        int speed = 2;
        if (isWeapon) {
            speed = shotWeapon.getFrameGroup();
        }
        int power = getShotPower();
        if (isWeapon) {
            power = shotWeapon.getSpeed();
        }

        player.applyEnergy(power);
        spawnHitEffect(playerBox, shotX, shotY, speed);
        boolean fired = false;
        if (isWeapon) {
            fired = shotWeapon.canAttack(player);
        } else {
            fired = canFire();
        }
        player.setFlipped(!facingRight);

        if (fired) {
            player.setState((byte) 5);
        } else {
            player.setState((byte) 2);
            player.pushX(-5);
        }
    }

    /**
     * Energy taken per hit; 0 while GameCanvas.fullscreen is set, and 40 for type 0 and any unlisted
     * type.
     */
    private int getShotPower() {
        if (GameCanvas.fullscreen) return 0;
        if (frameIndex == 1) return 100;
        if (frameIndex == 2) return 90;
        if (frameIndex == 3) return 150;
        if (frameIndex == 4) return 160;
        return 40;
    }

    /**
     * Decides whether a hit sends the player to state 5 rather than state 2. Types 1, 3 and 4
     * return true; type 2 does so only in state 3 at the second-to-last animation step; type 0 and
     * any other type return false.
     */
    private boolean canFire() {
        if (frameIndex == 1) return true;
        if (frameIndex == 3) return true;
        if (frameIndex == 2) {
            if (state == 3 && getStepIndex() == animator.getFrameCount() - 2) {
                return true;
            }
            return false;
        }
        if (frameIndex == 4) return true;
        return false;
    }

    /**
     * True while dormant, while a non-type-3 enemy is in state 5 or 8, or while type 3 is hidden
     * (cooling) or exploding (state 15).
     */
    public final boolean isIdle() {
        if (!aggroed) return true;
        if (state == 5 || state == 8) {
            if (frameIndex != 3) return true;
        }
        if (cooling || state == 15) {
            if (frameIndex == 3) return true;
        }
        return false;
    }

    /**
     * Starts a type-3 sweep toward 30 past the scroll limit on the side isFlipped() selects
     * (minScroll - 30 when flipped, maxScroll + 30 otherwise), at the player's row, and aims aimAngle
     * there. chance(50) picks state 1 or state 4, which chaseTarget handles identically.
     */
    private void seekPosition(TileLayer tiles, int anchorY) {
        if (isFlipped()) {
            targetX = tiles.minScroll - 30;
        } else {
            targetX = tiles.maxScroll + 30;
        }
        targetY = anchorY;
        aimAngle = MathUtil.angleTo(posX, posY, targetX, targetY);
        if (MathUtil.chance(50)) {
            setState((byte) 1);
        } else {
            setState((byte) 4);
        }
    }

    /**
     * Advances the stage once the field is clear. On a boss map it only records map.lastSpawnTime.
     * Otherwise, while stopCount is at most stopPositions.length - 1, it increments stopCount,
     * loads that level and raises showGo; after that it sets exitOpen. Example: with 3 stop
     * positions, counts 0, 1 and 2 load levels 1, 2 and 3, and the next call at 3 sets exitOpen.
     */
    private void onDefeated(TileLayer tiles) {
        if (map.hasBoss) {
            map.lastSpawnTime = Timing.currentTime();
        } else if (tiles.stopCount <= tiles.stopPositions.length - 1) {
            tiles.stopCount++;
            map.loadLevel(tiles.stopCount);
            map.showGo = true;
        } else {
            map.exitOpen = true;
        }
    }

    /**
     * Starts type 3's hidden pause; render skips the body and chaseTarget ends the pause 3000 ms
     * later.
     */
    private void markCooldown() {
        lastStateTime = Timing.currentTime();
        cooling = true;
    }

    private void chaseTarget(ActionController player, TileLayer tiles,
                             int playerY, int relY, boolean facingRight,
                             int leftEdge, int rightEdge) {
        // Type 3's idle loop. Arrival tolerances are four steps in X and two in Y, e.g. 16 and 8
        // for steps of 4, so a fast sweep is not overshot. State 0 starts up to three sweeps,
        // counted in repeatCount, then waits in state 3 for 2000 ms with pursuing set. That leads
        // through states 5, 6 and 3 back to 0 with the count reset.
        int rangeX = stepX << 2;
        int rangeY = stepY << 1;

        if (state == 0) {
            restartAnimation();
            if (repeatCount < 3) {
                seekPosition(tiles, playerY);
                repeatCount++;
            } else {
                setState((byte) 3);
                stateDuration = 2000L;
                pursuing = true;
            }
            return;
        }
        if (state == 1 || state == 4) {
            restartAnimation();
            if (cooling) {
                // After 3000 ms hidden it reappears at the visible edge on the side its target lay
                // beyond. Its row is the player's once three sweeps are done, or a random row
                // between the Y bounds before that, and it returns to state 0 for the next sweep.
                if (Timing.currentTime() - lastStateTime >= 3000L) {
                    cooling = false;
                    if (targetX > rightEdge) {
                        posX = rightEdge;
                    }
                    if (targetX < leftEdge) {
                        posX = leftEdge;
                    }
                    if (repeatCount >= 3) {
                        posY = playerY;
                    } else {
                        posY = MathUtil.randomRange(tiles.minBoundY, tiles.maxBoundY);
                    }
                    faceToward(player);
                    setState((byte) 0);
                }
            } else {
                // While sweeping, it hits the player on contact each tick and hides through
                // markCooldown as soon as the target is within the wide tolerance.
                tryShoot(this, player, facingRight, relY);
                moveTowardPoint(targetX, targetY, rangeX, rangeY);
                if (isInRange(targetX, targetY, rangeX, rangeY)) {
                    markCooldown();
                }
            }
        }
    }
}
