/*
 * Checks ListMenu's key handling and which level rows and challenge entry each kungfuLevel opens.
 * Keys are fed straight into KeyState and handleKeys' returned action is read directly, outside
 * the running game loop. Each test sets MenuScreen.rowCount, which bounds the visible rows, before
 * it builds its menus.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameDriver.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** The rules the menu jobs rest on: ListMenu's keys, and which levels and modes kungfuLevel opens. */
public class MenuRulesTest
{
    /** The frame tile size the canvas takes from box.png; its drawing plays no part here. */
    @Before
    public void boxTiles()
    {
        GameCanvas.boxSize = GameCanvas.boxSourceY = GameCanvas.boxCornerSize = 8;
    }

    /** One frame of the game loop with a key pressed, then released. */
    private static int key(ListMenu m, int code)
    {
        // reset comes first so no key held from an earlier call counts. Each update commits the
        // press, then the release, so the next call starts with nothing held.
        KeyState.reset();
        KeyState.pressKey(code);
        KeyState.update();
        int action = m.handleKeys();
        KeyState.releaseKey(code);
        KeyState.update();
        return action;
    }

    private static int scroll(ListMenu m) throws Exception
    {
        Field f = ListMenu.class.getDeclaredField("scrollOffset");
        f.setAccessible(true);
        return f.getInt(m);
    }

    @Test
    public void itemMenuMovesOneRowPerPressScrollsAboutTheMiddleAndFallsBackToTheLeftSoftItem() throws Exception
    {
        // With five visible rows, selectedIndex stays in 0..4 and the list scrolls instead; the
        // list position is scrollOffset + selectedIndex.
        MenuScreen.rowCount = 5;
        ListMenu m = new ListMenu(null);
        for (int i = 0; i < 12; i++)
        {
            // Item 3 has action -1, so FIRE on it falls back to the left soft item's action 7.
            m.addItem(new MenuItem(m, "item" + i, i == 3 ? -1 : 100 + i));
        }
        m.setLeftSoftItem(new MenuItem(m, "ok", 7));
        m.setRightSoftItem(new MenuItem(m, "back", 8));
        m.showMenu();
        assertEquals(100, key(m, FIRE));
        for (int row = 1; row < 12; row++)
        {
            assertEquals(-1, key(m, DOWN));
            assertEquals(row, scroll(m) + m.selectedIndex);
            assertTrue(m.selectedIndex < 5);
            assertEquals("the item's action", row == 3 ? 7 : 100 + row, key(m, FIRE));
        }
        // Twelve items in five rows: item 11 leaves the scroll at 7 with the highlight on row 4 (7
        // + 4 = 11).
        assertEquals("scrolled while the highlight stayed in the middle", 7, scroll(m));
        key(m, DOWN);
        // A further down at the last item changes nothing, so FIRE still gives 100 + 11.
        assertEquals("stops at the last item", 111, key(m, FIRE));
        assertEquals(111, key(m, LSK));
        assertEquals(8, key(m, RSK));
        for (int row = 10; row >= 0; row--)
        {
            key(m, UP);
            assertEquals(row, scroll(m) + m.selectedIndex);
        }
        key(m, UP);
        assertEquals(0, scroll(m) + m.selectedIndex);
        // From item 0, three presses of 8 reach item 3, whose -1 action makes the left soft key
        // return 7.
        for (int i = 0; i < 3; i++)
        {
            key(m, Canvas.KEY_NUM8);
        }
        assertEquals("2/8 move like up/down; -1 falls back to the left soft item", 7, key(m, LSK));
        KeyState.pressKey(LEFT);
        KeyState.pressKey(FIRE);
        KeyState.update();
        assertEquals("left/right block OK on that frame", -1, m.handleKeys());
        // Clears LEFT and FIRE so nothing stays held.
        KeyState.reset();
    }

    @Test
    public void textScreenScrollsWhileHeldAndGivesItsSoftKeysActions() throws Exception
    {
        MenuScreen.rowCount = 4;
        ListMenu m = new ListMenu(null);
        Vector lines = new Vector();
        for (int i = 0; i < 10; i++)
        {
            lines.addElement("line" + i);
        }
        m.showList(lines);
        KeyState.reset();
        KeyState.pressKey(DOWN);
        // DOWN stays held, so each update and handleKeys moves one line. Frame 9 would reach 9,
        // but the scroll stops at 6.
        for (int frame = 1; frame <= 9; frame++)
        {
            KeyState.update();
            m.handleKeys();
            assertEquals("a line a frame, up to the last page", Math.min(frame, 6), scroll(m));
        }
        KeyState.releaseKey(DOWN);
        KeyState.update();
        m.handleKeys();
        assertEquals("stops when released", 6, scroll(m));
        // Two frames with UP held take the scroll from 6 to 4.
        KeyState.pressKey(UP);
        KeyState.update();
        m.handleKeys();
        KeyState.update();
        m.handleKeys();
        assertEquals(4, scroll(m));
        KeyState.releaseKey(UP);
        // showList sets no soft items, so FIRE and RSK return -1 until they are set; after that,
        // FIRE acts as the left soft key.
        assertEquals("no left soft item", -1, key(m, FIRE));
        assertEquals(-1, key(m, RSK));
        m.setLeftSoftItem(new MenuItem(m, "yes", 10));
        m.setRightSoftItem(new MenuItem(m, "no", 4));
        assertEquals(10, key(m, FIRE));
        assertEquals(10, key(m, LSK));
        assertEquals(4, key(m, RSK));
    }

    @Test
    public void kungfuLevelOpensTheLevelsAndChallengeMode()
    {
        // Only the returned actions are compared here, not the labels.
        GameCanvas.strings = new String[0];
        MenuScreen.rowCount = 5;
        MenuScreen.menu = new ListMenu(null);
        // open[level] lists the level rows kungfuLevel opens. At kungfuLevel 2 rows 0 and 1 are
        // open, so row 2 returns notice 110 instead of briefing 25.
        int[][] open = { {}, { 0 }, { 0, 1 }, { 0, 1, 2 }, { 0, 1, 2 } };
        for (int level = 1; level <= 4; level++)
        {
            GameCanvas.kungfuLevel = level;
            for (int row = 0; row < 3; row++)
            {
                // Shown afresh for each row, so the selection starts at 0 and row downs reach the
                // row.
                MenuScreen.showScreen(5);
                for (int i = 0; i < row; i++)
                {
                    key(MenuScreen.menu, DOWN);
                }
                boolean isOpen = row < open[level].length;
                assertEquals("level " + (row + 1) + " at kungfuLevel " + level, isOpen ? 25 : 110, key(MenuScreen.menu, FIRE));
            }
            MenuScreen.showScreen(103);
            key(MenuScreen.menu, DOWN);
            // Challenge opens (105) only above kungfuLevel 3; otherwise row 1 of the mode menu
            // gives notice 111.
            assertEquals("challenge at kungfuLevel " + level, level > 3 ? 105 : 111, key(MenuScreen.menu, FIRE));
        }
    }
}
