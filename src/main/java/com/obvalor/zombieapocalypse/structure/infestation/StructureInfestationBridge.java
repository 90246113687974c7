/*
 * Applies structure events to world state: each public method resolves a definition id to its
 * infestation profile, records the site in StructureSiteSavedData, and pushes the profile's
 * amounts into regional infestation and activity data. Infestation raises are also reported to
 * EmergentWorldEventManager with before and after values. Each method returns false without
 * changing anything when the level, position or profile lookup is missing.
 */
package com.obvalor.zombieapocalypse.structure.infestation;

import com.obvalor.zombieapocalypse.infestation.RegionalActivitySavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.structure.StructureIntegrationDefinition;
import com.obvalor.zombieapocalypse.structure.StructureIntegrationManager;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class StructureInfestationBridge {
    private StructureInfestationBridge() {}

    /**
     * Returns false when the position is already tracked, so placement pressure is applied once
     * per site position.
     */
    public static boolean registerPlaced(ServerLevel level, BlockPos pos, ResourceLocation definitionId) {
        Resolved r = resolve(definitionId).orElse(null);
        if (level == null || pos == null || r == null) return false;
        StructureSiteSavedData data = StructureSiteSavedData.get(level);
        if (data.snapshot(pos).isPresent()) return false;
        data.register(pos, definitionId, r.profile.id(), level.m_46467_());
        applyInfestation(level, pos, r.profile.placementPressure());
        return true;
    }

    /**
     * True only means the definition resolved; StructureSiteSavedData.discover does nothing for an
     * unregistered position or one already discovered.
     */
    public static boolean discover(ServerLevel level, BlockPos pos, ResourceLocation definitionId) {
        if (level == null || pos == null || resolve(definitionId).isEmpty()) return false;
        StructureSiteSavedData.get(level).discover(pos, level.m_46467_());
        return true;
    }

    public static boolean occupy(ServerLevel level, BlockPos pos, ResourceLocation definitionId) {
        Resolved r = resolve(definitionId).orElse(null);
        if (level == null || pos == null || r == null) return false;
        StructureSiteSavedData data = StructureSiteSavedData.get(level);
        // The snapshot is taken before occupy runs, so it still shows whether the site was
        // CLEARED.
        Optional<StructureSiteSavedData.Snapshot> snapshot = data.snapshot(pos);
        if (snapshot.isEmpty()) {
            data.register(pos, definitionId, r.profile.id(), level.m_46467_());
        } else if (snapshot.get().state() == StructureSiteState.CLEARED
                && !snapshot.get().canReoccupy(level.m_46467_())) {
            // A CLEARED site still under protection refuses occupation; DORMANT or OCCUPIED sites
            // can be occupied again.
            return false;
        }
        data.occupy(pos, level.m_46467_());
        // Reoccupying a cleared site uses reoccupationPulse; a new or non-cleared site uses
        // occupiedPulse.
        applyInfestation(level, pos, snapshot.isPresent()
                && snapshot.get().state() == StructureSiteState.CLEARED
                ? r.profile.reoccupationPulse() : r.profile.occupiedPulse());
        applyActivity(level, pos, r.profile.activityPulse());
        return true;
    }

    public static boolean recordActivity(ServerLevel level, BlockPos pos, ResourceLocation definitionId, double scale) {
        Resolved r = resolve(definitionId).orElse(null);
        if (level == null || pos == null || r == null || !Double.isFinite(scale) || scale <= 0) return false;
        // Scale is capped at 4: with activityPulse 5 and scale 10, activity gets 20 (then cut to 8
        // by applyActivity) and infestation gets 5 × 0.30 × 4 = 6.
        double bounded = Math.min(4.0, scale);
        applyActivity(level, pos, r.profile.activityPulse() * bounded);
        applyInfestation(level, pos, r.profile.activityPulse() * 0.30D * bounded);
        return true;
    }

    public static boolean clear(ServerLevel level, BlockPos pos, ResourceLocation definitionId) {
        Resolved r = resolve(definitionId).orElse(null);
        if (level == null || pos == null || r == null) return false;
        StructureSiteSavedData data = StructureSiteSavedData.get(level);
        // Registers an untracked site first so the CLEARED state and protection window can be
        // stored.
        if (data.snapshot(pos).isEmpty()) data.register(pos, definitionId, r.profile.id(), level.m_46467_());
        double current = RegionalInfestationSavedData.get(level).get(level, pos);
        // E.g. current 12 with profile reduction 30 removes 12; current 50 removes 30.
        double reduction = StructureInfestationBalancePolicy.clearReduction(current, r.profile.clearReduction());
        if (reduction > 0) RegionalInfestationSavedData.get(level).adjust(level, pos, -reduction);
        data.clear(pos, level.m_46467_(), r.profile.reoccupationDelayTicks());
        return true;
    }

    private static void applyInfestation(ServerLevel level, BlockPos pos, double amount) {
        // Zero or negative amounts skip both the adjustment and the world-event record.
        if (amount <= 0) return;
        RegionalInfestationSavedData data = RegionalInfestationSavedData.get(level);
        double before = data.get(level, pos);
        double after = data.adjust(level, pos, amount);
        EmergentWorldEventManager.recordFreshInfestation(level, pos, before, after);
    }

    private static void applyActivity(ServerLevel level, BlockPos pos, double amount) {
        // Each call adds at most 8 activity.
        if (amount > 0) RegionalActivitySavedData.get(level).adjust(level, pos, Math.min(8.0, amount));
    }

    /**
     * Two lookups: the definition from StructureIntegrationManager, then the profile named by its
     * hooks; a miss at either step gives empty.
     */
    private static Optional<Resolved> resolve(ResourceLocation definitionId) {
        if (definitionId == null) return Optional.empty();
        StructureIntegrationDefinition definition = StructureIntegrationManager.get(definitionId).orElse(null);
        if (definition == null || definition.hooks().infestationProfile() == null) return Optional.empty();
        StructureInfestationProfile profile = StructureInfestationProfileManager
                .get(definition.hooks().infestationProfile()).orElse(null);
        return profile == null ? Optional.empty() : Optional.of(new Resolved(definition, profile));
    }

    private record Resolved(StructureIntegrationDefinition definition, StructureInfestationProfile profile) {}
}
