/*
 * Registers the noise, firearm, LRTactical, medical, datapack-override and infected-sound settings
 * on a ForgeConfigSpec.Builder, and keeps one typed handle per setting in a final field. The
 * constructor first lets RuntimeConfigValues register its own entries. It then opens a "noise"
 * section that wraps every entry defined here, with two nested sections for the optional TaCZ
 * addons and the optional overhauls. Each define or defineInRange call fixes a key, a default and,
 * for numbers, an inclusive range, and the comment() chained before it becomes that key's
 * description in the generated TOML file. Values are read through each handle's get() once the
 * spec built from this builder has been loaded.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Shares one builder with RuntimeConfigValues. Because the constructor is protected, instances
 * come only from subclasses or from code in the same package. Every field is final and the
 * compiler requires each to be assigned exactly once in the constructor, so a new field added
 * without its define call will not compile.
 */
public class IntegrationConfigValues extends RuntimeConfigValues {
    /**
     * These two handles sit directly under the noise section, so their file paths are
     * noise.noiseSystemEnabled and noise.maxQueuedNoises.
     */
    public final ForgeConfigSpec.BooleanValue noiseSystemEnabled;
    public final ForgeConfigSpec.IntValue maxQueuedNoises;
    /**
     * The fixed-radius TaCZ values. Their descriptions call them the legacy fallback used when
     * evaluated acoustics are off or unavailable; the evaluated-* fields further down bound TaCZ's
     * own sound distance instead.
     */
    public final ForgeConfigSpec.DoubleValue taczGunshotRadius;
    public final ForgeConfigSpec.DoubleValue taczGunshotIntensity;
    public final ForgeConfigSpec.DoubleValue taczSuppressedRadiusMultiplier;
    public final ForgeConfigSpec.DoubleValue taczSuppressedIntensityMultiplier;
    public final ForgeConfigSpec.BooleanValue taczUseEvaluatedAcoustics;
    public final ForgeConfigSpec.DoubleValue taczEvaluatedRangeMultiplier;
    public final ForgeConfigSpec.DoubleValue taczEvaluatedMinRadius;
    public final ForgeConfigSpec.DoubleValue taczEvaluatedMaxRadius;
    /**
     * The addon handles from here through taczTweaksWarnMagazineConflict live one level deeper,
     * under noise.optional_tacz_ecosystem, even though they are declared in the same flat list as
     * the fields around them.
     */
    public final ForgeConfigSpec.BooleanValue turretTaczIntegrationEnabled;
    public final ForgeConfigSpec.BooleanValue turretTaczGunfireIntegrationEnabled;
    public final ForgeConfigSpec.BooleanValue turretTaczRetaliationEnabled;
    public final ForgeConfigSpec.DoubleValue turretTaczRetaliationMaxRange;
    public final ForgeConfigSpec.IntValue turretTaczMaxCatchupShotsPerTick;
    public final ForgeConfigSpec.BooleanValue taczAdditionsIntegrationEnabled;
    public final ForgeConfigSpec.BooleanValue taczGunsLightsIntegrationEnabled;
    public final ForgeConfigSpec.BooleanValue taczAddonMuzzleFlashAwarenessEnabled;
    public final ForgeConfigSpec.DoubleValue taczAddonMuzzleFlashRadius;
    public final ForgeConfigSpec.DoubleValue taczAddonSuppressedFlashRadiusMultiplier;
    public final ForgeConfigSpec.IntValue taczAddonMuzzleFlashMemoryTicks;
    public final ForgeConfigSpec.BooleanValue taczMagazinesIntegrationEnabled;
    public final ForgeConfigSpec.DoubleValue taczMagazineNoiseRadius;
    public final ForgeConfigSpec.DoubleValue taczMagazineNoiseIntensity;
    public final ForgeConfigSpec.BooleanValue taczTweaksIntegrationEnabled;
    public final ForgeConfigSpec.BooleanValue taczTweaksWarnMagazineConflict;
    /**
     * These three are stored under noise.optional_overhauls, not under optional_tacz_ecosystem,
     * even though taczVoxelGoreIntegrationEnabled carries the TaCZ prefix.
     */
    public final ForgeConfigSpec.BooleanValue explosionOverhaulIntegrationEnabled;
    public final ForgeConfigSpec.BooleanValue gunfireOverhaulIntegrationEnabled;
    public final ForgeConfigSpec.BooleanValue taczVoxelGoreIntegrationEnabled;
    /**
     * The combat-signature and ballistic handles are back directly under noise, with no section of
     * their own.
     */
    public final ForgeConfigSpec.BooleanValue combatSignaturesEnabled;
    public final ForgeConfigSpec.IntValue combatSignatureIdleFlushTicks;
    public final ForgeConfigSpec.IntValue combatSignatureSegmentTicks;
    public final ForgeConfigSpec.IntValue combatSignatureSustainedShots;
    public final ForgeConfigSpec.IntValue combatSignatureHeavyShots;
    public final ForgeConfigSpec.DoubleValue combatSignatureMaxStrategicWeight;
    public final ForgeConfigSpec.BooleanValue ballisticReactionsEnabled;
    public final ForgeConfigSpec.DoubleValue ballisticStaggerThreshold;
    public final ForgeConfigSpec.DoubleValue ballisticHeavyStaggerThreshold;
    public final ForgeConfigSpec.DoubleValue ballisticHeadshotReactionBonus;
    public final ForgeConfigSpec.IntValue ballisticStaggerTicks;
    public final ForgeConfigSpec.IntValue ballisticHeavyStaggerTicks;
    public final ForgeConfigSpec.IntValue ballisticRecoveryTicks;
    public final ForgeConfigSpec.DoubleValue ballisticMaxImpulse;
    public final ForgeConfigSpec.DoubleValue ballisticRunnerSensitivity;
    public final ForgeConfigSpec.DoubleValue ballisticScreamerSensitivity;
    public final ForgeConfigSpec.DoubleValue ballisticBruteSensitivity;
    public final ForgeConfigSpec.DoubleValue ballisticArmoredSensitivity;
    /**
     * LRTactical settings fall into four groups: explosives, sensory effects, melee with the Flash
     * Shield, and medical items. Each group's enable switch is defined first in the constructor,
     * before that group's numbers.
     */
    public final ForgeConfigSpec.BooleanValue lrtacticalExplosiveIntegrationEnabled;
    public final ForgeConfigSpec.DoubleValue lrtacticalExplosionAcousticMultiplier;
    public final ForgeConfigSpec.DoubleValue lrtacticalExplosionMinAcousticRadius;
    public final ForgeConfigSpec.DoubleValue lrtacticalExplosionMaxAcousticRadius;
    public final ForgeConfigSpec.DoubleValue lrtacticalExplosionStrategicMultiplier;
    public final ForgeConfigSpec.DoubleValue lrtacticalIncendiaryAcousticRadius;
    public final ForgeConfigSpec.DoubleValue lrtacticalIncendiaryStrategicWeight;
    public final ForgeConfigSpec.BooleanValue lrtacticalSensoryWarfareEnabled;
    public final ForgeConfigSpec.DoubleValue lrtacticalSmokeVisionRadius;
    public final ForgeConfigSpec.IntValue lrtacticalSmokeActivationTicks;
    public final ForgeConfigSpec.DoubleValue lrtacticalSmokeNearVisionDistance;
    public final ForgeConfigSpec.DoubleValue lrtacticalFlashAcousticRadius;
    public final ForgeConfigSpec.DoubleValue lrtacticalFlashStrategicWeight;
    public final ForgeConfigSpec.BooleanValue lrtacticalFlashInterruptScreamers;
    public final ForgeConfigSpec.BooleanValue lrtacticalMeleeIntegrationEnabled;
    public final ForgeConfigSpec.DoubleValue lrtacticalMeleeBaseAcousticRadius;
    public final ForgeConfigSpec.DoubleValue lrtacticalMeleeMinAcousticRadius;
    public final ForgeConfigSpec.DoubleValue lrtacticalMeleeMaxAcousticRadius;
    public final ForgeConfigSpec.DoubleValue lrtacticalMeleeDamageRadiusScale;
    public final ForgeConfigSpec.DoubleValue lrtacticalMeleeStrategicMultiplier;
    public final ForgeConfigSpec.IntValue lrtacticalMeleeDedupTicks;
    public final ForgeConfigSpec.DoubleValue lrtacticalShieldMeleeRadiusBonus;
    public final ForgeConfigSpec.DoubleValue lrtacticalShieldBlockAcousticRadius;
    public final ForgeConfigSpec.DoubleValue lrtacticalShieldBlockStrategicWeight;
    public final ForgeConfigSpec.BooleanValue lrtacticalMedicalIntegrationEnabled;
    public final ForgeConfigSpec.IntValue lrtacticalAmoxicillinSupportSeconds;
    public final ForgeConfigSpec.IntValue lrtacticalIbuprofenReliefSeconds;
    public final ForgeConfigSpec.IntValue lrtacticalGoldenStarReliefSeconds;
    public final ForgeConfigSpec.IntValue lrtacticalAi2BleedReduction;
    public final ForgeConfigSpec.IntValue lrtacticalCarfakBleedReduction;
    public final ForgeConfigSpec.IntValue lrtacticalCmsBleedReduction;
    public final ForgeConfigSpec.IntValue lrtacticalSurv12BleedReduction;
    public final ForgeConfigSpec.IntValue lrtacticalBloodPackBleedDelaySeconds;
    /**
     * Datapack override caps, the debug switch, hotspots, movement and block noise, and processing
     * budgets, all defined under the noise section.
     */
    public final ForgeConfigSpec.BooleanValue packmakerOverridesEnabled;
    public final ForgeConfigSpec.BooleanValue packmakerLogInvalidOverrides;
    public final ForgeConfigSpec.DoubleValue packmakerOverrideMaxMultiplier;
    public final ForgeConfigSpec.IntValue packmakerMedicalMaxSeconds;
    public final ForgeConfigSpec.BooleanValue logNoiseDebug;
    public final ForgeConfigSpec.IntValue noiseHotspotMemorySeconds;
    public final ForgeConfigSpec.IntValue maxNoiseHotspots;
    public final ForgeConfigSpec.IntValue hotspotMergeDistance;
    public final ForgeConfigSpec.BooleanValue movementNoiseEnabled;
    public final ForgeConfigSpec.IntValue sprintNoiseCooldownTicks;
    public final ForgeConfigSpec.DoubleValue sprintNoiseRadius;
    public final ForgeConfigSpec.DoubleValue sprintNoiseIntensity;
    public final ForgeConfigSpec.IntValue walkNoiseCooldownTicks;
    public final ForgeConfigSpec.DoubleValue walkNoiseRadius;
    public final ForgeConfigSpec.DoubleValue walkNoiseIntensity;
    public final ForgeConfigSpec.BooleanValue jumpNoiseEnabled;
    public final ForgeConfigSpec.DoubleValue jumpNoiseRadius;
    public final ForgeConfigSpec.DoubleValue jumpNoiseIntensity;
    public final ForgeConfigSpec.BooleanValue blockNoiseEnabled;
    public final ForgeConfigSpec.DoubleValue blockBreakNoiseMultiplier;
    public final ForgeConfigSpec.DoubleValue blockPlaceNoiseRadius;
    public final ForgeConfigSpec.DoubleValue blockPlaceNoiseIntensity;
    public final ForgeConfigSpec.IntValue noiseArrivalSpreadRadius;
    public final ForgeConfigSpec.DoubleValue noiseRetargetHysteresis;
    public final ForgeConfigSpec.IntValue noiseProcessBudget;
    public final ForgeConfigSpec.BooleanValue noiseCoalescingEnabled;
    public final ForgeConfigSpec.IntValue noiseHotspotBudgetPerPass;
    /**
     * Infected ambient-sound handles. These are the last entries defined before the noise section
     * closes.
     */
    public final ForgeConfigSpec.BooleanValue infectedSoundPolishEnabled;
    public final ForgeConfigSpec.IntValue infectedAmbientCrowdThreshold;
    public final ForgeConfigSpec.IntValue infectedAmbientCrowdCooldownTicks;
    public final ForgeConfigSpec.BooleanValue infectedSoundOcclusionEnabled;
    public final ForgeConfigSpec.DoubleValue infectedSoundOccludedVolumeMultiplier;
    public final ForgeConfigSpec.DoubleValue hordeSoundClusterRadius;
    public final ForgeConfigSpec.IntValue hordeSoundClusterCooldownTicks;

