/*
 * Loads structure loot profiles from JSON files under DIRECTORY during a resource reload. apply
 * sorts the files by id, parses each into a StructureLootProfile and confirms that its loot table
 * file exists. It keeps the valid profiles, counts and logs the rejected ones, and then swaps the
 * whole set in at once. Static lookups read the most recent published map, which is empty until
 * the first reload.
 */
package com.obvalor.zombieapocalypse.structure.loot;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class StructureLootProfileManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String DIRECTORY = "zombieapocalypse/structure_loot_profiles";
    public static final StructureLootProfileManager INSTANCE = new StructureLootProfileManager();
    /**
     * Replaced as a whole by each reload and never modified in place, so readers see either the
     * old set or the new one.
     */
    private static volatile Map<ResourceLocation, StructureLootProfile> profiles = Map.of();
    private static volatile int rejected;
    private StructureLootProfileManager() { super(GSON, DIRECTORY); }

    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, StructureLootProfile> next = new LinkedHashMap<>();
        int failures = 0;
        List<Map.Entry<ResourceLocation, JsonElement>> ordered = new ArrayList<>(prepared.entrySet());
        // Sorting by id string makes parsing and warning order repeatable between reloads.
        ordered.sort(Comparator.comparing(e -> e.getKey().toString()));
        for (Map.Entry<ResourceLocation, JsonElement> entry : ordered) {
            try {
                if (!entry.getValue().isJsonObject()) throw new IllegalArgumentException("root must be an object");
                StructureLootProfile profile = parse(entry.getKey(), entry.getValue().getAsJsonObject());
                validateLootTableExists(manager, profile.lootTable());
                next.put(entry.getKey(), profile);
            } catch (RuntimeException error) {
                failures++;
                ZombieApocalypseMod.LOGGER.warn("Rejected structure loot profile {}: {}", entry.getKey(), error.getMessage());
            }
        }
        // Map.copyOf does not keep the sorted LinkedHashMap order, so the order of values from
        // all() is unspecified.
        profiles = Map.copyOf(next);
        rejected = failures;
        ZombieApocalypseMod.LOGGER.info("Loaded {} structure loot profile(s) ({} rejected).", profiles.size(), rejected);
    }

    private static StructureLootProfile parse(ResourceLocation id, JsonObject root) {
        StructureLootTier tier = enumValue(requiredString(root, "tier"), StructureLootTier.class, "tier");
        // min_rolls defaults to 1 within [0, 12], and max_rolls defaults to max(1, min_rolls) and
        // must be at least min_rolls. Without either field the result is 1 and 1, and min_rolls 5
        // alone gives 5 and 5.
        int minRolls = intValue(root, "min_rolls", 1, 0, 12);
        int maxRolls = intValue(root, "max_rolls", Math.max(1, minRolls), minRolls, 12);
        double emptyChance = doubleValue(root, "empty_chance", 0.0D, 0.0D, 0.95D);
        ResourceLocation table = parseId(requiredString(root, "loot_table"), "loot_table");
        if (!root.has("themes") || !root.get("themes").isJsonObject()) throw new IllegalArgumentException("themes object is required");
        Map<StructureLootTheme, Integer> themes = new EnumMap<>(StructureLootTheme.class);
        // Each theme key is normalised by enumValue and its weight read with getAsInt. Keys
        // differing only in case or padding map to the same theme, and the later one wins. A
        // non-numeric weight throws and rejects the file.
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("themes").entrySet()) {
            themes.put(enumValue(e.getKey(), StructureLootTheme.class, "theme"), e.getValue().getAsInt());
        }
        return new StructureLootProfile(id, tier, minRolls, maxRolls, emptyChance, themes, table);
    }

    private static void validateLootTableExists(ResourceManager manager, ResourceLocation table) {
        // A table id namespace:path is checked as namespace:loot_tables/path.json, and the profile
        // is rejected if the resource manager has no such asset.
        ResourceLocation asset = ResourceLocation.fromNamespaceAndPath(table.m_135827_(), "loot_tables/" + table.m_135815_() + ".json");
        if (manager.m_213713_(asset).isEmpty()) throw new IllegalArgumentException("missing loot table " + asset);
    }

    public static Optional<StructureLootProfile> get(ResourceLocation id) { return Optional.ofNullable(profiles.get(id)); }
    public static List<StructureLootProfile> all() { return List.copyOf(profiles.values()); }
    public static int loadedCount() { return profiles.size(); }
    public static int rejectedCount() { return rejected; }
    private static ResourceLocation parseId(String raw, String field) {
        // A null result from m_135820_ means the text is not a valid resource location.
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null) throw new IllegalArgumentException(field + " must be a valid resource location");
        return id;
    }
    private static String requiredString(JsonObject root, String field) {
        // The field must be present and a JSON primitive, and blank text is rejected.
        if (!root.has(field) || !root.get(field).isJsonPrimitive()) throw new IllegalArgumentException(field + " is required");
        String v = root.get(field).getAsString(); if (v.isBlank()) throw new IllegalArgumentException(field + " cannot be blank"); return v;
    }
    private static int intValue(JsonObject root, String field, int fallback, int min, int max) {
        // A missing field takes the fallback, which is range-checked the same way.
        int v = root.has(field) ? root.get(field).getAsInt() : fallback;
        if (v < min || v > max) throw new IllegalArgumentException(field + " must be in [" + min + "," + max + "]");
        return v;
    }
    private static double doubleValue(JsonObject root, String field, double fallback, double min, double max) {
        double v = root.has(field) ? root.get(field).getAsDouble() : fallback;
        if (v < min || v > max) throw new IllegalArgumentException(field + " must be in [" + min + "," + max + "]");
        return v;
    }
    private static <E extends Enum<E>> E enumValue(String raw, Class<E> type, String field) {
        // Matching trims and upper-cases with the root locale, so " standard " resolves to
        // STANDARD.
        try { return Enum.valueOf(type, raw.trim().toUpperCase(Locale.ROOT)); }
        catch (RuntimeException ex) { throw new IllegalArgumentException(field + " has unsupported value '" + raw + "'"); }
    }

    // Reload callback; hands the prepared JSON to apply.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        apply(prepared, manager, profiler);
    }
}
