/*
 * Throws IllegalArgumentException at the first failed check: archetype present, surface-only
 * placement, minY at least 32, then per-archetype limits; unlike the medical validator, it takes
 * no category argument.
 */
package com.obvalor.zombieapocalypse.structure.military;

/** Invariants required before military/security structures may be registered. */
public final class MilitarySecurityStructureRules {
    private MilitarySecurityStructureRules() {}

    public static void validate(MilitarySecurityArchetype archetype, int spacing, int maxInRegion,
                                int minY, boolean surfaceOnly, boolean undergroundAllowed) {
        if (archetype == null) throw new IllegalArgumentException("military/security archetype is required");
        if (!surfaceOnly || undergroundAllowed) throw new IllegalArgumentException("military/security structures must be surface-only in this contract");
        if (minY < 32) throw new IllegalArgumentException("military/security minY must be >= 32");
        // SMALL_BASE and ARMORY allow one per region; maxInRegion 2 throws.
        if ((archetype == MilitarySecurityArchetype.SMALL_BASE || archetype == MilitarySecurityArchetype.ARMORY) && maxInRegion > 1) {
            throw new IllegalArgumentException("high-value military structures may only appear once per region");
        }
        // E.g. spacing 46 passes and 35 throws; this check applies only to SMALL_BASE.
        if (archetype == MilitarySecurityArchetype.SMALL_BASE && spacing < 36) {
            throw new IllegalArgumentException("small bases require spacing >= 36");
        }
    }
}
