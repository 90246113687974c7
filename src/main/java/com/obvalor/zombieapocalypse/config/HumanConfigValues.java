/*
 * Declares the survivor-NPC and infected-vision settings and registers them on a shared Forge
 * config builder, keeping one typed handle per setting. The constructor first lets the parent add
 * its horde entries. It then opens named sections one at a time, defining each entry with a
 * description, a key and a default; numeric entries also get inclusive bounds. Every section it
 * pushes is popped again, so the builder leaves in the same nesting it had after super(b). A
 * subclass has to call this constructor while the parent's section is still open and close that
 * section afterward, because nothing here closes it.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Extends the horde settings so that one object built from one builder exposes both groups of
 * handles. The constructor is protected, so instances are only created through a subclass; the
 * existing comments name RuntimeConfigValues as the one that finishes the builder.
 */
public class HumanConfigValues extends HordeConfigValues {
    /**
     * Every field is a blank final, so Java requires each to be assigned exactly once in the
     * constructor below. Adding a handle therefore also means adding its define call there, or the
     * class will not compile. The visual_* group tunes how infected notice survivors and light.
     */
    public final ForgeConfigSpec.BooleanValue visualAwarenessEnabled;
    public final ForgeConfigSpec.IntValue visualScanIntervalTicks;
    public final ForgeConfigSpec.DoubleValue visualSurvivorRange;
    public final ForgeConfigSpec.DoubleValue visualMovementRangeMultiplier;
    public final ForgeConfigSpec.BooleanValue visualLightAttractionEnabled;
    public final ForgeConfigSpec.DoubleValue visualLightSearchRadius;
    public final ForgeConfigSpec.IntValue visualMinimumBlockLight;
    public final ForgeConfigSpec.IntValue visualMemorySeconds;
    public final ForgeConfigSpec.IntValue visualStaticLightSamples;
    /**
     * Per its description, this ceiling is shared per dimension rather than held per infected.
     * Raising it lets more sight checks finish in one tick, at the cost of more raycasts on a
     * crowded server; the bounds are 4 to 512.
     */
    public final ForgeConfigSpec.IntValue visualRaycastBudgetPerTick;
    public final ForgeConfigSpec.DoubleValue visualRainRangeMultiplier;
    public final ForgeConfigSpec.DoubleValue visualThunderRangeMultiplier;
    public final ForgeConfigSpec.DoubleValue visualRetargetHysteresis;

    /**
     * The human_perception handles set how survivor NPCs hear and see infected. They are separate
     * from the visual_* group above, which governs infected looking at survivors, so a change to
     * one side does not affect the other.
     */
    public final ForgeConfigSpec.BooleanValue humanHearingEnabled;
    public final ForgeConfigSpec.DoubleValue humanHearingRangeMultiplier;
    public final ForgeConfigSpec.IntValue humanAcousticMemorySeconds;
    /**
     * Defaults to 6 ticks, well below the infected scan cadence of 16. Survivors therefore
     * re-check sight more often than infected do, and the two cadences can be tuned independently
     * of each other.
     */
    public final ForgeConfigSpec.IntValue humanVisualScanIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanVisualRange;
    public final ForgeConfigSpec.IntValue humanVisualCandidateLimit;
    public final ForgeConfigSpec.IntValue humanThreatMemorySeconds;
    public final ForgeConfigSpec.IntValue humanLoseSightTicks;

    /**
     * The human_combat handles include the firing rules and also the mob-versus-human targeting
     * switches. Their define calls share one builder section with the tactical, danger and pursuit
     * handles declared further down.
     */
    public final ForgeConfigSpec.BooleanValue humanCombatEnabled;
    public final ForgeConfigSpec.DoubleValue humanCombatMaxRange;
    public final ForgeConfigSpec.IntValue humanCombatReactionTicks;
    public final ForgeConfigSpec.IntValue humanCombatReactionJitterTicks;
    public final ForgeConfigSpec.IntValue humanCombatAimSettleTicks;
    public final ForgeConfigSpec.DoubleValue humanCombatAccuracySpreadMultiplier;
    /**
     * Min and max are separate entries with their own bounds, 1 to 80 and 1 to 120. The defaults
     * of 5 and 11 describe a pause window of 5 to 11 ticks, which at 20 ticks per second is 0.25
     * to 0.55 s.
     */
    public final ForgeConfigSpec.IntValue humanCombatBurstPauseMinTicks;
    public final ForgeConfigSpec.IntValue humanCombatBurstPauseMaxTicks;
    public final ForgeConfigSpec.DoubleValue humanCombatFriendlyFireCorridor;
    public final ForgeConfigSpec.BooleanValue humanCombatInfectedPriorityEnabled;
    public final ForgeConfigSpec.BooleanValue humanCombatAttackHostileMobsEnabled;
    /**
     * These three handles control the opposite direction of combat, where ordinary hostile mobs
     * pick human NPCs as targets. The range entry is additionally limited by the mob's follow
     * range, according to its description.
     */
    public final ForgeConfigSpec.BooleanValue hostileMobsTargetHumanNpcsEnabled;
    public final ForgeConfigSpec.IntValue hostileMobHumanScanIntervalTicks;
    public final ForgeConfigSpec.DoubleValue hostileMobHumanRange;

    /**
     * The tactical handles cover cover-seeking, flanking, suppression, backpedal and friendly-lane
     * avoidance. They are defined inside the human_combat section, not in a tactical section of
     * their own.
     */
    public final ForgeConfigSpec.BooleanValue humanTacticalEnabled;
    public final ForgeConfigSpec.BooleanValue humanTacticalCoverEnabled;
    public final ForgeConfigSpec.IntValue humanTacticalDecisionIntervalTicks;
    public final ForgeConfigSpec.IntValue humanTacticalMoveTimeoutTicks;
    public final ForgeConfigSpec.DoubleValue humanTacticalCoverSearchRadius;
    public final ForgeConfigSpec.IntValue humanTacticalCandidateLimit;
    public final ForgeConfigSpec.DoubleValue humanTacticalRetreatHealthFraction;
    public final ForgeConfigSpec.DoubleValue humanTacticalFlankDistance;
    public final ForgeConfigSpec.IntValue humanTacticalFriendlyHoldFlankThreshold;
    public final ForgeConfigSpec.IntValue humanTacticalForceFlankTicks;
    public final ForgeConfigSpec.BooleanValue humanTacticalSuppressionEnabled;
    public final ForgeConfigSpec.DoubleValue humanTacticalSuppressionClusterRadius;
    public final ForgeConfigSpec.IntValue humanTacticalSuppressionMinInfected;
    public final ForgeConfigSpec.IntValue humanTacticalSuppressionDurationTicks;
    public final ForgeConfigSpec.BooleanValue humanTacticalBackpedalEnabled;
    public final ForgeConfigSpec.DoubleValue humanTacticalBackpedalStartRange;
    public final ForgeConfigSpec.DoubleValue humanTacticalBackpedalStep;
    public final ForgeConfigSpec.BooleanValue humanTacticalFriendlyLaneAvoidanceEnabled;
    public final ForgeConfigSpec.DoubleValue humanTacticalFriendlyLaneAvoidanceRadius;

    /**
     * Danger-awareness and pursuit-discipline handles. In the saved file they also sit under
     * human_combat. The two anchor distances work as a soft leash and a hard leash on a chase.
     */
    public final ForgeConfigSpec.BooleanValue humanDangerAwarenessEnabled;
    public final ForgeConfigSpec.DoubleValue humanDangerAssessmentRange;
    public final ForgeConfigSpec.IntValue humanDangerVisibleHostileLimit;
    public final ForgeConfigSpec.BooleanValue humanPursuitDisciplineEnabled;
    public final ForgeConfigSpec.DoubleValue humanPursuitMaxAnchorDistance;
    public final ForgeConfigSpec.DoubleValue humanPursuitHardAnchorDistance;

    /**
     * The only entry in the human_factions section is a single switch.
     */
    public final ForgeConfigSpec.BooleanValue humanFactionRandomDiplomacyEnabled;

    /**
     * Squad handles cover recruitment, contact sharing, formation, rescue, combat cooperation,
     * tactical callouts and coordinated search. All of them are defined in the human_squads
     * section.
     */
    public final ForgeConfigSpec.BooleanValue humanSquadEnabled;
    public final ForgeConfigSpec.IntValue humanSquadMaxMembers;
    public final ForgeConfigSpec.DoubleValue humanSquadRecruitRadius;
    public final ForgeConfigSpec.IntValue humanSquadCoordinationIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanSquadCommunicationRange;
    public final ForgeConfigSpec.IntValue humanSquadContactMemorySeconds;
    public final ForgeConfigSpec.IntValue humanSquadContactBroadcastCooldownTicks;
    public final ForgeConfigSpec.IntValue humanSquadContactMaxErrorBlocks;
    public final ForgeConfigSpec.DoubleValue humanSquadCohesionRange;
    public final ForgeConfigSpec.DoubleValue humanSquadRegroupRange;
    public final ForgeConfigSpec.DoubleValue humanSquadFormationSpacing;
    public final ForgeConfigSpec.BooleanValue humanSquadRescueEnabled;
    public final ForgeConfigSpec.DoubleValue humanSquadRescueCriticalHealthFraction;
    public final ForgeConfigSpec.DoubleValue humanSquadRescueRange;
    public final ForgeConfigSpec.BooleanValue humanSquadCombatCooperationEnabled;
    public final ForgeConfigSpec.DoubleValue humanSquadCombatCooperationRange;
    public final ForgeConfigSpec.BooleanValue humanSquadTacticalCommunicationEnabled;
    public final ForgeConfigSpec.IntValue humanSquadTacticalCalloutCooldownTicks;
    public final ForgeConfigSpec.IntValue humanSquadTacticalResponseCooldownTicks;
    public final ForgeConfigSpec.IntValue humanSquadLeaderRetreatOrderTicks;
    public final ForgeConfigSpec.BooleanValue humanSquadSearchCoordinationEnabled;
    public final ForgeConfigSpec.DoubleValue humanSquadSearchSpreadBlocks;
    public final ForgeConfigSpec.DoubleValue humanSquadSearchMaxAnchorDistance;
    public final ForgeConfigSpec.IntValue humanSquadSearchHoldTicks;

    /**
     * The role-behavior switch shares the human_role_behavior section with the scavenging and
     * routine handles declared just below it.
     */
    public final ForgeConfigSpec.BooleanValue humanRoleBehaviorEnabled;

