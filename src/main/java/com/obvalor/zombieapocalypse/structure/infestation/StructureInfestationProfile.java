/*
 * Holds one structure's infestation numbers; the compact constructor normalizes them so every
 * instance carries bounded values.
 */
package com.obvalor.zombieapocalypse.structure.infestation;

import net.minecraft.resources.ResourceLocation;

public record StructureInfestationProfile(
        ResourceLocation id,
        StructureInfestationTier tier,
        double placementPressure,
        double occupiedPulse,
        double activityPulse,
        double clearReduction,
        long reoccupationDelayTicks,
        double reoccupationPulse) {
    /**
     * Null id or tier throws IllegalArgumentException; pressures are clamped to 0–40 with
     * non-finite values turned to 0, and the delay to 6,000–240,000, so placementPressure 55
     * becomes 40 and a delay of 1,000 becomes 6,000.
     */
    public StructureInfestationProfile {
        if (id == null) throw new IllegalArgumentException("id is required");
        if (tier == null) throw new IllegalArgumentException("tier is required");
        placementPressure = StructureInfestationBalancePolicy.clampPressure(placementPressure);
        occupiedPulse = StructureInfestationBalancePolicy.clampPressure(occupiedPulse);
        activityPulse = StructureInfestationBalancePolicy.clampPressure(activityPulse);
        clearReduction = StructureInfestationBalancePolicy.clampPressure(clearReduction);
        reoccupationDelayTicks = StructureInfestationBalancePolicy.clampReoccupationTicks(reoccupationDelayTicks);
        reoccupationPulse = StructureInfestationBalancePolicy.clampPressure(reoccupationPulse);
    }
}
