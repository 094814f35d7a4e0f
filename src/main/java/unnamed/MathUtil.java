package unnamed;

import java.util.Random;

public final class MathUtil
{
    private static final Random rand = new Random();

    public static int abs(int a)
    {
        return a < 0 ? -a : a;
    }

    /** A random int in [0, n); 0 when n is not positive. */
    public static int random(int n)
    {
        if (n <= 0)
        {
            return 0;
        }
        return abs(rand.nextInt() % n);
    }

    /** A random int in [a, b], both ends included; a when b <= a. */
    public static int randomRange(int a, int b)
    {
        if (b <= a)
        {
            return a;
        }
        return a + random(b - a + 1);
    }

    public static boolean chance(int percent)
    {
        return random(100) < percent;
    }

    public static int divide(int a, int b)
    {
        return a / b;
    }

    public static int remainder(int a, int b)
    {
        return a % b;
    }

    /** The remainder in [0, b), also for negative a. */
    public static int mod(int a, int b)
    {
        return ((a % b) + b) % b;
    }

    /** The quotient rounded down, also for negative a. */
    public static int floorDiv(int a, int b)
    {
        return (a - mod(a, b)) / b;
    }

    public static int distance(int x1, int y1, int x2, int y2)
    {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** The angle in degrees [0, 360) from (x1, y1) toward (x2, y2): 0 is right, 90 is down. */
    public static int angleTo(int x1, int y1, int x2, int y2)
    {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int adx = abs(dx);
        int ady = abs(dy);
        int a = 0;
        while (a < 90 && ady * Math.cos(Math.toRadians(a)) - adx * Math.sin(Math.toRadians(a)) > 1e-9)
        {
            a++;
        }
        if (dx < 0)
        {
            a = 180 - a;
        }
        if (dy < 0)
        {
            a = 360 - a;
        }
        return mod(a, 360);
    }

    public static int directionTo(int x1, int y1, int x2, int y2)
    {
        return angleTo(x1, y1, x2, y2);
    }

    public static int offsetX(int angle, int r)
    {
        return (int) Math.floor(r * Math.cos(Math.toRadians(angle)) + 0.5);
    }

    public static int offsetY(int angle, int r)
    {
        return (int) Math.floor(r * Math.sin(Math.toRadians(angle)) + 0.5);
    }
}