    /**
     * The scavenging handles come in two kinds: dropped-item collection, through scavenge range,
     * pickup, scan and speed, and container looting, through container range, scan and
     * interaction. Expedition safety and the abort cooldown round out the group.
     */
    public final ForgeConfigSpec.BooleanValue humanNpcScavengingEnabled;
    public final ForgeConfigSpec.DoubleValue humanNpcScavengeRange;
    public final ForgeConfigSpec.DoubleValue humanNpcScavengePickupRange;
    public final ForgeConfigSpec.IntValue humanNpcScavengeScanIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcScavengeMoveSpeed;
    public final ForgeConfigSpec.BooleanValue humanNpcContainerScavengingEnabled;
    public final ForgeConfigSpec.DoubleValue humanNpcContainerScavengeRange;
    public final ForgeConfigSpec.IntValue humanNpcContainerScanIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcContainerInteractionRange;
    public final ForgeConfigSpec.BooleanValue humanNpcExpeditionSafetyEnabled;
    public final ForgeConfigSpec.IntValue humanNpcScavengeAbortCooldownTicks;

    /**
     * The routine handles set the idle patrol and home behaviour around a camp anchor. They are
     * saved in human_role_behavior, not in a routine section.
     */
    public final ForgeConfigSpec.BooleanValue humanNpcRoutinesEnabled;
    public final ForgeConfigSpec.IntValue humanNpcRoutineDecisionIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcPatrolRadius;
    public final ForgeConfigSpec.DoubleValue humanNpcHomeReturnRadius;
    public final ForgeConfigSpec.DoubleValue humanNpcHomeRestRadius;
    public final ForgeConfigSpec.DoubleValue humanNpcRoutinePointReach;
    public final ForgeConfigSpec.DoubleValue humanNpcRoutineMoveSpeed;

    /**
     * The nutrition handles are one interval plus pressure-fraction thresholds and a move speed,
     * all kept in human_nutrition.
     */
    public final ForgeConfigSpec.BooleanValue humanNpcPersonalFoodEnabled;
    public final ForgeConfigSpec.IntValue humanNpcMealIntervalTicks;
    public final ForgeConfigSpec.IntValue humanNpcFoodDecisionIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcFoodReturnThreshold;
    public final ForgeConfigSpec.DoubleValue humanNpcFoodEmergencyThreshold;
    public final ForgeConfigSpec.DoubleValue humanNpcFoodShareRange;
    public final ForgeConfigSpec.DoubleValue humanNpcFoodMoveSpeed;

    /**
     * The fatigue handles are a cycle length, three pressure thresholds, a recovery rate and a
     * move speed, all kept in human_fatigue.
     */
    public final ForgeConfigSpec.BooleanValue humanNpcFatigueEnabled;
    public final ForgeConfigSpec.IntValue humanNpcFatigueCycleTicks;
    public final ForgeConfigSpec.IntValue humanNpcFatigueDecisionIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcFatigueReturnThreshold;
    public final ForgeConfigSpec.DoubleValue humanNpcFatigueRestThreshold;
    public final ForgeConfigSpec.DoubleValue humanNpcFatigueRecoveryThreshold;
    public final ForgeConfigSpec.IntValue humanNpcFatigueRecoveryPerTick;
    public final ForgeConfigSpec.DoubleValue humanNpcFatigueMoveSpeed;

    /**
     * The equipment-readiness handles mix durability fractions, for the weapon and armor entries,
     * with readiness scores, for the return and expedition entries.
     */
    public final ForgeConfigSpec.BooleanValue humanNpcEquipmentReadinessEnabled;
    public final ForgeConfigSpec.IntValue humanNpcEquipmentDecisionIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcCriticalWeaponCondition;
    public final ForgeConfigSpec.DoubleValue humanNpcArmorRepairThreshold;
    public final ForgeConfigSpec.DoubleValue humanNpcEquipmentReturnThreshold;
    public final ForgeConfigSpec.DoubleValue humanNpcEquipmentExpeditionThreshold;
    public final ForgeConfigSpec.DoubleValue humanNpcEquipmentReturnMoveSpeed;

    /**
     * The sharing handles define one interval, one range and one donor floor, all kept in
     * human_equipment_sharing.
     */
    public final ForgeConfigSpec.BooleanValue humanNpcEquipmentSharingEnabled;
    public final ForgeConfigSpec.IntValue humanNpcEquipmentSharingIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcEquipmentSharingRange;
    public final ForgeConfigSpec.DoubleValue humanNpcEquipmentSharingDonorFloor;

    /**
     * Two handles make up human_role_loadout: a switch and an affinity-gain threshold.
     */
    public final ForgeConfigSpec.BooleanValue humanNpcRoleLoadoutSpecializationEnabled;
    public final ForgeConfigSpec.DoubleValue humanNpcRoleLoadoutMinimumAffinityGain;

    /**
     * The casualty-recovery handles set a time window, a search time, two distances, a stack cap
     * and a move speed, all kept in human_casualty_recovery.
     */
    public final ForgeConfigSpec.BooleanValue humanNpcCasualtyRecoveryEnabled;
    public final ForgeConfigSpec.IntValue humanNpcCasualtyRecoveryWindowTicks;
    public final ForgeConfigSpec.IntValue humanNpcCasualtyRecoverySearchTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcCasualtyRecoveryMaxRange;
    public final ForgeConfigSpec.DoubleValue humanNpcCasualtyRecoveryCollectRadius;
    public final ForgeConfigSpec.IntValue humanNpcCasualtyRecoveryMaxStacks;
    public final ForgeConfigSpec.DoubleValue humanNpcCasualtyRecoveryMoveSpeed;

    /**
     * Ally-command handles. The master switch defaults to false, unlike the other switches in this
     * class, while the remaining ally entries keep ordinary defaults.
     */
    public final ForgeConfigSpec.BooleanValue humanAlliesEnabled;
    public final ForgeConfigSpec.BooleanValue humanAllyAllowSquadCommands;
    public final ForgeConfigSpec.DoubleValue humanAllyCommandRange;
    public final ForgeConfigSpec.IntValue humanAllyMaxLoadedFollowers;
    public final ForgeConfigSpec.DoubleValue humanAllyFollowStartDistance;
    public final ForgeConfigSpec.DoubleValue humanAllyFollowStopDistance;
    public final ForgeConfigSpec.DoubleValue humanAllyGuardRadius;
    public final ForgeConfigSpec.IntValue humanAllyMaxPatrolPoints;
    public final ForgeConfigSpec.DoubleValue humanAllyPatrolPointReach;
    public final ForgeConfigSpec.IntValue humanAllyPatrolWaitTicks;
    public final ForgeConfigSpec.IntValue humanAllyRegroupTicks;

    /**
     * The lifecycle handles span infection, bleeding, trauma, medical AI and the loot multiplier.
     * All of them live in the single human_lifecycle section.
     */
    public final ForgeConfigSpec.DoubleValue humanNpcInfectionChanceMultiplier;
    public final ForgeConfigSpec.DoubleValue humanNpcInfectionProgressionMultiplier;
    public final ForgeConfigSpec.BooleanValue humanNpcTurnIntoInfectedOnDeath;
    public final ForgeConfigSpec.BooleanValue humanNpcBleedingEnabled;
    public final ForgeConfigSpec.DoubleValue humanNpcBleedingBaseChance;
    public final ForgeConfigSpec.IntValue humanNpcBleedingSeconds;
    public final ForgeConfigSpec.IntValue humanNpcBleedPulseTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcBleedDamagePerSeverity;
    public final ForgeConfigSpec.DoubleValue humanNpcTraumaDamageThreshold;
    public final ForgeConfigSpec.IntValue humanNpcTraumaSeconds;
    public final ForgeConfigSpec.BooleanValue humanNpcMedicalAiEnabled;
    public final ForgeConfigSpec.BooleanValue humanNpcSelfTreatmentEnabled;
    public final ForgeConfigSpec.IntValue humanNpcMedicalScanIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcMedicAidRange;
    public final ForgeConfigSpec.DoubleValue humanNpcMedicTreatmentDistance;
    public final ForgeConfigSpec.IntValue humanNpcMedicalTreatmentTicks;
    public final ForgeConfigSpec.IntValue humanNpcMedicalCooldownTicks;
    public final ForgeConfigSpec.DoubleValue humanNpcMedicalMoveSpeed;
    public final ForgeConfigSpec.DoubleValue humanNpcLootChanceMultiplier;

    /**
     * Encounter handles, followed directly by the AI-performance handles. The two groups are saved
     * in separate sections, human_encounters and human_ai_performance.
     */
    public final ForgeConfigSpec.BooleanValue humanEncountersEnabled;
    public final ForgeConfigSpec.BooleanValue humanEncounterOverworldOnly;
    public final ForgeConfigSpec.IntValue humanEncounterTickIntervalTicks;
    public final ForgeConfigSpec.IntValue humanEncounterPlayersPerPass;
    public final ForgeConfigSpec.DoubleValue humanEncounterChancePerPass;
    public final ForgeConfigSpec.IntValue humanEncounterPlayerCooldownSeconds;
    public final ForgeConfigSpec.IntValue humanEncounterPlayerCooldownJitterSeconds;
    public final ForgeConfigSpec.IntValue humanEncounterSpawnDistanceMin;
    public final ForgeConfigSpec.IntValue humanEncounterSpawnDistanceMax;
    public final ForgeConfigSpec.IntValue humanEncounterPositionAttempts;
    public final ForgeConfigSpec.DoubleValue humanEncounterLocalCapRadius;
    public final ForgeConfigSpec.IntValue humanEncounterLocalLoadedCap;
    public final ForgeConfigSpec.IntValue humanEncounterGlobalLoadedCap;
    public final ForgeConfigSpec.IntValue humanEncounterRegionSizeChunks;
    public final ForgeConfigSpec.IntValue humanEncounterMaxPerRegion;
    public final ForgeConfigSpec.IntValue humanEncounterRegionCooldownSeconds;
    public final ForgeConfigSpec.IntValue humanEncounterMaxNearbyInfected;
    /**
     * The LOD distances and per-tick budgets. Per the descriptions, the budgets are shared per
     * dimension and not per NPC.
     */
    public final ForgeConfigSpec.BooleanValue humanAiLodEnabled;
    public final ForgeConfigSpec.DoubleValue humanAiFullDistance;
    public final ForgeConfigSpec.DoubleValue humanAiNearDistance;
    public final ForgeConfigSpec.DoubleValue humanAiDistantDistance;
    public final ForgeConfigSpec.IntValue humanAiVisionBudgetPerTick;
    public final ForgeConfigSpec.IntValue humanAiTacticalBudgetPerTick;
    public final ForgeConfigSpec.IntValue humanAiSquadBudgetPerTick;
    public final ForgeConfigSpec.IntValue humanAiPathBudgetPerTick;
    /**
     * The social and speech handles. The social switch, the speech entries, the interaction and
     * conversation timings and the squad-death radius are all defined in human_social.
     */
    public final ForgeConfigSpec.BooleanValue humanSocialEnabled;
    public final ForgeConfigSpec.BooleanValue humanSpeechEnabled;
    public final ForgeConfigSpec.IntValue humanSpeechDurationTicks;
    public final ForgeConfigSpec.IntValue humanSpeechCooldownTicks;
    public final ForgeConfigSpec.DoubleValue humanSpeechRenderDistance;
    public final ForgeConfigSpec.IntValue humanSpeechMaxStartsPerSecond;
    public final ForgeConfigSpec.IntValue humanInteractionCooldownTicks;
    public final ForgeConfigSpec.IntValue humanConversationLookTicks;
    public final ForgeConfigSpec.DoubleValue humanSquadDeathReactionRadius;

