/*
 * Fixes a structure category per archetype: the first five constants map to MEDICAL, the last
 * three to EMERGENCY, and category() exposes that mapping.
 */
package com.obvalor.zombieapocalypse.structure.medical;

import com.obvalor.zombieapocalypse.structure.StructureCategory;

/** Eight emergency/medical content slots. */
public enum EmergencyMedicalArchetype {
    CLINIC(StructureCategory.MEDICAL),
    URGENT_CARE(StructureCategory.MEDICAL),
    SMALL_HOSPITAL(StructureCategory.MEDICAL),
    LARGE_HOSPITAL(StructureCategory.MEDICAL),
    FIELD_HOSPITAL(StructureCategory.MEDICAL),
    FIRE_STATION(StructureCategory.EMERGENCY),
    EMS_POST(StructureCategory.EMERGENCY),
    AMBULANCE_DEPOT(StructureCategory.EMERGENCY);

    /**
     * Profile building copies this value, and the rules validator requires the same category.
     */
    private final StructureCategory category;
    EmergencyMedicalArchetype(StructureCategory category) {
        this.category = category;
    }
    public StructureCategory category() { return category; }
}
