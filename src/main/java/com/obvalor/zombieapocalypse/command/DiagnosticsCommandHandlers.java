/*
 * Static command handlers that print diagnostic reports for the apocalypse mod, and in two cases
 * emit a test noise event. Each handler takes the command source and reads configuration values,
 * integration telemetry or snapshot records from the relevant managers. It formats them into chat
 * lines with Locale.ROOT, so decimals always use a dot, and returns an integer result code. The
 * class holds no state of its own, so handlers can run in any order and show whatever the managers
 * report at call time. Most handlers return 1; compatCheck, compatInstalled, testInfoSelf,
 * testInfo and aiNearest can return 0 to signal a failed check, a bad argument or an empty result.
 */
package com.obvalor.zombieapocalypse.command;

import com.obvalor.zombieapocalypse.apocalypse.ApocalypseSavedData;
import com.obvalor.zombieapocalypse.combat.ballistics.BallisticReactionManager;
import com.obvalor.zombieapocalypse.combat.memory.HordeCombatMemoryManager;
import com.obvalor.zombieapocalypse.combat.sensory.SensoryWarfareManager;
import com.obvalor.zombieapocalypse.combat.signature.CombatSignatureManager;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.director.InfectedPopulationTracker;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.entity.ai.PathRequestBudget;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;
import com.obvalor.zombieapocalypse.infection.InfectionManager;
import com.obvalor.zombieapocalypse.infestation.HotspotPressureState;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.integration.IntegrationCompatibilityAudit;
import com.obvalor.zombieapocalypse.integration.IntegrationManager;
import com.obvalor.zombieapocalypse.integration.ModIntegration;
import com.obvalor.zombieapocalypse.integration.lrtactical.LrTacticalIntegration;
import com.obvalor.zombieapocalypse.integration.override.CombatOverrideManager;
import com.obvalor.zombieapocalypse.integration.tacz.TaczIntegration;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.obvalor.zombieapocalypse.network.ModNetwork;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.noise.NoiseManager;
import com.obvalor.zombieapocalypse.performance.AdaptiveLoadPolicy;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.performance.PerformanceProfiler;
import com.obvalor.zombieapocalypse.performance.PerformanceProfilerPolicy;
import com.obvalor.zombieapocalypse.query.InfectedQueryCache;
import com.obvalor.zombieapocalypse.scent.ScentManager;
import com.obvalor.zombieapocalypse.scent.ScentSuppressionManager;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;
import com.obvalor.zombieapocalypse.visual.VisualAwarenessManager;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * Diagnostics, compatibility, noise, AI inspection and lightweight testing handlers.
 */
final class DiagnosticsCommandHandlers {
    /**
     * The private constructor makes the class a pure holder of static handlers; it is never
     * instantiated.
     */
    private DiagnosticsCommandHandlers() {}

