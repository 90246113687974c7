/*
 * Sorts a human NPC into one of four level-of-detail tiers by its distance to the nearest player,
 * and turns a tier plus load state into a tick interval. tier() picks the band from configured
 * radii; effectiveCadence() multiplies a base interval by the tier's and the load's multipliers.
 */
package com.obvalor.zombieapocalypse.human.performance;

import com.obvalor.zombieapocalypse.performance.AdaptiveLoadPolicy;

public final class HumanAiLodPolicy {
    private HumanAiLodPolicy() {
    }

    /**
     * Each tier's multiplier scales the base interval in effectiveCadence, so a DISTANT human runs
     * scheduled work a quarter as often as a FULL one.
     */
    public enum Tier {
        FULL(1),
        NEAR(2),
        DISTANT(4),
        DORMANT(8);

        private final int cadenceMultiplier;

        Tier(int cadenceMultiplier) {
            this.cadenceMultiplier = cadenceMultiplier;
        }

        public int cadenceMultiplier() {
            return cadenceMultiplier;
        }
    }

    public static Tier tier(double nearestPlayerDistance, double fullDistance, double nearDistance,
                            double distantDistance, boolean activeThreatOrCommand) {
        // NaN or infinite input becomes +infinity, which lands in DORMANT, and negative distances
        // clamp to 0.
        double distance = Double.isFinite(nearestPlayerDistance) ? Math.max(0.0D, nearestPlayerDistance)
                : Double.POSITIVE_INFINITY;
        // Radii are forced ascending with full at least 8; for example 4/6/3 becomes 8/8/8,
        // leaving NEAR and DISTANT empty.
        double full = Math.max(8.0D, fullDistance);
        double near = Math.max(full, nearDistance);
        double distant = Math.max(near, distantDistance);
        Tier tier = distance <= full ? Tier.FULL
                : distance <= near ? Tier.NEAR
                : distance <= distant ? Tier.DISTANT : Tier.DORMANT;

        // An active human is never dormant; beyond the distant radius it is kept at the distant tier.
        return activeThreatOrCommand && tier == Tier.DORMANT ? Tier.DISTANT : tier;
    }

    public static int effectiveCadence(int baseTicks, Tier tier, AdaptiveLoadPolicy.State load) {
        int base = Math.max(1, baseTicks);
        // Multiplying as long avoids int overflow, and every factor is at least 1.
        long value = (long) base * Math.max(1, tier.cadenceMultiplier()) * Math.max(1, load.cadenceMultiplier());
        // Capped at 1200 ticks; for example base 10, DISTANT (4) and load multiplier 3 give 120.
        return (int) Math.min(20L * 60L, value);
    }
}
