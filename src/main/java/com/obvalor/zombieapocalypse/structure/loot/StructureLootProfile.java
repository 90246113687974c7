/*
 * Immutable loot profile whose compact constructor rejects a bad definition with
 * IllegalArgumentException, so every instance holds valid ranges and an unmodifiable theme map.
 */
package com.obvalor.zombieapocalypse.structure.loot;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record StructureLootProfile(ResourceLocation id, StructureLootTier tier, int minRolls, int maxRolls,
                                   double emptyChance, Map<StructureLootTheme, Integer> themeWeights,
                                   ResourceLocation lootTable) {
    public StructureLootProfile {
        if (id == null) throw new IllegalArgumentException("id is required");
        if (tier == null) throw new IllegalArgumentException("tier is required");
        // Rolls must satisfy 0 <= minRolls <= maxRolls <= 12, so min 3 with max 2 is rejected.
        if (minRolls < 0 || maxRolls < minRolls || maxRolls > 12) throw new IllegalArgumentException("invalid rolls");
        if (!Double.isFinite(emptyChance) || emptyChance < 0.0D || emptyChance > 0.95D) throw new IllegalArgumentException("empty_chance must be finite and in [0,0.95]");
        if (themeWeights == null || themeWeights.isEmpty()) throw new IllegalArgumentException("at least one theme is required");
        if (themeWeights.values().stream().anyMatch(v -> v == null || v < 1 || v > 1000)) throw new IllegalArgumentException("theme weights must be in [1,1000]");
        // Map.copyOf makes an unmodifiable copy, so later changes to the caller's map do not reach
        // the profile.
        themeWeights = Map.copyOf(themeWeights);
        if (lootTable == null) throw new IllegalArgumentException("loot_table is required");
    }
}