    /**
     * Lists every registered integration bridge with its loaded flag, detected version and status.
     * It then prints TaCZ gunshot telemetry and the TaCZ NPC weapon bridge status. LRTactical hook
     * and summary telemetry follows only when that bridge reports itself loaded. Always returns 1,
     * so it informs rather than passes or fails.
     */
    static int compat(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("Zombie Apocalypse 0.10.1 compatibility bridges:"), false);
        for (ModIntegration bridge : IntegrationManager.bridges()) {
            // The line is formatted inside the loop, so the message supplier only wraps a finished
            // string. The loaded flag is shown as LOADED or ABSENT rather than true or false.
            String line = String.format(Locale.ROOT, "- %s (%s): %s | version=%s | status=%s",
                    bridge.displayName(), bridge.modId(), IntegrationManager.safeLoaded(bridge) ? "LOADED" : "ABSENT",
                    IntegrationManager.safeDetectedVersion(bridge), IntegrationManager.safeStatus(bridge));
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        // The TaCZ counters are printed with no loaded check, so this line appears whatever
        // TaczIntegration currently holds.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "TaCZ telemetry: shots=%d suppressed=%d evaluated=%d fallback=%d reloads=%d hits=%d kills=%d headshots=%d lastGun=%s rawDistance=%.1f emittedRadius=%.1f rpm=%d acoustic=%s",
                TaczIntegration.capturedGunshots(), TaczIntegration.suppressedGunshots(),
                TaczIntegration.evaluatedAcousticShots(), TaczIntegration.fallbackAcousticShots(),
                TaczIntegration.capturedReloads(), TaczIntegration.capturedGunHits(),
                TaczIntegration.capturedGunKills(), TaczIntegration.capturedHeadshots(),
                TaczIntegration.lastGunId(), TaczIntegration.lastRawSoundDistance(), TaczIntegration.lastShotRadius(),
                TaczIntegration.lastShotRpm(), TaczIntegration.lastAcousticResolution())), false);
        // The NPC weapon bridge status is also printed without any guard, as a plain string after
        // the label.
        source.m_288197_(() -> Component.m_237113_("TaCZ NPC weapons: " + TaczNpcWeaponBridge.bridge().status()), false);
        // The bridge is fetched once and reused for the loaded check and for all the telemetry
        // getters below.
        LrTacticalIntegration lrt = LrTacticalIntegration.bridge();
        // When LRTactical does not report itself loaded, its telemetry line is skipped entirely;
        // the TaCZ lines above have no such guard.
        if (lrt.loaded()) {
            // Each boolean hook flag is rendered as ok or missing. The last three segments are the
            // explosive, melee and medical summaries, in that order, separated by pipes.
            source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                    "LRTactical telemetry: consumables=%d last=%s user=%s api=%s meleeApi=%s consumableHook=%s explosiveHooks=%s tacticalHooks=%s | %s | %s | %s",
                    lrt.consumableEvents(), lrt.lastConsumable(), lrt.lastUser(),
                    lrt.apiAvailable() ? "ok" : "missing",
                    lrt.meleeApiAvailable() ? "ok" : "missing", lrt.consumableEventRegistered() ? "ok" : "missing",
                    lrt.explosiveHooksRegistered() ? "ok" : "missing", lrt.tacticalHooksRegistered() ? "ok" : "missing",
                    lrt.explosiveSummary(), lrt.meleeSummary(), lrt.medicalSummary())), false);
        }
        return 1;
    }

    /**
     * Runs the compatibility audit once and reuses the same entry list for the summary, the
     * per-entry lines and the final problem count, so all three describe one consistent snapshot.
     */
    static int compatCheck(CommandSourceStack source) {
        List<IntegrationCompatibilityAudit.Entry> entries = IntegrationCompatibilityAudit.entries();
        source.m_288197_(() -> Component.m_237113_("ZA compatibility check: " + IntegrationCompatibilityAudit.summary(entries)), false);
        for (IntegrationCompatibilityAudit.Entry entry : entries) {
            // Each entry line joins id, required or optional, the installed flag, the version and
            // the audit's assessment text with pipes.
            String line = entry.id() + " | " + (entry.required() ? "required" : "optional")
                    + " | installed=" + entry.installed()
                    + " | version=" + entry.version()
                    + " | " + entry.assessment();
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        // A fixed disclaimer is printed after every check, whatever the outcome.
        source.m_288197_(() -> Component.m_237113_("Presence and version are NOT proof of addon API compatibility. Send actual addon JARs for API validation; GameTests remain postponed."), false);
        // The result code is 1 only when the audit counts zero problems and 0 otherwise, so
        // command chains can branch on it.
        return IntegrationCompatibilityAudit.problemCount(entries) == 0 ? 1 : 0;
    }

    /**
     * Prints one page of the installed-mod list, twelve entries per page, and marks whether each
     * mod has a registered bridge. The page argument is 1-based.
     */
    static int compatInstalled(CommandSourceStack source, int page) {
        List<IntegrationCompatibilityAudit.Installed> mods = IntegrationCompatibilityAudit.installedMods();
        int pageSize = 12;
        // Ceiling division with a floor of one page: 25 mods give (25 + 11) / 12 = 3 pages and 24
        // mods give 2. An empty list still yields 1 page, so page 1 is always valid.
        int pages = Math.max(1, (mods.size() + pageSize - 1) / pageSize);
        // Out-of-range pages, including 0 and negatives, produce an error naming the valid range
        // and return 0 without listing any mods.
        if (page < 1 || page > pages) {
            source.m_81352_(Component.m_237113_("Invalid page. Available pages: 1.." + pages));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Installed mods (page " + page + "/" + pages + ", total " + mods.size() + "):"), false);
        // The index range is half-open. Page 3 of 25 mods starts at (3 - 1) * 12 = 24 and stops
        // before min(25, 36) = 25, so it prints only the last mod. With an empty list, page 1
        // prints just the header and footer.
        for (int i = (page - 1) * pageSize; i < Math.min(mods.size(), page * pageSize); i++) {
            // The entry is copied into a local because the loop counter i changes and so cannot be
            // captured by the message lambda.
            IntegrationCompatibilityAudit.Installed entry = mods.get(i);
            source.m_288197_(() -> Component.m_237113_("- " + entry.id() + " " + entry.version()
                    + (entry.bridged() ? " [ZA registered]" : " [no ZA bridge]")), false);
        }
        // The footer makes clear that the no-bridge tag speaks only about registration.
        source.m_288197_(() -> Component.m_237113_("[no ZA bridge] means not registered by ZA; it does NOT imply incompatibility."), false);
        return 1;
    }

    /**
     * Prints the combat signature configuration, then the signature manager's compact debug
     * snapshot. Fields suffixed t in the format are tick counts read straight from config.
     */
    static int signatures(CommandSourceStack source) {
        // The snapshot is taken before the config line is built, and its compact form becomes the
        // second line.
        CombatSignatureManager.DebugSnapshot snapshot = CombatSignatureManager.debugSnapshot();
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Combat signatures: enabled=%s idle=%dt segment=%dt sustained>=%d heavy>=%d maxWeight=%.1f",
                ApocalypseConfig.VALUES.combatSignaturesEnabled.get() ? "on" : "off",
                ApocalypseConfig.VALUES.combatSignatureIdleFlushTicks.get(),
                ApocalypseConfig.VALUES.combatSignatureSegmentTicks.get(),
                ApocalypseConfig.VALUES.combatSignatureSustainedShots.get(),
                ApocalypseConfig.VALUES.combatSignatureHeavyShots.get(),
                ApocalypseConfig.VALUES.combatSignatureMaxStrategicWeight.get())), false);
        source.m_288197_(() -> Component.m_237113_(snapshot.compact()), false);
        return 1;
    }

    /**
     * Prints the TaCZ acoustic configuration: the evaluated-mode switch, range multiplier, clamp
     * bounds, fallback radius and suppressed multiplier. It then prints the details of the last
     * captured shot plus the evaluated and fallback counters. Returns 1 even when no shot has been
     * captured.
     */
    static int acoustics(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "TaCZ acoustics: evaluated=%s rangeX=%.2f clamp=%.1f..%.1f | fallbackRadius=%.1f fallbackSuppressedX=%.2f",
                ApocalypseConfig.VALUES.taczUseEvaluatedAcoustics.get() ? "on" : "off",
                ApocalypseConfig.VALUES.taczEvaluatedRangeMultiplier.get(),
                ApocalypseConfig.VALUES.taczEvaluatedMinRadius.get(),
                ApocalypseConfig.VALUES.taczEvaluatedMaxRadius.get(),
                ApocalypseConfig.VALUES.taczGunshotRadius.get(),
                ApocalypseConfig.VALUES.taczSuppressedRadiusMultiplier.get())), false);
        // The api field here is TaczIntegration.suppressionStatus(), the same value that debug
        // prints as suppressorAPI.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Last shot: gun=%s suppressed=%s rawDistance=%.1f emittedRadius=%.1f rpm=%d resolution=%s api=%s | evaluatedShots=%d fallbackShots=%d",
                TaczIntegration.lastGunId(),
                TaczIntegration.lastShotSuppressed(),
                TaczIntegration.lastRawSoundDistance(),
                TaczIntegration.lastShotRadius(),
                TaczIntegration.lastShotRpm(),
                TaczIntegration.lastAcousticResolution(),
                TaczIntegration.suppressionStatus(),
                TaczIntegration.evaluatedAcousticShots(),
                TaczIntegration.fallbackAcousticShots())), false);
        return 1;
    }

    /**
     * One-line report built from the summary of the ballistic reaction manager's snapshot.
     */
    static int ballistics(CommandSourceStack source) {
        BallisticReactionManager.DebugSnapshot snapshot = BallisticReactionManager.debugSnapshot();
        source.m_288197_(() -> Component.m_237113_("Ballistics: " + snapshot.summary()), false);
        return 1;
    }

    /**
     * Prints LRTactical explosive tuning from config, then either the bridge's explosive summary
     * or a fixed note, depending on whether LRTactical is loaded. The config line is printed in
     * both cases.
     */
    static int explosives(CommandSourceStack source) {
        LrTacticalIntegration lrt = LrTacticalIntegration.bridge();
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "LRTactical explosives: integration=%s acousticX=%.2f clamp=%.1f..%.1f strategicX=%.2f incendiaryR=%.1f incendiaryWeight=%.2f",
                ApocalypseConfig.VALUES.lrtacticalExplosiveIntegrationEnabled.get() ? "on" : "off",
                ApocalypseConfig.VALUES.lrtacticalExplosionAcousticMultiplier.get(),
                ApocalypseConfig.VALUES.lrtacticalExplosionMinAcousticRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalExplosionMaxAcousticRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalExplosionStrategicMultiplier.get(),
                ApocalypseConfig.VALUES.lrtacticalIncendiaryAcousticRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalIncendiaryStrategicWeight.get())), false);
        // The choice is made when the line is built. With LRTactical absent, the note says the
        // generic explosion noise handling stays active.
        source.m_288197_(() -> Component.m_237113_(lrt.loaded()
                ? lrt.explosiveSummary()
                : "LRTactical is not installed; generic Forge explosion noise remains active."), false);
        return 1;
    }

    /**
     * Prints the sensory warfare configuration (smoke radius, activation ticks, close vision
     * distance, flash radius and weight, scream interrupt switch), then the sensory snapshot
     * summary.
     */
    static int sensory(CommandSourceStack source) {
        // Unlike the config-only handlers, this snapshot is taken for the ServerLevel returned by
        // m_81372_ on the source, so its figures depend on where the command runs.
        SensoryWarfareManager.DebugSnapshot snapshot = SensoryWarfareManager.debugSnapshot(source.m_81372_());
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Sensory warfare: integration=%s smokeRadius=%.2f activation=%dt closeVision=%.2f flashRadius=%.1f flashWeight=%.2f screamInterrupt=%s",
                ApocalypseConfig.VALUES.lrtacticalSensoryWarfareEnabled.get() ? "on" : "off",
                ApocalypseConfig.VALUES.lrtacticalSmokeVisionRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalSmokeActivationTicks.get(),
                ApocalypseConfig.VALUES.lrtacticalSmokeNearVisionDistance.get(),
                ApocalypseConfig.VALUES.lrtacticalFlashAcousticRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalFlashStrategicWeight.get(),
                ApocalypseConfig.VALUES.lrtacticalFlashInterruptScreamers.get() ? "on" : "off")), false);
        source.m_288197_(() -> Component.m_237113_(snapshot.summary()), false);
        return 1;
    }

    /**
     * Prints LRTactical melee and shield tuning from config. It then prints the melee summary, or,
     * when LRTactical is not loaded, a note that other melee keeps the generic profile.
     */
    static int melee(CommandSourceStack source) {
        LrTacticalIntegration lrt = LrTacticalIntegration.bridge();
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "LRTactical melee: integration=%s baseR=%.1f clamp=%.1f..%.1f damageScale=%.2f strategicX=%.2f dedup=%dt shieldMeleeBonus=%.1f shieldBlockR=%.1f shieldWeight=%.2f",
                ApocalypseConfig.VALUES.lrtacticalMeleeIntegrationEnabled.get() ? "on" : "off",
                ApocalypseConfig.VALUES.lrtacticalMeleeBaseAcousticRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalMeleeMinAcousticRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalMeleeMaxAcousticRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalMeleeDamageRadiusScale.get(),
                ApocalypseConfig.VALUES.lrtacticalMeleeStrategicMultiplier.get(),
                ApocalypseConfig.VALUES.lrtacticalMeleeDedupTicks.get(),
                ApocalypseConfig.VALUES.lrtacticalShieldMeleeRadiusBonus.get(),
                ApocalypseConfig.VALUES.lrtacticalShieldBlockAcousticRadius.get(),
                ApocalypseConfig.VALUES.lrtacticalShieldBlockStrategicWeight.get())), false);
        source.m_288197_(() -> Component.m_237113_(lrt.loaded()
                ? lrt.meleeSummary()
                : "LRTactical is not installed; vanilla/other-mod melee keeps the generic Zombie Apocalypse profile."), false);
        return 1;
    }

    /**
     * Same pattern for medical items: relief and support durations in seconds and bleed reductions
     * from config, then the medical summary or a fixed note.
     */
    static int medical(CommandSourceStack source) {
        LrTacticalIntegration lrt = LrTacticalIntegration.bridge();
        // The minus sign before each bleed reduction is literal text in the format, so a
        // configured value of 2 prints as -2.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "LRTactical medical: integration=%s amoxicillin=%ds ibuprofen=%ds goldenStar=%ds AI2=-%d CARFAK=-%d CMS=-%d Surv12=-%d bloodDelay=%ds",
                ApocalypseConfig.VALUES.lrtacticalMedicalIntegrationEnabled.get() ? "on" : "off",
                ApocalypseConfig.VALUES.lrtacticalAmoxicillinSupportSeconds.get(),
                ApocalypseConfig.VALUES.lrtacticalIbuprofenReliefSeconds.get(),
                ApocalypseConfig.VALUES.lrtacticalGoldenStarReliefSeconds.get(),
                ApocalypseConfig.VALUES.lrtacticalAi2BleedReduction.get(),
                ApocalypseConfig.VALUES.lrtacticalCarfakBleedReduction.get(),
                ApocalypseConfig.VALUES.lrtacticalCmsBleedReduction.get(),
                ApocalypseConfig.VALUES.lrtacticalSurv12BleedReduction.get(),
                ApocalypseConfig.VALUES.lrtacticalBloodPackBleedDelaySeconds.get())), false);
        source.m_288197_(() -> Component.m_237113_(lrt.loaded()
                ? lrt.medicalSummary()
                : "LRTactical is not installed; Zombie Apocalypse medical items remain unchanged."), false);
        return 1;
    }

    /**
     * Prints the datapack combat override settings, with the override manager's compact snapshot
     * on the same line. A second line names the datapack folder layout and says that /reload
     * applies changes.
     */
    static int overrides(CommandSourceStack source) {
        CombatOverrideManager.DebugSnapshot snapshot = CombatOverrideManager.debugSnapshot();
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Packmaker overrides: enabled=%s maxMultiplier=%.2f medicalMax=%ds | %s",
                ApocalypseConfig.VALUES.packmakerOverridesEnabled.get() ? "on" : "off",
                ApocalypseConfig.VALUES.packmakerOverrideMaxMultiplier.get(),
                ApocalypseConfig.VALUES.packmakerMedicalMaxSeconds.get(),
                snapshot.compact())), false);
        source.m_288197_(() -> Component.m_237113_(
                "Datapack path: data/<namespace>/zombieapocalypse/combat_overrides/*.json (apply with /reload)."), false);
        return 1;
    }

    /**
     * Summarises world progression: day, level, intensity, global infected count, time until the
     * next horde window, and the director's active hordes, state and queued groups. Saved data and
     * the director are both read from the source's server.
     */
    static int status(CommandSourceStack source) {
        ApocalypseSavedData data = ApocalypseSavedData.get(source.m_81377_());
        ZombieDirector director = ZombieDirector.get(source.m_81377_());
        // now is the current game time in ticks. nextHordeGameTime is an absolute tick, so their
        // difference is the wait.
        long now = source.m_81377_().m_129783_().m_46467_();
        // A horde time already in the past is clamped to 0 rather than printed as a negative wait.
        long ticks = Math.max(0L, data.nextHordeGameTime() - now);
        // Ticks become minutes by dividing by 1200 (20 ticks per second times 60), so 6000 ticks
        // print as 5.0 min. Intensity is scaled by 100 and printed without decimals, so 0.456
        // shows as 46%.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Apocalypse: day %d | level %d (%s) | intensity %.0f%% | population %d | next horde window %.1f min | active hordes %d | director %s | queued groups %d",
                data.day(), data.level().id(), data.level().displayName(), data.intensity() * 100.0,
                InfectedPopulationTracker.globalCount(), ticks / 1200.0, director.activeHordes(), director.state(), director.pendingGroups())), false);
        return 1;
    }

    /**
     * Prints the main gameplay config and game rules over two lines, then a tip about the command
     * alias and the default server config file. Game rule values come from ApocalypseGameRules;
     * everything else comes from ApocalypseConfig.
     */
    static int configSummary(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Config: creativeHarmless=%s | replaceZombies=%s otherHostiles=%s | spawn x%.2f | specials x%.2f | hordes size x%.2f freq x%.2f | health x%.2f damage x%.2f speed x%.2f",
                ApocalypseConfig.VALUES.creativeModeHarmless.get(), ApocalypseGameRules.replaceVanillaZombies(),
                ApocalypseGameRules.replaceOtherVanillaHostiles(),
                ApocalypseConfig.VALUES.infectedSpawnMultiplier.get(), ApocalypseConfig.VALUES.specialSpawnFrequencyMultiplier.get(),
                ApocalypseConfig.VALUES.hordeSizeMultiplier.get(), ApocalypseConfig.VALUES.hordeFrequencyMultiplier.get(),
                ApocalypseConfig.VALUES.infectedHealthMultiplier.get(), ApocalypseConfig.VALUES.infectedDamageMultiplier.get(),
                ApocalypseConfig.VALUES.infectedSpeedMultiplier.get())), false);
        // hordeChance is held as a fraction and multiplied by 100 for display, so 0.25 prints as
        // 25%. The horde size range and interval are shown as configured.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Director: cap/player=%d global=%d | normal cooldown=%ds | obstacleBreak=%s drops=%s | hordes=%s (%d-%d, %.0f%% every %d min)",
                ApocalypseConfig.VALUES.maxInfectedPerPlayer.get(),
                ApocalypseConfig.VALUES.maxGlobalInfected.get(),
                ApocalypseConfig.VALUES.directorPlayerPressureCooldownSeconds.get(),
                ApocalypseConfig.VALUES.infectedObstacleBreakingEnabled.get(),
                ApocalypseConfig.VALUES.infectedObstacleBreakingDropsBlocks.get(),
                ApocalypseGameRules.hordesEnabled(), ApocalypseConfig.VALUES.hordeMinSize.get(),
                ApocalypseConfig.VALUES.hordeMaxSize.get(), ApocalypseConfig.VALUES.hordeChance.get() * 100.0,
                ApocalypseConfig.VALUES.hordeIntervalMinutes.get())), false);
        source.m_288197_(() -> Component.m_237113_("Tip: /za is an alias for /apocalypse. World/server defaults live in defaultconfigs/zombieapocalypse-server.toml."), false);
        return 1;
    }

    /**
     * Entry point for the form with no argument. A ServerPlayer source inspects itself; any other
     * source, as from the console, gets an error and result 0.
     */
    static int testInfoSelf(CommandSourceStack source) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            return testInfo(source, player);
        }
        source.m_81352_(Component.m_237113_("Use /apocalypse testinfo <player> from console."));
        return 0;
    }

    /**
     * Prints a player's game mode flags, whether they participate in the apocalypse and can be
     * targeted by it, their infection and wound status, and a testing hint line.
     */
    static int testInfo(CommandSourceStack source, ServerPlayer player) {
        boolean harmless = PlayerApocalypseRules.isHarmless(player);
        boolean participates = PlayerApocalypseRules.participates(player);
        // targetableByApocalypse is computed here, not asked of a manager. The player must not be
        // harmless per PlayerApocalypseRules and must pass m_6084_, the same check shown as alive.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Test info %s: creative=%s spectator=%s alive=%s | creativeHarmlessConfig=%s | participates=%s | targetableByApocalypse=%s",
                player.m_36316_().getName(), player.m_7500_(), player.m_5833_(), player.m_6084_(),
                ApocalypseConfig.VALUES.creativeModeHarmless.get(), participates, (!harmless && player.m_6084_()))), false);
        source.m_288197_(() -> Component.m_237113_("Infection: " + InfectionManager.status(player)), false);
        source.m_288197_(() -> Component.m_237113_("Wounds: " + WoundManager.status(player)), false);
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Testing QoL: /za spawn <type> [1-32] | /za clearinfected [radius] | /za config")), false);
        // The result is 1 only when the player participates. A non-participating player makes the
        // command report failure even though every line was printed.
        return participates ? 1 : 0;
    }

    /**
     * Builds one long debug line for the source's level and position. It covers infected counts by
     * type, lurker states, infected still searching a last-seen spot, path budget use, noise,
     * local threat, infestation and hotspot pressure, roaming hordes, scent nodes, the caller's
     * odor timer and TaCZ telemetry.
     */
    static int debug(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        // Each noise figure in the final line comes from this single snapshot, taken before the
        // entity scan.
        NoiseManager.DebugSnapshot noise = NoiseManager.get(level).debugSnapshot();
        // here is the source's exact position turned into a block position. The threat, roaming,
        // infestation, hotspot and scent reports are all taken around this block.
        BlockPos here = BlockPos.m_274446_(source.m_81371_());
        LocalThreatManager.DebugSnapshot threat = LocalThreatManager.get(level).debug(level, here);
        // The path snapshot is per level and gives this tick's requested, granted and deferred
        // counts. The printed limit is the configured base, not the governor-scaled budget that
        // performance shows.
        PathRequestBudget.DebugSnapshot paths = PathRequestBudget.debugSnapshot(level);
        ZombieDirector director = ZombieDirector.get(source.m_81377_());
        int walkers = 0, runners = 0, screamers = 0, brutes = 0, lurkers = 0, armored = 0, trackers = 0;
        int searchingLastSeen = 0;
        int dormantLurkers = 0, alertedLurkers = 0;
        // Walks every entity returned by m_8583_ and counts only living custom infected.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof AbstractInfected infected && infected.m_6084_()) {
                // The else-if chain counts each infected in exactly one bucket, the first type it
                // matches. An infected of any other subclass passes through uncounted, so total
                // can be lower than the number of living infected.
                if (infected instanceof WalkerEntity) walkers++;
                else if (infected instanceof RunnerEntity) runners++;
                else if (infected instanceof ScreamerEntity) screamers++;
                else if (infected instanceof BruteEntity) brutes++;
                else if (infected instanceof LurkerEntity lurker) {
                    lurkers++;
                    // Dormant and alerted are checked independently, so one lurker can add to both
                    // counters or to neither.
                    if (lurker.isDormant()) dormantLurkers++;
                    if (lurker.isAlerted()) alertedLurkers++;
                }
                else if (infected instanceof ArmoredInfectedEntity) armored++;
                else if (infected instanceof TrackerEntity) trackers++;
                // An infected counts as searching when it has no current target (m_5448_ returns
                // null) but still holds a last known target position with memory ticks left.
                if (infected.m_5448_() == null && infected.lastKnownTargetPos() != null && infected.targetMemoryTicks() > 0) {
                    searchingLastSeen++;
                }
            }
        }
        // The active sound figure is simply queued events plus hotspots from the noise snapshot.
        int activeSoundEvents = noise.queued() + noise.hotspots();
        // total sums only the seven counted types.
        int total = walkers + runners + screamers + brutes + lurkers + armored + trackers;
        // Roaming hordes, regional infestation, hotspot stage, pressure state and pressure score
        // are each queried for the same level and block.
        RoamingHordeManager.DebugSnapshot roaming = RoamingHordeManager.debug(level, here);
        RegionalInfestationSavedData.DebugSnapshot infestation = RegionalInfestationSavedData.get(level).debug(level, here);
        InfestationHotspotSavedData.Snapshot hotspot = InfestationHotspotManager.snapshot(level, here);
        HotspotPressureState hotspotPressure = InfestationHotspotManager.pressureState(level, here);
        double hotspotPressureScore = InfestationHotspotManager.pressureScore(level, here);
        // The scent snapshot is queried around here with 64.0 passed as its distance argument; the
        // nearby node count in the line comes from that query.
        ScentManager.DebugSnapshot scent = ScentManager.get(level).debug(level, here, 64.0D);
        // Only a player source has an odor timer; the console and non-player sources report 0
        // seconds.
        int odorSeconds = source.m_81373_() instanceof ServerPlayer debugPlayer
                ? ScentSuppressionManager.remainingSeconds(debugPlayer)
                : 0;
        // Arguments must stay in the same order as the format specifiers. Cleanup progress is
        // rounded to a whole percent and clamped to 0..100, so 0.456 prints as 46 and 1.2 prints
        // as 100. A null best scent kind prints as none.
        String debugLine = String.format(Locale.ROOT,
                "Debug: dim=%s creativeHarmless=%s | infected=%d [W=%d R=%d S=%d B=%d L=%d A=%d T=%d] | Lurker dormant=%d alerted=%d | searchingLastSeen=%d | hordes=%d | paths tick requested=%d granted=%d deferred=%d limit=%d | sound active=%d queued=%d hotspots=%d strongest=%.2f processed=%d alerts=%d coalesced=%d | threat=%.1f chunks=%d last+%.2f(%s) | infestation=%.1f hotspot=%s pressure=%s/%.0f clean=%d%% region=%d,%d tracked=%d | roaming=%d pop=%d nearest=%.0fm | scent=%d nearby=%d [blood=%d bait=%d corpse=%d best=%s] odor=%ds | TaCZ=%s suppressorAPI=%s shots=%d suppressed=%d reloads=%d hits=%d kills=%d lastRange=%.1f rpm=%d acoustic=%s",
                level.m_46472_().m_135782_(), ApocalypseConfig.VALUES.creativeModeHarmless.get(),
                total, walkers, runners, screamers, brutes, lurkers, armored, trackers,
                dormantLurkers, alertedLurkers, searchingLastSeen,
                director.activeHordes(), paths.requestedThisTick(), paths.usedThisTick(), paths.deniedThisTick(),
                ApocalypseConfig.VALUES.customPathRequestsPerTick.get(),
                activeSoundEvents, noise.queued(), noise.hotspots(), noise.strongestHotspot(),
                noise.totalProcessed(), noise.totalAlerts(), noise.totalCoalesced(),
                threat.localThreat(), threat.trackedChunks(), threat.lastAdded(), threat.lastReason(),
                infestation.infestation(), hotspot.stage().name(), hotspotPressure.name(), hotspotPressureScore,
                Math.max(0, Math.min(100, (int) Math.round(hotspot.cleanupProgress() * 100.0D))),
                infestation.regionX(), infestation.regionZ(), infestation.trackedRegions(),
                roaming.hordes(), roaming.abstractPopulation(), roaming.nearestDistance(), scent.totalNodes(),
                scent.nearbyNodes(), scent.bloodNodes(), scent.baitNodes(), scent.corpseNodes(),
                scent.bestKind() == null ? "none" : scent.bestKind(), odorSeconds, TaczIntegration.adapterStatus(),
                TaczIntegration.suppressionStatus(), TaczIntegration.capturedGunshots(),
                TaczIntegration.suppressedGunshots(), TaczIntegration.capturedReloads(),
                TaczIntegration.capturedGunHits(), TaczIntegration.capturedGunKills(),
                TaczIntegration.lastShotRadius(), TaczIntegration.lastShotRpm(),
                TaczIntegration.lastAcousticResolution());
        source.m_288197_(() -> Component.m_237113_(debugLine), false);
        return 1;
    }

    /**
     * Reports adaptive load: average tick time and load states, local and global infected counts,
     * the cadence multiplier, and each per-tick budget as effective over configured base. Human AI
     * and network diagnostics, the profiler's top entries, per-domain adaptive states and entity
     * query cache hit rates follow.
     */
    static int performance(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        // The server snapshot supplies average tick time, the tick load state and the global
        // infected count. Local and global adaptive states are read separately from
        // PerformanceGovernor.
        PerformanceGovernor.ServerSnapshot server = PerformanceGovernor.snapshot(source.m_81377_());
        AdaptiveLoadPolicy.State localState = PerformanceGovernor.state(level);
        AdaptiveLoadPolicy.State globalState = PerformanceGovernor.globalState(source.m_81377_());
        PathRequestBudget.DebugSnapshot paths = PathRequestBudget.debugSnapshot(level);
        VisualAwarenessManager.DebugSnapshot rays = VisualAwarenessManager.debugSnapshot(level);
        int pathBase = ApocalypseConfig.VALUES.customPathRequestsPerTick.get();
        // Effective budgets come from PerformanceGovernor.effectiveBudget applied to each
        // configured base, so each printed pair shows how far the governor has scaled that budget.
        // The ray budget instead uses the limit reported by the visual awareness snapshot, and the
        // hotspot budget uses InfestationHotspotManager for the whole server.
        int pathEffective = PerformanceGovernor.effectiveBudget(level, pathBase);
        int rayBase = ApocalypseConfig.VALUES.visualRaycastBudgetPerTick.get();
        int noiseBase = ApocalypseConfig.VALUES.noiseProcessBudget.get();
        int scentBase = ApocalypseConfig.VALUES.scentAttractorPulseBudget.get();
        int weakPointBase = ApocalypseConfig.VALUES.siegeWeakPointInspectionBudget.get();
        int hotspotBase = ApocalypseConfig.VALUES.hotspotEvaluationRegionBudget.get();
        // Local population is the tracker's count for this level's key; the global figure comes
        // from the server snapshot.
        int localPopulation = InfectedPopulationTracker.levelCount(level.m_46472_());
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Performance: avgTick=%.2fms | tickLoad=%s localLoad=%s globalLoad=%s | infected local=%d global=%d | cadence=x%d | paths=%d/%d req=%d ok=%d defer=%d | rays=%d/%d try=%d ok=%d defer=%d | noise=%d/%d scent=%d/%d weakScan=%d/%d hotspotRegions=%d/%d",
                server.averageTickMs(), server.tickState(), localState, globalState, localPopulation, server.globalInfected(),
                PerformanceGovernor.cadenceMultiplier(level), pathEffective, pathBase,
                paths.requestedThisTick(), paths.usedThisTick(), paths.deniedThisTick(),
                rays.effectiveLimit(), rayBase,
                rays.attemptedThisTick(), rays.usedThisTick(), rays.deniedThisTick(),
                PerformanceGovernor.effectiveBudget(level, noiseBase), noiseBase,
                PerformanceGovernor.effectiveBudget(level, scentBase), scentBase,
                PerformanceGovernor.effectiveBudget(level, weakPointBase), weakPointBase,
                InfestationHotspotManager.effectiveEvaluationBudget(source.m_81377_()), hotspotBase)), false);
        source.m_288197_(() -> Component.m_237113_("Human AI: " + HumanAiPerformanceManager.diagnostics(level) + " | Network: " + ModNetwork.diagnostics()), false);
        // Asks the profiler for its top 8 entries in compact form.
        source.m_288197_(() -> Component.m_237113_("Profiler top: " + PerformanceProfiler.compactTop(8)), false);
        // Each adaptive domain is queried separately for this level: infected AI, human AI,
        // sensory and observation.
        source.m_288197_(() -> Component.m_237113_("Adaptive domains: infected=" + PerformanceGovernor.domainState(level, AdaptiveSubsystemPolicy.Domain.INFECTED_AI)
                + " human=" + PerformanceGovernor.domainState(level, AdaptiveSubsystemPolicy.Domain.HUMAN_AI)
                + " sensory=" + PerformanceGovernor.domainState(level, AdaptiveSubsystemPolicy.Domain.SENSORY)
                + " observation=" + PerformanceGovernor.domainState(level, AdaptiveSubsystemPolicy.Domain.OBSERVATION)), false);
        InfectedQueryCache.Snapshot query = InfectedQueryCache.snapshot(level);
        // Hit rates come from PerformanceProfilerPolicy.hitRate over hits and misses and print to
        // one decimal. Raw hit and miss counts and the cache entry counts appear beside them, for
        // the exact and acoustic caches separately.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Entity query cache: exact hit=%.1f%% (%d/%d) entries=%d | acoustic hit=%.1f%% (%d/%d) entries=%d",
                PerformanceProfilerPolicy.hitRate(query.exactHits(), query.exactMisses()),
                query.exactHits(), query.exactMisses(), query.exactEntries(),
                PerformanceProfilerPolicy.hitRate(query.acousticHits(), query.acousticMisses()),
                query.acousticHits(), query.acousticMisses(), query.acousticEntries())), false);
        return 1;
    }

    /**
     * Prints the horde combat memory configuration: contact window in seconds, decay period and
     * amount, the ranged, explosive and close evidence multipliers, and tactical influence. The
     * memory manager's compact snapshot follows.
     */
    static int combatMemory(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Horde combat memory: enabled=%s contactWindow=%ds decay=%dm/-%d evidenceScale ranged=%.2f explosive=%.2f close=%.2f tacticalInfluence=%.2f",
                ApocalypseConfig.VALUES.hordeCombatMemoryEnabled.get(),
                ApocalypseConfig.VALUES.hordeCombatMemoryContactWindowSeconds.get(),
                ApocalypseConfig.VALUES.hordeCombatMemoryDecayMinutes.get(),
                ApocalypseConfig.VALUES.hordeCombatMemoryDecayAmount.get(),
                ApocalypseConfig.VALUES.hordeCombatMemoryRangedEvidenceMultiplier.get(),
                ApocalypseConfig.VALUES.hordeCombatMemoryExplosiveEvidenceMultiplier.get(),
                ApocalypseConfig.VALUES.hordeCombatMemoryCloseEvidenceMultiplier.get(),
                ApocalypseConfig.VALUES.hordeCombatMemoryTacticalInfluence.get())), false);
        source.m_288197_(() -> Component.m_237113_(HordeCombatMemoryManager.debugSnapshot().compact()), false);
        return 1;
    }

    /**
     * Shows the director's last decision record: state, decision, target player, group size,
     * origin, active hordes, queue length and threat. It adds whether the replace game rules block
     * vanilla zombies and other hostiles, plus the spawn and horde multipliers.
     */
    static int directorDebug(CommandSourceStack source) {
        ZombieDirector director = ZombieDirector.get(source.m_81377_());
        // A null origin prints as none, and a set one uses its m_123344_ text form.
        BlockPos origin = director.lastScheduledOrigin();
        // Each replace rule prints as blocked when it returns true and allowed otherwise.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Director: state=%s | decision=%s | target=%s | lastGroup=%d | origin=%s | hordes=%d | queue=%d | threat=%.1f | vanillaZombies=%s otherHostiles=%s | spawnX=%.2f specialsX=%.2f hordeX=%.2f hordeFreqX=%.2f",
                director.state(), director.lastDecision(), director.lastTargetPlayer(), director.lastScheduledAmount(),
                origin == null ? "none" : origin.m_123344_(), director.activeHordes(), director.pendingGroups(), director.lastLocalThreat(),
                ApocalypseGameRules.replaceVanillaZombies() ? "blocked" : "allowed",
                ApocalypseGameRules.replaceOtherVanillaHostiles() ? "blocked" : "allowed",
                ApocalypseConfig.VALUES.infectedSpawnMultiplier.get(), ApocalypseConfig.VALUES.specialSpawnFrequencyMultiplier.get(),
                ApocalypseConfig.VALUES.hordeSizeMultiplier.get(), ApocalypseConfig.VALUES.hordeFrequencyMultiplier.get())), false);
        return 1;
    }

    /**
     * Finds the closest custom infected near the caller and prints its AI state: current target,
     * remembered target position with memory ticks, and search point. It also shows the sound
     * being investigated with its score, origin, destination, uncertainty and remaining search
     * steps, and the horde membership.
     */
    static int aiNearest(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        BlockPos here = BlockPos.m_274446_(source.m_81371_());
        // Candidates come from an AABB built on the source block and widened through m_82400_ with
        // 48.0. The closest is chosen by m_20275_ against the source's exact coordinates, not the
        // rounded block, and no candidates yields null.
        AbstractInfected infected = level.m_45976_(AbstractInfected.class, new AABB(here).m_82400_(48.0)).stream()
                .min(Comparator.comparingDouble(e -> e.m_20275_(source.m_81371_().f_82479_, source.m_81371_().f_82480_, source.m_81371_().f_82481_)))
                .orElse(null);
        // No candidate gives an error and result 0.
        if (infected == null) {
            source.m_81352_(Component.m_237113_("No custom infected found within 48 blocks."));
            return 0;
        }
        // Each optional field is turned into text up front, with null shown as none, so the format
        // call needs no null checks.
        String target = infected.m_5448_() == null ? "none" : infected.m_5448_().m_7755_().getString();
        String memory = infected.lastKnownTargetPos() == null ? "none" : infected.lastKnownTargetPos().m_123344_();
        String search = infected.activeSearchPoint() == null ? "none" : infected.activeSearchPoint().m_123344_();
        String investigation = infected.investigationTarget() == null ? "none" : infected.investigationTarget().m_123344_();
        String noiseOrigin = infected.investigationOrigin() == null ? "none" : infected.investigationOrigin().m_123344_();
        String noiseType = infected.investigationSource() == null ? "none" : infected.investigationSource().name();
        // The entity label is the runtime class's simple name plus the numeric id from m_19879_. A
        // missing horde id prints as no.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "AI %s #%d | target=%s | memory=%s (%d ticks) | search=%s | sound=%s score=%.1f origin=%s destination=%s uncertainty=%d soundSearch=%d | horde=%s leader=%s",
                infected.getClass().getSimpleName(), infected.m_19879_(), target, memory, infected.targetMemoryTicks(), search,
                noiseType, infected.investigationScore(), noiseOrigin, investigation,
                infected.investigationUncertaintyRadius(), infected.investigationSearchStepsRemaining(),
                infected.hordeId() == null ? "no" : infected.hordeId().toString(), infected.isHordeLeader())), false);
        return 1;
    }

    /**
     * Emits a NoiseEvent with the given source type, radius, intensity and priority at the
     * caller's block position, then confirms the type and radius. The fixed 120 argument matches
     * the one noise passes.
     */
    static int noiseTyped(CommandSourceStack source, NoiseEvent.Source type, double radius, float intensity, int priority) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        // The emitter is the UUID of the source's entity, or null when the command has no entity,
        // as from the console.
        UUID emitter = source.m_81373_() == null ? null : source.m_81373_().m_20148_();
        // NoiseApi.emit receives the event and this handler returns right away; it does not wait
        // for processing, which is why noise suggests checking debug later.
        NoiseApi.emit(level, new NoiseEvent(pos, intensity, radius, type, 120, priority, emitter));
        source.m_288197_(() -> Component.m_237113_("Test NoiseEvent: " + type.name() + " radius=" + radius), false);
        return 1;
    }

    /**
     * A simpler test emitter: it always uses the DEBUG_COMMAND source with intensity 1.0 and
     * priority 20 at the caller's block.
     */
    static int noise(CommandSourceStack source, double radius) {
        ServerLevel level = source.m_81372_();
        BlockPos pos = BlockPos.m_274446_(source.m_81371_());
        UUID emitter = source.m_81373_() == null ? null : source.m_81373_().m_20148_();
        NoiseApi.emit(level, new NoiseEvent(pos, 1.0F, radius, NoiseEvent.Source.DEBUG_COMMAND, 120, 20, emitter));
        // The position is shown in BlockPos's own string form and the radius to one decimal, with
        // a hint to check /apocalypse debug after a short delay.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Test NoiseEvent emitted at %s with radius %.1f. Use /apocalypse debug after ~2 s.", pos, radius)), false);
        return 1;
    }
}
