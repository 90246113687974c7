/*
 * Groups a structure's archetype, classification, weight and placement policy with optional
 * profile locations for loot, infestation, human encounters and world events.
 */
package com.obvalor.zombieapocalypse.structure;

import net.minecraft.resources.ResourceLocation;

public record StructureContentProfile(
        String archetype,
        StructureCategory category,
        StructureRarity rarity,
        int weight,
        StructurePlacementPolicy placement,
        ResourceLocation lootProfile,
        ResourceLocation infestationProfile,
        ResourceLocation humanEncounterProfile,
        ResourceLocation worldEventProfile
) {
    /**
     * Rejects construction when a required part is missing, before any instance exists; the four
     * profile locations may be null.
     */
    public StructureContentProfile {
        if (archetype == null || archetype.isBlank()) {
            throw new IllegalArgumentException("archetype is required");
        }
        if (category == null) {
            throw new IllegalArgumentException("category is required");
        }
        if (rarity == null) {
            throw new IllegalArgumentException("rarity is required");
        }
        // Requiring a weight of at least 1 keeps every profile selectable with a positive weight.
        if (weight < 1) {
            throw new IllegalArgumentException("weight must be >= 1");
        }
        if (placement == null) {
            throw new IllegalArgumentException("placement is required");
        }
    }
}
