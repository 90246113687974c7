package com.obvalor.zombieapocalypse.discovery;

import java.util.Collection;
import java.util.Comparator;

/**
 * Pure policy helpers for the discovery system, kept separate from Minecraft
 * state.
 */
public final class DiscoveryPolicy {

    /**
     * Static-only utility; not meant to be instantiated.
     */
    private DiscoveryPolicy() {
    }

    /**
     * Returns the pending hint with the highest priority rather than the one
     * queued first; ties go to the later topic.
     */
    public static DiscoveryTopic next(Collection<DiscoveryTopic> pending) {
        // Returns null for null or empty input, which the caller treats as nothing to deliver.
        if (pending == null || pending.isEmpty()) {
            return null;
        }
        return pending.stream()
                .max(Comparator.comparingInt(DiscoveryTopic::priority)
                        .thenComparingInt(Enum::ordinal))
                .orElse(null);
    }

    /**
     * Both limits must be met: radius 14 blocks or more and intensity 0.20 or more; NaN and
     * infinite values never qualify.
     */
    public static boolean meaningfulNoise(double radius, float intensity) {
        return Double.isFinite(radius)
                && Float.isFinite(intensity)
                && radius >= 14.0D
                && intensity >= 0.20F;
    }

    /**
     * True when threat reaches 55% of the maximum; for example 11 of 20 is 0.55 and qualifies,
     * while a maximum of zero or less never does.
     */
    public static boolean highLocalPressure(double threat, double maximumThreat) {
        if (!Double.isFinite(threat) || !Double.isFinite(maximumThreat) || maximumThreat <= 0.0D) {
            return false;
        }
        return threat / maximumThreat >= 0.55D;
    }
}
