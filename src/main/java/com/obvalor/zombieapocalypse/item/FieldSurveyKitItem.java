/*
 * Handles use of the survey kit on the server when the fieldSurveyKitEnabled config value is on.
 * It reads the state at the player's block position from the corridor, trail, infestation,
 * activity, population, hotspot, crisis, territory and footprint sources, and turns some of those
 * numbers into band keys through band and riskBand. A one-line summary is sent first. Further
 * detail lines follow only when SurvivalUtilityPolicy.detailedRead accepts player.m_6144_(). After
 * that, every reading is stored through FieldIntelligenceJournalData.recordSurvey, a sound plays,
 * and the item gets a cooldown taken from config.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.crisis.CrisisEventManager;
import com.obvalor.zombieapocalypse.crisis.CrisisEventSavedData;
import com.obvalor.zombieapocalypse.discovery.DiscoveryManager;
import com.obvalor.zombieapocalypse.discovery.DiscoveryTopic;
import com.obvalor.zombieapocalypse.infestation.HotspotPressureState;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalActivitySavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationManager;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.migration.HordeTrailSavedData;
import com.obvalor.zombieapocalypse.migration.MigrationCorridorSavedData;
import com.obvalor.zombieapocalypse.survivor.SurvivorFootprintSavedData;
import com.obvalor.zombieapocalypse.territory.TerritorialDynamicsManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class FieldSurveyKitItem extends Item {
    public FieldSurveyKitItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.field_survey_kit").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.field_survey_kit.detail").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.utility.detail_hint").m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A disabled kit returns at this point, before any server work, so no discovery, journal
        // entry, sound or cooldown happens.
        if (!ApocalypseConfig.VALUES.fieldSurveyKitEnabled.get()) return InteractionResultHolder.m_19100_(stack);
        // All gathering and messaging happens only on a ServerLevel with a ServerPlayer and with
        // f_46443_ false; any other call falls through to the final return.
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            // The discovery offer comes before any reading and does not depend on what the survey
            // finds.
            DiscoveryManager.offer(serverPlayer, DiscoveryTopic.FIELD_INTELLIGENCE);
            MigrationCorridorSavedData.Snapshot corridor = MigrationCorridorSavedData.get(serverLevel)
                .snapshot(serverLevel, player.m_20183_());
            HordeTrailSavedData.Snapshot trail = HordeTrailSavedData.get(serverLevel)
                .snapshot(serverLevel, player.m_20183_());
            double infestation = RegionalInfestationManager.get(serverLevel, player.m_20183_());
            double activity = RegionalActivitySavedData.get(serverLevel).get(serverLevel, player.m_20183_());
            RegionalPopulationSavedData.Snapshot population = RegionalPopulationSavedData.get(serverLevel)
                .snapshot(serverLevel, player.m_20183_());
            InfestationHotspotSavedData.Snapshot hotspot = InfestationHotspotManager.snapshot(serverLevel, player.m_20183_());
            HotspotPressureState hotspotPressure =
                InfestationHotspotManager.pressureState(serverLevel, player.m_20183_());
            double hotspotPressureScore = InfestationHotspotManager.pressureScore(serverLevel, player.m_20183_());
            CrisisEventSavedData.Snapshot crisis =
                CrisisEventManager.snapshot(serverLevel, player.m_20183_());
            TerritorialDynamicsManager.TerritorySnapshot territory =
                TerritorialDynamicsManager.snapshot(serverLevel, player.m_20183_());
            SurvivorFootprintSavedData.FootprintSnapshot footprint = SurvivorFootprintSavedData.get(serverLevel)
                .snapshot(serverLevel, player.m_20183_());
            // The summary risk blends infestation, activity and the migration corridor's pressure;
            // corridor pressure is passed even when corridor.present() is false.
            String risk = riskBand(infestation, activity, corridor.pressure());
            // Example: infestation 50 passes 48 but not 76, so it is "high"; activity 20 passes 6
            // but not 22, so it is "moderate".
            String infestationBand = band(infestation, 18.0, 48.0, 76.0);
            String activityBand = band(activity, 6.0, 22.0, 48.0);
            // The boolean passed with the summary is the negation of detailedRead, so the summary
            // is sent one way for a plain read and the other way when detail lines follow.
            serverPlayer.m_5661_(Component.m_237110_("message.zombieapocalypse.survey.summary",
                new Object[]{Component.m_237115_("message.zombieapocalypse.survey.risk." + risk),
                Component.m_237115_("message.zombieapocalypse.survey.band." + infestationBand),
                Component.m_237115_("message.zombieapocalypse.survey.band." + activityBand)}),
                !SurvivalUtilityPolicy.detailedRead(player.m_6144_()));
            // detailedRead is called again with the same input, so it decides both the summary
            // flag above and whether this block runs.
            if (SurvivalUtilityPolicy.detailedRead(player.m_6144_())) {
                // Territory presence and depletion each use their own band thresholds, not the
                // infestation ones.
                serverPlayer.m_5661_(Component.m_237110_("message.zombieapocalypse.survey.territory",
                    new Object[]{Component.m_237115_("message.zombieapocalypse.territory.state."
                        + territory.state().name().toLowerCase(Locale.ROOT)),
                    Component.m_237115_("message.zombieapocalypse.survey.band."
                        + band(territory.presence(), 15.0, 38.0, 68.0)),
                    Component.m_237115_("message.zombieapocalypse.survey.band."
                        + band(territory.depletion(), 18.0, 45.0, 72.0)),
                    Component.m_237115_("message.zombieapocalypse.territory.base." + territory.baseOutlook())}), false);
                // Reserve is floored and clamped at zero, and capacity is rounded and kept at
                // least 1. For example, reserve -0.4 floors to -1 and shows 0, and capacity 0.3
                // rounds to 0 and shows 1.
                serverPlayer.m_5661_(Component.m_237110_("message.zombieapocalypse.survey.population",
                    new Object[]{Component.m_237115_("message.zombieapocalypse.population." + population.densityBand()),
                    Math.max(0, (int) Math.floor(population.reserve())),
                    Math.max(1, (int) Math.round(population.capacity()))}), false);
                // Cleanup progress is scaled by 100, rounded and clamped to 0..100; 0.427 shows as
                // 43.
                serverPlayer.m_5661_(Component.m_237110_("message.zombieapocalypse.survey.hotspot",
                    new Object[]{Component.m_237115_("message.zombieapocalypse.hotspot.stage."
                        + hotspot.stage().name().toLowerCase(Locale.ROOT)),
                    Math.max(0, Math.min(100, (int) Math.round(hotspot.cleanupProgress() * 100.0)))}), false);
                // The pressure score is rounded and clamped to 0..100 without scaling, so 104.6
                // shows as 100.
                serverPlayer.m_5661_(Component.m_237110_("message.zombieapocalypse.survey.hotspot_pressure",
                    new Object[]{Component.m_237115_("message.zombieapocalypse.hotspot.pressure."
                        + hotspotPressure.name().toLowerCase(Locale.ROOT)),
                    Math.max(0, Math.min(100, (int) Math.round(hotspotPressureScore)))}), false);
                // A crisis line is sent only while the crisis is active; otherwise nothing about
                // crises appears.
                if (crisis.active()) {
                    serverPlayer.m_5661_(Component.m_237110_("message.zombieapocalypse.survey.crisis",
                        new Object[]{Component.m_237115_("message.zombieapocalypse.crisis.phase."
                            + crisis.phase().name().toLowerCase(Locale.ROOT)),
                        crisis.kills(), crisis.targetKills(),
                        Math.max(0, Math.min(100, (int) Math.round(crisis.progress() * 100.0)))}), false);
                }
                // Long.MAX_VALUE marks that no strong evidence exists and maps to the "none" age
                // key; any other age goes through FieldIntelligenceJournalData.ageBand.
                String footprintAge = footprint.lastStrongEvidenceAgeTicks() == Long.MAX_VALUE
                    ? "none" : FieldIntelligenceJournalData.ageBand(footprint.lastStrongEvidenceAgeTicks());
                serverPlayer.m_5661_(Component.m_237110_("message.zombieapocalypse.survey.footprint",
                    new Object[]{Component.m_237115_("message.zombieapocalypse.footprint.exposure." + footprint.exposureBand()),
                    Math.max(0, (int) Math.round(footprint.signature())),
                    Component.m_237115_("message.zombieapocalypse.survey.age." + footprintAge)}), false);
                // With no trail present, a single fixed no_trail message replaces the four-part
                // trail line.
                if (trail.present()) {
                    serverPlayer.m_5661_(Component.m_237110_("message.zombieapocalypse.survey.trail",
                        new Object[]{Component.m_237115_("message.zombieapocalypse.trail.strength." + trail.strengthBand()),
                        Component.m_237115_("message.zombieapocalypse.trail.freshness." + trail.freshnessBand()),
                        Component.m_237115_("message.zombieapocalypse.radio.direction." + trail.direction()),
                        Component.m_237115_("message.zombieapocalypse.radio.size." + trail.populationBand())}), false);
                } else {
                    serverPlayer.m_5661_(Component.m_237115_("message.zombieapocalypse.survey.no_trail"), false);
                }
                if (corridor.present()) {
                    // Corridor pressure uses the 20/45/72 thresholds, so a pressure of 45 is
                    // exactly "high".
                    String pressureBand = band(corridor.pressure(), 20.0, 45.0, 72.0);
                    // Age bounds are inclusive tick counts of 12000, 36000 and 72000; an age of
                    // 40000 is past 36000 but within 72000, so it is "stale".
                    String age = corridor.ageTicks() <= 12_000L ? "fresh"
                        : corridor.ageTicks() <= 36_000L ? "recent"
                        : corridor.ageTicks() <= 72_000L ? "stale" : "old";
                    serverPlayer.m_5661_(Component.m_237110_("message.zombieapocalypse.survey.corridor",
                        new Object[]{Component.m_237115_("message.zombieapocalypse.survey.band." + pressureBand),
                        Component.m_237115_("message.zombieapocalypse.survey.age." + age),
                        Component.m_237115_("message.zombieapocalypse.radio.direction." + corridor.direction()),
                        corridor.passages(), corridor.peakPopulation()}), false);
                } else {
                    serverPlayer.m_5661_(Component.m_237115_("message.zombieapocalypse.survey.no_corridor"), false);
                }
            }
            // The journal entry is written on every server survey, whether or not detail lines
            // were sent, and it receives the raw readings along with the risk key.
            FieldIntelligenceJournalData.recordSurvey(serverPlayer, risk, infestation, activity,
                corridor, trail, territory, footprint, population, hotspot, hotspotPressure,
                hotspotPressureScore, crisis);
            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_11713_,
                SoundSource.PLAYERS, 0.55F, 1.1F);
            // The config value is in seconds and is multiplied by 20 to give ticks, so 5 seconds
            // becomes 100.
            player.m_36335_().m_41524_(this, ApocalypseConfig.VALUES.fieldSurveyCooldownSeconds.get() * 20);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Thresholds are checked from highest to lowest and each is inclusive, so a value equal to a
     * bound takes the higher band. Anything below low, including negatives or NaN, comes out as
     * "low".
     */
    private static String band(double value, double low, double medium, double high) {
        if (value >= high) return "extreme";
        if (value >= medium) return "high";
        if (value >= low) return "moderate";
        return "low";
    }

    /**
     * The weights add up to 1.0, so the score is a weighted average on the same scale as its
     * inputs. Example: 50, 20 and 30 give 24 + 6 + 6.6 = 36.6, which is "elevated".
     */
    private static String riskBand(double infestation, double activity, double migration) {
        double score = infestation * 0.48 + activity * 0.30 + migration * 0.22;
        if (score >= 68.0) return "critical";
        if (score >= 42.0) return "high";
        if (score >= 20.0) return "elevated";
        return "low";
    }
}