    /**
     * Morale handles. They are defined in the human_social section, just before the constructor's
     * last pop.
     */
    public final ForgeConfigSpec.BooleanValue humanMoraleEnabled;
    public final ForgeConfigSpec.IntValue humanMoraleDecisionIntervalTicks;
    public final ForgeConfigSpec.DoubleValue humanMoraleAssessmentRange;
    public final ForgeConfigSpec.IntValue humanMoraleRetreatThreshold;
    public final ForgeConfigSpec.BooleanValue humanMoraleSurrenderEnabled;
    public final ForgeConfigSpec.IntValue humanMoraleSurrenderThreshold;

    /**
     * Each entry is saved under living_hordes, then its section name, then its key string.
     * Renaming a section or a key string moves that path, so a value already saved under the old
     * path is no longer read for the entry. The Java field name has no effect on the path, so
     * fields can be renamed safely.
     */
    protected HumanConfigValues(ForgeConfigSpec.Builder b) {
        // The parent must register its entries first. That puts the horde sections ahead of these
        // in the same builder. The parent leaves living_hordes open, so the sections pushed here
        // sit under it until RuntimeConfigValues closes it.
        super(b);
        // Opens the first of the sections that this constructor pushes. Each later push in the
        // constructor is preceded by a matching pop, so only one of these sections is open at any
        // point.
        b.push("visual_awareness");
        visualAwarenessEnabled = b.comment("Supplements vanilla targeting with staggered server-side sight/light awareness. Light alone creates only an investigation point and never reveals a hidden survivor identity.").define("visualAwarenessEnabled", true);
        // Bounds are 4 to 200 ticks with a default of 16. Per the description, LOD multiplies this
        // value, so the real interval can be longer than what is configured but not shorter.
        visualScanIntervalTicks = b.comment("Base ticks between visual scans per infected. Existing AI distance/population LOD multiplies this cadence and entity ids stagger checks across ticks.").defineInRange("visualScanIntervalTicks", 16, 4, 200);
        // As an example, the default 38 blocks scaled only by the rain multiplier of 0.82 gives
        // about 31.2 blocks, and scaled by the thunder multiplier of 0.68 gives about 25.8 blocks,
        // before the archetype and light factors are applied.
        visualSurvivorRange = b.comment("Baseline range in blocks for a genuinely visible survivor. Archetype, movement, local block light and weather multipliers adjust the effective range.").defineInRange("visualSurvivorRange", 38.0D, 8.0D, 96.0D);
        visualMovementRangeMultiplier = b.comment("Maximum range emphasis for visible moving/sprinting survivors before archetype-specific movement sensitivity is applied.").defineInRange("visualMovementRangeMultiplier", 1.16D, 1.0D, 2.0D);
        visualLightAttractionEnabled = b.comment("Allows exposed block light to create a temporary investigation point. This does not assign a live target, target UUID or siege evidence.").define("visualLightAttractionEnabled", true);
        visualLightSearchRadius = b.comment("Baseline radius for sparse exposed-light probes. The scanner samples a small deterministic set of points; it never enumerates the full block volume.").defineInRange("visualLightSearchRadius", 26.0D, 6.0D, 64.0D);
        visualMinimumBlockLight = b.comment("Minimum BLOCK light level (0-15) that may be considered visually interesting. Skylight/daylight alone is not treated as a beacon.").defineInRange("visualMinimumBlockLight", 11, 1, 15);
        visualMemorySeconds = b.comment("How long an exposed-light investigation remains useful without fresh visual evidence. Live-survivor memory still uses the normal target-memory rules.").defineInRange("visualMemorySeconds", 12, 2, 120);
        // A minimum of 0 is allowed, and according to the description that leaves no light-field
        // samples in a scan. The maximum of 24 caps the work done per scan.
        visualStaticLightSamples = b.comment("Maximum sparse local light-field samples per visual scan. Only bright samples spend the shared raycast budget.").defineInRange("visualStaticLightSamples", 10, 0, 24);
        visualRaycastBudgetPerTick = b.comment("Shared per-dimension raycast ceiling for visual checks. When exhausted, later infected defer naturally to a future staggered scan.").defineInRange("visualRaycastBudgetPerTick", 48, 4, 512);
        // Both weather multipliers have an upper bound of 1.0, so weather can only shorten visual
        // range. The rain floor is 0.25 and the thunder floor is 0.2.
        visualRainRangeMultiplier = b.comment("Visual range multiplier while raining.").defineInRange("visualRainRangeMultiplier", 0.82D, 0.25D, 1.0D);
        visualThunderRangeMultiplier = b.comment("Visual range multiplier during thunderstorms/heavy weather.").defineInRange("visualThunderRangeMultiplier", 0.68D, 0.2D, 1.0D);
        // The lower bound of 1.0 means a new cue never needs to be weaker than the current one to
        // replace it. With the default of 1.18, a competing cue must score at least 18 percent
        // higher.
        visualRetargetHysteresis = b.comment("How much stronger a new visual-light cue must be before it steals an active investigation from another area. Strong gunshots therefore beat ordinary lamps.").defineInRange("visualRetargetHysteresis", 1.18D, 1.0D, 3.0D);
        b.pop();

        // The visual_awareness section was popped just above, so this section and the ones that
        // follow are siblings under living_hordes and are not nested inside it.
        b.push("human_perception");
        humanHearingEnabled = b.comment("Lets human NPCs hear meaningful combat/noise cues. Hearing creates only an approximate investigation point, never a hidden live target.").define("humanHearingEnabled", true);
        humanHearingRangeMultiplier = b.comment("Global hearing-range multiplier for human NPCs when processing combat/noise cues.").defineInRange("humanHearingRangeMultiplier", 0.90D, 0.20D, 2.0D);
        // The acoustic memory of 10 s is shorter than the threat memory of 12 s below. By default,
        // a heard clue therefore fades before a seen position does.
        humanAcousticMemorySeconds = b.comment("How long a human NPC keeps an acoustic investigation point when it has no directly seen infected.").defineInRange("humanAcousticMemorySeconds", 10, 2, 60);
        humanVisualScanIntervalTicks = b.comment("Ticks between bounded infected-visibility scans per human NPC. Entity ids stagger the scans.").defineInRange("humanVisualScanIntervalTicks", 6, 1, 40);
        humanVisualRange = b.comment("Maximum baseline range for a human NPC to acquire an infected through real line of sight.").defineInRange("humanVisualRange", 40.0D, 8.0D, 96.0D);
        // Bounds are 1 to 24 candidates. This entry caps how many infected are ray-tested per
        // scan, regardless of how many are inside humanVisualRange.
        humanVisualCandidateLimit = b.comment("Maximum nearest infected candidates ray-tested during one human visual scan.").defineInRange("humanVisualCandidateLimit", 6, 1, 24);
        humanThreatMemorySeconds = b.comment("How long a human NPC remembers the last position where it directly saw an infected.").defineInRange("humanThreatMemorySeconds", 12, 2, 120);
        // At 20 ticks per second, the default of 24 ticks is 1.2 s of lost line of sight before
        // the live target is dropped. The bounds are 1 to 100 ticks.
        humanLoseSightTicks = b.comment("Ticks after LOS closes before the human drops the live infected target. Last-known position memory remains separately.").defineInRange("humanLoseSightTicks", 24, 1, 100);
        b.pop();

        // This section stays open through the tactical, danger-awareness and pursuit entries, and
        // is popped only after the pursuit hard-anchor distance.
        b.push("human_combat");
        humanCombatEnabled = b.comment("Enables autonomous firearm combat for human NPCs against directly visible infected targets.").define("humanCombatEnabled", true);
        // With defaults of 42 blocks for firing and 40 blocks for human visual range, a survivor
        // can shoot at anything it can see at the default distances. The two values have separate
        // bounds, 6 to 96 and 8 to 96.
        humanCombatMaxRange = b.comment("Maximum range at which a human NPC may fire. Perception may still remember/investigate beyond an immediately valid shot.").defineInRange("humanCombatMaxRange", 42.0D, 6.0D, 96.0D);
        // The reaction delay and its jitter can both be 0. At the defaults, the configured delay
        // falls between 10 and 18 ticks, or 0.5 to 0.9 s, before aim-settle is added.
        humanCombatReactionTicks = b.comment("Base reaction delay after a newly seen infected becomes the live combat target.").defineInRange("humanCombatReactionTicks", 10, 0, 80);
        humanCombatReactionJitterTicks = b.comment("Random additional reaction delay, preventing synchronized robotic volleys.").defineInRange("humanCombatReactionJitterTicks", 8, 0, 60);
        humanCombatAimSettleTicks = b.comment("Minimum aim-settle time before the first autonomous shot at a newly engaged target.").defineInRange("humanCombatAimSettleTicks", 6, 0, 40);
        humanCombatAccuracySpreadMultiplier = b.comment("Global multiplier for human angular aim error. Higher values make NPCs less accurate.").defineInRange("humanCombatAccuracySpreadMultiplier", 1.0D, 0.15D, 4.0D);
        humanCombatBurstPauseMinTicks = b.comment("Minimum pause between AI-controlled bursts.").defineInRange("humanCombatBurstPauseMinTicks", 5, 1, 80);
        humanCombatBurstPauseMaxTicks = b.comment("Maximum pause between AI-controlled bursts.").defineInRange("humanCombatBurstPauseMaxTicks", 11, 1, 120);
        // This is a radius around the line from muzzle to target. The default of 0.65 blocks gives
        // a corridor about 1.3 blocks wide.
        humanCombatFriendlyFireCorridor = b.comment("Radius in blocks around the muzzle-to-target line that causes an NPC to hold fire for players/other human NPCs.").defineInRange("humanCombatFriendlyFireCorridor", 0.65D, 0.1D, 2.5D);
        humanCombatInfectedPriorityEnabled = b.comment("Directly seen ZA infected preempt player/faction/other-mob firefights. This never grants wall vision; the infected must be legitimately perceived.").define("humanCombatInfectedPriorityEnabled", true);
        humanCombatAttackHostileMobsEnabled = b.comment("Lets human NPCs fight other hostile MONSTER-category mobs in addition to ZA infected and hostile factions/players.").define("humanCombatAttackHostileMobsEnabled", true);
        hostileMobsTargetHumanNpcsEnabled = b.comment("Lets non-ZA hostile mobs acquire human survivor NPCs as combat targets. Existing targets are only replaced when the human is meaningfully closer, avoiding constant retarget thrash.").define("hostileMobsTargetHumanNpcsEnabled", true);
        hostileMobHumanScanIntervalTicks = b.comment("Ticks between staggered human-target scans for ordinary hostile mobs.").defineInRange("hostileMobHumanScanIntervalTicks", 12, 4, 100);
        hostileMobHumanRange = b.comment("Maximum range for ordinary hostile mobs to acquire a human NPC, also capped by the mob's FOLLOW_RANGE attribute.").defineInRange("hostileMobHumanRange", 28.0D, 6.0D, 64.0D);

        // No pop comes before this line, so every tactical entry is saved under human_combat.
        humanTacticalEnabled = b.comment("Enables bounded tactical movement layered on top of firearm combat.").define("humanTacticalEnabled", true);
        humanTacticalCoverEnabled = b.comment("Allows humans to search nearby world geometry for cover while reloading or vulnerable.").define("humanTacticalCoverEnabled", true);
        humanTacticalDecisionIntervalTicks = b.comment("Minimum ticks between expensive tactical replanning passes. Existing moves continue between decisions.").defineInRange("humanTacticalDecisionIntervalTicks", 16, 4, 100);
        humanTacticalMoveTimeoutTicks = b.comment("Maximum ticks a tactical movement order may remain active before it is abandoned/replanned.").defineInRange("humanTacticalMoveTimeoutTicks", 70, 20, 240);
        humanTacticalCoverSearchRadius = b.comment("Maximum local radius sampled when looking for physical cover.").defineInRange("humanTacticalCoverSearchRadius", 8.0D, 3.0D, 20.0D);
        humanTacticalCandidateLimit = b.comment("Maximum standable positions sampled during one tactical search. Keeps cover/flank scoring bounded.").defineInRange("humanTacticalCandidateLimit", 12, 4, 40);
        // A fraction of maximum health. For example, a survivor with 20 maximum health reaches the
        // default of 0.32 at 6.4 health or less.
        humanTacticalRetreatHealthFraction = b.comment("Health fraction at or below which a human prioritizes retreat/space over holding position.").defineInRange("humanTacticalRetreatHealthFraction", 0.32D, 0.05D, 0.95D);
        humanTacticalFlankDistance = b.comment("Lateral distance used when a human flanks a blocked/congested firing lane.").defineInRange("humanTacticalFlankDistance", 7.0D, 2.0D, 18.0D);
        // With the default of 4, a survivor must hold fire because of a friendly in its lane 4
        // times in a row before it deliberately changes angle.
        humanTacticalFriendlyHoldFlankThreshold = b.comment("Consecutive friendly-fire holds required before the NPC deliberately changes angle.").defineInRange("humanTacticalFriendlyHoldFlankThreshold", 4, 1, 20);
        humanTacticalForceFlankTicks = b.comment("How long a friendly-fire blockage keeps flank intent active while a valid flank point is sought.").defineInRange("humanTacticalForceFlankTicks", 80, 10, 240);
        humanTacticalSuppressionEnabled = b.comment("Lets rifle/support roles use longer controlled bursts when several visible infected occupy one local cluster.").define("humanTacticalSuppressionEnabled", true);
        humanTacticalSuppressionClusterRadius = b.comment("Radius around the current target used to count an infected cluster for suppression.").defineInRange("humanTacticalSuppressionClusterRadius", 5.5D, 2.0D, 14.0D);
        // The lower bound of 2 means suppression can never be triggered by a single infected. The
        // default is 4 inside a 5.5-block cluster radius.
        humanTacticalSuppressionMinInfected = b.comment("Minimum infected in the target cluster before suppressive-fire behavior is considered.").defineInRange("humanTacticalSuppressionMinInfected", 4, 2, 20);
        humanTacticalSuppressionDurationTicks = b.comment("Ticks a suppression intent persists once a qualifying cluster is detected.").defineInRange("humanTacticalSuppressionDurationTicks", 36, 6, 160);
        humanTacticalBackpedalEnabled = b.comment("Lets armed humans walk backward while keeping their body/aim on a close hostile instead of always turning to flee.").define("humanTacticalBackpedalEnabled", true);
        // Per its description, the role's minimum range can still cause a full retreat even when
        // backpedaling would otherwise apply. Backpedal moves about 3.5 blocks per step by
        // default.
        humanTacticalBackpedalStartRange = b.comment("Base range in blocks where a healthy human starts controlled backpedaling from a close hostile. Role minimum range can still trigger a full retreat when more space is required.").defineInRange("humanTacticalBackpedalStartRange", 7.0D, 2.5D, 18.0D);
        humanTacticalBackpedalStep = b.comment("Approximate number of blocks sampled behind the human for one controlled backpedal move.").defineInRange("humanTacticalBackpedalStep", 3.5D, 1.5D, 8.0D);
        humanTacticalFriendlyLaneAvoidanceEnabled = b.comment("Makes tactical movement avoid standing in or crossing the active firing lane of friendly/squad human NPCs when a reasonable alternative exists.").define("humanTacticalFriendlyLaneAvoidanceEnabled", true);
        // This is a movement-planning width, with a default of 1.05, and is separate from the
        // firing-hold corridor of 0.65 used by humanCombatFriendlyFireCorridor. Changing one does
        // not change the other.
        humanTacticalFriendlyLaneAvoidanceRadius = b.comment("Width around a friendly NPC's muzzle-to-target line treated as a dangerous firing lane during movement planning.").defineInRange("humanTacticalFriendlyLaneAvoidanceRadius", 1.05D, 0.45D, 2.5D);
        humanDangerAwarenessEnabled = b.comment("Lets human NPCs assess only directly visible local hostiles plus loaded collision geometry to avoid encirclement and bad escape lanes. It never turns remembered contacts into live danger telemetry.").define("humanDangerAwarenessEnabled", true);
        humanDangerAssessmentRange = b.comment("Loaded radius used for bounded danger-awareness checks. Only hostiles personally visible to the NPC contribute to encirclement pressure.").defineInRange("humanDangerAssessmentRange", 12.0D, 6.0D, 28.0D);
        // Bounds are 3 to 12 visible hostiles. The assessment only looks within
        // humanDangerAssessmentRange, which defaults to 12 blocks.
        humanDangerVisibleHostileLimit = b.comment("Visible-hostile count that can independently qualify as overwhelming local pressure. The scan stops at a small bounded cap.").defineInRange("humanDangerVisibleHostileLimit", 5, 3, 12);
        humanPursuitDisciplineEnabled = b.comment("Prevents human NPCs from chasing a visible hostile indefinitely away from their persistent camp/home anchor. The rule never follows hidden targets and only breaks outward pursuits.").define("humanPursuitDisciplineEnabled", true);
        // The soft leash of 36 blocks is shorter than the hard leash of 52 at the defaults. Their
        // bounds overlap, at 12 to 96 and 18 to 128, so that order holds only if the configured
        // values keep it.
        humanPursuitMaxAnchorDistance = b.comment("Base distance from the persistent camp/home anchor where outward pursuit starts becoming undesirable. Temperament and squad role adjust this leash.").defineInRange("humanPursuitMaxAnchorDistance", 36.0D, 12.0D, 96.0D);
        humanPursuitHardAnchorDistance = b.comment("Hard safety distance from the camp/home anchor where an outward chase is abandoned even for brave/aggressive roles. Threats between the NPC and camp remain engageable.").defineInRange("humanPursuitHardAnchorDistance", 52.0D, 18.0D, 128.0D);
        // Closes human_combat, the section opened before the firing entries. It is the only pop
        // between that push and the factions push.
        b.pop();

        b.push("human_factions");
        // Per its description, the relationships are rolled once per new world from its seed and
        // then persisted. Changing this switch later therefore may not re-roll a world that
        // already exists.
        humanFactionRandomDiplomacyEnabled = b.comment("Roll selected NPC faction relationships once per newly created world from its seed, then persist them. Fixed relationships in faction JSON remain the fallback for pairs that are not randomized.").define("humanFactionRandomDiplomacyEnabled", true);
        b.pop();

        // Every squad entry, from the switch to the search hold time, is saved in this section.
        b.push("human_squads");
        humanSquadEnabled = b.comment("Enables loaded squad communication, role formation and cohesion. Squad state never force-loads chunks.").define("humanSquadEnabled", true);
        // A squad size of 2 to 16, with a default of 8, for the built-in helpers. The recruit
        // radius below determines who they can draw from.
        humanSquadMaxMembers = b.comment("Maximum members assigned by the built-in squad creation/encounter helpers.").defineInRange("humanSquadMaxMembers", 8, 2, 16);
        humanSquadRecruitRadius = b.comment("Radius used by QA/encounter squad formation to find unsquadded same-faction humans.").defineInRange("humanSquadRecruitRadius", 24.0D, 4.0D, 64.0D);
        humanSquadCoordinationIntervalTicks = b.comment("Base ticks between bounded squad coordination passes per member. Entity ids stagger the work.").defineInRange("humanSquadCoordinationIntervalTicks", 10, 2, 60);
        humanSquadCommunicationRange = b.comment("Maximum loaded-member range for spoken/radio-style contact sharing. Contacts carry approximate positions only, never hidden entity ids.").defineInRange("humanSquadCommunicationRange", 36.0D, 8.0D, 96.0D);
        humanSquadContactMemorySeconds = b.comment("How long a communicated approximate contact point remains useful without personal sight confirmation.").defineInRange("humanSquadContactMemorySeconds", 8, 2, 60);
        humanSquadContactBroadcastCooldownTicks = b.comment("Minimum ticks between contact broadcasts from one member, preventing every firing tick from becoming squad chatter.").defineInRange("humanSquadContactBroadcastCooldownTicks", 20, 5, 100);
        // The lower bound of 0 is accepted by the spec, and according to the description it makes
        // shared contact positions exact.
        humanSquadContactMaxErrorBlocks = b.comment("Maximum deterministic horizontal error applied to shared contact positions at longer distances. Zero would make squad reports unrealistically exact.").defineInRange("humanSquadContactMaxErrorBlocks", 4, 0, 12);
        // With defaults of 9 blocks for cohesion and 24 for regroup, a member 9 to 24 blocks from
        // the leader returns to its formation slot. Beyond 24 blocks it simply catches up to the
        // leader.
        humanSquadCohesionRange = b.comment("Distance from the loaded leader beyond which an idle member starts returning toward its role formation slot.").defineInRange("humanSquadCohesionRange", 9.0D, 3.0D, 32.0D);
        humanSquadRegroupRange = b.comment("Distance from the loaded leader beyond which formation precision is dropped and the member simply catches up to the leader.").defineInRange("humanSquadRegroupRange", 24.0D, 8.0D, 64.0D);
        humanSquadFormationSpacing = b.comment("Base spacing multiplier for role-based non-combat formation positions around the leader.").defineInRange("humanSquadFormationSpacing", 1.8D, 0.8D, 5.0D);
        humanSquadRescueEnabled = b.comment("Lets loaded squads temporarily break ordinary formation to recover critically wounded members. Rescue uses only the ally's known loaded position and never reveals hidden enemies.").define("humanSquadRescueEnabled", true);
        // A fraction of maximum health. A member with 20 maximum health counts as critical at 7.6
        // health or less under the default of 0.38.
        humanSquadRescueCriticalHealthFraction = b.comment("Health fraction at or below which a loaded squad member counts as a critical casualty even without severe bleeding/trauma.").defineInRange("humanSquadRescueCriticalHealthFraction", 0.38D, 0.15D, 0.70D);
        humanSquadRescueRange = b.comment("Maximum loaded-member distance for Medic/Shotgunner/Support rescue movement. Rescue never force-loads chunks.").defineInRange("humanSquadRescueRange", 32.0D, 8.0D, 64.0D);
        humanSquadCombatCooperationEnabled = b.comment("Lets loaded squadmates cover retreating/critical allies and react to a Medic under direct attack. Responders must personally see any attacker; this never shares hidden live targets.").define("humanSquadCombatCooperationEnabled", true);
        humanSquadCombatCooperationRange = b.comment("Maximum loaded-member range for combat-cover cooperation and Medic protection. This never force-loads chunks or grants LOS.").defineInRange("humanSquadCombatCooperationRange", 24.0D, 8.0D, 48.0D);
        humanSquadTacticalCommunicationEnabled = b.comment("Enables bounded squad tactical callouts and their matching loaded-squad responses: cover requests, flanking notices, Medic protection, low-ammo cover and leader retreat orders. Responses never reveal a hidden live target.").define("humanSquadTacticalCommunicationEnabled", true);
        // By default, callouts are spaced at least 120 ticks (6 s) apart, and spoken responses at
        // least 90 ticks (4.5 s) apart, for each NPC.
        humanSquadTacticalCalloutCooldownTicks = b.comment("Minimum per-NPC ticks between tactical callouts. This is separate from the shared speech budget so large firefights cannot become a wall of repeated lines.").defineInRange("humanSquadTacticalCalloutCooldownTicks", 120, 40, 600);
        humanSquadTacticalResponseCooldownTicks = b.comment("Minimum per-NPC ticks between spoken acknowledgements to squad tactical callouts.").defineInRange("humanSquadTacticalResponseCooldownTicks", 90, 30, 600);
        humanSquadLeaderRetreatOrderTicks = b.comment("How long loaded squadmates honor a visible leader's retreat call. The order changes retreat behavior but never transmits an enemy position.").defineInRange("humanSquadLeaderRetreatOrderTicks", 120, 40, 400);
        humanSquadSearchCoordinationEnabled = b.comment("Lets loaded squadmates spread around an already-known approximate noise/last-known contact instead of stacking on one block. Search roles never reveal an entity or hidden target position.").define("humanSquadSearchCoordinationEnabled", true);
        // At the default of 4 blocks, the left and right lanes sit about 4 blocks to either side
        // of the point lane.
        humanSquadSearchSpreadBlocks = b.comment("Horizontal spacing between point/left/right search lanes around an approximate clue. Only already-loaded terrain is used.").defineInRange("humanSquadSearchSpreadBlocks", 4.0D, 2.0D, 10.0D);
        humanSquadSearchMaxAnchorDistance = b.comment("Base maximum distance a coordinated investigation may pull a survivor outward from its persistent camp/home anchor. Temperament, role and camp posture adjust this limit.").defineInRange("humanSquadSearchMaxAnchorDistance", 32.0D, 12.0D, 80.0D);
        humanSquadSearchHoldTicks = b.comment("Base time a coordinated search member pauses and visually sweeps its assigned sector before giving up that approximate clue. Rear guards hold longer.").defineInRange("humanSquadSearchHoldTicks", 30, 8, 120);
        b.pop();

        // Only one pop follows this push, after the routine move speed. The scavenging and routine
        // entries therefore live in this section.
        b.push("human_role_behavior");
        humanRoleBehaviorEnabled = b.comment("Enables Phase 60 role-specific decisions layered on top of generic human combat: leader focus calls, shotgun protection, marksman overwatch, rifleman flanks, support suppression tuning and scavenger supply runs.").define("humanRoleBehaviorEnabled", true);

        humanNpcScavengingEnabled = b.comment("Lets SCAVENGER-role humans collect useful dropped supplies and, when separately enabled, safe worldgen/ZA-marked container supplies while safe. Player-owned dropped items are deliberately ignored.").define("humanNpcScavengingEnabled", true);
        humanNpcScavengeRange = b.comment("Loaded radius in blocks used by a SCAVENGER to look for useful dropped supplies. This never loads chunks.").defineInRange("humanNpcScavengeRange", 12.0D, 4.0D, 32.0D);
        // A pickup distance of 1.65 blocks, out of a scan radius of 12 blocks. A scavenger must be
        // almost on top of a selected drop before it is transferred.
        humanNpcScavengePickupRange = b.comment("Distance in blocks at which a SCAVENGER can transfer a selected dropped supply into its persistent reserve inventory.").defineInRange("humanNpcScavengePickupRange", 1.65D, 1.0D, 3.0D);
        humanNpcScavengeScanIntervalTicks = b.comment("Base ticks between bounded dropped-supply scans by an idle SCAVENGER. Entity ids stagger scans and shared AI budgets still apply.").defineInRange("humanNpcScavengeScanIntervalTicks", 28, 8, 200);
        humanNpcScavengeMoveSpeed = b.comment("Navigation speed used by a safe SCAVENGER moving toward an already-selected supply drop.").defineInRange("humanNpcScavengeMoveSpeed", 0.82D, 0.35D, 1.25D);
        humanNpcContainerScavengingEnabled = b.comment("Lets safe SCAVENGER humans loot useful supplies from worldgen/ZA-marked containers. Player-built generic storage is deliberately not eligible by default.").define("humanNpcContainerScavengingEnabled", true);
        humanNpcContainerScavengeRange = b.comment("Loaded radius used to inspect block entities for worldgen/ZA-marked loot containers. No chunks are loaded by this scan.").defineInRange("humanNpcContainerScavengeRange", 24.0D, 8.0D, 48.0D);
        // The container scan defaults to 80 ticks, compared with 28 for dropped items, so
        // containers are searched less often.
        humanNpcContainerScanIntervalTicks = b.comment("Base ticks between bounded container scans by an idle SCAVENGER. Existing human-AI budgets and LOD still apply.").defineInRange("humanNpcContainerScanIntervalTicks", 80, 20, 400);
        humanNpcContainerInteractionRange = b.comment("Distance at which a SCAVENGER may inspect and transfer supplies from an eligible container.").defineInRange("humanNpcContainerInteractionRange", 2.6D, 1.5D, 4.5D);
        humanNpcExpeditionSafetyEnabled = b.comment("Makes scavengers abort supply runs when wounded or when a real remembered threat appears, then return to their loaded home/camp before starting another run.").define("humanNpcExpeditionSafetyEnabled", true);
        // The default of 200 ticks is 10 s. The bounds run from 2 s to 60 s.
        humanNpcScavengeAbortCooldownTicks = b.comment("Minimum recovery/caution cooldown after a scavenger aborts an expedition. The NPC still returns to camp during this window.").defineInRange("humanNpcScavengeAbortCooldownTicks", 200, 40, 1200);

        // The routine settings continue in human_role_behavior, since that section has not been
        // popped yet.
        humanNpcRoutinesEnabled = b.comment("Enables low-priority persistent survivor routines around a home/camp anchor. Combat, investigation, medicine, squad regrouping, player commands and scavenging always take priority.").define("humanNpcRoutinesEnabled", true);
        humanNpcRoutineDecisionIntervalTicks = b.comment("Base ticks between idle routine decisions. Human-AI LOD/budgets may stretch this cadence for distant survivors.").defineInRange("humanNpcRoutineDecisionIntervalTicks", 70, 20, 400);
        humanNpcPatrolRadius = b.comment("Base patrol radius around a survivor's persistent home/camp anchor. Role and temperament apply bounded multipliers; routines never force-load chunks.").defineInRange("humanNpcPatrolRadius", 16.0D, 4.0D, 48.0D);
        // A return radius of 28 compared with a patrol radius of 16 at the defaults. A survivor on
        // a patrol of up to 16 blocks stays inside the distance that would trigger a return to
        // camp.
        humanNpcHomeReturnRadius = b.comment("Distance from the persistent home/camp anchor beyond which an idle independent survivor or squad leader returns toward camp.").defineInRange("humanNpcHomeReturnRadius", 28.0D, 8.0D, 80.0D);
        humanNpcHomeRestRadius = b.comment("Distance from the home/camp anchor considered close enough to enter a REST routine without extra pathing.").defineInRange("humanNpcHomeRestRadius", 3.5D, 1.5D, 10.0D);
        humanNpcRoutinePointReach = b.comment("Distance at which a routine patrol/guard/home destination counts as reached.").defineInRange("humanNpcRoutinePointReach", 2.0D, 1.0D, 5.0D);
        humanNpcRoutineMoveSpeed = b.comment("Navigation speed for low-priority home/guard/patrol routines. Kept below emergency/combat movement by default.").defineInRange("humanNpcRoutineMoveSpeed", 0.74D, 0.30D, 1.10D);
        // Closes human_role_behavior, so the nutrition section opens as a sibling and is not
        // nested inside it.
        b.pop();

        b.push("human_nutrition");
        humanNpcPersonalFoodEnabled = b.comment("Enables the lightweight personal meal clock for human NPCs. This is food-only: it does not add personal thirst, hydration bars or starvation damage.").define("humanNpcPersonalFoodEnabled", true);
        // The default of 9600 ticks is 480 s, or 8 minutes, at 20 ticks per second. The bounds run
        // from 1 to 40 minutes.
        humanNpcMealIntervalTicks = b.comment("Approximate ticks between meals for a human NPC. Hunger pressure is behavioral only; the NPC tries carried food, camp rations and emergency sharing before returning home.").defineInRange("humanNpcMealIntervalTicks", 9600, 1200, 48000);
        humanNpcFoodDecisionIntervalTicks = b.comment("Ticks between bounded personal-food decisions. The meal clock still advances every server tick, but inventory/squad checks use this cadence.").defineInRange("humanNpcFoodDecisionIntervalTicks", 40, 10, 400);
        // As a worked example, if pressure is elapsed time divided by the meal interval as the
        // description states, the default of 0.86 is reached at about 8256 of 9600 ticks, and the
        // emergency value of 1.02 at about 9792 ticks.
        humanNpcFoodReturnThreshold = b.comment("Meal-pressure fraction at which an unfed NPC starts prioritizing a return to its already-loaded home/camp. 1.0 equals one configured meal interval.").defineInRange("humanNpcFoodReturnThreshold", 0.86D, 0.55D, 1.5D);
        humanNpcFoodEmergencyThreshold = b.comment("Meal-pressure fraction at which a hungry squad member may accept one real edible item from a nearby well-fed squadmate.").defineInRange("humanNpcFoodEmergencyThreshold", 1.02D, 0.8D, 1.75D);
        humanNpcFoodShareRange = b.comment("Maximum loaded line-of-sight range for emergency food sharing between squadmates. Sharing consumes one real carried edible item and never creates supplies.").defineInRange("humanNpcFoodShareRange", 4.5D, 1.5D, 10.0D);
        humanNpcFoodMoveSpeed = b.comment("Navigation speed used when a hungry survivor returns to an already-loaded camp for food.").defineInRange("humanNpcFoodMoveSpeed", 0.86D, 0.35D, 1.25D);
        b.pop();

        // The fatigue entries follow the pattern of the nutrition section: a clock length, a
        // decision cadence, fractional thresholds and a move speed.
        b.push("human_fatigue");
        humanNpcFatigueEnabled = b.comment("Enables lightweight behavioral fatigue for human NPCs. This adds no stamina HUD, direct stat penalty or fatigue damage; it only affects return/rest/guard decisions.").define("humanNpcFatigueEnabled", true);
        // The default of 24000 ticks equals one Minecraft day-night cycle of 20 minutes.
        humanNpcFatigueCycleTicks = b.comment("Approximate awake/exertion ticks before fatigue becomes exhausted. Movement, field work and active danger add bounded extra pressure.").defineInRange("humanNpcFatigueCycleTicks", 24000, 2400, 96000);
        humanNpcFatigueDecisionIntervalTicks = b.comment("Ticks between bounded return/rest decisions. The fatigue clock itself advances continuously while the NPC is awake.").defineInRange("humanNpcFatigueDecisionIntervalTicks", 60, 10, 400);
        humanNpcFatigueReturnThreshold = b.comment("Fatigue-pressure fraction at which an off-camp survivor starts preferring its already-loaded home/camp. This never force-loads terrain.").defineInRange("humanNpcFatigueReturnThreshold", 0.82D, 0.5D, 1.5D);
        humanNpcFatigueRestThreshold = b.comment("Fatigue-pressure fraction at which a safe survivor at camp may begin resting. Loaded squads preserve at least one viable awake guard when possible.").defineInRange("humanNpcFatigueRestThreshold", 0.88D, 0.55D, 1.6D);
        // At the defaults, the recovery fraction of 0.30 sits well below the return and rest
        // fractions of 0.82 and 0.88, so a rested NPC does not immediately qualify to rest again.
        // Taking the fractions as parts of the 24000-tick cycle, dropping from 0.88 to 0.30 is
        // about 13920 clock ticks, which at 6 per tick takes about 2320 resting ticks (116 s).
        humanNpcFatigueRecoveryThreshold = b.comment("Fatigue-pressure fraction below which a resting survivor is considered recovered enough to resume duty.").defineInRange("humanNpcFatigueRecoveryThreshold", 0.30D, 0.05D, 0.65D);
        humanNpcFatigueRecoveryPerTick = b.comment("Fatigue-clock ticks recovered per safe resting tick at camp. This only changes recovery time; it does not heal wounds or restore supplies.").defineInRange("humanNpcFatigueRecoveryPerTick", 6, 1, 40);
        humanNpcFatigueMoveSpeed = b.comment("Navigation speed used for fatigue-driven returns to an already-loaded camp anchor.").defineInRange("humanNpcFatigueMoveSpeed", 0.82D, 0.35D, 1.25D);
        b.pop();

        // Every entry in this section, from the switch to the return move speed, is saved here.
        b.push("human_equipment_readiness");
        humanNpcEquipmentReadinessEnabled = b.comment("Enables bounded equipment-readiness decisions for human NPCs. Survivors may switch already-owned weapons, consume a real carried armor repair kit, equip a real better reserve armor piece, or return to an already-loaded camp; nothing is created for free.").define("humanNpcEquipmentReadinessEnabled", true);
        humanNpcEquipmentDecisionIntervalTicks = b.comment("Base ticks between equipment-readiness evaluations. Checks are staggered by entity id and do not continuously scan containers or the world.").defineInRange("humanNpcEquipmentDecisionIntervalTicks", 80, 20, 600);
        // A durability fraction. For example, a weapon with 200 durability drops below the default
        // of 0.14 once it has fewer than 28 durability left.
        humanNpcCriticalWeaponCondition = b.comment("Remaining durability fraction below which a damaged active weapon may be replaced by a healthier already-owned backup. Non-damageable TaCZ guns are treated as intact here; their finite ammunition is evaluated separately.").defineInRange("humanNpcCriticalWeaponCondition", 0.14D, 0.02D, 0.50D);
        humanNpcArmorRepairThreshold = b.comment("Remaining durability fraction below which a safe survivor at camp may consume one real compatible armor repair kit. Repair caps remain the same as the player repair-kit item.").defineInRange("humanNpcArmorRepairThreshold", 0.46D, 0.10D, 0.85D);
        // The return threshold of 0.34 is lower than the expedition threshold of 0.50 at the
        // defaults. A survivor scoring between the two neither heads home nor starts optional
        // field work.
        humanNpcEquipmentReturnThreshold = b.comment("Readiness score below which an off-camp survivor prefers returning to its already-loaded home/camp. Combat and emergency behavior still preempt this movement, and no terrain is force-loaded.").defineInRange("humanNpcEquipmentReturnThreshold", 0.34D, 0.10D, 0.75D);
        humanNpcEquipmentExpeditionThreshold = b.comment("Base readiness score required before optional field work such as scavenging/patrol. SCAVENGER and MEDIC roles receive a bounded lighter-equipment allowance, but nobody may depart without a usable weapon.").defineInRange("humanNpcEquipmentExpeditionThreshold", 0.50D, 0.20D, 0.90D);
        humanNpcEquipmentReturnMoveSpeed = b.comment("Navigation speed used for equipment-readiness returns to an already-loaded camp anchor.").defineInRange("humanNpcEquipmentReturnMoveSpeed", 0.84D, 0.35D, 1.25D);
        b.pop();

        // The sharing section holds only the four handles declared in the sharing group.
        b.push("human_equipment_sharing");
        humanNpcEquipmentSharingEnabled = b.comment("Enables safe loaded-squad redistribution of real surplus melee backups, reserve armor and armor repair kits while members are together at camp. Existing finite ammunition sharing remains separate; nothing is duplicated or created.").define("humanNpcEquipmentSharingEnabled", true);
        humanNpcEquipmentSharingIntervalTicks = b.comment("Base ticks between one-item equipment-sharing decisions for a loaded squad. A deterministic loaded coordinator performs at most one physical transfer per cycle to avoid inventory churn.").defineInRange("humanNpcEquipmentSharingIntervalTicks", 140, 40, 1200);
        humanNpcEquipmentSharingRange = b.comment("Maximum local handoff range when members are not already confirmed at the same loaded camp anchor. No chunk is force-loaded for equipment sharing.").defineInRange("humanNpcEquipmentSharingRange", 8.0D, 3.0D, 24.0D);
        // The donor floor of 0.64 is higher than the expedition threshold of 0.50 at the defaults,
        // so a donor should keep enough readiness to still go on field work after giving.
        humanNpcEquipmentSharingDonorFloor = b.comment("Minimum readiness score a donor must retain before it may give away surplus reserve equipment. Active/worn gear and the donor's stowed weapon are never donated by this layer.").defineInRange("humanNpcEquipmentSharingDonorFloor", 0.64D, 0.30D, 0.95D);
        b.pop();

        // This section is made up of a switch and one numeric threshold.
        b.push("human_role_loadout");
        humanNpcRoleLoadoutSpecializationEnabled = b.comment("Enables role-aware allocation of already-owned human NPC equipment. This ranks physical TaCZ guns, comparable armor and finite role supplies for the role that benefits most; it never creates gear, ammo, durability or hidden combat bonuses.").define("humanNpcRoleLoadoutSpecializationEnabled", true);
        // Bounds are 5 to 60 affinity points with a default of 18. Per the description, raising
        // the value makes loadout swaps rarer.
        humanNpcRoleLoadoutMinimumAffinityGain = b.comment("Minimum role-affinity improvement required before a safe camp loadout swap or role-driven handoff. Higher values reduce equipment churn; large protection/durability losses are rejected regardless of affinity.").defineInRange("humanNpcRoleLoadoutMinimumAffinityGain", 18.0D, 5.0D, 60.0D);
        b.pop();

        // All the casualty-recovery entries are saved here and popped together.
        b.push("human_casualty_recovery");
        humanNpcCasualtyRecoveryEnabled = b.comment("Enables one safe loaded squadmate to attempt recovery of real item entities left near a recent squad casualty. This never changes death-drop chances, never reads a hidden corpse inventory and never creates or teleports loot.").define("humanNpcCasualtyRecoveryEnabled", true);
        // The default of 900 ticks is 45 s for the site to remain eligible, and the search time on
        // arrival is 100 ticks, or 5 s.
        humanNpcCasualtyRecoveryWindowTicks = b.comment("Maximum ticks a legitimate squad death location remains eligible for recovery planning. The destination is transient and is discarded if its chunk unloads.").defineInRange("humanNpcCasualtyRecoveryWindowTicks", 900, 80, 3600);
        humanNpcCasualtyRecoverySearchTicks = b.comment("Ticks the assigned recoverer may search the loaded casualty site after arriving before giving up when no eligible real drops remain.").defineInRange("humanNpcCasualtyRecoverySearchTicks", 100, 20, 600);
        humanNpcCasualtyRecoveryMaxRange = b.comment("Maximum loaded-world distance from a survivor to the casualty site for optional recovery. Combat, wounds, food/fatigue return and low readiness cancel the attempt.").defineInRange("humanNpcCasualtyRecoveryMaxRange", 48.0D, 8.0D, 96.0D);
        humanNpcCasualtyRecoveryCollectRadius = b.comment("Local radius around the recorded death position in which the assigned survivor may collect eligible non-player-owned item entities.").defineInRange("humanNpcCasualtyRecoveryCollectRadius", 5.0D, 1.5D, 10.0D);
        // Bounds are 1 to 12 stacks per trip, with a default of 4. The collect radius below sets
        // the area these stacks are gathered from.
        humanNpcCasualtyRecoveryMaxStacks = b.comment("Maximum real dropped item stacks moved into survivor reserve during one casualty recovery trip.").defineInRange("humanNpcCasualtyRecoveryMaxStacks", 4, 1, 12);
        humanNpcCasualtyRecoveryMoveSpeed = b.comment("Navigation speed used by the optional casualty recovery/return movement. No chunk is force-loaded.").defineInRange("humanNpcCasualtyRecoveryMoveSpeed", 0.88D, 0.35D, 1.25D);
        b.pop();

        // The ally entries are still registered and saved even though their master switch defaults
        // to off.
        b.push("human_allies");
        // This entry defaults to false, which makes it the only switch in this class that starts
        // disabled.
        humanAlliesEnabled = b.comment("Reserved for a future NPC-command feature. It is hard-disabled in the current public core even if this value is edited manually; retained only for forward-compatible development saves.").define("humanAlliesEnabled", false);
        humanAllyAllowSquadCommands = b.comment("Reserved future setting for propagating player commands to loaded squad members. Inactive in the current public core.").define("humanAllyAllowSquadCommands", true);
        humanAllyCommandRange = b.comment("Reserved future command-selection range. Inactive in the current public core.").defineInRange("humanAllyCommandRange", 16.0D, 4.0D, 48.0D);
        humanAllyMaxLoadedFollowers = b.comment("Maximum number of currently loaded human NPCs one player may command at once. The limit is intentionally loaded-only and never scans or force-loads distant chunks.").defineInRange("humanAllyMaxLoadedFollowers", 8, 1, 32);
        humanAllyFollowStartDistance = b.comment("Distance at which a FOLLOW ally starts pathing toward its commander.").defineInRange("humanAllyFollowStartDistance", 5.5D, 2.0D, 20.0D);
        humanAllyFollowStopDistance = b.comment("Distance at which a FOLLOW/REGROUP ally stops closing on its commander.").defineInRange("humanAllyFollowStopDistance", 3.0D, 1.0D, 10.0D);
        humanAllyGuardRadius = b.comment("Maximum radius around a STAY/GUARD anchor in which the ally may acquire/continue a combat target. Prevents a guard from chasing threats across the map.").defineInRange("humanAllyGuardRadius", 20.0D, 4.0D, 64.0D);
        // Bounds are 2 to 24 waypoints. Per the description, the cap applies to the persistent
        // patrol list of one commanded NPC.
        humanAllyMaxPatrolPoints = b.comment("Maximum persistent patrol waypoints stored on one commanded NPC.").defineInRange("humanAllyMaxPatrolPoints", 8, 2, 24);
        humanAllyPatrolPointReach = b.comment("Distance from a patrol waypoint considered reached.").defineInRange("humanAllyPatrolPointReach", 2.2D, 1.0D, 6.0D);
        humanAllyPatrolWaitTicks = b.comment("Ticks a PATROL ally waits at each waypoint before advancing to the next point.").defineInRange("humanAllyPatrolWaitTicks", 35, 0, 400);
        humanAllyRegroupTicks = b.comment("Maximum duration of the explicit REGROUP override. During it, firing/target acquisition is suppressed while the ally returns to the commander.").defineInRange("humanAllyRegroupTicks", 120, 20, 600);
        b.pop();

        // Infection, bleeding, trauma, medical AI and the loot multiplier all share this one
        // section.
        b.push("human_lifecycle");
        // A lower bound of 0.0 is allowed, and by its description that multiplies a human NPC's
        // infection chance down to nothing.
        humanNpcInfectionChanceMultiplier = b.comment("Multiplier applied to normal infected exposure chances when the victim is a human NPC.").defineInRange("humanNpcInfectionChanceMultiplier", 1.0D, 0.0D, 4.0D);
        humanNpcInfectionProgressionMultiplier = b.comment("Human NPC infection progression speed relative to the existing player infection timings.").defineInRange("humanNpcInfectionProgressionMultiplier", 1.0D, 0.05D, 10.0D);
        humanNpcTurnIntoInfectedOnDeath = b.comment("If true, an infected human NPC that dies becomes a persistent former-survivor Walker. The transformed infected only receives zero-drop visual equipment copies; real loot is not duplicated.").define("humanNpcTurnIntoInfectedOnDeath", true);

        humanNpcBleedingEnabled = b.comment("Enables persistent bleeding injuries on human NPCs from bites, projectiles and sufficiently hard hits.").define("humanNpcBleedingEnabled", true);
        humanNpcBleedingBaseChance = b.comment("Baseline chance for a qualifying hit to create NPC bleeding before damage/bite bonuses.").defineInRange("humanNpcBleedingBaseChance", 0.22D, 0.0D, 1.0D);
        // Taking the descriptions at face value, a 45 s wound with 80-tick (4 s) pulses gets about
        // 11 pulses. At severity 3, each pulse costs 0.90 health.
        humanNpcBleedingSeconds = b.comment("Duration of a new/renewed NPC bleeding wound.").defineInRange("humanNpcBleedingSeconds", 45, 5, 600);
        humanNpcBleedPulseTicks = b.comment("Ticks between server-authoritative bleeding damage pulses.").defineInRange("humanNpcBleedPulseTicks", 80, 20, 400);
        humanNpcBleedDamagePerSeverity = b.comment("Health lost per bleeding pulse for each severity level (1..3).").defineInRange("humanNpcBleedDamagePerSeverity", 0.30D, 0.0D, 5.0D);
        // A damage threshold of 5.0, with bounds of 1.0 to 40.0. Per the description, hits well
        // beyond this value may produce level-2 trauma.
        humanNpcTraumaDamageThreshold = b.comment("Single-hit damage required to create persistent NPC trauma. Very large hits may create level-2 trauma.").defineInRange("humanNpcTraumaDamageThreshold", 5.0D, 1.0D, 40.0D);
        humanNpcTraumaSeconds = b.comment("Duration of human NPC trauma and its movement/aim penalties.").defineInRange("humanNpcTraumaSeconds", 35, 5, 600);

        humanNpcMedicalAiEnabled = b.comment("Enables finite-supply autonomous first aid for human NPCs. Medics may aid loaded friendly humans; other survivors may bandage themselves when combat is clear.").define("humanNpcMedicalAiEnabled", true);
        humanNpcSelfTreatmentEnabled = b.comment("Lets human NPCs use their own finite bandage/medkit supplies on themselves once they are not actively fighting.").define("humanNpcSelfTreatmentEnabled", true);
        humanNpcMedicalScanIntervalTicks = b.comment("Base ticks between bounded medic scans for a loaded friendly patient. Entity ids stagger scans and the shared human-AI budget still applies.").defineInRange("humanNpcMedicalScanIntervalTicks", 20, 5, 200);
        humanNpcMedicAidRange = b.comment("Maximum loaded range in blocks at which a MEDIC considers a same-squad/same-faction/friendly human for treatment. This never loads chunks.").defineInRange("humanNpcMedicAidRange", 18.0D, 4.0D, 48.0D);
        humanNpcMedicTreatmentDistance = b.comment("Distance at which a medic can begin treating another human. Line of sight is also required.").defineInRange("humanNpcMedicTreatmentDistance", 2.35D, 1.4D, 5.0D);
        // The default of 32 ticks is 1.6 s of uninterrupted treatment. The cooldown afterwards
        // defaults to 80 ticks, or 4 s.
        humanNpcMedicalTreatmentTicks = b.comment("Ticks of uninterrupted treatment required before an NPC consumes a medical item and applies first aid.").defineInRange("humanNpcMedicalTreatmentTicks", 32, 8, 120);
        humanNpcMedicalCooldownTicks = b.comment("Cooldown after successful or interrupted autonomous first aid before the NPC may start another treatment.").defineInRange("humanNpcMedicalCooldownTicks", 80, 20, 600);
        humanNpcMedicalMoveSpeed = b.comment("Navigation speed multiplier used by a medic while closing the final distance to a patient.").defineInRange("humanNpcMedicalMoveSpeed", 1.05D, 0.5D, 1.6D);
        // The default of 0.0025 is 0.25 percent. Per its description, the runtime also enforces a
        // hard cap of 0.5 percent per drop whatever this value is set to.
        humanNpcLootChanceMultiplier = b.comment("Extreme NPC loot scarcity multiplier applied after each human loadout's drop policy. Runtime also hard-caps individual NPC drops at 0.5% so old configs cannot accidentally restore farmable firearms/ammo.").defineInRange("humanNpcLootChanceMultiplier", 0.0025D, 0.0D, 1.0D);
        b.pop();

        // Every encounter entry, from the switch to the nearby-infected limit, is saved in this
        // section.
        b.push("human_encounters");
        humanEncountersEnabled = b.comment("Enables natural loaded-only human encounters around eligible players. Spawned humans remain persistent; caps and persistent region history prevent population spam.").define("humanEncountersEnabled", true);
        humanEncounterOverworldOnly = b.comment("If true, natural human encounters only generate in the Overworld. QA forced encounters still work in other dimensions.").define("humanEncounterOverworldOnly", true);
        // At the defaults, a pass runs every 200 ticks (10 s), looks at up to 2 players, and gives
        // each evaluation a base chance of 0.07 to attempt an encounter.
        humanEncounterTickIntervalTicks = b.comment("Base ticks between encounter scheduler passes before adaptive-performance cadence scaling.").defineInRange("humanEncounterTickIntervalTicks", 200, 40, 1200);
        humanEncounterPlayersPerPass = b.comment("Maximum online players evaluated during one scheduler pass. Evaluation rotates fairly between players.").defineInRange("humanEncounterPlayersPerPass", 2, 1, 16);
        humanEncounterChancePerPass = b.comment("Base chance that one eligible player evaluation attempts an encounter. Local threat and performance can reduce this further.").defineInRange("humanEncounterChancePerPass", 0.07D, 0.0D, 1.0D);
        // Unlike most timings here, this one is in seconds. The default of 480 s, plus up to 240 s
        // of jitter, spaces a player's encounters 8 to 12 minutes apart.
        humanEncounterPlayerCooldownSeconds = b.comment("Minimum successful-encounter cooldown per player. Stored on player persistent data using world game time.").defineInRange("humanEncounterPlayerCooldownSeconds", 480, 30, 7200);
        humanEncounterPlayerCooldownJitterSeconds = b.comment("Random extra cooldown added after a successful encounter so multiplayer encounters do not synchronize mechanically.").defineInRange("humanEncounterPlayerCooldownJitterSeconds", 240, 0, 3600);
        // The minimum distance has bounds of 16 to 96 and the maximum 20 to 128. The defaults give
        // anchors between 32 and 56 blocks from the player.
        humanEncounterSpawnDistanceMin = b.comment("Minimum horizontal distance from the evaluated player for natural human encounter anchors.").defineInRange("humanEncounterSpawnDistanceMin", 32, 16, 96);
        humanEncounterSpawnDistanceMax = b.comment("Maximum horizontal distance for natural encounter anchors. Only already-loaded chunks are accepted.").defineInRange("humanEncounterSpawnDistanceMax", 56, 20, 128);
        humanEncounterPositionAttempts = b.comment("Maximum bounded loaded-position samples when finding a safe off-camera encounter anchor.").defineInRange("humanEncounterPositionAttempts", 16, 4, 64);
        humanEncounterLocalCapRadius = b.comment("Radius used for the nearby loaded-human population cap.").defineInRange("humanEncounterLocalCapRadius", 96.0D, 32.0D, 192.0D);
        humanEncounterLocalLoadedCap = b.comment("Maximum living human NPCs loaded near one player before natural encounters pause locally.").defineInRange("humanEncounterLocalLoadedCap", 10, 1, 64);
        humanEncounterGlobalLoadedCap = b.comment("Maximum living human NPCs loaded in one dimension before natural encounter spawning pauses there.").defineInRange("humanEncounterGlobalLoadedCap", 40, 4, 256);
        // A region of 24 chunks is 384 blocks wide. At the default limit of 2, such a region holds
        // at most 2 natural encounters over its lifetime.
        humanEncounterRegionSizeChunks = b.comment("Persistent encounter-history region width in chunks. Regions never load chunks; they only remember how many natural encounters were generated there.").defineInRange("humanEncounterRegionSizeChunks", 24, 4, 64);
        humanEncounterMaxPerRegion = b.comment("Lifetime natural encounter count allowed in one encounter-history region, preventing travel loops from manufacturing infinite persistent NPCs.").defineInRange("humanEncounterMaxPerRegion", 2, 1, 12);
        humanEncounterRegionCooldownSeconds = b.comment("Minimum world-time delay between natural encounters in the same encounter-history region.").defineInRange("humanEncounterRegionCooldownSeconds", 1200, 60, 14400);
        // The lower bound of 0 is accepted, and by the description it defers spawning whenever
        // more than zero infected are nearby.
        humanEncounterMaxNearbyInfected = b.comment("Natural encounter spawning is deferred when more than this many loaded infected are already near the player. Existing humans still fight normally.").defineInRange("humanEncounterMaxNearbyInfected", 24, 0, 128);
        b.pop();

        // The LOD distances and per-tick budgets are saved in this section.
        b.push("human_ai_performance");
        humanAiLodEnabled = b.comment("Enables distance/load-aware cadence for expensive human-NPC scans/planning. Damage, lifecycle, infection, persistence and active TaCZ weapon state are never disabled by this LOD.").define("humanAiLodEnabled", true);
        // The defaults of 56, 96 and 144 blocks ascend. The bounds overlap, so ascending order
        // depends on the configured values, and the description says the runtime clamps them.
        humanAiFullDistance = b.comment("Nearest-player distance for full-fidelity custom human AI.").defineInRange("humanAiFullDistance", 56.0D, 16.0D, 128.0D);
        humanAiNearDistance = b.comment("Nearest-player distance for near LOD. Must effectively be >= full distance; runtime clamps ascending thresholds.").defineInRange("humanAiNearDistance", 96.0D, 24.0D, 192.0D);
        humanAiDistantDistance = b.comment("Nearest-player distance for distant LOD. Beyond this, loaded humans use dormant cadence unless actively fighting/following.").defineInRange("humanAiDistantDistance", 144.0D, 32.0D, 256.0D);
        // Of the budget defaults, vision at 32 is the largest, above tactical at 12 and squad and
        // path at 20 each.
        humanAiVisionBudgetPerTick = b.comment("Shared per-dimension budget for expensive human visual/faction target scans before adaptive-performance scaling.").defineInRange("humanAiVisionBudgetPerTick", 32, 1, 512);
        humanAiTacticalBudgetPerTick = b.comment("Shared per-dimension budget for cover/flank/reposition/suppression planning before adaptive-performance scaling.").defineInRange("humanAiTacticalBudgetPerTick", 12, 1, 256);
        humanAiSquadBudgetPerTick = b.comment("Shared per-dimension budget for squad communication/formation decisions before adaptive-performance scaling.").defineInRange("humanAiSquadBudgetPerTick", 20, 1, 256);
        humanAiPathBudgetPerTick = b.comment("Shared per-dimension budget for custom human navigation/repath requests. Vanilla physics and already-running paths are unaffected.").defineInRange("humanAiPathBudgetPerTick", 20, 1, 512);
        b.pop();

        // This section remains open through the morale entries and is closed only by the
        // constructor's last pop.
        b.push("human_social");
        humanSocialEnabled = b.comment("Enables lightweight human personality, interaction focus and contextual social reactions. This is intentionally smaller than a full life-simulation system.").define("humanSocialEnabled", true);
        humanSpeechEnabled = b.comment("Shows short localized contextual speech above the speaking human NPC. Speech uses SynchedEntityData and never writes to player chat or a HUD overlay.").define("humanSpeechEnabled", true);
        // The speech duration of 55 ticks is shorter than the cooldown of 100 ticks at the
        // defaults, so one bubble ends before the same NPC's next automatic line can begin.
        humanSpeechDurationTicks = b.comment("How long a world-space human speech line remains visible after it starts.").defineInRange("humanSpeechDurationTicks", 55, 20, 200);
        humanSpeechCooldownTicks = b.comment("Base per-NPC cooldown between automatic speech lines. Player interaction/order acknowledgements may use a shorter priority cooldown.").defineInRange("humanSpeechCooldownTicks", 100, 20, 600);
        humanSpeechRenderDistance = b.comment("Maximum client render distance in blocks for world-space NPC speech. Speech remains depth-tested and is hidden by walls.").defineInRange("humanSpeechRenderDistance", 24.0D, 4.0D, 64.0D);
        // A cap shared per dimension, with a default of 8 new bubbles per second. It applies on
        // top of the per-NPC cooldown.
        humanSpeechMaxStartsPerSecond = b.comment("Shared per-dimension cap on newly started NPC speech bubbles per second, preventing large squads from producing a wall of text.").defineInRange("humanSpeechMaxStartsPerSecond", 8, 1, 32);
        humanInteractionCooldownTicks = b.comment("Minimum ticks between repeated right-click conversation responses from the same NPC.").defineInRange("humanInteractionCooldownTicks", 30, 5, 200);
        humanConversationLookTicks = b.comment("Ticks a human keeps looking toward the player after a direct interaction.").defineInRange("humanConversationLookTicks", 60, 20, 240);
        humanSquadDeathReactionRadius = b.comment("Loaded radius in blocks for same-faction/same-squad humans to react when another human dies. This never loads chunks.").defineInRange("humanSquadDeathReactionRadius", 20.0D, 4.0D, 48.0D);

        // The morale entries live in human_social, since no pop separates them from the speech
        // entries.
        humanMoraleEnabled = b.comment("Enables bounded combat morale for human NPCs. Health, injuries, stress, nearby allies/hostiles, losses and ammunition pressure can make survivors become shaken or rout instead of always fighting to the death.").define("humanMoraleEnabled", true);
        humanMoraleDecisionIntervalTicks = b.comment("Base ticks between budgeted local morale assessments. Entity ids stagger this cadence and existing HUMAN_AI tactical budgets still apply.").defineInRange("humanMoraleDecisionIntervalTicks", 12, 4, 80);
        humanMoraleAssessmentRange = b.comment("Loaded radius used to count nearby allies and hostiles for morale. The assessment never loads chunks or resolves remembered hidden entities.").defineInRange("humanMoraleAssessmentRange", 18.0D, 8.0D, 40.0D);
        // The retreat threshold of 30 is higher than the surrender threshold of 14 at the
        // defaults. If lower morale means worse, a survivor crosses the rout line before it can
        // reach surrender.
        humanMoraleRetreatThreshold = b.comment("Baseline morale score at or below which a human may rout. Temperament shifts this threshold, so cautious survivors break sooner while brave/aggressive survivors hold longer.").defineInRange("humanMoraleRetreatThreshold", 30, 10, 60);
        humanMoraleSurrenderEnabled = b.comment("Allows a critically demoralized human to surrender only to a currently visible hostile player/human when badly hurt and locally outnumbered. Humans never surrender to infected.").define("humanMoraleSurrenderEnabled", true);
        // Bounds are 2 to 40. Per the description, temperament and nearby allies move the
        // effective threshold away from this baseline.
        humanMoraleSurrenderThreshold = b.comment("Baseline morale score required for contextual surrender. Temperament and nearby allies shift the effective threshold.").defineInRange("humanMoraleSurrenderThreshold", 14, 2, 40);
        // This is the last pop. After it the builder is back in living_hordes, matching the state
        // it was in after super(b).
        b.pop();
    }
}
