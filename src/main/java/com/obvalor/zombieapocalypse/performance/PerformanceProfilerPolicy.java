/*
 * Arithmetic helpers for the profiler: the bucket cap, an infected-AI sampling gate, nanosecond
 * conversion and hit rate.
 */
package com.obvalor.zombieapocalypse.performance;

/** Pure policy for optional diagnostics. */
public final class PerformanceProfilerPolicy {
    public static final int INFECTED_AI_SAMPLE_MASK = 0xF;
    public static final int MAX_BUCKETS = 96;

    private PerformanceProfilerPolicy() {
    }

    public static boolean sampleInfectedAi(long gameTime, int entityId) {
        // Selects one in sixteen of the values of gameTime plus entityId, so each entity is
        // sampled every 16 ticks at an offset set by its id; id 3 is sampled when gameTime is 13
        // mod 16.
        return (((int) gameTime + entityId) & INFECTED_AI_SAMPLE_MASK) == 0;
    }

    public static double nanosToMillis(long nanos) {
        return Math.max(0L, nanos) / 1_000_000.0d;
    }

    public static double hitRate(long hits, long misses) {
        long lookups = Math.max(0L, hits) + Math.max(0L, misses);
        // Returns a percentage, so 3 hits and 1 miss give 75.0; negative inputs count as zero.
        return lookups == 0L ? 0.0d : Math.max(0L, hits) * 100.0d / lookups;
    }
}
