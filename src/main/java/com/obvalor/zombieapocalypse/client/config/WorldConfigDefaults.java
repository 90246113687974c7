/*
 * Builds the list of world-creation options by reflecting over public fields read from
 * ApocalypseConfig.VALUES, pairing each Forge config value with its spec comment and range, and
 * ranking it as a world rule, curated basic or mechanics entry, advanced, or internal. load starts
 * from those defaults and overlays values parsed from a plain key/value TOML file. save sanitizes
 * edited values against each option's kind and range, repairs ordering relations between linked
 * keys, writes the result back into the caller's map and publishes the file through a temp file
 * and move. defaults, load, save and applyPreset all call options again, so each of them re-reads
 * the config spec.
 */
package com.obvalor.zombieapocalypse.client.config;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.config.ConfigVisibilityPolicy;
import com.obvalor.zombieapocalypse.config.DifficultyPresetPolicy;
import com.obvalor.zombieapocalypse.config.HealthConfigValues;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

public final class WorldConfigDefaults {
    public static final String BASIC_CATEGORY = "basic";
    public static final String MECHANICS_CATEGORY = "mechanics";
    public static final String ADVANCED_CATEGORY = "advanced";

    public enum Kind { BOOLEAN, INTEGER, DOUBLE }
    public enum Visibility { WORLD_RULE, BASIC, MECHANICS, ADVANCED, INTERNAL }

    /**
     * One editable option; minValue and maxValue are the spec range bounds turned into strings,
     * and sanitize parses them back with the option's kind.
     */
    public record OptionDef(String fullKey, String category, String key, String label, Kind kind, Visibility visibility, String defaultValue, String description, String minValue, String maxValue) {
        /**
         * Range appears only when both bounds exist; for description "Spawn rate", range 0 to 10,
         * default 1 and key "a.b" the result is "Spawn rate\nRange: 0 – 10\nDefault: 1\nConfig:
         * a.b".
         */
        public String tooltip(boolean portuguese) {
            StringBuilder builder = new StringBuilder();
            if (description != null && !description.isBlank()) builder.append(description.trim());
            if (minValue != null && maxValue != null) {
                if (!builder.isEmpty()) builder.append("\n");
                builder.append(portuguese ? "Faixa: " : "Range: ").append(minValue).append(" – ").append(maxValue);
            }
            // The builder is empty here only when there is neither a description nor a range, so
            // the Default line never gets a leading newline; by the Config line it is never empty.
            if (!builder.isEmpty()) builder.append("\n");
            builder.append(portuguese ? "Padrão: " : "Default: ").append(defaultValue);
            if (!builder.isEmpty()) builder.append("\n");
            builder.append(portuguese ? "Config: " : "Config: ").append(fullKey);
            return builder.toString();
        }
    }

    /**
     * Full dotted keys; options tests them in order world rule, basic, mechanics, advanced policy,
     * so a key placed in two lists takes the first match.
     */
    private static final List<String> WORLD_RULE_KEYS = List.of(
            "world_rules.replaceVanillaZombies",
            "world_rules.allSpawnersWalkers",
            "world_rules.vanillaHostilesSpawnerOnly",
            "world_rules.replaceOtherVanillaHostiles",
            "hordes.enableHordes",
            "living_hordes.persistentHordesEnabled",
            "infection.enableInfection",
            "wounds.injuryMedicineSystemEnabled",
            "infected_types.enableRunners",
            "infected_types.enableScreamers",
            "infected_types.enableBrutes",
            "infected_types.enableLurkers",
            "infected_types.enableArmoredInfected",
            "living_hordes.human_encounters.humanEncountersEnabled"
    );

    /**
     * The order of this list, not the alphabetical option order, is the order the basic category
     * shows, because curated walks it key by key.
     */
    private static final List<String> BASIC_KEYS = List.of(
            "world_rules.infectedSpawnMultiplier",
            "world_rules.specialSpawnFrequencyMultiplier",
            "world_rules.hordeSizeMultiplier",
            "world_rules.hordeFrequencyMultiplier",
            "world_rules.infectedHealthMultiplier",
            "world_rules.infectedDamageMultiplier",
            "world_rules.infectedSpeedMultiplier",
            "progression.apocalypseProgressionSpeed",
            "director.maxInfectedPerPlayer",
            "director.maxGlobalInfected"
    );

