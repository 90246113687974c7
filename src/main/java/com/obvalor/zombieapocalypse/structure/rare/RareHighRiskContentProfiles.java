/*
 * Builds, once at class initialisation, a fixed table that maps each rare archetype to a
 * StructureContentProfile in category RARE. It serves that table through a lookup that throws on a
 * missing entry, and through a copy of the whole table. build fills an EnumMap by calling put once
 * per archetype, and put pairs a rarity, weight and placement policy with four resource ids that
 * id forms under the mod namespace. surface and underground differ only in the fixed values they
 * pass after the four caller values, so each profile's placement depends on which helper its row
 * calls.
 */
package com.obvalor.zombieapocalypse.structure.rare;

import com.obvalor.zombieapocalypse.structure.StructureCategory;
import com.obvalor.zombieapocalypse.structure.StructureContentProfile;
import com.obvalor.zombieapocalypse.structure.StructurePlacementPolicy;
import com.obvalor.zombieapocalypse.structure.StructureRarity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class RareHighRiskContentProfiles {
    /**
     * This is a compile-time constant, so id can use it while PROFILES is still being filled by
     * build during the same static setup.
     */
    private static final String NS = "zombieapocalypse";
    private static final Map<RareHighRiskArchetype, StructureContentProfile> PROFILES = build();

    private RareHighRiskContentProfiles() {}

    /**
     * Throws instead of returning null. A null archetype also ends up here, because
     * EnumMap.get(null) returns null.
     */
    public static StructureContentProfile get(RareHighRiskArchetype archetype) {
        StructureContentProfile profile = PROFILES.get(archetype);
        if (profile == null) {
            throw new IllegalArgumentException("missing rare/high-risk profile for " + archetype);
        }
        return profile;
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the shared table. Map.copyOf promises
     * no iteration order, unlike the EnumMap behind it.
     */
    public static Map<RareHighRiskArchetype, StructureContentProfile> all() {
        return Map.copyOf(PROFILES);
    }

    /**
     * Every spacing in these rows is at least 48 and every maxPerRegion is 1. The three archetypes
     * that RareHighRiskStructureRules treats as underground are exactly the ones that use
     * underground(). Keep edited rows within those checks.
     */
    private static Map<RareHighRiskArchetype, StructureContentProfile> build() {
        EnumMap<RareHighRiskArchetype, StructureContentProfile> map =
                new EnumMap<>(RareHighRiskArchetype.class);
        put(map, RareHighRiskArchetype.BUNKER, StructureRarity.VERY_RARE, 5,
                underground(64, 21, 1, 160), "rare_bunker", "rare_severe",
                "rare_high", "rare_hotspot");
        put(map, RareHighRiskArchetype.QUARANTINE_ZONE, StructureRarity.VERY_RARE, 5,
                surface(64, 21, 1, 160), "rare_quarantine", "rare_severe",
                "rare_medium", "rare_hotspot");
        put(map, RareHighRiskArchetype.SECRET_LAB, StructureRarity.UNIQUE, 2,
                underground(96, 32, 1, 224), "rare_lab", "rare_extreme",
                "rare_high", "rare_secret");
        put(map, RareHighRiskArchetype.UNDERGROUND_FACILITY, StructureRarity.VERY_RARE, 4,
                underground(72, 24, 1, 176), "rare_facility", "rare_extreme",
                "rare_high", "rare_secret");
        put(map, RareHighRiskArchetype.EVACUATION_SITE, StructureRarity.VERY_RARE, 6,
                surface(56, 18, 1, 144), "rare_evacuation", "rare_heavy",
                "rare_medium", "rare_aftermath");
        put(map, RareHighRiskArchetype.FORTIFIED_COMPOUND, StructureRarity.VERY_RARE, 5,
                surface(64, 21, 1, 160), "rare_compound", "rare_heavy",
                "rare_high", "rare_activity");
        put(map, RareHighRiskArchetype.RESEARCH_FACILITY, StructureRarity.UNIQUE, 2,
                surface(96, 32, 1, 224), "rare_research", "rare_extreme",
                "rare_high", "rare_secret");
        // CATASTROPHIC_SITE has the lowest weight (1), the widest spacing (112) and the largest
        // region size (256).
        put(map, RareHighRiskArchetype.CATASTROPHIC_SITE, StructureRarity.UNIQUE, 1,
                surface(112, 37, 1, 256), "rare_catastrophic", "rare_extreme",
                "rare_low", "rare_catastrophic");
        return map;
    }

    private static StructurePlacementPolicy surface(
            int spacing,
            int separation,
            int maxPerRegion,
            int regionSize
    ) {
        // Takes the same first four arguments as underground. Only the two fixed numbers (40, 220)
        // and the flag pair (true, false) differ.
        return new StructurePlacementPolicy(
                spacing,
                separation,
                maxPerRegion,
                regionSize,
                40,
                220,
                true,
                false
        );
    }

    private static StructurePlacementPolicy underground(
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
                -48,
                96,
                false,
                true
        );
    }

    /**
     * A second put for the same archetype silently replaces the first. The profile name is
     * archetype.name(). Each string gets a kind prefix, so loot "rare_bunker" becomes
     * zombieapocalypse:structure_profile/loot/rare_bunker.
     */
    private static void put(
            Map<RareHighRiskArchetype, StructureContentProfile> map,
            RareHighRiskArchetype archetype,
            StructureRarity rarity,
            int weight,
            StructurePlacementPolicy placement,
            String loot,
            String infestation,
            String human,
            String event
    ) {
        map.put(archetype, new StructureContentProfile(
                archetype.name(),
                StructureCategory.RARE,
                rarity,
                weight,
                placement,
                id("structure_profile/loot/" + loot),
                id("structure_profile/infestation/" + infestation),
                id("structure_profile/human/" + human),
                id("structure_profile/event/" + event)
        ));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }
}
