/*
 * Holds one residential archetype's spawn settings and profile ids, checked as each record is
 * built.
 */
package com.obvalor.zombieapocalypse.structure.residential;

import com.obvalor.zombieapocalypse.structure.StructurePlacementPolicy;
import com.obvalor.zombieapocalypse.structure.StructureRarity;

import net.minecraft.resources.ResourceLocation;

public record ResidentialContentProfile(
        ResidentialArchetype archetype,
        StructureRarity rarity,
        int weight,
        StructurePlacementPolicy placement,
        ResourceLocation lootProfile,
        ResourceLocation infestationProfile,
        ResourceLocation humanEncounterProfile,
        ResourceLocation worldEventProfile
) {
    /**
     * Rejects a null archetype, rarity or placement, and any weight below 1, so weight 0 throws.
     * The four profile ids are not checked and may be null.
     */
    public ResidentialContentProfile {
        if (archetype == null) {
            throw new IllegalArgumentException("archetype is required");
        }
        if (rarity == null) {
            throw new IllegalArgumentException("rarity is required");
        }
        if (weight < 1) {
            throw new IllegalArgumentException("weight must be >= 1");
        }
        if (placement == null) {
            throw new IllegalArgumentException("placement is required");
        }
    }
}
