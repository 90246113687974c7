/*
 * Checks that an industrial or infrastructure archetype, its category and its placement settings
 * agree. It throws IllegalArgumentException at the first rule that fails, so the order of the
 * checks sets which message a caller sees.
 */
package com.obvalor.zombieapocalypse.structure.industrial;

import com.obvalor.zombieapocalypse.structure.StructureCategory;

public final class IndustrialInfrastructureStructureRules {
    private IndustrialInfrastructureStructureRules() {
    }

    public static void validate(IndustrialInfrastructureArchetype type, StructureCategory category, int spacing, int maxPerRegion, boolean surface, boolean underground) {
        if (type == null) {
            throw new IllegalArgumentException("industrial/infrastructure archetype is required");
        }
        // A supplied category must equal the one fixed on the enum constant. For example,
        // WAREHOUSE with INFRASTRUCTURE fails here.
        if (category != type.category()) {
            throw new IllegalArgumentException("archetype does not match industrial/infrastructure category");
        }
        // Tunnels need surface off and underground on.
        if (type == IndustrialInfrastructureArchetype.UTILITY_TUNNEL && (surface || !underground)) {
            throw new IllegalArgumentException("utility tunnels must be underground-only");
        }
        // Metro stations only need underground allowed, and surface may also be on.
        if (type == IndustrialInfrastructureArchetype.METRO_STATION && !underground) {
            throw new IllegalArgumentException("metro stations must support underground placement");
        }
        // A power plant with spacing 56 and maxPerRegion 1 passes. Spacing 30, or maxPerRegion 2,
        // fails.
        if ((type == IndustrialInfrastructureArchetype.POWER_PLANT || type == IndustrialInfrastructureArchetype.WATER_TREATMENT)
                && (spacing < 36 || maxPerRegion != 1)) {
            throw new IllegalArgumentException("major infrastructure requires wide spacing and maxPerRegion == 1");
        }
        // Every archetype except tunnels and metro stations must allow surface placement.
        if (type != IndustrialInfrastructureArchetype.UTILITY_TUNNEL && type != IndustrialInfrastructureArchetype.METRO_STATION && !surface) {
            throw new IllegalArgumentException("surface industrial content must allow surface placement");
        }
    }
}