    /**
     * Must receive a builder that has not yet been built. The order of calls inside fixes both the
     * order of keys and the section nesting in the generated file, so moving a line across a push
     * or pop changes that key's path.
     */
    protected IntegrationConfigValues(ForgeConfigSpec.Builder b) {
        // Java runs super(b) first, so the parent's entries are registered before the noise
        // section is opened here.
        super(b);

        // Everything from here to the final pop is nested under noise, including the combat,
        // LRTactical, medical, packmaker and sound entries. Only the two inner push/pop pairs move
        // keys one level deeper.
        b.push("noise");
        // No comment() precedes this define, so the key is written without a description. A
        // comment() call applies only to the next definition it is chained into.
        this.noiseSystemEnabled = b.define("noiseSystemEnabled", true);
        // The range is inclusive, so 4 and 1024 are accepted while 3 and 1025 are not. When the
        // spec corrects a file, Forge resets an out-of-range value to the default of 64 rather
        // than clamping it.
        this.maxQueuedNoises = b.comment("Fila limitada evita tempestades de eventos.").defineInRange("maxQueuedNoises", 64, 4, 1024);
        // The default of 96.0 and its bounds of 8.0 to 256.0 are fixed here. Renaming the key
        // string would change its path, and a value already saved under the old name would no
        // longer be read.
        this.taczGunshotRadius = b.comment("Raio base de audição de um disparo do TaCZ.").defineInRange("taczGunshotRadius", 96.0, 8.0, 256.0);
        this.taczGunshotIntensity = b.comment("Intensidade base de um disparo do TaCZ.").defineInRange("taczGunshotIntensity", 1.0, 0.05, 4.0);
        // If the radius is scaled the way this description states, the defaults give 96.0 × 0.18 =
        // 17.28 blocks for a suppressed shot on the fixed-radius path.
        this.taczSuppressedRadiusMultiplier = b.comment("Multiplicador do raio quando o TaCZ informa que a arma está silenciada.").defineInRange("taczSuppressedRadiusMultiplier", 0.18, 0.01, 1.0);
        this.taczSuppressedIntensityMultiplier = b.comment("Legacy fallback multiplier for suppressed-shot intensity when evaluated TaCZ acoustics are unavailable.").defineInRange("taczSuppressedIntensityMultiplier", 0.30, 0.01, 1.0);
        // When true, the three evaluated-* values below bound TaCZ's sound_distance. When false,
        // the fixed radius and suppressed multipliers above describe a shot, per these
        // descriptions.
        this.taczUseEvaluatedAcoustics = b.comment("Use TaCZ's evaluated server-side sound_distance after attachment/script modifiers. Falls back to the legacy fixed radius if unavailable.").define("taczUseEvaluatedAcoustics", true);
        // Read together as their descriptions lay them out, an evaluated distance of 80 at the
        // default 1.0 stays 80, which lies between the 4.0 floor and the 256.0 cap. A multiplier
        // of 4.0 would raise it to 320, and the cap would hold it at 256.
        this.taczEvaluatedRangeMultiplier = b.comment("Final tuning multiplier applied to TaCZ's evaluated sound_distance. 1.0 mirrors TaCZ's own server sound propagation distance.").defineInRange("taczEvaluatedRangeMultiplier", 1.0, 0.1, 4.0);
        this.taczEvaluatedMinRadius = b.comment("Minimum Zombie Apocalypse hearing radius for a firearm shot after TaCZ acoustic evaluation. Prevents custom packs from creating perfectly silent firearms.").defineInRange("taczEvaluatedMinRadius", 4.0, 1.0, 64.0);
        this.taczEvaluatedMaxRadius = b.comment("Safety cap for evaluated TaCZ firearm sound distance, including gunpack scripts and attachments.").defineInRange("taczEvaluatedMaxRadius", 256.0, 16.0, 512.0);

        // Opens a nested section, so its keys are written as noise.optional_tacz_ecosystem.<key>.
        // The pop after taczTweaksWarnMagazineConflict must run before the overhaul section is
        // pushed, or that section would nest inside this one.
        b.push("optional_tacz_ecosystem");
        this.turretTaczIntegrationEnabled = b.comment("Enable optional Turret TaCZ compatibility when mod id 'turrettacz' is present. No Turret TaCZ class is linked when the addon is absent.").define("turretTaczIntegrationEnabled", true);
        this.turretTaczGunfireIntegrationEnabled = b.comment("Capture Turret TaCZ shots that bypass TaCZ GunFireEvent and feed them through Zombie Apocalypse firearm acoustics/combat signatures.").define("turretTaczGunfireIntegrationEnabled", true);
        this.turretTaczRetaliationEnabled = b.comment("Allow a custom infected directly hit by a Turret TaCZ turret to retaliate when it can actually see the turret. Gunfire noise remains sufficient for investigation through cover.").define("turretTaczRetaliationEnabled", true);
        // The 4.0 to 160.0 range limits only direct retaliation. By its description, gunfire heard
        // through cover is governed by the acoustic radii instead.
        this.turretTaczRetaliationMaxRange = b.comment("Maximum direct-retaliation range after an infected is hit by a Turret TaCZ turret. This does not limit acoustic investigation range.").defineInRange("turretTaczRetaliationMaxRange", 56.0, 4.0, 160.0);
        // The floor of 1 keeps at least one shot per tick, and the cap is 16. At the default of 4,
        // a sequence jump of 10 seen in one entity tick would emit at most 4 shots, per this
        // description.
        this.turretTaczMaxCatchupShotsPerTick = b.comment("Safety cap for Turret TaCZ shot-sequence jumps observed in one entity tick. Prevents a malformed/large sequence jump from emitting an acoustic storm.").defineInRange("turretTaczMaxCatchupShotsPerTick", 4, 1, 16);
        this.taczAdditionsIntegrationEnabled = b.comment("Enable optional TaCZ: Additions compatibility. Its server-synced muzzle-flash enable/blacklist state is respected reflectively.").define("taczAdditionsIntegrationEnabled", true);
        this.taczGunsLightsIntegrationEnabled = b.comment("Enable optional TaCZ x Guns Lights Addon compatibility. Because that addon's visual config is client-side, Zombie Apocalypse uses this server-authoritative switch for infected perception.").define("taczGunsLightsIntegrationEnabled", true);
        this.taczAddonMuzzleFlashAwarenessEnabled = b.comment("Allow installed TaCZ lighting addons to create a short LIGHT investigation pulse for infected. This never grants a live target UUID or line-of-sight through walls.").define("taczAddonMuzzleFlashAwarenessEnabled", true);
        // At the defaults, a suppressed flash reaches about 28.0 × 0.42 = 11.76 blocks. The clue
        // persists for 12 ticks, which is 0.6 seconds at Minecraft's normal 20 ticks per second.
        this.taczAddonMuzzleFlashRadius = b.comment("Base visual-awareness radius for an unsuppressed muzzle flash supplied by an optional TaCZ lighting addon.").defineInRange("taczAddonMuzzleFlashRadius", 28.0, 4.0, 80.0);
        this.taczAddonSuppressedFlashRadiusMultiplier = b.comment("Visual-radius multiplier for a suppressed muzzle flash. TaCZ: Additions uses a substantially dimmer suppressed flash; this keeps AI perception consistent with that intent.").defineInRange("taczAddonSuppressedFlashRadiusMultiplier", 0.42, 0.05, 1.0);
        this.taczAddonMuzzleFlashMemoryTicks = b.comment("How long an addon muzzle flash remains available as a transient visual investigation clue. Short persistence prevents staggered AI scans from missing a one-tick flash.").defineInRange("taczAddonMuzzleFlashMemoryTicks", 12, 1, 60);
        this.taczMagazinesIntegrationEnabled = b.comment("Enable optional TaCZ: Magazines acoustic compatibility by observing its server-side magloading/magunloading SoundEvents. The addon retains full ownership of magazine state.").define("taczMagazinesIntegrationEnabled", true);
        // A magazine swap defaults to 9.0 blocks and intensity 0.38, against 96.0 and 1.0 for an
        // unsuppressed gunshot. The radius range is capped at 32.0, so a magazine sound can never
        // be configured past that.
        this.taczMagazineNoiseRadius = b.comment("Nearby infected-hearing radius for TaCZ: Magazines physical load/unload sounds.").defineInRange("taczMagazineNoiseRadius", 9.0, 2.0, 32.0);
        this.taczMagazineNoiseIntensity = b.comment("Acoustic intensity for TaCZ: Magazines load/unload actions. This is intentionally far quieter than firearm discharge.").defineInRange("taczMagazineNoiseIntensity", 0.38, 0.05, 1.5);

        // The TaCZ Tweaks keys still belong to the optional_tacz_ecosystem section. The blank line
        // above them does not close it; only the pop after the next definition does.
        this.taczTweaksIntegrationEnabled = b.comment("Enable optional TaCZ Tweaks compatibility diagnostics. Core firearm damage/acoustics continue to use TaCZ post-modifier events/cache rather than linking to Tweaks internals.").define("taczTweaksIntegrationEnabled", true);
        this.taczTweaksWarnMagazineConflict = b.comment("Warn when TaCZ Tweaks reloadDiscardsMagazine is enabled while TaCZ: Magazines is installed. Zombie Apocalypse never changes either addon's setting automatically.").define("taczTweaksWarnMagazineConflict", true);
        // Returns to the noise level. Without this pop, the overhaul section and every later key
        // would sit one level too deep.
        b.pop();

        // Opens a second nested section beside the first, with keys written as
        // noise.optional_overhauls.<key>.
        b.push("optional_overhauls");
        this.explosionOverhaulIntegrationEnabled = b.comment("Enable optional Explosion Overhaul compatibility when mod id 'explosionoverhaul' is present. Zombie Apocalypse reads the overhauled explosion power reflectively and scales infected-hearing pressure without linking to the addon when absent.").define("explosionOverhaulIntegrationEnabled", true);
        this.gunfireOverhaulIntegrationEnabled = b.comment("Enable optional Gunfire Overhaul compatibility when mod id 'gunfireoverhaul' is present. Native TaCZ shots remain owned by Gunfire Overhaul; Zombie Apocalypse only forwards TaCZ shots from compatible NPC/device paths that bypass TaCZ GunFireEvent.").define("gunfireOverhaulIntegrationEnabled", true);
        this.taczVoxelGoreIntegrationEnabled = b.comment("Enable optional TaCZ Voxel Gore rendering compatibility when mod id 'taczgore' is present. The addon keeps ownership of wound data/effects; Zombie Apocalypse only lets its custom entity renderers resolve the addon's damaged textures.").define("taczVoxelGoreIntegrationEnabled", true);
        // Closes optional_overhauls. The combat, ballistic, LRTactical, medical, packmaker and
        // sound entries that follow are therefore direct children of noise.
        b.pop();

        this.combatSignaturesEnabled = b.comment("Aggregate rapid firearm shots into strategic combat signatures while preserving per-shot local infected hearing.").define("combatSignaturesEnabled", true);
        // The default of 12 ticks is 0.6 seconds at 20 ticks per second, and the value can run
        // from 2 to 60 ticks.
        this.combatSignatureIdleFlushTicks = b.comment("Quiet ticks after the last shot before a combat-signature firing window is finalized.").defineInRange("combatSignatureIdleFlushTicks", 12, 2, 60);
        // The default of 60 ticks is 3 seconds. By this description, a longer stream of continuous
        // fire is split into segments no longer than this.
        this.combatSignatureSegmentTicks = b.comment("Maximum ticks of continuous gunfire kept in one strategic signature before a new segment begins.").defineInRange("combatSignatureSegmentTicks", 60, 10, 200);
        // Going by these descriptions and the defaults, a firing window of 1 to 5 shots stays
        // BURST, 6 to 17 shots is SUSTAINED, and 18 or more is HEAVY_CONTACT.
        this.combatSignatureSustainedShots = b.comment("Shots in one firing window required to classify it as SUSTAINED instead of BURST.").defineInRange("combatSignatureSustainedShots", 6, 3, 30);
        this.combatSignatureHeavyShots = b.comment("Shots in one firing window required to classify it as HEAVY_CONTACT.").defineInRange("combatSignatureHeavyShots", 18, 6, 100);
        // Whatever the shot count, one aggregated signature contributes at most 10.0 weight by
        // default. The range allows anything from 1.0 to 32.0.
        this.combatSignatureMaxStrategicWeight = b.comment("Cap on persistent threat/infestation/footprint weight produced by one aggregated firearm signature.").defineInRange("combatSignatureMaxStrategicWeight", 10.0, 1.0, 32.0);

        this.ballisticReactionsEnabled = b.comment("Enable short physical reactions for custom infected hit by TaCZ firearms. Does not modify firearm damage.").define("ballisticReactionsEnabled", true);
        // At the defaults, a normalized score from 0.42 up to but not including 0.85 gives the
        // 5-tick stagger, and 0.85 or more gives the 10-tick heavy stagger.
        this.ballisticStaggerThreshold = b.comment("Normalized impact score required for a short firearm stagger after archetype resistance/sensitivity is applied.").defineInRange("ballisticStaggerThreshold", 0.42, 0.05, 4.0);
        this.ballisticHeavyStaggerThreshold = b.comment("Normalized impact score required for the stronger firearm stagger tier.").defineInRange("ballisticHeavyStaggerThreshold", 0.85, 0.10, 6.0);
        // For example, a body hit scoring 0.30 stays below the 0.42 threshold, but with the 0.25
        // headshot bonus it reaches 0.55 and staggers.
        this.ballisticHeadshotReactionBonus = b.comment("Impact-score bonus for a TaCZ-confirmed headshot. This affects reaction only, not damage.").defineInRange("ballisticHeadshotReactionBonus", 0.25, 0.0, 2.0);
        this.ballisticStaggerTicks = b.comment("Control-loss ticks for a normal firearm stagger.").defineInRange("ballisticStaggerTicks", 5, 1, 20);
        this.ballisticHeavyStaggerTicks = b.comment("Control-loss ticks for a heavy firearm stagger.").defineInRange("ballisticHeavyStaggerTicks", 10, 2, 40);
        // The range starts at 0, which by this description leaves no refractory window, so a new
        // stagger can follow immediately.
        this.ballisticRecoveryTicks = b.comment("Short refractory window after ballistic control ends; hits still damage/flinch but cannot immediately restagger the infected.").defineInRange("ballisticRecoveryTicks", 4, 0, 20);
        // Zero is allowed, which by this description adds no extra horizontal push. Damage
        // knockback is kept separate from this cap.
        this.ballisticMaxImpulse = b.comment("Safety cap for extra horizontal impulse added by ballistic reactions. Vanilla/TaCZ damage knockback remains separate.").defineInRange("ballisticMaxImpulse", 0.22, 0.0, 1.0);
        this.ballisticRunnerSensitivity = b.comment("Runner ballistic-reaction sensitivity. Higher values make their light frame easier to stagger.").defineInRange("ballisticRunnerSensitivity", 1.25, 0.1, 3.0);
        this.ballisticScreamerSensitivity = b.comment("Screamer ballistic-reaction sensitivity, including scream-windup interruption checks.").defineInRange("ballisticScreamerSensitivity", 1.15, 0.1, 3.0);
        // If sensitivity multiplies the impact score, a raw score of 1.0 on a Brute becomes 0.42,
        // which only just meets the default normal-stagger threshold and stays well below the
        // heavy one.
        this.ballisticBruteSensitivity = b.comment("Brute ballistic-reaction sensitivity. Low default keeps ordinary rounds from stunlocking the heavy infected.").defineInRange("ballisticBruteSensitivity", 0.42, 0.05, 2.0);
        this.ballisticArmoredSensitivity = b.comment("Armored infected ballistic-reaction sensitivity after its normal armor damage reduction has already been applied.").defineInRange("ballisticArmoredSensitivity", 0.70, 0.05, 2.0);

        // The fallback when this is disabled is generic Forge explosion noise, per the
        // description, so turning it off does not silence grenades.
        this.lrtacticalExplosiveIntegrationEnabled = b.comment("Enable LRTactical explosive/incendiary integration. When disabled, generic Forge explosion noise remains active.").define("lrtacticalExplosiveIntegrationEnabled", true);
        this.lrtacticalExplosionAcousticMultiplier = b.comment("Global multiplier for acoustic radius derived from LRTactical grenade radius/damage data.").defineInRange("lrtacticalExplosionAcousticMultiplier", 1.0, 0.1, 4.0);
        // If the derived radius is scaled and then bounded as these descriptions state, a grenade
        // producing 30 is raised to the 48.0 floor, and one producing 250 is cut to the 192.0 cap.
        this.lrtacticalExplosionMinAcousticRadius = b.comment("Minimum infected-hearing radius for an LRTactical explosive detonation.").defineInRange("lrtacticalExplosionMinAcousticRadius", 48.0, 8.0, 256.0);
        this.lrtacticalExplosionMaxAcousticRadius = b.comment("Safety cap for acoustic radius derived from LRTactical explosives and incendiary throwables.").defineInRange("lrtacticalExplosionMaxAcousticRadius", 192.0, 32.0, 512.0);
        // The range includes 0.0, which by this description removes persistent strategic weight
        // from detonations while leaving their local hearing radius unchanged.
        this.lrtacticalExplosionStrategicMultiplier = b.comment("Multiplier for persistent threat/infestation/Survivor Footprint weight created by LRTactical explosive detonations.").defineInRange("lrtacticalExplosionStrategicMultiplier", 1.0, 0.0, 4.0);
        // Incendiary throwables have their own 42.0 base radius. Their bounds come from the shared
        // explosive minimum and maximum above, per the maximum's description.
        this.lrtacticalIncendiaryAcousticRadius = b.comment("Base acoustic radius for an igniting LRTactical effect-cloud throwable such as a Molotov impact.").defineInRange("lrtacticalIncendiaryAcousticRadius", 42.0, 4.0, 192.0);
        this.lrtacticalIncendiaryStrategicWeight = b.comment("Persistent strategic evidence weight for an igniting LRTactical effect-cloud throwable. Duration can scale it modestly.").defineInRange("lrtacticalIncendiaryStrategicWeight", 2.40, 0.0, 8.0);

        this.lrtacticalSensoryWarfareEnabled = b.comment("Enable LRTactical blinded/deafened/smoke integration for custom infected.").define("lrtacticalSensoryWarfareEnabled", true);
        // This radius affects only infected line of sight, not hearing, so sound-driven
        // investigation still works inside smoke.
        this.lrtacticalSmokeVisionRadius = b.comment("Approximate vision-obscuring radius around an active LRTactical smoke cloud. This affects infected LOS only, not sound.").defineInRange("lrtacticalSmokeVisionRadius", 4.75, 1.0, 16.0);
        // The default of 40 ticks is 2 seconds at 20 ticks per second. A value of 0 is allowed,
        // which makes smoke obscure vision from the moment it is thrown.
        this.lrtacticalSmokeActivationTicks = b.comment("Ticks after a thrown LRTactical smoke grenade before its cloud starts obscuring infected vision. 40 matches LRTactical 0.4.3 release timing.").defineInRange("lrtacticalSmokeActivationTicks", 40, 0, 200);
        // Within 2.5 blocks of the default, targets stay partially visible inside smoke. Setting
        // it to 0.0 removes that allowance.
        this.lrtacticalSmokeNearVisionDistance = b.comment("Very-close targets remain partially readable inside smoke so the cloud does not create magical point-blank invisibility.").defineInRange("lrtacticalSmokeNearVisionDistance", 2.5, 0.0, 8.0);
        // A flash detonation is heard at 52.0 blocks by default, while its strategic weight of
        // 1.15 stays lower than the incendiary default of 2.40.
        this.lrtacticalFlashAcousticRadius = b.comment("Local infected-hearing radius for an LRTactical stun/flash detonation. Visual/deafness duration remains owned by LRTactical.").defineInRange("lrtacticalFlashAcousticRadius", 52.0, 4.0, 192.0);
        this.lrtacticalFlashStrategicWeight = b.comment("Persistent strategic evidence weight produced by a flashbang detonation.").defineInRange("lrtacticalFlashStrategicWeight", 1.15, 0.0, 6.0);
        this.lrtacticalFlashInterruptScreamers = b.comment("Allow LRTactical blinded/deafened effects to interrupt a Screamer that is still winding up.").define("lrtacticalFlashInterruptScreamers", true);

        // According to this description, if reflection into LRTactical fails, generic melee noise
        // takes over instead of no melee noise at all.
        this.lrtacticalMeleeIntegrationEnabled = b.comment("Enable server-side LRTactical melee and Flash Shield acoustic integration. Falls back to generic melee noise if reflection fails.").define("lrtacticalMeleeIntegrationEnabled", true);
        // By these descriptions, the radius starts at 6.0, grows with impact power scaled by 3.4,
        // and is then held between 7.0 and 32.0. Because the default floor is above the base, even
        // a weak hit is heard at 7.0.
        this.lrtacticalMeleeBaseAcousticRadius = b.comment("Base hearing radius for a successful LRTactical melee impact before damage/profile scaling.").defineInRange("lrtacticalMeleeBaseAcousticRadius", 6.0, 1.0, 48.0);
        this.lrtacticalMeleeMinAcousticRadius = b.comment("Minimum hearing radius for an LRTactical melee hit.").defineInRange("lrtacticalMeleeMinAcousticRadius", 7.0, 1.0, 48.0);
        this.lrtacticalMeleeMaxAcousticRadius = b.comment("Safety cap for LRTactical melee and shield-impact acoustic radius.").defineInRange("lrtacticalMeleeMaxAcousticRadius", 32.0, 8.0, 96.0);
        this.lrtacticalMeleeDamageRadiusScale = b.comment("How strongly actual/configured melee impact power expands hearing radius. Keeps knives quieter than heavy blunt hits without hardcoding weapon IDs.").defineInRange("lrtacticalMeleeDamageRadiusScale", 3.4, 0.0, 12.0);
        // The default of 0.70 keeps melee evidence below firearms and explosives. The range runs
        // from 0.0 to 3.0.
        this.lrtacticalMeleeStrategicMultiplier = b.comment("Persistent threat/infestation/footprint multiplier for LRTactical melee. Melee should remain far less strategic than firearms/explosives.").defineInRange("lrtacticalMeleeStrategicMultiplier", 0.70, 0.0, 3.0);
        // Hits from one swing that land within 3 ticks share a single pulse. A value of 0 is
        // allowed, which by the description leaves no sharing window.
        this.lrtacticalMeleeDedupTicks = b.comment("Hits from the same LRTactical swing inside this window share one acoustic pulse, preventing cone attacks from multiplying noise per target.").defineInRange("lrtacticalMeleeDedupTicks", 3, 0, 12);
        this.lrtacticalShieldMeleeRadiusBonus = b.comment("Extra acoustic radius when the Flash Shield itself is used as a melee weapon.").defineInRange("lrtacticalShieldMeleeRadiusBonus", 4.0, 0.0, 24.0);
        // The default of 16.0 blocks for a shield block, plus a small 0.28 strategic weight,
        // covers one block against a custom infected.
        this.lrtacticalShieldBlockAcousticRadius = b.comment("Base hearing radius when an LRTactical Flash Shield blocks a custom infected attack.").defineInRange("lrtacticalShieldBlockAcousticRadius", 16.0, 2.0, 64.0);
        this.lrtacticalShieldBlockStrategicWeight = b.comment("Persistent strategic evidence weight for one Flash Shield block against a custom infected.").defineInRange("lrtacticalShieldBlockStrategicWeight", 0.28, 0.0, 2.0);

        // By this description, the values below only adjust wound and infection state kept by this
        // mod, while healing and effect removal stay with LRTactical.
        this.lrtacticalMedicalIntegrationEnabled = b.comment("Enable LRTactical medical compatibility. LRTactical keeps ownership of healing/food/effect removal; this bridge only updates persistent wound/infection state.").define("lrtacticalMedicalIntegrationEnabled", true);
        // The default of 180 seconds is 3 minutes, or 3600 ticks at 20 ticks per second. The range
        // allows up to 1800 seconds, which is 30 minutes.
        this.lrtacticalAmoxicillinSupportSeconds = b.comment("How long LRTactical Amoxicillin suppresses Zombie Apocalypse infection progression/symptoms. It never cures the zombie infection.").defineInRange("lrtacticalAmoxicillinSupportSeconds", 180, 0, 1800);
        this.lrtacticalIbuprofenReliefSeconds = b.comment("Symptom-relief duration from LRTactical Ibuprofen. This does not slow or cure infection progression.").defineInRange("lrtacticalIbuprofenReliefSeconds", 120, 0, 900);
        this.lrtacticalGoldenStarReliefSeconds = b.comment("Short symptom-relief duration from LRTactical Golden Star Balm. This does not slow or cure infection progression.").defineInRange("lrtacticalGoldenStarReliefSeconds", 60, 0, 600);
        // Each kit's reduction is limited to 0 through 3, the same scale as bleeding severity. If
        // reductions subtract, a severity-3 bleed drops to 1 after the CAR or CMS kit, and AI-2 or
        // Surv12 clear it fully.
        this.lrtacticalAi2BleedReduction = b.comment("Bleeding-severity reduction from the LRTactical AI-2 Medkit. Severity is 0..3; default 3 can stop any current bleed.").defineInRange("lrtacticalAi2BleedReduction", 3, 0, 3);
        this.lrtacticalCarfakBleedReduction = b.comment("Bleeding-severity reduction from the LRTactical CAR First Aid Kit.").defineInRange("lrtacticalCarfakBleedReduction", 2, 0, 3);
        this.lrtacticalCmsBleedReduction = b.comment("Bleeding-severity reduction from the LRTactical CMS Surgical Kit.").defineInRange("lrtacticalCmsBleedReduction", 2, 0, 3);
        this.lrtacticalSurv12BleedReduction = b.comment("Bleeding-severity reduction from the LRTactical Surv12 Field Surgical Kit.").defineInRange("lrtacticalSurv12BleedReduction", 3, 0, 3);
        // By this description, the Blood Pack delays the next bleeding pulse by 20 seconds by
        // default but does not lower severity. The delay can range from 0 to 180 seconds.
        this.lrtacticalBloodPackBleedDelaySeconds = b.comment("Additional time before the next Zombie Apocalypse bleeding-damage pulse after an LRTactical Blood Pack. It restores volume but does not close the wound.").defineInRange("lrtacticalBloodPackBleedDelaySeconds", 20, 0, 180);

        // The key's description names the datapack folder that is read. Although these entries are
        // not acoustic, they still sit under the noise section.
        this.packmakerOverridesEnabled = b.comment("Enable datapack combat overrides under data/<namespace>/zombieapocalypse/combat_overrides. Overrides only tune integration semantics; they never replace external-mod damage or healing.").define("packmakerOverridesEnabled", true);
        this.packmakerLogInvalidOverrides = b.comment("Log rejected/invalid packmaker combat override files during datapack reload.").define("packmakerLogInvalidOverrides", true);
        // The default cap of 4.0 limits any override multiplier, and the value can range from 1.0
        // to 10.0. The medical cap of 3600 seconds is one hour, and its range tops out at 21600
        // seconds, which is six hours.
        this.packmakerOverrideMaxMultiplier = b.comment("Safety cap for acoustic/strategic/reaction multipliers supplied by datapack combat overrides.").defineInRange("packmakerOverrideMaxMultiplier", 4.0, 1.0, 10.0);
        this.packmakerMedicalMaxSeconds = b.comment("Safety cap for datapack-provided medical support/relief/blood-support durations.").defineInRange("packmakerMedicalMaxSeconds", 3600, 0, 21600);
        // This is the only boolean in this constructor that defaults to false.
        this.logNoiseDebug = b.comment("Registra NoiseEvents processados no console.").define("logNoiseDebug", false);

        // The default of 28 seconds is 560 ticks at 20 ticks per second. At most 8 hotspots are
        // kept per dimension, and noises within 12 blocks of each other feed the same one.
        this.noiseHotspotMemorySeconds = b.comment("Por quanto tempo uma sequência de ruídos deixa um ponto de interesse auditivo.").defineInRange("noiseHotspotMemorySeconds", 28, 2, 180);
        this.maxNoiseHotspots = b.comment("Máximo de hotspots auditivos mantidos por dimensão.").defineInRange("maxNoiseHotspots", 8, 1, 32);
        this.hotspotMergeDistance = b.comment("Ruídos dentro desta distância alimentam o mesmo hotspot.").defineInRange("hotspotMergeDistance", 12, 2, 48);
        this.movementNoiseEnabled = b.comment("Correr gera ruído leve que infectados próximos podem investigar.").define("movementNoiseEnabled", true);
        // Sprint pulses default to every 16 ticks, or 0.8 seconds, and walking pulses to every 24
        // ticks, or 1.2 seconds. Together with their radii and intensities, these defaults keep
        // walking quieter and less frequent than sprinting.
        this.sprintNoiseCooldownTicks = b.comment("Intervalo entre pulsos de ruído de corrida.").defineInRange("sprintNoiseCooldownTicks", 16, 4, 100);
        this.sprintNoiseRadius = b.comment("Raio base do ruído de sprint do jogador.").defineInRange("sprintNoiseRadius", 20.0, 2.0, 48.0);
        this.sprintNoiseIntensity = b.comment("Intensidade do ruído de sprint; propositalmente muito menor que tiro.").defineInRange("sprintNoiseIntensity", 0.55, 0.01, 1.0);
        this.walkNoiseCooldownTicks = b.comment("Intervalo entre pulsos de passos normais.").defineInRange("walkNoiseCooldownTicks", 24, 6, 120);
        this.walkNoiseRadius = b.comment("Raio de passos normais. Agachar continua silencioso.").defineInRange("walkNoiseRadius", 8.0, 1.0, 32.0);
        this.walkNoiseIntensity = b.comment("Intensidade de passos normais; deve permanecer bem abaixo de corrida e tiros.").defineInRange("walkNoiseIntensity", 0.22, 0.01, 1.0);
        this.jumpNoiseEnabled = b.comment("Pular gera um pulso curto de ruído.").define("jumpNoiseEnabled", true);
        this.jumpNoiseRadius = b.comment("Raio base do ruído de pulo.").defineInRange("jumpNoiseRadius", 12.0, 2.0, 48.0);
        this.jumpNoiseIntensity = b.comment("Intensidade do ruído de pulo.").defineInRange("jumpNoiseIntensity", 0.34, 0.01, 1.0);
        this.blockNoiseEnabled = b.comment("Quebrar e colocar blocos gera ruído.").define("blockNoiseEnabled", true);
        // The range includes 0.0, which lets block-breaking noise be scaled down to nothing while
        // placement keeps its own radius and intensity.
        this.blockBreakNoiseMultiplier = b.comment("Multiplicador global do ruído calculado ao quebrar blocos.").defineInRange("blockBreakNoiseMultiplier", 1.0, 0.0, 4.0);
        this.blockPlaceNoiseRadius = b.comment("Raio base ao colocar um bloco.").defineInRange("blockPlaceNoiseRadius", 10.0, 1.0, 48.0);
        this.blockPlaceNoiseIntensity = b.comment("Intensidade base ao colocar um bloco.").defineInRange("blockPlaceNoiseIntensity", 0.28, 0.01, 1.0);
        // A value of 0 is allowed, which by this description places every arrival point at the
        // source itself.
        this.noiseArrivalSpreadRadius = b.comment("Espalhamento máximo dos pontos de chegada ao redor de uma fonte sonora, evitando fila indiana.").defineInRange("noiseArrivalSpreadRadius", 7, 0, 20);
        // For example, with the default of 1.10, an investigation whose current appeal is 2.0 is
        // replaced only by a noise of at least 2.0 × 1.10 = 2.2.
        this.noiseRetargetHysteresis = b.comment("Quanto um novo ruído precisa ser mais atraente para substituir a investigação atual. 1.10 = 10% mais forte.").defineInRange("noiseRetargetHysteresis", 1.10, 1.0, 2.0);
        // If each pass takes up to this many new events from the queue, a full default queue of 64
        // needs 64 / 4 = 16 passes to drain when nothing new arrives.
        this.noiseProcessBudget = b.comment("Máximo de eventos novos processados por passagem do sistema de ruído.").defineInRange("noiseProcessBudget", 4, 1, 16);
        this.noiseCoalescingEnabled = b.comment("Agrupa passos, rajadas e eventos equivalentes muito próximos antes de procurar infectados, reduzindo scans repetidos.").define("noiseCoalescingEnabled", true);
        // A value of 0 is allowed, which means no hotspots are evaluated in a pass. The automatic
        // reduction described here lowers the budget by one at very high population.
        this.noiseHotspotBudgetPerPass = b.comment("Máximo de hotspots acústicos persistentes avaliados por passagem. Em população muito alta o sistema reduz automaticamente em um.").defineInRange("noiseHotspotBudgetPerPass", 2, 0, 6);

        this.infectedSoundPolishEnabled = b.comment("Ativa perfis sonoros por arquétipo e redução de spam de áudio em multidões.").define("infectedSoundPolishEnabled", true);
        // By default, 10 or more nearby infected switch individual idle sounds to a horde bed. The
        // threshold can range from 3 to 80.
        this.infectedAmbientCrowdThreshold = b.comment("Quantidade próxima a partir da qual idles individuais são agrupados em uma cama sonora de horda.").defineInRange("infectedAmbientCrowdThreshold", 10, 3, 80);
        this.infectedAmbientCrowdCooldownTicks = b.comment("Cooldown mínimo entre sons ambientes individuais do mesmo setor quando há uma multidão.").defineInRange("infectedAmbientCrowdCooldownTicks", 70, 20, 400);
        this.infectedSoundOcclusionEnabled = b.comment("Reduz volume/pitch de idles quando há blocos sólidos entre o infectado e o jogador mais próximo.").define("infectedSoundOcclusionEnabled", true);
        // When occlusion is enabled, occluded ambient sounds play at roughly 48% volume by
        // default.
        this.infectedSoundOccludedVolumeMultiplier = b.comment("Multiplicador de volume aproximado para sons ambientes ocluídos.").defineInRange("infectedSoundOccludedVolumeMultiplier", 0.48, 0.1, 1.0);
        // Horde beds group infected within 16.0 blocks, with at most one bed every 90 ticks, or
        // 4.5 seconds, per sector by default.
        this.hordeSoundClusterRadius = b.comment("Raio usado para agrupar muitos infectados em uma única cama sonora ambiente.").defineInRange("hordeSoundClusterRadius", 16.0, 4.0, 48.0);
        this.hordeSoundClusterCooldownTicks = b.comment("Intervalo mínimo por setor entre camas sonoras de horda.").defineInRange("hordeSoundClusterCooldownTicks", 90, 20, 600);
        // Closes the noise section. The three pushes and three pops in this constructor balance,
        // so the builder ends at the level it was at after super(b) returned.
        b.pop();
    }
}
