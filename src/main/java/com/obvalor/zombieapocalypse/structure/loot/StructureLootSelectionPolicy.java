/*
 * Computes a container fill probability, then decides each container by hashing world seed, packed
 * position and site salt, so identical inputs always give identical answers.
 */
package com.obvalor.zombieapocalypse.structure.loot;

/** Deterministically chooses which containers receive loot, without any random stream dependency. */
public final class StructureLootSelectionPolicy {
    private StructureLootSelectionPolicy() {}

    public static double fillRate(boolean large, boolean survivorCamp, double emptyChance) {
        double base = survivorCamp ? (large ? 0.80D : 0.95D) : (large ? 0.72D : 0.90D);
        if (!Double.isFinite(emptyChance)) return 0.0D;
        // Empty chance is clamped to 0..0.95; e.g. a large non-camp base of 0.72 with chance 0.5
        // gives 0.36.
        return base * (1.0D - Math.max(0.0D, Math.min(0.95D, emptyChance)));
    }

    public static boolean choose(long worldSeed, long packedPos, long siteSalt, double rate) {
        if (!Double.isFinite(rate) || rate <= 0.0D) return false;
        if (rate >= 1.0D) return true;
        long x = worldSeed
                ^ Long.rotateLeft(packedPos, 23)
                ^ Long.rotateLeft(siteSalt, 41)
                ^ 0x0060_2900_29A7L;
        // SplitMix64 finalizer
        x ^= x >>> 30;
        x *= 0xBF58476D1CE4E5B9L;
        x ^= x >>> 27;
        x *= 0x94D049BB133111EBL;
        x ^= x >>> 31;
        // The top 53 mixed bits scaled by 2^-53 give a value in [0,1), which is compared against
        // rate.
        return ((double) (x >>> 11) * 0x1.0p-53D) < rate;
    }
}
