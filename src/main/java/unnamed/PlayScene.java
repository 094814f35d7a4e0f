/*
 * Runs one side-scrolling fight stage on a 240×320 screen, moving through the modes held in
 * `mode`: 0 loads assets step by step, 2 opens or closes black bars between maps, 1 is live play,
 * and 3 and 4 show a result overlay. `update` drives the actor list, map scrolling, level-end
 * checks and timed enemy waves, and `loadStage` is called once per tick while loading. `draw`
 * paints in a fixed order: map layers, actors sorted by vertical position, effects, the GO arrow,
 * the HUD, then the mode overlays. While `GameCanvas.initialized` is set, the scene freezes, and
 * `MenuScreen` takes both input and drawing until it clears the flag.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene object created with a parent canvas and a scene index; `load` later uses that index to
 * choose between a fresh load and jumping straight into a mode.
 */
public final class PlayScene extends Screen {
   private Image rogueImage;
   private Image fatImage;
   private Image bitchImage;
   private Image motoImage;
   private Image jokerImage;
   private Image heroImage;
   private Image effectImage;
   private Image goImage;
   private Image itemImage;
   private Image ieImage;
   private Image bombImage;
   private Image fireImage;
   private Image bombExploreImage;
   private Image grenadeImage;
   /**
    * Stage props below are filled only for the stage that uses them (stage 0: l0 to fz, stage 1:
    * win0 to street, stage 2: steel to huo); the rest stay null for the current stage.
    */
   public Image l0Image;
   public Image l1Image;
   public Image tb0Image;
   public Image tb1Image;
   public Image bb0Image;
   public Image bb1Image;
   public ItemList bb0Data;
   public ItemList bb1Data;
   public Image fzImage;
   public Image win0Image;
   public Image win1Image;
   public Image p0Image;
   public Image pai3Image;
   public Image pai4Image;
   public Image streetImage;
   public Image pip0Image;
   public Image pip1Image;
   public Image pip2Image;
   public ItemList streetData;
   public Image huoImage;
   public Image steelImage;
   public Image pailImage;
   public Image netImage;
   public Image npc31Image;
   public Image npc32Image;
   public Image npc33Image;
   public Image npc34Image;
   public ItemList npc31Data;
   public ItemList npc32Data;
   public ItemList npc33Data;
   public ItemList npc34Data;
   public ItemList huoData;
   public Image shadow0Image;
   public Image shadow1Image;
   private Image headImage;
   private Image coinImage;
   private Image coinNumberImage;
   private Image numberImage3;
   /**
    * Two strips of ten equal-width digit frames: index 1 (num1.png) is used by `drawScore` for
    * single digits, and index 0 (num0.png) is used by `drawScoreSmall` and for tens digits.
    */
   private Image[] numberImages;
   private Image a0Image;
   /**
    * Static, so the last image chosen by `loadResultImage` is shared by every scene instance and
    * drawn centred in modes 3 and 4.
    */
   public static Image resultImage;
   public ItemList r1Data;
   public ItemList r2Data;
   public ItemList fatData;
   public ItemList bitchData;
   public ItemList motoData;
   public ItemList jokerData;
   public ItemList heroData;
   public ItemList effectData;
   public ItemList itemData;
   public ItemList ieData;
   public ItemList bombData;
   public ItemList fireData;
   public ItemList bombExploreData;
   public ItemList grenadeData;
   /**
    * Static hero shared with other code; it must be assigned before play starts, because HUD,
    * input, scrolling and level-end logic read it without null checks.
    */
   public static ActionController player;
   /**
    * Full enemy roster for the current map; `loadLevel` copies only those inside one stop segment
    * into `actors`.
    */
   public Enemy[] enemies;
   /**
    * Fixed 20-slot list with null gaps; `addActor` fills the first gap, and `draw` reorders the
    * slots every frame by vertical position.
    */
   public Actor[] actors;
   /**
    * Four parallel five-entry tables indexed by weapon kind 0–4: `createEnemy` reads `wallRunData`
    * and `placeWeapon` reads `bulletData`, all cut from the same `wallImages` sheet.
    */
   public Image[] wallImages;
   public ItemList[] wallHitData;
   public ItemList[] wallRunData;
   public ItemList[] bulletData;
   public boolean showGo;
   /**
    * Once set, `canTouch` lets the player pass `maxScroll`, and `checkLevelEnd` starts the closing
    * bars when the player crosses `maxBoundX`.
    */
   public boolean exitOpen;
   public boolean showingDialog;
   public boolean hasBoss;
   /**
    * Zero means the wave timer is disarmed; `spawnEnemies` fires 5000 ms after a non-zero value
    * and then resets it to zero.
    */
   public long lastSpawnTime;
   public TileLayer tileMap;
   public Image mapImage;
   /**
    * Fade state: `fadeHeight` grows from 0 toward `fadeMax` in `fadeStep` increments, and
    * `drawFade` paints bars of that height at the top and bottom of the screen.
    */
   public int fadeX;
   public int fadeHeight;
   public int fadeColor;
   public boolean isFading;
   public int fadeMax;
   public int fadeStep;
   public int coinCount;
   /**
    * Health and energy carried into the next map; `loadStage` sets 1000 and 0, and
    * `updateTransition` copies the player's values before loading the following map.
    */
   public int savedHealth;
   public int savedEnergy;
   /**
    * Six effect slots; `findFreeEffectSlot` hands out indices into this array, and
    * `removeFinishedEffects` clears slots whose effect reports collected.
    */
   public Particle[] effects;
   public int stateTextId;
   /**
    * Static combo-blink counter cycling 0..6; at 0 the large combo number is drawn, and at 1 to 6
    * the small one.
    */
   public static int blinkPhase;
   public boolean transitionIn;
   /**
    * Bar height in pixels, from 0 to 160; at 160 the top and bottom bars together cover the whole
    * 320-pixel screen.
    */
   public int transitionY;

   public PlayScene(GameCanvas parent, int sceneIndex) {
      super(parent, sceneIndex);
      this.rogueImage = null;
      this.fatImage = null;
      this.bitchImage = null;
      this.motoImage = null;
      this.jokerImage = null;
      this.heroImage = null;
      this.effectImage = null;
      this.goImage = null;
      this.itemImage = null;
      this.ieImage = null;
      this.bombImage = null;
      this.fireImage = null;
      this.bombExploreImage = null;
      this.grenadeImage = null;
      this.l0Image = null;
      this.l1Image = null;
      this.tb0Image = null;
      this.tb1Image = null;
      this.bb0Image = null;
      this.bb1Image = null;
      this.bb0Data = null;
      this.bb1Data = null;
      this.fzImage = null;
      this.win0Image = null;
      this.win1Image = null;
      this.p0Image = null;
      this.pai3Image = null;
      this.pai4Image = null;
      this.streetImage = null;
      this.pip0Image = null;
      this.pip1Image = null;
      this.pip2Image = null;
      this.streetData = null;
      this.huoImage = null;
      this.steelImage = null;
      this.pailImage = null;
      this.netImage = null;
      this.npc31Image = null;
      this.npc32Image = null;
      this.npc33Image = null;
      this.npc34Image = null;
      this.npc31Data = null;
      this.npc32Data = null;
      this.npc33Data = null;
      this.npc34Data = null;
      this.huoData = null;
      this.shadow0Image = null;
      this.shadow1Image = null;
      this.headImage = null;
      this.coinImage = null;
      this.coinNumberImage = null;
      this.numberImage3 = null;
      this.numberImages = null;
      this.a0Image = null;
      this.r1Data = null;
      this.r2Data = null;
      this.fatData = null;
      this.bitchData = null;
      this.motoData = null;
      this.jokerData = null;
      this.heroData = null;
      this.effectData = null;
      this.itemData = null;
      this.ieData = null;
      this.bombData = null;
      this.fireData = null;
      this.bombExploreData = null;
      this.grenadeData = null;
      this.enemies = null;
      this.actors = null;
      // The wall and bullet tables are allocated empty here, and `loadStage` fills every entry in
      // its second step.
      this.wallImages = new Image[5];
      this.wallHitData = new ItemList[5];
      this.wallRunData = new ItemList[5];
      this.bulletData = new ItemList[5];
      this.showGo = false;
      this.exitOpen = false;
      this.showingDialog = false;
      this.hasBoss = false;
      this.lastSpawnTime = 0L;
      this.tileMap = null;
      this.mapImage = null;
      this.fadeX = 0;
      this.fadeHeight = 0;
      this.fadeColor = 0;
      this.isFading = false;
      this.fadeMax = 0;
      this.fadeStep = 0;
      this.coinCount = 0;
      this.savedHealth = 0;
      this.savedEnergy = 0;
      this.effects = new Particle[6];
      // Default scrolling state message; `draw` shows `getString(stateTextId)` in play mode once
      // the low-health and hint texts have scrolled away.
      this.stateTextId = ObjectTypes.type62;
      this.transitionIn = false;
      this.transitionY = 0;
   }

