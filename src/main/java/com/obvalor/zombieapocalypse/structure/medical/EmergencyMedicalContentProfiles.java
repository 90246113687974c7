/*
 * Builds, once at class initialization, a table mapping every emergency/medical archetype to a
 * content profile with rarity, weight, surface placement settings and four profile resource ids.
 * build() fills an EnumMap through put(), which derives the category from the archetype and
 * prefixes each id suffix; get() looks up one entry and all() hands out a copy.
 */
package com.obvalor.zombieapocalypse.structure.medical;

import com.obvalor.zombieapocalypse.structure.StructureContentProfile;
import com.obvalor.zombieapocalypse.structure.StructurePlacementPolicy;
import com.obvalor.zombieapocalypse.structure.StructureRarity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class EmergencyMedicalContentProfiles {
    private static final String NS = "zombieapocalypse";
    /**
     * Filled by build() during static initialization and never modified afterwards, since only
     * get() and all() read it.
     */
    private static final Map<EmergencyMedicalArchetype, StructureContentProfile> PROFILES = build();

    private EmergencyMedicalContentProfiles() {}

    /**
     * All eight archetypes are present, so only a null type reaches the exception, because
     * EnumMap.get(null) returns null.
     */
    public static StructureContentProfile get(EmergencyMedicalArchetype type) {
        StructureContentProfile profile = PROFILES.get(type);
        if (profile == null) throw new IllegalArgumentException("missing emergency/medical profile for " + type);
        return profile;
    }

    public static Map<EmergencyMedicalArchetype, StructureContentProfile> all() {
        // Map.copyOf gives an unmodifiable copy whose iteration order is unspecified, unlike the
        // enum-ordered source map.
        return Map.copyOf(PROFILES);
    }

    private static Map<EmergencyMedicalArchetype, StructureContentProfile> build() {
        EnumMap<EmergencyMedicalArchetype, StructureContentProfile> result = new EnumMap<>(EmergencyMedicalArchetype.class);
        // Arguments are rarity, weight, then surface(spacing, separation, maxRegion, regionSize),
        // then the loot, infestation, human and event id suffixes.
        put(result, EmergencyMedicalArchetype.CLINIC, StructureRarity.UNCOMMON, 38, surface(20, 7, 2, 64),
                "medical_clinic", "medical_medium", "medical_low", "medical_discovery");
        put(result, EmergencyMedicalArchetype.URGENT_CARE, StructureRarity.UNCOMMON, 30, surface(22, 7, 2, 64),
                "medical_clinic", "medical_medium", "medical_low", "medical_discovery");
        put(result, EmergencyMedicalArchetype.SMALL_HOSPITAL, StructureRarity.RARE, 16, surface(30, 10, 1, 88),
                "medical_hospital", "medical_heavy", "medical_medium", "medical_hotspot");
        // Spacing 52 and maxRegion 1 satisfy the large-hospital check in
        // EmergencyMedicalStructureRules, which needs spacing of at least 40 and exactly one per
        // region.
        put(result, EmergencyMedicalArchetype.LARGE_HOSPITAL, StructureRarity.VERY_RARE, 5, surface(52, 17, 1, 128),
                "medical_hospital_rare", "medical_severe", "medical_medium", "medical_hotspot");
        put(result, EmergencyMedicalArchetype.FIELD_HOSPITAL, StructureRarity.RARE, 12, surface(32, 10, 1, 96),
                "medical_field", "medical_medium", "medical_medium", "medical_activity");
        put(result, EmergencyMedicalArchetype.FIRE_STATION, StructureRarity.UNCOMMON, 30, surface(24, 8, 2, 72),
                "emergency_fire", "emergency_medium", "emergency_low", "emergency_activity");
        put(result, EmergencyMedicalArchetype.EMS_POST, StructureRarity.UNCOMMON, 35, surface(20, 7, 2, 64),
                "emergency_ems", "emergency_light", "emergency_low", "emergency_activity");
        put(result, EmergencyMedicalArchetype.AMBULANCE_DEPOT, StructureRarity.RARE, 16, surface(28, 9, 1, 80),
                "emergency_ambulance", "emergency_medium", "emergency_low", "emergency_activity");
        return result;
    }

    private static StructurePlacementPolicy surface(int spacing, int separation, int maxRegion, int regionSize) {
        // Only the first four values vary per archetype; the trailing 48, 200, true, false are
        // shared by every profile.
        return new StructurePlacementPolicy(spacing, separation, maxRegion, regionSize, 48, 200, true, false);
    }

    private static void put(EnumMap<EmergencyMedicalArchetype, StructureContentProfile> target,
                            EmergencyMedicalArchetype type, StructureRarity rarity, int weight,
                            StructurePlacementPolicy placement, String loot, String infestation, String human, String event) {
        // The category comes from the archetype itself, so it always agrees; e.g. loot
        // "medical_clinic" becomes zombieapocalypse:structure_profile/loot/medical_clinic.
        target.put(type, new StructureContentProfile(type.name(), type.category(), rarity, weight, placement,
                id("structure_profile/loot/" + loot), id("structure_profile/infestation/" + infestation),
                id("structure_profile/human/" + human), id("structure_profile/event/" + event)));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }
}
