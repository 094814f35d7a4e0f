/*
 * Three JUnit checks run after GameDriver.start boots the game once for the class. A plain
 * drawRegionAligned call must leave the clip at the full 240x320 image. wrapText must give a
 * too-wide character its own line. A TileLayer that has been made active must rebuild its buffer
 * when the view shrinks.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.BeforeClass;
import org.junit.Test;

/** The drawing rules that menus and play rest on: image regions, wrapped text and the map layer's buffer. */
public class DrawRulesTest
{
    @BeforeClass
    public static void boot()
    {
        GameDriver.start();
    }

    @Test
    public void anUnturnedRegionLeavesTheClipWholeForWhatIsDrawnNext()
    {
        Graphics g = Image.createImage(240, 320).getGraphics();
        DrawUtil.drawRegionAligned(g, Image.createImage(16, 16), 0, 0, 8, 8, Sprite.TRANS_NONE, 10, 10, Graphics.TOP | Graphics.LEFT);
        assertEquals(Arrays.asList(0, 0, 240, 320), Arrays.asList(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()));
    }

    /**
     * The timeout makes a wrap loop that never advances fail instead of hanging. The width w - 1
     * is narrower than one 'W'.
     */
    @Test(timeout = 10000)
    public void aCharWiderThanTheLineStandsOnALineOfItsOwn()
    {
        int w = TextMetrics.charWidth('W');
        assertEquals(Arrays.asList("W", "W"), UiDraw.wrapText("WW", GameCanvas.textRenderer, w - 1));
    }

    @Test
    public void anActiveMapLayerMakesItsBufferAtTheNewViewSize() throws Exception
    {
        TileLayer t = new TileLayer(null);
        t.setView(0, 0, 240, 320);
        t.setActive(true);
        t.setView(0, 0, 120, 160);
        // buffer is private, so it is read by reflection.
        Field f = TileLayer.class.getDeclaredField("buffer");
        f.setAccessible(true);
        Image buffer = (Image) f.get(t);
        assertEquals(Arrays.asList(120, 160), Arrays.asList(buffer.getWidth(), buffer.getHeight()));
    }
}
