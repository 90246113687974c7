/*
 * Static rules that limit a doctor's walk to a patient: one tests whether the distance has shrunk
 * enough, the other decides when to give up.
 */
package com.obvalor.zombieapocalypse.human.medical;

public final class HumanMedicalApproachPolicy {
    public static final int MAX_APPROACH_TICKS = 600;
    public static final int STALL_TICKS = 160;
    public static final int MAX_FAILED_NAVIGATION_REQUESTS = 4;
    public static final int NAVIGATION_RETRY_TICKS = 16;
    public static final int PATIENT_RETRY_COOLDOWN_TICKS = 300;
    public static final double MIN_PROGRESS_BLOCKS = 0.35D;

    private HumanMedicalApproachPolicy() {}

    /**
     * Both distances must be finite and the drop must be at least 0.35; e.g. 5.0 to 4.6 counts,
     * 5.0 to 4.8 does not.
     */
    public static boolean madeProgress(double previousDistance, double newDistance) {
        return Double.isFinite(previousDistance)
                && Double.isFinite(newDistance)
                && previousDistance - newDistance >= MIN_PROGRESS_BLOCKS;
    }

    /**
     * Any one limit aborts: 600 total ticks, 160 stalled ticks, or 4 failed navigation requests.
     */
    public static boolean shouldAbort(int elapsedTicks, int stalledTicks, int failedNavigationRequests) {
        return elapsedTicks >= MAX_APPROACH_TICKS
                || stalledTicks >= STALL_TICKS
                || failedNavigationRequests >= MAX_FAILED_NAVIGATION_REQUESTS;
    }
}