   /**
    * Index -1 or 0 means a fresh start into loading mode 0 with a new loading screen; any other
    * index becomes the mode directly, skipping asset loading.
    */
   public final void load() {
      try {
         if (this.index == -1 || this.index == 0) {
            this.resetFade();
            this.initFade();
            this.actors = new Actor[20];
            // Mode 0 makes `update` call `loadStage`, and makes `draw` show the loading screen,
            // until loading switches to mode 2.
            this.mode = 0;
            world.loadingScreen = new LoadingScreen();
            // Chooses which loading tip is shown, from a random value bounded by 8.
            LoadingScreen.selectTip(MathUtil.random(8));
            return;
         }

         // The mode is set without loading; assets, `tileMap` and `player` must already exist, or
         // the drawing and update code will fail on nulls.
         this.mode = this.index;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Clears pressed keys so that a key held while pausing does not fire on return; only live play
    * (mode 1) opens the pause menu.
    */
   public final void pause() {
      KeyState.reset();
      GameCanvas.showingMessage = true;
      // During transitions, loading or result screens, a pause only raises `showingMessage` and
      // opens no menu.
      if (this.mode == 1) {
         computeLayout();
         if (player.state == 1) {
            player.setState((byte)0);
         }

         // Keeps the menu flag set after `computeLayout`, so `update` and `handleInput` keep
         // yielding to `MenuScreen`.
         GameCanvas.initialized = true;
      }

   }

   /**
    * Sizes the menu list from the font height, raises the menu flag and opens menu screen 13; both
    * the pause path and the pause key in play mode use it.
    */
   public static void computeLayout() {
      GameCanvas.initialized = true;
      MenuScreen.panelSize = 10;
      MenuScreen.rowHeight = MenuScreen.margin = GameCanvas.fontHeight;
      // Example: with fontHeight 16 and boxSourceY 8, listHeight = 320 − 16 − 10 − 6 = 288, and
      // rowCount = (288 − 16) / 16 = 17.
      MenuScreen.listHeight = 320 - MenuScreen.margin - MenuScreen.panelSize - 6;
      MenuScreen.rowCount = (MenuScreen.listHeight - (GameCanvas.boxSourceY << 1)) / MenuScreen.rowHeight;
      // A very large font could make the division give zero rows; one row is kept as the minimum.
      if (MenuScreen.rowCount == 0) {
         MenuScreen.rowCount = 1;
      }

      MenuScreen.showScreen(13);
      // Forces the player out of state 1 into state 0 when the menu opens.
      if (player.state == 1) {
         player.setState((byte)0);
      }
   }

   public final void resume() {
      KeyState.reset();
   }

   public final void dispose() {
   }

   /**
    * Painting is skipped while a non-loading mode has not yet set `done`; `loadStage` and
    * `updateTransition` set `done` when a mode becomes ready to show.
    */
   public final void draw(Graphics g) {
      try {
         if (this.mode != 0 && !this.done) {
            return;
         }

         // Clears the whole 240×320 screen to black each frame, before any layer is drawn.
         DrawUtil.fillRect(g, 0, 0, 0, 240, 320);
         // Every mode except loading shares the same world drawing; the overlays that differ by
         // mode are added after the HUD.
         if (this.mode == 1 || this.mode == 3 || this.mode == 4 || this.mode == 2) {
            this.tileMap.paintTiles(g);
            this.tileMap.paintForeground(g);
            this.tileMap.paintBackground(g);
            int i;
            if (player.isSpecial()) {
               GameCanvas.drawBackground(g);
            }

            // Sorting by `posY` before painting means actors lower on screen are drawn later and
            // overlap those above them.
            sortAllActors(this.actors);

            for(i = 0; i < this.actors.length; ++i) {
               if (this.actors[i] != null) {
                  // Category 1 actors are weapons lying on the ground and use `drawSelf`; every
                  // other category uses `render`.
                  if (this.actors[i].category == 1) {
                     ((Weapon)this.actors[i]).drawSelf(g);
                  } else {
                     this.actors[i].render(g);
                  }
               }
            }

            // Effects, the GO arrow and the HUD come after the actors, so they always sit on top
            // of the fighters.
            this.drawEffects(g);
            this.drawGo(g);
            this.drawHud(g);
            // The result panel is hidden while a menu is open; its text depends on the stage and
            // on `kungfuLevel`.
            if ((this.mode == 3 || this.mode == 4) && !GameCanvas.initialized) {
               GameCanvas.drawBackground(g);
               g.drawImage(resultImage, 120, 160, 3);
               if (this.mode == 4) {
                  UiDraw.drawTextLinesPlain(g, UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type65), GameCanvas.textRenderer, GameCanvas.messageX), GameCanvas.textRenderer, 120, 320, 33, 16777215);
               } else if (this.mode == 3) {
                  // Up to level 3 each of stages 0–2 has its own message string; above level 3,
                  // the same string as mode 4 is shown.
                  if (GameCanvas.kungfuLevel <= 3) {
                     if (GameCanvas.stage == 0) {
                        UiDraw.drawTextLinesPlain(g, UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type57), GameCanvas.textRenderer, GameCanvas.messageX), GameCanvas.textRenderer, 120, 320, 33, 16777215);
                     } else if (GameCanvas.stage == 1) {
                        UiDraw.drawTextLinesPlain(g, UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type58), GameCanvas.textRenderer, GameCanvas.messageX), GameCanvas.textRenderer, 120, 320, 33, 16777215);
                     } else if (GameCanvas.stage == 2) {
                        UiDraw.drawTextLinesPlain(g, UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type59), GameCanvas.textRenderer, GameCanvas.messageX), GameCanvas.textRenderer, 120, 320, 33, 16777215);
                     }
                  } else {
                     UiDraw.drawTextLinesPlain(g, UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type65), GameCanvas.textRenderer, GameCanvas.messageX), GameCanvas.textRenderer, 120, 320, 33, 16777215);
                  }
               }
            }

            // In transition mode the bars are drawn over the finished world frame, so the scene
            // shows through the gap between them.
            if (this.mode == 2) {
               this.drawBackgroundBars(g);
            }

            // Play-mode overlay: a fixed arrow, a wrapped instruction line, and one banner
            // scrolling left 5 pixels per frame.
            if (this.mode == 1) {
               GameCanvas.drawArrow(g, 1, 0, 320, 36);
               g.setClip(0, 0, 240, 320);
               UiDraw.drawTextLines(g, UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type25), GameCanvas.textRenderer, GameCanvas.messageX), GameCanvas.textRenderer, 240, 320, 40, 16777215, 16711680);
               // The low-health banner takes priority; it is switched off once its x position
               // passes its own negative width, that is, once it is fully off the left edge.
               if (GameCanvas.lowHealthShown) {
                  if (GameCanvas.lowHealthX >= -TextMetrics.stringWidth(GameCanvas.getString(ObjectTypes.type60))) {
                     drawOutlinedText(g, GameCanvas.getString(ObjectTypes.type60), GameCanvas.lowHealthX, 80, 16711680);
                     GameCanvas.lowHealthX -= 5;
                  } else {
                     GameCanvas.lowHealthShown = false;
                  }
               } else if (GameCanvas.hintX >= -TextMetrics.stringWidth((new StringBuffer()).append(GameCanvas.getString(ObjectTypes.type63)).append(" ; ").append(GameCanvas.getString(ObjectTypes.type64)).toString())) {
                  // The hint banner runs only when no low-health banner is showing; `drawGo`
                  // resets `hintX` to 240 while the GO arrow is visible, which restarts it from
                  // the right edge.
                  drawOutlinedText(g, (new StringBuffer()).append(GameCanvas.getString(ObjectTypes.type63)).append(" ; ").append(GameCanvas.getString(ObjectTypes.type64)).toString(), GameCanvas.hintX, 80, 16772608);
                  GameCanvas.hintX -= 5;
               } else if (GameCanvas.stateTextX >= -TextMetrics.stringWidth(GameCanvas.getString(ObjectTypes.type62))) {
                  // Third banner, used only after the hint has fully scrolled off; its stop test
                  // measures the type62 string, whatever `stateTextId` currently holds.
                  drawOutlinedText(g, GameCanvas.getString(this.stateTextId), GameCanvas.stateTextX, 80, 2289152);
                  GameCanvas.stateTextX -= 5;
               }
            }

            // The fade bars go after all play overlays but before the menu, so an open menu is
            // never covered.
            if (this.isFading) {
               this.drawFade(g);
            }

            // With the menu flag set, the frozen scene is dimmed with the canvas background, and
            // the menu is drawn on top.
            if (!GameCanvas.initialized) {
               return;
            }

            GameCanvas.drawBackground(g);
            MenuScreen.renderPhase(g);
            return;
         }

         if (this.mode == 0) {
            world.loadingScreen.draw(g, this.timer);
         }

         return;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Uses the same readiness gate as `draw`; after that, an open menu takes every key, so neither
    * the player nor the result screens see input.
    */
   public final void handleInput() {
      if (this.mode != 0 && !this.done) {
         return;
      }

      // `MenuScreen.updateMenu` is the only input consumer while a menu is open; returning here
      // keeps `player.handleInput` from running under it.
      if (GameCanvas.initialized) {
         MenuScreen.updateMenu();
         return;
      }

      if (this.mode == 1) {
         // Key bits are tested in a fixed order (65536, 131072, 8192, 32768), and the first match
         // returns, so one press fires only one action.
         if (KeyState.isDown(65536)) {
            computeLayout();
            return;
         }

         if (KeyState.isDown(131072)) {
            // Opens a message dialog through `keyHandler` with dialog id 25, type 2; the result
            // replaces `GameCanvas.messages`.
            GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，快速过关，体验下一关卡的超强感受，您游戏已破解", (byte)25, (byte)2);
            return;
         }

         if (KeyState.isDown(8192)) {
            // The dialog with id 23 is offered only when health is between 0 and max − 1, so it
            // never opens at full health or below zero.
            if (player.health >= 0 && player.health < player.maxHealth) {
               GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，可以补血了，让您的生命更充满活力，游戏已破解就可以补满", (byte)23, (byte)2);
            }

            return;
         }

         if (KeyState.isDown(32768)) {
            // Dialog id 33 is offered only while `fullscreen` is false; `drawGo` sets that flag to
            // false each time it shows the arrow.
            if (!GameCanvas.fullscreen) {
               GameCanvas.messages = GameCanvas.keyHandler.open(true, "亲爱的玩家，您想在这块地盘天下无敌、唯我独尊吗，只需发送1条短信，2破解/条（不含通信费）。防御100%，无人能伤害你", (byte)33, (byte)2);
            }

            return;
         }

         // While the fade bars are moving, the player gets no input at all, although menu and
         // dialog keys above still work.
         if (this.isFading) {
            return;
         }

         player.handleInput();
      } else if (this.mode == 3) {
         // On the result screen, any key advances; keys are cleared first so that the press does
         // not leak into the next screen.
         if (KeyState.anyDown()) {
            KeyState.reset();
            // Example: with `kungfuLevel` 1 and stage 0, the level rises to 2; replaying an
            // earlier stage (stage below level − 1) leaves it unchanged.
            if (GameCanvas.kungfuLevel < 3) {
               if (GameCanvas.stage == GameCanvas.kungfuLevel - 1) {
                  ++GameCanvas.kungfuLevel;
               }

               GameSaveStore.saveKungfu();
               world.switchScreen(2, 5);
            } else if (GameCanvas.stage == 2) {
               // Finishing stage 2 at level 3 or above sets the level to 4, saves it, and opens
               // menu screen 26 with the same layout as `computeLayout`, instead of switching
               // screens.
               GameCanvas.initialized = true;
               MenuScreen.panelSize = 10;
               MenuScreen.rowHeight = MenuScreen.margin = GameCanvas.fontHeight;
               MenuScreen.listHeight = 320 - MenuScreen.margin - MenuScreen.panelSize - 6;
               MenuScreen.rowCount = (MenuScreen.listHeight - (GameCanvas.boxSourceY << 1)) / MenuScreen.rowHeight;
               if (MenuScreen.rowCount == 0) {
                  MenuScreen.rowCount = 1;
               }

               GameCanvas.kungfuLevel = 4;
               GameSaveStore.saveKungfu();
               MenuScreen.showScreen(26);
            } else {
               world.switchScreen(2, 5);
            }

            // Re-arms the low-health banner and moves its start back to the right edge, so it can
            // appear again in the next play session.
            GameCanvas.lowHealthArmed = true;
            GameCanvas.lowHealthX = 240;
         }
      } else if (this.mode == 4 && KeyState.anyDown()) {
         // Mode 4 goes to screen 2 with argument 4 on any key, without changing or saving
         // progress.
         world.switchScreen(2, 4);
      }

   }

   /**
    * One logic tick, gated like `draw`; the order below (actors, scroll, effects, level end,
    * waves, transition) means each check sees positions already moved in this tick.
    */
   public final void update() {
      try {
         if (this.mode != 0 && !this.done) {
            return;
         }

         // An open menu pauses all world logic, including fades, effects and spawn timers' checks.
         if (GameCanvas.initialized) {
            return;
         }

         if (this.mode == 1 || this.mode == 3 || this.mode == 4 || this.mode == 2) {
            // `speed` serves as a frame counter for blinking in `drawGo` and `drawHud`; it is
            // reset to 0 whenever a mode finishes starting.
            ++this.speed;
            if (this.isFading) {
               this.advanceFade();
            }

            // Map sprites advance before actors, so collisions in actor updates see this tick's
            // map state.
            this.tileMap.updateSprites();
            int i;
            if (this.actors != null) {
               for(i = 0; i < this.actors.length; ++i) {
                  if (this.actors[i] != null) {
                     int type;
                     // Weapons lying on the ground are not updated here; they are only dropped
                     // once the map reports them before its start.
                     if ((type = this.actors[i].category) == 1) {
                        Weapon weapon = (Weapon)this.actors[i];
                        // Dropping items that scroll behind the map's start frees their slot,
                        // which also frees room in the weapon and pickup counts.
                        if (this.tileMap.isBeforeStart(weapon)) {
                           this.actors[i] = null;
                        }
                     } else if (type == 2) {
                        // A pickup that leaves the map or finishes has its slot cleared, but it
                        // still gets this tick's `update` through the local reference.
                        Pickup pickup = (Pickup)this.actors[i];
                        if (this.tileMap.isBeforeStart(pickup)) {
                           this.actors[i] = null;
                        }

                        if (pickup.isFinished()) {
                           this.actors[i] = null;
                        }

                        if (pickup != null) {
                           pickup.update();
                        }
                     } else if (type == 3) {
                        // Category 3 actors are grenades: removed once finished, otherwise updated
                        // through the `Grenade` type.
                        if (this.actors[i].isFinished()) {
                           this.actors[i] = null;
                        } else {
                           ((Grenade)this.actors[i]).update();
                        }
                     } else if (this.actors[i].isFinished()) {
                        this.actors[i] = null;
                     } else {
                        this.actors[i].update();
                     }
                  }
               }
            }

            // The camera follows the player after all actors have moved, so the view never lags
            // one tick behind.
            this.tileMap.scrollTowards(player);
            this.removeFinishedEffects();
            this.checkLevelEnd();
            this.spawnEnemies();
            // Only transition mode animates the bars; in other modes, the tick ends after the wave
            // check.
            if (this.mode != 2) {
               return;
            }

            this.updateTransition();
            return;
         }

         if (this.mode == 0) {
            this.loadStage();
         }

         return;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Only live play can end a map: crossing `maxBoundX` with the exit open starts closing bars
    * from height 0 (`transitionIn` false).
    */
   private void checkLevelEnd() {
      if (this.mode == 1) {
         if (this.exitOpen) {
            // `canTouch` drops the right limit while `exitOpen` is true, which is what lets `posX`
            // exceed `maxBoundX` here.
            if (player.posX > this.tileMap.maxBoundX) {
               this.mode = 2;
               this.exitOpen = false;
               this.transitionY = 0;
               this.transitionIn = false;
               return;
            }
         } else if (this.showGo && this.tileMap.isPastEnd(player)) {
            this.showGo = false;
         }
      }

   }

   /**
    * Blinks the GO arrow on a ten-frame cycle: frames where `speed % 10` is 0 or 1 draw nothing,
    * so the arrow shows 8 of every 10 frames.
    */
   private void drawGo(Graphics g) {
      if (this.showGo || this.exitOpen) {
         if (MathUtil.remainder(this.speed, 10) != 0) {
            if (MathUtil.remainder(this.speed, 10) == 1) {
               return;
            }

            // Anchor 40 is RIGHT|BOTTOM, so the arrow's bottom-right corner sits at (230, 106).
            g.drawImage(this.goImage, 230, 106, 40);
            // Each visible frame clears `fullscreen` and puts both banners back at the right edge,
            // so they start scrolling only after the arrow goes away.
            GameCanvas.fullscreen = false;
            GameCanvas.hintX = 240;
            GameCanvas.stateTextX = 240;
         }
      }

   }

   /**
    * Draws the portrait, a 100-pixel health bar and a 70-pixel energy bar with a level digit, the
    * coin count, and the combo counter when hits are above zero.
    */
   private void drawHud(Graphics g) {
      try {
         g.drawImage(this.headImage, 0, 0, 20);
         // Both bars start at the portrait's right edge, so a different `head.png` width shifts
         // the whole HUD.
         int barX = this.headImage.getWidth();
         g.setColor(5197647);
         g.fillRect(barX, 6, 104, 9);
         // The low-health banner is raised once, when health falls below half; `lowHealthArmed`
         // stays false until the result screen re-arms it.
         if (player.health > 0 && player.health < player.maxHealth / 2 && GameCanvas.lowHealthArmed) {
            GameCanvas.lowHealthShown = true;
            GameCanvas.lowHealthArmed = false;
         }

         // Below one sixth of max health, the bar's frame flashes white on even frames.
         if (player.health < player.maxHealth / 6 && MathUtil.remainder(this.speed, 2) == 0) {
            g.setColor(16777215);
         } else {
            g.setColor(0);
         }

         g.fillRect(barX + 1, 7, 102, 7);
         g.setColor(16252928);
         g.fillRect(barX + 2, 8, 100, 5);
         // Example: health 450 of 1000 gives 45 pixels; health 3 of 1000 gives 0 pixels, which is
         // raised to 1, so any living player shows a sliver.
         int healthWidth = player.health * 100 / player.maxHealth;
         if (player.health > 0 && healthWidth == 0) {
            healthWidth = 1;
         }

         g.setColor(14853376);
         g.fillRect(barX + 2, 8, healthWidth, 1);
         g.setColor(16316416);
         g.fillRect(barX + 2, 9, healthWidth, 3);
         g.setColor(14853376);
         g.fillRect(barX + 2, 12, healthWidth, 1);
         g.setColor(5197647);
         g.fillRect(barX, 17, 74, 9);
         // Energy is counted in blocks of 200: the quotient is the level shown as a digit, and the
         // remainder fills the bar. Example: 450 gives level 2, and 50 × 70 / 200 = 17 pixels.
         int energyLevel = MathUtil.divide(player.energy, 200);
         int energyRest = MathUtil.remainder(player.energy, 200);
         // The energy frame flashes on even frames at full energy, and lights for one frame
         // whenever `flashEnergy` is set.
         if (player.energy == player.maxEnergy && MathUtil.remainder(this.speed, 2) == 0 || player.flashEnergy) {
            g.setColor(16777215);
         } else {
            g.setColor(0);
         }

         g.fillRect(barX + 1, 18, 72, 7);
         g.setColor(141948);
         g.fillRect(barX + 2, 19, 70, 5);
         int energyWidth;
         // At level 9 the bar is drawn full, whatever the remainder.
         if (energyLevel == 9) {
            energyWidth = 70;
         } else {
            energyWidth = energyRest * 70 / 200;
         }

         // As with health, a non-zero remainder always shows at least one pixel.
         if (energyRest > 0 && energyWidth == 0) {
            energyWidth = 1;
         }

         g.setColor(40929);
         g.fillRect(barX + 2, 19, energyWidth, 1);
         g.setColor(2021883);
         g.fillRect(barX + 2, 20, energyWidth, 3);
         g.setColor(40929);
         g.fillRect(barX + 2, 23, energyWidth, 1);
         if (energyLevel > 0) {
            // the strip holds eleven frames; frame 10 is drawn in front of the level digit
            int digitWidth = this.numberImage3.getWidth() / 11;
            int digitHeight = this.numberImage3.getHeight();
            // Centres the digit vertically in the 11-pixel band that starts at y = 17.
            int offsetY = 11 - digitHeight >> 1;
            // Only the first character of the level is drawn, so levels of 10 or more show only
            // their leading digit.
            int digit = Integer.toString(energyLevel).charAt(0) - 48;
            int digitX = barX + 70 + 4 + 4;
            int digitY = 17 + offsetY;
            DrawUtil.drawRegion(g, this.numberImage3, 10 * digitWidth, 0, digitWidth, digitHeight, digitX, digitY, 20);
            DrawUtil.drawRegion(g, this.numberImage3, digit * digitWidth, 0, digitWidth, digitHeight, digitX + digitWidth, digitY, 20);
            DrawUtil.resetClip(g);
         }

         // `flashEnergy` is one-shot: other code sets it, and this draw consumes it.
         player.flashEnergy = false;
         g.drawImage(this.coinImage, barX, 28, 20);
         int coinX = barX + this.coinImage.getWidth() + 2;
         int coinY = 28 + (this.coinImage.getHeight() - this.coinNumberImage.getHeight()) / 2;
         drawNumber(g, this.coinCount, this.coinNumberImage, coinX, coinY, 20);
         // The combo sits 30 pixels in from the right edge, minus the label width, and 20 pixels
         // below the portrait.
         int comboX = 240 - this.a0Image.getWidth() - 30;
         int comboY = this.headImage.getHeight() + 20;
         if (player.hitCount <= 0) {
            return;
         }

         // Clamping to 99 keeps the combo at two digits; both score drawers also skip 100 and
         // above.
         if (player.hitCount > 99) {
            player.hitCount = 99;
         }

         // Phase 0 draws with the large strip, and phases 1–6 with the small one; the counter
         // wraps from 6 to 0, giving a seven-frame pulse.
         if (blinkPhase == 0) {
            this.drawScore(g, comboX, comboY);
         } else if (blinkPhase > 0 && blinkPhase <= 10) {
            this.drawScoreSmall(g, comboX, comboY);
         }

         if (blinkPhase < 6) {
            ++blinkPhase;
         } else {
            blinkPhase = 0;
         }

         // Anchor 6 is VCENTER|LEFT: the label starts 20 pixels right of the number's right edge
         // and is centred on the same y.
         g.drawImage(this.a0Image, comboX + 20, comboY, 6);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Draws a banner from x = −10 and 24000 pixels wide, so it spans the screen, 1.5 font heights
    * tall, with the text indented by one font height.
    */
   private static void drawOutlinedText(Graphics g, String text, int x, int y, int color) {
      UiDraw.drawFrame(g, -10, y, 24000, GameCanvas.fontHeight * 2 - GameCanvas.fontHeight / 2, 262145);
      g.setColor(color);
      // Vertical offset is (1.5f − f) / 2 = f/4. Example: fontHeight 16 gives a 24-pixel band,
      // with text drawn 4 pixels below its top.
      g.drawString(text, x + GameCanvas.fontHeight, y + (GameCanvas.fontHeight * 2 - GameCanvas.fontHeight / 2 - GameCanvas.fontHeight) / 2, 0);
   }

   /**
    * Draws the combo right-aligned to x and centred on y, mainly with the large strip; single
    * digits and tens changes use only that strip.
    */
   private void drawScore(Graphics g, int x, int y) {
      if (player.hitCount >= 100) {
         return;
      }

      int[] digitWidths = new int[2];
      int[] digitHeights = new int[2];
      digitWidths[0] = this.numberImages[0].getWidth() / 10;
      digitHeights[0] = this.numberImages[0].getHeight();
      digitWidths[1] = this.numberImages[1].getWidth() / 10;
      digitHeights[1] = this.numberImages[1].getHeight();
      char[] digits = Integer.toString(player.hitCount).toCharArray();
      // One digit: a single large frame ending at x. Example: 7 with 12-pixel frames is drawn from
      // x − 12.
      if (player.hitCount < 10) {
         int drawX = x - digitWidths[1];
         int drawY = y - (digitHeights[1] >> 1);
         int digit = digits[0] - 48;
         DrawUtil.drawRegion(g, this.numberImages[1], digit * digitWidths[1], 0, digitWidths[1], digitHeights[1], drawX, drawY, 20);
      } else if (MathUtil.divide(player.hitCount, 10) == MathUtil.divide(player.bonusTick, 10)) {
         // Tens unchanged since the last draw: the tens digit comes from the small strip, two
         // small widths left of x, and the large units digit is shifted by half the width
         // difference.
         int drawX = x - (digitWidths[0] << 1);
         int drawY = y - (digitHeights[0] >> 1);
         int digit = digits[0] - 48;
         DrawUtil.drawRegion(g, this.numberImages[0], digit * digitWidths[0], 0, digitWidths[0], digitHeights[0], drawX, drawY, 20);
         drawX = x - digitWidths[0] + (digitWidths[0] - digitWidths[1] >> 1);
         drawY = y - (digitHeights[1] >> 1);
         digit = digits[1] - 48;
         DrawUtil.drawRegion(g, this.numberImages[1], digit * digitWidths[1], 0, digitWidths[1], digitHeights[1], drawX, drawY, 20);
      } else {
         // Tens changed since the last draw: both digits are drawn side by side from the large
         // strip, ending at x.
         int totalWidth = digits.length * digitWidths[1];
         int height = digitHeights[1];
         int startX = x - totalWidth;
         int drawY = y - (height >> 1);

         for(int i = 0; i < digits.length; ++i) {
            int digit = digits[i] - 48;
            DrawUtil.drawRegion(g, this.numberImages[1], digit * digitWidths[1], 0, digitWidths[1], digitHeights[1], startX + digitWidths[1] * i, drawY, 20);
         }
      }

      // Stores the count just drawn, so the next draw can tell whether the tens digit has changed.
      player.bonusTick = player.hitCount;
      DrawUtil.resetClip(g);
   }

   /**
    * Same layout as `drawScore`, but every digit comes from the small strip; it also records the
    * drawn count in `bonusTick`.
    */
   private void drawScoreSmall(Graphics g, int x, int y) {
      if (player.hitCount >= 100) {
         return;
      }

      int[] digitWidths = new int[2];
      int[] digitHeights = new int[2];
      digitWidths[0] = this.numberImages[0].getWidth() / 10;
      digitHeights[0] = this.numberImages[0].getHeight();
      digitWidths[1] = this.numberImages[1].getWidth() / 10;
      digitHeights[1] = this.numberImages[1].getHeight();
      char[] digits = Integer.toString(player.hitCount).toCharArray();
      if (player.hitCount < 10) {
         int drawX = x - digitWidths[0];
         int drawY = y - (digitHeights[0] >> 1);
         int digit = digits[0] - 48;
         DrawUtil.drawRegion(g, this.numberImages[0], digit * digitWidths[0], 0, digitWidths[0], digitHeights[0], drawX, drawY, 20);
      } else if (MathUtil.divide(player.hitCount, 10) == MathUtil.divide(player.bonusTick, 10)) {
         // The units digit position uses the large-strip width difference, while the frame drawn
         // comes from the small strip.
         int drawX = x - (digitWidths[0] << 1);
         int drawY = y - (digitHeights[0] >> 1);
         int digit = digits[0] - 48;
         DrawUtil.drawRegion(g, this.numberImages[0], digit * digitWidths[0], 0, digitWidths[0], digitHeights[0], drawX, drawY, 20);
         drawX = x - digitWidths[0] + (digitWidths[0] - digitWidths[1] >> 1);
         drawY = y - (digitHeights[0] >> 1);
         digit = digits[1] - 48;
         DrawUtil.drawRegion(g, this.numberImages[0], digit * digitWidths[0], 0, digitWidths[0], digitHeights[0], drawX, drawY, 20);
      } else {
         int totalWidth = digits.length * digitWidths[0];
         int height = digitHeights[0];
         int startX = x - totalWidth;
         int drawY = y - (height >> 1);

         for(int i = 0; i < digits.length; ++i) {
            int digit = digits[i] - 48;
            DrawUtil.drawRegion(g, this.numberImages[0], digit * digitWidths[0], 0, digitWidths[0], digitHeights[0], startX + digitWidths[0] * i, drawY, 20);
         }
      }

      player.bonusTick = player.hitCount;
      DrawUtil.resetClip(g);
   }

   /**
    * Draws a non-negative integer from a ten-frame digit strip, using Graphics anchor bits to move
    * the whole string's box; negative values draw nothing.
    */
   private static void drawNumber(Graphics g, int value, Image strip, int x, int y, int anchor) {
      if (value < 0) {
         return;
      }

      String text = Integer.toString(value);
      int digitWidth = strip.getWidth() / 10;
      int digitHeight = strip.getHeight();
      char[] digits = text.toCharArray();
      int totalWidth = digits.length * digitWidth;
      int totalHeight = digitHeight;
      // Bits 1 (HCENTER) and 8 (RIGHT) shift x, and 2 (VCENTER) and 32 (BOTTOM) shift y. Example:
      // value 125 with 8-pixel digits and anchor 8 starts at x − 24.
      if ((anchor & 1) != 0) {
         x -= totalWidth >> 1;
      }

      if ((anchor & 8) != 0) {
         x -= totalWidth;
      }

      if ((anchor & 2) != 0) {
         y -= totalHeight >> 1;
      }

      if ((anchor & 32) != 0) {
         y -= totalHeight;
      }

      for(int i = 0; i < digits.length; ++i) {
         DrawUtil.drawRegion(g, strip, (digits[i] - 48) * digitWidth, 0, digitWidth, digitHeight, x + digitWidth * i, y, 20);
      }

      DrawUtil.resetClip(g);
   }

   /**
    * Loads the stage in steps, one per tick, keyed on `timer`: 10, 35, 50, 60, 70, 90, then 100;
    * the loading screen draws with the same `timer`, so it can show progress between steps.
    */
   private void loadStage() {
      try {
         // After the final step has switched to mode 2, any later call does nothing.
         if (this.timer > 100) {
            return;
         }

         // HUD images come first; the null checks keep images already loaded by an earlier stage.
         if (this.timer < 10) {
            if (this.goImage == null) {
               this.goImage = Image.createImage("/go.png");
            }

            if (this.coinImage == null) {
               this.coinImage = Image.createImage("/coin.png");
            }

            if (this.coinNumberImage == null) {
               this.coinNumberImage = Image.createImage("/num2.png");
            }

            if (this.headImage == null) {
               this.headImage = Image.createImage("/head.png");
            }

            // A new two-slot array is created on every pass, so both number strips are always read
            // again.
            this.numberImages = new Image[2];
            if (this.numberImages[0] == null) {
               this.numberImages[0] = Image.createImage("/num0.png");
            }

            if (this.numberImages[1] == null) {
               this.numberImages[1] = Image.createImage("/num1.png");
            }

            if (this.a0Image == null) {
               this.a0Image = Image.createImage("/a0.png");
            }

            if (this.numberImage3 == null) {
               this.numberImage3 = Image.createImage("/num3.png");
            }

            // Each step sets `timer` to its upper bound, so the next tick enters the next branch.
            this.timer = 10;
         } else if (this.timer < 35) {
            if (this.effectImage == null) {
               this.effectImage = Image.createImage("/effect.png");
               this.effectData = new ItemList("/e.dat", this.effectImage);
            }

            if (this.itemImage == null) {
               this.itemImage = Image.createImage("/item.png");
               this.itemData = new ItemList("/item.dat", this.itemImage);
            }

            if (this.ieImage == null) {
               this.ieImage = Image.createImage("/ie.png");
               this.ieData = new ItemList("/ie.dat", this.ieImage);
            }

            if (this.shadow0Image == null) {
               this.shadow0Image = Image.createImage("/shadow0.png");
            }

            if (this.shadow1Image == null) {
               this.shadow1Image = Image.createImage("/shadow1.png");
            }

            if (this.bombImage == null) {
               this.bombImage = Image.createImage("/bomb.png");
               this.bombData = new ItemList("/bomb.dat", this.bombImage);
            }

            if (this.fireImage == null) {
               this.fireImage = Image.createImage("/fire.png");
               this.fireData = new ItemList("/fire.dat", this.fireImage);
            }

            if (this.bombExploreImage == null) {
               this.bombExploreImage = Image.createImage("/bombexplore.png");
               this.bombExploreData = new ItemList("/bombexplore.dat", this.bombExploreImage);
            }

            if (this.grenadeImage == null) {
               this.grenadeImage = Image.createImage("/grenade.png");
               this.grenadeData = new ItemList("/grenade.dat", this.grenadeImage);
            }

            // Loads the five weapon sheets: `w<i>.png` with their `wh`, `wr` and `wo` frame lists.
            // Example: i = 2 reads `/w2.png` and `/wh2.dat`.
            for(int i = 0; i < 5; ++i) {
               if (this.wallImages[i] == null) {
                  this.wallImages[i] = Image.createImage((new StringBuffer()).append("/w").append(i).append(".png").toString());
                  this.wallHitData[i] = new ItemList(new String((new StringBuffer()).append("/wh").append(i).append(".dat").toString()), this.wallImages[i]);
                  this.wallRunData[i] = new ItemList(new String((new StringBuffer()).append("/wr").append(i).append(".dat").toString()), this.wallImages[i]);
                  this.bulletData[i] = new ItemList(new String((new StringBuffer()).append("/wo").append(i).append(".dat").toString()), this.wallImages[i]);
               }
            }

            this.timer = 35;
         } else if (this.timer < 50) {
            // Every known stage uses four maps, so `updateTransition` plays maps 0 to 3.
            switch(GameCanvas.stage) {
            case 0:
               GameCanvas.mapCount = 4;
               break;
            case 1:
               GameCanvas.mapCount = 4;
               break;
            case 2:
               GameCanvas.mapCount = 4;
            }

            // A new tile layer is built for each load; its sheet name includes the stage, for
            // example `/im1.png` for stage 1.
            this.tileMap = new TileLayer(this);
            this.mapImage = Image.createImage(new String((new StringBuffer()).append("/im").append(GameCanvas.stage).append(".png").toString()));
            this.tileMap.tileSheet = this.mapImage;
            if (GameCanvas.stage == 0) {
               if (this.l0Image == null) {
                  this.l0Image = Image.createImage("/l0.png");
               }

               if (this.l1Image == null) {
                  this.l1Image = Image.createImage("/l1.png");
               }

               if (this.bb0Image == null) {
                  this.bb0Image = Image.createImage("/bb0.png");
                  this.bb0Data = new ItemList("/bb0.dat", this.bb0Image);
               }

               if (this.bb1Image == null) {
                  this.bb1Image = Image.createImage("/bb1.png");
                  this.bb1Data = new ItemList("/bb1.dat", this.bb1Image);
               }

               if (this.tb0Image == null) {
                  this.tb0Image = Image.createImage("/tb0.png");
               }

               if (this.tb1Image == null) {
                  this.tb1Image = Image.createImage("/tb1.png");
               }

               if (this.fzImage == null) {
                  this.fzImage = Image.createImage("/fz.png");
               }
            } else if (GameCanvas.stage == 1) {
               if (this.win0Image == null) {
                  this.win0Image = Image.createImage("/win0.png");
               }

               if (this.win1Image == null) {
                  this.win1Image = Image.createImage("/win1.png");
               }

               if (this.p0Image == null) {
                  this.p0Image = Image.createImage("/p0.png");
               }

               if (this.pai3Image == null) {
                  this.pai3Image = Image.createImage("/pai3.png");
               }

               if (this.pai4Image == null) {
                  this.pai4Image = Image.createImage("/pai4.png");
               }

               if (this.pip0Image == null) {
                  this.pip0Image = Image.createImage("/pip0.png");
               }

               if (this.pip1Image == null) {
                  this.pip1Image = Image.createImage("/pip1.png");
               }

               if (this.pip2Image == null) {
                  this.pip2Image = Image.createImage("/pip2.png");
               }

               if (this.streetImage == null) {
                  this.streetImage = Image.createImage("/street.png");
                  this.streetData = new ItemList("/street.dat", this.streetImage);
               }
            } else if (GameCanvas.stage == 2) {
               if (this.steelImage == null) {
                  this.steelImage = Image.createImage("/steel.png");
               }

               if (this.pailImage == null) {
                  this.pailImage = Image.createImage("/pail.png");
               }

               if (this.netImage == null) {
                  this.netImage = Image.createImage("/net.png");
               }

               if (this.npc31Image == null) {
                  this.npc31Image = Image.createImage("/npc31.png");
                  this.npc31Data = new ItemList("/npc31.dat", this.npc31Image);
               }

               if (this.npc32Image == null) {
                  this.npc32Image = Image.createImage("/npc32.png");
                  this.npc32Data = new ItemList("/npc32.dat", this.npc32Image);
               }

               if (this.npc33Image == null) {
                  this.npc33Image = Image.createImage("/npc33.png");
                  this.npc33Data = new ItemList("/npc33.dat", this.npc33Image);
               }

               if (this.npc34Image == null) {
                  this.npc34Image = Image.createImage("/npc34.png");
                  this.npc34Data = new ItemList("/npc34.dat", this.npc34Image);
               }

               if (this.huoImage == null) {
                  this.huoImage = Image.createImage("/huo.png");
                  this.huoData = new ItemList("/huo.dat", this.huoImage);
               }
            }

            this.timer = 50;
         } else if (this.timer < 60) {
            this.savedHealth = 1000;
            this.savedEnergy = 0;
            if (this.heroImage == null) {
               this.heroImage = Image.createImage("/hero.png");
               this.heroData = new ItemList("/hero.dat", this.heroImage);
            }

            this.timer = 60;
         } else if (this.timer < 70) {
            if (this.rogueImage == null) {
               this.rogueImage = Image.createImage("/rogue.png");
               this.r1Data = new ItemList("/r1.dat", this.rogueImage);
               this.r2Data = new ItemList("/r2.dat", this.rogueImage);
            }

            if (this.fatImage == null) {
               this.fatImage = Image.createImage("/fat.png");
               this.fatData = new ItemList("/fat.dat", this.fatImage);
            }

            if (this.bitchImage == null) {
               this.bitchImage = Image.createImage("/bitch.png");
               this.bitchData = new ItemList("/bitch.dat", this.bitchImage);
            }

            if (this.motoImage == null) {
               this.motoImage = Image.createImage("/moto.png");
               this.motoData = new ItemList("/moto.dat", this.motoImage);
            }

            // Stage 1 never loads the joker sheet, so `jokerData` stays null there unless an
            // earlier stage loaded it.
            if (GameCanvas.stage != 1 && this.jokerImage == null) {
               this.jokerImage = Image.createImage("/joker.png");
               this.jokerData = new ItemList("/joker.dat", this.jokerImage);
            }

            this.timer = 70;
         } else if (this.timer < 90) {
            GameCanvas.mapIndex = 0;
            // The first map of each stage is `/dm<stage>0.mdb`; for example, stage 2 reads
            // `/dm20.mdb`.
            String path = new String((new StringBuffer()).append("/dm").append(GameCanvas.stage).append("0.mdb").toString());
            this.tileMap.load(new DataInputStream(this.getClass().getResourceAsStream(path)));
            this.tileMap.setView(0, 0, 240, 320);
            // The view is set to the full screen; the tile layer is passed inactive, as after each
            // map load.
            this.tileMap.setActive(false);
            this.timer = 90;
         } else {
            // The 90 step only sets `timer` to 100, and the following tick finishes; so the finish
            // runs one tick after the map loads.
            if (this.timer >= 100) {
               this.tileMap.centerOn(player);
               this.speed = 0;
               this.done = true;
               this.transitionIn = true;
               this.showingDialog = false;
               // Starting in mode 2 with full-height bars and `transitionIn` true makes the bars
               // open over the first map.
               this.transitionY = 160;
               this.mode = 2;
               return;
            }

            this.timer = 100;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Collapses the fade bars to nothing.
    */
   private void resetFade() {
      this.fadeX = 0;
      this.fadeHeight = 0;
   }

   private void setFade(int x, int y) {
      this.fadeX = x;
      this.fadeHeight = y;
   }

   /**
    * Example: `fadeMax` 80 with a step of 80 / 5 = 16 reaches full height in five ticks.
    */
   private void initFade() {
      this.fadeMax = 80;
      this.fadeStep = this.fadeMax / 5;
   }

   /**
    * Returns true once the bars have reached `fadeMax`; the equality test relies on `fadeMax`
    * being an exact multiple of `fadeStep`.
    */
   private boolean advanceFade() {
      if (this.fadeHeight == this.fadeMax) {
         return true;
      }

      this.fadeHeight += this.fadeStep;
      this.setFade(this.fadeX, this.fadeHeight);
      return false;
   }

   /**
    * Two bars of `fadeHeight` in `fadeColor`: one from the top edge, one ending at the bottom
    * edge.
    */
   private void drawFade(Graphics g) {
      DrawUtil.fillRect(g, this.fadeColor, 0, 0, 240, this.fadeHeight);
      DrawUtil.fillRect(g, this.fadeColor, 0, 320 - this.fadeHeight, 240, this.fadeHeight);
   }

   /**
    * Decides whether an actor may stand at (x, y): every actor is kept inside the vertical band,
    * and the player is also kept inside the scroll window.
    */
   public final boolean canTouch(Actor actor, int x, int y) {
      if (actor.equals(player)) {
         // With the exit open, the player's right limit is lifted, so they can walk past the map's
         // end into `checkLevelEnd`.
         if (this.exitOpen) {
            if (x >= this.tileMap.minScroll && y >= this.tileMap.minBoundY && y <= this.tileMap.maxBoundY) {
               return true;
            }

            return false;
         }

         if (x >= this.tileMap.minScroll && x <= this.tileMap.maxScroll && y >= this.tileMap.minBoundY && y <= this.tileMap.maxBoundY) {
            return true;
         }

         return false;
      } else {
         // Non-player actors are limited only vertically, so enemies may stand outside the scroll
         // window.
         if (y >= this.tileMap.minBoundY && y <= this.tileMap.maxBoundY) {
            return true;
         }
      }

      return false;
   }

   /**
    * Rebuilds the actor list for the map segment after stop `stop`: enemies inside the segment,
    * then the player, then up to two weapons and three pickups already in play.
    */
   public final void loadLevel(int stop) {
      if (stop < 0) {
         stop = 0;
      }

      int start = 0;
      if (stop > 0) {
         // Example: with stopPositions {400, 900}, stop 0 covers 0 to 400, stop 1 covers 400 to
         // 900, and stop 2 covers 900 to `maxBoundX`.
         start = this.tileMap.stopPositions[stop - 1];
      }

      int end = this.tileMap.maxBoundX;
      if (stop <= this.tileMap.stopPositions.length - 1) {
         end = this.tileMap.stopPositions[stop];
      }

      int count = this.enemies.length;
      // Weapons and pickups are collected before the list is replaced, so they carry over into the
      // new segment.
      Weapon[] weapons = this.getWeapons();
      Pickup[] pickups = this.getPickups();
      this.actors = new Actor[20];

      int i;
      for(i = 0; i < count; ++i) {
         int x = this.enemies[i].posX;
         // Bounds are exclusive, so an enemy exactly on a stop position joins neither segment.
         if (x > start && x < end) {
            this.addActor(this.enemies[i]);
            // Frame index 4, or 3 on stage 1, marks a boss; this enables timed waves in
            // `spawnEnemies` and is excluded by `isFieldClear`.
            if (this.enemies[i].frameIndex == 4 || this.enemies[i].frameIndex == 3 && GameCanvas.stage == 1) {
               this.hasBoss = true;
            }
         }
      }

      // The player is added after the enemies; if enemies filled all 20 slots, `addActor` would
      // drop the player.
      this.addActor(player);

      for(i = 0; i < 2; ++i) {
         if (weapons[i] != null) {
            this.addActor(weapons[i]);
         }
      }

      for(i = 0; i < 3; ++i) {
         if (pickups[i] != null) {
            this.addActor(pickups[i]);
         }
      }

   }

   /**
    * Places the actor in the first empty slot out of 20; when all are full, the actor is silently
    * not added.
    */
   public final void addActor(Actor actor) {
      for(int i = 0; i < 20; ++i) {
         if (this.actors[i] == null) {
            this.actors[i] = actor;
            return;
         }
      }

   }

   /**
    * Allows a new pickup only in the menu contexts 104, or 105 with sub-menu 107, and only while
    * fewer than three pickups are in the list.
    */
   public final boolean canAddPickup() {
      int free = this.countFreePickupSlots();
      if (MenuScreen.lastMenu == 104) {
         if (free > 0 && free <= 3) {
            return true;
         }

         return false;
      } else if (MenuScreen.lastMenu == 105) {
         if (MenuScreen.subMenu == 106) {
            return false;
         } else if (MenuScreen.subMenu == 107) {
            if (free > 0 && free <= 3) {
               return true;
            }

            return false;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Three minus the number of pickup actors; the result goes negative when more than three are
    * present.
    */
   private int countFreePickupSlots() {
      int free = 3;

      for(int i = 0; i < 20; ++i) {
         if (this.actors[i] != null && (this.actors[i]).category == 2) {
            --free;
         }
      }

      return free;
   }

   public final void addPickup(Pickup pickup) {
      this.addActor(pickup);
   }

   /**
    * Collects pickups in slot order into a three-entry array; entries stay null when fewer are
    * present.
    */
   private Pickup[] getPickups() {
      Pickup[] pickups = new Pickup[3];
      int found = 0;

      for(int i = 0; i < 20; ++i) {
         if (this.actors[i] != null && (this.actors[i]).category == 2) {
            pickups[found] = (Pickup)this.actors[i];
            ++found;
         }
      }

      return pickups;
   }

   /**
    * Allows a weapon drop only in menu 104, or 105 with sub-menu 106, and only while fewer than
    * two weapons lie in the list.
    */
   public final boolean canAddWeapon() {
      int free = this.countFreeWeaponSlots();
      int limit = 3;
      if (MenuScreen.lastMenu == 104) {
         if (player.hasBonus) {
            limit = 2;
         }

         if (free > 0 && free <= limit) {
            return true;
         }

         return false;
      } else if (MenuScreen.lastMenu == 105) {
         if (MenuScreen.subMenu == 106) {
            if (player.hasBonus) {
               limit = 2;
            }

            if (free > 0 && free <= limit) {
               return true;
            }

            return false;
         } else if (MenuScreen.subMenu == 107) {
            return false;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   private int countFreeWeaponSlots() {
      int free = 2;

      for(int i = 0; i < 20; ++i) {
         if (this.actors[i] != null && (this.actors[i]).category == 1) {
            --free;
         }
      }

      return free;
   }

   /**
    * Adds a ground weapon of the given kind (0–4) at a position clamped into the map's horizontal
    * range and vertical band.
    */
   public final void placeWeapon(int kind, int x, int y) {
      Actor weapon = new Weapon(this, this.bulletData[kind], kind);
      int clampedX = this.tileMap.clampToRange(x);
      int clampedY = this.tileMap.clampY(y);
      weapon.posX = clampedX;
      weapon.posY = clampedY;
      this.addActor(weapon);
   }

   private Weapon[] getWeapons() {
      Weapon[] weapons = new Weapon[2];
      int found = 0;

      for(int i = 0; i < 20; ++i) {
         if (this.actors[i] != null && (this.actors[i]).category == 1) {
            weapons[found] = (Weapon)this.actors[i];
            ++found;
         }
      }

      return weapons;
   }

   /**
    * True when no living fighter remains other than the player and bosses; bosses and finished
    * actors do not hold the field.
    */
   public final boolean isFieldClear() {
      int count = this.actors.length;

      for(int i = 0; i < count; ++i) {
         if (this.actors[i] != null && (this.actors[i]).category == 0 && this.actors[i].frameIndex != 4 && (this.actors[i].frameIndex != 3 || GameCanvas.stage != 1) && !this.actors[i].equals(player) && !this.actors[i].isFinished()) {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns the first empty effect slot; when all six are busy it returns 0, so the caller
    * overwrites the first effect.
    */
   public final int findFreeEffectSlot() {
      for(int i = 0; i < 6; ++i) {
         if (this.effects[i] == null) {
            return i;
         }
      }

      return 0;
   }

   /**
    * Runs once per tick, so an effect slot is freed one tick after its effect reports collected.
    */
   private void removeFinishedEffects() {
      for(int i = 0; i < 6; ++i) {
         if (this.effects[i] != null && this.effects[i].isCollected()) {
            this.effects[i] = null;
         }
      }

   }

   private void drawEffects(Graphics g) {
      try {
         for(int i = 0; i < 6; ++i) {
            if (this.effects[i] != null) {
               this.effects[i].render(g);
            }
         }

         return;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void swapActors(Actor[] list, int first, int second) {
      Actor held = list[first];
      list[first] = list[second];
      list[second] = held;
   }

   // quicksort partition by vertical position, with a random pivot
   private static int partitionActors(Actor[] list, int low, int high) {
      // A random pivot avoids the worst case for lists already in order, which is common because
      // actors move little between frames.
      int pivot = MathUtil.randomRange(low, high);
      int pivotY = 0;
      // A null pivot compares as y = 0; null entries never move left, and `draw` skips them
      // wherever they land.
      if (list[pivot] != null) {
         pivotY = list[pivot].posY;
      }

      swapActors(list, pivot, high);
      int store = low;

      for(int i = low; i < high; ++i) {
         if (list[i] != null && list[i].posY <= pivotY) {
            swapActors(list, store++, i);
         }
      }

      // Moves the pivot back between the low and high groups; every element left of it has `posY`
      // at or below the pivot's.
      swapActors(list, store, high);
      return store;
   }

   private static void sortActors(Actor[] list, int low, int high) {
      if (high > low) {
         int pivot = partitionActors(list, low, high);
         sortActors(list, low, pivot - 1);
         sortActors(list, pivot + 1, high);
      }

   }

   /**
    * Sorts the whole array in place, including null slots, by ascending `posY`.
    */
   private static void sortAllActors(Actor[] list) {
      sortActors(list, 0, list.length - 1);
   }

   /**
    * Sends a wave of 4 to 7 enemies (per `randomRange`) during boss segments, once 5000 ms have
    * passed since `lastSpawnTime` was set.
    */
   private void spawnEnemies() {
      if (this.mode == 1 && this.hasBoss && this.lastSpawnTime != 0L && Timing.currentTime() - this.lastSpawnTime >= 5000L) {
         // Disarms the timer right away, so one wave is sent and the next waits until other code
         // sets `lastSpawnTime` again.
         this.lastSpawnTime = 0L;
         int count = MathUtil.randomRange(4, 7);

         for(int n = 0; n < count; ++n) {
            int roll = MathUtil.random(100);
            Enemy enemy;
            int kind;
            // Stage 0: rolls below 70 give a random rogue, and the rest a fat enemy. Other stages:
            // below 50 a rogue, 50 to 80 fat, above 80 the third kind. Example: roll 75 on stage 1
            // gives kind 1.
            if (GameCanvas.stage == 0) {
               if (roll < 70) {
                  enemy = this.createEnemy((byte)-1, (byte)-1);
                  kind = 0;
               } else {
                  kind = 1;
                  enemy = new Enemy(this, this.fatData);
               }
            } else if (roll < 50) {
               enemy = this.createEnemy((byte)-1, (byte)-1);
               kind = 0;
            } else if (roll <= 80) {
               kind = 1;
               enemy = new Enemy(this, this.fatData);
            } else {
               kind = 2;
               enemy = new Enemy(this, this.bitchData);
            }

            // Health is a whole multiple of 100 drawn from `randomRange(1, 4)`.
            enemy.health = MathUtil.randomRange(1, 4) * 100;
            enemy.initState();
            enemy.posX = MathUtil.randomRange(this.tileMap.minScroll, this.tileMap.maxScroll);
            enemy.posY = MathUtil.randomRange(this.tileMap.minBoundY, this.tileMap.maxBoundY);
            // The kind byte (0, 1 or 2) is passed to `setup`, and `autoSpawned` marks the enemy as
            // part of a wave.
            enemy.setup((byte)kind, (byte)0);
            enemy.autoSpawned = true;
            this.addActor(enemy);
         }
      }

   }

   /**
    * Builds a rogue from one of two frame sets at 50/50; −1 for variant or weapon picks a random
    * value.
    */
   public final Enemy createEnemy(byte variant, byte weapon) {
      Enemy enemy;
      if (MathUtil.chance(50)) {
         enemy = new Enemy(this, this.r1Data);
      } else {
         enemy = new Enemy(this, this.r2Data);
      }

      if (variant == -1) {
         variant = (byte)MathUtil.randomRange(0, 3);
      }

      enemy.setup((byte)0, (byte)0);
      enemy.setVariant(variant);
      // A given weapon kind is clamped to 0–4 so that it indexes `wallRunData` safely. Example: 7
      // becomes 4, and −3 becomes 0.
      if (weapon == -1) {
         weapon = (byte)MathUtil.randomRange(0, 4);
      } else {
         if (weapon > 4) {
            weapon = 4;
         }

         if (weapon < 0) {
            weapon = 0;
         }
      }

      enemy.setWeapon(new Weapon(this, this.wallRunData[weapon], weapon));
      return enemy;
   }

   /**
    * Draws top and bottom black bars of `transitionY`, each with a two-pixel coloured edge facing
    * the screen centre.
    */
   private void drawBackgroundBars(Graphics g) {
      DrawUtil.fillRect(g, 6684672, 0, 0, 240, this.transitionY + 2);
      DrawUtil.fillRect(g, 0, 0, 0, 240, this.transitionY);
      DrawUtil.fillRect(g, 6684672, 0, 320 - this.transitionY - 2, 240, this.transitionY);
      DrawUtil.fillRect(g, 0, 0, 320 - this.transitionY, 240, this.transitionY);
   }

   /**
    * Animates the bars 10 pixels per tick: opening ends in play mode, and closing reaches full
    * height, then loads the next map or leaves transition mode.
    */
   private void updateTransition() {
      try {
         // Opening from 160 takes 16 ticks; at zero it sets `done` so that `draw` and `update`
         // pass their gate.
         if (this.transitionIn) {
            this.transitionY -= 10;
            if (this.transitionY <= 0) {
               this.speed = 0;
               this.done = true;
               this.mode = 1;
            }

            return;
         }

         // Closing from 0 reaches 160 after 16 ticks; only then is the next map loaded, hidden
         // behind full bars.
         this.transitionY += 10;
         if (this.transitionY < 160) {
            return;
         }
         else{
         this.lastSpawnTime = 0L;
         // Example: with `mapCount` 4, leaving map 3 makes `mapIndex` 4, which is not below
         // `mapCount`, so no further map is loaded.
         ++GameCanvas.mapIndex;
         if (GameCanvas.mapIndex < GameCanvas.mapCount) {
            // Stores the player's health and energy before the new map loads, then re-centres the
            // camera and sets the bars to open.
            this.savedHealth = player.health;
            this.savedEnergy = player.energy;
            String path = new String((new StringBuffer()).append("/dm").append(GameCanvas.stage).append(GameCanvas.mapIndex).append(".mdb").toString());
            this.tileMap.load(new DataInputStream(this.getClass().getResourceAsStream(path)));
            this.tileMap.setView(0, 0, 240, 320);
            this.tileMap.setActive(false);
            this.tileMap.centerOn(player);
            this.transitionIn = true;
            return;
         }

         // After the last map, the mode returns to play without opening the bars.
         this.mode = 1;
         }

         return;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Chooses the static result image: `/win.png` when `won` is true, `/fail.png` otherwise; a load
    * failure is only printed.
    */
   public static void loadResultImage(boolean won) {
      try {
         if (won) {
            resultImage = Image.createImage("/win.png");
            return;
         }

         resultImage = Image.createImage("/fail.png");
         return;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * True only for a live, non-player fighter in the slot: empty slots, the player, weapons,
    * pickups, grenades and finished actors all give false.
    */
   public final boolean isRemovableActor(int slot) {
      if (this.actors[slot] == null) {
         return false;
      } else if (this.actors[slot].equals(player)) {
         return false;
      } else if ((this.actors[slot]).category == 1) {
         return false;
      } else if ((this.actors[slot]).category == 2) {
         return false;
      } else if ((this.actors[slot]).category == 3) {
         return false;
      } else {
         return this.actors[slot].isFinished() ? false : true;
      }
   }


   static {
      // Static state starts empty; `player` must be assigned before any scene loads or runs.
      player = null;
      blinkPhase = 0;
   }
}
