/*
 * Shows a text page with soft-key labels, then runs a check and shows its outcome, switching
 * screens on the value of mode. open stores its arguments in GameState statics, resets scrolling
 * and returns the wrapped lines that the caller hands back to paint. The left soft key starts a
 * background thread that calls chooseState, which dispatches on GameState.code and maps the result
 * to a success, cancelled or failed screen. The right soft key, depending on the screen, leads to
 * clearFlags or setFlags, and both always clear GameState.pending and GameCanvas.initialized.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextPageScreen
{
    private GameState state = new GameState();
    /**
     * Screen selector: 0 progress, 1 paged text, 27 failed with result lines, 28 scrollable detail
     * text, 29 cancelled, 30 success.
     */
    private byte mode;
    private int leftKeyCode;
    private int rightKeyCode;
    private int screenWidth;
    private int screenHeight;
    private String[] lines;
    private int scrollOffset;
    /**
     * Number of text rows that fit before scrolling is needed; set by open.
     */
    private int visibleLines;

    public TextPageScreen()
    {
        mode = 1;
        leftKeyCode = -6;
        rightKeyCode = -7;
        screenWidth = 240;
        screenHeight = 320;
        scrollOffset = 0;
        visibleLines = 0;
    }

    /**
     * Sets mode back to 1 and scrollOffset back to 0 on every call, so reopening always starts at
     * the top of the first page.
     */
    public final String[] open(boolean flag, String text, byte kind, byte code)
    {
        GameState.pending = flag;
        GameState.kind = kind;
        GameState.code = code;
        mode = 1;
        scrollOffset = 0;
        // The height is taken as 320 here; with a 16 pixel font this gives 320 / 16 - 1 = 19 rows.
        visibleLines = 320 / GameCanvas.fontHeight - 1;
        GameCanvas.initialized = true;
        System.out.println(new StringBuffer().append("str : ").append(text).toString());

        return wrapText(text);
    }

    /**
     * The pages argument is only read in mode 1; the other screens draw fixed text or the lines
     * field.
     */
    public final void paint(Graphics g, String[] pages)
    {
        switch (mode)
        {
            case 0:
                paintProgress(g);
                break;

            case 1:
                paintPaged(g, pages);
                break;

            case 30:
                paintSuccess(g);
                break;

            case 29:
                paintCancelled(g);
                break;

            case 27:
                paintFailed(g);
                break;

            case 28:
                paintMore(g);
                break;

            default:
                break;
        }
    }

    /**
     * Modes 0 and 1 share onLeftKey; the result screens each have their own handler.
     */
    public final void handleKey(int keyCode)
    {
        switch (mode)
        {
            case 0:
                onLeftKey(keyCode);
                break;

            case 1:
                onLeftKey(keyCode);
                break;

            case 27:
                onMore(keyCode);
                break;

            case 28:
                onScroll(keyCode);
                break;

            case 29:
                onRightKey(keyCode);
                break;

            case 30:
                onRightKeyMore(keyCode);
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the thread started by onLeftKey, and sets mode 0 first so the progress screen paints
     * while the check is running.
     */
    private void chooseState()
    {
        mode = 0;

        // Stays -1 when GameState.code matches none of the cases, which then leads to the failed
        // screen.
        byte result = -1;

        switch (GameState.code)
        {
            case 1:
                result = state.check1(GameState.kind);
                break;

            case 2:
                result = state.check2(GameState.kind);
                break;

            case 3:
                result = state.check3(GameState.kind);
                break;

            case 11:
                result = state.check11(GameState.kind);
                break;

            default:
                break;
        }

        // 0 = success, 1 = cancelled, -1 and 2 = failed with result lines
        switch (result)
        {
            case -1:
                scrollOffset = 0;
                mode = 27;
                lines = GameState.resultLines;
                break;

            case 0:
                mode = 30;
                break;

            case 1:
                mode = 29;
                break;

            case 2:
                scrollOffset = 0;
                mode = 27;
                lines = GameState.resultLines;
                break;

            default:
                break;
        }
    }

    private void paintPaged(Graphics g, String[] pages)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        // The anchors come from MIDP Graphics: 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT, 17 is
        // TOP|HCENTER and 0 is treated as TOP|LEFT.
        g.drawString("\u7834\u89e3", 2, screenHeight - 2, 36);
        g.drawString("\u9000\u51fa", screenWidth - 2, screenHeight - 2, 40);

        // The paging hint appears only when the text has more rows than fit on screen.
        if (pages.length > visibleLines)
        {
            g.setColor(0xffaaaa);
            // Subtraction binds tighter than the shift, so the x value is (screenWidth -
            // textWidth) / 2, which centres the hint.
            g.drawString("8\u952e\u4e0b\u7ffb", screenWidth - TextMetrics.stringWidth("8\u952e\u4e0b\u7ffb") >> 1, screenHeight - GameCanvas.fontHeight, 36);
        }

        // The clip keeps the text out of the bottom two font rows, where the soft-key labels and
        // the hint are drawn.
        g.setClip(0, 0, screenWidth, screenHeight - GameCanvas.fontHeight * 2);
        g.setColor(0xffffff);

        for (int i = 0; i < pages.length; i++)
        {
            // When scrolled, row i shows entry i + scrollOffset, and rows past the end of the
            // array are skipped.
            if (pages.length > visibleLines)
            {
                if (i + scrollOffset < pages.length)
                {
                    g.drawString(pages[i + scrollOffset], 10, 2 + i * GameCanvas.fontHeight, 0);
                }
            }
            else
            {
                g.drawString(pages[i], 10, 2 + i * GameCanvas.fontHeight, 0);
            }
        }

        // Restores the full-screen clip so later drawing is not cut off.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void paintProgress(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u6b63\u5728\u7834\u89e3\u4fe1\u606f...", screenWidth / 2, screenHeight / 2 - 8, 17);
    }

    private void paintCancelled(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u7528\u6237\u53d6\u6d88\u7834\u89e3", screenWidth / 2, screenHeight / 2, 17);
        g.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 2, 40);
    }

    private void paintSuccess(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u7834\u89e3\u6210\u529f", screenWidth / 2, screenHeight / 2, 17);
        g.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 2, 40);
    }

    private void paintFailed(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u7834\u89e3\u5931\u8d25", screenWidth / 2, 10, 17);

        for (int i = 0; i < lines.length; i++)
        {
            g.drawString(lines[i], 10, 2 + i * GameCanvas.fontHeight, 0);
        }

        g.drawString("\u66f4\u591a", 2, screenHeight - 2, 36);
        g.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 2, 40);
    }

    private void paintMore(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("\u7834\u89e3\u66f4\u591a", screenWidth / 2, 10, 17);

        for (int i = 0; i < lines.length; i++)
        {
            // Scrolling is applied only when the lines overflow; otherwise every line is drawn in
            // place.
            if (!(lines.length > visibleLines))
            {
                g.drawString(lines[i], 10, 2 + i * GameCanvas.fontHeight, 0);
            }
            else if (i + scrollOffset < lines.length)
            {
                g.drawString(lines[i + scrollOffset], 10, 2 + i * GameCanvas.fontHeight, 0);
            }
        }

        g.drawString("\u4e0a/\u4e0b", 2, screenHeight - 2, 36);
        g.drawString("\u8fd4\u56de", screenWidth - 2, screenHeight - 2, 40);
    }

    /**
     * Also handles mode 0, so key presses reach this method while the progress screen is showing.
     */
    private void onLeftKey(int keyCode)
    {
        if (keyCode == leftKeyCode)
        {
            mode = 0;
            // The check runs on its own thread so the progress screen can paint
            (new Thread()
            {
                private final TextPageScreen screen;

                public final void run()
                {
                    TextPageScreen.resolveState(screen);
                }

                {
                    screen = TextPageScreen.this;
                }
            }).start();
        }
        else
        {
            switch (keyCode)
            {
                // -7 equals the default rightKeyCode, so in these modes the right key takes the
                // clearFlags path.
                case -7:
                    clearFlags(GameState.kind);
                    break;

                case -1:
                    if (scrollOffset > 0)
                    {
                        scrollOffset--;
                    }

                    break;

                case -2:
                    // The lower scroll bound uses GameCanvas.messages.length, not the length of
                    // the pages being painted.
                    if (scrollOffset + visibleLines < GameCanvas.messages.length)
                    {
                        scrollOffset++;
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The per-kind actions differ, but the two resets at the end run for every kind, including
     * ones that match no case.
     */
    private void clearFlags(byte code)
    {
        switch (code)
        {
            case 16:
                GameCanvas.musicOn = false;
                break;

            case 33:
                GameCanvas.fullscreen = false;
                break;

            case 24:
                PlayScene.player.setAction(-1);
                break;

            case 25:
                PlayScene.computeLayout();
                break;

            case 14:
                MenuScreen.showScreen(103);
                break;

            default:
                break;
        }

        GameState.pending = false;
        GameCanvas.initialized = false;
    }

    /**
     * Counterpart of clearFlags, used from the success screen; kinds 23 and 25 have actions here
     * but not in clearFlags.
     */
    private void setFlags(byte code)
    {
        switch (code)
        {
            case 16:
                GameCanvas.musicOn = true;
                PlayScene.player.resetAction();
                break;

            case 33:
                GameCanvas.fullscreen = true;
                break;

            case 23:
                PlayScene.player.resetAction();
                break;

            case 24:
                PlayScene.player.stopAction();
                break;

            case 25:
                GameState.resultReady = true;
                GameCanvas.showingMessage = false;
                break;

            // Stores activeValue = 1 through GameSaveStore before switching the canvas to screen
            // 3.
            case 14:
                GameCanvas.activeValue = 1;
                GameSaveStore.saveActive();
                GameCanvas.instance.setScreen(3);
                break;

            default:
                break;
        }

        GameState.pending = false;
        GameCanvas.initialized = false;
    }

    private void onRightKey(int keyCode)
    {
        if (keyCode == rightKeyCode)
        {
            clearFlags(GameState.kind);
        }
    }

    private void onRightKeyMore(int keyCode)
    {
        if (keyCode == rightKeyCode)
        {
            setFlags(GameState.kind);
        }
    }

    /**
     * The two key checks are independent; the left key switches to the detail screen and wraps
     * GameState.text, and scrollOffset keeps the 0 set by chooseState.
     */
    private void onMore(int keyCode)
    {
        if (keyCode == leftKeyCode)
        {
            mode = 28;
            lines = wrapText(GameState.text);
        }

        if (keyCode == rightKeyCode)
        {
            clearFlags(GameState.kind);
        }
    }

    private void onScroll(int keyCode)
    {
        switch (keyCode)
        {
            case -1:
                if (scrollOffset > 0)
                {
                    scrollOffset--;
                }

                break;

            case -2:
                // Stops once the last line is in the bottom visible row, so the screen never
                // scrolls past the end of lines.
                if (scrollOffset + visibleLines < lines.length)
                {
                    scrollOffset++;
                }

                break;

            default:
                break;
        }

        // Checked after the switch, so the right key also leaves this screen.
        if (keyCode == rightKeyCode)
        {
            clearFlags(GameState.kind);
        }
    }

    // Splits the text into fixed-length lines that fit the screen width
    private String[] wrapText(String text)
    {
        Vector v = new Vector();
        // With glyphWidth 10 this is 240 / 12 = 20 characters, so a 45-character text gives lines
        // of 20, 20 and 5; an empty text gives an empty array.
        int charPerLine = screenWidth / (GameCanvas.glyphWidth + 2);
        int total = text.length();

        int start = 0;

        while (start < total)
        {
            int end = start + charPerLine;

            if (end > total)
            {
                end = total;
            }

            v.addElement(text.substring(start, end));
            start += charPerLine;
        }

        String[] arr = new String[v.size()];
        int i = 0;

        for (int n = v.size(); i < n; i++)
        {
            arr[i] = (String)v.elementAt(i);
        }

        return arr;
    }

    /**
     * Static entry point used by the background thread in onLeftKey to run chooseState on this
     * screen.
     */
    public static void resolveState(TextPageScreen screen)
    {
        screen.chooseState();
    }
}
