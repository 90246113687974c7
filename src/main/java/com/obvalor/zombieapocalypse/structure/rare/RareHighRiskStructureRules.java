/*
 * Rejects rare structure settings that break fixed bounds. It throws IllegalArgumentException at
 * the first failed check and returns normally otherwise.
 */
package com.obvalor.zombieapocalypse.structure.rare;

import com.obvalor.zombieapocalypse.structure.StructureRarity;

public final class RareHighRiskStructureRules {
    private RareHighRiskStructureRules() {}

    public static void validate(
            RareHighRiskArchetype archetype,
            StructureRarity rarity,
            int spacingChunks,
            int maxPerRegion,
            boolean allowSurface,
            boolean allowUnderground
    ) {
        if (archetype == null) {
            throw new IllegalArgumentException("rare/high-risk archetype is required");
        }
        // A null rarity fails here too, since it equals neither allowed value.
        if (rarity != StructureRarity.VERY_RARE && rarity != StructureRarity.UNIQUE) {
            throw new IllegalArgumentException("rare/high-risk structures must be VERY_RARE or UNIQUE");
        }
        // Boundary example: 48 passes and 47 throws.
        if (spacingChunks < 48) {
            throw new IllegalArgumentException("rare/high-risk structures require spacing >= 48 chunks");
        }
        // Exactly one per region is allowed, so 0 is rejected as well as 2.
        if (maxPerRegion != 1) {
            throw new IllegalArgumentException("rare/high-risk structures require maxPerRegion == 1");
        }
        // These three archetypes must be underground-only. Every other archetype only needs
        // surface allowed, and its underground flag is never checked.
        if (archetype == RareHighRiskArchetype.BUNKER
                || archetype == RareHighRiskArchetype.SECRET_LAB
                || archetype == RareHighRiskArchetype.UNDERGROUND_FACILITY) {
            if (allowSurface || !allowUnderground) {
                throw new IllegalArgumentException("underground rare archetype must be underground-only");
            }
        } else if (!allowSurface) {
            throw new IllegalArgumentException("surface rare archetype must allow surface placement");
        }
    }
}
