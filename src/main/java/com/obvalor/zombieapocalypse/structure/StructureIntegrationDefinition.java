/*
 * Immutable catalog entry for one generated structure, built by the catalog loader after JSON
 * parsing. Its compact constructor enforces rules that every instance keeps, so any code holding
 * one can rely on the required fields being present and the set-valued fields being non-null.
 */
package com.obvalor.zombieapocalypse.structure;

import com.obvalor.zombieapocalypse.structure.residential.ResidentialArchetype;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Reviewed catalog metadata for a generated structure. */
public record StructureIntegrationDefinition(
        ResourceLocation id,
        ResourceLocation template,
        StructureCategory category,
        ResidentialArchetype residentialArchetype,
        String archetype,
        StructureRarity rarity,
        boolean enabled,
        int weight,
        StructurePlacementPolicy placement,
        Set<ResourceLocation> dimensions,
        Set<ResourceLocation> biomeTags,
        StructureGameplayHooks hooks) {

    /**
     * Residential entries must carry a residential archetype and no generic archetype. Every other
     * category needs a non-blank generic archetype and no residential one, so exactly one of the
     * two is ever set.
     */
    public StructureIntegrationDefinition {
        if (id == null) throw new IllegalArgumentException("id is required");
        if (template == null) throw new IllegalArgumentException("template is required");
        if (category == null) throw new IllegalArgumentException("category is required");
        if (category == StructureCategory.RESIDENTIAL && residentialArchetype == null)
            throw new IllegalArgumentException("residential_archetype is required for residential structures");
        if (category != StructureCategory.RESIDENTIAL && residentialArchetype != null)
            throw new IllegalArgumentException("residential_archetype is only valid for residential structures");
        if (category == StructureCategory.RESIDENTIAL && archetype != null)
            throw new IllegalArgumentException("generic archetype is not valid for residential structures; use residential_archetype");
        if (category != StructureCategory.RESIDENTIAL && (archetype == null || archetype.isBlank()))
            throw new IllegalArgumentException("archetype is required for non-residential structure categories");
        // Normalizes the generic archetype for later enum lookups, so " depot " is stored as
        // "DEPOT".
        if (archetype != null) archetype = archetype.trim().toUpperCase();
        if (rarity == null) throw new IllegalArgumentException("rarity is required");
        if (weight < 1) throw new IllegalArgumentException("weight must be >= 1");
        if (placement == null) throw new IllegalArgumentException("placement is required");
        // A missing set becomes an empty set and a supplied one becomes an immutable copy, so
        // callers never see null and later edits to the caller's set do not leak in.
        dimensions = dimensions == null ? Set.of() : Set.copyOf(dimensions);
        biomeTags = biomeTags == null ? Set.of() : Set.copyOf(biomeTags);
        // A null hooks value means no gameplay hooks and is replaced by the shared NONE instance.
        hooks = hooks == null ? StructureGameplayHooks.NONE : hooks;
    }
}
