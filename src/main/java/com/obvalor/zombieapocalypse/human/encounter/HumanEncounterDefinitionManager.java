/*
 * Loads human encounter definitions from JSON files under a datapack directory on each resource
 * reload and publishes them as one static map. `apply` sorts the files and hands each JSON object
 * to `parse`, which reads fields through the small bounded-reading helpers. A failing file counts
 * as rejected without aborting the reload. When nothing parses, a fixed set of built-in
 * definitions takes the place of the datapack content. The static lookup, listing and diagnostics
 * methods read whatever map the latest reload published, so they see an empty map until the first
 * `apply` runs.
 */
package com.obvalor.zombieapocalypse.human.encounter;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class HumanEncounterDefinitionManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String DIRECTORY = "zombieapocalypse/human_encounters";
    /**
     * This is the only instance the private constructor allows, and `apply` writes static state,
     * so every caller shares one set of definitions.
     */
    public static final HumanEncounterDefinitionManager INSTANCE = new HumanEncounterDefinitionManager();

    /**
     * Each reload replaces this as a whole with an unmodifiable copy, so readers never see a
     * partly filled map.
     */
    private static volatile Map<ResourceLocation, HumanEncounterDefinition> definitions = Map.of();
    /**
     * `generation` counts `apply` calls, while `rejected`, `lastError` and `fallbackActive`
     * describe only the most recent reload.
     */
    private static volatile int rejected;
    private static volatile long generation;
    private static volatile String lastError = "none";
    private static volatile boolean fallbackActive;

    private HumanEncounterDefinitionManager() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        // Incremented before parsing, so it counts every reload, including ones where every file
        // fails.
        generation++;
        int failures = 0;
        String errorText = "none";
        Map<ResourceLocation, HumanEncounterDefinition> next = new LinkedHashMap<>();
        List<Map.Entry<ResourceLocation, JsonElement>> ordered = new ArrayList<>(prepared.entrySet());
        // Processing in id-string order makes the warning order, and which failure ends up in
        // `lastError` (the last one in this order), repeatable across reloads.
        ordered.sort(Comparator.comparing(candidate -> candidate.getKey().toString()));
        for (Map.Entry<ResourceLocation, JsonElement> entry : ordered) {
            try {
                if (!entry.getValue().isJsonObject())
                    throw new IllegalArgumentException("root must be an object");
                HumanEncounterDefinition definition = parse(entry.getKey(), entry.getValue().getAsJsonObject());
                next.put(entry.getKey(), definition);
            } catch (RuntimeException error) {
                failures++;
                errorText = entry.getKey() + ": " + error.getMessage();
                ZombieApocalypseMod.LOGGER.warn("Rejected human encounter {}: {}", entry.getKey(), error.getMessage());
            }
        }
        // Fallbacks apply only when no file parsed at all. A pack whose definitions are all
        // disabled still counts as loaded and keeps the fallbacks out.
        boolean fallback = next.isEmpty();
        if (fallback) {
            next.putAll(builtinFallbacks());
            ZombieApocalypseMod.LOGGER.warn("No valid human encounter datapack definitions were loaded; using Phase-12 compatibility fallbacks so world loading remains safe.");
        }
        // `Map.copyOf` does not keep the sorted insertion order, which is why `ids` and
        // `definitions` sort again on every call.
        definitions = Map.copyOf(next);
        rejected = failures;
        lastError = errorText;
        fallbackActive = fallback;
        ZombieApocalypseMod.LOGGER.info("Loaded {} human encounter definition(s) ({} rejected, fallback={})",
                definitions.size(), rejected, fallbackActive);
    }

    /**
     * Reads one definition and throws IllegalArgumentException at the first invalid field. Only
     * `faction` and `members` are required; members {"max":4} gives 1..4, and {"min":3} gives
     * 3..3.
     */
    private static HumanEncounterDefinition parse(ResourceLocation id, JsonObject root) {
        ResourceLocation faction = parseId(requiredString(root, "faction"), "faction");
        JsonObject members = requiredObject(root, "members");
        int minMembers = boundedInt(members, "min", 1, 1, 32);
        int maxMembers = boundedInt(members, "max", minMembers, 1, 32);
        if (maxMembers < minMembers) throw new IllegalArgumentException("members.max must be >= members.min");
        double baseWeight = boundedDouble(root, "weight", 1.0, 0.0, 100000.0);
        boolean enabled = bool(root, "enabled", true);
        // Squad defaults to true exactly when more than one member is allowed.
        boolean squad = bool(root, "squad", maxMembers > 1);
        boolean ambush = bool(root, "ambush", false);
        List<SquadRole> roles = new ArrayList<>();
        if (root.has("roles")) {
            JsonArray roleArray = requiredArray(root, "roles");
            if (roleArray.size() > 32) throw new IllegalArgumentException("roles exceeds 32 entries");
            for (JsonElement value : roleArray) {
                if (!value.isJsonPrimitive()) throw new IllegalArgumentException("roles entries must be strings");
                roles.add(parseRole(value.getAsString()));
            }
            // Only checked when roles are listed: a squad template must start with `LEADER`, so
            // ["rifleman","leader"] is rejected.
            if (squad && !roles.isEmpty() && roles.get(0) != SquadRole.LEADER)
                throw new IllegalArgumentException("roles[0] must be leader for squad encounter role templates");
        }
        // A non-squad encounter may name at most one role.
        if (!squad && roles.size() > 1)
            throw new IllegalArgumentException("non-squad encounter cannot declare multiple roles");

        Set<ResourceLocation> dimensions = new LinkedHashSet<>();
        HumanEncounterDefinition.TimeRule timeRule = HumanEncounterDefinition.TimeRule.ANY;
        // These defaults leave every condition open: any dimension and time, the full threat range
        // and 0..512 nearby infected.
        double minThreat = 0.0, maxThreat = 1.0;
        int minNearbyInfected = 0, maxNearbyInfected = 512;
        if (root.has("conditions")) {
            JsonObject conditions = requiredObject(root, "conditions");
            if (conditions.has("dimensions")) {
                JsonArray array = requiredArray(conditions, "dimensions");
                for (JsonElement value : array) {
                    if (!value.isJsonPrimitive())
                        throw new IllegalArgumentException("conditions.dimensions entries must be strings");
                    dimensions.add(parseId(value.getAsString(), "dimension"));
                }
            }
            // Matching is case-insensitive, blank or absent means `ANY`, and an unknown word is
            // rethrown with the allowed choices.
            String rawTime = string(conditions, "time", "any").toUpperCase(Locale.ROOT);
            try { timeRule = HumanEncounterDefinition.TimeRule.valueOf(rawTime); }
            catch (IllegalArgumentException error) {
                throw new IllegalArgumentException("conditions.time must be any/day/night");
            }
            minThreat = boundedDouble(conditions, "min_threat", 0.0, 0.0, 1.0);
            maxThreat = boundedDouble(conditions, "max_threat", 1.0, 0.0, 1.0);
            if (maxThreat < minThreat)
                throw new IllegalArgumentException("conditions.max_threat must be >= min_threat");
            minNearbyInfected = boundedInt(conditions, "min_nearby_infected", 0, 0, 512);
            maxNearbyInfected = boundedInt(conditions, "max_nearby_infected", 512, 0, 512);
            if (maxNearbyInfected < minNearbyInfected)
                throw new IllegalArgumentException("conditions.max_nearby_infected must be >= min_nearby_infected");
        }

        // Neutral defaults give a threat factor of 1 at both ends, multipliers of 1 and no
        // infected bonus, so `selectionWeight` equals the base weight.
        double threatAtZero = 1.0, threatAtOne = 1.0, dayMultiplier = 1.0, nightMultiplier = 1.0;
        double infectedPer = 0.0, infectedCap = 0.0;
        if (root.has("weight_modifiers")) {
            JsonObject modifiers = requiredObject(root, "weight_modifiers");
            threatAtZero = boundedDouble(modifiers, "threat_at_zero", 1.0, 0.0, 10.0);
            threatAtOne = boundedDouble(modifiers, "threat_at_one", 1.0, 0.0, 10.0);
            dayMultiplier = boundedDouble(modifiers, "day", 1.0, 0.0, 10.0);
            nightMultiplier = boundedDouble(modifiers, "night", 1.0, 0.0, 10.0);
            infectedPer = boundedDouble(modifiers, "nearby_infected_per", 0.0, 0.0, 10.0);
            infectedCap = boundedDouble(modifiers, "nearby_infected_cap", 0.0, 0.0, 10.0);
        }

        // Zero distances mean unset and are later swapped for caller fallbacks by the record's
        // effective helpers, so ordering is only checked when both are set.
        int distanceMin = 0, distanceMax = 0;
        // The default depends on `ambush` and is chosen before the spawn block, so an explicit
        // `max_front_dot` overrides it.
        double maxFrontDot = ambush ? 0.05 : 0.70;
        if (root.has("spawn")) {
            JsonObject spawn = requiredObject(root, "spawn");
            distanceMin = boundedInt(spawn, "distance_min", 0, 0, 128);
            distanceMax = boundedInt(spawn, "distance_max", 0, 0, 192);
            if (distanceMin > 0 && distanceMax > 0 && distanceMax < distanceMin)
                throw new IllegalArgumentException("spawn.distance_max must be >= spawn.distance_min");
            maxFrontDot = boundedDouble(spawn, "max_front_dot", maxFrontDot, -1.0, 1.0);
        }
        return new HumanEncounterDefinition(id, faction, minMembers, maxMembers, baseWeight, enabled, squad, ambush,
                List.copyOf(roles), Set.copyOf(dimensions), timeRule, minThreat, maxThreat, minNearbyInfected,
                maxNearbyInfected, threatAtZero, threatAtOne, dayMultiplier, nightMultiplier, infectedPer,
                infectedCap, distanceMin, distanceMax, maxFrontDot);
    }

    /**
     * A null id returns null without a map lookup; unknown ids also return null.
     */
    public static HumanEncounterDefinition get(ResourceLocation id) { return id == null ? null : definitions.get(id); }

    public static HumanEncounterDefinition resolve(String raw) {
        ResourceLocation id = normalizeId(raw);
        return id == null ? null : get(id);
    }

    /**
     * Trims, lowercases and adds the zombieapocalypse namespace when none is given, so "
     * Lone_Survivor " becomes zombieapocalypse:lone_survivor; null or blank input gives null.
     */
    public static ResourceLocation normalizeId(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        if (!normalized.contains(":")) normalized = "zombieapocalypse:" + normalized;
        return ResourceLocation.m_135820_(normalized);
    }

    public static List<ResourceLocation> ids() {
        return definitions.keySet().stream().sorted(Comparator.comparing(ResourceLocation::toString)).toList();
    }

    public static List<HumanEncounterDefinition> definitions() {
        return definitions.values().stream()
                .sorted(Comparator.comparing(value -> value.id().toString())).toList();
    }

    /**
     * Builds a one-line status summary, where `enabled` counts only loaded definitions whose
     * enabled flag is true.
     */
    public static String diagnostics() {
        long enabled = definitions.values().stream().filter(HumanEncounterDefinition::enabled).count();
        return "loaded=" + definitions.size() + " enabled=" + enabled + " rejected=" + rejected
                + " generation=" + generation + " fallback=" + fallbackActive + " lastError=" + lastError;
    }

    /**
     * Six overworld-only definitions with no time, threat or infected limits, differing in
     * faction, size, weight and weight modifiers. For example, military_patrol at threat 1 with 15
     * nearby infected has a bonus of 15/18 ≈ 0.83, capped at 0.8. That gives a factor of 1.9 + 0.8
     * = 2.7, which times weight 10 gives 27.
     */
    private static Map<ResourceLocation, HumanEncounterDefinition> builtinFallbacks() {
        Map<ResourceLocation, HumanEncounterDefinition> values = new LinkedHashMap<>();
        addFallback(values, fallback("lone_survivor", "zombieapocalypse:independent", 1, 1, 30.0, false, false, 1.2, 0.55, 1.0, 1.0, 0.0, 0.0));
        addFallback(values, fallback("survivor_pair", "zombieapocalypse:independent", 2, 2, 18.0, true, false, 1.1, 0.75, 1.0, 1.0, 0.0, 0.0));
        addFallback(values, fallback("community_patrol", "zombieapocalypse:community", 3, 5, 18.0, true, false, 0.85, 1.3, 1.0, 1.0, 0.0, 0.0));
        addFallback(values, fallback("military_patrol", "zombieapocalypse:military", 3, 5, 10.0, true, false, 0.7, 1.9, 1.0, 1.0, 1.0 / 18.0, 0.80));
        addFallback(values, fallback("raider_patrol", "zombieapocalypse:raiders", 2, 4, 18.0, true, false, 0.9, 1.45, 1.0, 1.0, 0.0, 0.0));
        addFallback(values, fallback("raider_ambush", "zombieapocalypse:raiders", 3, 5, 6.0, true, true, 0.85, 1.5, 0.7, 1.75, 0.0, 0.0));
        return values;
    }

    /**
     * Builds an always-enabled definition. Squads get default roles sized to max and non-squads
     * get none, and spawn distances stay 0 so the caller's fallbacks apply.
     */
    private static HumanEncounterDefinition fallback(String path, String faction, int min, int max, double weight,
            boolean squad, boolean ambush, double threatZero, double threatOne,
            double day, double night, double infectedPer, double infectedCap) {
        ResourceLocation id = ResourceLocation.m_135820_("zombieapocalypse:" + path);
        return new HumanEncounterDefinition(id, ResourceLocation.m_135820_(faction), min, max, weight, true, squad, ambush,
                squad ? defaultRoles(max) : List.of(), Set.of(LevelIds.OVERWORLD), HumanEncounterDefinition.TimeRule.ANY,
                0.0, 1.0, 0, 512, threatZero, threatOne, day, night, infectedPer, infectedCap,
                0, 0, ambush ? 0.05 : 0.70);
    }

    /**
     * Takes the first max roles of a fixed order, capped at its seven entries; for example, max 5
     * gives leader, rifleman, medic, support and marksman.
     */
    private static List<SquadRole> defaultRoles(int max) {
        List<SquadRole> sequence = List.of(SquadRole.LEADER, SquadRole.RIFLEMAN, SquadRole.MEDIC,
                SquadRole.SUPPORT, SquadRole.MARKSMAN, SquadRole.SHOTGUNNER, SquadRole.SCAVENGER);
        return sequence.subList(0, Math.min(max, sequence.size()));
    }

    private static void addFallback(Map<ResourceLocation, HumanEncounterDefinition> map, HumanEncounterDefinition d) {
        map.put(d.id(), d);
    }

    /**
     * Builds the id from the trimmed, lowercased text, and a null result from `m_135820_` becomes
     * an invalid-id error naming the field.
     */
    private static ResourceLocation parseId(String raw, String field) {
        ResourceLocation id = ResourceLocation.m_135820_(raw.trim().toLowerCase(Locale.ROOT));
        if (id == null) throw new IllegalArgumentException("invalid " + field + " id '" + raw + "'");
        return id;
    }

    /**
     * Enum lookup is case-insensitive, and any lookup failure is reported as an unknown role.
     */
    private static SquadRole parseRole(String raw) {
        try { return SquadRole.valueOf(raw.trim().toUpperCase(Locale.ROOT)); }
        catch (RuntimeException error) { throw new IllegalArgumentException("unknown role '" + raw + "'"); }
    }

    private static JsonObject requiredObject(JsonObject root, String key) {
        if (!root.has(key) || !root.get(key).isJsonObject())
            throw new IllegalArgumentException(key + " must be an object");
        return root.getAsJsonObject(key);
    }

    private static JsonArray requiredArray(JsonObject root, String key) {
        if (!root.has(key) || !root.get(key).isJsonArray())
            throw new IllegalArgumentException(key + " must be an array");
        return root.getAsJsonArray(key);
    }

    /**
     * Accepts any JSON primitive through `getAsString`, so numbers and booleans pass as text,
     * while JSON null or an absent key is reported as missing.
     */
    private static String requiredString(JsonObject root, String key) {
        if (!root.has(key) || !root.get(key).isJsonPrimitive())
            throw new IllegalArgumentException("missing '" + key + "'");
        String value = root.get(key).getAsString().trim();
        if (value.isEmpty()) throw new IllegalArgumentException("blank '" + key + "'");
        return value;
    }

    /**
     * A blank string falls back the same way as an absent key.
     */
    private static String string(JsonObject root, String key, String fallback) {
        if (!root.has(key)) return fallback;
        if (!root.get(key).isJsonPrimitive()) throw new IllegalArgumentException(key + " must be a string");
        String value = root.get(key).getAsString().trim();
        return value.isEmpty() ? fallback : value;
    }

    private static boolean bool(JsonObject root, String key, boolean fallback) {
        if (!root.has(key)) return fallback;
        if (!root.get(key).isJsonPrimitive()) throw new IllegalArgumentException(key + " must be boolean");
        return root.get(key).getAsBoolean();
    }

    /**
     * An absent key takes the fallback without a range check. An out-of-range value throws, and so
     * does `getAsInt` on a value Gson cannot read as an int, rejecting the file either way.
     */
    private static int boundedInt(JsonObject root, String key, int fallback, int min, int max) {
        if (!root.has(key)) return fallback;
        int value = root.get(key).getAsInt();
        if (value < min || value > max) throw new IllegalArgumentException(key + " outside " + min + ".." + max);
        return value;
    }

    /**
     * The finiteness test also rejects NaN, which would otherwise pass both range comparisons.
     */
    private static double boundedDouble(JsonObject root, String key, double fallback, double min, double max) {
        if (!root.has(key)) return fallback;
        double value = root.get(key).getAsDouble();
        if (!Double.isFinite(value) || value < min || value > max)
            throw new IllegalArgumentException(key + " outside " + min + ".." + max);
        return value;
    }

    /**
     * Holds the overworld id, which is the only dimension of every built-in fallback.
     */
    private static final class LevelIds {
        private static final ResourceLocation OVERWORLD = ResourceLocation.m_135820_("minecraft:overworld");
    }
}
