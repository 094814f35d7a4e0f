/*
 * The tests check MathUtil's integer arithmetic. Angles are whole degrees with y pointing down,
 * and offsets along an angle are rounded cosine and sine. Distance is an integer. The random
 * helpers take bounds, and the division helpers come in floored and truncating forms. Each
 * expected value is written out or computed from java.lang.Math, so the tests need no game state.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The arithmetic the fights and the AI rest on (MathUtil, written from its callers). */
public class MathUtilTest
{
    @Test
    public void anglesPointAtTheTargetAndOffsetsFollowThem()
    {
        assertEquals(0, MathUtil.angleTo(0, 0, 10, 0));
        assertEquals("y grows downwards", 90, MathUtil.angleTo(0, 0, 0, 10));
        assertEquals(180, MathUtil.angleTo(0, 0, -10, 0));
        assertEquals(270, MathUtil.angleTo(0, 0, 0, -10));
        assertEquals(45, MathUtil.angleTo(5, 5, 15, 15));
        assertEquals(225, MathUtil.angleTo(0, 0, -7, -7));
        // directionTo and angleTo give the same angle for the same points.
        assertEquals(MathUtil.angleTo(3, 4, 90, -20), MathUtil.directionTo(3, 4, 90, -20));
        // -90 and 450 lie outside 0 to 359 yet still match Math's cosine and sine, so any int
        // angle is accepted.
        for (int a : new int[] { 0, 30, 90, 135, 200, 270, 359, -90, 450 })
        {
            double r = Math.toRadians(a);
            assertEquals(Math.round(8 * Math.cos(r)), MathUtil.offsetX(a, 8));
            assertEquals(Math.round(8 * Math.sin(r)), MathUtil.offsetY(a, 8));
        }
        // a step along the angle to a point goes toward it
        int a = MathUtil.angleTo(100, 250, 40, 290);
        assertTrue(MathUtil.offsetX(a, 4) < 0 && MathUtil.offsetY(a, 4) > 0);
        // dx 3 and dy 4 give the 3-4-5 triangle, so the distance is 5.
        assertEquals(5, MathUtil.distance(1, 1, 4, 5));
    }

    @Test
    public void rangesIncludeBothEnds()
    {
        boolean low = false, high = false;
        // After 2000 draws from five values, both ends are all but sure to appear, which shows
        // randomRange includes them. random(n) stays below n.
        for (int i = 0; i < 2000; i++)
        {
            int v = MathUtil.randomRange(-2, 2);
            assertTrue(v >= -2 && v <= 2);
            low |= v == -2;
            high |= v == 2;
            int r = MathUtil.random(3);
            assertTrue(r >= 0 && r < 3);
        }
        assertTrue(low && high);
        assertEquals("an empty range gives its start", 7, MathUtil.randomRange(7, 7));
        // A reversed range also gives its start, not a value between 3 and 7.
        assertEquals(7, MathUtil.randomRange(7, 3));
        assertEquals(0, MathUtil.random(0));
        assertFalse(MathUtil.chance(0));
        assertTrue(MathUtil.chance(100));
    }

    @Test
    public void divisionRoundsDownAndModuloStaysPositive()
    {
        // floorDiv rounds down: -7/3 is -2.33, so the result is -3. mod then follows it: -3 * 3 +
        // 2 = -7.
        assertEquals(-3, MathUtil.floorDiv(-7, 3));
        assertEquals(2, MathUtil.floorDiv(7, 3));
        assertEquals(-1, MathUtil.floorDiv(-1, 200));
        assertEquals(2, MathUtil.mod(-7, 3));
        assertEquals(1, MathUtil.mod(7, 3));
        assertEquals(0, MathUtil.mod(-9, 3));
        // divide and remainder truncate like Java's / and %: -2 * 3 + (-1) = -7.
        assertEquals(-2, MathUtil.divide(-7, 3));
        assertEquals(-1, MathUtil.remainder(-7, 3));
        assertEquals(4, MathUtil.abs(-4));
    }
}
