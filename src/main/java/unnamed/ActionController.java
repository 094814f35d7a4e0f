/*
 * Drives the player's fighter as a state machine of byte codes 0 to 18. handleInput reads KeyState
 * and chooses transitions, update runs timers and the current state's animation and exit rules,
 * and render draws the shadow, sprite, carried weapon and overlay effects. Every transition goes
 * through setState, which resets stunTicks, may drop the weapon or clear combo data, and picks the
 * animator frame and sound. Attack states call advanceAnimation, which runs attackTargets to
 * damage, knock back or knock down enemies. Spending 200 energy starts a special chain
 * (12→9→15→13→10→16→14→11→17) or state 18, which ends in a 30-second frenzy that adds half again
 * to damage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionController extends ActorBase {
   /**
    * Forward push per animation step for the unarmed fourth combo hit in state 4, indexed by
    * getStepIndex; e.g. step 5 pushes 10.
    */
   private static final byte[] animSteps;
   /**
    * Forward push per step during the state-8 dash, applied only until a dash hit sets comboHit.
    */
   private static final byte[] cooldownTable;
   /**
    * Push per step in state 10, applied on every update, including updates spent on stun ticks.
    */
   public static final byte[] frameTable;
   /**
    * Push per step in state 11, skipped while stunTicks is nonzero.
    */
   public static final byte[] speedTable;
   /**
    * Drawn at a per-state offset during states 12 to 14; its animation finishing is what moves
    * those states on to 9, 10 or 11.
    */
   public Particle attackEffect = null;
   public Particle ultimateEffect = null;
   /**
    * Overlay drawn with cell 1 during state 8 and cell 6 during state 11, mirrored to match the
    * player.
    */
   public Particle guardEffect = null;
   public Particle shieldEffect = null;
   /**
    * Set when a state-8 hit knocks an enemy down; it stops the dash push for the rest of that dash
    * and is cleared on each entry to state 8.
    */
   public boolean comboHit = false;
   /**
    * Flips on each call to pickFrameIndex that takes the special path, so successive hits
    * alternate between effect frames 4 and 5.
    */
   public boolean toggleFlag = false;
   /**
    * Counts landed, non-dodged hits; update resets it to 0 once more than 1000 ms pass since
    * lastHitTime.
    */
   public int hitCount = 0;
   public long lastHitTime = 0L;
   public int bonusTick = 0;
   /**
    * True for 30000 ms after state 18 finishes; while set, damage gains half again, the hit
    * reaction ends as soon as its animation does, a new state 18 cannot start, and render draws
    * shieldEffect.
    */
   public boolean frenzyActive = false;
   public long frenzyStartTime = 0L;

   /**
    * Builds the four overlay effects from the scene's effect, bomb and fire data, and restores
    * health and energy from the scene's saved values against fixed maximums of 1000 and 1800.
    * setState(0) runs last so the animator starts on the idle frame chosen for the current armed
    * flag.
    */
   public ActionController(PlayScene playScene, ItemList itemList) {
      super(playScene, itemList);
      this.attackEffect = new Particle(playScene, playScene.effectData, 0, 0, 0, false);
      this.guardEffect = new Particle(playScene, playScene.effectData, 0, 0, 1, false);
      this.ultimateEffect = new Particle(playScene, playScene.bombData, 0, 0, 9, false);
      this.shieldEffect = new Particle(playScene, playScene.fireData, 0, 0, 10, false);
      this.maxHealth = 1000;
      this.health = playScene.savedHealth;
      this.maxEnergy = 1800;
      this.energy = playScene.savedEnergy;
      this.setState((byte)0);
   }

   /**
    * The three timer checks run before the state switch on every call, so expiry is seen even in
    * states that ignore them. Any exception is printed and swallowed, so a failure ends only this
    * call.
    */
   public final void update() {
      try {
         int frameIndex = this.getStepIndex();
         boolean flipped = this.isFlipped();
         if (this.frenzyActive && Timing.currentTime() - this.frenzyStartTime > 30000L) {
            this.frenzyActive = false;
         }

         // timed lasts 1500 ms; while it is set, render blinks the sprite and canMove returns
         // false.
         if (this.timed && Timing.currentTime() - this.timerStart > 1500L) {
            this.timed = false;
         }

         if (Timing.currentTime() - this.lastHitTime > 1000L) {
            this.hitCount = 0;
         }

         switch (this.state) {
            case 0:
               this.restartAnimation();
               // In idle and walk, once more than 800 ms pass since the state began, the combo
               // resets, so the next attack starts again from animator frame 5.
               if (Timing.currentTime() - this.stateStartTime > 800L) {
                  this.attackHit = false;
                  this.comboStep = 0;
               }
               break;
            case 1:
               if (Timing.currentTime() - this.stateStartTime > 800L) {
                  this.attackHit = false;
                  this.comboStep = 0;
               }

               this.restartAnimation();
               this.moveDirection(this.inputDir);
               break;
            case 2:
               // State 2 is the hit reaction; with no health left it goes straight to the falling
               // state 5.
               if (this.state == 2 && this.health <= 0) {
                  this.setState((byte)5);
               }

               if (this.frenzyActive) {
                  if (this.isAnimationFinished()) {
                     this.setState((byte)0);
                  }
                  break;
               }

               // facing flips on each update, so spriteWidth alternates between -1 and 1 and
               // render shifts the sprite one pixel either way each frame. The state ends only
               // after 400 ms and a finished animation.
               this.facing ^= 1;
               if (this.facing == 0) {
                  this.spriteWidth = -1;
               } else if (this.facing == 1) {
                  this.spriteWidth = 1;
               }

               if (Timing.currentTime() - this.stateStartTime > 400L && this.isAnimationFinished()) {
                  this.setState((byte)0);
               }
               break;
            case 3:
            case 7:
            case 15:
            case 16:
            case 17:
               // One-shot states that return to idle as soon as their animation ends.
               if (this.isAnimationFinished()) {
                  this.setState((byte)0);
               }
               break;
            case 4:
               // advanceAnimation either spends one stun tick or runs the hit check. While
               // stunTicks is nonzero there is no push and no exit, which freezes the attack after
               // a hit: with stunTicks 2, the first update drops it to 1, and the second drops it
               // to 0 and resumes.
               this.advanceAnimation(frameIndex);
               if (this.stunTicks == 0) {
                  if (!this.armed && this.comboStep == 3) {
                     // Only the unarmed fourth combo hit (comboStep 3) lunges forward.
                     this.pushX(animSteps[frameIndex]);
                  }

                  if (this.isAnimationFinished()) {
                     this.setState((byte)0);
                  }
               }
               break;
            case 5:
               // State 5 plays the fall, then state 6 holds on the ground.
               this.applyFrame(frameIndex, flipped);
               if (this.isAnimationFinished()) {
                  this.setState((byte)6);
               }
               break;
            case 6:
               // After 1000 ms on the ground, a player with no health either gets a dialog (when
               // musicOn) or the result screen via mode 4; a living player gets up through state
               // 7. setTimer is called with the current time on either path.
               if (Timing.currentTime() - this.stateStartTime > 1000L) {
                  if (this.health <= 0) {
                     GameCanvas.lowHealthArmed = true;
                     GameCanvas.lowHealthX = 240;
                     if (GameCanvas.musicOn) {
                        GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，您已经壮烈牺牲了，但您还可以原地复活，继续前进，只需发送1条短信，2破解/条（不含通信费）", (byte)16, (byte)2);
                     } else {
                        PlayScene.loadResultImage(false);
                        PlayScene.setMode(4);
                     }
                  } else {
                     this.setState((byte)7);
                  }

                  this.setTimer(Timing.currentTime());
               }
               break;
            case 8:
               this.advanceAnimation(frameIndex);
               if (this.stunTicks == 0) {
                  // The dash keeps pushing forward each step until resolveHit sets comboHit.
                  if (!this.comboHit) {
                     this.pushX(cooldownTable[frameIndex]);
                  }

                  if (this.isAnimationFinished()) {
                     this.setState((byte)0);
                  }
               }
               break;
            case 9:
               // States 9, 10 and 11 are the charging moves; each hands over to a follow-up state
               // (15, 16, 17) in which handleInput can continue the chain.
               this.advanceAnimation(frameIndex);
               if (this.isAnimationFinished()) {
                  this.setState((byte)15);
               }
               break;
            case 10:
               this.advanceAnimation(frameIndex);
               this.pushX(frameTable[frameIndex]);
               if (this.isAnimationFinished()) {
                  this.setState((byte)16);
               }
               break;
            case 11:
               this.advanceAnimation(frameIndex);
               // Unlike state 10, state 11 neither pushes nor exits while a stun tick is being
               // spent.
               if (this.stunTicks != 0) {
                  break;
               }

               this.pushX(speedTable[frameIndex]);
               if (this.isAnimationFinished()) {
                  this.setState((byte)17);
                  break;
               }
               break;
            case 12:
               // States 12 to 14 are wind-ups that wait on attackEffect rather than on the
               // player's own animation.
               if (this.attackEffect.isAnimationFinished()) {
                  this.setState((byte)9);
               }
               break;
            case 13:
               if (this.attackEffect.isAnimationFinished()) {
                  this.setState((byte)10);
               }
               break;
            case 14:
               if (this.attackEffect.isAnimationFinished()) {
                  this.setState((byte)11);
               }
               break;
            case 18:
               // Frenzy starts when the ultimate effect finishes, not when the key is pressed, so
               // the 30-second window counts from here.
               if (this.ultimateEffect.isAnimationFinished()) {
                  this.frenzyActive = true;
                  this.frenzyStartTime = Timing.currentTime();
                  this.setState((byte)0);
               }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Called each update of an attack state. A positive stunTicks is spent first and blocks the hit
    * check for that call. Only the weapon's animator is used when armed in state 4; otherwise the
    * player's own animator supplies the box.
    */
   private void advanceAnimation(int frameIndex) {
      if (this.stunTicks > 0) {
         --this.stunTicks;
      } else {
         FrameCursor cursor;
         if (this.armed && this.state == 4) {
            cursor = this.weapon.animator;
         } else {
            cursor = this.animator;
         }

         // Steps with a zero-width or zero-height box do no hit test, and attackHit keeps its
         // previous value on them.
         if (cursor.getBoundsWidth() != 0 && cursor.getBoundsHeight() != 0) {
            this.attackHit = this.attackTargets(frameIndex);
         }

         // A landed unarmed hit advances comboStep 0→1→2→3 and wraps back to 0, provided
         // hasAnimation is true. setState(4) then uses comboStep to pick frames 5 to 8. A miss or
         // an armed attack resets it to 0.
         if (!this.armed && this.attackHit) {
            if (this.hasAnimation()) {
               if (this.comboStep < 3) {
                  ++this.comboStep;
               } else {
                  this.comboStep = 0;
               }
            }
         } else {
            this.comboStep = 0;
         }

      }
   }

   /**
    * Sweeps every map actor and returns true if any box overlapped, even when every hit was
    * dodged. Per enemy, in order: overlap test, dodge decision, effect spawn, turn toward the
    * player, then either dodge pushback or damage, knockdown choice and pushback. An exception
    * returns false.
    */
   private boolean attackTargets(int frameIndex) {
      try {
         int actorCount = this.map.actors.length;
         boolean anyHit = false;
         boolean costPaid = false;

         for(int index = 0; index < actorCount; ++index) {
            Enemy enemy;
            // Only indexes the map reports as removable and whose actor is not idle are tested;
            // each is cast to Enemy.
            if (this.map.isRemovableActor(index) && !(enemy = (Enemy)this.map.actors[index]).isIdle()) {
               // The enemy must also be within 9 of the player by relativeY, as well as
               // overlapping boxes, to count as a hit.
               int damageLevel = this.relativeY(enemy.posY);
               boolean linked = this.armed && this.state == 4;
               Actor attacker;
               if (linked) {
                  attacker = this.weapon;
               } else {
                  attacker = this;
               }

               int[] attackBox = attacker.getHitBox();
               int[] targetBox = enemy.getCollisionBox();
               if (GameCanvas.overlaps(attackBox, targetBox) && damageLevel < 10) {
                  anyHit = true;
                  boolean charging = this.isCharging();
                  boolean dodged = false;
                  // Charging moves (states 9 to 11) can never be dodged; other attacks are dodged
                  // whenever the enemy's canDodge allows it.
                  if (!charging && enemy.canDodge()) {
                     dodged = true;
                  }

                  // The effect is centred on the attack box; e.g. box {100, 40, 30, 20} gives
                  // centre (115, 50).
                  int centerX = attackBox[0] + (attackBox[2] >> 1);
                  int centerY = attackBox[1] + (attackBox[3] >> 1);
                  int effectFrame = this.pickFrameIndex(charging);
                  if (linked) {
                     effectFrame = this.weapon.getFrameGroup();
                     if (dodged) {
                        effectFrame = 2;
                     }
                  }

                  this.spawnHitEffect(targetBox, centerX, centerY, effectFrame);
                  // Enemies with frameIndex 3 keep their facing; resolveHit also never knocks them
                  // down.
                  if (enemy.frameIndex != 3) {
                     enemy.faceToward(this);
                  }

                  if (dodged) {
                     // A dodge costs no health: the player freezes for two stun ticks and the
                     // enemy is pushed 5 the other way.
                     this.stunTicks = 2;
                     enemy.pushX(-5);
                  } else {
                     int damage = this.computeDamage(charging);
                     if (linked) {
                        damage = this.weapon.getRange();
                     }

                     if (this.frenzyActive) {
                        // Frenzy adds half, rounded down by the shift: 3 becomes 4 and 6 becomes
                        // 9.
                        damage += damage >> 1;
                     }

                     this.applyHit(enemy, damage, charging);
                     boolean knockedDown;
                     if (linked) {
                        this.stunTicks = 2;
                        // With the weapon, the knockdown decision comes from the weapon, and each
                        // landed hit increments the weapon's state.
                        knockedDown = this.weapon.canAttack(enemy);
                        ++this.weapon.state;
                     } else {
                        knockedDown = this.resolveHit(enemy, frameIndex, charging);
                     }

                     if (knockedDown) {
                        // Knocked-down enemies go to state 5 with no pushback; other hits put them
                        // in state 2 and may push both sides.
                        enemy.setState((byte)5);
                     } else {
                        enemy.setState((byte)2);
                        int cost;
                        if ((cost = this.getHitCost()) > 0) {
                           // the attacker steps forward only once per sweep
                           if (!costPaid) {
                              this.pushX(cost);
                              costPaid = true;
                           }

                           enemy.pushX(-cost);
                        }
                     }

                     ++this.hitCount;
                     this.lastHitTime = Timing.currentTime();
                  }
               }
            }
         }

         return anyHit;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public final void render(Graphics graphics) {
      try {
         TileLayer tileMap;
         // Screen position is view origin plus world position minus scroll, plus the one-pixel
         // spriteWidth/spriteHeight offsets. The shadow below is placed without those offsets, so
         // it stays still while the sprite shakes.
         int drawX = (tileMap = this.map.tileMap).viewX + this.posX - tileMap.scrollX + this.spriteWidth;
         int drawY = tileMap.viewY + this.posY - tileMap.scrollY + this.spriteHeight;
         FrameCursor cursor = this.animator;
         int shadowX = drawX - this.spriteWidth;
         int shadowY = drawY - this.spriteHeight;
         // While timed, phase flips each render, so nothing is drawn on every other frame;
         // otherwise phase is forced to 0 and drawing always happens.
         if (this.timed) {
            this.phase ^= 1;
         } else {
            this.phase = 0;
         }

         if (this.phase == 0) {
            graphics.drawImage(this.map.shadow0Image, shadowX, shadowY, Graphics.HCENTER | Graphics.VCENTER);
            cursor.draw(graphics, drawX, drawY);
            // The weapon is drawn only when armed and in states 0 to 4, copying the player's
            // position, mirroring, state and step each frame so it follows the body.
            if (this.armed && this.isAttacking()) {
               this.weapon.posX = this.posX;
               this.weapon.posY = this.posY;
               this.weapon.animator.mirrored = this.isFlipped();
               this.weapon.animator.setCell(this.state, this.getStepIndex());
               this.weapon.drawAt(graphics, drawX, drawY);
            }

            if (this.state == 12 || this.state == 13 || this.state == 14) {
               int effectIndex = this.state - 12;
               // x/y offset pairs for the three special attack effects
               int[] offsets = new int[]{0, 45, 13, 53, -11, 35};
               // E.g. state 13 gives index 1, reading offsets 13 and 53, so the effect is drawn at
               // (drawX - 13, drawY - 53).
               int offsetX = offsets[effectIndex << 1];
               int offsetY = offsets[(effectIndex << 1) + 1];
               this.attackEffect.animator.draw(graphics, drawX - offsetX, drawY - offsetY);
            }

            if (this.state == 8) {
               this.guardEffect.animator.setCell(1, this.getStepIndex());
               this.guardEffect.animator.mirrored = cursor.mirrored;
               this.guardEffect.animator.draw(graphics, drawX, drawY);
            }

            if (this.state == 11) {
               this.guardEffect.animator.setCell(6, this.getStepIndex());
               this.guardEffect.animator.mirrored = cursor.mirrored;
               this.guardEffect.animator.draw(graphics, drawX, drawY);
            }

            if (this.state == 18) {
               this.ultimateEffect.animator.draw(graphics, drawX, drawY);
            }

            if (this.frenzyActive) {
               // The shield animation is stepped here in render, once per drawn frame, and drawn 5
               // pixels right of the sprite.
               this.shieldEffect.animator.advanceStep();
               drawX += 5;
               this.shieldEffect.animator.draw(graphics, drawX, drawY);
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Negative sound ids are ignored.
    */
   private static void queueSound(int soundId) {
      if (soundId >= 0) {
         GameCanvas.soundEffects.play(soundId);
      }
   }

   /**
    * The else-if order sets priority within idle and walk: double tap, then the 262144 key (pick
    * up or attack), the 16 key (special), the 16384 key (frenzy), and finally held directions. Hit
    * reaction (2) and the follow-up states 15 and 16 accept only the two energy keys, which lets a
    * special cancel a hit reaction.
    */
   public final void handleInput() {
      switch (this.state) {
         case 0:
         case 1:
            // While walking, releasing the direction key that matches the current facing, or
            // either of keys 1 and 2, returns to idle and skips the rest of the input for this
            // call.
            if (this.state == 1) {
               if (KeyState.isReleased(4)) {
                  if (this.animator.mirrored) {
                     this.setState((byte)0);
                     return;
                  }
               } else if (KeyState.isReleased(8)) {
                  if (!this.animator.mirrored) {
                     this.setState((byte)0);
                     return;
                  }
               } else if (KeyState.isReleased(1) || KeyState.isReleased(2)) {
                  this.setState((byte)0);
                  return;
               }
            }

            // A double tap toward the current facing starts the dash; a double tap the other way
            // does nothing.
            if (KeyState.isDoubleTapped(4)) {
               if (this.animator.mirrored) {
                  this.setState((byte)8);
               }
            } else if (KeyState.isDoubleTapped(8)) {
               if (!this.animator.mirrored) {
                  this.setState((byte)8);
               }
            } else if (KeyState.isDown(262144)) {
               // The same key picks up an item within reach (state 3) or, failing that, attacks
               // (state 4).
               if (this.pickUpInReach()) {
                  this.setState((byte)3);
               } else {
                  this.setState((byte)4);
               }
            } else if (KeyState.isDown(16)) {
               // Energy is checked before consumeCharge; here the charge is taken before the state
               // change, and the effect animation is rewound to frame 0 so state 12 can wait for
               // it to finish.
               if (this.energy >= 200) {
                  this.consumeCharge(200);
                  this.setState((byte)12);
                  this.attackEffect.animator.setFrame(0);
               } else {
                  GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，能量不足,灌满充足能量,瞬时发怒增加攻击力和连续使用炫丽特技.游戏已破解即可立即获得", (byte)24, (byte)2);
               }
            } else if (KeyState.isDown(16384)) {
               if (this.energy < 200) {
                  GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，能量不足,灌满充足能量,瞬时发怒增加攻击力和连续使用炫丽特技.游戏已破解即可立即获得", (byte)24, (byte)2);
               }

               // The low-energy dialog opens whenever energy is under 200, and frenzy starts only
               // when it is not already active, so an active frenzy with enough energy does
               // nothing.
               if (!this.frenzyActive && this.energy >= 200) {
                  this.setState((byte)18);
                  this.consumeCharge(200);
               }
            } else if (KeyState.isRepeating(4)) {
               // The first repeat report against the facing only turns the sprite; later repeats
               // set the direction and begin walking. inputDir is updated even while already
               // walking.
               if (!this.animator.mirrored) {
                  this.animator.mirrored = true;
               } else {
                  this.inputDir = 2;
                  if (this.state == 0) {
                     this.setState((byte)1);
                  }
               }
            } else if (KeyState.isRepeating(8)) {
               if (this.animator.mirrored) {
                  this.animator.mirrored = false;
               } else {
                  this.inputDir = 3;
                  if (this.state == 0) {
                     this.setState((byte)1);
                  }
               }
            } else if (KeyState.isRepeating(1)) {
               this.inputDir = 0;
               if (this.state == 0) {
                  this.setState((byte)1);
               }
            } else if (KeyState.isRepeating(2)) {
               this.inputDir = 1;
               if (this.state == 0) {
                  this.setState((byte)1);
               }
            }
            break;
         case 2:
            if (KeyState.isDown(16)) {
               if (this.energy >= 200) {
                  this.consumeCharge(200);
                  this.setState((byte)12);
                  this.attackEffect.animator.setFrame(0);
               } else {
                  GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，能量不足,灌满充足能量,瞬时发怒增加攻击力和连续使用炫丽特技.游戏已破解即可立即获得", (byte)24, (byte)2);
               }
            } else if (KeyState.isDown(16384)) {
               if (this.energy < 200) {
                  GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，能量不足,灌满充足能量,瞬时发怒增加攻击力和连续使用炫丽特技.游戏已破解即可立即获得", (byte)24, (byte)2);
               }

               if (!this.frenzyActive && this.energy >= 200) {
                  this.setState((byte)18);
                  this.consumeCharge(200);
               }
            }
            break;
         // In the follow-ups, the 16 key continues the chain: 15 goes to 13 and 16 goes to 14,
         // each for another 200 energy.
         case 15:
            if (KeyState.isDown(16)) {
               if (this.energy >= 200) {
                  this.consumeCharge(200);
                  this.setState((byte)13);
                  this.attackEffect.animator.setFrame(0);
               } else {
                  GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，能量不足,灌满充足能量,瞬时发怒增加攻击力和连续使用炫丽特技.游戏已破解即可立即获得", (byte)24, (byte)2);
               }
            }
            break;
         case 16:
            if (KeyState.isDown(16)) {
               if (this.energy >= 200) {
                  this.consumeCharge(200);
                  this.setState((byte)14);
                  this.attackEffect.animator.setFrame(0);
               } else {
                  GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，能量不足,灌满充足能量,瞬时发怒增加攻击力和连续使用炫丽特技.游戏已破解即可立即获得", (byte)24, (byte)2);
               }
            }
      }

   }

   /**
    * enterState runs first, then stunTicks is zeroed, so a new state never inherits a hit freeze.
    * Exceptions are printed and swallowed, so a failure part-way can leave the animator unchanged.
    */
   public final void setState(byte newState) {
      try {
         super.enterState(newState);
         this.stunTicks = 0;
         // The weapon is dropped on falling, lying and getting up (5 to 7) and on the charging
         // moves 9 to 11.
         if (this.armed && (newState == 5 || newState == 6 || newState == 7 || newState == 9 || newState == 10 || newState == 11)) {
            this.dropWeapon();
         }

         // comboStep and attackHit survive only the listed states; entering 2, 3, 5, 6, 7 or 18
         // clears them, so a hit reaction or pickup breaks the combo.
         if (newState != 11 && newState != 9 && newState != 10 && newState != 8 && newState != 4 && newState != 0 && newState != 15 && newState != 16 && newState != 17 && newState != 12 && newState != 13 && newState != 14 && newState != 1) {
            this.comboStep = 0;
            this.attackHit = false;
         }

         if (newState == 8) {
            this.comboHit = false;
         }

         pickAnimation: {
            if (newState == 4) {
               if (this.armed) {
                  // The armed attack sound depends on GameCanvas.lives from 0 to 4, and other
                  // values play none. Each sound plays only if sound is enabled and that id is not
                  // already playing.
                  switch(GameCanvas.lives) {
                  case 0:
                     if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.cameraY)) {
                        queueSound(GameCanvas.cameraY);
                     }
                     break;
                  case 1:
                     if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.cameraX)) {
                        queueSound(GameCanvas.cameraX);
                     }
                     break;
                  case 2:
                     if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.scrollOffset)) {
                        queueSound(GameCanvas.scrollOffset);
                     }
                     break;
                  case 3:
                     if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.mapHeight)) {
                        queueSound(GameCanvas.mapHeight);
                     }
                     break;
                  case 4:
                     if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.mapWidth)) {
                        queueSound(GameCanvas.mapWidth);
                     }
                  }

                  this.animator.setFrame(4);
               } else {
                  if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.tileX)) {
                     queueSound(GameCanvas.tileX);
                  }

                  // Unarmed attacks pick frames 5 to 8 from comboStep, which advanceAnimation
                  // moved on the previous hit.
                  if (this.comboStep == 0) {
                     this.animator.setFrame(5);
                  } else if (this.comboStep == 1) {
                     this.animator.setFrame(6);
                  } else if (this.comboStep == 2) {
                     this.animator.setFrame(7);
                  } else if (this.comboStep == 3) {
                     this.animator.setFrame(8);
                  }
               }
               break pickAnimation;
            }

            if (newState == 0) {
               if (this.armed) {
                  this.animator.setFrame(13);
               } else {
                  this.animator.setFrame(0);
               }
               break pickAnimation;
            }

            if (newState == 1) {
               if (this.armed) {
                  this.animator.setFrame(14);
               } else {
                  this.animator.setFrame(1);
               }
               break pickAnimation;
            }

            if (newState == 2) {
               if (this.armed) {
                  this.animator.setFrame(15);
               } else {
                  this.animator.setFrame(2);
               }
               break pickAnimation;
            }

            if (newState == 3) {
               if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.tileY)) {
                  queueSound(GameCanvas.tileY);
               }

               this.animator.setFrame(3);
               break pickAnimation;
            }

            if (newState == 5) {
               this.animator.setFrame(9);
               break pickAnimation;
            }

            if (newState == 6) {
               this.animator.setFrame(10);
               break pickAnimation;
            }

            if (newState == 7) {
               this.animator.setFrame(11);
               break pickAnimation;
            }

            if (newState == 8) {
               this.animator.setFrame(12);
               break pickAnimation;
            }

            if (newState == 9) {
               this.animator.setFrame(16);
               break pickAnimation;
            }

            if (newState == 10) {
               this.animator.setFrame(17);
               break pickAnimation;
            }

            if (newState == 11) {
               this.animator.setFrame(18);
               break pickAnimation;
            }

            if (newState == 12) {
               if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.selectedIndex)) {
                  queueSound(GameCanvas.selectedIndex);
               }

               this.animator.setFrame(19);
               break pickAnimation;
            }

            if (newState == 13) {
               if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.lastScore)) {
                  queueSound(GameCanvas.lastScore);
               }

               this.animator.setFrame(20);
               break pickAnimation;
            }

            if (newState == 14) {
               if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.hoverIndex)) {
                  queueSound(GameCanvas.hoverIndex);
               }

               this.animator.setFrame(21);
               break pickAnimation;
            }

            if (newState == 15) {
               this.animator.setFrame(22);
               break pickAnimation;
            }

            if (newState == 16) {
               this.animator.setFrame(23);
               break pickAnimation;
            }

            if (newState == 17) {
               this.animator.setFrame(24);
               break pickAnimation;
            }

            if (newState == 18) {
               if (GameCanvas.soundPlayer.enabled && !GameCanvas.soundEffects.isStarted(GameCanvas.bestScore)) {
                  queueSound(GameCanvas.bestScore);
               }

               this.animator.setFrame(25);
               this.ultimateEffect.animator.setFrame(0);
            }
         }

         // Every path ends here, so even re-entering the same state restarts the chosen animation
         // from its start.
         this.animator.restartAnimation();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * True for states 0 to 4; render uses it to decide when to draw the carried weapon.
    */
   private boolean isAttacking() {
      return this.state == 0 || this.state == 1 || this.state == 2 || this.state == 3 || this.state == 4;
   }

   /**
    * States 9 to 11: these cannot be dodged, deal 6 damage and earn no mana.
    */
   public final boolean isCharging() {
      return this.state == 9 || this.state == 10 || this.state == 11;
   }

   /**
    * Ordinary hits outside frenzy always use effect frame 2; charging or frenzy hits alternate 4
    * and 5 through the shared toggleFlag.
    */
   private int pickFrameIndex(boolean charging) {
      if (!charging && !this.frenzyActive) {
         return 2;
      } else {
         this.toggleFlag = !this.toggleFlag;
         return this.toggleFlag ? 4 : 5;
      }
   }

   /**
    * Charging hits deal 6, the unarmed combo finisher (state 4, comboStep 3) deals 4, and
    * everything else deals 3, before the frenzy bonus.
    */
   private int computeDamage(boolean charging) {
      int damage;
      if (charging) {
         damage = 6;
      } else if (this.state == 4 && this.comboStep == 3) {
         damage = 4;
      } else {
         damage = 3;
      }

      return damage;
   }

   /**
    * Each damage point also adds one to the map's coinCount. Mana is gained only for non-charging
    * hits, so the special moves do not refill the energy they cost.
    */
   private void applyHit(Enemy enemy, int damage, boolean charging) {
      enemy.takeDamage(damage);
      this.map.coinCount += damage;
      if (!charging) {
         this.addMana(damage);
      }

   }

   /**
    * Applies the same amount both through takeDamage and addMana.
    */
   public final void applyEnergy(int amount) {
      this.takeDamage(amount);
      this.addMana(amount);
   }

   /**
    * Returns whether the enemy is knocked down and sets the hit freeze. A state-11 hit past step
    * 19 knocks down with 2 stun ticks; the combo finisher knocks down with 1; a dash hit knocks
    * down with 2 and sets comboHit. Other hits freeze for 1 tick and do not knock down. Enemies
    * with frameIndex 3 are never knocked down and add no stun.
    */
   private boolean resolveHit(Enemy enemy, int frameIndex, boolean charging) {
      if (enemy.frameIndex == 3) {
         return false;
      } else {
         if (charging) {
            if (this.state == 11 && frameIndex > 19) {
               this.stunTicks = 2;
               return true;
            }

            this.stunTicks = 1;
         } else {
            if (this.state == 4 && this.comboStep == 3) {
               this.stunTicks = 1;
               return true;
            }

            if (this.state == 8) {
               this.stunTicks = 2;
               this.comboHit = true;
               return true;
            }

            this.stunTicks = 1;
         }

         return false;
      }
   }

   /**
    * Pushback distance for non-knockdown hits: 5 when armed, 3 for unarmed combo hits before the
    * finisher, and 0 otherwise; e.g. a charging hit that doesn't knock down pushes nobody.
    */
   private int getHitCost() {
      if (this.armed) {
         return 5;
      } else {
         return this.state == 4 && this.comboStep != 3 ? 3 : 0;
      }
   }

   public final boolean canMove() {
      // Blocked while timed; otherwise only idle, walk, hit reaction, attack and dash allow
      // movement.
      return !this.timed && (this.state == 0 || this.state == 1 || this.state == 2 || this.state == 4 || this.state == 8);
   }

   public final boolean isSpecial() {
      // True in the three wind-up states and the ultimate.
      return this.state == 12 || this.state == 18 || this.state == 13 || this.state == 14;
   }

   static {
      // Each table is indexed by the step index of its state's animation, so it must have an entry
      // for every step that animation reaches.
      byte[] table = new byte[]{0, 1, 2, 5, 5, 10, 5, 5, 10, 5, 5, 10, 5, 5, 10, 16};
      animSteps = table;
      table = new byte[]{2, 2, 2, 30, 25, 20, 15, 5, 2, 1, 1};
      cooldownTable = table;
      table = new byte[]{0, 0, 3, 0, 0, 3, 0, 0, 5, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 3, 3, 3};
      frameTable = table;
      table = new byte[]{15, 15, 15, 15, 15, 15, 15, 10, 10, 5, 5, 15, 15, 15, 15, 15, 15, 15, 5, 1, 1};
      speedTable = table;
   }
}
