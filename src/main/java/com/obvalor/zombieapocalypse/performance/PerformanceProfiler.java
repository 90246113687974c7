/*
 * Times named actions and accumulates per-bucket statistics in one shared map guarded by a single
 * lock: sample count, saturating total, peak, last value and an exponentially weighted average.
 * Callers wrap work in profile or pass durations to record. snapshot copies the stats for
 * reporting, and compactTop formats the heaviest buckets. domainPressure turns fixed groups of
 * bucket ids into a load state through AdaptiveSubsystemPolicy. The number of buckets is capped.
 */
package com.obvalor.zombieapocalypse.performance;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Collects per-bucket timing statistics; works together with {@link PerformanceProfilerPolicy}.
 */
public final class PerformanceProfiler {
    private static final Object LOCK = new Object();
    /**
     * Insertion order keeps buckets in first-recorded order while they are held here.
     */
    private static final Map<String, MutableStat> STATS = new LinkedHashMap<>();

    private PerformanceProfiler() {
    }

    public static void profile(String id, Runnable action) {
        long start = System.nanoTime();
        try {
            action.run();
        } finally {
            // The finally block records the elapsed time even when the action throws, and the
            // exception still propagates.
            record(id, System.nanoTime() - start);
        }
    }

    public static <T> T profile(String id, Supplier<T> action) {
        long start = System.nanoTime();
        try {
            return action.get();
        } finally {
            record(id, System.nanoTime() - start);
        }
    }

    public static void record(String id, long nanos) {
        // Null or blank ids and negative durations are ignored.
        if (id == null || id.isBlank() || nanos < 0L) {
            return;
        }
        synchronized (LOCK) {
            MutableStat stat = STATS.get(id);
            if (stat == null) {
                // Once 96 buckets exist, new ids are discarded silently while existing buckets
                // keep updating.
                if (STATS.size() >= PerformanceProfilerPolicy.MAX_BUCKETS) {
                    return;
                }
                stat = new MutableStat();
                STATS.put(id, stat);
            }
            // Both the sample count and the total saturate at Long.MAX_VALUE instead of wrapping
            // negative.
            if (stat.samples < Long.MAX_VALUE) {
                stat.samples++;
            }
            stat.totalNanos = Long.MAX_VALUE - stat.totalNanos < nanos
                    ? Long.MAX_VALUE
                    : stat.totalNanos + nanos;
            stat.lastNanos = nanos;
            if (nanos > stat.maxNanos) {
                stat.maxNanos = nanos;
            }
            // The first sample seeds the average directly, and each later sample moves it 10%
            // toward the new value. For example, an average of 2,000,000 ns and a 12,000,000 ns
            // sample give 1,800,000 + 1,200,000 = 3,000,000 ns.
            stat.ewmaNanos = stat.samples == 1L ? nanos : stat.ewmaNanos * 0.90d + nanos * 0.10d;
        }
    }

    public static boolean shouldSampleInfectedAi(long gameTime, int entityId) {
        return PerformanceProfilerPolicy.sampleInfectedAi(gameTime, entityId);
    }

    public static Snapshot snapshot() {
        synchronized (LOCK) {
            Map<String, Stat> copy = new LinkedHashMap<>();
            // Freezing every bucket under the lock gives a consistent copy; Map.copyOf then
            // returns an unmodifiable map without the insertion order.
            STATS.forEach((id, stat) -> copy.put(id, stat.freeze()));
            return new Snapshot(Map.copyOf(copy));
        }
    }

