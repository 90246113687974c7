/*
 * Bounds the numbers behind structure infestation: pressures stay in 0–40, reoccupation delays in
 * 6,000–240,000 ticks, and a clear removes at most 30 and never more than is present.
 */
package com.obvalor.zombieapocalypse.structure.infestation;

public final class StructureInfestationBalancePolicy {
    private StructureInfestationBalancePolicy() {}

    public static double clampPressure(double value) {
        // NaN or infinite input yields 0 instead of a bound.
        if (!Double.isFinite(value)) return 0.0D;
        return Math.max(0.0D, Math.min(40.0D, value));
    }

    public static long clampReoccupationTicks(long ticks) {
        return Math.max(6_000L, Math.min(240_000L, ticks));
    }

    public static double clearReduction(double current, double requested) {
        if (!Double.isFinite(current) || current <= 0.0D) return 0.0D;
        if (!Double.isFinite(requested) || requested <= 0.0D) return 0.0D;
        return Math.min(current, Math.min(30.0D, requested));
    }

    public static boolean canReoccupy(long now, long protectedUntil) {
        // A negative protectedUntil counts as 0.
        return now >= Math.max(0L, protectedUntil);
    }
}
