/*
 * Stateless fatigue arithmetic: pressure is fatigue ticks divided by cycle length, and thresholds
 * on that ratio classify need and decide returning, resting and recovery. Each threshold has a
 * built-in floor or clamp, so config cannot push decisions below fixed minimums. It also supplies
 * the id-based starting value, the two-cycle cap, the per-tick activity gain and the squad guard
 * count.
 */
package com.obvalor.zombieapocalypse.human.fatigue;

import java.util.UUID;

public final class HumanFatiguePolicy {
    public enum FatigueNeed {
        RESTED,
        TIRED,
        FATIGUED,
        EXHAUSTED
    }

    private HumanFatiguePolicy() {}

    /**
     * For example, with a 1200-tick cycle, 900 ticks gives 0.75, which is FATIGUED.
     */
    public static FatigueNeed need(int fatigueTicks, int cycleTicks) {
        double ratio = pressure(fatigueTicks, cycleTicks);
        if (ratio >= 1.0D) return FatigueNeed.EXHAUSTED;
        if (ratio >= 0.72D) return FatigueNeed.FATIGUED;
        if (ratio >= 0.45D) return FatigueNeed.TIRED;
        return FatigueNeed.RESTED;
    }

    public static double pressure(int fatigueTicks, int cycleTicks) {
        // Negative fatigue reads as 0, and the cycle floor of 1 avoids division by zero.
        return Math.max(0, fatigueTicks) / (double) Math.max(1, cycleTicks);
    }

    /** Active danger, movement and tasks age the clock faster than idling. */
    public static int activityGain(boolean activeDanger, boolean moving, boolean activeTask) {
        // Gain runs from 1 when idle to 5 with all three flags (1+1+1+2).
        int gain = 1;
        if (moving) gain += 1;
        if (activeTask) gain += 1;
        if (activeDanger) gain += 2;
        return Math.min(5, gain);
    }

    public static boolean shouldReturnToCamp(int fatigueTicks, int cycleTicks, double threshold) {
        // Returning needs pressure of at least 0.55, or the config value if it is higher.
        return pressure(fatigueTicks, cycleTicks) >= Math.max(0.55D, threshold);
    }

    public static boolean shouldStartRest(int fatigueTicks, int cycleTicks, double threshold) {
        // Resting needs at least 0.65, so it never starts below the return floor.
        return pressure(fatigueTicks, cycleTicks) >= Math.max(0.65D, threshold);
    }

    public static boolean recoveredEnough(int fatigueTicks, int cycleTicks, double threshold) {
        // The threshold is clamped into 0.05 to 0.65: config 0.9 becomes 0.65 and config 0 becomes
        // 0.05.
        return pressure(fatigueTicks, cycleTicks) <= Math.max(0.05D, Math.min(0.65D, threshold));
    }

    /** Deterministically staggers actors from their id without using world random. */
    public static int initialFatigueAge(UUID id, int cycleTicks) {
        int cycle = Math.max(1, cycleTicks);
        // With a 1200-tick cycle the spread is 400, so the seed is 0 to 399; floorMod keeps
        // negative hashes non-negative.
        int spread = Math.max(1, cycle / 3);
        int hash = id == null ? 0 : Integer.rotateLeft(id.hashCode(), 7);
        return Math.floorMod(hash, spread);
    }

    /** Caps tracked fatigue at two cycles. */
    public static int maxTrackedTicks(int cycleTicks) {
        return Math.max(1, cycleTicks) * 2;
    }

    /** Squads never rest their only awake guard. Counts loaded members only. */
    public static int minimumAwakeGuards(int loadedSquadSize) {
        // A lone loaded member needs no guard and may always rest.
        return loadedSquadSize >= 2 ? 1 : 0;
    }
}
