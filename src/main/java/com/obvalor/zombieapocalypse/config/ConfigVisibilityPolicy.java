/*
 * Marks which config entries count as advanced, by exact lookup of full "section.name" keys in a
 * fixed set. The set names entries from the progression, director, infected_types, hordes,
 * living_hordes, local_threat, infection and wounds sections; any key not listed, including every
 * key of an unlisted section, is not advanced. The methods here read only the key set. Surface
 * declares five visibility tiers, but nothing shown maps a key to one of them.
 */
package com.obvalor.zombieapocalypse.config;

import java.util.Set;

public final class ConfigVisibilityPolicy {
    /**
     * The tiers are listed from WORLD_RULE through INTERNAL, and values() returns them in this
     * order.
     */
    public enum Surface { WORLD_RULE, BASIC, MECHANICS, ADVANCED, INTERNAL }

    /**
     * Keys must be written with their section prefix, as in "director.spawnGroupMax". A bare name
     * such as "spawnGroupMax" will not match. Set.of throws IllegalArgumentException on a repeated
     * element, so listing a key twice makes class initialization fail. Adding or removing a key
     * changes advancedKeyCount accordingly.
     */
    private static final Set<String> ADVANCED_KEYS = Set.of(
            "progression.levelTwoStartDay", "progression.levelThreeStartDay", "progression.levelFourStartDay",
            "progression.highLevelDaysPerStep",
            "director.directorTickInterval", "director.directorSpawnBudgetPerPass", "director.spawnGroupMin",
            "director.spawnGroupMax", "director.spawnDistanceMin", "director.spawnDistanceMax",
            "director.maxSpawnBlockLight", "director.directorDespawnDistance", "director.directorDespawnAgeSeconds",
            "director.directorJoinGraceSeconds", "director.directorLowHealthPressureMultiplier",
            "director.caveSpawnPressureMultiplier", "director.infectedObstacleBreakingRequiresMobGriefing",
            "director.infectedObstacleBreakingDropsBlocks", "infected_types.runnerSpawnChance",
            "infected_types.screamerSpawnChance", "infected_types.bruteSpawnChance", "infected_types.bruteMinimumDay",
            "infected_types.lurkerSpawnChance", "infected_types.lurkerMinimumDay", "infected_types.armoredSpawnChance",
            "infected_types.armoredMinimumDay", "infected_types.maxLocalRunners", "infected_types.maxLocalScreamers",
            "infected_types.maxLocalBrutes", "infected_types.maxLocalLurkers", "infected_types.maxLocalArmored",
            "infected_types.screamerCooldownSeconds", "infected_types.screamerReinforcementLimit",
            "infected_types.armoredHeadProjectileReduction", "infected_types.armoredTorsoProjectileReduction",
            "infected_types.armoredMeleeReduction", "infected_types.armoredIntegrityDamageCapacity",
            "infected_types.maxSpecialSpawnFraction", "infected_types.scoutWaveSpecialSpawnFraction",
            "hordes.hordeMinSize", "hordes.hordeMaxSize", "hordes.hordeIntervalMinutes", "hordes.hordeChance",
            "hordes.hordeSpawnDistance", "hordes.hordeDailyGrowth", "hordes.hordeRetargetRange",
            "hordes.hordeNightSizeMultiplier", "hordes.hordeNightChanceBonus",
            "living_hordes.maxPersistentHordes", "living_hordes.roamingHordeMinPopulation",
            "living_hordes.roamingHordeMaxPopulation", "living_hordes.roamingHordeSimulationIntervalSeconds",
            "living_hordes.roamingHordeTravelBlocksPerMinute", "living_hordes.roamingHordeMaterializeDistance",
            "living_hordes.roamingHordeReabstractDistance", "living_hordes.roamingHordeMergeDistance",
            "living_hordes.roamingHordeDayTravelMultiplier", "living_hordes.roamingHordeNightTravelMultiplier",
            "living_hordes.hordeNoiseCommitSeconds", "living_hordes.hordeDispersalMaxPopulation",
            "living_hordes.hordeDispersalQuietMinutes",
            "local_threat.maxLocalThreat", "local_threat.threatDecayPerMinute", "local_threat.threatSpawnChanceBonus",
            "local_threat.threatGroupSizeBonus", "local_threat.threatPerInfectedKill",
            "local_threat.territoryCalmPerKill", "local_threat.territoryCalmDecayPerMinute",
            "local_threat.territorySpawnSuppression", "local_threat.localThreatFeedbackThreshold",
            "local_threat.localThreatFeedbackIntervalSeconds",
            "infection.infectionChance", "infection.infectionProgressionSeconds", "infection.infectionProgressionSpeed",
            "infection.infectionTerminalSeconds", "infection.stage1DurationSeconds", "infection.stage2DurationSeconds",
            "infection.scratchInfectionMultiplier", "infection.biteInfectionMultiplier",
            "infection.deepBiteInfectionMultiplier", "infection.deepBiteHeadStartSeconds",
            "infection.symptomPulseMinSeconds", "infection.symptomPulseMaxSeconds",
            "infection.stageThreeSymptomDamage", "wounds.bleedingChance", "wounds.bleedingDamageIntervalSeconds",
            "wounds.bleedingDamagePerSeverity", "wounds.clottingSecondsPerSeverity", "wounds.bandageSeverityReduction",
            "wounds.biteChance", "wounds.deepBiteChance", "wounds.antisepticEarlyTreatmentWindowSeconds",
            "wounds.antisepticEarlyCureChance", "wounds.antiviralSuccessStageOne", "wounds.antiviralSuccessStageTwo",
            "wounds.antiviralSuccessStageThree",
            "wounds.lacerationChance", "wounds.deepWoundChance", "wounds.fractureChance", "wounds.shockChance",
            "wounds.lacerationRecoverySeconds", "wounds.deepWoundRecoverySeconds", "wounds.fractureRecoverySeconds",
            "wounds.shockRecoverySeconds", "wounds.painkillerDurationSeconds"
    );

    private ConfigVisibilityPolicy() {
    }

    /**
     * Matching is exact and case-sensitive. Because Set.of sets reject null lookups, passing null
     * throws NullPointerException instead of returning false.
     */
    public static boolean isAdvanced(String fullKey) {
        return ADVANCED_KEYS.contains(fullKey);
    }

    /**
     * The set cannot hold duplicates, so this equals the number of distinct keys written above.
     */
    public static int advancedKeyCount() {
        return ADVANCED_KEYS.size();
    }
}
