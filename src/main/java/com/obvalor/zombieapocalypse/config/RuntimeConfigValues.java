/*
 * Declares the second half of the mod's common TOML settings as Forge config handles, one final
 * field per key. The protected constructor takes a ForgeConfigSpec.Builder and first lets
 * HumanConfigValues register its own keys through super(b). It then opens a few named sections and
 * defines every key here in a fixed order, keeping each returned handle. Each handle reads its
 * loaded value through get() once the spec has been built and the file loaded, so runtime values
 * come from the file and are bounded by the ranges given here. Builder calls must stay in order:
 * comment() labels only the next define, and each push needs a matching pop.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** Integration/runtime values delivered by the common TOML config. */
public class RuntimeConfigValues extends HumanConfigValues {
    // ---- coarse HUD synchronization ----
    public final ForgeConfigSpec.BooleanValue threatHudSyncEnabled;
    /**
     * Counted in server ticks, while the heartbeat below is counted in seconds.
     */
    public final ForgeConfigSpec.IntValue threatHudSyncIntervalTicks;
    public final ForgeConfigSpec.IntValue threatHudHeartbeatSeconds;
    /**
     * Both thresholds are fractions bounded independently to 0..1, so the spec itself does not
     * keep uneasy below alert.
     */
    public final ForgeConfigSpec.DoubleValue threatHudUneasyThreshold;
    public final ForgeConfigSpec.DoubleValue threatHudAlertThreshold;

    // ---- positional horde cues derived only from loaded infected ----
    public final ForgeConfigSpec.BooleanValue hordeAtmosphereEnabled;
    /**
     * Like the other interval fields, this is a tick count, so 20 means once per second at the
     * standard 20 ticks per second.
     */
    public final ForgeConfigSpec.IntValue hordeAtmosphereTickIntervalTicks;
    public final ForgeConfigSpec.DoubleValue hordeAtmosphereRadius;
    public final ForgeConfigSpec.DoubleValue hordeAtmospherePressureRadius;
    /**
     * The two minimum counts pair with the two radii above: the approach minimum goes with the
     * outer radius and the pressure minimum goes with the inner one.
     */
    public final ForgeConfigSpec.IntValue hordeApproachMinimumInfected;
    public final ForgeConfigSpec.IntValue hordePressureMinimumInfected;
    public final ForgeConfigSpec.IntValue hordeAtmosphereCooldownSeconds;
    public final ForgeConfigSpec.IntValue siegeAtmosphereCooldownSeconds;
    public final ForgeConfigSpec.BooleanValue screamerAtmosphereResponseEnabled;
    public final ForgeConfigSpec.DoubleValue screamerAtmosphereResponseRadius;
    public final ForgeConfigSpec.IntValue screamerAtmosphereResponseCooldownSeconds;

    // ---- ambient world atmosphere from existing personal/regional state ----
    public final ForgeConfigSpec.BooleanValue worldAtmosphereEnabled;
    public final ForgeConfigSpec.IntValue worldAtmosphereTickIntervalTicks;
    public final ForgeConfigSpec.DoubleValue worldAtmosphereParticleScale;

    // ---- contextual discovery hints ----
    public final ForgeConfigSpec.BooleanValue discoveryHintsEnabled;
    public final ForgeConfigSpec.IntValue discoveryHintCooldownSeconds;

    // ---- adaptive optional-simulation throttling ----
    public final ForgeConfigSpec.BooleanValue adaptivePerformanceEnabled;
    public final ForgeConfigSpec.IntValue performanceSampleIntervalTicks;
    public final ForgeConfigSpec.DoubleValue performanceBusyTickMs;
    public final ForgeConfigSpec.DoubleValue performanceStressedTickMs;
    public final ForgeConfigSpec.DoubleValue performanceEmergencyTickMs;

    /**
     * Declared without a section header and registered after the adaptive_performance section
     * closes, so its key lands in the enclosing section and not in any section this class pushes.
     */
    public final ForgeConfigSpec.IntValue hordePressurePointConfirmations;
    public final ForgeConfigSpec.IntValue hordePressurePointMemoryMinutes;

    // ---- combat adaptation memory ----
    public final ForgeConfigSpec.BooleanValue hordeCombatMemoryEnabled;
    public final ForgeConfigSpec.IntValue hordeCombatMemoryContactWindowSeconds;
    /**
     * Measured in Minecraft minutes, unlike the real-time minutes used by several trail, journal
     * and footprint settings further down.
     */
    public final ForgeConfigSpec.IntValue hordeCombatMemoryDecayMinutes;
    public final ForgeConfigSpec.IntValue hordeCombatMemoryDecayAmount;
    public final ForgeConfigSpec.DoubleValue hordeCombatMemoryRangedEvidenceMultiplier;
    public final ForgeConfigSpec.DoubleValue hordeCombatMemoryExplosiveEvidenceMultiplier;
    public final ForgeConfigSpec.DoubleValue hordeCombatMemoryCloseEvidenceMultiplier;
    public final ForgeConfigSpec.DoubleValue hordeCombatMemoryTacticalInfluence;

    // ---- emergent world-scale events ----
    public final ForgeConfigSpec.BooleanValue emergentWorldEventsEnabled;
    public final ForgeConfigSpec.IntValue worldEventScanIntervalSeconds;
    public final ForgeConfigSpec.IntValue massMigrationMinimumPopulation;
    public final ForgeConfigSpec.DoubleValue quietSectorInfestationThreshold;
    public final ForgeConfigSpec.DoubleValue displacementWaveInfestationThreshold;

    /**
     * The retreat, recovery and split settings sit in the same enclosing TOML section as the
     * world-event keys above.
     */
    public final ForgeConfigSpec.BooleanValue hordeRetreatEnabled;
    public final ForgeConfigSpec.IntValue hordeRetreatMinimumLosses;
    public final ForgeConfigSpec.DoubleValue hordeRetreatLossRatio;
    public final ForgeConfigSpec.IntValue hordeRecoveryMinutes;
    public final ForgeConfigSpec.IntValue hordeSplitPopulation;

    public final ForgeConfigSpec.DoubleValue hordeRecruitmentInfestationThreshold;
    public final ForgeConfigSpec.IntValue hordeRecruitmentMaxPerCycle;
    public final ForgeConfigSpec.IntValue hordeDestinationSearchRegions;
    /**
     * A half-life, not a linear decay: each elapsed half-life halves whatever activity is left.
     */
    public final ForgeConfigSpec.DoubleValue regionalActivityHalfLifeMinutes;
    public final ForgeConfigSpec.DoubleValue regionalActivityNoiseGain;

    /**
     * The regional population ratios below are fractions of regionalPopulationCapacity, so
     * changing the capacity changes every derived body count.
     */
    public final ForgeConfigSpec.BooleanValue regionalPopulationEnabled;
    public final ForgeConfigSpec.IntValue regionalPopulationCapacity;
    public final ForgeConfigSpec.DoubleValue regionalPopulationInitialFillRatio;
    public final ForgeConfigSpec.IntValue regionalPopulationRebalanceMinutes;
    public final ForgeConfigSpec.DoubleValue regionalPopulationRecoveryTargetRatio;
    public final ForgeConfigSpec.DoubleValue regionalPopulationDonorFloorRatio;
    public final ForgeConfigSpec.DoubleValue regionalPopulationTransferPerCycle;

    // ---- temporary anti-farm regional kill suppression ----
    public final ForgeConfigSpec.BooleanValue regionalKillSuppressionEnabled;
    public final ForgeConfigSpec.IntValue regionalKillSuppressionThreshold;
    public final ForgeConfigSpec.IntValue regionalKillSuppressionWindowDays;
    public final ForgeConfigSpec.IntValue regionalKillSuppressionDays;

    /**
     * Regional infestation values sit on a 0..100 scale, which is why the infestation thresholds
     * elsewhere in this class are bounded at 100.
     */
    public final ForgeConfigSpec.BooleanValue regionalInfestationEnabled;
    /**
     * The block width of one region, which sets the size of every "region" counted by the
     * search-region and per-region settings.
     */
    public final ForgeConfigSpec.IntValue infestationRegionSize;
    public final ForgeConfigSpec.DoubleValue infestationDecayPerDay;
    public final ForgeConfigSpec.DoubleValue infestationNoiseGain;
    public final ForgeConfigSpec.DoubleValue infestationKillReduction;

    // ---- local infestation-stage lifecycle ----
    public final ForgeConfigSpec.BooleanValue infestationHotspotsEnabled;
    public final ForgeConfigSpec.IntValue hotspotEvaluationIntervalTicks;
    public final ForgeConfigSpec.IntValue hotspotEvaluationRegionBudget;
    /**
     * The three stage thresholds each have their own range, and the ranges overlap; the staging
     * order therefore depends on the values written in the file.
     */
    public final ForgeConfigSpec.DoubleValue hotspotActiveThreshold;
    public final ForgeConfigSpec.DoubleValue hotspotEstablishedThreshold;
    public final ForgeConfigSpec.DoubleValue hotspotOverrunThreshold;
    public final ForgeConfigSpec.DoubleValue hotspotRegressionHysteresis;
    public final ForgeConfigSpec.IntValue hotspotCleanupHoldSeconds;
    public final ForgeConfigSpec.IntValue hotspotCleanupMaxInfected;
    public final ForgeConfigSpec.DoubleValue hotspotCleanupMaxActivity;
    public final ForgeConfigSpec.DoubleValue hotspotCleanupCompletionInfestationReduction;
    public final ForgeConfigSpec.DoubleValue hotspotActiveSpawnPressureMultiplier;
    public final ForgeConfigSpec.DoubleValue hotspotEstablishedSpawnPressureMultiplier;
    public final ForgeConfigSpec.DoubleValue hotspotOverrunSpawnPressureMultiplier;
    public final ForgeConfigSpec.DoubleValue hotspotEstablishedGroupSizeMultiplier;
    public final ForgeConfigSpec.DoubleValue hotspotOverrunGroupSizeMultiplier;
    public final ForgeConfigSpec.BooleanValue hotspotAmbientCluesEnabled;
    public final ForgeConfigSpec.BooleanValue hotspotDynamicPressureEnabled;
    public final ForgeConfigSpec.DoubleValue hotspotPressureStageActivityBonus;
    public final ForgeConfigSpec.DoubleValue hotspotPressureStirredThreshold;
    public final ForgeConfigSpec.DoubleValue hotspotPressureAgitatedThreshold;
    public final ForgeConfigSpec.DoubleValue hotspotPressureFrenzyThreshold;
    public final ForgeConfigSpec.DoubleValue hotspotPressureMaxSpawnBonus;
    public final ForgeConfigSpec.DoubleValue hotspotPressureMaxScentMultiplier;
    public final ForgeConfigSpec.DoubleValue hotspotPressureMaxSiegeWorkMultiplier;
    public final ForgeConfigSpec.DoubleValue hotspotPressureMaxWeakPointFocusMultiplier;

