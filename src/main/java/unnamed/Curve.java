package unnamed;

/** The grenade's arc: a speed that grows by a fixed pull each step. */
public final class Curve
{
    public static int sample(int v0, int a, int t)
    {
        return v0 + a * t;
    }

    public static int scale(int v, int k)
    {
        return v / k;
    }
}
