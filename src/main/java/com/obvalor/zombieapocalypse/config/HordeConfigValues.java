/*
 * Declares the horde, roaming-horde and siege settings of a Forge config spec and binds each one
 * to a public final handle, extending the infected settings of the parent class. The constructor
 * first lets the parent define its entries on the same builder, then pushes named sections and
 * assigns every field from the handle returned by define or defineInRange. Sections nest: hordes
 * stands alone, while living_hordes holds siege_intelligence, which in turn holds the
 * safe_breaching, fortification_integrity, weak_point_pressure, swarm_climbing and
 * vertical_pressure subsections. Each entry has a default, and numeric entries also have an
 * inclusive accepted range; callers read the loaded values through these handles.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config values for scheduled hordes, roaming hordes and siege behavior.
 */
public class HordeConfigValues extends InfectedConfigValues {
    /**
     * Switch for scheduled hordes, defined first in the hordes section with default true and no
     * description text.
     */
    public final ForgeConfigSpec.BooleanValue enableHordes;
    /**
     * Smallest scheduled horde size, accepted from 1 to 256 with default 8. The spec checks it
     * only against its own range and never against hordeMaxSize, so the two ranges overlap.
     */
    public final ForgeConfigSpec.IntValue hordeMinSize;
    /**
     * Largest scheduled horde size, accepted from 1 to 512 with default 20, validated
     * independently of hordeMinSize.
     */
    public final ForgeConfigSpec.IntValue hordeMaxSize;
    public final ForgeConfigSpec.IntValue hordeIntervalMinutes;
    /**
     * Probability in the inclusive range 0 to 1, default 0.55. The night bonus is a separate entry
     * with its own range, so the spec itself never sums the two.
     */
    public final ForgeConfigSpec.DoubleValue hordeChance;
    public final ForgeConfigSpec.IntValue hordeSpawnDistance;
    /**
     * Growth per day after the first, from 0 to 20 with default 0.35. By the description it is
     * additive, so on the third day a horde would have accumulated 2 × 0.35 = 0.70 of growth.
     */
    public final ForgeConfigSpec.DoubleValue hordeDailyGrowth;
    /**
     * Seconds between refreshes of the horde's last known player point, from 2 to 120; the default
     * of 8 seconds is 160 server ticks at the normal 20 ticks per second.
     */
    public final ForgeConfigSpec.IntValue hordeRetargetIntervalSeconds;
    public final ForgeConfigSpec.IntValue hordeRetargetRange;
    public final ForgeConfigSpec.IntValue hordeSpreadRadius;
    public final ForgeConfigSpec.IntValue hordeRegroupDistance;
    public final ForgeConfigSpec.BooleanValue hordeWarningEnabled;
    /**
     * Night multiplier on desired horde size, from 0.5 to 3.0; per the description, a desired size
     * of 20 becomes 20 × 1.18 = 23.6 at night.
     */
    public final ForgeConfigSpec.DoubleValue hordeNightSizeMultiplier;
    public final ForgeConfigSpec.DoubleValue hordeNightChanceBonus;
    /**
     * Switch that keeps far-away roaming hordes as lightweight stored records instead of loaded
     * entities.
     */
    public final ForgeConfigSpec.BooleanValue persistentHordesEnabled;
    /**
     * Cap on stored abstract hordes per dimension; 0 is inside the range, so a file can allow
     * none.
     */
    public final ForgeConfigSpec.IntValue maxPersistentHordes;
    public final ForgeConfigSpec.IntValue roamingHordeMinPopulation;
    public final ForgeConfigSpec.IntValue roamingHordeMaxPopulation;
    public final ForgeConfigSpec.IntValue roamingHordeSimulationIntervalSeconds;
    public final ForgeConfigSpec.DoubleValue roamingHordeTravelBlocksPerMinute;
    /**
     * Survivor distance at which an abstract horde may turn into real infected; it pairs with the
     * reabstract distance below to form a band between the two states.
     */
    public final ForgeConfigSpec.IntValue roamingHordeMaterializeDistance;
    /**
     * Distance from every survivor at which a loaded horde may collapse back to simulation. With
     * defaults the band is 144 − 112 = 32 blocks, but the ranges (64–384 against 64–512) overlap,
     * so the spec does not enforce that this one stays above the materialize distance.
     */
    public final ForgeConfigSpec.IntValue roamingHordeReabstractDistance;
    /**
     * Seconds after virtualizing before materializing is allowed again, which damps flipping at
     * the band edge; the default of 30 seconds is 600 ticks.
     */
    public final ForgeConfigSpec.IntValue roamingHordeRematerializeCooldownSeconds;
    public final ForgeConfigSpec.IntValue roamingHordeMergeDistance;
    public final ForgeConfigSpec.BooleanValue hordeEcologyEnabled;
    public final ForgeConfigSpec.BooleanValue hordeScoutContactEnabled;
    /**
     * Outer scout distance. With defaults, scouts may appear 176 − 112 = 64 blocks before the main
     * body materializes. The 80 minimum lets a file set it below the materialize distance, because
     * the spec does not compare the two.
     */
    public final ForgeConfigSpec.IntValue hordeScoutDistance;
    public final ForgeConfigSpec.IntValue hordeScoutMaxSize;
    public final ForgeConfigSpec.IntValue hordeScoutCooldownSeconds;
    public final ForgeConfigSpec.BooleanValue hordeTacticalFormationEnabled;
    /**
     * Lateral offset of flank lanes, from 6 to 32 with default 14. During a siege it is scaled by
     * siegeFlankRadiusMultiplier, and by the descriptions the defaults give 14 × 1.35 = 18.9
     * blocks.
     */
    public final ForgeConfigSpec.IntValue hordeTacticalFlankRadius;
    public final ForgeConfigSpec.BooleanValue hordeHistoryEnabled;
    public final ForgeConfigSpec.BooleanValue hordeAdaptiveTacticsEnabled;
    public final ForgeConfigSpec.BooleanValue hordeBehaviorExpansionEnabled;
    /**
     * Day travel multiplier on off-screen migration. With the default base of 34 blocks per
     * in-game minute, daytime pace would be 34 × 0.88 = 29.92.
     */
    public final ForgeConfigSpec.DoubleValue roamingHordeDayTravelMultiplier;
    /**
     * Night travel multiplier, from 0.25 to 2.5. With defaults, night pace would be 34 × 1.18 =
     * 40.12 blocks per in-game minute; dusk and dawn blend between the two multipliers.
     */
    public final ForgeConfigSpec.DoubleValue roamingHordeNightTravelMultiplier;
    /**
     * Seconds a recent noise priority is remembered; 0 is accepted, which leaves no commitment
     * window.
     */
    public final ForgeConfigSpec.IntValue hordeNoiseCommitSeconds;
    /**
     * Noise priority on a 1 to 10 scale that counts as strategic for retargeting, default 4.
     */
    public final ForgeConfigSpec.IntValue hordeStrategicNoisePriority;
    public final ForgeConfigSpec.BooleanValue hordeDispersalEnabled;
    /**
     * The three dispersal thresholds (this population cap, minimum wariness on a 0 to 100 scale,
     * and quiet minutes) all apply to one kind of small horde that has already retreated.
     */
    public final ForgeConfigSpec.IntValue hordeDispersalMaxPopulation;
    public final ForgeConfigSpec.IntValue hordeDispersalMinimumWariness;
    public final ForgeConfigSpec.IntValue hordeDispersalQuietMinutes;
    /**
     * Switch for blockage recognition. Per its description, recognition alone changes no blocks,
     * and the breaching settings govern damage separately.
     */
    public final ForgeConfigSpec.BooleanValue siegeIntelligenceEnabled;
    /**
     * Loaded members needed before group escalation. Together with the stalled fraction, the
     * default minimum group of 4 needs 4 × 0.40 = 1.6, so in practice 2 stalled members.
     */
    public final ForgeConfigSpec.IntValue siegeMinimumLoadedMembers;
    /**
     * Ticks between group evaluations, from 20 to 400; the default of 40 ticks is 2 seconds.
     */
    public final ForgeConfigSpec.IntValue siegeEvaluationIntervalTicks;
    public final ForgeConfigSpec.IntValue siegeTargetEvidenceSeconds;
    /**
     * Stall time and the assessment time below add up: with defaults, a blockage needs about 10 +
     * 8 = 18 seconds before it may become SIEGE.
     */
    public final ForgeConfigSpec.IntValue siegeStallSeconds;
    public final ForgeConfigSpec.IntValue siegeAssessmentSeconds;
    public final ForgeConfigSpec.DoubleValue siegeAssessmentRadius;
    /**
     * Share of measured loaded members that must look stalled, from 0.15 to 1.0; with 10 loaded
     * members and the default 0.40, that is 4 members.
     */
    public final ForgeConfigSpec.DoubleValue siegeMinimumStalledFraction;
    public final ForgeConfigSpec.IntValue siegeMinimumPathFailures;
    public final ForgeConfigSpec.DoubleValue siegeProgressEpsilon;
    /**
     * Consecutive progress evaluations needed to stand down; at the default 40-tick cadence, 2
     * evaluations take at least 4 seconds.
     */
    public final ForgeConfigSpec.IntValue siegeRecoveryEvaluations;
    public final ForgeConfigSpec.BooleanValue cooperativeSiegeRolesEnabled;
    /**
     * Brute cap for the BREACHER lane; 0 is accepted, which leaves that lane empty while other
     * roles still apply.
     */
    public final ForgeConfigSpec.IntValue siegeMaxBreachers;
    public final ForgeConfigSpec.IntValue siegeMaxVanguards;
    public final ForgeConfigSpec.DoubleValue siegeFlankRadiusMultiplier;
    /**
     * Scout probe widening on top of the siege flank width; with defaults, 18.9 × 1.55 ≈ 29.3
     * blocks per the descriptions.
     */
    public final ForgeConfigSpec.DoubleValue siegeScoutProbeMultiplier;
    public final ForgeConfigSpec.DoubleValue siegeSupportBackoff;
    public final ForgeConfigSpec.IntValue siegePressureSpread;
    /**
     * Gate for Brute block damage during a confirmed SIEGE; the budget, concurrency and hardness
     * entries that follow further limit what it allows.
     */
    public final ForgeConfigSpec.BooleanValue siegeBlockBreachingEnabled;
    public final ForgeConfigSpec.BooleanValue siegeBreachingRequiresMobGriefing;
    /**
     * Center-to-center reach in blocks, from 1.5 to 6.0, for a Brute to work on the first tagged
     * obstruction.
     */
    public final ForgeConfigSpec.DoubleValue siegeBreachReach;
    /**
     * Hardness ceiling for breachable blocks, applied even to tagged blocks; per the description,
     * negative (unbreakable) hardness stays protected whatever this value is.
     */
    public final ForgeConfigSpec.DoubleValue siegeBreachMaxHardness;
    public final ForgeConfigSpec.IntValue siegeBreachHitIntervalTicks;
    /**
     * Work added by one hit. Using the descriptions' formula, a hardness-2 block needs 1 + 2 × 4 =
     * 9 work, which is nine default hits; one Brute at 12 ticks per hit needs about 108 ticks, or
     * 5.4 seconds.
     */
    public final ForgeConfigSpec.DoubleValue siegeBreachWorkPerHit;
    public final ForgeConfigSpec.DoubleValue siegeBreachWorkPerHardness;
    /**
     * Blocks one horde may destroy per Minecraft minute, from 0 to 128; 0 keeps recognition and
     * roles but allows no destruction.
     */
    public final ForgeConfigSpec.IntValue siegeBreachBudgetPerMinute;
    public final ForgeConfigSpec.IntValue siegeMaxConcurrentBreaches;
    /**
     * Seconds without a valid hit before partial damage is dropped and its crack overlay cleared;
     * the default of 6 seconds is 120 ticks.
     */
    public final ForgeConfigSpec.IntValue siegeBreachProgressTimeoutSeconds;
    public final ForgeConfigSpec.IntValue siegeBreachBlockCooldownTicks;
    public final ForgeConfigSpec.BooleanValue siegeProtectBlockEntities;
    /**
     * Item drops from breached blocks, off by default according to its description.
     */
    public final ForgeConfigSpec.BooleanValue siegeBreachDropsBlocks;
    /**
     * Switch for kit-based reinforcement, which is stored apart from the block itself.
     */
    public final ForgeConfigSpec.BooleanValue fortificationEnabled;
    public final ForgeConfigSpec.BooleanValue fortificationProtectBlockEntities;
    /**
     * Fresh tier-I integrity, default 8. With the breach multiplier at 1.0 and 1.0 work per hit,
     * it absorbs 8 hits before damage reaches the block.
     */
    public final ForgeConfigSpec.DoubleValue fortificationTierOneIntegrity;
    public final ForgeConfigSpec.DoubleValue fortificationTierTwoIntegrity;
    /**
     * Fresh tier-III integrity, default 34. At 12 integrity per repair kit, restoring it from zero
     * takes three kits (12 + 12 + a capped 10).
     */
    public final ForgeConfigSpec.DoubleValue fortificationTierThreeIntegrity;
    public final ForgeConfigSpec.DoubleValue fortificationRepairPerKit;
    /**
     * Converts breaching work into integrity damage, from 0.05 to 10.0; 1.0 keeps the two scales
     * equal.
     */
    public final ForgeConfigSpec.DoubleValue fortificationBreachDamageMultiplier;
    public final ForgeConfigSpec.BooleanValue siegeWeakPointTargetingEnabled;
    /**
     * Minimum ticks between rescans for one horde, default 30; per its description, points whose
     * block disappears are dropped without waiting for the next rescan.
     */
    public final ForgeConfigSpec.IntValue siegeWeakPointRescanTicks;
    public final ForgeConfigSpec.IntValue siegeWeakPointScanRadius;
    /**
     * Hard cap on block positions inspected per rescan, from 24 to 1024, which bounds the cost of
     * each rescan whatever the radius is.
     */
    public final ForgeConfigSpec.IntValue siegeWeakPointInspectionBudget;
    public final ForgeConfigSpec.IntValue siegeWeakPointMaxPressurePoints;
    public final ForgeConfigSpec.DoubleValue siegeWeakPointMinimumSeparation;
    public final ForgeConfigSpec.DoubleValue siegeWeakPointPreferredBonus;
    public final ForgeConfigSpec.DoubleValue siegeWeakPointHardnessWeight;
    /**
     * Score cost per remaining integrity point; per the descriptions, a fresh tier-III at 34
     * integrity adds 34 × 0.12 = 4.08, against a damaged bonus of at most 4.0.
     */
    public final ForgeConfigSpec.DoubleValue siegeWeakPointFortificationWeight;
    public final ForgeConfigSpec.DoubleValue siegeWeakPointDamagedBonus;
    /**
     * Share of members sent to the best point, from 0.34 to 1.0. Of 25 members, the default 0.72
     * gives 18 to the primary lane, and 1.0 sends everyone there.
     */
    public final ForgeConfigSpec.DoubleValue siegeWeakPointPrimaryShare;
    public final ForgeConfigSpec.BooleanValue swarmClimbEnabled;
    /**
     * Allies needed at the base of a barrier, from 2 to 12, before a non-Runner may try the slow
     * mass climb.
     */
    public final ForgeConfigSpec.IntValue swarmClimbMinimumAllies;
    public final ForgeConfigSpec.DoubleValue swarmClimbRadius;
    /**
     * Per-infected retry delay after a climb attempt, default 90 ticks (4.5 seconds).
     */
    public final ForgeConfigSpec.IntValue swarmClimbCooldownTicks;
    public final ForgeConfigSpec.IntValue swarmClimbMaxConcurrentNearby;
    public final ForgeConfigSpec.DoubleValue swarmClimbForwardImpulse;
    /**
     * Upward climb impulse, held to the narrow range 0.48 to 0.70; the description says geometry
     * checks further cap the reachable height.
     */
    public final ForgeConfigSpec.DoubleValue swarmClimbUpwardImpulse;
    public final ForgeConfigSpec.BooleanValue runnerVaultEnabled;
    /**
     * Ticks after any Runner vault or boost attempt before another vertical maneuver, default 55
     * ticks (2.75 seconds).
     */
    public final ForgeConfigSpec.IntValue runnerVaultCooldownTicks;
    public final ForgeConfigSpec.DoubleValue runnerVaultForwardImpulse;
    public final ForgeConfigSpec.DoubleValue runnerVaultUpwardImpulse;
    public final ForgeConfigSpec.BooleanValue runnerCrowdBoostEnabled;
    /**
     * Allies required before the two-block crowd boost, from 1 to 8, counted within
     * runnerCrowdBoostRadius.
     */
    public final ForgeConfigSpec.IntValue runnerCrowdBoostMinimumAllies;
    public final ForgeConfigSpec.DoubleValue runnerCrowdBoostRadius;
    public final ForgeConfigSpec.DoubleValue runnerCrowdBoostUpwardImpulse;
    /**
     * Named like a breaching entry, but defined inside the vertical_pressure subsection, so its
     * config path ends in vertical_pressure rather than safe_breaching.
     */
    public final ForgeConfigSpec.DoubleValue siegeVerticalBarrierWorkMultiplier;

