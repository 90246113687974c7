/*
 * Holds thresholds and pure checks for walker pack surges, screamer commits and runner flank
 * cooldown jitter; distances are squared so callers compare them with squared entity distances
 * directly.
 */
package com.obvalor.zombieapocalypse.entity.ai;

public final class InfectedVarietyPolicy {
    private InfectedVarietyPolicy(){}

    public static final double WALKER_SURGE_MIN_DISTANCE_SQR = 3.0 * 3.0;
    public static final double WALKER_SURGE_MAX_DISTANCE_SQR = 8.0 * 8.0;
    public static final int WALKER_SURGE_MIN_ALLIES = 2;
    public static final int LURKER_AMBUSH_BURST_TICKS = 60;
    public static final double SCREAMER_MIN_COMMIT_DISTANCE_SQR = 3.25 * 3.25;

    /**
     * Surges need the cooldown at or below zero, at least two conscious allies, and a target
     * between 3 and 8 blocks, both bounds inclusive.
     */
    public static boolean walkerCanPackSurge(int nearbyConscious, double targetDistanceSqr, int cooldownTicks) {
        return cooldownTicks <= 0 && nearbyConscious >= WALKER_SURGE_MIN_ALLIES
                && targetDistanceSqr >= WALKER_SURGE_MIN_DISTANCE_SQR
                && targetDistanceSqr <= WALKER_SURGE_MAX_DISTANCE_SQR;
    }
    public static boolean screamerCanCommit(double targetDistanceSqr, double maxScanRangeSqr) {
        return targetDistanceSqr >= SCREAMER_MIN_COMMIT_DISTANCE_SQR && targetDistanceSqr <= maxScanRangeSqr;
    }
    /** Deterministic desync; random0To18 is supplied by the goal's mob RNG. */
    public static int runnerFlankJitterTicks(int random0To18) {
        // Clamping to 0..18 keeps the result within 6..24 ticks; e.g. 25 gives 24 and -3 gives 6.
        int bounded = Math.max(0, Math.min(18, random0To18));
        return 6 + bounded;
    }
}
