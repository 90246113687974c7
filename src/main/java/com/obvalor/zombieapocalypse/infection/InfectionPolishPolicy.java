/*
 * Pure scaling helpers for infection. Two map a difficulty band to multipliers for infection
 * chance and stage progression, and a null band yields the neutral 1.0. Two turn a stage's
 * progress ticks and its duration into a warning milestone or a fraction clamped to 0..1.
 */
package com.obvalor.zombieapocalypse.infection;

/**
 * Small, testable scaling rules used by the extended infection system.
 */
public final class InfectionPolishPolicy {
    private InfectionPolishPolicy() {}

    public enum DifficultyBand {
        PEACEFUL,
        EASY,
        NORMAL,
        HARD
    }

    public static double chanceMultiplier(DifficultyBand difficulty) {
        if (difficulty == null) return 1.0D;
        return switch (difficulty) {
            case PEACEFUL -> 0.70D;
            case EASY -> 0.85D;
            case NORMAL -> 1.0D;
            case HARD -> 1.15D;
        };
    }

    public static double progressionMultiplier(DifficultyBand difficulty) {
        if (difficulty == null) return 1.0D;
        return switch (difficulty) {
            case PEACEFUL -> 0.75D;
            case EASY -> 0.90D;
            case NORMAL -> 1.0D;
            case HARD -> 1.12D;
        };
    }

    /**
     * 0 = no extra warning, 1 = visible deterioration, 2 = advanced terminal warning.
     */
    public static int deteriorationMilestone(double progressTicks, long durationTicks) {
        // A non-positive duration or NaN or infinite progress yields 0, and negative progress
        // counts as 0. For example, 900 of 1000 ticks gives 0.9, so 2; 600 gives 0.6, so 1.
        if (durationTicks <= 0L || !Double.isFinite(progressTicks)) return 0;
        double fraction = Math.max(0.0D, progressTicks) / durationTicks;
        if (fraction >= 0.82D) return 2;
        if (fraction >= 0.52D) return 1;
        return 0;
    }

    public static double clampProgressFraction(double progressTicks, long durationTicks) {
        if (durationTicks <= 0L || !Double.isFinite(progressTicks)) return 0.0D;
        // Clamped on both sides, so 1500 of 1000 ticks gives 1.0 and -50 gives 0.0.
        return Math.max(0.0D, Math.min(1.0D, progressTicks / durationTicks));
    }
}
