package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An animation set read from a .dat resource, drawn from the image beside it.
 * Big-endian: u16 F; F x { s16 srcX srcY w h drawX drawY bodyX bodyY bodyW bodyH atkX atkY atkW atkH };
 * u16 A; A x { u8 S; S x { s16 frameId, s16 duration } }.
 */
public class ItemList
{
    private Image image;
    private short[][] rects;
    public short[][] offsets;
    public short[][] bounds;
    public short[][] frameTable;
    public short[][] durationTable;

    public ItemList(String path, Image image)
    {
        this.image = image;
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            int count = in.readUnsignedShort();
            rects = new short[count][6];
            offsets = new short[count][4];
            bounds = new short[count][4];
            for (int f = 0; f < count; f++)
            {
                for (int i = 0; i < 6; i++)
                {
                    rects[f][i] = in.readShort();
                }
                for (int i = 0; i < 4; i++)
                {
                    offsets[f][i] = in.readShort();
                }
                for (int i = 0; i < 4; i++)
                {
                    bounds[f][i] = in.readShort();
                }
            }
            count = in.readUnsignedShort();
            frameTable = new short[count][];
            durationTable = new short[count][];
            for (int a = 0; a < count; a++)
            {
                int steps = in.readUnsignedByte();
                frameTable[a] = new short[steps];
                durationTable[a] = new short[steps];
                for (int s = 0; s < steps; s++)
                {
                    frameTable[a][s] = in.readShort();
                    durationTable[a][s] = in.readShort();
                }
            }
            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final int size()
    {
        return frameTable.length;
    }

    public final boolean isBlocked(int anim, int step)
    {
        return anim < 0 || anim >= frameTable.length || step < 0 || step >= frameTable[anim].length;
    }

    public final int frameWidth(int anim, int step)
    {
        return rects[frameTable[anim][step]][2];
    }

    public final int frameHeight(int anim, int step)
    {
        return rects[frameTable[anim][step]][3];
    }

    /** Draws a step with its pivot (the feet) at x, y; mirrored about the pivot. */
    public final void draw(Graphics g, int anim, int step, int x, int y, boolean mirrored)
    {
        short[] r = rects[frameTable[anim][step]];
        int dx = mirrored ? x - r[4] - r[2] : x + r[4];
        g.drawRegion(image, r[0], r[1], r[2], r[3], mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, dx, y + r[5], Graphics.TOP | Graphics.LEFT);
    }
}
