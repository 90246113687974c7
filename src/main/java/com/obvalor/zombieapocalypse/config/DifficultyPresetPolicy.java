/*
 * Holds a fixed table of configuration overrides for each difficulty preset, keyed by dotted
 * section.key names with every value stored as a string. The table is built once when the class
 * loads: createOverrides calls profile for each non-default preset, and all public methods read it
 * through overrides. applyOverrides writes preset values into a caller's map but only for keys
 * that map already holds. The two score methods parse selected values back to doubles and average
 * them, so 1.0 reads as baseline difficulty.
 */
package com.obvalor.zombieapocalypse.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DifficultyPresetPolicy {
    /**
     * Built during class initialization. Both the outer map and each inner profile map are
     * unmodifiable, and DEFAULT maps to an empty map.
     */
    private static final Map<Preset, Map<String, String>> OVERRIDES = createOverrides();

    private DifficultyPresetPolicy() {
    }

    /**
     * A null preset yields an empty immutable map. getOrDefault also covers any preset missing
     * from the table, though all four constants are registered.
     */
    public static Map<String, String> overrides(Preset preset) {
        if (preset == null) {
            return Map.of();
        }
        return OVERRIDES.getOrDefault(preset, Map.of());
    }

    /**
     * Mutates values in place, so the map must be modifiable. Keys the caller has not already
     * loaded are skipped, so a preset never adds entries. DEFAULT and null change nothing.
     */
    public static void applyOverrides(Map<String, String> values, Preset preset) {
        if (values == null || preset == null) {
            return;
        }
        overrides(preset).forEach((key, value) -> {
            if (values.containsKey(key)) {
                values.put(key, value);
            }
        });
    }

    /**
     * Returns 0 for DEFAULT or null and 31 for every other preset, since profile writes 31
     * distinct keys.
     */
    public static int overrideCount(Preset preset) {
        return overrides(preset).size();
    }

    public static double pressureScore(Preset preset) {
        Map<String, String> values = overrides(preset);
        // Health and speed multipliers are left out of this average. For example, LIGHT averages
        // 0.70, 0.65, 0.72, 0.70, 0.82 and 0.84, giving 4.43 / 6 ≈ 0.738.
        if (preset == Preset.DEFAULT || values.isEmpty()) {
            return 1.0;
        }
        return average(
                d(values, "world_rules.infectedSpawnMultiplier", 1.0),
                d(values, "world_rules.specialSpawnFrequencyMultiplier", 1.0),
                d(values, "world_rules.hordeSizeMultiplier", 1.0),
                d(values, "world_rules.hordeFrequencyMultiplier", 1.0),
                d(values, "progression.apocalypseProgressionSpeed", 1.0),
                d(values, "world_rules.infectedDamageMultiplier", 1.0)
        );
    }

    public static double healthRiskScore(Preset preset) {
        Map<String, String> values = overrides(preset);
        if (preset == Preset.DEFAULT || values.isEmpty()) {
            return 1.0;
        }
        // Chances are expressed relative to their baseline values so 1.0 means default risk.
        double infection = d(values, "infection.infectionChance", 0.07) / 0.07;
        // Already a multiplier with baseline 1.0, so it is used as is rather than divided.
        double progression = d(values, "infection.infectionProgressionSpeed", 1.0);
        double bleeding = d(values, "wounds.bleedingChance", 0.18) / 0.18;
        double laceration = d(values, "wounds.lacerationChance", 0.14) / 0.14;
        // For example, LIGHT gives 0.045/0.07 ≈ 0.643, 0.82, 0.13/0.18 ≈ 0.722 and 0.10/0.14 ≈
        // 0.714, which averages to about 0.725.
        return average(infection, progression, bleeding, laceration);
    }

    private static Map<Preset, Map<String, String>> createOverrides() {
        Map<Preset, Map<String, String>> result = new LinkedHashMap<>();
        result.put(Preset.DEFAULT, Map.of());
        // Arguments are purely positional and must follow profile's parameter order; swapping two
        // doubles still compiles but silently moves a value to the wrong key. Integer arguments
        // stay ints, so they render as "20" rather than "20.0".
        result.put(Preset.LIGHT, profile(0.70, 0.65, 0.72, 0.70, 0.95, 0.84, 0.96, 0.82, 20, 110, 30, 0.45, 0.35, 0.40, 45, 0.28, 9.0, 0.60, 0.78, 0.55, 0.045, 0.82, 0.13, 0.10, 0.045, 0.045, 0.065, 0.35, 0.95, 0.75, 0.45));
        result.put(Preset.SURVIVAL, profile(1.18, 1.15, 1.15, 1.10, 1.05, 1.08, 1.03, 1.10, 36, 230, 18, 0.60, 0.42, 0.62, 32, 0.42, 6.5, 0.95, 0.68, 0.85, 0.09, 1.12, 0.24, 0.18, 0.09, 0.075, 0.11, 0.20, 0.86, 0.58, 0.28));
        result.put(Preset.NIGHTMARE, profile(1.75, 1.65, 1.58, 1.55, 1.12, 1.25, 1.08, 1.25, 50, 340, 10, 0.72, 0.55, 0.78, 25, 0.55, 5.0, 1.30, 0.55, 1.10, 0.12, 1.30, 0.30, 0.22, 0.13, 0.10, 0.14, 0.12, 0.78, 0.45, 0.18));
        // Map.copyOf returns an unmodifiable map whose iteration order is unspecified, so the
        // LinkedHashMap insertion order is not carried over. No caller depends on order, because
        // each key is applied independently.
        return Map.copyOf(result);
    }

    /**
     * Each parameter feeds exactly one key below. The int parameters are counts, caps, seconds and
     * minutes, and they are kept as ints so their string form has no decimal point.
     */
    private static Map<String, String> profile(double spawn,
                                               double specials,
                                               double hordeSize,
                                               double hordeFrequency,
                                               double health,
                                               double damage,
                                               double speed,
                                               double progression,
                                               int perPlayerCap,
                                               int globalCap,
                                               int pressureCooldown,
                                               double lowHealthPressure,
                                               double cavePressure,
                                               double hordeChance,
                                               int hordeInterval,
                                               double hordeDailyGrowth,
                                               double threatDecay,
                                               double threatSpawnBonus,
                                               double territorySuppression,
                                               double territoryPresence,
                                               double infectionChance,
                                               double infectionProgression,
                                               double bleeding,
                                               double laceration,
                                               double deepWound,
                                               double fracture,
                                               double shock,
                                               double antisepticEarlyCure,
                                               double antiviralOne,
                                               double antiviralTwo,
                                               double antiviralThree) {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        put(values, "world_rules.infectedSpawnMultiplier", spawn);
        put(values, "world_rules.specialSpawnFrequencyMultiplier", specials);
        put(values, "world_rules.hordeSizeMultiplier", hordeSize);
        put(values, "world_rules.hordeFrequencyMultiplier", hordeFrequency);
        put(values, "world_rules.infectedHealthMultiplier", health);
        put(values, "world_rules.infectedDamageMultiplier", damage);
        put(values, "world_rules.infectedSpeedMultiplier", speed);
        put(values, "progression.apocalypseProgressionSpeed", progression);
        put(values, "director.maxInfectedPerPlayer", perPlayerCap);
        put(values, "director.maxGlobalInfected", globalCap);
        put(values, "director.directorPlayerPressureCooldownSeconds", pressureCooldown);
        put(values, "director.directorLowHealthPressureMultiplier", lowHealthPressure);
        put(values, "director.caveSpawnPressureMultiplier", cavePressure);
        put(values, "hordes.hordeChance", hordeChance);
        put(values, "hordes.hordeIntervalMinutes", hordeInterval);
        put(values, "hordes.hordeDailyGrowth", hordeDailyGrowth);
        put(values, "local_threat.threatDecayPerMinute", threatDecay);
        put(values, "local_threat.threatSpawnChanceBonus", threatSpawnBonus);
        put(values, "local_threat.territorySpawnSuppression", territorySuppression);
        put(values, "local_threat.territoryPresenceThreatPerMinute", territoryPresence);
        put(values, "infection.infectionChance", infectionChance);
        put(values, "infection.infectionProgressionSpeed", infectionProgression);
        put(values, "wounds.bleedingChance", bleeding);
        put(values, "wounds.lacerationChance", laceration);
        put(values, "wounds.deepWoundChance", deepWound);
        put(values, "wounds.fractureChance", fracture);
        put(values, "wounds.shockChance", shock);
        put(values, "wounds.antisepticEarlyCureChance", antisepticEarlyCure);
        put(values, "wounds.antiviralSuccessStageOne", antiviralOne);
        put(values, "wounds.antiviralSuccessStageTwo", antiviralTwo);
        put(values, "wounds.antiviralSuccessStageThree", antiviralThree);
        // The copy is immutable, so the shared table cannot be altered by callers of overrides.
        return Map.copyOf(values);
    }

    /**
     * Takes Object so that boxed ints print as "36" and doubles as Double.toString, for example
     * "0.7". d can parse either form back.
     */
    private static void put(Map<String, String> values, String key, Object value) {
        values.put(key, String.valueOf(value));
    }

    /**
     * A missing key falls back to the string form of fallback. Any parse failure, including a
     * NumberFormatException from a malformed value, is caught and also returns fallback, so scores
     * never throw.
     */
    private static double d(Map<String, String> values, String key, double fallback) {
        try {
            return Double.parseDouble(values.getOrDefault(key, Double.toString(fallback)));
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    private static double average(double... values) {
        // Guards against 0.0/0 producing NaN. Both callers always pass a fixed, non-zero number of
        // arguments.
        if (values.length == 0) {
            return 0.0;
        }
        double total = 0.0;
        for (double value : values) {
            total += value;
        }
        return total / values.length;
    }

    /**
     * DEFAULT carries no overrides and always scores 1.0. The other three are listed in increasing
     * difficulty, which matches their rising spawn multipliers.
     */
    public enum Preset {
        DEFAULT,
        LIGHT,
        SURVIVAL,
        NIGHTMARE
    }
}
