// Stand-in for the host's net.minecraft.util.Mth: a plain stand-in, not the real class.
package net.minecraft.util;

public class Mth {
    private Mth() {
    }

    /** sin. */
    public static float m_14031_(float value) {
        // Exact Math.sin here; Minecraft reads a lookup table, so results differ slightly.
        return (float) Math.sin(value);
    }

    /** cos. */
    public static float m_14089_(float value) {
        // Same table difference as sin.
        return (float) Math.cos(value);
    }

    /** sqrt. */
    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    /** floor of a double, as int. */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** ceil of a float, as int. */
    public static int m_14167_(float value) {
        return (int) Math.ceil(value);
    }

    /** clamp(int). */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(float). */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(double). */
    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp(delta, start, end) for floats. */
    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** lerp(delta, start, end) for doubles. */
    public static double m_14139_(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** wrapDegrees: the angle brought into [-180, 180). */
    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /** atan2(y, x). */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    /** randomBetweenInclusive(random, min, max). */
    public static int m_216271_(RandomSource random, int min, int max) {
        return random.m_188503_(max - min + 1) + min;
    }
}
