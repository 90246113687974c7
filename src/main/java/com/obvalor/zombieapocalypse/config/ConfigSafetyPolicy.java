/*
 * Pure helpers that turn possibly misordered config numbers into usable effective values, plus the
 * ordering predicates the auditor checks against. Nothing here reads config or holds state.
 */
package com.obvalor.zombieapocalypse.config;

public final class ConfigSafetyPolicy {
    private ConfigSafetyPolicy() {
    }

    public static int effectiveMax(int min, int configuredMax) {
        return Math.max(min, configuredMax);
    }

    public static double effectiveMax(double min, double configuredMax) {
        return Math.max(min, configuredMax);
    }

    public static int orderedMiddle(int lower, int configuredMiddle) {
        // Forces the middle value at least one above the lower one: lower 5 with configured 3
        // gives 6.
        return Math.max(lower + 1, configuredMiddle);
    }

    public static int orderedUpper(int middle, int configuredUpper) {
        return Math.max(middle + 1, configuredUpper);
    }

    public static ProgressionDays progressionDays(int levelTwo, int levelThree, int levelFour) {
        // Level two is clamped to day 2 at the earliest, and each later level is pushed at least
        // one day past the one before. So (1, 1, 1) becomes (2, 3, 4), and (5, 10, 8) becomes (5,
        // 10, 11).
        int two = Math.max(2, levelTwo);
        int three = orderedMiddle(two, levelThree);
        int four = orderedUpper(three, levelFour);
        return new ProgressionDays(two, three, four);
    }

    /**
     * Equality counts as ordered, matching the min/max checks in the auditor.
     */
    public static boolean ordered(int min, int max) {
        return min <= max;
    }

    public static boolean ordered(double min, double max) {
        return min <= max;
    }

    public static boolean ascending(int lower, int middle, int upper) {
        return lower < middle && middle < upper;
    }

    public static int effectiveHordeReabstractDistance(int materializeDistance, int configuredReabstractDistance) {
        // Enforces a gap of at least 16 blocks: materialize 64 with configured 70 gives 80, while
        // configured 100 stays 100.
        return Math.max(configuredReabstractDistance, materializeDistance + 16);
    }

    public record ProgressionDays(int levelTwo, int levelThree, int levelFour) {
    }
}
