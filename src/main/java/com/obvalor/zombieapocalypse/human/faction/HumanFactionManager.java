/*
 * Loads human faction definitions from JSON files under the zombieapocalypse/human_factions data
 * directory on every resource reload. Each file is checked on its own, and the files that pass are
 * published together as one immutable map. apply passes each prepared entry through parse and the
 * string, boundedInt and boundedDouble helpers. A file that throws is counted, logged and skipped,
 * and the rest of the reload continues. The static lookups all read the current map, so callers
 * see the previous set until apply assigns the new one.
 */
package com.obvalor.zombieapocalypse.human.faction;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class HumanFactionManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String DIRECTORY = "zombieapocalypse/human_factions";
    public static final HumanFactionManager INSTANCE = new HumanFactionManager();
    /**
     * Replaced whole by apply and never changed in place. Because it is volatile, threads calling
     * the lookups pick up the new map reference.
     */
    private static volatile Map<ResourceLocation, HumanFactionDefinition> definitions = Map.of();
    private static volatile int rejected;
    /**
     * Counts reload passes, including passes in which every file was rejected.
     */
    private static volatile long generation;
    /**
     * Holds only the last failure of the latest pass. It is "none" when that pass rejected
     * nothing.
     */
    private static volatile String lastError = "none";

    private HumanFactionManager() { super(GSON, DIRECTORY); }
    @Override protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        generation++;
        int failures = 0; String errorText = "none"; Map<ResourceLocation, HumanFactionDefinition> next = new LinkedHashMap<>();
        List<Map.Entry<ResourceLocation, JsonElement>> ordered = new ArrayList<>(prepared.entrySet());
        // Sorting by id string gives a stable order for parsing and logging. As a result,
        // lastError names the failing id that sorts last.
        ordered.sort(Comparator.comparing(pair -> pair.getKey().toString()));
        for (Map.Entry<ResourceLocation, JsonElement> entry : ordered) {
            try {
                // Arrays and primitives at the root are counted as failures, so getAsJsonObject is
                // never reached for them.
                if (!entry.getValue().isJsonObject()) throw new IllegalArgumentException("root must be an object");
                next.put(entry.getKey(), parse(entry.getKey(), entry.getValue().getAsJsonObject()));
            } catch (RuntimeException error) { failures++; errorText = entry.getKey() + ": " + error.getMessage(); ZombieApocalypseMod.LOGGER.warn("Rejected human faction {}: {}", entry.getKey(), error.getMessage()); }
        }
        // Map.copyOf drops the LinkedHashMap order, which is why ids() and definitions() sort
        // again on every call.
        definitions = Map.copyOf(next); rejected = failures; lastError = errorText; ZombieApocalypseMod.LOGGER.info("Loaded {} human faction(s) ({} rejected)", definitions.size(), rejected);
    }
    /**
     * Every field is optional and falls back to its default when missing. A field that is present
     * but out of range throws and rejects the whole faction rather than being clamped. For
     * example, "engagement_range": 120 exceeds 96 and the file is rejected, while an omitted range
     * becomes 40.
     */
    private static HumanFactionDefinition parse(ResourceLocation id, JsonObject root) {
        String displayName = string(root, "display_name", id.toString());
        int defaultRep = boundedInt(root, "default_player_reputation", 0, -100, 100);
        double engagementRange = boundedDouble(root, "engagement_range", 40.0D, 4.0D, 96.0D);
        int attackPenalty = boundedInt(root, "attack_penalty", -20, -100, 0);
        int killPenalty = boundedInt(root, "kill_penalty", -45, -100, 0);
        int infectedKillReward = boundedInt(root, "infected_kill_reward", 1, 0, 20);
        double assistRadius = boundedDouble(root, "assist_radius", 24.0D, 0.0D, 64.0D);
        Map<ResourceLocation, FactionRelation> relations = new LinkedHashMap<>();
        if (root.has("relations")) {
            if (!root.get("relations").isJsonObject()) throw new IllegalArgumentException("relations must be an object");
            for (Map.Entry<String, JsonElement> relation : root.getAsJsonObject("relations").entrySet()) {
                // Keys are lowercased before parsing, so a mixed-case key names the same faction
                // as its lowercase form. A null parse result rejects the faction. A relation to a
                // faction id that has no definition is still stored.
                ResourceLocation other = ResourceLocation.m_135820_(relation.getKey().toLowerCase(Locale.ROOT));
                if (other == null) throw new IllegalArgumentException("invalid relation faction '" + relation.getKey() + "'");
                if (!relation.getValue().isJsonPrimitive()) throw new IllegalArgumentException("relation for " + other + " must be a string");
                // The value is trimmed and uppercased to match FactionRelation constant names, so
                // " friendly " becomes FRIENDLY. An unknown name is rethrown with a message that
                // quotes the raw value.
                try { relations.put(other, FactionRelation.valueOf(relation.getValue().getAsString().trim().toUpperCase(Locale.ROOT))); }
                catch (IllegalArgumentException error) { throw new IllegalArgumentException("unknown relation '" + relation.getValue().getAsString() + "' for " + other); }
            }
        }
        return new HumanFactionDefinition(id, displayName, defaultRep, engagementRange, attackPenalty, killPenalty, infectedKillReward, assistRadius, Map.copyOf(relations));
    }
    /**
     * A null id returns null before the lookup, because Map.copyOf maps throw on get(null).
     */
    public static HumanFactionDefinition get(ResourceLocation id) { return id == null ? null : definitions.get(id); }
    public static HumanFactionDefinition get(String id) { return get(ResourceLocation.m_135820_(id == null ? "" : id)); }
    public static List<ResourceLocation> ids() { return definitions.keySet().stream().sorted(Comparator.comparing(ResourceLocation::toString)).toList(); }
    public static List<HumanFactionDefinition> definitions() { return definitions.values().stream().sorted(Comparator.comparing(value -> value.id().toString())).toList(); }

    /**
     * A faction is always ALLIED with itself, even when it is undefined. A null id or an unknown
     * source faction gives NEUTRAL.
     */
    public static FactionRelation relation(ResourceLocation source, ResourceLocation target) {
        if (source == null || target == null) return FactionRelation.NEUTRAL;
        if (source.equals(target)) return FactionRelation.ALLIED;
        HumanFactionDefinition definition = get(source);
        return definition == null ? FactionRelation.NEUTRAL : definition.relationTo(target);
    }

    /**
     * Returns 0 for a faction with no loaded definition.
     */
    public static int defaultPlayerReputation(ResourceLocation faction) { HumanFactionDefinition definition = get(faction); return definition == null ? 0 : definition.defaultPlayerReputation(); }
    public static String diagnostics() { return "loaded=" + definitions.size() + " rejected=" + rejected + " generation=" + generation + " lastError=" + lastError; }
    private static String string(JsonObject root, String key, String fallback) {
        // Numbers and booleans are accepted as text. Objects and arrays throw. A blank value falls
        // back, so an empty display_name becomes the faction id.
        if (!root.has(key)) return fallback; if (!root.get(key).isJsonPrimitive()) throw new IllegalArgumentException(key + " must be a string");
        String value = root.get(key).getAsString().trim(); return value.isEmpty() ? fallback : value;
    }
    private static int boundedInt(JsonObject root, String key, int fallback, int min, int max) {
        // A value getAsInt cannot read throws a runtime exception, which apply counts as a
        // rejection just like an out-of-range value.
        if (!root.has(key)) return fallback; int value = root.get(key).getAsInt(); if (value < min || value > max) throw new IllegalArgumentException(key + " outside " + min + ".." + max); return value;
    }
    private static double boundedDouble(JsonObject root, String key, double fallback, double min, double max) {
        // The isFinite test is needed because NaN fails both comparisons and would otherwise pass.
        if (!root.has(key)) return fallback; double value = root.get(key).getAsDouble(); if (!Double.isFinite(value) || value < min || value > max) throw new IllegalArgumentException(key + " outside " + min + ".." + max); return value;
    }
}