    public static AdaptiveLoadPolicy.State domainPressure(AdaptiveSubsystemPolicy.Domain domain) {
        if (domain == null) {
            return AdaptiveLoadPolicy.State.NORMAL;
        }
        synchronized (LOCK) {
            // The sensory and observation domains take the most severe state across their listed
            // buckets, and a bucket never recorded counts as NORMAL.
            return switch (domain) {
                case INFECTED_AI -> bucketPressure("infected.ai_step");
                case HUMAN_AI -> bucketPressure("runtime.human_encounters");
                case SENSORY -> {
                    AdaptiveLoadPolicy.State state = bucketPressure("runtime.noise_processing");
                    state = AdaptiveLoadPolicy.max(state, bucketPressure("runtime.scent"));
                    state = AdaptiveLoadPolicy.max(state, bucketPressure("runtime.scent_suppression"));
                    state = AdaptiveLoadPolicy.max(state, bucketPressure("runtime.sensory_warfare"));
                    yield AdaptiveLoadPolicy.max(state, bucketPressure("runtime.movement_noise"));
                }
                case OBSERVATION -> {
                    AdaptiveLoadPolicy.State state = bucketPressure("runtime.infestation_hotspots");
                    state = AdaptiveLoadPolicy.max(state, bucketPressure("runtime.horde_atmosphere"));
                    state = AdaptiveLoadPolicy.max(state, bucketPressure("runtime.threat_feedback"));
                    yield AdaptiveLoadPolicy.max(state, bucketPressure("runtime.migration_players"));
                }
            };
        }
    }

    /**
     * This reads the shared map without locking, so callers must already hold LOCK, as
     * domainPressure does.
     */
    private static AdaptiveLoadPolicy.State bucketPressure(String id) {
        MutableStat stat = STATS.get(id);
        return stat == null
                ? AdaptiveLoadPolicy.State.NORMAL
                : AdaptiveSubsystemPolicy.profilerState(stat.samples, stat.ewmaNanos / 1_000_000.0d);
    }

    public static void reset() {
        synchronized (LOCK) {
            STATS.clear();
        }
    }

    public static String compactTop(int limit) {
        List<Map.Entry<String, Stat>> entries = new ArrayList<>(snapshot().stats().entrySet());
        // Entries are sorted by smoothed time, highest first.
        entries.sort(Comparator.comparingDouble((Map.Entry<String, Stat> entry) -> entry.getValue().ewmaMs()).reversed());
        StringBuilder out = new StringBuilder();
        // A limit below 1 still shows one entry, and an empty profiler falls through to the
        // placeholder text.
        for (int i = 0; i < Math.min(Math.max(1, limit), entries.size()); i++) {
            if (i > 0) {
                out.append(" | ");
            }
            var entry = entries.get(i);
            out.append(entry.getKey())
                    .append('=')
                    .append(String.format(Locale.ROOT, "%.3fms", entry.getValue().ewmaMs()))
                    .append(" avg/")
                    .append(String.format(Locale.ROOT, "%.3f", entry.getValue().averageMs()))
                    .append(" peak/")
                    .append(String.format(Locale.ROOT, "%.3f", entry.getValue().maxMs()));
        }
        return out.isEmpty() ? "no samples yet" : out.toString();
    }

    public record Snapshot(Map<String, Stat> stats) {
        public Stat stat(String id) {
            // Unknown ids yield an all-zero Stat instead of null.
            return stats.getOrDefault(id, Stat.EMPTY);
        }
    }

    public record Stat(long samples, long totalNanos, long maxNanos, long lastNanos, double ewmaNanos) {
        static final Stat EMPTY = new Stat(0L, 0L, 0L, 0L, 0.0d);

        public double averageMs() {
            // Zero samples give 0 rather than dividing by zero.
            return samples <= 0L ? 0.0d : PerformanceProfilerPolicy.nanosToMillis(totalNanos) / samples;
        }

        public double maxMs() {
            return PerformanceProfilerPolicy.nanosToMillis(maxNanos);
        }

        public double lastMs() {
            return PerformanceProfilerPolicy.nanosToMillis(lastNanos);
        }

        public double ewmaMs() {
            return ewmaNanos / 1_000_000.0d;
        }
    }

    private static final class MutableStat {
        long samples;
        long totalNanos;
        long maxNanos;
        long lastNanos;
        double ewmaNanos;

        Stat freeze() {
            return new Stat(samples, totalNanos, maxNanos, lastNanos, ewmaNanos);
        }
    }
}
