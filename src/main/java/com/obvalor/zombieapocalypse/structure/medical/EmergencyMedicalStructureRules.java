/*
 * Throws IllegalArgumentException on the first violated rule and returns normally otherwise:
 * archetype present, category matching the archetype's own, surface-only placement, minY at least
 * 32, and density limits for hospital archetypes.
 */
package com.obvalor.zombieapocalypse.structure.medical;

import com.obvalor.zombieapocalypse.structure.StructureCategory;

/** Fail-fast registry invariants independent of Minecraft registry classes. */
public final class EmergencyMedicalStructureRules {
    private EmergencyMedicalStructureRules() {}

    public static void validate(EmergencyMedicalArchetype archetype, StructureCategory category, int spacing,
                                int maxInRegion, int minY, boolean surfaceOnly, boolean undergroundAllowed) {
        if (archetype == null) throw new IllegalArgumentException("emergency/medical archetype is required");
        if (category != archetype.category()) throw new IllegalArgumentException("archetype does not match emergency/medical category");
        // Passes only when surfaceOnly is true and undergroundAllowed is false.
        if (!surfaceOnly || undergroundAllowed) throw new IllegalArgumentException("emergency/medical structures must be surface-only");
        if (minY < 32) throw new IllegalArgumentException("emergency/medical minY must be >= 32");
        // E.g. spacing 52 with maxInRegion 1 passes; spacing 30 or maxInRegion 2 throws.
        if (archetype == EmergencyMedicalArchetype.LARGE_HOSPITAL && (spacing < 40 || maxInRegion != 1)) {
            throw new IllegalArgumentException("large hospitals require spacing >= 40 and maxPerRegion == 1");
        }
        // Small and field hospitals allow up to two per region; a value of three throws.
        if ((archetype == EmergencyMedicalArchetype.SMALL_HOSPITAL || archetype == EmergencyMedicalArchetype.FIELD_HOSPITAL) && maxInRegion > 2) {
            throw new IllegalArgumentException("hospital regional density is too high");
        }
    }
}
