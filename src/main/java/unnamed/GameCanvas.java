/*
 * Runs the game on one full-screen canvas. The constructor loads the font, images, music and sound
 * players and opens screen 1. After start, run calls tick and repaint every pass, then sleeps 70
 * ms, until running is false, and then calls shutdown. Each tick polls KeyState and passes input
 * and update to the current Screen. paint draws that screen into a 240x320 back buffer and copies
 * it out. GameState.pending and showingMessage take over both paint and keyPressed ahead of the
 * screen. The static drawing helpers rely on images the constructor loads, so they must not run
 * before it.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.ExeMIDlet;

public final class GameCanvas extends Canvas implements Runnable {
   public static boolean initialized = false;
   public static boolean showingMessage = false;
   public static boolean running = true;
   public static String[] strings = null;
   public static TextMetrics textRenderer = null;
   public static int fontHeight = 0;
   public static int glyphWidth = 0;
   public static int hintX = 240;
   public static int stateTextX = 240;
   public static int lowHealthX = 240;
   public static boolean lowHealthShown = false;
   public static boolean lowHealthArmed = true;
   public static boolean musicOn = true;
   public static boolean fullscreen = false;
   public static int trackMain = 0;
   public static int SOUND_WIN = 1;
   public static int SOUND_LOSE = 2;
   /**
    * musicFiles, musicTable and musicLoop line up by index: each musicTable row starts with the id
    * (trackMain 0, SOUND_WIN 1, SOUND_LOSE 2) of the file at that index, and only the main track
    * loops.
    */
   public String[] musicFiles = new String[]{"/m.mid", "/win.mid", "/lose.mid"};
   public int[][] musicTable = new int[][]{{trackMain, 0, 0}, {SOUND_WIN, 0, 1}, {SOUND_LOSE, 0, 1}};
   public boolean[] musicLoop = new boolean[]{true, false, false};
   public static MusicPlayer soundPlayer = null;
   public static int tileX = -1;
   public static int tileY = -1;
   public static int cameraX = -1;
   public static int cameraY = -1;
   public static int mapWidth = -1;
   public static int mapHeight = -1;
   public static int selectedIndex = -1;
   public static int hoverIndex = -1;
   public static int scrollOffset = -1;
   public static int lastScore = -1;
   public static int bestScore = -1;
   public static SoundPlayer soundEffects = null;
   public static int lives = -1;
   public static Image arrowImage = null;
   public static Image frameImage = null;
   public static Image backgroundImage = null;
   /**
    * boxCornerSize, boxSourceY, boxSize, bodyH, arrowW, arrowH and messageX are all derived from
    * box.png and arrow.png in the constructor.
    */
   public static int boxCornerSize = 0;
   public static int boxSourceY = 0;
   public static int boxSize = 0;
   public static int bodyH = 0;
   public static int messageX = 0;
   public static int arrowH = 0;
   public static int arrowW = 0;
   public int leftSoftX = 0;
   public int leftSoftAnchor = 0;
   public int rightSoftX = 0;
   public int rightSoftAnchor = 0;
   public Screen currentScreen = null;
   public static int stage = 0;
   public static int mapIndex = 0;
   public static int mapCount = 0;
   public static int kungfuLevel = 0;
   public static boolean kungfuSaved = false;
   public LoadingScreen loadingScreen = null;
   public Thread thread = null;
   public static GameCanvas instance = null;
   /**
    * The current screen draws into this off-screen image every frame, and paint then copies it to
    * the display in one step.
    */
   private Image backBuffer = null;
   private Graphics backBufferGraphics = null;
   public static int activeValue = 0;
   public ExeMIDlet midlet = null;
   public static TextPageScreen keyHandler;
   public static String[] messages;
   public long lastFrameTime = 0L;

   public final void start() {
      this.thread = new Thread(this);
      this.thread.start();
   }

   private void stopThread() {
      this.thread = null;
      Timing.relax();
   }

   public GameCanvas(ExeMIDlet m) {
      try {
         this.midlet = m;
         instance = this;
         keyHandler = new TextPageScreen();
         this.setFullScreenMode(true);
         this.leftSoftX = 0;
         // The soft-key x positions match the fixed 240-pixel width used throughout.
         this.rightSoftX = 240;
         this.leftSoftAnchor = Graphics.LEFT;
         this.rightSoftAnchor = Graphics.RIGHT;
         textRenderer = new TextMetrics(Font.getFont(64, 0, 8));
         // Line height is the font height padded by 5 pixels.
         GameCanvas.fontHeight = TextMetrics.fontHeight() + 5;
         glyphWidth = TextMetrics.stringWidth("\u745e");
         MenuScreen.backgroundImage = Image.createImage("/cg.png");
         MenuScreen.slides = new ItemList("/cg.dat", MenuScreen.backgroundImage);
         arrowImage = Image.createImage("/arrow.png");
         frameImage = Image.createImage("/box.png");
         backgroundImage = Image.createImage("/240.png");
         // box.png is read as one column: a square corner tile of side equal to the image width on
         // top, and edge pieces below it from y = width. An 8x24 image gives 8x8 corners and a
         // body height (bodyH) of 16.
         int tileSize = frameImage.getWidth();
         boxSize = tileSize;
         boxSourceY = tileSize;
         boxCornerSize = tileSize;
         bodyH = frameImage.getHeight() - boxCornerSize;
         // arrow.png holds four frames side by side, so each frame is a quarter of the width and
         // drawArrow picks frame i.
         arrowW = arrowImage.getWidth() >> 2;
         arrowH = arrowImage.getHeight();
         // This wrap width for the message text leaves room for two frame widths plus a 4-pixel
         // margin. With a frame width of 8 it is 236 - 16 = 220.
         messageX = 236 - (frameImage.getWidth() << 1);
         this.backBuffer = Image.createImage(240, 320);
         this.backBufferGraphics = this.backBuffer.getGraphics();
         soundPlayer = new MusicPlayer(this.musicFiles, this.musicTable, this.musicLoop, true);
         // constructed only for its side effects
         new GameData();
         soundEffects = new SoundPlayer();
         // switchScreen(1, -1) runs here, so the splash screen is entered before the thread
         // starts.
         this.setScreen(1);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void paint(Graphics g) {
      try {
         // The checks run in priority order: the pending overlay, then the full-screen message,
         // then the normal screen.
         if (GameState.pending) {
            TextMetrics.applyFont(g);
            keyHandler.paint(g, messages);
         } else if (showingMessage) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Wraps string ObjectTypes.type65 to messageX and draws it in white (16777215) at x
            // 120, the horizontal centre of 240. Anchor 33 is HCENTER|BOTTOM, so the last line
            // ends at y 310.
            UiDraw.drawTextLinesPlain(
               g, UiDraw.wrapText(getString(ObjectTypes.type65), textRenderer, messageX), textRenderer, 120, 310, 33, 16777215
            );
         } else {
            if (this.currentScreen != null) {
               this.currentScreen.draw(this.backBufferGraphics);
            }

            // Anchor 20 is TOP|LEFT, so the buffer covers the whole screen.
            g.drawImage(this.backBuffer, 0, 0, 20);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void run() {
      try {
         // The sleep is a fixed 70 ms after each pass, so a frame takes 70 ms plus the time spent
         // in tick.
         for (this.lastFrameTime = Timing.currentTime(); running; Timing.sleep(70L)) {
            Timing.currentTime();
            this.tick();
            this.lastFrameTime = Timing.currentTime();
            this.repaint();
         }

         // Reached only once running turns false, so the screen, the music and the MIDlet are torn
         // down from the game thread.
         this.shutdown();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   private void tick() {
      try {
         // While the message is up, keys are not polled and the screen is frozen; keyPressed
         // clears the flag.
         if (showingMessage) {
            return;
         }

         KeyState.update();
         if (this.currentScreen != null) {
            this.currentScreen.handleInput();
            this.currentScreen.update();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void loadStrings(String path) {
      try {
         // The resource format is a signed short count followed by that many modified-UTF strings.
         // A short or missing file ends in the catch, leaving strings partly filled or unchanged.
         DataInputStream is = new DataInputStream(this.getClass().getResourceAsStream(path));
         short count = is.readShort();
         strings = new String[count];

         for (int i = 0; i < count; i++) {
            strings[i] = is.readUTF();
         }

         is.close();
         Timing.relax();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static String getString(int index) {
      // An out-of-range index yields an empty string rather than throwing. strings must already be
      // loaded.
      return index >= 0 && index < strings.length ? strings[index] : "";
   }

   public final void setScreen(int s) {
      this.switchScreen(s, -1);
   }

   /**
    * param is handed to the new screen's constructor: 1 is splash, 2 is menu, 3 is play. KeyState
    * is reset both before and after the change, so a key held during the switch does not reach the
    * new screen. serviceRepaints makes the first paint happen before this returns.
    */
   public final void switchScreen(int s, int param) {
      KeyState.reset();
      if (this.currentScreen != null) {
         this.currentScreen.dispose();
      }

      this.currentScreen = null;
      Timing.relax();
      switch (s) {
         case 1:
            this.currentScreen = new SplashScreen(this, param);
            break;
         case 2:
            this.currentScreen = new MenuScreen(this, param);
            break;
         case 3:
            this.currentScreen = new PlayScene(this, param);
            break;
         default:
            break;
      }

      this.currentScreen.enter();
      KeyState.reset();
      this.repaint();
      this.serviceRepaints();
   }

   public final void shutdown() {
      try {
         // Disposes the screen and stops the music before the MIDlet is destroyed.
         this.currentScreen.dispose();
         Timing.relax();
         if (soundPlayer != null) {
            soundPlayer.shutdown();
            soundPlayer = null;
         }

         this.stopThread();
         this.midlet.destroyApp(true);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * A key goes to the pending text handler first. Otherwise it only dismisses a showing message,
    * and the key itself is not recorded. Otherwise it goes to KeyState for the next tick.
    */
   public final void keyPressed(int k) {
      if (GameState.pending) {
         keyHandler.handleKey(k);
      } else if (showingMessage) {
         showingMessage = false;
      } else {
         KeyState.pressKey(k);
      }
   }

   public final void keyReleased(int k) {
      KeyState.releaseKey(k);
   }

   /**
    * The platform calls hideNotify and showNotify when the canvas leaves or regains the display,
    * so the current screen is paused and resumed with it.
    */
   public final void hideNotify() {
      try {
         this.pauseGame();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void showNotify() {
      try {
         this.resumeGame();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   private void pauseGame() {
      if (this.currentScreen != null) {
         this.currentScreen.pause();
      }
   }

   private void resumeGame() {
      if (this.currentScreen != null) {
         this.currentScreen.resume();
      }

      // Repaints at once on resume so the display is restored before the next loop pass.
      this.repaint();
      this.serviceRepaints();
   }

   /**
    * Each array is {x, y, width, height}. The test compares the distance between centres with the
    * summed half-sizes on each axis. Halving with >>1 drops a pixel from odd sizes. For
    * a={0,0,10,10} and b={10,0,10,10} the centres are 5 and 15, a gap of 10 <= 10, so rectangles
    * that only touch count as overlapping.
    */
   public static boolean overlaps(int[] a, int[] b) {
      int aW = a[2] >> 1;
      int aH = a[3] >> 1;
      int bW = b[2] >> 1;
      int bH = b[3] >> 1;
      int aX = a[0] + aW;
      int aY = a[1] + aH;
      int bX = b[0] + bW;
      int bY = b[1] + bH;
      int dw = aW + bW;
      int dh = aH + bH;
      return MathUtil.abs(bX - aX) <= dw && MathUtil.abs(bY - aY) <= dh;
   }

   public static void drawArrow(Graphics g, int i, int x, int y, int align) {
      DrawUtil.drawRegion(g, arrowImage, arrowW * i, 0, arrowW, arrowH, x, y, align);
   }

   public static final void drawBackground(Graphics g) {
      int w = backgroundImage.getWidth();
      int h = backgroundImage.getHeight();
      int ww = 240;
      int hh = 320;
      // One extra column and row cover any remainder. With a 64-pixel-wide tile, 240/64+1 = 4
      // columns reach 256 pixels.
      int cols = ww / w + 1;
      int rows = hh / h + 1;

      for (int i = 0; i < cols; i++) {
         for (int j = 0; j < rows; j++) {
            DrawUtil.drawRegion(g, backgroundImage, 0, 0, w, h, w * i, h * j, 20);
         }
      }

      DrawUtil.resetClip(g);
   }

   public static void drawBox(
      Graphics g, int contentWi, int contentHe, int x, int y, int cStartX, int cStartY, int cEndX, int cEndY, boolean topArrow, boolean bottomArrow, int ax, int ay, int by
   ) {
      // Top and bottom edges: contentWi pieces of boxSize width from cStartX, the bottom row drawn
      // at y+cEndY with anchor 36 (BOTTOM|LEFT) and transform 1.
      for (int i = 0; i < contentWi; i++) {
         DrawUtil.drawRegion(g, frameImage, 0, boxSourceY, boxSize, bodyH, cStartX + i * boxSize, y, 20);
         DrawUtil.resetClip(g);
         DrawUtil.drawRegionAligned(g, frameImage, 0, boxSourceY, boxSize, bodyH, 1, cStartX + i * boxSize, y + cEndY, 36);
         DrawUtil.resetClip(g);
      }

      // Left and right edges: contentHe pieces stepping down from cStartY, the right side anchored
      // 24 (TOP|RIGHT) at x+cEndX.
      for (int i = 0; i < contentHe; i++) {
         DrawUtil.drawRegionAligned(g, frameImage, 0, boxSourceY, boxSize, bodyH, 6, x, cStartY + i * boxSize, 20);
         DrawUtil.resetClip(g);
         DrawUtil.drawRegionAligned(g, frameImage, 0, boxSourceY, boxSize, bodyH, 5, x + cEndX, cStartY + i * boxSize, 24);
         DrawUtil.resetClip(g);
      }

      // The corners are drawn after the edges so they sit over the edge pieces' ends, anchored to
      // the four outer points x, x+cEndX, y and y+cEndY.
      DrawUtil.drawRegion(g, frameImage, 0, 0, boxCornerSize, boxSourceY, x, y, 20);
      DrawUtil.resetClip(g);
      DrawUtil.drawRegionAligned(g, frameImage, 0, 0, boxCornerSize, boxSourceY, 2, x + cEndX, y, 24);
      DrawUtil.resetClip(g);
      DrawUtil.drawRegionAligned(g, frameImage, 0, 0, boxCornerSize, boxSourceY, 1, x, y + cEndY, 36);
      DrawUtil.resetClip(g);
      DrawUtil.drawRegionAligned(g, frameImage, 0, 0, boxCornerSize, boxSourceY, 3, x + cEndX, y + cEndY, 40);
      DrawUtil.resetClip(g);
      // The up arrow (frame 0) sits above ay with anchor 33, HCENTER|BOTTOM. The down arrow (frame
      // 1) hangs below by with anchor 17, HCENTER|TOP.
      if (topArrow) {
         drawArrow(g, 0, ax, ay, 33);
      }

      if (bottomArrow) {
         drawArrow(g, 1, ax, by, 17);
      }
   }
}