    /**
     * Same rule as the basic list: curated keeps this order, and keys missing from the spec are
     * dropped silently.
     */
    private static final List<String> MECHANIC_KEYS = List.of(
            "world_rules.creativeModeHarmless",
            "hostile_replacement.replaceSkeletonFamily",
            "hostile_replacement.replaceCreepers",
            "hostile_replacement.replaceSpiderFamily",
            "hostile_replacement.replaceWitches",
            "hostile_replacement.replaceSlimeFamily",
            "hostile_replacement.replacePhantoms",
            "hostile_replacement.replaceEndermen",
            "hostile_replacement.replaceIllagers",
            "hostile_replacement.replaceAquaticHostiles",
            "hostile_replacement.replaceOtherVanillaMonsters",
            "director.zombieBlockBreaking",
            "director.infectedObstacleBreakingEnabled",
            "hordes.hordeWarningEnabled",
            "living_hordes.hordeEcologyEnabled",
            "living_hordes.human_combat.humanCombatEnabled",
            "living_hordes.human_social.humanSocialEnabled",
            "living_hordes.human_social.humanSpeechEnabled",
            "noise.noiseSystemEnabled",
            "noise.movementNoiseEnabled",
            "noise.jumpNoiseEnabled",
            "noise.blockNoiseEnabled",
            "local_threat.localThreatEnabled",
            "infection.infectionIsFatal",
            "infection.turnIntoInfectedOnDeath",
            "wounds.enableBleeding",
            "wounds.enableTrauma"
    );

    private WorldConfigDefaults() {
    }

    public static List<OptionDef> options() {
        List<OptionDef> options = new ArrayList<>();
        // Only public fields of the config values chain that hold a ConfigValue with a Boolean, Integer, Double or
        // Float default become options. Everything else is skipped.
        for (Field field : HealthConfigValues.class.getFields()) {
            try {
                // A field whose access fails throws IllegalAccessException, which the catch below
                // swallows, so that field simply produces no option.
                Object value = field.get(ApocalypseConfig.VALUES);
                if (!(value instanceof ForgeConfigSpec.ConfigValue<?> configValue)) continue;
                List<String> path = configValue.getPath();
                // An empty path is skipped because the key is taken from the last path element.
                if (path.isEmpty()) continue;
                Object defaultValue = configValue.getDefault();
                Kind kind;
                if (defaultValue instanceof Boolean) kind = Kind.BOOLEAN;
                else if (defaultValue instanceof Integer) kind = Kind.INTEGER;
                else if (defaultValue instanceof Double || defaultValue instanceof Float) kind = Kind.DOUBLE;
                else continue;

                // Only the first path element becomes the category, so
                // ["living_hordes","human_social","humanSpeechEnabled"] gives category
                // "living_hordes", key "humanSpeechEnabled" and full key
                // "living_hordes.human_social.humanSpeechEnabled"; a one-element path falls back
                // to "general".
                String category = path.size() > 1 ? path.get(0) : "general";
                String key = path.get(path.size() - 1);
                String fullKey = String.join(".", path);
                String description = "";
                String min = null;
                String max = null;
                // The ValueSpec is looked up by the same full path; without one the option keeps
                // an empty description and no range, which also means sanitize will not clamp it.
                Object specPart = ApocalypseConfig.SPEC.getSpec().get(path);
                if (specPart instanceof ForgeConfigSpec.ValueSpec spec) {
                    if (spec.getComment() != null) description = spec.getComment();
                    ForgeConfigSpec.Range<?> range = spec.getRange();
                    if (range != null) {
                        min = String.valueOf(range.getMin());
                        max = String.valueOf(range.getMax());
                    }
                }
                Visibility visibility;
                if (WORLD_RULE_KEYS.contains(fullKey)) visibility = Visibility.WORLD_RULE;
                else if (BASIC_KEYS.contains(fullKey)) visibility = Visibility.BASIC;
                else if (MECHANIC_KEYS.contains(fullKey)) visibility = Visibility.MECHANICS;
                else if (ConfigVisibilityPolicy.isAdvanced(fullKey)) visibility = Visibility.ADVANCED;
                else visibility = Visibility.INTERNAL;
                // The default is stored as a string, so every later step (load, sanitize,
                // normalization) works on text and parses as needed.
                options.add(new OptionDef(fullKey, category, key, humanize(key), kind, visibility, String.valueOf(defaultValue), description, min, max));
            } catch (IllegalAccessException ignored) {
            }
        }
        // Sorting by full key makes the result independent of the order reflection returns fields
        // in, which also fixes the order of defaults and of the saved sections.
        options.sort(Comparator.comparing(OptionDef::fullKey));
        return List.copyOf(options);
    }

