/*
 * Checks a commercial archetype and its placement settings, and throws IllegalArgumentException at
 * the first rule that fails.
 */
package com.obvalor.zombieapocalypse.structure.commercial;

public final class CommercialStructureRules {
    private CommercialStructureRules() {
    }

    public static void validate(CommercialArchetype type, int spacing, int maxPerRegion, int minY, boolean surface, boolean underground) {
        if (type == null) {
            throw new IllegalArgumentException("commercial archetype is required");
        }
        // Both flags must agree, surface on and underground off; any other combination is
        // rejected.
        if (!surface || underground) {
            throw new IllegalArgumentException("commercial structures must be surface-only");
        }
        if (minY < 32) {
            throw new IllegalArgumentException("commercial minY must be >= 32");
        }
        // Retail strips get their own limit. For example, spacing 20, or maxPerRegion 3, fails
        // here.
        if (type == CommercialArchetype.RETAIL_STRIP && (spacing < 24 || maxPerRegion > 2)) {
            throw new IllegalArgumentException("retail strips require wide spacing and low regional density");
        }
        // Other archetypes allow up to 8 per region, and their spacing is not checked.
        if (type != CommercialArchetype.RETAIL_STRIP && maxPerRegion > 8) {
            throw new IllegalArgumentException("commercial regional density is too high");
        }
    }
}
