/*
 * Gives a fixed list of five placement positions, the center first and then 24 blocks along +x,
 * -x, +z and -z, plus a bounded retry rule with the same limits as the large-structure staging.
 */
package com.obvalor.zombieapocalypse.structure;

import java.util.List;

/** Bounded placement candidates for small structures: the center and four offsets around it. */
public final class SmallStructureCandidatePolicy {
    public static final int MAX_TEMPORARY_RETRIES = 6;
    private static final int NEARBY_DISTANCE = 24;

    private SmallStructureCandidatePolicy() {}

    public static List<Site> sites(int centerX, int centerZ) {
        return List.of(new Site(centerX, centerZ),
                new Site(centerX + NEARBY_DISTANCE, centerZ),
                new Site(centerX - NEARBY_DISTANCE, centerZ),
                new Site(centerX, centerZ + NEARBY_DISTANCE),
                new Site(centerX, centerZ - NEARBY_DISTANCE));
    }

    public static boolean canRetry(int completedRetries) {
        // Allows completed-retry counts 0 through 5, and the matching delay runs from 200 to 700
        // ticks in 100-tick steps, capped after five.
        return completedRetries >= 0 && completedRetries < MAX_TEMPORARY_RETRIES;
    }

    public static long retryDelayTicks(int completedRetries) {
        return 200L + 100L * Math.min(5, Math.max(0, completedRetries));
    }

    public record Site(int x, int z) {}
}
