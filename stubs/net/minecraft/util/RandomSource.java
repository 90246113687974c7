// Stand-in for the host's net.minecraft.util.RandomSource: a plain stand-in, not the real class.
package net.minecraft.util;

import java.util.Random;

/** A random source backed by java.util.Random. */
public class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    /** create(seed). */
    public static RandomSource m_216335_(long seed) {
        return new RandomSource(new Random(seed));
    }

    /** A new unseeded source. */
    public static RandomSource create() {
        return new RandomSource(new Random());
    }

    /** nextInt(bound). */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    /** nextLong. */
    public long m_188505_() {
        return random.nextLong();
    }

    /** nextBoolean. */
    public boolean m_188499_() {
        return random.nextBoolean();
    }

    /** nextFloat. */
    public float m_188501_() {
        return random.nextFloat();
    }

    /** nextDouble. */
    public double m_188500_() {
        return random.nextDouble();
    }

    /** nextGaussian. */
    public double m_188583_() {
        return random.nextGaussian();
    }
}
