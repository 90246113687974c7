/*
 * Maps a measured average tick time and an infected head count each onto one of four load states.
 * Both ladders are checked from the most severe threshold down, so the first threshold reached
 * wins. Callers merge the two results with max, and scaledBudget then shrinks a work budget by the
 * chosen state's scale.
 */
package com.obvalor.zombieapocalypse.performance;

/**
 * Pure degradation policy. Higher states multiply optional cadences and scale budgets down; this class
 * never touches Forge/Minecraft objects, callers supply measured tick time and infected counts.
 */
public final class AdaptiveLoadPolicy {
    /**
     * These are inclusive lower bounds: 79 infected stays NORMAL, 80 is BUSY, 130 is STRESSED, and
     * 180 or more is EMERGENCY.
     */
    public static final int POPULATION_BUSY = 80;
    public static final int POPULATION_STRESSED = 130;
    public static final int POPULATION_EMERGENCY = 180;

    /**
     * Declaration order matters because max compares ordinals, so states must stay listed from
     * least to most severe.
     */
    public enum State {
        NORMAL(1, 1.0d),
        BUSY(2, 0.78d),
        STRESSED(3, 0.58d),
        EMERGENCY(4, 0.40d);

        private final int cadenceMultiplier;
        private final double budgetScale;

        State(int cadenceMultiplier, double budgetScale) {
            this.cadenceMultiplier = cadenceMultiplier;
            this.budgetScale = budgetScale;
        }

        public int cadenceMultiplier() {
            return cadenceMultiplier;
        }

        public double budgetScale() {
            return budgetScale;
        }
    }

    public record Thresholds(double busyTickMs, double stressedTickMs, double emergencyTickMs) {
        public Thresholds {
            if (!Double.isFinite(busyTickMs)
                    || !Double.isFinite(stressedTickMs)
                    || !Double.isFinite(emergencyTickMs)) {
                throw new IllegalArgumentException("Tick thresholds must be finite");
            }
            // Equal thresholds are allowed; with busy and stressed both at 50, a 50 ms tick skips
            // BUSY and lands in STRESSED.
            if (busyTickMs < 1.0d || stressedTickMs < busyTickMs || emergencyTickMs < stressedTickMs) {
                throw new IllegalArgumentException("Tick thresholds must be ascending and positive");
            }
        }
    }

    private AdaptiveLoadPolicy() {
    }

    public static State tickState(double averageTickMs, Thresholds thresholds) {
        // NaN or infinite readings count as 0 ms and negative ones are clamped to 0, so a bad
        // measurement yields NORMAL rather than escalating.
        double measured = Double.isFinite(averageTickMs) ? Math.max(0.0d, averageTickMs) : 0.0d;
        if (measured >= thresholds.emergencyTickMs()) {
            return State.EMERGENCY;
        }
        if (measured >= thresholds.stressedTickMs()) {
            return State.STRESSED;
        }
        if (measured >= thresholds.busyTickMs()) {
            return State.BUSY;
        }
        return State.NORMAL;
    }

    public static State populationState(int infectedPopulation) {
        int population = Math.max(0, infectedPopulation);
        if (population >= POPULATION_EMERGENCY) {
            return State.EMERGENCY;
        }
        if (population >= POPULATION_STRESSED) {
            return State.STRESSED;
        }
        if (population >= POPULATION_BUSY) {
            return State.BUSY;
        }
        return State.NORMAL;
    }

    public static State max(State a, State b) {
        // On a tie the first argument is returned, which is the same constant either way.
        return a.ordinal() >= b.ordinal() ? a : b;
    }

    public static int scaledBudget(int baseBudget, State state) {
        if (baseBudget <= 0) {
            return baseBudget;
        }
        // The floor keeps a positive budget from rounding up, and the lower bound of 1 keeps it
        // from vanishing. A budget of 10 under BUSY gives floor(7.8) = 7, and a budget of 2 under
        // EMERGENCY gives floor(0.8) = 0, raised to 1. Zero or negative budgets pass through
        // unchanged.
        return Math.max(1, (int) Math.floor(baseBudget * state.budgetScale()));
    }
}
