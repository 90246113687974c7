/*
 * Builds, once at class initialisation, a fixed table of ResidentialContentProfile records, one
 * per residential archetype. It serves that table through a lookup that throws on a missing entry,
 * and through a copy of the whole table. build calls put once per archetype, and put attaches four
 * resource ids that id forms under the mod namespace. Every row uses surface, which appends the
 * same fixed numbers (48, 180) and flag pair (true, false) to each row's spacing, separation,
 * maxPerRegion and region size.
 */
package com.obvalor.zombieapocalypse.structure.residential;

import com.obvalor.zombieapocalypse.structure.StructurePlacementPolicy;
import com.obvalor.zombieapocalypse.structure.StructureRarity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class ResidentialContentProfiles {
    private static final String NS = "zombieapocalypse";
    private static final Map<ResidentialArchetype, ResidentialContentProfile> PROFILES = build();

    private ResidentialContentProfiles() {}

    /**
     * A null archetype throws here too, because EnumMap.get(null) returns null.
     */
    public static ResidentialContentProfile get(ResidentialArchetype archetype) {
        ResidentialContentProfile profile = PROFILES.get(archetype);
        if (profile == null) {
            throw new IllegalArgumentException("missing residential profile for " + archetype);
        }
        return profile;
    }

    /**
     * Returns an unmodifiable copy whose iteration order is unspecified.
     */
    public static Map<ResidentialArchetype, ResidentialContentProfile> all() {
        return Map.copyOf(PROFILES);
    }

    /**
     * Weights run from 100 for DETACHED_HOUSE down to 5 for RESIDENTIAL_CLUSTER, and spacing
     * ranges from 10 to 52. Each row passes ResidentialStructureRules: house spacings stay at or
     * below 40 with at most 3 per region, apartment spacings (20, 28) are at least 12, and the two
     * large kinds use spacings 44 and 52 with maxPerRegion 1.
     */
    private static Map<ResidentialArchetype, ResidentialContentProfile> build() {
        EnumMap<ResidentialArchetype, ResidentialContentProfile> map =
                new EnumMap<>(ResidentialArchetype.class);

        put(map, ResidentialArchetype.DETACHED_HOUSE, StructureRarity.COMMON, 100,
                surface(10, 3, 3, 32), "residential_home", "residential_light",
                "residential_low", "residential_discovery");
        put(map, ResidentialArchetype.LOOTED_HOUSE, StructureRarity.COMMON, 85,
                surface(10, 3, 3, 32), "residential_looted", "residential_medium",
                "residential_low", "residential_aftermath");
        // BARRICADED_HOUSE and SURVIVOR_HOUSE share the residential_survivor loot and human ids.
        // They differ in rarity, weight, placement, infestation and event.
        put(map, ResidentialArchetype.BARRICADED_HOUSE, StructureRarity.UNCOMMON, 45,
                surface(16, 5, 2, 48), "residential_survivor", "residential_medium",
                "residential_survivor", "residential_discovery");
        put(map, ResidentialArchetype.SURVIVOR_HOUSE, StructureRarity.RARE, 20,
                surface(24, 8, 1, 64), "residential_survivor", "residential_light",
                "residential_survivor", "residential_activity");
        put(map, ResidentialArchetype.LOW_RISE_APARTMENT, StructureRarity.UNCOMMON, 38,
                surface(20, 7, 2, 64), "residential_apartment", "residential_medium",
                "residential_low", "residential_discovery");
        put(map, ResidentialArchetype.MID_RISE_APARTMENT, StructureRarity.RARE, 18,
                surface(28, 9, 1, 80), "residential_apartment", "residential_heavy",
                "residential_medium", "residential_discovery");
        put(map, ResidentialArchetype.APARTMENT_COMPLEX, StructureRarity.VERY_RARE, 7,
                surface(44, 14, 1, 112), "residential_complex", "residential_heavy",
                "residential_medium", "residential_hotspot");
        put(map, ResidentialArchetype.RESIDENTIAL_CLUSTER, StructureRarity.VERY_RARE, 5,
                surface(52, 17, 1, 128), "residential_cluster", "residential_heavy",
                "residential_medium", "residential_hotspot");
        return map;
    }

    private static StructurePlacementPolicy surface(
            int spacing,
            int separation,
            int maxPerRegion,
            int regionSize
    ) {
        return new StructurePlacementPolicy(
                spacing,
                separation,
                maxPerRegion,
                regionSize,
                48,
                180,
                true,
                false
        );
    }

    /**
     * The encounter string goes under structure_profile/human/, so "residential_low" becomes
     * zombieapocalypse:structure_profile/human/residential_low. A repeated archetype replaces the
     * earlier entry.
     */
    private static void put(
            Map<ResidentialArchetype, ResidentialContentProfile> map,
            ResidentialArchetype archetype,
            StructureRarity rarity,
            int weight,
            StructurePlacementPolicy placement,
            String loot,
            String infestation,
            String encounter,
            String event
    ) {
        map.put(archetype, new ResidentialContentProfile(
                archetype,
                rarity,
                weight,
                placement,
                id("structure_profile/loot/" + loot),
                id("structure_profile/infestation/" + infestation),
                id("structure_profile/human/" + encounter),
                id("structure_profile/event/" + event)
        ));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }
}
