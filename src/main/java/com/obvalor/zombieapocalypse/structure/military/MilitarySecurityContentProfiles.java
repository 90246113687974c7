/*
 * Builds, once at class initialization, a table mapping every military/security archetype to a
 * content profile holding rarity, selection weight, surface placement settings and four profile
 * resource ids. build() fills an EnumMap via put(), get() looks up one entry and all() returns an
 * unmodifiable copy.
 */
package com.obvalor.zombieapocalypse.structure.military;

import com.obvalor.zombieapocalypse.structure.StructureCategory;
import com.obvalor.zombieapocalypse.structure.StructureContentProfile;
import com.obvalor.zombieapocalypse.structure.StructurePlacementPolicy;
import com.obvalor.zombieapocalypse.structure.StructureRarity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class MilitarySecurityContentProfiles {
    private static final String NS = "zombieapocalypse";
    /**
     * Filled only by build() during static initialization; nothing writes to it afterwards.
     */
    private static final Map<MilitarySecurityArchetype, StructureContentProfile> PROFILES = build();

    private MilitarySecurityContentProfiles() {}

    /**
     * build() inserts all eight archetypes, so the exception is reached only for a null type,
     * since EnumMap.get(null) returns null.
     */
    public static StructureContentProfile get(MilitarySecurityArchetype type) {
        StructureContentProfile profile = PROFILES.get(type);
        if (profile == null) throw new IllegalArgumentException("missing military/security profile for " + type);
        return profile;
    }

    /**
     * Map.copyOf yields an unmodifiable map whose iteration order is unspecified, so callers must
     * not rely on enum order.
     */
    public static Map<MilitarySecurityArchetype, StructureContentProfile> all() { return Map.copyOf(PROFILES); }

    private static Map<MilitarySecurityArchetype, StructureContentProfile> build() {
        EnumMap<MilitarySecurityArchetype, StructureContentProfile> result = new EnumMap<>(MilitarySecurityArchetype.class);
        put(result, MilitarySecurityArchetype.POLICE_STATION, StructureRarity.UNCOMMON, 28, surface(24, 8, 2, 72),
                "security_police", "security_medium", "security_medium", "security_activity");
        put(result, MilitarySecurityArchetype.CHECKPOINT, StructureRarity.UNCOMMON, 42, surface(16, 5, 3, 48),
                "military_checkpoint", "military_light", "military_medium", "military_discovery");
        // ROADBLOCK is the only COMMON entry here and has the densest placement: spacing 12,
        // separation 4, up to 4 per 40-sized region.
        put(result, MilitarySecurityArchetype.ROADBLOCK, StructureRarity.COMMON, 60, surface(12, 4, 4, 40),
                "military_roadblock", "military_light", "military_low", "military_discovery");
        put(result, MilitarySecurityArchetype.MILITARY_OUTPOST, StructureRarity.RARE, 18, surface(30, 10, 1, 88),
                "military_outpost", "military_medium", "military_high", "military_activity");
        // Spacing 46 and maxRegion 1 meet MilitarySecurityStructureRules, which needs spacing of
        // at least 36 and one per region; ARMORY below also uses maxRegion 1.
        put(result, MilitarySecurityArchetype.SMALL_BASE, StructureRarity.VERY_RARE, 7, surface(46, 15, 1, 120),
                "military_base", "military_heavy", "military_high", "military_hotspot");
        put(result, MilitarySecurityArchetype.ARMORY, StructureRarity.RARE, 12, surface(32, 10, 1, 96),
                "military_armory", "military_heavy", "military_high", "military_hotspot");
        put(result, MilitarySecurityArchetype.WATCHTOWER, StructureRarity.UNCOMMON, 30, surface(20, 7, 2, 64),
                "military_watchtower", "military_light", "military_medium", "military_discovery");
        put(result, MilitarySecurityArchetype.ABANDONED_CONVOY, StructureRarity.RARE, 16, surface(26, 8, 2, 80),
                "military_convoy", "military_medium", "military_low", "military_aftermath");
        return result;
    }

    private static StructurePlacementPolicy surface(int spacing, int separation, int maxRegion, int regionSize) {
        // The trailing arguments 48, 200, true, false are identical for every military profile;
        // only spacing, separation and region values differ.
        return new StructurePlacementPolicy(spacing, separation, maxRegion, regionSize, 48, 200, true, false);
    }

    private static void put(EnumMap<MilitarySecurityArchetype, StructureContentProfile> target,
                            MilitarySecurityArchetype type, StructureRarity rarity, int weight,
                            StructurePlacementPolicy placement, String loot, String infestation, String human, String event) {
        // The category is fixed to MILITARY for every archetype, including POLICE_STATION, because
        // this enum carries no category of its own.
        target.put(type, new StructureContentProfile(type.name(), StructureCategory.MILITARY, rarity, weight, placement,
                id("structure_profile/loot/" + loot), id("structure_profile/infestation/" + infestation),
                id("structure_profile/human/" + human), id("structure_profile/event/" + event)));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }
}
