/*
 * Static entry points for structure lifecycle events. Calls that carry only a definition id do
 * nothing. The overloads that also take a level and block position pass their arguments straight
 * to the infestation bridge and return its boolean result unchanged.
 */
package com.obvalor.zombieapocalypse.structure;

import com.obvalor.zombieapocalypse.structure.infestation.StructureInfestationBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/** Structure lifecycle hooks; the level-aware overloads forward to the infestation bridge. */
public final class StructureIntegrationHooks {
    private StructureIntegrationHooks() {}

    /**
     * The id-only variants have empty bodies, so a caller that wants any infestation effect must
     * use the level-aware overloads below.
     */
    public static void onStructurePlaced(ResourceLocation definitionId) {}
    public static void onStructureDiscovered(ResourceLocation definitionId) {}
    public static void onStructureCleared(ResourceLocation definitionId) {}

    public static boolean onStructurePlaced(ServerLevel level, BlockPos pos, ResourceLocation definitionId) {
        return StructureInfestationBridge.registerPlaced(level, pos, definitionId);
    }

    public static boolean onStructureDiscovered(ServerLevel level, BlockPos pos, ResourceLocation definitionId) {
        return StructureInfestationBridge.discover(level, pos, definitionId);
    }

    public static boolean onStructureOccupied(ServerLevel level, BlockPos pos, ResourceLocation definitionId) {
        return StructureInfestationBridge.occupy(level, pos, definitionId);
    }

    /**
     * The scale argument is not checked or clamped here before it is forwarded.
     */
    public static boolean onStructureActivity(
            ServerLevel level,
            BlockPos pos,
            ResourceLocation definitionId,
            double scale) {
        return StructureInfestationBridge.recordActivity(level, pos, definitionId, scale);
    }

    public static boolean onStructureCleared(ServerLevel level, BlockPos pos, ResourceLocation definitionId) {
        return StructureInfestationBridge.clear(level, pos, definitionId);
    }
}
