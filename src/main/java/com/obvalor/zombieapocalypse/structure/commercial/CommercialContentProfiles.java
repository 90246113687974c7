/*
 * Builds one fixed table that maps each commercial archetype to its content profile, and serves
 * lookups from it. The table is filled once, when the class loads, by build(), which calls put()
 * once per archetype. put() wraps each row in a StructureContentProfile with category COMMERCIAL.
 * It passes a placement policy made by surface() and four resource ids made from short names.
 * get() returns a single entry and fails loudly if there is none. all() hands out a read-only
 * snapshot.
 */
package com.obvalor.zombieapocalypse.structure.commercial;

import com.obvalor.zombieapocalypse.structure.StructureCategory;
import com.obvalor.zombieapocalypse.structure.StructureContentProfile;
import com.obvalor.zombieapocalypse.structure.StructurePlacementPolicy;
import com.obvalor.zombieapocalypse.structure.StructureRarity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class CommercialContentProfiles {
    private static final String NS = "zombieapocalypse";
    /**
     * Built during static initialisation, so every entry exists before get() or all() can run.
     */
    private static final Map<CommercialArchetype, StructureContentProfile> PROFILES = build();

    private CommercialContentProfiles() {
    }

    /**
     * An EnumMap lookup with a null key returns null, so a null type ends in the
     * IllegalArgumentException below rather than a NullPointerException.
     */
    public static StructureContentProfile get(CommercialArchetype type) {
        StructureContentProfile profile = PROFILES.get(type);
        if (profile == null) {
            throw new IllegalArgumentException("missing commercial profile for " + type);
        }
        return profile;
    }

    public static Map<CommercialArchetype, StructureContentProfile> all() {
        // Map.copyOf returns an unmodifiable copy, so callers cannot change the shared table, but
        // the copy does not keep enum order.
        return Map.copyOf(PROFILES);
    }

    private static Map<CommercialArchetype, StructureContentProfile> build() {
        EnumMap<CommercialArchetype, StructureContentProfile> map = new EnumMap<>(CommercialArchetype.class);
        // Weights run from 90 for convenience stores down to 14 for retail strips, falling as
        // rarity rises from COMMON through UNCOMMON to RARE.
        put(map, CommercialArchetype.CONVENIENCE_STORE, StructureRarity.COMMON, 90,
                surface(12, 4, 3, 40), "commercial_convenience", "commercial_light", "commercial_low", "commercial_discovery");
        put(map, CommercialArchetype.SUPERMARKET, StructureRarity.UNCOMMON, 45,
                surface(20, 7, 2, 64), "commercial_food", "commercial_medium", "commercial_low", "commercial_discovery");
        put(map, CommercialArchetype.PHARMACY, StructureRarity.UNCOMMON, 38,
                surface(20, 7, 2, 64), "medical_retail", "commercial_medium", "commercial_low", "commercial_discovery");
        put(map, CommercialArchetype.RESTAURANT, StructureRarity.COMMON, 65,
                surface(14, 4, 3, 48), "commercial_food", "commercial_light", "commercial_low", "commercial_discovery");
        put(map, CommercialArchetype.HARDWARE_STORE, StructureRarity.UNCOMMON, 34,
                surface(20, 7, 2, 64), "commercial_hardware", "commercial_medium", "commercial_low", "commercial_discovery");
        put(map, CommercialArchetype.GAS_STATION, StructureRarity.UNCOMMON, 42,
                surface(18, 6, 2, 56), "commercial_fuel", "commercial_medium", "commercial_low", "commercial_activity");
        put(map, CommercialArchetype.AUTO_REPAIR_SHOP, StructureRarity.UNCOMMON, 30,
                surface(20, 7, 2, 64), "commercial_repair", "commercial_medium", "commercial_low", "commercial_activity");
        put(map, CommercialArchetype.RETAIL_STRIP, StructureRarity.RARE, 14,
                surface(30, 10, 1, 88), "commercial_mixed", "commercial_heavy", "commercial_medium", "commercial_hotspot");
        return map;
    }

    /**
     * Only the first four values vary per archetype; every commercial policy gets the same
     * trailing 48, 180, true and false.
     */
    private static StructurePlacementPolicy surface(int s, int sep, int max, int region) {
        return new StructurePlacementPolicy(s, sep, max, region, 48, 180, true, false);
    }

    private static void put(Map<CommercialArchetype, StructureContentProfile> map, CommercialArchetype type,
            StructureRarity rarity, int weight, StructurePlacementPolicy p, String loot, String inf, String human, String event) {
        // The profile name is the enum constant name, and each short name becomes a namespaced id
        // under its own folder. For example, "commercial_convenience" becomes
        // zombieapocalypse:structure_profile/loot/commercial_convenience.
        map.put(type, new StructureContentProfile(type.name(), StructureCategory.COMMERCIAL, rarity, weight, p,
                id("structure_profile/loot/" + loot), id("structure_profile/infestation/" + inf), id("structure_profile/human/" + human), id("structure_profile/event/" + event)));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }
}
