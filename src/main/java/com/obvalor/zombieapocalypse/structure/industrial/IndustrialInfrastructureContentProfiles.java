/*
 * Builds one fixed table that maps each industrial or infrastructure archetype to its content
 * profile, and serves lookups from it. build() fills an EnumMap during class loading, calling
 * put() once per archetype. It picks one of three policy helpers for each archetype: surface(),
 * mixed() or underground(). put() takes the profile's category from the archetype itself, so the
 * two enum groups share this one table. get() rejects a type that has no entry. all() returns an
 * unmodifiable snapshot.
 */
package com.obvalor.zombieapocalypse.structure.industrial;

import com.obvalor.zombieapocalypse.structure.StructureContentProfile;
import com.obvalor.zombieapocalypse.structure.StructurePlacementPolicy;
import com.obvalor.zombieapocalypse.structure.StructureRarity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class IndustrialInfrastructureContentProfiles {
    private static final String NS = "zombieapocalypse";
    /**
     * Populated during static initialisation, before any lookup can run.
     */
    private static final Map<IndustrialInfrastructureArchetype, StructureContentProfile> PROFILES = build();

    private IndustrialInfrastructureContentProfiles() {
    }

    /**
     * A null type finds no entry in the EnumMap and ends in the exception below.
     */
    public static StructureContentProfile get(IndustrialInfrastructureArchetype type) {
        StructureContentProfile profile = PROFILES.get(type);
        if (profile == null) {
            throw new IllegalArgumentException("missing industrial/infrastructure profile for " + type);
        }
        return profile;
    }

    public static Map<IndustrialInfrastructureArchetype, StructureContentProfile> all() {
        // The copy cannot be modified, so the shared table stays as built.
        return Map.copyOf(PROFILES);
    }

    private static Map<IndustrialInfrastructureArchetype, StructureContentProfile> build() {
        EnumMap<IndustrialInfrastructureArchetype, StructureContentProfile> map = new EnumMap<>(IndustrialInfrastructureArchetype.class);
        // Weights fall with rarity, from 32 for warehouses to 5 for the VERY_RARE power plant. The
        // power plant also takes the largest first and last policy values, 56 and 144.
        put(map, IndustrialInfrastructureArchetype.WAREHOUSE, StructureRarity.UNCOMMON, 32, surface(24, 8, 2, 72), "industrial_warehouse", "industrial_medium", "industrial_low", "industrial_discovery");
        put(map, IndustrialInfrastructureArchetype.FACTORY, StructureRarity.RARE, 16, surface(34, 11, 1, 96), "industrial_factory", "industrial_heavy", "industrial_low", "industrial_hotspot");
        put(map, IndustrialInfrastructureArchetype.POWER_PLANT, StructureRarity.VERY_RARE, 5, surface(56, 18, 1, 144), "infrastructure_power", "infrastructure_severe", "infrastructure_low", "infrastructure_hotspot");
        put(map, IndustrialInfrastructureArchetype.WATER_TREATMENT, StructureRarity.RARE, 10, surface(42, 14, 1, 112), "infrastructure_water", "infrastructure_heavy", "infrastructure_low", "infrastructure_hotspot");
        put(map, IndustrialInfrastructureArchetype.SUBSTATION, StructureRarity.UNCOMMON, 26, surface(24, 8, 2, 72), "infrastructure_substation", "infrastructure_medium", "infrastructure_low", "infrastructure_discovery");
        // Metro stations are the only entry built with mixed(), so their policy turns on both
        // trailing flags.
        put(map, IndustrialInfrastructureArchetype.METRO_STATION, StructureRarity.RARE, 14, mixed(36, 12, 1, 104), "infrastructure_metro", "infrastructure_heavy", "infrastructure_medium", "infrastructure_hotspot");
        put(map, IndustrialInfrastructureArchetype.RAIL_YARD, StructureRarity.RARE, 12, surface(40, 13, 1, 112), "industrial_rail", "industrial_heavy", "industrial_low", "industrial_hotspot");
        // Utility tunnels are the only entry built with underground(), which sets the first flag
        // off and the second on.
        put(map, IndustrialInfrastructureArchetype.UTILITY_TUNNEL, StructureRarity.RARE, 10, underground(36, 12, 1, 104), "infrastructure_utility", "infrastructure_heavy", "infrastructure_low", "infrastructure_discovery");
        return map;
    }

    /**
     * Surface entries share the trailing values 40, 220, true and false.
     */
    private static StructurePlacementPolicy surface(int s, int sep, int max, int region) {
        return new StructurePlacementPolicy(s, sep, max, region, 40, 220, true, false);
    }

    /**
     * Spans a range from negative values up, with -32 and 180, and turns on both flags.
     */
    private static StructurePlacementPolicy mixed(int s, int sep, int max, int region) {
        return new StructurePlacementPolicy(s, sep, max, region, -32, 180, true, true);
    }

    /**
     * Uses the lowest range, -48 to 96, with the first flag off.
     */
    private static StructurePlacementPolicy underground(int s, int sep, int max, int region) {
        return new StructurePlacementPolicy(s, sep, max, region, -48, 96, false, true);
    }

    private static void put(Map<IndustrialInfrastructureArchetype, StructureContentProfile> map, IndustrialInfrastructureArchetype type,
            StructureRarity rarity, int weight, StructurePlacementPolicy policy, String loot, String inf, String human, String event) {
        // The category comes from type.category(), so it always matches what the structure rules
        // expect for that archetype.
        map.put(type, new StructureContentProfile(type.name(), type.category(), rarity, weight, policy,
                id("structure_profile/loot/" + loot), id("structure_profile/infestation/" + inf), id("structure_profile/human/" + human), id("structure_profile/event/" + event)));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }
}
