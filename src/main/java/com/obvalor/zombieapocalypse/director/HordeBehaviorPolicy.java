/*
 * Pure rules for horde behaviour: a travel multiplier by time of day, whether a new noise replaces
 * the current target, and whether a horde should disperse.
 */
package com.obvalor.zombieapocalypse.director;

/** Regole pure del comportamento di una orda. */
public final class HordeBehaviorPolicy {
    private HordeBehaviorPolicy() {}

    public static double timeOfDayTravelMultiplier(long dayTime, double dayMultiplier, double nightMultiplier) {
        long time = Math.floorMod(dayTime, 24_000L);
        double day = clamp(dayMultiplier, 0.25D, 2.0D);
        double night = clamp(nightMultiplier, 0.25D, 2.5D);
        // Night is 13000..22999; 11500..12999 and 23000 through 999 use the average, so day 1.0
        // and night 2.0 give 1.5; every other time uses day.
        if (time >= 13_000L && time < 23_000L) return night;
        if ((time >= 11_500L && time < 13_000L) || time >= 23_000L || time < 1_000L) return (day + night) * 0.5D;
        return day;
    }

    public static boolean shouldReplaceNoiseTarget(
            int currentPriority, long lastNoiseTime, long now, int incomingPriority,
            long lockTicks, int strategicPriority) {
        // Equal or higher priority always wins, as does a non-positive or future timestamp. Inside
        // the lock window only a jump to strategic priority wins: with current 2 and strategic 5,
        // incoming 5 replaces and incoming 4 does not.
        if (incomingPriority >= currentPriority) return true;
        if (lastNoiseTime <= 0L || now < lastNoiseTime) return true;
        boolean locked = now - lastNoiseTime < Math.max(0L, lockTicks);
        if (!locked) return true;
        return incomingPriority >= strategicPriority && currentPriority < strategicPriority;
    }

    public static boolean shouldDisperse(
            int population, int maxPopulation, int wariness, int minimumWariness,
            int retreatCount, long lastContactTime, long now, long quietTicks,
            boolean recovering, boolean resting, boolean investigating) {
        // Dispersal needs a population of 1..max, enough wariness, at least one retreat, no
        // recovering, resting or investigating, and quietTicks elapsed since last contact.
        if (population <= 0 || population > Math.max(1, maxPopulation)) return false;
        if (wariness < Math.max(0, minimumWariness)) return false;
        if (retreatCount <= 0 || recovering || resting || investigating) return false;
        if (lastContactTime <= 0L || now < lastContactTime) return false;
        return now - lastContactTime >= Math.max(0L, quietTicks);
    }

    private static double clamp(double value, double min, double max) {
        // NaN and infinities fall back to the lower bound.
        if (!Double.isFinite(value)) return min;
        return Math.max(min, Math.min(max, value));
    }
}
