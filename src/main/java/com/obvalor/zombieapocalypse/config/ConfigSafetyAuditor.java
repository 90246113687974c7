/*
 * Runs cross-field consistency checks whenever this mod's main config spec is loaded or reloaded,
 * and logs either one pass line or a warning count followed by each warning. The checks only read
 * values through the config getters and never write them back; the message texts describe the
 * runtime fallbacks. currentWarnings reruns the same audit on demand. Comparisons go through
 * ConfigSafetyPolicy predicates or inline comparisons, and warnings are added in the order the
 * checks are written.
 */
package com.obvalor.zombieapocalypse.config;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "zombieapocalypse", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ConfigSafetyAuditor {
    private ConfigSafetyAuditor() {
    }

    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        auditIfServerConfig(event);
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        auditIfServerConfig(event);
    }

    private static void auditIfServerConfig(ModConfigEvent event) {
        // The spec is compared by identity, so events for any config whose spec is not
        // ApocalypseConfig.SPEC return without auditing or logging.
        if (event.getConfig().getSpec() != ApocalypseConfig.SPEC) {
            return;
        }
        List<String> warnings = audit(ApocalypseConfig.VALUES);
        if (warnings.isEmpty()) {
            ZombieApocalypseMod.LOGGER.info("ZA config safety audit passed (no cross-field conflicts)");
            return;
        }
        ZombieApocalypseMod.LOGGER.warn(
                "ZA config safety audit found {} cross-field issue(s). Values are not rewritten; safe runtime fallbacks are used where required.",
                warnings.size());
        for (String warning : warnings) {
            ZombieApocalypseMod.LOGGER.warn("ZA config: {}", warning);
        }
    }

    public static List<String> currentWarnings() {
        // The audit is recomputed on each call from the live values, and List.copyOf hands back an
        // unmodifiable list.
        return List.copyOf(audit(ApocalypseConfig.VALUES));
    }

    /**
     * Returns an empty list when nothing conflicts. Each failed check adds exactly one message, so
     * the log count equals the number of failed checks.
     */
    static List<String> audit(HealthConfigValues values) {
        List<String> out = new ArrayList<>();
        // These min/max pairs allow equality: min 4 with max 4 passes, while min 6 with max 4 adds
        // a warning.
        ordered(out, "spawnGroupMin", values.spawnGroupMin.get(), "spawnGroupMax", values.spawnGroupMax.get());
        ordered(out, "spawnDistanceMin", values.spawnDistanceMin.get(),
                "spawnDistanceMax", values.spawnDistanceMax.get());
        ordered(out, "hordeMinSize", values.hordeMinSize.get(), "hordeMaxSize", values.hordeMaxSize.get());
        ordered(out, "humanCombatBurstPauseMinTicks", values.humanCombatBurstPauseMinTicks.get(),
                "humanCombatBurstPauseMaxTicks", values.humanCombatBurstPauseMaxTicks.get());
        ordered(out, "humanEncounterSpawnDistanceMin", values.humanEncounterSpawnDistanceMin.get(),
                "humanEncounterSpawnDistanceMax", values.humanEncounterSpawnDistanceMax.get());

        int levelTwoDay = values.levelTwoStartDay.get();
        int levelThreeDay = values.levelThreeStartDay.get();
        int levelFourDay = values.levelFourStartDay.get();
        // Progression days must be strictly increasing, so 5, 5, 10 warns even though nothing is
        // reversed.
        if (!ConfigSafetyPolicy.ascending(levelTwoDay, levelThreeDay, levelFourDay)) {
            out.add("progression days must ascend: levelTwoStartDay < levelThreeStartDay < levelFourStartDay (configured "
                    + levelTwoDay + ", " + levelThreeDay + ", " + levelFourDay + ")");
        }
        if (values.maxGlobalInfected.get() < values.maxInfectedPerPlayer.get()) {
            out.add("maxGlobalInfected is lower than maxInfectedPerPlayer; the global cap will win before the per-player target can be reached");
        }
        if (values.persistentHordesEnabled.get() && !values.enableHordes.get()) {
            out.add("persistentHordesEnabled is true while enableHordes is false; persistent horde behavior is effectively dormant");
        }
        if (values.screamerReinforcementLimit.get() > values.maxInfectedPerPlayer.get()) {
            out.add("screamerReinforcementLimit exceeds maxInfectedPerPlayer; reinforcements will be capped before the configured request size");
        }
        // Equal distances also warn here, because the check uses <=.
        if (values.pathLodVeryFarDistance.get() <= values.pathLodFarDistance.get()) {
            out.add("pathLodVeryFarDistance should be greater than pathLodFarDistance; runtime falls back to far+1");
        }
        if (values.aiVeryFarCheckMultiplier.get() < values.aiFarCheckMultiplier.get()) {
            out.add("aiVeryFarCheckMultiplier is lower than aiFarCheckMultiplier; very-far AI may update more often than far AI");
        }
        // Equality warns here as well; for example materialize 64 with reabstract 64 is reported.
        if (values.roamingHordeReabstractDistance.get() <= values.roamingHordeMaterializeDistance.get()) {
            out.add("roamingHordeReabstractDistance should stay above roamingHordeMaterializeDistance; runtime enforces a 16-block hysteresis band to prevent materialize/reabstract churn");
        }
        if (values.hordeScoutDistance.get() <= values.roamingHordeMaterializeDistance.get()) {
            out.add("hordeScoutDistance should stay above roamingHordeMaterializeDistance; runtime falls back to materialize+16");
        }
        if (values.threatHudAlertThreshold.get() < values.threatHudUneasyThreshold.get()) {
            out.add("threatHudAlertThreshold is below threatHudUneasyThreshold; runtime raises ALERT to the UNEASY threshold");
        }
        // Hotspot thresholds need strict ordering, so two equal thresholds warn.
        if (!(values.hotspotActiveThreshold.get() < values.hotspotEstablishedThreshold.get())
                || !(values.hotspotEstablishedThreshold.get() < values.hotspotOverrunThreshold.get())) {
            out.add("hotspot thresholds should ascend Active < Established < Overrun; runtime enforces ascending effective thresholds");
        }

        // Unlike the hotspot thresholds, the pressure thresholds and the performance thresholds
        // below allow equal neighbours and warn only on a decrease.
        if (!(values.hotspotPressureStirredThreshold.get() <= values.hotspotPressureAgitatedThreshold.get())
                || !(values.hotspotPressureAgitatedThreshold.get() <= values.hotspotPressureFrenzyThreshold.get())) {
            out.add("hotspot pressure thresholds should ascend Stirred <= Agitated <= Frenzy; runtime enforces nondecreasing thresholds");
        }

        if (!(values.performanceBusyTickMs.get() <= values.performanceStressedTickMs.get())
                || !(values.performanceStressedTickMs.get() <= values.performanceEmergencyTickMs.get())) {
            out.add("adaptive performance thresholds should ascend Busy <= Stressed <= Emergency; runtime enforces nondecreasing thresholds");
        }

        return out;
    }

    /**
     * Builds the message with both names and configured values, so the log shows exactly which
     * pair is reversed.
     */
    private static void ordered(List<String> out,
                                String minName,
                                int min,
                                String maxName,
                                int max) {
        if (!ConfigSafetyPolicy.ordered(min, max)) {
            out.add(minName + " (" + min + ") is greater than " + maxName + " (" + max
                    + "); runtime uses the minimum as the effective maximum");
        }
    }
}
