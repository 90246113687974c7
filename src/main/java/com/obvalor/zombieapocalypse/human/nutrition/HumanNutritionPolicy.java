/*
 * Pure functions that turn ticks since the last meal into a pressure ratio and threshold
 * decisions. For example, 900 ticks over a 1200-tick interval gives 0.75, which is HUNGRY.
 * Configured thresholds can only raise the built-in floors of 0.55 and 0.80, never lower them.
 */
package com.obvalor.zombieapocalypse.human.nutrition;

import java.util.UUID;

public final class HumanNutritionPolicy {
    public enum FoodNeed { FED, PECKISH, HUNGRY, URGENT }

    private HumanNutritionPolicy() {
    }

    public static FoodNeed need(int foodTicks, int mealIntervalTicks) {
        double ratio = pressure(foodTicks, mealIntervalTicks);
        if (ratio >= 1.0D) return FoodNeed.URGENT;
        if (ratio >= 0.72D) return FoodNeed.HUNGRY;
        if (ratio >= 0.48D) return FoodNeed.PECKISH;
        return FoodNeed.FED;
    }

    public static double pressure(int foodTicks, int mealIntervalTicks) {
        // Negative ticks count as 0, and the interval is at least 1, so the division is always
        // defined.
        return Math.max(0, foodTicks) / (double) Math.max(1, mealIntervalTicks);
    }

    public static boolean shouldReturnToCamp(int foodTicks, int mealIntervalTicks, double threshold) {
        return pressure(foodTicks, mealIntervalTicks) >= Math.max(0.55D, threshold);
    }

    public static boolean emergencyShareAllowed(int foodTicks, int mealIntervalTicks, double threshold) {
        return pressure(foodTicks, mealIntervalTicks) >= Math.max(0.80D, threshold);
    }

    public static boolean donorCanShare(int donorFoodTicks, int mealIntervalTicks) {
        // Donors must be below 0.66, under the 0.72 HUNGRY line.
        return pressure(donorFoodTicks, mealIntervalTicks) < 0.66D;
    }

    public static int initialFoodAge(UUID id, int mealIntervalTicks) {
        int interval = Math.max(1, mealIntervalTicks);
        // The seed lies in [0, interval/4); an interval of 1200 gives 0 to 299 ticks, which is
        // always FED.
        int spread = Math.max(1, interval / 4);
        int hash = id == null ? 0 : id.hashCode();
        return Math.floorMod(hash, spread);
    }

    public static int maxTrackedTicks(int mealIntervalTicks) {
        return Math.max(1, mealIntervalTicks) * 2;
    }
}
