/*
 * Static helpers that bound balance settings and derive special-spawn shares, expected horde
 * cadence and infection risk, with special caps always held to 0.05..0.95.
 */
package com.obvalor.zombieapocalypse.balance;

public final class BalanceTuningPolicy {
    private BalanceTuningPolicy() {}

    public static double specialFractionCap(
        boolean scoutWave, double normalCap, double scoutCap
    ) {
        double configured = scoutWave ? scoutCap : normalCap;
        return clamp(configured, 0.05D, 0.95D);
    }

    public static double specialWeightScale(double specialTotal, double cap) {
        if (!Double.isFinite(specialTotal) || specialTotal <= 0.0D) return 1.0D;
        double boundedCap = clamp(cap, 0.05D, 0.95D);
        // Example: special weights totalling 0.6 with cap 0.3 give a factor of 0.5, bringing
        // specials down to the cap; totals at or under the cap keep a factor of 1.
        return specialTotal > boundedCap ? boundedCap / specialTotal : 1.0D;
    }

    public static double minimumWalkerShare(double cap) {
        return 1.0D - clamp(cap, 0.05D, 0.95D);
    }

    public static double expectedHordeCadenceMinutes(
        int intervalMinutes, double chance, double frequencyMultiplier
    ) {
        double effectiveChance = clamp(chance, 0.0D, 1.0D);
        if (effectiveChance <= 0.0D) return Double.POSITIVE_INFINITY;
        double effectiveFrequency = Math.max(0.10D, frequencyMultiplier);
        // Example: 30 minutes, chance 0.5 and frequency 2 give 30/2/0.5 = 30 minutes expected
        // between hordes; a frequency below 0.10 is raised to 0.10, and zero chance yields
        // infinity.
        return Math.max(1, intervalMinutes) / effectiveFrequency / effectiveChance;
    }

    public static double infectionExposureRisk(
        double baseChance, double exposureMultiplier
    ) {
        return clamp(
            Math.max(0.0D, baseChance) * Math.max(0.0D, exposureMultiplier),
            0.0D,
            1.0D
        );
    }

    private static double clamp(double value, double min, double max) {
        // Non-finite input falls back to the lower bound, so a NaN cap becomes 0.05.
        if (!Double.isFinite(value)) return min;
        return Math.max(min, Math.min(max, value));
    }
}
