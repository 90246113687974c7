/*
 * Checks a survivor camp archetype against a structure placement policy and throws
 * IllegalArgumentException on the first rule it breaks, returning normally otherwise. Every
 * archetype needs a surface-only policy with min_y of at least 32, and the per-region limits then
 * depend on whether the camp is LARGE.
 */
package com.obvalor.zombieapocalypse.structure.survivor;

import com.obvalor.zombieapocalypse.structure.StructurePlacementPolicy;

public final class SurvivorCampRules {
    private SurvivorCampRules() {
    }

    /** Rejects placement policies that break the surface-only and per-region rules for survivor camps. */
    public static void validate(SurvivorCampArchetype archetype, StructurePlacementPolicy placement) {
        if (archetype == null) throw new IllegalArgumentException("survivor camp archetype is required");
        if (!placement.allowSurface() || placement.allowUnderground()) {
            throw new IllegalArgumentException("survivor camps require surface-only placement");
        }
        if (placement.minY() < 32) {
            throw new IllegalArgumentException("survivor camp min_y must be >= 32");
        }
        // LARGE needs both spacing of 36 chunks or more and exactly one per region, so a policy
        // with spacing 40 and max_per_region 2 still fails; the other five archetypes only cap
        // max_per_region at 4 and have no spacing check.
        if (archetype == SurvivorCampArchetype.LARGE) {
            if (placement.spacingChunks() < 36 || placement.maxPerRegion() != 1) {
                throw new IllegalArgumentException("large survivor camps require spacing >= 36 and max_per_region = 1");
            }
        } else if (placement.maxPerRegion() > 4) {
            throw new IllegalArgumentException("small survivor camps must have max_per_region <= 4");
        }
    }
}
