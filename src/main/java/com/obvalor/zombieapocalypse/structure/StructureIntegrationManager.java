/*
 * Loads structure catalog JSON files from the zombieapocalypse/structure_catalog data directory on
 * each resource reload and turns each one into a validated StructureIntegrationDefinition. Each
 * entry is parsed with defaults derived from its rarity and then checked three ways: by the record
 * constructors, by a category-specific rules class, and against the resource manager for its
 * template and referenced profile files. A failing entry is logged and dropped without affecting
 * the others. The accepted entries replace the previous catalog as one immutable map, and static
 * accessors read that map together with counters describing the last reload.
 */
package com.obvalor.zombieapocalypse.structure;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.structure.commercial.CommercialArchetype;
import com.obvalor.zombieapocalypse.structure.commercial.CommercialStructureRules;
import com.obvalor.zombieapocalypse.structure.industrial.IndustrialInfrastructureArchetype;
import com.obvalor.zombieapocalypse.structure.industrial.IndustrialInfrastructureStructureRules;
import com.obvalor.zombieapocalypse.structure.medical.EmergencyMedicalArchetype;
import com.obvalor.zombieapocalypse.structure.medical.EmergencyMedicalStructureRules;
import com.obvalor.zombieapocalypse.structure.military.MilitarySecurityArchetype;
import com.obvalor.zombieapocalypse.structure.military.MilitarySecurityStructureRules;
import com.obvalor.zombieapocalypse.structure.rare.RareHighRiskArchetype;
import com.obvalor.zombieapocalypse.structure.rare.RareHighRiskStructureRules;
import com.obvalor.zombieapocalypse.structure.residential.ResidentialArchetype;
import com.obvalor.zombieapocalypse.structure.residential.ResidentialStructureValidator;
import com.obvalor.zombieapocalypse.structure.survivor.SurvivorCampArchetype;
import com.obvalor.zombieapocalypse.structure.survivor.SurvivorCampRules;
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
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Explicit loader/validator for reviewed structure integration metadata. */
public final class StructureIntegrationManager
        extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String DIRECTORY = "zombieapocalypse/structure_catalog";
    /**
     * Single listener instance. All catalog state lives in static fields, so the instance serves
     * only as the reload hook.
     */
    public static final StructureIntegrationManager INSTANCE = new StructureIntegrationManager();

    /**
     * Replaced wholesale at the end of each reload and never mutated in place, so readers see
     * either the old catalog or the new one in full. It is empty until the first reload.
     */
    private static volatile Map<ResourceLocation, StructureIntegrationDefinition> definitions = Map.of();
    /**
     * Diagnostics from the most recent reload: rejected holds the number of rejected files, and
     * lastError holds the last rejection message or "none".
     */
    private static volatile int rejected;
    /**
     * Incremented at the start of every apply call, even when every entry then fails.
     */
    private static volatile long generation;
    private static volatile String lastError = "none";

    /**
     * Passes the catalog directory to the parent listener, which collects the JSON files under
     * that folder, keyed by resource location, before apply runs.
     */
    private StructureIntegrationManager() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager,
                         ProfilerFiller profiler) {
        generation++;
        int failures = 0;
        String errorText = "none";
        Map<ResourceLocation, StructureIntegrationDefinition> next = new LinkedHashMap<>();
        // Sorting by the id's string form makes the processing order deterministic, so logs and
        // lastError are reproducible. With two failures, lastError holds the one whose id sorts
        // later.
        List<Map.Entry<ResourceLocation, JsonElement>> ordered = new ArrayList<>(prepared.entrySet());
        ordered.sort(Comparator.comparing(entry -> entry.getKey().toString()));
        for (Map.Entry<ResourceLocation, JsonElement> entry : ordered) {
            try {
                // A root that is an array or a primitive is rejected like any other parse error.
                if (!entry.getValue().isJsonObject()) throw new IllegalArgumentException("root must be an object");
                StructureIntegrationDefinition definition =
                        parse(entry.getKey(), entry.getValue().getAsJsonObject());
                // These resource checks run only after parsing has succeeded. An entry with
                // well-formed JSON is still rejected if its template file or a referenced profile
                // file is absent.
                validateTemplateExists(manager, definition.template());
                validateProfileReferences(manager, definition.hooks());
                next.put(entry.getKey(), definition);
            } catch (RuntimeException error) {
                failures++;
                errorText = entry.getKey() + ": " + error.getMessage();
                ZombieApocalypseMod.LOGGER.warn(
                        "Rejected structure catalog entry {}: {}", entry.getKey(), error.getMessage());
            }
        }
        // The map is published only after the loop. A reload in which every entry fails therefore
        // leaves an empty catalog, not the previous one.
        definitions = Map.copyOf(next);
        rejected = failures;
        lastError = errorText;
        ZombieApocalypseMod.LOGGER.info(
                "Structure integration catalog loaded {} reviewed metadata definition(s) ({} rejected)."
                        + " Small-template placement is enabled by default for new configs in Phase 60.46.",
                definitions.size(),
                rejected);
    }

    /**
     * Builds a definition from one JSON object. Only template and category are required. Rarity
     * defaults to UNCOMMON and drives the default weight and spacing, enabled defaults to false,
     * and every numeric value must fall within its bounds, whether it was supplied or defaulted.
     */
    private static StructureIntegrationDefinition parse(ResourceLocation id, JsonObject root) {
        ResourceLocation template = parseId(requiredString(root, "template"), "template");
        StructureCategory category =
                parseEnum(requiredString(root, "category"), StructureCategory.class, "category");
        ResidentialArchetype residentialArchetype = null;
        if (root.has("residential_archetype")) {
            residentialArchetype = parseEnum(requiredString(root, "residential_archetype"),
                    ResidentialArchetype.class, "residential_archetype");
        }
        // Read only when present. The definition constructor then decides whether the category
        // allows a generic archetype at all.
        String archetype = root.has("archetype")
                ? requiredString(root, "archetype").trim().toUpperCase(java.util.Locale.ROOT)
                : null;
        StructureRarity rarity = parseEnum(string(root, "rarity", "UNCOMMON"), StructureRarity.class, "rarity");
        boolean enabled = bool(root, "enabled", false);
        // Example: a RARE entry with no weight gets 20, which lies within [1, 100000].
        int weight = boundedInt(root, "weight", rarity.defaultWeight(), 1, 100000);

        JsonObject placement = root.has("placement") ? requiredObject(root, "placement") : new JsonObject();
        // Spacing defaults by rarity. For RARE, spacing is 32, separation defaults to max(1, 32/3)
        // = 10 within [0, 31], and region size defaults to max(32, 64) = 64 within [32, 2048]. For
        // COMMON the same defaults come out as 12, 4 and max(32, 24) = 32.
        int spacingChunks = boundedInt(placement, "spacing_chunks", defaultSpacing(rarity), 4, 512);
        // The upper bound of spacing - 1 matches the policy rule that separation stays below
        // spacing, so a violation is reported here with the JSON field name.
        int separationChunks = boundedInt(
                placement, "separation_chunks", Math.max(1, spacingChunks / 3), 0, spacingChunks - 1);
        int regionSizeChunks = boundedInt(placement, "region_size_chunks", Math.max(32, spacingChunks * 2),
                spacingChunks, 2048);
        int maxPerRegion = boundedInt(placement, "max_per_region", 1, 1, 64);
        // Both Y bounds default to the full range -64..320. A min_y above max_y passes these
        // checks and is then rejected by the policy constructor.
        int minY = boundedInt(placement, "min_y", -64, -64, 320);
        int maxY = boundedInt(placement, "max_y", 320, -64, 320);
        // Surface placement is on and underground placement is off unless stated. Setting both to
        // false fails in the policy constructor.
        boolean allowSurface = bool(placement, "surface", true);
        boolean allowUnderground = bool(placement, "underground", false);
        StructurePlacementPolicy policy = new StructurePlacementPolicy(spacingChunks,
                separationChunks, maxPerRegion, regionSizeChunks, minY, maxY, allowSurface, allowUnderground);

        Set<ResourceLocation> dimensions = parseIdSet(root, "dimensions");
        Set<ResourceLocation> biomeTags = parseIdSet(root, "biome_tags");
        // Without a hooks object the shared NONE value is used. Inside a hooks object, absent or
        // blank ids become null.
        StructureGameplayHooks hooks = StructureGameplayHooks.NONE;
        if (root.has("hooks")) {
            JsonObject hookRoot = requiredObject(root, "hooks");
            hooks = new StructureGameplayHooks(
                    optionalId(hookRoot, "loot_profile"),
                    optionalId(hookRoot, "infestation_profile"),
                    optionalId(hookRoot, "human_encounter_profile"),
                    optionalId(hookRoot, "world_event_profile"));
        }
        // The record constructor checks which archetype field is present before this point, so the
        // category validation below can assume the correct archetype field is set.
        StructureIntegrationDefinition definition = new StructureIntegrationDefinition(id, template, category,
                residentialArchetype, archetype, rarity, enabled, weight, policy, dimensions, biomeTags, hooks);
        validateCategoryContract(definition);
        return definition;
    }

    /**
     * Applies category-specific rules. The generic archetype string is parsed into that category's
     * own enum, so an archetype valid for one category is rejected for another. The placement
     * values are then handed to the matching rules class. Categories without a case get no extra
     * checks.
     */
    private static void validateCategoryContract(StructureIntegrationDefinition definition) {
        StructurePlacementPolicy placement = definition.placement();
        switch (definition.category()) {
            case RESIDENTIAL -> ResidentialStructureValidator.validate(definition, definition.residentialArchetype());
            case SURVIVOR -> {
                SurvivorCampArchetype type = parseEnum(definition.archetype(), SurvivorCampArchetype.class, "archetype");
                SurvivorCampRules.validate(type, placement);
                // Survivor camps may not reference any infestation profile, even one that exists.
                if (definition.hooks().infestationProfile() != null) {
                    throw new IllegalArgumentException("active survivor camps must not use abandoned-site infestation hooks");
                }
            }
            case COMMERCIAL -> {
                CommercialArchetype type = parseEnum(definition.archetype(), CommercialArchetype.class, "archetype");
                CommercialStructureRules.validate(type, placement.spacingChunks(), placement.maxPerRegion(),
                        placement.minY(), placement.allowSurface(), placement.allowUnderground());
            }
            case MEDICAL, EMERGENCY -> {
                EmergencyMedicalArchetype type =
                        parseEnum(definition.archetype(), EmergencyMedicalArchetype.class, "archetype");
                EmergencyMedicalStructureRules.validate(type, definition.category(), placement.spacingChunks(),
                        placement.maxPerRegion(), placement.minY(), placement.allowSurface(),
                        placement.allowUnderground());
            }
            case MILITARY -> {
                MilitarySecurityArchetype type =
                        parseEnum(definition.archetype(), MilitarySecurityArchetype.class, "archetype");
                MilitarySecurityStructureRules.validate(type, placement.spacingChunks(), placement.maxPerRegion(),
                        placement.minY(), placement.allowSurface(), placement.allowUnderground());
            }
            case INDUSTRIAL, INFRASTRUCTURE -> {
                IndustrialInfrastructureArchetype type =
                        parseEnum(definition.archetype(), IndustrialInfrastructureArchetype.class, "archetype");
                IndustrialInfrastructureStructureRules.validate(type, definition.category(),
                        placement.spacingChunks(), placement.maxPerRegion(), placement.allowSurface(),
                        placement.allowUnderground());
            }
            case RARE -> {
                RareHighRiskArchetype type =
                        parseEnum(definition.archetype(), RareHighRiskArchetype.class, "archetype");
                RareHighRiskStructureRules.validate(type, definition.rarity(), placement.spacingChunks(),
                        placement.maxPerRegion(), placement.allowSurface(), placement.allowUnderground());
            }
            default -> {
            }
        }
    }

    /**
     * Base spacing in chunks for each rarity, growing as rarity increases. The switch expression
     * covers every constant, so adding a rarity requires adding a case here.
     */
    private static int defaultSpacing(StructureRarity rarity) {
        return switch (rarity) {
            case COMMON -> 12;
            case UNCOMMON -> 20;
            case RARE -> 32;
            case VERY_RARE -> 48;
            case UNIQUE -> 96;
        };
    }

    /**
     * Maps the template id to its structure file: template mymod:houses/small is looked up as
     * mymod:structures/houses/small.nbt. The entry is rejected if the resource manager finds
     * nothing there.
     */
    private static void validateTemplateExists(ResourceManager manager, ResourceLocation template) {
        ResourceLocation asset = ResourceLocation.fromNamespaceAndPath(
                template.m_135827_(), "structures/" + template.m_135815_() + ".nbt");
        if (manager.m_213713_(asset).isEmpty())
            throw new IllegalArgumentException("missing structure template " + asset);
    }

    /**
     * Checks the loot, infestation and human encounter profile ids against their data folders. Any
     * one missing file rejects the whole entry.
     */
    private static void validateProfileReferences(ResourceManager manager, StructureGameplayHooks hooks) {
        validateReference(manager, hooks.lootProfile(), "zombieapocalypse/structure_loot_profiles", "loot_profile");
        validateReference(manager, hooks.infestationProfile(),
                "zombieapocalypse/structure_infestation_profiles", "infestation_profile");
        validateReference(manager, hooks.humanEncounterProfile(), "zombieapocalypse/human_encounters",
                "human_encounter_profile");
    }

    private static void validateReference(
            ResourceManager manager, ResourceLocation reference, String folder, String name) {
        // An unset hook is skipped, so omitting a profile is always allowed at load time.
        if (reference == null) return;
        ResourceLocation path = ResourceLocation.fromNamespaceAndPath(
                reference.m_135827_(), folder + "/" + reference.m_135815_() + ".json");
        if (manager.m_213713_(path).isEmpty())
            throw new IllegalArgumentException("missing " + name + " resource " + path);
    }

    /**
     * Returns empty for a null id or for an id that is not in the current catalog.
     */
    public static Optional<StructureIntegrationDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : definitions.get(id));
    }

    /**
     * Snapshot of all loaded definitions, including disabled ones. Later reloads do not change the
     * returned list.
     */
    public static List<StructureIntegrationDefinition> all() {
        return List.copyOf(definitions.values());
    }

    /**
     * Returns only entries whose JSON set enabled to true, since entries default to disabled.
     */
    public static List<StructureIntegrationDefinition> enabledDefinitions() {
        return definitions.values().stream().filter(StructureIntegrationDefinition::enabled).toList();
    }

    /**
     * These accessors read the state left by the most recent apply. Before the first reload they
     * report 0, 0, 0 and "none".
     */
    public static int loadedCount() { return definitions.size(); }
    public static int rejectedCount() { return rejected; }
    public static long generation() { return generation; }
    public static String lastError() { return lastError; }
    /**
     * Natural generation is governed by this config flag, independently of how many catalog
     * entries are enabled.
     */
    public static boolean placementEnabled() {
        return ApocalypseConfig.VALUES.smallStructureNaturalGeneration.get();
    }

    /**
     * Trims the input and upper-cases it with the root locale before lookup, so " rare " resolves
     * to RARE. Any failure, including a null input, becomes an IllegalArgumentException that names
     * the field.
     */
    private static <E extends Enum<E>> E parseEnum(String raw, Class<E> type, String field) {
        try { return Enum.valueOf(type, raw.trim().toUpperCase(java.util.Locale.ROOT)); }
        catch (RuntimeException error) {
            throw new IllegalArgumentException(field + " has unsupported value '" + raw + "'");
        }
    }

    /**
     * An absent field gives an empty set. Each entry must be a string primitive and a valid id,
     * and duplicate entries collapse into one.
     */
    private static Set<ResourceLocation> parseIdSet(JsonObject root, String field) {
        if (!root.has(field)) return Set.of();
        JsonArray array = requiredArray(root, field);
        Set<ResourceLocation> values = new LinkedHashSet<>();
        for (JsonElement value : array) {
            if (!value.isJsonPrimitive()) throw new IllegalArgumentException(field + " entries must be strings");
            values.add(parseId(value.getAsString(), field));
        }
        return Set.copyOf(values);
    }

    /**
     * An absent or blank value yields null, meaning the hook is unset. A present, non-blank value
     * must be a valid id.
     */
    private static ResourceLocation optionalId(JsonObject root, String field) {
        if (!root.has(field)) return null;
        String value = root.get(field).getAsString();
        return value == null || value.isBlank() ? null : parseId(value, field);
    }

    /**
     * A null result from the parse call is treated as an invalid id and reported with the field
     * name.
     */
    private static ResourceLocation parseId(String raw, String field) {
        ResourceLocation id = ResourceLocation.m_135820_(raw);
        if (id == null) throw new IllegalArgumentException(field + " must be a valid resource location");
        return id;
    }

    /**
     * Rejects a missing key, a non-primitive value such as an object or array, and a blank string.
     */
    private static String requiredString(JsonObject root, String field) {
        if (!root.has(field) || !root.get(field).isJsonPrimitive())
            throw new IllegalArgumentException(field + " is required");
        String value = root.get(field).getAsString();
        if (value.isBlank()) throw new IllegalArgumentException(field + " cannot be blank");
        return value;
    }

    /**
     * Unlike requiredString, these helpers accept any present value and rely on Gson conversion. A
     * conversion exception rejects the entry in apply.
     */
    private static String string(JsonObject root, String field, String fallback) {
        return root.has(field) ? root.get(field).getAsString() : fallback;
    }
    private static boolean bool(JsonObject root, String field, boolean fallback) {
        return root.has(field) ? root.get(field).getAsBoolean() : fallback;
    }
    /**
     * The fallback is range-checked as well, so a default outside [min, max] would reject every
     * entry that omits the field.
     */
    private static int boundedInt(JsonObject root, String field, int fallback, int min, int max) {
        int value = root.has(field) ? root.get(field).getAsInt() : fallback;
        if (value < min || value > max)
            throw new IllegalArgumentException(field + " must be in [" + min + ", " + max + "]");
        return value;
    }
    private static JsonObject requiredObject(JsonObject root, String field) {
        if (!root.has(field) || !root.get(field).isJsonObject())
            throw new IllegalArgumentException(field + " must be an object");
        return root.getAsJsonObject(field);
    }
    private static JsonArray requiredArray(JsonObject root, String field) {
        if (!root.has(field) || !root.get(field).isJsonArray())
            throw new IllegalArgumentException(field + " must be an array");
        return root.getAsJsonArray(field);
    }
}
