/*
 * Turns a profiler bucket's sample count and smoothed time in milliseconds into a load state. It
 * merges that state with a base state by taking the more severe of the two. It also gates optional
 * work so it runs on a cadence stretched by the state.
 */
package com.obvalor.zombieapocalypse.performance;

/**
 * Pure, subsystem-targeted load reduction based on measured profiler pressure.
 */
public final class AdaptiveSubsystemPolicy {
    public static final long MIN_SAMPLES = 8L;
    public static final double BUSY_EWMA_MS = 1.5d;
    public static final double STRESSED_EWMA_MS = 3.0d;
    public static final double EMERGENCY_EWMA_MS = 6.0d;

    public enum Domain {
        INFECTED_AI,
        HUMAN_AI,
        SENSORY,
        OBSERVATION
    }

    private AdaptiveSubsystemPolicy() {
    }

    public static AdaptiveLoadPolicy.State profilerState(long samples, double ewmaMs) {
        // Fewer than 8 samples, a non-finite value or a non-positive value all read as NORMAL, so
        // a new or empty bucket cannot escalate.
        if (samples < MIN_SAMPLES || !Double.isFinite(ewmaMs) || ewmaMs <= 0.0d) {
            return AdaptiveLoadPolicy.State.NORMAL;
        }
        if (ewmaMs >= EMERGENCY_EWMA_MS) {
            return AdaptiveLoadPolicy.State.EMERGENCY;
        }
        if (ewmaMs >= STRESSED_EWMA_MS) {
            return AdaptiveLoadPolicy.State.STRESSED;
        }
        if (ewmaMs >= BUSY_EWMA_MS) {
            return AdaptiveLoadPolicy.State.BUSY;
        }
        return AdaptiveLoadPolicy.State.NORMAL;
    }

    public static AdaptiveLoadPolicy.State combine(
            AdaptiveLoadPolicy.State base,
            AdaptiveLoadPolicy.State profiler
    ) {
        return AdaptiveLoadPolicy.max(base, profiler);
    }

    public static int optionalCadenceMultiplier(AdaptiveLoadPolicy.State state) {
        return switch (state) {
            case NORMAL -> 1;
            case BUSY -> 2;
            case STRESSED -> 3;
            case EMERGENCY -> 4;
        };
    }

    /**
     * A base cadence of zero or less is treated as 1. With cadence 5 under STRESSED the interval
     * is 15, so work runs on ticks 0, 15, 30 and so on, and floorMod keeps negative times on the
     * same grid.
     */
    public static boolean dueOptional(long gameTime, long baseCadence, AdaptiveLoadPolicy.State state) {
        long interval = Math.max(1L, baseCadence) * optionalCadenceMultiplier(state);
        return Math.floorMod(gameTime, interval) == 0L;
    }
}
