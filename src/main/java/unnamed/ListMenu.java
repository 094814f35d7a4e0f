/*
 * Runs a menu panel through five states: wrapped text, a slide-in animation, a plain string list,
 * a selectable MenuItem list, and the cleared state after reset. showList and showMenu call layout
 * to size and centre a tiled box for the visible rows. On each call, paint draws that state's
 * background, overlays, rows, box and soft key labels. handleKeys turns key presses into
 * scrolling, selection and a returned action code. Animation counters, the role position and the
 * marquee offset live in static MenuScreen fields, and paint advances them itself.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListMenu
{
  public MenuScreen display = null;
  /**
   * 0 after reset, 1 from setText, 2 from startSlide, 3 from showList, 4 from showMenu; paint and
   * handleKeys branch on it.
   */
  private byte state = 0;
  /**
   * Holds MenuItems in state 4 and Strings in states 1 and 3; elements are cast according to the
   * current state, so the contents must match it.
   */
  private Vector items = null;
  private int itemCount = 0;
  /**
   * Row within the visible window; the chosen item is at scrollOffset + selectedIndex.
   */
  public int selectedIndex = 0;
  /**
   * First visible item; handleKeys keeps it between 0 and itemCount - visibleCount.
   */
  private int scrollOffset = 0;
  private int visibleCount = 0;

  private MenuItem leftSoftItem = null;

  private MenuItem rightSoftItem = null;

  private int panelWidth = 0;
  private int panelHeight = 0;
  private int columns = 0;
  private int rows = 0;
  private int contentX = 0;
  private int contentY = 0;
  private int arrowX = 0;
  private int topArrowY = 0;
  private int bottomArrowY = 0;
  private int textX = 0;
  private int firstRowY = 0;
  private int panelX = 0;
  private int panelY = 0;

  public ListMenu(MenuScreen display) {
    this.display = display;
    this.items = new Vector();
  }

  /**
   * Changes only the state; paint then plays the back animation and the role slide-in.
   */
  public final void startSlide(int mapId)
  {
    this.state = 2;
  }

  public final void setText(String text)
  {
    this.items = UiDraw.wrapText(text, GameCanvas.textRenderer, 230);
    this.state = 1;
  }

  /**
   * Call this after the addItem calls, because layout measures the labels present at that moment.
   */
  public final void showMenu() {
    this.state = 4;
    layout();
  }

  public final void addItem(MenuItem item)
  {
    this.items.addElement(item);
  }

  private int maxItemWidth() {
    int len = this.items.size();
    int max = 0;
    for (int i = 0; i < len; i++) {
      String str;
      int strWidth = TextMetrics.stringWidth(str = ((MenuItem)this.items.elementAt(i)).label);

      if (strWidth > max) {
        max = strWidth;
      }
    }
    return max;
  }

  /**
   * Rows and columns are rounded up to whole boxSize tiles: innerHeight 70 with boxSize 16 gives 4
   * remainder 6, so 5 rows.
   */
  private void layout()
  {
    this.itemCount = this.items.size();
    if (this.itemCount < MenuScreen.rowCount)
      this.visibleCount = this.itemCount;
    else
      this.visibleCount = MenuScreen.rowCount;
    int innerWidth;
    // A menu is as wide as its widest label plus 8 pixels; other states use the fixed message
    // width.
    if (this.state == 4)
      innerWidth = maxItemWidth() + 8;
    else {
      innerWidth = GameCanvas.messageX;
    }
    int innerHeight = this.visibleCount * MenuScreen.rowHeight;
    // boxSourceY is added above and below, and boxCornerSize on the left and right.
    this.panelHeight = (innerHeight + (GameCanvas.boxSourceY << 1));
    this.panelWidth = (innerWidth + (GameCanvas.boxCornerSize << 1));
    int rowRem = MathUtil.mod(innerHeight, GameCanvas.boxSize);
    int rowTiles = MathUtil.floorDiv(innerHeight, GameCanvas.boxSize);
    this.rows = (rowRem == 0 ? rowTiles : rowTiles + 1);
    int colRem = MathUtil.mod(innerWidth, GameCanvas.boxSize);
    int colTiles = MathUtil.floorDiv(innerWidth, GameCanvas.boxSize);
    this.columns = (colRem == 0 ? colTiles : colTiles + 1);
    // Centred on the 240-pixel screen, and vertically within the list area that starts panelSize +
    // 4 pixels down.
    this.panelX = ((240 - this.panelWidth) / 2);
    this.panelY = (MenuScreen.panelSize + 4 + (MenuScreen.listHeight - this.panelHeight) / 2);
    // Centres the tile grid on the panel; the offset is negative when the rounded-up grid is wider
    // than the panel.
    this.contentX = (this.panelX + (this.panelWidth - this.columns * GameCanvas.boxSize) / 2);
    this.contentY = (this.panelY + (this.panelHeight - this.rows * GameCanvas.boxSize) / 2);

    this.textX = 120;
    this.arrowX = 120;

    this.topArrowY = (this.panelY + GameCanvas.boxSourceY);
    this.bottomArrowY = (this.panelY + innerHeight + GameCanvas.boxSourceY);
    this.firstRowY = (this.panelY + GameCanvas.boxSourceY);
  }

  /**
   * Keeps the caller's vector itself, so a later reset empties that same vector.
   */
  public final void showList(Vector items)
  {
    this.state = 3;
    this.items = items;
    layout();
  }

  /**
   * Null is ignored; only reset clears a soft item.
   */
  public final void setLeftSoftItem(MenuItem item) {
    if (item != null) {
      this.leftSoftItem = item;
    }
  }

  public final void setRightSoftItem(MenuItem item) {
    if (item != null)
      this.rightSoftItem = item;
  }

  public final void setItemText(String text, int index)
  {
    ((MenuItem)this.items.elementAt(index)).setLabel(text);
  }

  /**
   * Draws one frame and moves the static MenuScreen animation counters on one step. Exceptions are
   * printed and swallowed.
   */
  public final void paint(Graphics g)
  {
    int bx;
    int by;
    try
    {
      boolean showLeft = (this.state == 1) || (this.state == 0);

      boolean showSlide = (this.state == 2) || (this.state == 3) || (this.state == 4);
      boolean showList = (this.state == 3) || (this.state == 4);
      boolean drawItems = this.state == 4;
      // by, set next, is (320 - margin) / 2 because subtraction binds tighter than the shift;
      // margin 40 gives 140, the centre line for state 1 text.
      bx = 0;
      by = 320 - MenuScreen.margin >> 1;
      // When GameCanvas.initialized is set, all background and overlay drawing is skipped.
      if (!GameCanvas.initialized) {
        if (showLeft)
        {
          DrawUtil.fillRect(g, 0, bx, bx, 240, 320);

          if (MenuScreen.screen == 0)
          {
            MenuScreen.drawMenuAt(MenuScreen.menuBackData, g, 0, 120, 160);
            // Runs 240 / width + 1 times so the last tile covers the leftover width: width 50
            // draws 5 tiles spanning 250 pixels.
            for (int i = 0; i <= 240 / MenuScreen.soundIcon.getWidth(); i++) {
              g.drawImage(MenuScreen.soundIcon, i * MenuScreen.soundIcon.getWidth(), by, 3);
            }

            MenuScreen.drawBanner(g, MenuScreen.buttonImage, "", "");
          }
        }
        else if (showSlide)
        {
          // Shows one menuBackData frame per call; the role image appears only once the last frame
          // is reached.
          MenuScreen.drawMenuAt(MenuScreen.menuBackData, g, MenuScreen.frameCounter, 120, 160);

          if (MenuScreen.frameCounter < MenuScreen.menuBackData.size() - 1) {
            MenuScreen.frameCounter += 1;
          }
          else
          {
            if (this.state == 2)
            {
              // While the role sits at the centre, roleBlinks counts up to 7, one per call; counts
              // 3 and 6 show roleImageAlt.
              if (MenuScreen.roleBlinks < 7)
              {
                if (MenuScreen.roleX == (240 - MenuScreen.roleImage.getWidth()) / 2)
                {
                  MenuScreen.roleBlinks += 1;
                  if (MenuScreen.roleBlinks % 3 == 0)
                    g.drawImage(MenuScreen.roleImageAlt, MenuScreen.roleX, 320 - MenuScreen.roleImageAlt.getHeight() + 5, 0);
                  else {
                    g.drawImage(MenuScreen.roleImage, MenuScreen.roleX, 320 - MenuScreen.roleImage.getHeight() + 5, 0);
                  }
                }
                else
                {
                  g.drawImage(MenuScreen.roleImage, MenuScreen.roleX, 320 - MenuScreen.roleImage.getHeight() + 5, 0);
                }

              }
              else
              {
                g.drawImage(MenuScreen.roleImage, MenuScreen.roleX, 320 - MenuScreen.roleImage.getHeight() + 5, 0);
              }

            }
            else
            {
              g.drawImage(MenuScreen.roleImage, MenuScreen.roleX, 320 - MenuScreen.roleImage.getHeight() + 5, 0);

              // In states 3 and 4 the canvas background is drawn after the role image.
              GameCanvas.drawBackground(g);
            }

            // Slides right 10 pixels per call, then snaps to the centre; width 100 gives centre
            // 70, reached in seven calls from 0.
            if (MenuScreen.roleX < (240 - MenuScreen.roleImage.getWidth()) / 2)
              MenuScreen.roleX += 10;
            else {
              MenuScreen.roleX = ((240 - MenuScreen.roleImage.getWidth()) / 2);
            }
          }

          // Screen 102 replaces the box with a page: cleared screen, grey bands at top and bottom,
          // the page image, and a caption whose string id is type39 + pageIndex.
          if (MenuScreen.screen == 102)
          {
            showList = false;
            DrawUtil.fillRect(g, 0, bx, bx, 240, 320);

            DrawUtil.fillRect(g, 5592405, bx, bx, 240, 50);
            DrawUtil.fillRect(g, 5592405, bx, 270, 240, 50);

            g.drawImage(MenuScreen.pageImages[MenuScreen.pageIndex], 240 - MenuScreen.pageImages[MenuScreen.pageIndex].getWidth() >> 1, 25, 0);

            Vector vLines = UiDraw.wrapText(GameCanvas.getString(ObjectTypes.type39 + MenuScreen.pageIndex), GameCanvas.textRenderer, GameCanvas.messageX);

            UiDraw.drawTextLinesPlain(g, vLines, GameCanvas.textRenderer, 120, 295, 33, 16777215);
          }
          else if ((MenuScreen.screen == 6) || (MenuScreen.screen == 8) || (MenuScreen.screen == 25))
          {
            // these screens draw no extra overlay
          }
          else if (MenuScreen.screen == 105)
          {
            // Marquee: the string moves left 5 pixels per call inside a clip with fontHeight
            // margins, then restarts at the right. With fontHeight 16 and a 300-pixel string it
            // scrolls until menuWidth is -284 or less, then jumps to 208.
            UiDraw.drawFrame(g, 0, 10, 240, GameCanvas.fontHeight * 2, 262145);

            g.setClip(GameCanvas.fontHeight, 10, 240 - GameCanvas.fontHeight * 2, GameCanvas.fontHeight * 2);

            g.setColor(16777215);

            g.drawString(GameCanvas.getString(ObjectTypes.type18), MenuScreen.menuWidth, 10 + GameCanvas.fontHeight / 2, 0);

            if (MenuScreen.menuWidth > -TextMetrics.stringWidth(GameCanvas.getString(ObjectTypes.type18)) + GameCanvas.fontHeight)
              MenuScreen.menuWidth -= 5;
            else {
              MenuScreen.menuWidth = (240 - GameCanvas.fontHeight * 2);
            }
            g.setClip(0, 0, 240, 320);
          }
          else if (MenuScreen.screen == 106)
          {
            // Same marquee as screen 105, with the type19 string.
            UiDraw.drawFrame(g, 0, 10, 240, GameCanvas.fontHeight * 2, 262145);

            g.setClip(GameCanvas.fontHeight, 10, 240 - GameCanvas.fontHeight * 2, GameCanvas.fontHeight * 2);

            g.setColor(16777215);

            g.drawString(GameCanvas.getString(ObjectTypes.type19), MenuScreen.menuWidth, 10 + GameCanvas.fontHeight / 2, 0);

            if (MenuScreen.menuWidth > -TextMetrics.stringWidth(GameCanvas.getString(ObjectTypes.type19)) + GameCanvas.fontHeight)
              MenuScreen.menuWidth -= 5;
            else {
              MenuScreen.menuWidth = (240 - GameCanvas.fontHeight * 2);
            }
            g.setClip(0, 0, 240, 320);
          }
          else if (MenuScreen.screen == 107)
          {
            UiDraw.drawFrame(g, 0, 10, 240, GameCanvas.fontHeight * 2, 262145);

            g.setClip(GameCanvas.fontHeight, 10, 240 - GameCanvas.fontHeight * 2, GameCanvas.fontHeight * 2);

            g.setColor(16777215);

            g.drawString(GameCanvas.getString(ObjectTypes.type20), MenuScreen.menuWidth, 10 + GameCanvas.fontHeight / 2, 0);

            if (MenuScreen.menuWidth > -TextMetrics.stringWidth(GameCanvas.getString(ObjectTypes.type20)) + GameCanvas.fontHeight)
              MenuScreen.menuWidth -= 5;
            else {
              MenuScreen.menuWidth = (240 - GameCanvas.fontHeight * 2);
            }
            g.setClip(0, 0, 240, 320);
          }
          else if (MenuScreen.screen == 108)
          {
            // Same marquee with the type21 string, in a clip three font heights tall.
            UiDraw.drawFrame(g, 0, 10, 240, GameCanvas.fontHeight * 2, 262145);

            g.setClip(GameCanvas.fontHeight, 10, 240 - GameCanvas.fontHeight * 2, GameCanvas.fontHeight * 3);

            g.setColor(16777215);

            g.drawString(GameCanvas.getString(ObjectTypes.type21), MenuScreen.menuWidth, 10 + GameCanvas.fontHeight / 2, 0);

            if (MenuScreen.menuWidth > -TextMetrics.stringWidth(GameCanvas.getString(ObjectTypes.type21)) + GameCanvas.fontHeight)
              MenuScreen.menuWidth -= 5;
            else {
              MenuScreen.menuWidth = (240 - GameCanvas.fontHeight * 2);
            }
            g.setClip(0, 0, 240, 320);
          }

        }

      }
      else {
        DrawUtil.resetClip(g);
      }

      if (this.state == 1) {
        UiDraw.drawTextLinesPlain(g, this.items, GameCanvas.textRenderer, 120, by, 3, 16777215);
      }
      else if ((this.state == 3) || (this.state == 4)) {
        for (int i = 0; i < this.visibleCount; i++)
        {
          String label;
          if (this.state == 4)
            label = ((MenuItem)this.items.elementAt(this.scrollOffset + i)).label;
          else {
            label = (String)this.items.elementAt(this.scrollOffset + i);
          }
          int textY = this.firstRowY + MenuScreen.rowHeight * i;

          // The selected row gets an animated highlight: optionTick wraps after 100, and
          // optionFrame advances on ticks that are multiples of 3, looping back to 0.
          if ((drawItems) && 
            (this.selectedIndex == i)) {
            // Centres the 26-pixel highlight on the row; with fontHeight 16 it is drawn at textY -
            // 6.
            MenuScreen.drawMenuAt(MenuScreen.optionMenuData, g, MenuScreen.optionFrame, 120, textY - 1 - (26 - GameCanvas.fontHeight) / 2);
            if (MenuScreen.optionTick % 3 == 0) {
              if (MenuScreen.optionFrame < MenuScreen.optionMenuData.size() - 1)
                MenuScreen.optionFrame += 1;
              else {
                MenuScreen.optionFrame = 0;
              }
            }

            if (MenuScreen.optionTick < 100)
              MenuScreen.optionTick += 1;
            else {
              MenuScreen.optionTick = 0;
            }
          }

          if (this.state == 4) {
          }
          UiDraw.drawText(g, label, GameCanvas.textRenderer, this.textX, textY, 17, 16777215);
        }
      }

      if (showList)
      {
        boolean upArrow;
        boolean downArrow;
        // The up arrow shows when items are hidden above, the down arrow while scrollOffset +
        // visibleCount is below itemCount; 8 items, 5 visible, offset 3 show no down arrow.
        if (upArrow = this.scrollOffset > 0) {
          downArrow = this.scrollOffset + this.visibleCount < this.itemCount;
        }
        else {
          downArrow = this.scrollOffset + this.visibleCount < this.itemCount;
        }
        GameCanvas.drawBox(g, this.columns, this.rows, this.panelX, this.panelY, this.contentX, this.contentY, this.panelWidth, this.panelHeight, upArrow, downArrow, this.arrowX, this.topArrowY, this.bottomArrowY);
      }

      DrawUtil.resetClip(g);
      if (this.leftSoftItem != null) {
        // Labels sit on the bottom edge, using the x and anchor from display.world.
        UiDraw.drawText(g, this.leftSoftItem.label, GameCanvas.textRenderer, this.display.world.leftSoftX, 320, this.display.world.leftSoftAnchor | Graphics.BOTTOM, 16777215);
      }
      if (this.rightSoftItem != null) {
        UiDraw.drawText(g, this.rightSoftItem.label, GameCanvas.textRenderer, this.display.world.rightSoftX, 320, this.display.world.rightSoftAnchor | Graphics.BOTTOM, 16777215);
      }
      DrawUtil.resetClip(g);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns the action of a select or soft key, or -1 when none is chosen or an exception is
   * caught.
   */
  public final int handleKeys()
  {
    try
    {
      int result = -1;
      boolean moved = false;
      // Middle visible row; in state 4 the selection stays there while the list scrolls beneath
      // it.
      int half = this.visibleCount >> 1;
      int maxScroll = this.itemCount - this.visibleCount;

      // Up in a menu: if everything fits, only the selection moves. At the bottom, the selection
      // climbs to the middle row and then scrolling starts; between top and bottom only the view
      // scrolls. With 10 items and 5 visible, half is 2 and maxScroll 5.
      if (KeyState.isRepeating(1)) {
        if (this.state == 4) {
          if (maxScroll == 0) {
            if (this.selectedIndex > 0)
              this.selectedIndex -= 1;
          }
          else if (this.scrollOffset == maxScroll) {
            if (this.selectedIndex > half) {
              if (this.selectedIndex > 0)
                this.selectedIndex -= 1;
            }
            else if ((this.selectedIndex == half) && 
              (this.scrollOffset > 0)) {
              this.scrollOffset -= 1;
            }

          }
          else if (this.scrollOffset == 0) {
            if (this.selectedIndex > 0)
              this.selectedIndex -= 1;
          }
          else if (this.scrollOffset > 0) {
            this.scrollOffset -= 1;
          }
          // A menu move clears the key state; in other states the view just scrolls and the key
          // state is left alone.
          KeyState.reset();
        }
        else if (this.scrollOffset > 0) {
          this.scrollOffset -= 1;
        }

      }
      else if (KeyState.isRepeating(2)) {
        // Mirrors up: from the top, the selection moves to the middle row before scrolling; at the
        // bottom it moves on to the last row. A list that fits has maxScroll 0 and takes the first
        // branch.
        if (this.state == 4) {
          if (this.scrollOffset == maxScroll) {
            if (this.selectedIndex < this.visibleCount - 1)
              this.selectedIndex += 1;
          }
          else if (this.scrollOffset == 0) {
            if (this.selectedIndex < half)
              this.selectedIndex += 1;
            else if (this.selectedIndex == half) {
              this.scrollOffset += 1;
            }

          }
          else if (this.scrollOffset < maxScroll) {
            this.scrollOffset += 1;
          }
          KeyState.reset();
        }
        else if (this.scrollOffset < maxScroll) {
          this.scrollOffset += 1;
        }

      }
      else if (!KeyState.isDown(4))
      {
        // While key code 4 or 8 is down, no action is looked up and -1 is returned.
        if (!KeyState.isDown(8))
        {
          // Codes 262144 and 65536 both select. In a menu they return the highlighted item's
          // action, or the left soft item's action when that is -1. Otherwise they return the left
          // soft item's action.
          if (KeyState.isDown(262144)) {
            if (this.state == 4) {
              if ((result = ((MenuItem)this.items.elementAt(this.scrollOffset + this.selectedIndex)).action) == -1) {
                result = this.leftSoftItem.action;
              }
            }
            else if (this.leftSoftItem != null)
              result = this.leftSoftItem.action;
            else {
              result = -1;
            }
            KeyState.reset();
          }
          else if (KeyState.isDown(65536)) {
            if (this.state == 4) {
              if ((result = ((MenuItem)this.items.elementAt(this.scrollOffset + this.selectedIndex)).action) == -1) {
                result = this.leftSoftItem.action;
              }
            }
            else if (this.leftSoftItem != null)
              result = this.leftSoftItem.action;
            else {
              result = -1;
            }
            KeyState.reset();
          }
          else if (KeyState.isDown(131072)) {
            // Code 131072 returns the right soft item's action, or -1 when there is none.
            if (this.rightSoftItem != null)
              result = this.rightSoftItem.action;
            else {
              result = -1;
            }
            KeyState.reset();
          }
        }
      }return result;
    } catch (Exception e) {
      e.printStackTrace();
    }return -1;
  }

  private void clearLeftSoftItem()
  {
    this.leftSoftItem = null;
  }

  private void clearRightSoftItem()
  {
    this.rightSoftItem = null;
  }

  /**
   * Empties items in place, including a vector passed to showList, and returns to state 0 with no
   * soft items.
   */
  public final void reset()
  {
    try
    {
      this.selectedIndex = 0;
      this.scrollOffset = 0;
      if (this.items != null) {
        this.items.removeAllElements();
      }
      this.state = 0;
      clearLeftSoftItem();
      clearRightSoftItem();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