    /**
     * The argument is not consulted; the three categories are fixed.
     */
    public static List<String> categories(List<OptionDef> options) {
        return List.of(BASIC_CATEGORY, MECHANICS_CATEGORY, ADVANCED_CATEGORY);
    }

    /**
     * The index is rebuilt on every call; if two options shared a full key the later one would
     * win.
     */
    public static List<OptionDef> optionsForCategory(List<OptionDef> options, String category) {
        Map<String, OptionDef> index = new LinkedHashMap<>();
        for (OptionDef option : options) index.put(option.fullKey(), option);
        // Basic and mechanics follow the curated lists and ignore the visibility field; advanced
        // filters by visibility and keeps the input order; any other name gives an empty list, so
        // world-rule and internal options never appear here.
        if (BASIC_CATEGORY.equals(category)) return curated(index, BASIC_KEYS);
        if (MECHANICS_CATEGORY.equals(category)) return curated(index, MECHANIC_KEYS);
        if (ADVANCED_CATEGORY.equals(category)) {
            return options.stream().filter(option -> option.visibility() == Visibility.ADVANCED).toList();
        }
        return List.of();
    }

    /**
     * Keys with no matching option, for example one whose default is not boolean or numeric, are
     * dropped without error.
     */
    private static List<OptionDef> curated(Map<String, OptionDef> index, List<String> keys) {
        List<OptionDef> result = new ArrayList<>();
        for (String key : keys) {
            OptionDef option = index.get(key);
            if (option != null) result.add(option);
        }
        return List.copyOf(result);
    }

    /**
     * World-rule options are counted by neither this method nor visibleOptionCount.
     */
    public static int internalOptionCount(List<OptionDef> options) {
        return (int) options.stream().filter(option -> option.visibility() == Visibility.INTERNAL).count();
    }

    public static int visibleOptionCount(List<OptionDef> options) {
        return (int) options.stream().filter(option -> option.visibility() == Visibility.BASIC || option.visibility() == Visibility.MECHANICS || option.visibility() == Visibility.ADVANCED).count();
    }

    public static boolean isBasicCategory(String category) { return BASIC_CATEGORY.equals(category); }
    public static boolean isMechanicsCategory(String category) { return MECHANICS_CATEGORY.equals(category); }
    public static boolean isAdvancedCategory(String category) { return ADVANCED_CATEGORY.equals(category); }

    /**
     * A line-based reader, not a full TOML parser: it knows section headers, key = value lines and
     * # comments, and stores values raw; sanitizing happens only on save.
     */
    public static Map<String, String> load() {
        Map<String, String> values = defaults();
        Path path = configPath();
        // No file yet means the spec defaults are returned unchanged.
        if (!Files.isRegularFile(path)) return values;
        try {
            String section = "";
            // readAllLines reads the whole file before the loop starts, so a read failure leaves
            // the map at pure defaults rather than half applied.
            for (String rawLine : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                String line = rawLine.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                // A header sets the prefix for following keys: after [hordes], the line
                // hordeMinSize = 3 becomes "hordes.hordeMinSize".
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int equals = line.indexOf('=');
                // Skips lines with no '=' and lines that start with '=', which would have an empty
                // key.
                if (equals <= 0) continue;
                String key = line.substring(0, equals).trim();
                String value = line.substring(equals + 1).trim();
                // Everything from the first '#' is cut, so a value can never contain '#'; quotes
                // are kept as written.
                int comment = value.indexOf('#');
                if (comment >= 0) value = value.substring(0, comment).trim();
                String fullKey = section.isEmpty() ? key : section + "." + key;
                // Only keys already present in the defaults are taken, so unknown or misspelled
                // keys in the file are ignored.
                if (values.containsKey(fullKey)) values.put(fullKey, value);
            }
        } catch (IOException ex) {
            ZombieApocalypseMod.LOGGER.warn("Could not read world-creation defaults from {}", path, ex);
        }
        return values;
    }