    /**
     * Protected, so instances come from subclasses or this package. Every call below appends to
     * the builder the parent also used, so the spec built from it contains the parent's entries
     * followed by these.
     */
    protected HordeConfigValues(ForgeConfigSpec.Builder builder) {
        // Must come first, and it also puts the parent's entries ahead of these sections in the
        // spec; the final fields here are assigned only after it returns.
        super(builder);
        // Opens the hordes section, so the entries up to its pop get paths such as
        // hordes.enableHordes; changing a key or a section name moves the path, and values saved
        // under the old path are no longer read.
        builder.push("hordes");
        // No comment call comes before this define, so the entry has no description;
        // builder.comment attaches only to the next define.
        enableHordes = builder.define("enableHordes", true);
        // Integer literals pick the int overload and yield an IntValue; both bounds are inclusive.
        hordeMinSize = builder.defineInRange("hordeMinSize", 8, 1, 256);
        hordeMaxSize = builder.defineInRange("hordeMaxSize", 20, 1, 512);
        // Description strings are written into the config file for users, and this group's text is
        // in Portuguese while later groups are in English.
        hordeIntervalMinutes = builder.comment(
                        "Intervalo mínimo entre janelas de horda."
                ).
                defineInRange(
                        "hordeIntervalMinutes", 35, 1, 1440
                );
        // The D suffixes keep every argument a double, so the DoubleValue overload is chosen;
        // mixing in an int literal would break the call.
        hordeChance = builder.comment(
                        "Chance avaliada em cada janela."
                ).
                defineInRange(
                        "hordeChance", 0.55D, 0D, 1D
                );
        // Spawn distance in blocks, from 32 to 512 with default 88.
        hordeSpawnDistance = builder.defineInRange("hordeSpawnDistance", 88, 32, 512);
        hordeDailyGrowth = builder.comment(
                        "Crescimento aditivo por dia depois do primeiro."
                ).
                defineInRange(
                        "hordeDailyGrowth", 0.35D, 0D, 20D
                );
        // Builder calls chain: comment returns the builder, so the description belongs to the
        // define right after it.
        hordeRetargetIntervalSeconds = builder.comment(
                "Intervalo entre atualizações do último ponto conhecido do jogador pela horda."
        ).defineInRange("hordeRetargetIntervalSeconds", 8, 2, 120);
        hordeRetargetRange = builder.comment(
                "Distância máxima do alvo anterior em que a horda pode atualizar o último ponto conhecido."
        ).defineInRange("hordeRetargetRange", 144, 32, 512);
        // Spread radius may be 0, which the range allows and which gives no spread around the
        // destination.
        hordeSpreadRadius = builder.comment(
                "Espalhamento dos membros ao redor do destino da horda para evitar empilhamento."
        ).defineInRange("hordeSpreadRadius", 8, 0, 24);
        hordeRegroupDistance = builder.comment(
                "Distância do líder acima da qual um membro prioriza reagrupamento."
        ).defineInRange("hordeRegroupDistance", 24, 8, 64);
        hordeWarningEnabled = builder.comment(
                "Exibe um aviso atmosférico discreto quando uma horda é agendada contra o jogador."
        ).define("hordeWarningEnabled", true);
        // Night size and night chance are separate entries, and the spec never combines them.
        hordeNightSizeMultiplier = builder.comment(
                "Multiplica o tamanho desejado de hordas iniciadas durante a noite."
        ).defineInRange("hordeNightSizeMultiplier", 1.18D, 0.5D, 3.0D);
        hordeNightChanceBonus = builder.comment(
                "Bônus aditivo de chance para uma janela de horda que acontece à noite."
        ).defineInRange("hordeNightChanceBonus", 0.10D, 0D, 1D);
        // Closes hordes, so the next push creates a sibling top-level section instead of nesting
        // inside hordes.
        builder.pop();
        // Opens living_hordes; no pop closes it before the constructor ends, so every entry below,
        // including all siege subsections, has a path under living_hordes.
        builder.push("living_hordes");
        persistentHordesEnabled = builder.comment(
                "Keeps roaming hordes as lightweight persistent world records when they are far from players."
        ).define("persistentHordesEnabled", true);
        // Upper bound of 64 stored hordes per dimension, default 12.
        maxPersistentHordes = builder.comment(
                "Maximum abstract roaming hordes stored per dimension."
        ).defineInRange("maxPersistentHordes", 12, 0, 64);
        // Seed population bounds, minimum 2–256 and maximum 2–512, are validated independently of
        // each other.
        roamingHordeMinPopulation = builder.comment(
                "Minimum population of a newly seeded roaming horde."
        ).defineInRange("roamingHordeMinPopulation", 10, 2, 256);
        roamingHordeMaxPopulation = builder.comment(
                "Maximum population of a newly seeded roaming horde before progression modifiers."
        ).defineInRange("roamingHordeMaxPopulation", 28, 2, 512);
        roamingHordeSimulationIntervalSeconds = builder.comment(
                "Interval for lightweight off-screen horde movement simulation."
        ).defineInRange("roamingHordeSimulationIntervalSeconds", 10, 2, 120);
        // Travel speed from 2 to 240 blocks per in-game minute; the day and night multipliers
        // further down scale it.
        roamingHordeTravelBlocksPerMinute = builder.comment(
                "Approximate off-screen migration speed in blocks per in-game minute."
        ).defineInRange("roamingHordeTravelBlocksPerMinute", 34.0D, 2.0D, 240.0D);
        roamingHordeMaterializeDistance = builder.comment(
                "Distance from a survivor at which an abstract horde can materialize into real infected."
        ).defineInRange("roamingHordeMaterializeDistance", 112, 64, 512);
        // The range minimum of 64 matches the materialize distance's minimum, so both may be set
        // equal.
        roamingHordeReabstractDistance = builder.comment(
                "Distance from every survivor at which a fully loaded roaming horde may collapse back into lightweight simulation. Keep this above materialization distance but below typical chunk-loading distance."
        ).defineInRange("roamingHordeReabstractDistance", 144, 64, 384);
        roamingHordeRematerializeCooldownSeconds = builder.comment(
                "Cooldown after a horde is virtualized before it may materialize again, preventing entity/abstract thrashing near the boundary."
        ).defineInRange("roamingHordeRematerializeCooldownSeconds", 30, 5, 180);
        // Abstract hordes within this many blocks (16 to 512) may merge.
        roamingHordeMergeDistance = builder.comment(
                "Abstract hordes closer than this may merge when moving in a similar area."
        ).defineInRange("roamingHordeMergeDistance", 96, 16, 512);
        hordeEcologyEnabled = builder.comment(
                "Enables population ecology for abstract hordes: splitting, regional recruitment and activity-driven migration."
        ).define("hordeEcologyEnabled", true);
        hordeScoutContactEnabled = builder.comment(
                "Allows a persistent horde to send a small scout contact before the main body enters materialization range."
        ).define("hordeScoutContactEnabled", true);
        hordeScoutDistance = builder.comment(
                "Outer distance at which an approaching roaming horde may send scouts. Keep this above roamingHordeMaterializeDistance."
        ).defineInRange("hordeScoutDistance", 176, 80, 640);
        // Scout size from 1 to 8, taken out of the persistent horde's own population according to
        // the description.
        hordeScoutMaxSize = builder.comment(
                "Maximum infected in one advance scout contact. Scouts still consume persistent horde population."
        ).defineInRange("hordeScoutMaxSize", 3, 1, 8);
        // Per-horde scout cooldown, default 90 seconds (1800 ticks).
        hordeScoutCooldownSeconds = builder.comment(
                "Cooldown between advance scout contacts from the same roaming horde."
        ).defineInRange("hordeScoutCooldownSeconds", 90, 20, 600);
        hordeTacticalFormationEnabled = builder.comment(
                "Lets loaded horde members approach in lightweight core, scout, flank and support lanes instead of converging on one block."
        ).define("hordeTacticalFormationEnabled", true);
        hordeTacticalFlankRadius = builder.comment(
                "Approximate lateral offset used by horde flank roles while approaching a contact area."
        ).defineInRange("hordeTacticalFlankRadius", 14, 6, 32);
        hordeHistoryEnabled = builder.comment(
                "Persists encounter history for named roaming hordes, including losses, survivor downs, retreats and learned caution."
        ).define("hordeHistoryEnabled", true);
        hordeAdaptiveTacticsEnabled = builder.comment(
                "Lets persistent hordes turn real encounter history, cohesion and repeated congestion into different approach behavior. Does not add hidden player tracking or combat-stat buffs."
        ).define("hordeAdaptiveTacticsEnabled", true);
        hordeBehaviorExpansionEnabled = builder.comment(
                "Enables Phase 19 macro behavior polish for persistent hordes: day/night travel rhythm, noise-target commitment and conservative dispersal. Existing split/merge/rest/ecology remain independent."
        ).define("hordeBehaviorExpansionEnabled", true);
        // Day and night multipliers each have their own range, and the night one allows up to 2.5.
        roamingHordeDayTravelMultiplier = builder.comment(
                "Off-screen travel multiplier during broad daylight. This changes migration pace only; it does not alter infected combat stats."
        ).defineInRange("roamingHordeDayTravelMultiplier", 0.88D, 0.25D, 2.0D);
        roamingHordeNightTravelMultiplier = builder.comment(
                "Off-screen travel multiplier during the main night window. Dusk and dawn blend between day and night values."
        ).defineInRange("roamingHordeNightTravelMultiplier", 1.18D, 0.25D, 2.5D);
        hordeNoiseCommitSeconds = builder.comment(
                "How long a persistent horde remembers the priority of a recent noise before weaker noise may redirect it."
        ).defineInRange("hordeNoiseCommitSeconds", 35, 0, 300);
        hordeStrategicNoisePriority = builder.comment(
                "Noise priority considered strategically important for horde retargeting. Higher-priority noise can always replace weaker recent noise."
        ).defineInRange("hordeStrategicNoisePriority", 4, 1, 10);
        // Switch for folding a small, wary horde that retreated and then stayed quiet back into
        // the regional population.
        hordeDispersalEnabled = builder.comment(
                "Allows a small, highly wary horde that already retreated and then stayed quiet to dissolve back into the conserved regional population instead of persisting forever as a tiny named group."
        ).define("hordeDispersalEnabled", true);
        hordeDispersalMaxPopulation = builder.comment(
                "Maximum abstract population eligible for post-retreat dispersal."
        ).defineInRange("hordeDispersalMaxPopulation", 8, 1, 64);
        hordeDispersalMinimumWariness = builder.comment(
                "Minimum persistent wariness required before a small post-retreat horde can disperse."
        ).defineInRange("hordeDispersalMinimumWariness", 60, 0, 100);
        hordeDispersalQuietMinutes = builder.comment(
                "Minecraft minutes without survivor contact required before an eligible small horde disperses into the regional population."
        ).defineInRange("hordeDispersalQuietMinutes", 8, 1, 60);
        // Opens siege_intelligence inside living_hordes; each later subsection is pushed and
        // popped within it, so their paths begin living_hordes.siege_intelligence.
        builder.push("siege_intelligence");
        siegeIntelligenceEnabled = builder.comment(
                "Enables conservative loaded-horde blockage recognition. Recognition alone never breaks or places blocks; siege actions consume this state separately."
        ).define("siegeIntelligenceEnabled", true);
        siegeMinimumLoadedMembers = builder.comment(
                "Minimum simultaneously loaded horde members required before group-level siege assessment can escalate."
        ).defineInRange("siegeMinimumLoadedMembers", 4, 2, 32);
        // Per the description, the Director's own cadence may check less often than this minimum.
        siegeEvaluationIntervalTicks = builder.comment(
                "Minimum ticks between group-level siege evaluations. The Director's own detail cadence may make actual checks less frequent."
        ).defineInRange("siegeEvaluationIntervalTicks", 40, 20, 400);
        // Evidence window of 4 to 120 seconds, default 20; per the description, horde destination
        // memory alone cannot start a siege.
        siegeTargetEvidenceSeconds = builder.comment(
                "How long a real infected observation/last-known-target memory may justify escalation beyond simple repathing. Horde destination memory alone cannot start a siege."
        ).defineInRange("siegeTargetEvidenceSeconds", 20, 4, 120);
        siegeStallSeconds = builder.comment(
                "Approximate time of repeated poor route progress before a horde starts treating the route as a genuine blockage."
        ).defineInRange("siegeStallSeconds", 10, 3, 60);
        siegeAssessmentSeconds = builder.comment(
                "Additional confirmation time after the initial stall before INVESTIGATING_BLOCKAGE may become SIEGE."
        ).defineInRange("siegeAssessmentSeconds", 8, 2, 60);
        siegeAssessmentRadius = builder.comment(
                "Maximum practical distance around the horde's known target where route blockage may escalate into siege assessment."
        ).defineInRange("siegeAssessmentRadius", 28.0D, 10.0D, 72.0D);
        siegeMinimumStalledFraction = builder.comment(
                "Fraction of measured loaded members that must appear stalled before the coordinator treats congestion as group-level evidence."
        ).defineInRange("siegeMinimumStalledFraction", 0.40D, 0.15D, 1.0D);
        // Count of recent hard path failures that can back up a blocked route when sampling is
        // noisy, from 1 to 24.
        siegeMinimumPathFailures = builder.comment(
                "Recent hard custom-path failures that can corroborate a blocked route even when navigation-state sampling is noisy."
        ).defineInRange("siegeMinimumPathFailures", 2, 1, 24);
        // Mean progress in blocks per evaluation that counts as recovery, from 0.10 to 8.0.
        siegeProgressEpsilon = builder.comment(
                "Mean blocks of approach progress between evaluations considered meaningful route recovery."
        ).defineInRange("siegeProgressEpsilon", 1.25D, 0.10D, 8.0D);
        siegeRecoveryEvaluations = builder.comment(
                "Consecutive meaningful-progress evaluations required to collapse an escalated siege context back to normal pathing."
        ).defineInRange("siegeRecoveryEvaluations", 2, 1, 8);
        cooperativeSiegeRolesEnabled = builder.comment(
                "Lets a loaded horde turn the shared siege state into complementary temporary roles. Does not grant hidden survivor knowledge, block scanning or block damage."
        ).define("cooperativeSiegeRolesEnabled", true);
        siegeMaxBreachers = builder.comment(
                "Maximum Brutes temporarily assigned to the BREACHER lane for one loaded horde. Role assignment only positions them; block damage is controlled separately."
        ).defineInRange("siegeMaxBreachers", 2, 0, 8);
        siegeMaxVanguards = builder.comment(
                "Maximum Armored/extra heavy infected assigned to the VANGUARD pressure lane during one loaded siege."
        ).defineInRange("siegeMaxVanguards", 3, 0, 12);
        // Scales the normal flank radius during probing, from 0.75 to 3.0, so it can also narrow
        // the lanes.
        siegeFlankRadiusMultiplier = builder.comment(
                "Multiplier applied to normal flank radius while a horde is cooperatively probing a confirmed blockage."
        ).defineInRange("siegeFlankRadiusMultiplier", 1.35D, 0.75D, 3.0D);
        siegeScoutProbeMultiplier = builder.comment(
                "How much wider Tracker/scout probe lanes are than ordinary siege flank lanes."
        ).defineInRange("siegeScoutProbeMultiplier", 1.55D, 1.0D, 3.0D);
        // Blocks support roles keep behind the shared anchor, from 3 to 24, when no combat goal is
        // driving them.
        siegeSupportBackoff = builder.comment(
                "Approximate blocks Screamer/support roles stay behind the shared blockage anchor when no direct combat goal is controlling them."
        ).defineInRange("siegeSupportBackoff", 8.0D, 3.0D, 24.0D);
        // Integer spread of 1 to 10 blocks around the pressure anchor; a minimum of 1 keeps some
        // spread.
        siegePressureSpread = builder.comment(
                "Small horizontal spread around the shared pressure anchor for core/vanguard members, preventing one-block pileups."
        ).defineInRange("siegePressureSpread", 4, 1, 10);
        // Opens safe_breaching inside siege_intelligence.
        builder.push("safe_breaching");
        siegeBlockBreachingEnabled = builder.comment(
                "Allows Brutes assigned as BREACHER to damage explicitly tagged weak blocks, but only during a confirmed SIEGE."
        ).define("siegeBlockBreachingEnabled", true);
        // Ties block damage to the vanilla mobGriefing gamerule, so with defaults no siege damage
        // happens while that rule is false.
        siegeBreachingRequiresMobGriefing = builder.comment(
                "When enabled, siege block damage is completely disabled while the vanilla mobGriefing gamerule is false."
        ).define("siegeBreachingRequiresMobGriefing", true);
        siegeBreachReach = builder.comment(
                "Maximum center-to-center reach in blocks for a Brute to work on the first tagged obstruction toward the horde's confirmed last-known target."
        ).defineInRange("siegeBreachReach", 3.25D, 1.5D, 6.0D);
        siegeBreachMaxHardness = builder.comment(
                "Hardness ceiling for siege damage even when a block is present in the zombieapocalypse:siege_breachable tag. Negative/unbreakable hardness is always protected."
        ).defineInRange("siegeBreachMaxHardness", 3.0D, 0.0D, 50.0D);
        // Per-Brute hit cadence, default 12 ticks; group budgets and concurrency caps apply on top
        // of it.
        siegeBreachHitIntervalTicks = builder.comment(
                "Minimum ticks between breaching hits from the same Brute. Group budgets and concurrent-target limits apply in addition to this cadence."
        ).defineInRange("siegeBreachHitIntervalTicks", 12, 4, 100);
        siegeBreachWorkPerHit = builder.comment(
                "Breaching work contributed by one valid Brute hit. Multiple BREACHER Brutes may contribute to the same obstruction."
        ).defineInRange("siegeBreachWorkPerHit", 1.0D, 0.10D, 20.0D);
        // Work per hardness point on top of one base unit; a hardness-0 block therefore needs 1
        // work, or one default hit.
        siegeBreachWorkPerHardness = builder.comment(
                "Work required per point of block hardness, in addition to one base unit. Higher values make tagged blocks take more repeated impacts to fail."
        ).defineInRange("siegeBreachWorkPerHardness", 4.0D, 0.25D, 40.0D);
        siegeBreachBudgetPerMinute = builder.comment(
                "Maximum blocks one horde may actually destroy through siege breaching per Minecraft minute. Set to 0 to keep recognition/roles but forbid destruction."
        ).defineInRange("siegeBreachBudgetPerMinute", 8, 0, 128);
        // Cap on block positions damaged at once per horde, from 1 to 8.
        siegeMaxConcurrentBreaches = builder.comment(
                "Maximum different block positions one horde may actively damage at once. This bounds client crack updates and world mutation pressure."
        ).defineInRange("siegeMaxConcurrentBreaches", 2, 1, 8);
        siegeBreachProgressTimeoutSeconds = builder.comment(
                "Seconds without another valid hit before partial damage on a siege obstruction is discarded and its crack overlay cleared."
        ).defineInRange("siegeBreachProgressTimeoutSeconds", 6, 1, 60);
        // Horde-wide pause after a successful breach, from 0 to 200 ticks; 0 removes the pause.
        siegeBreachBlockCooldownTicks = builder.comment(
                "Short horde-wide pause after a block is successfully breached before the next obstruction may receive work."
        ).defineInRange("siegeBreachBlockCooldownTicks", 14, 0, 200);
        // Protects blocks that hold a live BlockEntity even when they are tagged breachable.
        siegeProtectBlockEntities = builder.comment(
                "Protects every block with a live BlockEntity (chests, barrels, machines, modded containers, etc.) even if a datapack accidentally adds it to the breachable tag."
        ).define("siegeProtectBlockEntities", true);
        siegeBreachDropsBlocks = builder.comment(
                "Whether blocks destroyed by siege breaching drop their normal items. Disabled by default to avoid easy farming/duplication loops."
        ).define("siegeBreachDropsBlocks", false);
        // Closes safe_breaching and returns to siege_intelligence for the next subsection.
        builder.pop();

        // Opens fortification_integrity inside siege_intelligence.
        builder.push("fortification_integrity");
        fortificationEnabled = builder.comment(
                "Enables persistent reinforcement of tagged vanilla/modded blocks using Barricade Kits. Reinforcement is stored separately and never replaces the original block."
        ).define("fortificationEnabled", true);
        // Keeps kits off blocks that hold a BlockEntity, even when they are tagged fortifiable.
        fortificationProtectBlockEntities = builder.comment(
                "Prevents Barricade Kits from reinforcing blocks with BlockEntities such as chests and modded machines, even if a datapack adds them to the fortifiable tag."
        ).define("fortificationProtectBlockEntities", true);
        fortificationTierOneIntegrity = builder.comment(
                "Structural work absorbed by a fresh tier-I fortification before siege damage reaches the original block."
        ).defineInRange("fortificationTierOneIntegrity", 8.0D, 1.0D, 200.0D);
        // Tier ranges widen by tier (200, 400, 800), while the defaults rise 8, 18, 34; the spec
        // does not order the tiers against each other.
        fortificationTierTwoIntegrity = builder.comment(
                "Structural work absorbed by a fresh tier-II fortification."
        ).defineInRange("fortificationTierTwoIntegrity", 18.0D, 1.0D, 400.0D);
        fortificationTierThreeIntegrity = builder.comment(
                "Structural work absorbed by a fresh tier-III fortification."
        ).defineInRange("fortificationTierThreeIntegrity", 34.0D, 1.0D, 800.0D);
        // Repair per kit, from 0.5 to 200, capped at the tier's maximum according to the
        // description.
        fortificationRepairPerKit = builder.comment(
                "Integrity restored by one Repair Kit, capped at the fortification tier's current maximum."
        ).defineInRange("fortificationRepairPerKit", 12.0D, 0.5D, 200.0D);
        fortificationBreachDamageMultiplier = builder.comment(
                "Multiplier converting one point of Brute breaching work into damage against fortification integrity. 1.0 means the same work scale as normal breaching."
        ).defineInRange("fortificationBreachDamageMultiplier", 1.0D, 0.05D, 10.0D);
        // Closes fortification_integrity.
        builder.pop();

        // Opens weak_point_pressure inside siege_intelligence.
        builder.push("weak_point_pressure");
        siegeWeakPointTargetingEnabled = builder.comment(
                "Lets a confirmed loaded siege rank a small set of actionable weak points around blockage already discovered by navigation. It never scans around players or unloaded chunks."
        ).define("siegeWeakPointTargetingEnabled", true);
        siegeWeakPointRescanTicks = builder.comment(
                "Minimum ticks between weak-point rescans for one horde. Existing points are invalidated immediately when their block disappears."
        ).defineInRange("siegeWeakPointRescanTicks", 30, 10, 200);
        // Horizontal radius of 1 to 10 blocks around the blockage centroid; the inspection budget
        // caps the work regardless.
        siegeWeakPointScanRadius = builder.comment(
                "Horizontal radius around the earned blockage centroid considered for doors/windows/gates and other breachable weak points."
        ).defineInRange("siegeWeakPointScanRadius", 5, 1, 10);
        siegeWeakPointInspectionBudget = builder.comment(
                "Maximum loaded block positions inspected per weak-point rescan. This hard cap prevents a large siege from becoming a terrain scanner."
        ).defineInRange("siegeWeakPointInspectionBudget", 220, 24, 1024);
        // Keeps 1 to 6 ranked lanes, default 3.
        siegeWeakPointMaxPressurePoints = builder.comment(
                "Maximum ranked pressure lanes retained for one siege. Most infected still converge on the primary lane."
        ).defineInRange("siegeWeakPointMaxPressurePoints", 3, 1, 6);
        // Minimum distance in blocks between retained points, so neighbouring blocks of one
        // doorway do not fill every lane.
        siegeWeakPointMinimumSeparation = builder.comment(
                "Minimum blocks between retained pressure points so one doorway does not consume every lane slot with adjacent blocks."
        ).defineInRange("siegeWeakPointMinimumSeparation", 2.0D, 0.5D, 8.0D);
        // Bonus for the preferred weak-point tag; per the description it raises attraction but
        // does not grant destruction.
        siegeWeakPointPreferredBonus = builder.comment(
                "Score bonus for blocks in zombieapocalypse:siege_weak_point_preferred. Larger values make doors/windows/gates more attractive without granting destruction permission."
        ).defineInRange("siegeWeakPointPreferredBonus", 3.25D, 0.0D, 20.0D);
        // Weight of hardness in the score, from 0 to 10; 0 makes hardness irrelevant to ranking.
        siegeWeakPointHardnessWeight = builder.comment(
                "How strongly block hardness discourages a weak point relative to distance and preferred-entry tags."
        ).defineInRange("siegeWeakPointHardnessWeight", 1.35D, 0.0D, 10.0D);
        siegeWeakPointFortificationWeight = builder.comment(
                "Additional score cost per remaining fortification-integrity point. Strong fresh barricades can redirect pressure toward a weaker entrance."
        ).defineInRange("siegeWeakPointFortificationWeight", 0.12D, 0.0D, 2.0D);
        siegeWeakPointDamagedBonus = builder.comment(
                "Maximum preference gained as an existing fortification approaches zero integrity. This makes a visibly failing barricade attract more bodies."
        ).defineInRange("siegeWeakPointDamagedBonus", 4.0D, 0.0D, 20.0D);
        siegeWeakPointPrimaryShare = builder.comment(
                "Approximate share of siege members deterministically assigned to the best weak point; the remainder may pressure secondary lanes."
        ).defineInRange("siegeWeakPointPrimaryShare", 0.72D, 0.34D, 1.0D);
        // Closes weak_point_pressure.
        builder.pop();

        // Opens swarm_climbing inside siege_intelligence.
        builder.push("swarm_climbing");
        swarmClimbEnabled = builder.comment(
                "Allows CORE/VANGUARD infected in a confirmed siege to clamber onto an exact two-block barrier only when enough same-horde bodies are packed at its base. Runners keep their faster separate crowd boost."
        ).define("swarmClimbEnabled", true);
        swarmClimbMinimumAllies = builder.comment(
                "Same-horde allies required near the base before a normal infected may attempt the slow mass climb."
        ).defineInRange("swarmClimbMinimumAllies", 4, 2, 12);
        // Radius of 1.20 to 5.0 blocks used to count the supporting crowd.
        swarmClimbRadius = builder.comment(
                "Local radius used during staggered climb checks to verify the supporting crowd."
        ).defineInRange("swarmClimbRadius", 2.35D, 1.20D, 5.0D);
        swarmClimbCooldownTicks = builder.comment(
                "Ticks after a mass-climb attempt before that infected may try again. Combined with an elevation lock to prevent chained wall scaling."
        ).defineInRange("swarmClimbCooldownTicks", 90, 30, 600);
        // Cap of 1 to 6 nearby same-horde climbers at once, default 2.
        swarmClimbMaxConcurrentNearby = builder.comment(
                "Maximum nearby same-horde infected simultaneously performing a mass climb. This keeps a wall from launching the whole horde at once."
        ).defineInRange("swarmClimbMaxConcurrentNearby", 2, 1, 6);
        // Forward climb impulse, 0.10 to 0.45, applied only after the crowd and geometry checks
        // pass per the description.
        swarmClimbForwardImpulse = builder.comment(
                "Small horizontal impulse used by the slow mass climb after the crowd/support geometry has been verified."
        ).defineInRange("swarmClimbForwardImpulse", 0.22D, 0.10D, 0.45D);
        swarmClimbUpwardImpulse = builder.comment(
                "Upward impulse for the slow mass climb. Landing and two-block geometry checks still cap reachable height."
        ).defineInRange("swarmClimbUpwardImpulse", 0.58D, 0.48D, 0.70D);
        // Closes swarm_climbing.
        builder.pop();

        // Opens vertical_pressure inside siege_intelligence.
        builder.push("vertical_pressure");
        runnerVaultEnabled = builder.comment(
                "Lets Runners vault a single local obstacle when a safe landing is verified. This never grants wall climbing or block placement."
        ).define("runnerVaultEnabled", true);
        runnerVaultCooldownTicks = builder.comment(
                "Minimum ticks after a Runner vault/boost attempt before it may try another vertical maneuver. This prevents repeated wall-scaling chains."
        ).defineInRange("runnerVaultCooldownTicks", 55, 20, 400);
        // Vault forward impulse, 0.20 to 0.65; its maximum lies within the crowd boost's upward
        // range, but the two apply on different axes.
        runnerVaultForwardImpulse = builder.comment(
                "Horizontal impulse for a normal Runner vault over a low obstacle. Kept deliberately below sprint-launch values to avoid long jumps."
        ).defineInRange("runnerVaultForwardImpulse", 0.38D, 0.20D, 0.65D);
        runnerVaultUpwardImpulse = builder.comment(
                "Upward impulse for a normal low-obstacle vault."
        ).defineInRange("runnerVaultUpwardImpulse", 0.46D, 0.36D, 0.60D);
        // Siege-only boost for a flanking Runner, which requires a verified standable landing.
        runnerCrowdBoostEnabled = builder.comment(
                "Allows a flanking Runner in a confirmed SIEGE to use nearby same-horde bodies for one bounded boost onto a two-block fortification top. Requires a verified standable landing."
        ).define("runnerCrowdBoostEnabled", true);
        runnerCrowdBoostMinimumAllies = builder.comment(
                "Nearby same-horde allies required before the two-block crowd boost is allowed."
        ).defineInRange("runnerCrowdBoostMinimumAllies", 2, 1, 8);
        // Radius of 1.50 to 5.0 blocks used only to count allies for the boost.
        runnerCrowdBoostRadius = builder.comment(
                "Radius used only during staggered boost checks to count nearby same-horde allies."
        ).defineInRange("runnerCrowdBoostRadius", 2.60D, 1.50D, 5.0D);
        runnerCrowdBoostUpwardImpulse = builder.comment(
                "Upward impulse for the siege-only two-block crowd boost. Geometry and cooldown checks still cap reachable height."
        ).defineInRange("runnerCrowdBoostUpwardImpulse", 0.62D, 0.50D, 0.72D);
        // Multiplier of 1.0 to 4.0, so it can only leave breaching work unchanged or scale it up;
        // it does not make a protected block breachable.
        siegeVerticalBarrierWorkMultiplier = builder.comment(
                "Breaching-work multiplier when a valid breach target is also tagged zombieapocalypse:siege_vertical_barriers (fences/walls). This does not make a protected or non-breachable block destructible."
        ).defineInRange("siegeVerticalBarrierWorkMultiplier", 1.55D, 1.0D, 4.0D);
        // Closes vertical_pressure and returns to siege_intelligence.
        builder.pop();
        // Closes siege_intelligence, the innermost section still open.
        builder.pop();
    }
}
