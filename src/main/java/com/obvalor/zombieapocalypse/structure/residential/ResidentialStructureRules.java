/*
 * Checks a residential structure's placement settings, first against rules shared by all
 * residential kinds and then against bounds chosen by archetype group. It throws
 * IllegalArgumentException at the first failure.
 */
package com.obvalor.zombieapocalypse.structure.residential;

public final class ResidentialStructureRules {
    private ResidentialStructureRules() {}

    public static void validate(
            ResidentialArchetype archetype,
            int spacingChunks,
            int maxPerRegion,
            int minY,
            boolean allowSurface,
            boolean allowUnderground
    ) {
        if (archetype == null) {
            throw new IllegalArgumentException("residential archetype is required");
        }
        // Surface must be allowed and underground must not, so (true, false) is the only accepted
        // flag pair.
        if (!allowSurface) {
            throw new IllegalArgumentException("residential structures must allow surface placement");
        }
        if (allowUnderground) {
            throw new IllegalArgumentException("residential structures cannot be underground in the Phase 11 contract");
        }
        // Example: minY 32 passes and 31 throws.
        if (minY < 32) {
            throw new IllegalArgumentException("residential minY must be >= 32");
        }

        switch (archetype) {
            // Houses get only upper bounds: spacing 40 passes and 41 throws, and maxPerRegion may
            // be at most 8.
            case DETACHED_HOUSE, LOOTED_HOUSE, BARRICADED_HOUSE, SURVIVOR_HOUSE -> {
                if (spacingChunks > 40) {
                    throw new IllegalArgumentException("single houses should not use mega-structure spacing");
                }
                if (maxPerRegion > 8) {
                    throw new IllegalArgumentException("single-house maxPerRegion is unreasonably high");
                }
            }
            // Apartments get only a lower spacing bound; their maxPerRegion is not checked.
            case LOW_RISE_APARTMENT, MID_RISE_APARTMENT -> {
                if (spacingChunks < 12) {
                    throw new IllegalArgumentException("apartment structures need wider spacing than small houses");
                }
            }
            // Large kinds need spacing of at least 24 and no more than two per region.
            case APARTMENT_COMPLEX, RESIDENTIAL_CLUSTER -> {
                if (spacingChunks < 24) {
                    throw new IllegalArgumentException("large residential content requires spacing >= 24 chunks");
                }
                if (maxPerRegion > 2) {
                    throw new IllegalArgumentException("large residential content may not exceed two per region");
                }
            }
        }
    }
}