    /**
     * Insertion order follows options, so the map is in alphabetical full-key order.
     */
    public static Map<String, String> defaults() {
        Map<String, String> values = new LinkedHashMap<>();
        for (OptionDef option : options()) values.put(option.fullKey(), option.defaultValue());
        return values;
    }

    /**
     * The caller's map is cleared and refilled first so overrides from an earlier preset or manual
     * edits do not carry over into the new one.
     */
    public static void applyPreset(Map<String, String> values, DifficultyPresetPolicy.Preset preset) {
        values.clear();
        values.putAll(defaults());
        DifficultyPresetPolicy.applyOverrides(values, preset);
    }

    public static boolean save(Map<String, String> editedValues) {
        List<OptionDef> definitions = options();
        Path target = configPath();
        // The temp file sits next to the target, as zombieapocalypse-server.toml.tmp, so the later
        // move stays on the same file system.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        try {
            Files.createDirectories(target.getParent());

            // Every defined option gets a value, falling back to its default; keys in the edited
            // map that match no option are dropped here and so vanish from the caller's map below.
            Map<String, String> clean = new LinkedHashMap<>();
            for (OptionDef option : definitions) {
                clean.put(option.fullKey(), sanitize(option, editedValues.getOrDefault(option.fullKey(), option.defaultValue())));
            }
            // Runs after sanitize, so values raised to keep an ordering are not clamped to their
            // range again.
            normalizeRelations(clean);
            // The caller's map now holds exactly what is written; this happens before the write,
            // so it holds the cleaned values even if saving fails.
            editedValues.clear();
            editedValues.putAll(clean);

            StringBuilder builder = new StringBuilder();
            builder.append("# Zombie Apocalypse - defaults used when a NEW world is created.\n");
            builder.append("# Generated by the in-game Create World configuration screen.\n\n");

            // Grouping uses everything before the last dot, so nested keys land under headers such
            // as [living_hordes.human_social], which load joins back into the same full key;
            // groups appear in order of first appearance in the sorted definitions.
            Map<String, List<OptionDef>> grouped = new LinkedHashMap<>();
            for (OptionDef option : definitions) {
                String section = sectionOf(option.fullKey());
                grouped.computeIfAbsent(section, ignored -> new ArrayList<>()).add(option);
            }

            // Keys without a section must be written before any header, because in TOML a key
            // after a header belongs to that table.
            List<OptionDef> root = grouped.remove("");
            boolean wroteAny = false;
            if (root != null && !root.isEmpty()) {
                appendOptions(builder, root, clean);
                wroteAny = true;
            }
            for (Map.Entry<String, List<OptionDef>> entry : grouped.entrySet()) {
                // A blank line separates groups but is not written before the first one.
                if (wroteAny) builder.append('\n');
                wroteAny = true;
                builder.append('[').append(entry.getKey()).append("]\n");
                appendOptions(builder, entry.getValue(), clean);
            }

            // Escrita atômica: publica o novo arquivo apenas depois de ele estar
            // completo no disco. Se o jogo fechar no meio, mantemos o arquivo antigo
            // válido em vez de deixar um TOML truncado.
            Files.writeString(temp, builder.toString(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            try {
                // If the file system cannot move atomically it throws an IOException, and the
                // plain replacing move below is used instead.
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFailure) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return true;
        } catch (IOException ex) {
            // The temp file is removed on any failure so a partial write is not left beside the
            // target.
            try { Files.deleteIfExists(temp); } catch (IOException ignored) { }
            ZombieApocalypseMod.LOGGER.error("Could not save world-creation defaults to {}", target, ex);
            return false;
        }
    }

    /**
     * Values are written unquoted, which suits the boolean and numeric kinds that options
     * produces.
     */
    private static void appendOptions(StringBuilder builder, List<OptionDef> options, Map<String, String> values) {
        for (OptionDef option : options) {
            String value = values.getOrDefault(option.fullKey(), option.defaultValue());
            if (option.description() != null && !option.description().isBlank()) {
                // A '#' comment covers one line only, so multi-line spec comments are flattened to
                // keep the file parseable.
                String oneLine = option.description().replace('\n', ' ').trim();
                builder.append("# ").append(oneLine).append('\n');
            }
            if (option.minValue() != null && option.maxValue() != null) {
                builder.append("# Range: ").append(option.minValue()).append(" .. ").append(option.maxValue()).append('\n');
            }
            builder.append(option.key()).append(" = ").append(value).append('\n');
        }
    }

    /**
     * "a.b.c" gives "a.b", "x" gives "", and a key starting with a dot also gives "" because the
     * split must be past index 0.
     */
    private static String sectionOf(String fullKey) {
        int split = fullKey.lastIndexOf('.');
        return split > 0 ? fullKey.substring(0, split) : "";
    }

    /**
     * Each helper parses its keys itself and leaves the map untouched if any key is missing or not
     * a number, since a null lookup or bad text throws and is caught.
     */
    private static void normalizeRelations(Map<String, String> values) {
        normalizeIntPair(values, "director.spawnGroupMin", "director.spawnGroupMax");
        normalizeIntPair(values, "director.spawnDistanceMin", "director.spawnDistanceMax");
        normalizeIntPair(values, "hordes.hordeMinSize", "hordes.hordeMaxSize");
        normalizeIntPair(values, "infection.symptomPulseMinSeconds", "infection.symptomPulseMaxSeconds");
        normalizeAscendingDoubles(values, "living_hordes.hotspotActiveThreshold", "living_hordes.hotspotEstablishedThreshold", "living_hordes.hotspotOverrunThreshold");
        normalizeAscendingDoubles(values, "living_hordes.hotspotPressureStirredThreshold", "living_hordes.hotspotPressureAgitatedThreshold", "living_hordes.hotspotPressureFrenzyThreshold");
        normalizeNondecreasingDoubles(values, "living_hordes.adaptive_performance.performanceBusyTickMs", "living_hordes.adaptive_performance.performanceStressedTickMs", "living_hordes.adaptive_performance.performanceEmergencyTickMs");
        normalizeDoublePair(values, "living_hordes.status_hud_sync.threatHudUneasyThreshold", "living_hordes.status_hud_sync.threatHudAlertThreshold");
        // Preserva uma folga mínima entre a materialização e as distâncias de reabstração e de scout.
        normalizeIntGap(values, "living_hordes.roamingHordeMaterializeDistance", "living_hordes.roamingHordeReabstractDistance", 16);
        // Both gaps are measured from the same materialize distance, which none of these calls
        // changes.
        normalizeIntGap(values, "living_hordes.roamingHordeMaterializeDistance", "living_hordes.hordeScoutDistance", 16);
        normalizeProgressionDays(values);
    }

    /**
     * The first value is never changed; with 2.0, 1.5 and 2.0 the second becomes 2.1 and the third
     * 2.2, keeping each step at least 0.1 higher. Nothing is written unless all three parse.
     */
    private static void normalizeAscendingDoubles(Map<String, String> values, String firstKey, String secondKey, String thirdKey) {
        try {
            double first = Double.parseDouble(values.get(firstKey));
            double second = Math.max(first + 0.1D, Double.parseDouble(values.get(secondKey)));
            double third = Math.max(second + 0.1D, Double.parseDouble(values.get(thirdKey)));
            values.put(secondKey, Double.toString(second));
            values.put(thirdKey, Double.toString(third));
        } catch (RuntimeException ignored) { }
    }

    /**
     * With lower 64, upper 72 and gap 16 the upper becomes 80; a negative gap is treated as 0 and
     * the lower value is never changed.
     */
    private static void normalizeIntGap(Map<String, String> values, String lowerKey, String upperKey, int minimumGap) {
        try {
            int lower = Integer.parseInt(values.get(lowerKey));
            int upper = Integer.parseInt(values.get(upperKey));
            values.put(upperKey, Integer.toString(Math.max(lower + Math.max(0, minimumGap), upper)));
        } catch (RuntimeException ignored) { }
    }

    /**
     * Like the ascending version but equal neighbours are allowed, so 5, 3, 4 becomes 5, 5, 5.
     */
    private static void normalizeNondecreasingDoubles(Map<String, String> values, String firstKey, String secondKey, String thirdKey) {
        try {
            double first = Double.parseDouble(values.get(firstKey));
            double second = Math.max(first, Double.parseDouble(values.get(secondKey)));
            double third = Math.max(second, Double.parseDouble(values.get(thirdKey)));
            values.put(secondKey, Double.toString(second));
            values.put(thirdKey, Double.toString(third));
        } catch (RuntimeException ignored) { }
    }

    /**
     * Only the upper value moves: 0.6 and 0.4 give an upper of 0.6.
     */
    private static void normalizeDoublePair(Map<String, String> values, String lowerKey, String upperKey) {
        try {
            double lower = Double.parseDouble(values.get(lowerKey));
            double upper = Double.parseDouble(values.get(upperKey));
            values.put(upperKey, Double.toString(Math.max(lower, upper)));
        } catch (RuntimeException ignored) { }
    }

    /**
     * Each start day must be at least one day after the previous one: days 10, 8 and 20 become 10,
     * 11 and 20.
     */
    private static void normalizeProgressionDays(Map<String, String> values) {
        try {
            int levelTwo = Integer.parseInt(values.get("progression.levelTwoStartDay"));
            int levelThree = Math.max(levelTwo + 1, Integer.parseInt(values.get("progression.levelThreeStartDay")));
            int levelFour = Math.max(levelThree + 1, Integer.parseInt(values.get("progression.levelFourStartDay")));
            values.put("progression.levelThreeStartDay", Integer.toString(levelThree));
            values.put("progression.levelFourStartDay", Integer.toString(levelFour));
        } catch (RuntimeException ignored) { }
    }

    /**
     * Only the max is raised to equal the min; an already ordered pair is left as text exactly as
     * it was.
     */
    private static void normalizeIntPair(Map<String, String> values, String minKey, String maxKey) {
        try {
            int min = Integer.parseInt(values.get(minKey));
            int max = Integer.parseInt(values.get(maxKey));
            if (max < min) values.put(maxKey, Integer.toString(min));
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Any text that fails to parse, including null, which becomes an empty string, falls back to
     * the option's default.
     */
    public static String sanitize(OptionDef option, String raw) {
        String value = raw == null ? "" : raw.trim();
        try {
            return switch (option.kind()) {
                // parseBoolean never throws: only "true", in any letter case, gives true, and
                // anything else, empty text included, gives false.
                case BOOLEAN -> Boolean.toString(Boolean.parseBoolean(value));
                case INTEGER -> {
                    // Integer options reject decimals, so "3.5" returns the default rather than 3.
                    int parsed = Integer.parseInt(value);
                    if (option.minValue() != null) parsed = Math.max(parsed, Integer.parseInt(option.minValue()));
                    if (option.maxValue() != null) parsed = Math.min(parsed, Integer.parseInt(option.maxValue()));
                    yield Integer.toString(parsed);
                }
                case DOUBLE -> {
                    // A comma is accepted as the decimal mark, so "1,5" becomes 1.5.
                    double parsed = Double.parseDouble(value.replace(',', '.'));
                    // NaN and infinities parse without error but would slip past the clamps, so
                    // they fall back to the default.
                    if (!Double.isFinite(parsed)) yield option.defaultValue();
                    if (option.minValue() != null) parsed = Math.max(parsed, Double.parseDouble(option.minValue()));
                    if (option.maxValue() != null) parsed = Math.min(parsed, Double.parseDouble(option.maxValue()));
                    yield Double.toString(parsed);
                }
            };
        } catch (NumberFormatException ex) {
            // This also covers range bounds that cannot be parsed as the option's kind.
            return option.defaultValue();
        }
    }

    /**
     * The file lives in the Forge defaultconfigs folder under the game directory, which Forge uses
     * to seed server configs of newly created worlds.
     */
    public static Path configPath() {
        return FMLPaths.GAMEDIR.get().resolve("defaultconfigs").resolve("zombieapocalypse-server.toml");
    }

    public static String humanize(String value) {
        // Underscores become spaces and a capital after a lowercase letter or digit gets a space,
        // so "infectedSpawnMultiplier" becomes "Infected Spawn Multiplier".
        String spaced = value.replace('_', ' ').replaceAll("([a-z0-9])([A-Z])", "$1 $2");
        // Returning the input for blank text also keeps substring from being called on an empty
        // string.
        if (spaced.isBlank()) return value;
        return spaced.substring(0, 1).toUpperCase(Locale.ROOT) + spaced.substring(1);
    }
}