    // ---- concentrated emergency Last Stand events ----
    public final ForgeConfigSpec.BooleanValue crisisEventsEnabled;
    public final ForgeConfigSpec.IntValue crisisEvaluationIntervalTicks;
    public final ForgeConfigSpec.IntValue crisisTriggerHoldSeconds;
    public final ForgeConfigSpec.DoubleValue crisisTriggerActivity;
    public final ForgeConfigSpec.IntValue crisisMinimumRegionalPopulation;
    public final ForgeConfigSpec.IntValue crisisWarningSeconds;
    public final ForgeConfigSpec.IntValue crisisAssaultBeforeBreakpointSeconds;
    public final ForgeConfigSpec.IntValue crisisMinimumBreakpointSeconds;
    public final ForgeConfigSpec.IntValue crisisMaxDurationSeconds;
    public final ForgeConfigSpec.IntValue crisisAbandonSeconds;
    public final ForgeConfigSpec.IntValue crisisFeedbackIntervalSeconds;
    public final ForgeConfigSpec.IntValue crisisCooldownMinutes;
    public final ForgeConfigSpec.IntValue crisisBaseKillTarget;
    public final ForgeConfigSpec.IntValue crisisExtraKillsPerPlayer;
    public final ForgeConfigSpec.IntValue crisisOverrunBonusKills;
    public final ForgeConfigSpec.IntValue crisisResolveMaxLocalInfected;
    public final ForgeConfigSpec.DoubleValue crisisSuccessInfestationReduction;
    public final ForgeConfigSpec.BooleanValue crisisConvergeRoamingHorde;
    public final ForgeConfigSpec.DoubleValue crisisHordeRedirectRange;
    public final ForgeConfigSpec.DoubleValue crisisAssaultSpawnMultiplier;
    public final ForgeConfigSpec.DoubleValue crisisBreakpointSpawnMultiplier;
    public final ForgeConfigSpec.DoubleValue crisisAssaultGroupMultiplier;
    public final ForgeConfigSpec.DoubleValue crisisBreakpointGroupMultiplier;
    public final ForgeConfigSpec.DoubleValue crisisBreakpointSpecialMultiplier;
    public final ForgeConfigSpec.DoubleValue crisisBreakpointSiegeMultiplier;
    public final ForgeConfigSpec.DoubleValue crisisBreakpointWeakPointMultiplier;

    /**
     * The blood, tracker, scent, suppressant, noise maker and radio keys all share the enclosing
     * section; this class opens no separate table for them.
     */
    public final ForgeConfigSpec.BooleanValue bloodTrackingEnabled;
    public final ForgeConfigSpec.IntValue bloodTrailLifetimeSeconds;
    public final ForgeConfigSpec.IntValue bloodTrailDropIntervalTicks;
    public final ForgeConfigSpec.DoubleValue rainBloodTrailLifetimeMultiplier;
    public final ForgeConfigSpec.BooleanValue enableTrackers;
    public final ForgeConfigSpec.DoubleValue trackerSpawnChance;
    public final ForgeConfigSpec.IntValue trackerMinimumDay;
    public final ForgeConfigSpec.IntValue maxLocalTrackers;
    public final ForgeConfigSpec.IntValue trackerScentSenseRadius;
    public final ForgeConfigSpec.IntValue trackerPackSignalRadius;
    public final ForgeConfigSpec.BooleanValue scentBaitEnabled;
    public final ForgeConfigSpec.IntValue scentBaitDurationSeconds;
    public final ForgeConfigSpec.DoubleValue scentBaitRadius;
    public final ForgeConfigSpec.DoubleValue scentBaitTrackerRadiusMultiplier;
    public final ForgeConfigSpec.BooleanValue corpseScentEnabled;
    public final ForgeConfigSpec.IntValue corpseScentDurationSeconds;
    public final ForgeConfigSpec.DoubleValue corpseScentRadius;
    public final ForgeConfigSpec.DoubleValue corpseScentTrackerRadiusMultiplier;
    /**
     * Covers bait and corpse attractors only. The pulse budget and alert cap below limit how much
     * work one scent update can do.
     */
    public final ForgeConfigSpec.IntValue maxScentAttractorNodes;
    public final ForgeConfigSpec.IntValue scentAttractorPulseBudget;
    public final ForgeConfigSpec.IntValue scentAttractorMaxAlertsPerPulse;
    public final ForgeConfigSpec.BooleanValue odorSuppressantEnabled;
    public final ForgeConfigSpec.IntValue odorSuppressantDurationSeconds;
    public final ForgeConfigSpec.DoubleValue odorSuppressantScentMultiplier;
    public final ForgeConfigSpec.DoubleValue odorSuppressantTrailIntervalMultiplier;
    public final ForgeConfigSpec.DoubleValue odorSuppressantOldTrailRemainingMultiplier;
    public final ForgeConfigSpec.BooleanValue noiseMakerEnabled;
    public final ForgeConfigSpec.IntValue noiseMakerPulseSeconds;
    public final ForgeConfigSpec.DoubleValue noiseMakerRadius;
    public final ForgeConfigSpec.BooleanValue emergencyRadioEnabled;
    public final ForgeConfigSpec.IntValue emergencyRadioRange;

    /**
     * The corridor and trail lifetimes below mix Minecraft days with real-time minutes, so each
     * one must be read in its own unit.
     */
    public final ForgeConfigSpec.BooleanValue migrationCorridorsEnabled;
    public final ForgeConfigSpec.DoubleValue migrationCorridorDecayPerDay;
    public final ForgeConfigSpec.DoubleValue migrationCorridorRouteInfluence;
    public final ForgeConfigSpec.BooleanValue migrationFieldCluesEnabled;
    public final ForgeConfigSpec.BooleanValue hordeTrailEvidenceEnabled;
    public final ForgeConfigSpec.IntValue hordeTrailCellSize;
    public final ForgeConfigSpec.IntValue hordeTrailLifetimeMinutes;
    public final ForgeConfigSpec.IntValue hordeTrailMinimumPopulation;
    public final ForgeConfigSpec.DoubleValue hordeTrailRainLifetimeMultiplier;
    public final ForgeConfigSpec.BooleanValue hordeTrailFieldCluesEnabled;
    public final ForgeConfigSpec.BooleanValue noiseMakerCounterIntelEnabled;
    public final ForgeConfigSpec.DoubleValue noiseMakerCounterIntelFootprintMultiplier;
    public final ForgeConfigSpec.BooleanValue fieldSurveyKitEnabled;
    public final ForgeConfigSpec.IntValue fieldSurveyCooldownSeconds;

    // ---- territory, depletion and staging endurance ----
    public final ForgeConfigSpec.BooleanValue territorialDynamicsEnabled;
    public final ForgeConfigSpec.DoubleValue hordeRestChance;
    public final ForgeConfigSpec.IntValue hordeRestMinutes;
    public final ForgeConfigSpec.DoubleValue territoryPresenceHalfLifeMinutes;
    public final ForgeConfigSpec.DoubleValue territoryDepletionRecoveryPerDay;
    public final ForgeConfigSpec.DoubleValue territorySpawnPressureInfluence;
    public final ForgeConfigSpec.BooleanValue territoryFieldCluesEnabled;

    // ---- field intelligence journal and survivor footprint ----
    public final ForgeConfigSpec.BooleanValue intelligenceJournalEnabled;
    public final ForgeConfigSpec.IntValue intelligenceJournalCapacity;
    public final ForgeConfigSpec.BooleanValue journalAutoRecordRadio;
    public final ForgeConfigSpec.BooleanValue journalAutoRecordSurvey;
    public final ForgeConfigSpec.IntValue journalContactWarningMaxAgeMinutes;

