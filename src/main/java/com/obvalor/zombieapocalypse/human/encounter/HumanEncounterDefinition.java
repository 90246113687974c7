/*
 * Immutable description of one human encounter type. `eligible` applies hard yes/no gates for the
 * current dimension, time, threat and nearby-infected count. `selectionWeight` scores an encounter
 * that passes those gates. The spawn-distance helpers treat zero or negative configured distances
 * as unset and substitute values supplied by the caller.
 */
package com.obvalor.zombieapocalypse.human.encounter;

import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record HumanEncounterDefinition(ResourceLocation id, ResourceLocation faction, int minMembers, int maxMembers,
        double baseWeight, boolean enabled, boolean squad, boolean ambush, List<SquadRole> roles,
        Set<ResourceLocation> dimensions, TimeRule timeRule, double minThreat, double maxThreat,
        int minNearbyInfected, int maxNearbyInfected, double threatWeightAtZero, double threatWeightAtOne,
        double dayWeightMultiplier, double nightWeightMultiplier, double nearbyInfectedWeightPer,
        double nearbyInfectedWeightCap, int spawnDistanceMin, int spawnDistanceMax, double maxFrontDot) {

    public enum TimeRule { ANY, DAY, NIGHT }

    /**
     * An empty dimension set allows every dimension, and the threat and infected bounds are
     * inclusive.
     */
    public boolean eligible(ResourceLocation dimension, boolean night, double threat, int nearbyInfected) {
        if (!enabled) return false;
        if (!dimensions.isEmpty() && !dimensions.contains(dimension)) return false;
        if (timeRule == TimeRule.DAY && night) return false;
        if (timeRule == TimeRule.NIGHT && !night) return false;
        if (threat < minThreat || threat > maxThreat) return false;
        return nearbyInfected >= minNearbyInfected && nearbyInfected <= maxNearbyInfected;
    }

    /**
     * Threat is clamped to 0..1 and linearly blends the two threat weights, then the capped
     * infected bonus is added. For example, atZero 1.2, atOne 0.55 and threat 0.5 give 0.875, so
     * base weight 30 with no bonus and multiplier 1 gives 26.25.
     */
    public double selectionWeight(boolean night, double threat, int nearbyInfected) {
        double clampedThreat = Math.max(0.0, Math.min(1.0, threat));
        double threatFactor = threatWeightAtZero + ((threatWeightAtOne - threatWeightAtZero) * clampedThreat);
        double infectedBonus = Math.min(nearbyInfectedWeightCap, Math.max(0, nearbyInfected) * nearbyInfectedWeightPer);
        double timeMultiplier = night ? nightWeightMultiplier : dayWeightMultiplier;
        return Math.max(0.0, baseWeight * Math.max(0.0, threatFactor + infectedBonus) * timeMultiplier);
    }

    public int effectiveSpawnDistanceMin(int fallback) {
        return spawnDistanceMin > 0 ? spawnDistanceMin : fallback;
    }

    /**
     * The result is never below effectiveMin, so configured 10 with effectiveMin 16 returns 16 and
     * min stays at or below max.
     */
    public int effectiveSpawnDistanceMax(int fallback, int effectiveMin) {
        int configured = spawnDistanceMax > 0 ? spawnDistanceMax : fallback;
        return Math.max(effectiveMin, configured);
    }
}
