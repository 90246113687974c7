package com.obvalor.zombieapocalypse.feedback;

/**
 * Pure threat-to-world-presence classification: 0 none, 1 warning, 2 severe.
 */
public final class WorldPresenceClassifier {
    private WorldPresenceClassifier() {
    }

    /**
     * Non-finite inputs fall back to defaults, and the maximum is never below 1 so the division is
     * safe. Example: threat 82 with a maximum of 100 normalizes to 0.82, which is severe
     * regardless of the warning threshold.
     */
    public static int threatBand(double threat, double warningThreshold, double maximumThreat, int previousBand) {
        double safeThreat = Double.isFinite(threat) ? Math.max(0.0, threat) : 0.0;
        double threshold = Double.isFinite(warningThreshold) ? Math.max(0.0, warningThreshold) : 0.0;
        double maximum = Double.isFinite(maximumThreat) ? Math.max(1.0, maximumThreat) : 1.0;
        double normalized = safeThreat / maximum;
        if (normalized >= 0.82) return 2;
        if (safeThreat >= threshold) return 1;
        // Hysteresis reduces flicker near the warning boundary: the previous band is kept
        // while the threat stays within 72% of the warning threshold.
        if (previousBand > 0 && safeThreat >= threshold * 0.72) return Math.min(2, previousBand);
        return 0;
    }
}