    /**
     * The footprint values form one chain: gain settings add evidence, the half-life removes it,
     * and the discovery settings decide when a horde may act on it.
     */
    public final ForgeConfigSpec.BooleanValue survivorFootprintEnabled;
    public final ForgeConfigSpec.DoubleValue survivorFootprintHalfLifeMinutes;
    public final ForgeConfigSpec.DoubleValue survivorFootprintNoiseGain;
    public final ForgeConfigSpec.DoubleValue survivorFootprintPresenceGain;
    public final ForgeConfigSpec.IntValue survivorFootprintPresenceIntervalSeconds;
    public final ForgeConfigSpec.DoubleValue survivorFootprintDiscoveryThreshold;
    public final ForgeConfigSpec.IntValue survivorFootprintDiscoverySearchRegions;
    public final ForgeConfigSpec.IntValue survivorFootprintScoutScanSeconds;
    public final ForgeConfigSpec.DoubleValue survivorFootprintDiscoveryChance;
    public final ForgeConfigSpec.IntValue survivorFootprintLeadMemoryMinutes;
    /**
     * Registers every key in declaration order, and that order becomes the order of entries in the
     * generated TOML file. The builder passed in must be the one whose spec is later built and
     * registered; until that spec is loaded, the handles stored here hold no file value. The
     * constructor is protected, so only subclasses or same-package code can create an instance.
     */
    protected RuntimeConfigValues(ForgeConfigSpec.Builder b) {
        // Runs first, so the inherited keys come before these in the file. Whatever section path
        // the parent leaves open on the builder becomes the parent of every section pushed below.
        super(b);

        // Opens a TOML table. The keys defined until the matching pop are stored under this path,
        // so a key name only has to be unique inside its own section.
        b.push("status_hud_sync");
        threatHudSyncEnabled = b.comment(
                "Synchronizes only coarse player-facing ZA status to the client HUD: "
                + "apocalypse level, qualitative threat, infection stage and bleeding severity. "
                + "No coordinates, horde ids, exact threat values or hidden survivor-tracking data are sent.")
                .define("threatHudSyncEnabled", true);
        // With the defaults of a 20-tick check interval and a 5-second heartbeat, an unchanged
        // snapshot is checked once a second but resent only about every fifth check. The floor of
        // 5 ticks allows up to four checks per second.
        threatHudSyncIntervalTicks = b.comment(
                "Server ticks between HUD snapshot checks. Unchanged states are suppressed until the slower heartbeat.")
                .defineInRange("threatHudSyncIntervalTicks", 20, 5, 200);
        // The 2-second lower bound means an unchanged state is still resent at most every 40
        // ticks, even at the most aggressive setting.
        threatHudHeartbeatSeconds = b.comment(
                "Maximum seconds between identical HUD packets, preventing stale client state after unusual packet/lifecycle transitions.")
                .defineInRange("threatHudHeartbeatSeconds", 5, 2, 60);
        // With the default of 0.20, a normalized local threat of 0.10 shows CALM and 0.30 shows
        // UNEASY, as long as it stays below the alert threshold.
        threatHudUneasyThreshold = b.comment(
                "Normalized local-threat fraction (0..1) that changes the qualitative HUD state from CALM to UNEASY. "
                + "This does not expose the raw threat value.")
                .defineInRange("threatHudUneasyThreshold", 0.20D, 0.0D, 1.0D);
        // With the defaults, a fraction of 0.60 crosses 0.55 and reads ALERT, while 0.40 stays
        // between the two thresholds and reads UNEASY.
        threatHudAlertThreshold = b.comment(
                "Normalized local-threat fraction (0..1) that changes the qualitative HUD state to ALERT when the player "
                + "is not already visibly hunted or at a confirmed local siege.")
                .defineInRange("threatHudAlertThreshold", 0.55D, 0.0D, 1.0D);
        // Closes status_hud_sync. Without this pop, horde_atmosphere would nest inside it and
        // every following key path in the file would change.
        b.pop();

        b.push("horde_atmosphere");
        hordeAtmosphereEnabled = b.comment(
                "Plays sparse, positional horde/siege atmosphere cues derived only from loaded infected and confirmed local siege state. "
                + "No hidden coordinates are synchronized to the client.")
                .define("hordeAtmosphereEnabled", true);
        // The default of 20 ticks is one evaluation per second per player. The 10-tick floor caps
        // this at twice a second, and the ceiling of 200 ticks is once every 10 seconds.
        hordeAtmosphereTickIntervalTicks = b.comment(
                "Ticks between per-player atmosphere evaluations. The scan is local and deliberately slower than combat AI.")
                .defineInRange("hordeAtmosphereTickIntervalTicks", 20, 10, 200);
        // This is the outer counting ring. At the defaults, an infected 40 blocks away counts
        // toward the distant cue but not toward close pressure.
        hordeAtmosphereRadius = b.comment(
                "Maximum horizontal radius for loaded infected to contribute to distant horde atmosphere.")
                .defineInRange("hordeAtmosphereRadius", 64.0D, 20.0D, 128.0D);
        // This is the inner ring used for the stronger state. Its range of 10..64 is set
        // independently of the outer radius's range of 20..128.
        hordeAtmospherePressureRadius = b.comment(
                "Closer radius used for the stronger pressure state. A crowd outside this radius may sound distant but does not become close pressure.")
                .defineInRange("hordeAtmospherePressureRadius", 30.0D, 10.0D, 64.0D);
        // At the default of 7, six loaded infected inside 64 blocks stay silent, while a seventh
        // allows a distant cue.
        hordeApproachMinimumInfected = b.comment(
                "Minimum loaded infected inside the atmosphere radius before a sparse distant-horde cue may play.")
                .defineInRange("hordeApproachMinimumInfected", 7, 2, 80);
        // The default of 10 sits above the approach minimum, so close pressure asks for a denser
        // crowd than the distant cue does.
        hordePressureMinimumInfected = b.comment(
                "Minimum loaded infected inside the closer pressure radius before the stronger pressure cue may play.")
                .defineInRange("hordePressureMinimumInfected", 10, 3, 80);
        // The default of 9 seconds equals 180 ticks, or nine atmosphere evaluations at the default
        // interval.
        hordeAtmosphereCooldownSeconds = b.comment(
                "Minimum seconds between repeated non-siege atmosphere cues for one player. State transitions may play immediately.")
                .defineInRange("hordeAtmosphereCooldownSeconds", 9, 3, 120);
        // This applies only after the siege-start cue. With the default of 6 seconds, a continuing
        // siege produces at most about ten pressure cues per minute for one player.
        siegeAtmosphereCooldownSeconds = b.comment(
                "Minimum seconds between continuing siege-pressure cues after the one-shot siege-start cue.")
                .defineInRange("siegeAtmosphereCooldownSeconds", 6, 3, 120);
        screamerAtmosphereResponseEnabled = b.comment(
                "Lets a successful Screamer call provoke one distant reply from nearby loaded infected when available. "
                + "This is audio feedback only; it does not spawn or retarget anything.")
                .define("screamerAtmosphereResponseEnabled", true);
        // Sets how far the search reaches for an infected to anchor the reply. The default of 52
        // sits inside the 64-block outer atmosphere radius.
        screamerAtmosphereResponseRadius = b.comment(
                "Maximum radius around a Screamer searched for an already-loaded infected to anchor the distant reply cue.")
                .defineInRange("screamerAtmosphereResponseRadius", 52.0D, 16.0D, 96.0D);
        // Counted per survivor, so at the default of 5 seconds several Screamer calls heard by one
        // player within that span yield a single reply cue.
        screamerAtmosphereResponseCooldownSeconds = b.comment(
                "Per-survivor cooldown for atmospheric call-and-response cues so several Screamers cannot create audio spam.")
                .defineInRange("screamerAtmosphereResponseCooldownSeconds", 5, 2, 60);
        // Closes horde_atmosphere so the world atmosphere keys get their own table.
        b.pop();

        b.push("world_atmosphere");
        worldAtmosphereEnabled = b.comment(
                "Enables Phase 42 presentation-only ambient ash/dust pulses derived from existing local threat and infestation state. "
                + "Does not change weather, AI, spawns, damage or hidden information.")
                .define("worldAtmosphereEnabled", true);
        // The default of 60 ticks is one evaluation every 3 seconds per player before any
        // staggering or load-based slowing. The range runs from 1 to 20 seconds.
        worldAtmosphereTickIntervalTicks = b.comment(
                "Base ticks between per-player world-atmosphere evaluations. Evaluation is staggered per player and adaptively slowed under server load.")
                .defineInRange("worldAtmosphereTickIntervalTicks", 60, 20, 400);
        // Scales particle counts: 0.5 halves them and 2.0, the ceiling, doubles them.
        worldAtmosphereParticleScale = b.comment(
                "Multiplier for Phase 42 ambient particle counts. 0 disables only the particles while leaving the atmosphere classifier available for diagnostics/tests.")
                .defineInRange("worldAtmosphereParticleScale", 1.0D, 0.0D, 2.0D);
        // Closes world_atmosphere.
        b.pop();

        b.push("discovery");
        discoveryHintsEnabled = b.comment(
                "Enables Phase 43 one-time contextual survival discoveries. Hints are event-driven, persist per player "
                + "and never expose hidden Director math, loot tables or exact horde coordinates.")
                .define("discoveryHintsEnabled", true);
        // With the default of 8 seconds, three concepts discovered together reach the player about
        // 0, 8 and 16 seconds apart.
        discoveryHintCooldownSeconds = b.comment(
                "Minimum seconds between Phase 43 discovery messages for one player. Multiple concepts discovered at once "
                + "are queued and released gradually instead of spamming chat.")
                .defineInRange("discoveryHintCooldownSeconds", 8, 3, 60);
        // Closes discovery.
        b.pop();

        b.push("adaptive_performance");
        adaptivePerformanceEnabled = b.comment(
                "Lets optional custom simulation budgets react to server MSPT. Direct combat, damage, infection, persistence "
                + "and confirmed block destruction are never throttled by this governor.")
                .define("adaptivePerformanceEnabled", true);
        // The default of 20 ticks takes one tick-time sample per second. The ceiling of 200 ticks
        // makes the governor react only once every 10 seconds.
        performanceSampleIntervalTicks = b.comment(
                "Ticks between MSPT samples. Population-based LOD remains immediate; only the server-tick-time component is sampled at this cadence.")
                .defineInRange("performanceSampleIntervalTicks", 20, 10, 200);
        // A tick at the standard 20 ticks per second has 50 ms available; the default of 32 ms
        // starts light throttling at about 64% of that budget.
        performanceBusyTickMs = b.comment(
                "Average server tick time that begins modest throttling of optional path/raycast/crowd/atmosphere work.")
                .defineInRange("performanceBusyTickMs", 32.0D, 10.0D, 49.0D);
        // The default of 40 ms is 80% of the 50 ms budget. The range ceiling of 49.5 ms keeps this
        // tier reachable before a full tick is used up.
        performanceStressedTickMs = b.comment(
                "Average server tick time that applies stronger optional-work throttling. Keep this >= performanceBusyTickMs.")
                .defineInRange("performanceStressedTickMs", 40.0D, 10.0D, 49.5D);
        // The default of 47 ms is 94% of the budget. The range extends to 100 ms, so a setting
        // above 50 only triggers once the server is already running slower than 20 ticks per
        // second.
        performanceEmergencyTickMs = b.comment(
                "Average server tick time that applies the strongest optional-work throttling before the 50 ms/tick budget is exhausted. Keep this >= performanceStressedTickMs.")
                .defineInRange("performanceEmergencyTickMs", 47.0D, 10.0D, 100.0D);
        // Closes adaptive_performance. Every key from here to the end of the constructor is
        // written into the enclosing section.
        b.pop();

        // At the default of 4, the fourth congestion observation near one spot turns it into a
        // pressure point. The floor of 2 means a single observation is never enough.
        hordePressurePointConfirmations = b.comment(
                "How many repeated congestion observations near the same location are required before a horde treats it as a learned pressure point.")
                .defineInRange("hordePressurePointConfirmations", 4, 2, 20);
        // At the default, a pressure point with no fresh congestion evidence stays usable for 18
        // minutes.
        hordePressurePointMemoryMinutes = b.comment(
                "How long a confirmed pressure point remains tactically useful without fresh congestion evidence.")
                .defineInRange("hordePressurePointMemoryMinutes", 18, 2, 120);
        hordeCombatMemoryEnabled = b.comment(
                "Lets persistent horde identities remember coarse observed combat resistance (ranged/heavy fire/explosive/close) "
                + "and alter tactics without stat buffs or weapon/inventory knowledge.")
                .define("hordeCombatMemoryEnabled", true);
        // The default of 150 seconds is a two-and-a-half-minute window after contact. The ceiling
        // of 900 allows up to 15 minutes.
        hordeCombatMemoryContactWindowSeconds = b.comment(
                "Seconds after confirmed survivor contact during which sustained firearm activity in the same area may become "
                + "HEAVY_FIRE memory. Direct ranged/explosive hits are recorded immediately.")
                .defineInRange("hordeCombatMemoryContactWindowSeconds", 150, 20, 900);
        // At the default, one decay step runs every 20 Minecraft minutes, regardless of how much
        // evidence is held.
        hordeCombatMemoryDecayMinutes = b.comment(
                "Minecraft minutes between gradual combat-memory evidence decay steps.")
                .defineInRange("hordeCombatMemoryDecayMinutes", 20, 2, 240);
        // With the default of 6 per step, a category holding 30 evidence empties after 5 steps,
        // which is 100 Minecraft minutes at the default step interval.
        hordeCombatMemoryDecayAmount = b.comment(
                "Evidence removed from each remembered combat category per decay step.")
                .defineInRange("hordeCombatMemoryDecayAmount", 6, 1, 30);
        // The multipliers scale observed evidence: a value of 0 stops a category from gaining
        // evidence, and 2.0 doubles what each observation adds.
        hordeCombatMemoryRangedEvidenceMultiplier = b.comment(
                "Evidence multiplier for observed firearm combat. Suppressed fire is automatically discounted further.")
                .defineInRange("hordeCombatMemoryRangedEvidenceMultiplier", 1.0D, 0.0D, 4.0D);
        // At the default of 1.25, an explosive observation worth 8 evidence records 10.
        hordeCombatMemoryExplosiveEvidenceMultiplier = b.comment(
                "Evidence multiplier for explosive resistance experienced directly or during recent contact.")
                .defineInRange("hordeCombatMemoryExplosiveEvidenceMultiplier", 1.25D, 0.0D, 4.0D);
        // At the default of 0.85, melee contact worth 20 evidence records 17, so close combat is
        // remembered more weakly than gunfire at 1.0.
        hordeCombatMemoryCloseEvidenceMultiplier = b.comment(
                "Evidence multiplier for direct player melee against a persistent horde member.")
                .defineInRange("hordeCombatMemoryCloseEvidenceMultiplier", 0.85D, 0.0D, 4.0D);
        // Caps how far memory can shift the tactical choices, from 0 for no effect up to 1 for
        // full weight. The default of 0.30 allows at most 30%.
        hordeCombatMemoryTacticalInfluence = b.comment(
                "Maximum behavioral influence of combat memory on scout/flank/dispersion choices. This never modifies infected combat stats.")
                .defineInRange("hordeCombatMemoryTacticalInfluence", 0.30D, 0.0D, 1.0D);
        emergentWorldEventsEnabled = b.comment(
                "Detects large-scale events from the real persistent simulation: migrations, convergence, quiet infected sectors, displacement waves and horde collisions.")
                .define("emergentWorldEventsEnabled", true);
        // The default of 30 seconds equals 600 ticks between scans. The floor of 10 seconds bounds
        // how often this scan can run.
        worldEventScanIntervalSeconds = b.comment(
                "Interval between lightweight scans for emergent world-scale infected events.")
                .defineInRange("worldEventScanIntervalSeconds", 30, 10, 180);
        // At the default of 60, aligned hordes of 25, 20 and 18 bodies (63 in total) can qualify,
        // while 25 and 20 alone (45) cannot.
        massMigrationMinimumPopulation = b.comment(
                "Minimum combined infected population before several aligned roaming hordes can be reported as a mass migration.")
                .defineInRange("massMigrationMinimumPopulation", 60, 24, 1024);
        // This sits on the 0..100 infestation scale. The default of 68 is just below the default
        // Overrun hotspot threshold of 72.
        quietSectorInfestationThreshold = b.comment(
                "Regional infestation required before a low-activity area can become a quiet-sector event.")
                .defineInRange("quietSectorInfestationThreshold", 68.0D, 10.0D, 100.0D);
        // The default of 86 is well above the quiet-sector threshold, so only the most heavily
        // infested regions push hordes outward.
        displacementWaveInfestationThreshold = b.comment(
                "Regional infestation pressure required before an existing roaming horde can be pushed outward into a lower-pressure neighboring region.")
                .defineInRange("displacementWaveInfestationThreshold", 86.0D, 20.0D, 100.0D);
        hordeRetreatEnabled = b.comment(
                "Allows a persistent horde that suffers severe losses in one encounter to break contact and enter a recovery migration.")
                .define("hordeRetreatEnabled", true);
        // This works together with the loss ratio below, and both must be met. A horde that starts
        // an encounter with 10 bodies would reach the ratio at 3.5 losses, so the minimum of 5 is
        // what decides.
        hordeRetreatMinimumLosses = b.comment(
                "Minimum confirmed losses in the current encounter before a persistent horde can retreat.")
                .defineInRange("hordeRetreatMinimumLosses", 5, 2, 64);
        // At the default of 0.35, a horde that starts an encounter with 20 bodies must lose 7
        // before it can retreat, since 7 is above the minimum of 5.
        hordeRetreatLossRatio = b.comment(
                "Fraction of the encounter's starting strength that must be lost before a persistent horde can retreat.")
                .defineInRange("hordeRetreatLossRatio", 0.35D, 0.10D, 0.90D);
        hordeRecoveryMinutes = b.comment(
                "Real-time Minecraft minutes a defeated persistent horde remains in recovery after retreating.")
                .defineInRange("hordeRecoveryMinutes", 6, 1, 30);
        // At the default of 84, the two resulting groups together still hold 84 bodies, because
        // the split conserves population.
        hordeSplitPopulation = b.comment(
                "Population at which a fully abstract horde may split into two persistent groups while conserving total population.")
                .defineInRange("hordeSplitPopulation", 84, 24, 512);
        hordeRecruitmentInfestationThreshold = b.comment(
                "Regional infestation required before an abstract horde can slowly recruit from the local infected background population.")
                .defineInRange("hordeRecruitmentInfestationThreshold", 18.0D, 0.0D, 100.0D);
        // At the default of 2, a horde grows by at most two bodies per cycle. Setting 0 turns
        // recruitment off without disabling the rest of the ecology.
        hordeRecruitmentMaxPerCycle = b.comment(
                "Maximum population an abstract horde may recruit per ecology cycle. Recruitment consumes regional infestation.")
                .defineInRange("hordeRecruitmentMaxPerCycle", 2, 0, 16);
        // Counted in infestation regions, so at the default region size of 128 blocks, a search of
        // 8 regions reaches about 1024 blocks in each direction.
        hordeDestinationSearchRegions = b.comment(
                "How many infestation-region cells away a roaming horde searches for recent activity or established infestation when choosing a destination.")
                .defineInRange("hordeDestinationSearchRegions", 8, 1, 24);
        // With the default half-life of 4 minutes, an activity value of 100 falls to 50 after 4
        // minutes and to 25 after 8.
        regionalActivityHalfLifeMinutes = b.comment(
                "Half-life in Minecraft minutes of short-term regional activity memory used by roaming hordes.")
                .defineInRange("regionalActivityHalfLifeMinutes", 4.0D, 0.5D, 30.0D);
        // A noise event adds its loudness times this gain to short-term activity, which stays
        // separate from the much smaller infestationNoiseGain.
        regionalActivityNoiseGain = b.comment(
                "How strongly noise contributes to short-term regional activity compared with long-term infestation.")
                .defineInRange("regionalActivityNoiseGain", 0.16D, 0.0D, 3.0D);
        regionalPopulationEnabled = b.comment(
                "Enables a conserved regional background infected population. Director spawns and newly seeded persistent hordes consume bodies; dead infected stay gone; quiet regions recover by transfer from neighboring regions.")
                .define("regionalPopulationEnabled", true);
        // This is the ceiling for one region's reserve. The three ratio settings below are
        // multiplied against this value.
        regionalPopulationCapacity = b.comment(
                "Maximum background infected reserve represented by one population region.")
                .defineInRange("regionalPopulationCapacity", 96, 16, 512);
        // At the defaults, a region that has never been simulated starts with about 75 of 96
        // bodies (96 × 0.78 = 74.88).
        regionalPopulationInitialFillRatio = b.comment(
                "Initial reserve fraction for a region that has never been simulated. This is the world's background population baseline, not regeneration.")
                .defineInRange("regionalPopulationInitialFillRatio", 0.78D, 0.10D, 1.0D);
        // At the default, the diffusion pass runs every 2 Minecraft minutes and moves at most the
        // per-cycle transfer amount into each depleted region.
        regionalPopulationRebalanceMinutes = b.comment(
                "Minecraft minutes between slow regional population-diffusion passes.")
                .defineInRange("regionalPopulationRebalanceMinutes", 2, 1, 30);
        // At the defaults, a region below about 65 bodies (96 × 0.68) draws from its neighbors
        // until it reaches that level.
        regionalPopulationRecoveryTargetRatio = b.comment(
                "Depleted regions pull bodies from neighbors until this fraction of capacity is reached, if donors are available.")
                .defineInRange("regionalPopulationRecoveryTargetRatio", 0.68D, 0.10D, 1.0D);
        // At the defaults, a neighbor will not go below about 46 bodies (96 × 0.48), so a neighbor
        // holding 50 has only about 4 to give.
        regionalPopulationDonorFloorRatio = b.comment(
                "Neighboring regions will not donate below this fraction of their population capacity.")
                .defineInRange("regionalPopulationDonorFloorRatio", 0.48D, 0.0D, 0.95D);
        // With a donor available, a region at 40 bodies needs about 7 passes of 4 bodies to reach
        // 65. At the default interval, that is roughly 14 Minecraft minutes.
        regionalPopulationTransferPerCycle = b.comment(
                "Maximum bodies transferred into one depleted region during one diffusion pass.")
                .defineInRange("regionalPopulationTransferPerCycle", 4.0D, 0.0D, 64.0D);
        // This stops local Director and regional-population spawns in a region after heavy player
        // killing, while existing persistent hordes can still pass through.
        regionalKillSuppressionEnabled = b.comment(
                "Quando muitos infectados são mortos por jogadores na mesma região em pouco tempo, impede novos corpos locais de spawnarem por alguns dias de Minecraft. Hordas persistentes já existentes ainda podem atravessar a área.")
                .define("regionalKillSuppressionEnabled", true);
        // At the defaults, 20 player kills in one region within a 2-day window trigger
        // suppression; 19 kills in that window do not.
        regionalKillSuppressionThreshold = b.comment(
                "Mortes por jogador necessárias na mesma região durante a janela para ativar a supressão temporária de spawn.")
                .defineInRange("regionalKillSuppressionThreshold", 20, 4, 256);
        // Counted in Minecraft days. Kills older than the window no longer count toward the
        // threshold.
        regionalKillSuppressionWindowDays = b.comment(
                "Janela, em dias de Minecraft, usada para contar as mortes que podem limpar temporariamente uma região.")
                .defineInRange("regionalKillSuppressionWindowDays", 2, 1, 14);
        // At the defaults, a region that was cleared receives no new local spawns for 3 Minecraft
        // days.
        regionalKillSuppressionDays = b.comment(
                "Duração, em dias de Minecraft, em que uma região limpa fica sem novos spawns locais do Director/população regional.")
                .defineInRange("regionalKillSuppressionDays", 3, 1, 30);
        regionalInfestationEnabled = b.comment(
                "Enables long-term regional infestation memory separate from short-term local threat.")
                .define("regionalInfestationEnabled", true);
        // The default of 128 blocks is 8 chunks of 16 blocks; the range runs from 2 to 32 chunks.
        // The search-region counts elsewhere in this class are multiplied by this width.
        infestationRegionSize = b.comment(
                "Horizontal size in blocks of one persistent infestation region.")
                .defineInRange("infestationRegionSize", 128, 32, 512);
        // At the default of 2 per day, an inactive region at 42 infestation takes 12 Minecraft
        // days to fall to 18, assuming decay is its only change.
        infestationDecayPerDay = b.comment(
                "Passive infestation lost per Minecraft day in inactive regions.")
                .defineInRange("infestationDecayPerDay", 2.0D, 0.0D, 50.0D);
        // The default of 0.055 is much smaller than the kill reduction, so infestation builds only
        // from sustained, repeated noise.
        infestationNoiseGain = b.comment(
                "How strongly loud repeated activity feeds long-term infestation.")
                .defineInRange("infestationNoiseGain", 0.055D, 0.0D, 2.0D);
        // At the default of 0.85, twenty kills remove 17 infestation points, which is enough to
        // drop a region from 42 to 25.
        infestationKillReduction = b.comment(
                "Long-term infestation removed when a player kills an infected.")
                .defineInRange("infestationKillReduction", 0.85D, 0.0D, 20.0D);
        infestationHotspotsEnabled = b.comment(
                "Turns persistent regional infestation into staged local hotspots (Dormant, Active, Established, Overrun) "
                + "that affect Director pressure and can be suppressed by clearing and keeping a region quiet.")
                .define("infestationHotspotsEnabled", true);
        // The default of 100 ticks is one pass every 5 seconds. The range runs from 1 second to 1
        // minute.
        hotspotEvaluationIntervalTicks = b.comment(
                "Ticks between hotspot evaluations around participating players. Evaluation only inspects loaded regional state and does not force chunk loads.")
                .defineInRange("hotspotEvaluationIntervalTicks", 100, 20, 1200);
        // With 20 distinct player regions and the default budget of 8, one full sweep takes 3
        // passes (8, 8, then 4), which is about 15 seconds at the default interval.
        hotspotEvaluationRegionBudget = b.comment(
                "Maximum unique player regions reconciled per hotspot pass before adaptive-performance scaling. Extra regions are processed round-robin on later passes instead of causing one large entity-query spike.")
                .defineInRange("hotspotEvaluationRegionBudget", 8, 1, 64);
        // With the defaults of 18, 42 and 72, a region at infestation 50 counts as Established,
        // and a region at 17 stays Dormant.
        hotspotActiveThreshold = b.comment(
                "Regional infestation required for an Active hotspot.")
                .defineInRange("hotspotActiveThreshold", 18.0D, 1.0D, 95.0D);
        hotspotEstablishedThreshold = b.comment(
                "Regional infestation required for an Established hotspot. Keep this above hotspotActiveThreshold.")
                .defineInRange("hotspotEstablishedThreshold", 42.0D, 2.0D, 98.0D);
        hotspotOverrunThreshold = b.comment(
                "Regional infestation required for an Overrun hotspot. Keep this above hotspotEstablishedThreshold.")
                .defineInRange("hotspotOverrunThreshold", 72.0D, 3.0D, 100.0D);
        // At the default of 6, an Established region with a threshold of 42 must fall below 36
        // before cleanup time starts to build.
        hotspotRegressionHysteresis = b.comment(
                "How far below the current stage threshold infestation must fall before cleanup time can accumulate. Prevents stage flicker near a threshold.")
                .defineInRange("hotspotRegressionHysteresis", 6.0D, 0.0D, 30.0D);
        // At the default of 90 seconds, the conditions must hold through about 18 evaluation
        // passes at the default 5-second interval.
        hotspotCleanupHoldSeconds = b.comment(
                "Seconds a hotspot must remain below its infestation threshold, under the infected-count cap and quiet enough before it regresses one stage.")
                .defineInRange("hotspotCleanupHoldSeconds", 90, 5, 1800);
        // The default of 4 tolerates a few stragglers. Setting 0 requires the region to have no
        // loaded infected at all while cleanup builds.
        hotspotCleanupMaxInfected = b.comment(
                "Maximum loaded infected inside the infestation region while cleanup progress may accumulate.")
                .defineInRange("hotspotCleanupMaxInfected", 4, 0, 64);
        hotspotCleanupMaxActivity = b.comment(
                "Maximum short-term regional activity while cleanup progress may accumulate. Loud fighting resets the hold even if infestation has already fallen.")
                .defineInRange("hotspotCleanupMaxActivity", 6.0D, 0.0D, 100.0D);
        // At the default of 4, an Established region that regresses at infestation 35 drops to 31,
        // which leaves a margin below the threshold it just left.
        hotspotCleanupCompletionInfestationReduction = b.comment(
                "Extra infestation removed when sustained cleanup successfully regresses a hotspot stage. Keeps a freshly suppressed stage from immediately bouncing back.")
                .defineInRange("hotspotCleanupCompletionInfestationReduction", 4.0D, 0.0D, 25.0D);
        // All three stage multipliers have a floor of 1.0, so no stage can lower Director
        // pressure. The defaults rise from 1.08 through 1.18 to 1.32.
        hotspotActiveSpawnPressureMultiplier = b.comment(
                "Director spawn-pressure multiplier while standing in an Active hotspot. Regional population reserves still cap real bodies.")
                .defineInRange("hotspotActiveSpawnPressureMultiplier", 1.08D, 1.0D, 2.5D);
        hotspotEstablishedSpawnPressureMultiplier = b.comment(
                "Director spawn-pressure multiplier in an Established hotspot.")
                .defineInRange("hotspotEstablishedSpawnPressureMultiplier", 1.18D, 1.0D, 3.0D);
        hotspotOverrunSpawnPressureMultiplier = b.comment(
                "Director spawn-pressure multiplier in an Overrun hotspot.")
                .defineInRange("hotspotOverrunSpawnPressureMultiplier", 1.32D, 1.0D, 4.0D);
        // The group-size multipliers cover only Established and Overrun; Active hotspots keep the
        // normal group size.
        hotspotEstablishedGroupSizeMultiplier = b.comment(
                "Normal Director group-size multiplier in Established hotspots.")
                .defineInRange("hotspotEstablishedGroupSizeMultiplier", 1.10D, 1.0D, 2.5D);
        hotspotOverrunGroupSizeMultiplier = b.comment(
                "Normal Director group-size multiplier in Overrun hotspots.")
                .defineInRange("hotspotOverrunGroupSizeMultiplier", 1.22D, 1.0D, 3.0D);
        hotspotAmbientCluesEnabled = b.comment(
                "Enables subtle local atmosphere and entry warnings in Established/Overrun infestation hotspots. "
                + "These clues never reveal exact infected positions.")
                .define("hotspotAmbientCluesEnabled", true);
        hotspotDynamicPressureEnabled = b.comment(
                "Derives a short-term hotspot pressure state from recent regional activity plus the persistent hotspot stage. "
                + "This lets noise/fighting stir an entrenched region without creating another population or save layer.")
                .define("hotspotDynamicPressureEnabled", true);
        // At the default of 10, Active contributes 10 virtual points, Established 20 and Overrun
        // 30.
        hotspotPressureStageActivityBonus = b.comment(
                "Virtual recent-activity points contributed by each hotspot stage when calculating dynamic pressure. "
                + "Active gets 1x, Established 2x and Overrun 3x this value.")
                .defineInRange("hotspotPressureStageActivityBonus", 10.0D, 0.0D, 40.0D);
        // With the defaults, an Established region (20 stage points) with 15 points of real
        // activity scores 35. That falls between the agitated (30) and frenzy (60) thresholds, so
        // it reads AGITATED.
        hotspotPressureStirredThreshold = b.comment(
                "Dynamic hotspot pressure score required for STIRRED.")
                .defineInRange("hotspotPressureStirredThreshold", 10.0D, 0.0D, 100.0D);
        // The default of 30 equals Overrun's stage contribution at the default bonus, so an
        // Overrun region can reach this level on stage points alone.
        hotspotPressureAgitatedThreshold = b.comment(
                "Dynamic hotspot pressure score required for AGITATED. Keep above the stirred threshold.")
                .defineInRange("hotspotPressureAgitatedThreshold", 30.0D, 0.0D, 100.0D);
        // Each pressure threshold has its own 0..100 range, so the order of stirred, agitated and
        // frenzy depends on the values written in the file.
        hotspotPressureFrenzyThreshold = b.comment(
                "Dynamic hotspot pressure score required for FRENZY. Keep above the agitated threshold.")
                .defineInRange("hotspotPressureFrenzyThreshold", 60.0D, 0.0D, 100.0D);
        // This is the bonus at a pressure of 100. A value of 0 keeps dynamic pressure from
        // touching spawn rates while its other effects stay.
        hotspotPressureMaxSpawnBonus = b.comment(
                "Maximum extra Director spawn-pressure fraction at 100 dynamic pressure. 0.20 means up to +20% on top "
                + "of the hotspot stage multiplier; conserved regional population still caps bodies.")
                .defineInRange("hotspotPressureMaxSpawnBonus", 0.20D, 0.0D, 1.5D);
        // The three maximum multipliers below have a floor of 1.0, so a stirred hotspot can
        // strengthen scent response, siege work and weak-point focus but never weaken them.
        hotspotPressureMaxScentMultiplier = b.comment(
                "Maximum multiplier applied to bait/corpse scent response inside a fully stirred hotspot. "
                + "This affects investigation radius/response budget, not survivor invisibility or sound.")
                .defineInRange("hotspotPressureMaxScentMultiplier", 1.35D, 1.0D, 3.0D);
        hotspotPressureMaxSiegeWorkMultiplier = b.comment(
                "Maximum Brute siege-work multiplier in a fully stirred hotspot. All existing breach policy, hardness, "
                + "mutation-budget and protection checks still apply.")
                .defineInRange("hotspotPressureMaxSiegeWorkMultiplier", 1.28D, 1.0D, 2.5D);
        hotspotPressureMaxWeakPointFocusMultiplier = b.comment(
                "Maximum multiplier for the damaged-fortification preference while selecting weak points in a fully "
                + "stirred hotspot. It changes focus, not which blocks are legal to breach.")
                .defineInRange("hotspotPressureMaxWeakPointFocusMultiplier", 1.40D, 1.0D, 3.0D);
        crisisEventsEnabled = b.comment(
                "Enables local Last Stand crises that emerge only from already-established hotspot pressure. "
                + "Crises concentrate existing simulation pressure and never create a separate infected population.")
                .define("crisisEventsEnabled", true);
        // The default of 40 ticks is one evaluation every 2 seconds. It is slower than the
        // 5-second hotspot pass only in the sense that each is configured separately.
        crisisEvaluationIntervalTicks = b.comment(
                "Ticks between lightweight crisis evaluations. Active-event regional entity counts are only sampled at this cadence.")
                .defineInRange("crisisEvaluationIntervalTicks", 40, 20, 400);
        // "At least AGITATED" ties this to hotspotPressureAgitatedThreshold, which defaults to 30.
        // The default hold of 45 seconds must pass without the gates failing.
        crisisTriggerHoldSeconds = b.comment(
                "Seconds an Established/Overrun region must remain at least AGITATED and above the activity/population gates "
                + "before a natural crisis begins.")
                .defineInRange("crisisTriggerHoldSeconds", 45, 5, 600);
        // The default of 26 sits just below the agitated pressure default of 30, so activity
        // alone, without stage points, can fall short of both.
        crisisTriggerActivity = b.comment(
                "Minimum short-term regional activity required while building toward a natural Last Stand crisis.")
                .defineInRange("crisisTriggerActivity", 26.0D, 0.0D, 100.0D);
        // Counted in reserve bodies. The default of 12 is about an eighth of the default regional
        // capacity of 96.
        crisisMinimumRegionalPopulation = b.comment(
                "Minimum conserved regional reserve required to naturally begin a crisis. Prevents cleared sectors from manufacturing a siege out of nothing.")
                .defineInRange("crisisMinimumRegionalPopulation", 12, 0, 256);
        crisisWarningSeconds = b.comment(
                "Warning lead time before a crisis enters its Assault phase.")
                .defineInRange("crisisWarningSeconds", 22, 3, 180);
        // At the defaults, the crisis moves to Breakpoint at the earlier of two points: half of
        // the containment target met, or 95 seconds of Assault.
        crisisAssaultBeforeBreakpointSeconds = b.comment(
                "Maximum Assault time before the crisis enters Breakpoint even if survivors have not yet reached half of the containment target.")
                .defineInRange("crisisAssaultBeforeBreakpointSeconds", 95, 15, 600);
        crisisMinimumBreakpointSeconds = b.comment(
                "Minimum time spent in Breakpoint before the event may resolve. Prevents a pre-bank of kills from ending the final push instantly.")
                .defineInRange("crisisMinimumBreakpointSeconds", 18, 0, 180);
        // At the defaults, warning (22 seconds) plus the longest Assault (95 seconds) reaches
        // Breakpoint by 117 seconds, which leaves at least 183 seconds before the 300-second cap.
        crisisMaxDurationSeconds = b.comment(
                "Hard maximum duration of one crisis. Reaching it disperses the concentrated pressure without granting the containment reward.")
                .defineInRange("crisisMaxDurationSeconds", 300, 60, 1800);
        // At the default of 55 seconds, a survivor who steps out briefly and returns within that
        // time keeps the crisis alive.
        crisisAbandonSeconds = b.comment(
                "Seconds with no participating survivor in the crisis region before the encounter is abandoned and put on cooldown.")
                .defineInRange("crisisAbandonSeconds", 55, 10, 600);
        crisisFeedbackIntervalSeconds = b.comment(
                "Seconds between compact action-bar progress updates during an active crisis.")
                .defineInRange("crisisFeedbackIntervalSeconds", 15, 3, 120);
        // Counted in Minecraft minutes, whether the crisis ended or was abandoned.
        crisisCooldownMinutes = b.comment(
                "Minecraft minutes before the same region may naturally host another crisis after one ends or is abandoned.")
                .defineInRange("crisisCooldownMinutes", 18, 1, 240);
        // With the defaults, three survivors in an Overrun hotspot face 14 + 2 × 4 + 5 = 27, while
        // a lone survivor in an Established hotspot faces 14, before any cap from reserves.
        crisisBaseKillTarget = b.comment(
                "Base infected containment target for a Last Stand. Existing loaded bodies plus conserved regional reserve cap the target when regional population is enabled.")
                .defineInRange("crisisBaseKillTarget", 14, 1, 128);
        crisisExtraKillsPerPlayer = b.comment(
                "Additional containment target for each participating survivor beyond the first.")
                .defineInRange("crisisExtraKillsPerPlayer", 4, 0, 64);
        crisisOverrunBonusKills = b.comment(
                "Extra containment target when a crisis begins in an Overrun hotspot.")
                .defineInRange("crisisOverrunBonusKills", 5, 0, 64);
        // The kill target alone does not end a crisis: at the default, more than 5 loaded infected
        // still left in the region holds off containment.
        crisisResolveMaxLocalInfected = b.comment(
                "Maximum loaded infected remaining in the crisis region when the kill target has been met for successful containment.")
                .defineInRange("crisisResolveMaxLocalInfected", 5, 0, 64);
        // This reduction is applied once, on success, on top of the per-kill reduction set by
        // infestationKillReduction.
        crisisSuccessInfestationReduction = b.comment(
                "Extra persistent infestation removed from the region after a successful Last Stand, on top of the normal per-kill reductions.")
                .defineInRange("crisisSuccessInfestationReduction", 5.0D, 0.0D, 30.0D);
        crisisConvergeRoamingHorde = b.comment(
                "Lets the warning phase redirect one already-existing fully abstract roaming horde toward the crisis if it is close enough. "
                + "No new horde is created by this option.")
                .define("crisisConvergeRoamingHorde", true);
        // The default of 720 blocks is about 5.6 regions at the default region width of 128
        // blocks, and about a third of the default radio range.
        crisisHordeRedirectRange = b.comment(
                "Maximum distance at which an existing fully abstract roaming horde may be redirected toward a new crisis.")
                .defineInRange("crisisHordeRedirectRange", 720.0D, 64.0D, 2048.0D);
        // Each Assault value is paired with a larger Breakpoint default just below it: spawn
        // pressure goes from 1.24 to 1.42 and group size from 1.10 to 1.22.
        crisisAssaultSpawnMultiplier = b.comment(
                "Director spawn-pressure multiplier during the Assault phase. Regional population and local/global caps remain authoritative.")
                .defineInRange("crisisAssaultSpawnMultiplier", 1.24D, 1.0D, 3.0D);
        crisisBreakpointSpawnMultiplier = b.comment(
                "Director spawn-pressure multiplier during the Breakpoint phase.")
                .defineInRange("crisisBreakpointSpawnMultiplier", 1.42D, 1.0D, 4.0D);
        crisisAssaultGroupMultiplier = b.comment(
                "Normal Director group-size multiplier during Assault.")
                .defineInRange("crisisAssaultGroupMultiplier", 1.10D, 1.0D, 2.5D);
        crisisBreakpointGroupMultiplier = b.comment(
                "Normal Director group-size multiplier during Breakpoint.")
                .defineInRange("crisisBreakpointGroupMultiplier", 1.22D, 1.0D, 3.0D);
        // The special, siege and weak-point multipliers apply only at Breakpoint; none of them has
        // an Assault counterpart in this class.
        crisisBreakpointSpecialMultiplier = b.comment(
                "Maximum special-infected weight multiplier at Breakpoint. Local special caps and progression locks still win.")
                .defineInRange("crisisBreakpointSpecialMultiplier", 1.28D, 1.0D, 2.5D);
        crisisBreakpointSiegeMultiplier = b.comment(
                "Maximum legal Brute breach-work multiplier at Breakpoint. This never bypasses protection, hardness or mutation-budget checks.")
                .defineInRange("crisisBreakpointSiegeMultiplier", 1.18D, 1.0D, 2.0D);
        crisisBreakpointWeakPointMultiplier = b.comment(
                "Maximum extra focus on already-valid weak points during Breakpoint. It does not make new blocks breachable.")
                .defineInRange("crisisBreakpointWeakPointMultiplier", 1.22D, 1.0D, 2.5D);
        bloodTrackingEnabled = b.comment(
                "Bleeding survivors leave short-lived scent nodes that specialized infected can track.")
                .define("bloodTrackingEnabled", true);
        // A base value in seconds, which the rain and suppressant multipliers below scale down.
        bloodTrailLifetimeSeconds = b.comment(
                "Base lifetime of one blood/scent node.")
                .defineInRange("bloodTrailLifetimeSeconds", 75, 10, 600);
        // The default of 30 ticks is 1.5 seconds. A survivor who keeps walking and bleeding has at
        // most about 50 nodes alive at once (75 ÷ 1.5) at the default lifetime.
        bloodTrailDropIntervalTicks = b.comment(
                "Minimum time between scent nodes while a bleeding survivor moves.")
                .defineInRange("bloodTrailDropIntervalTicks", 30, 5, 200);
        // At the default of 0.35, a 75-second node reached by rain lasts about 26 seconds.
        rainBloodTrailLifetimeMultiplier = b.comment(
                "Scent lifetime multiplier when rain reaches the node. 0.35 means rain erases trails much faster.")
                .defineInRange("rainBloodTrailLifetimeMultiplier", 0.35D, 0.05D, 1.0D);
        enableTrackers = b.comment(
                "Enables the Tracker infected archetype, specialized in following blood trails.")
                .define("enableTrackers", true);
        // At the default of 0.045, about one in 22 eligible special spawns becomes a Tracker. The
        // ceiling of 0.60 keeps Trackers from taking over special spawns.
        trackerSpawnChance = b.comment(
                "Base chance for eligible special spawns to become Trackers.")
                .defineInRange("trackerSpawnChance", 0.045D, 0.0D, 0.60D);
        // Counted in apocalypse days. The ceiling of 10000 effectively allows natural Trackers to
        // be pushed out of reach.
        trackerMinimumDay = b.comment(
                "Earliest apocalypse day on which Trackers can naturally appear.")
                .defineInRange("trackerMinimumDay", 6, 1, 10000);
        // A value of 0 stops local natural Tracker spawns while leaving the archetype enabled.
        maxLocalTrackers = b.comment(
                "Maximum Trackers around one spawn area.")
                .defineInRange("maxLocalTrackers", 3, 0, 32);
        trackerScentSenseRadius = b.comment(
                "Maximum radius in which a Tracker searches for fresh scent nodes.")
                .defineInRange("trackerScentSenseRadius", 56, 8, 160);
        // At the default of 16 blocks, the pack signal reaches much less far than the 56-block
        // scent search. A value of 0 turns the pull off.
        trackerPackSignalRadius = b.comment(
                "Radius in which a Tracker can pull nearby idle infected toward scent evidence it has successfully followed.")
                .defineInRange("trackerPackSignalRadius", 16, 0, 48);
        scentBaitEnabled = b.comment(
                "Enables throwable scent bait. Bait is a smell distraction, not an acoustic event, and does not fabricate gunfire/noise evidence.")
                .define("scentBaitEnabled", true);
        scentBaitDurationSeconds = b.comment(
                "Seconds a deployed scent bait remains chemically attractive before fading.")
                .defineInRange("scentBaitDurationSeconds", 55, 5, 300);
        // Ordinary infected use this radius as given; Trackers use it multiplied by the factor
        // below.
        scentBaitRadius = b.comment(
                "Base radius in which idle infected can smell deployed scent bait.")
                .defineInRange("scentBaitRadius", 28.0D, 4.0D, 96.0D);
        // At the defaults, a Tracker smells bait at 28 × 1.65 = 46.2 blocks, against 28 for
        // ordinary infected.
        scentBaitTrackerRadiusMultiplier = b.comment(
                "Tracker smell multiplier for bait. Trackers are deliberately more vulnerable to scent deception than ordinary infected.")
                .defineInRange("scentBaitTrackerRadiusMultiplier", 1.65D, 1.0D, 4.0D);
        corpseScentEnabled = b.comment(
                "Allows fresh non-infected living-entity deaths to leave a short-lived corpse scent that idle infected may investigate.")
                .define("corpseScentEnabled", true);
        corpseScentDurationSeconds = b.comment(
                "Seconds a fresh corpse scent remains readable. No corpse entity is created; only ephemeral scent evidence is simulated.")
                .defineInRange("corpseScentDurationSeconds", 45, 5, 300);
        // At the defaults, ordinary infected notice a corpse within 20 blocks and Trackers within
        // 27 (20 × 1.35), for 45 seconds.
        corpseScentRadius = b.comment(
                "Base radius in which ordinary infected can notice fresh corpse scent.")
                .defineInRange("corpseScentRadius", 20.0D, 4.0D, 80.0D);
        corpseScentTrackerRadiusMultiplier = b.comment(
                "Tracker smell multiplier for corpse scent.")
                .defineInRange("corpseScentTrackerRadiusMultiplier", 1.35D, 1.0D, 4.0D);
        maxScentAttractorNodes = b.comment(
                "Maximum simultaneous bait/corpse scent attractors retained per dimension. Blood breadcrumbs use a separate bounded pool.")
                .defineInRange("maxScentAttractorNodes", 96, 8, 512);
        // With the maximum of 96 attractors and the default budget of 12, a full sweep of every
        // attractor takes 8 scent updates.
        scentAttractorPulseBudget = b.comment(
                "Maximum static scent attractors evaluated each scent update. This keeps corpse-heavy areas from causing large entity-query spikes.")
                .defineInRange("scentAttractorPulseBudget", 12, 1, 64);
        // With the default budget, one scent update redirects at most 12 × 10 = 120 infected.
        scentAttractorMaxAlertsPerPulse = b.comment(
                "Maximum idle infected one static scent attractor can redirect during one evaluation.")
                .defineInRange("scentAttractorMaxAlertsPerPulse", 10, 1, 64);
        odorSuppressantEnabled = b.comment(
                "Enables Odor Suppressant: temporary counter-scent that weakens new blood trails and chemically dampens the user's recent existing trail.")
                .define("odorSuppressantEnabled", true);
        odorSuppressantDurationSeconds = b.comment(
                "Duration of one Odor Suppressant application.")
                .defineInRange("odorSuppressantDurationSeconds", 90, 10, 600);
        // At the default of 0.18, a new node that would have had strength 50 gets 9.
        odorSuppressantScentMultiplier = b.comment(
                "Multiplier applied to blood-scent strength while suppressed. 0.18 means new trail evidence is only 18% as strong.")
                .defineInRange("odorSuppressantScentMultiplier", 0.18D, 0.0D, 1.0D);
        // At the default of 2.2, the 30-tick spacing becomes 66 ticks, which roughly halves the
        // number of new nodes per distance walked.
        odorSuppressantTrailIntervalMultiplier = b.comment(
                "Multiplier applied to breadcrumb spacing while Odor Suppressant is active. Higher values leave fewer scent nodes.")
                .defineInRange("odorSuppressantTrailIntervalMultiplier", 2.2D, 1.0D, 8.0D);
        // At the default of 0.35, an existing node with 60 seconds left is cut to 21. This happens
        // once, when the suppressant is applied.
        odorSuppressantOldTrailRemainingMultiplier = b.comment(
                "When suppressant is applied, remaining lifetime of that survivor's existing blood trail is multiplied by this value.")
                .defineInRange("odorSuppressantOldTrailRemainingMultiplier", 0.35D, 0.0D, 1.0D);
        noiseMakerEnabled = b.comment(
                "Enables the throwable Makeshift Noise Maker distraction item.")
                .define("noiseMakerEnabled", true);
        // Counted in seconds after impact. The pulse spacing inside that time is not set in this
        // class.
        noiseMakerPulseSeconds = b.comment(
                "How long a Noise Maker keeps producing attraction pulses after impact.")
                .defineInRange("noiseMakerPulseSeconds", 16, 3, 120);
        // The default of 72 blocks is much wider than the default bait radius of 28, since noise
        // and scent are separate distractions.
        noiseMakerRadius = b.comment(
                "Base attraction radius of a deployed Noise Maker.")
                .defineInRange("noiseMakerRadius", 72.0D, 12.0D, 256.0D);
        emergencyRadioEnabled = b.comment(
                "Enables the Emergency Radio, which reports approximate nearby roaming-horde movement.")
                .define("emergencyRadioEnabled", true);
        // The default of 2200 blocks is about 17 regions at the default region width of 128
        // blocks.
        emergencyRadioRange = b.comment(
                "Maximum detection range of the Emergency Radio. Reports remain intentionally approximate.")
                .defineInRange("emergencyRadioRange", 2200, 128, 10000);
        migrationCorridorsEnabled = b.comment(
                "Persists long-lived region-level evidence of where roaming hordes have crossed the world.")
                .define("migrationCorridorsEnabled", true);
        // At the default of 8 per day, corridor pressure of 40 fades in 5 Minecraft days with no
        // fresh crossings.
        migrationCorridorDecayPerDay = b.comment(
                "Migration-corridor pressure lost per Minecraft day. Lower values make old horde routes remain readable longer.")
                .defineInRange("migrationCorridorDecayPerDay", 8.0D, 0.0D, 50.0D);
        // A probability from 0 to 1. At the default of 0.28, about one eligible route choice in
        // four follows a nearby corridor.
        migrationCorridorRouteInfluence = b.comment(
                "Chance that an abstract horde follows a nearby established migration corridor after recent survivor activity has been considered.")
                .defineInRange("migrationCorridorRouteInfluence", 0.28D, 0.0D, 1.0D);
        migrationFieldCluesEnabled = b.comment(
                "Allows survivors to occasionally notice environmental signs when physically crossing a strong migration corridor.")
                .define("migrationFieldCluesEnabled", true);
        hordeTrailEvidenceEnabled = b.comment(
                "Stores short-lived coarse trail evidence from real persistent-horde movement. Survey tools read historical evidence only, never live horde coordinates.")
                .define("hordeTrailEvidenceEnabled", true);
        // At the default of 48 blocks, one infestation region at the default width of 128 holds a
        // little under three trail cells along each axis.
        hordeTrailCellSize = b.comment(
                "Horizontal size, in blocks, of one short-lived horde-trail evidence cell. Smaller values give finer tracking but create more saved cells.")
                .defineInRange("hordeTrailCellSize", 48, 16, 128);
        // Counted in real-time minutes, unlike the corridor decay, which is counted in Minecraft
        // days.
        hordeTrailLifetimeMinutes = b.comment(
                "Base real-time minutes that fresh horde-trail evidence remains readable in dry weather.")
                .defineInRange("hordeTrailLifetimeMinutes", 14, 2, 120);
        // At the default of 8, a persistent horde of 7 leaves no readable trail.
        hordeTrailMinimumPopulation = b.comment(
                "Minimum persistent horde population required to leave readable trail evidence.")
                .defineInRange("hordeTrailMinimumPopulation", 8, 2, 256);
        // At the default of 0.48, the 14-minute base lifetime drops to about 6.7 minutes in rain.
        hordeTrailRainLifetimeMultiplier = b.comment(
                "Trail lifetime multiplier while raining. Rain and storms make recent passage harder to read.")
                .defineInRange("hordeTrailRainLifetimeMultiplier", 0.48D, 0.10D, 1.0D);
        hordeTrailFieldCluesEnabled = b.comment(
                "Allows subtle local particles/action-bar clues when the survivor physically crosses fresh horde-trail evidence.")
                .define("hordeTrailFieldCluesEnabled", true);
        noiseMakerCounterIntelEnabled = b.comment(
                "Makes deployed Noise Makers intentionally leave a deceptive survivor footprint for persistent hordes to investigate after the sound ends.")
                .define("noiseMakerCounterIntelEnabled", true);
        // Applied only when counter-intelligence is enabled. At the default of 1.45, a pulse that
        // would add 10 footprint adds 14.5.
        noiseMakerCounterIntelFootprintMultiplier = b.comment(
                "Extra survivor-footprint multiplier applied to Noise Maker pulses when counter-intelligence is enabled.")
                .defineInRange("noiseMakerCounterIntelFootprintMultiplier", 1.45D, 0.0D, 4.0D);
        fieldSurveyKitEnabled = b.comment(
                "Enables the Field Survey Kit, an analog tool that reads only local infestation, activity and migration evidence.")
                .define("fieldSurveyKitEnabled", true);
        // At the default of 8 seconds, a survivor gets at most about seven readings per minute.
        fieldSurveyCooldownSeconds = b.comment(
                "Cooldown between Field Survey Kit readings.")
                .defineInRange("fieldSurveyCooldownSeconds", 8, 1, 120);
        territorialDynamicsEnabled = b.comment(
                "Enables regional territorial consequences derived from horde traffic, infestation, recent activity and infected presence.")
                .define("territorialDynamicsEnabled", true);
        // A probability from 0 to 0.9. At the default of 0.22, about one suitable arrival in five
        // becomes a rest stop.
        hordeRestChance = b.comment(
                "Base chance that an abstract horde pauses in a suitable low-activity infested region after reaching a destination.")
                .defineInRange("hordeRestChance", 0.22D, 0.0D, 0.9D);
        hordeRestMinutes = b.comment(
                "Base duration in Minecraft minutes of a persistent horde rest/staging stop.")
                .defineInRange("hordeRestMinutes", 4, 1, 30);
        // At the default of 8 minutes, presence pressure of 40 falls to 20 after 8 Minecraft
        // minutes and to 10 after 16.
        territoryPresenceHalfLifeMinutes = b.comment(
                "Half-life in Minecraft minutes of persistent horde-presence pressure in a region.")
                .defineInRange("territoryPresenceHalfLifeMinutes", 8.0D, 1.0D, 60.0D);
        // At the default of 18 per day, depletion of 36 recovers in 2 Minecraft days after the
        // hordes leave.
        territoryDepletionRecoveryPerDay = b.comment(
                "How much regional depletion recovers per Minecraft day after hordes move on.")
                .defineInRange("territoryDepletionRecoveryPerDay", 18.0D, 0.0D, 100.0D);
        // At the default of 0.65, territorial state carries about two thirds of its full weight on
        // spawn pressure.
        territorySpawnPressureInfluence = b.comment(
                "How strongly territorial state affects normal Director spawn pressure. 0 disables the gameplay effect while retaining tracking.")
                .defineInRange("territorySpawnPressureInfluence", 0.65D, 0.0D, 1.0D);
        territoryFieldCluesEnabled = b.comment(
                "Allows subtle field observations when entering staging, depleted or hot territorial regions.")
                .define("territoryFieldCluesEnabled", true);
        intelligenceJournalEnabled = b.comment(
                "Enables the physical Field Intelligence Journal used to retain observed radio contacts, surveys and manual route markers.")
                .define("intelligenceJournalEnabled", true);
        // Counted per journal item. At the default of 48, adding a 49th entry drops the oldest
        // one.
        intelligenceJournalCapacity = b.comment(
                "Maximum observation/marker entries stored inside one journal item. Oldest entries are discarded first.")
                .defineInRange("intelligenceJournalCapacity", 48, 8, 256);
        journalAutoRecordRadio = b.comment(
                "Automatically records Emergency Radio contacts/world events when the survivor carries an Intelligence Journal.")
                .define("journalAutoRecordRadio", true);
        journalAutoRecordSurvey = b.comment(
                "Automatically records local Field Survey Kit readings when the survivor carries an Intelligence Journal.")
                .define("journalAutoRecordSurvey", true);
        // Counted in real-time minutes. At the default of 30, a contact seen 31 minutes ago no
        // longer warns a route.
        journalContactWarningMaxAgeMinutes = b.comment(
                "Maximum age, in real-time minutes, of an observed radio contact that may still warn a journal evacuation route. "
                + "The route planner never queries live horde positions.")
                .defineInRange("journalContactWarningMaxAgeMinutes", 30, 1, 240);
        survivorFootprintEnabled = b.comment(
                "Enables coarse persistent survivor-footprint evidence created by actual survivor activity. "
                + "Hordes never receive live player coordinates from this system.")
                .define("survivorFootprintEnabled", true);
        // At the default of 36 minutes, a footprint of 44 falls to 22 after 36 minutes and to 11
        // after 72, ignoring any new gain.
        survivorFootprintHalfLifeMinutes = b.comment(
                "Real-time half-life, in minutes, of regional survivor footprint. Staying quiet lets a previously exposed base gradually go dark.")
                .defineInRange("survivorFootprintHalfLifeMinutes", 36.0D, 2.0D, 240.0D);
        survivorFootprintNoiseGain = b.comment(
                "Global multiplier applied to footprint gained from survivor noise/work such as gunfire, explosions and construction.")
                .defineInRange("survivorFootprintNoiseGain", 1.0D, 0.0D, 4.0D);
        // At the defaults, an hour of steady occupancy gives 120 samples of 0.12, adding up to
        // 14.4 before decay is counted.
        survivorFootprintPresenceGain = b.comment(
                "Small footprint added per sustained-presence sample. Travel leaves little trace; repeatedly occupying one region accumulates evidence.")
                .defineInRange("survivorFootprintPresenceGain", 0.12D, 0.0D, 2.0D);
        survivorFootprintPresenceIntervalSeconds = b.comment(
                "Seconds between quiet survivor-presence samples used by the footprint system.")
                .defineInRange("survivorFootprintPresenceIntervalSeconds", 30, 5, 300);
        // At the default of 22, a region with a footprint of 44 drops out of reach after one
        // 36-minute half-life, given no new gain.
        survivorFootprintDiscoveryThreshold = b.comment(
                "Minimum regional footprint required before an abstract horde can plausibly discover survivor evidence there.")
                .defineInRange("survivorFootprintDiscoveryThreshold", 22.0D, 1.0D, 100.0D);
        // At the default of 3 regions of 128 blocks, a scout pass reaches about 384 blocks in each
        // direction, far less than the destination search.
        survivorFootprintDiscoverySearchRegions = b.comment(
                "How many coarse infestation regions around an abstract horde may be inspected for survivor evidence during a scout pass.")
                .defineInRange("survivorFootprintDiscoverySearchRegions", 3, 1, 8);
        // At the default of 45 seconds, one horde runs at most about 80 checks per hour.
        survivorFootprintScoutScanSeconds = b.comment(
                "Minimum seconds between off-screen footprint discovery checks for the same persistent horde.")
                .defineInRange("survivorFootprintScoutScanSeconds", 45, 10, 600);
        // This is a base scale from 0 to 1. A value of 0 keeps hordes from discovering survivor
        // footprints while the evidence is still recorded.
        survivorFootprintDiscoveryChance = b.comment(
                "Base probability scale used when a horde evaluates discoverable survivor evidence. "
                + "Stronger/fresher evidence and tracker-heavy groups improve the final chance.")
                .defineInRange("survivorFootprintDiscoveryChance", 0.42D, 0.0D, 1.0D);
        // At the default of 12 minutes, a lead with no fresh evidence found within that time is
        // dropped.
        survivorFootprintLeadMemoryMinutes = b.comment(
                "How long a horde remembers a discovered survivor sector without finding fresh evidence before the lead is discarded.")
                .defineInRange("survivorFootprintLeadMemoryMinutes", 12, 1, 120);

        // No push in this constructor matches this pop. It closes a section that was already open
        // when the constructor's own pushes began, so the calling setup and super(b) must leave
        // exactly that section open.
        b.pop();
    }
}
