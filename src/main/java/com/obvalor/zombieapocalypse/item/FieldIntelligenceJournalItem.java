/*
 * Implements a handheld journal item that places map markers and reads field intelligence back to
 * the player. Use in the air either cycles the journal's marker mode (while sneaking) or prints a
 * chat report built from FieldIntelligenceJournalData.summary. Sneaking use on a block records a
 * marker of the current mode at the clicked position. The marker mode is read from and cycled on
 * the ItemStack through FieldIntelligenceJournalData, so the tooltip, the mode cycle and marker
 * placement all see the same value. Both use paths are gated by the intelligenceJournalEnabled
 * config value, and their real work runs only for a ServerPlayer on the server.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.discovery.DiscoveryManager;
import com.obvalor.zombieapocalypse.discovery.DiscoveryTopic;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The class has no fields; every per-journal value is read or written through
 * FieldIntelligenceJournalData using the stack or player passed in, so one instance serves every
 * journal stack.
 */
public final class FieldIntelligenceJournalItem extends Item {
    public FieldIntelligenceJournalItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.intelligence_journal")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.intelligence_journal.detail")
            .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237110_(
                "tooltip.zombieapocalypse.intelligence_journal.mode",
                Component.m_237115_("message.zombieapocalypse.journal.marker." + FieldIntelligenceJournalData
                    .markerMode(stack).name().toLowerCase(Locale.ROOT)))
            .m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * Handles use with no block targeted. The server either cycles the marker mode (sneaking) or
     * prints the full report, then plays a sound and starts a cooldown.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When the journal is disabled the stack passes unchanged, with no sound, cooldown or
        // message.
        if (!ApocalypseConfig.VALUES.intelligenceJournalEnabled.get()) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // The client returns early with sided success (the second argument is true there), so the
        // hand swing shows while all state and messages stay on the server. A non-ServerPlayer on
        // the server returns the same way without acting.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // Runs before the sneak branch, so both cycling the mode and reading the report offer this
        // discovery topic.
        DiscoveryManager.offer(serverPlayer, DiscoveryTopic.FIELD_INTELLIGENCE);
        if (player.m_6144_()) {
            // cycleMarkerMode changes the mode stored on the stack and returns the new one. The
            // message goes to the action bar (true) rather than chat, so repeated cycling does not
            // flood the chat log.
            FieldIntelligenceJournalData.MarkerType mode = FieldIntelligenceJournalData.cycleMarkerMode(stack);
            serverPlayer.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.journal.mode_changed",
                Component.m_237115_("message.zombieapocalypse.journal.marker." + mode.name()
                    .toLowerCase(Locale.ROOT))), true);
        } else {
            printJournal(serverPlayer, stack);
        }
        // A null source player means the user hears the page sound along with anyone nearby.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11713_, SoundSource.PLAYERS,
            0.45F, 1.05F);
        // The 10-tick cooldown (half a second at 20 ticks per second) is applied after either
        // branch, so it limits how fast the report or the mode cycle can repeat.
        player.m_36335_().m_41524_(this, 10);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Marker placement runs only server side, only while sneaking, and only when the journal
        // is enabled; anything else passes so normal block interaction proceeds. The client
        // reports success so it does not fall through to the air-use handler.
        if (player == null || !player.m_6144_()
            || !ApocalypseConfig.VALUES.intelligenceJournalEnabled.get()) {
            return InteractionResult.PASS;
        }
        if (context.m_43725_().f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }
        // The marker type comes from the stack's current mode, the same value the tooltip shows
        // and sneaking air use cycles. m_8083_ is the clicked block position, used for storage,
        // the message and the sound.
        ItemStack stack = context.m_43722_();
        FieldIntelligenceJournalData.MarkerType type = FieldIntelligenceJournalData.markerMode(stack);
        FieldIntelligenceJournalData.addMarker(serverPlayer, stack, type, context.m_8083_());
        // Sent to chat (false) with the block's x, y and z so the player has a lasting record of
        // where the marker went.
        serverPlayer.m_5661_(Component.m_237110_(
            "message.zombieapocalypse.journal.marker_added",
            Component.m_237115_("message.zombieapocalypse.journal.marker." + type.name()
                .toLowerCase(Locale.ROOT)),
            context.m_8083_().m_123341_(), context.m_8083_().m_123342_(), context.m_8083_().m_123343_()), false);
        context.m_43725_().m_5594_(null, context.m_8083_(), SoundEvents.f_11713_,
            SoundSource.PLAYERS, 0.55F, 0.92F);
        // CONSUME on the server marks the click as handled without the client-side success result.
        return InteractionResult.CONSUME;
    }

    /**
     * Builds the summary once and sends chat lines in a fixed order: header counts, latest
     * contact, latest survey, latest event, then the route. A contact, survey or event section is
     * skipped entirely when that record is null, while the route section always prints at least
     * one line. Missing NBT keys read as empty strings, 0 or false, so each optional line below
     * checks its key or value before printing.
     */
    private static void printJournal(ServerPlayer player, ItemStack stack) {
        FieldIntelligenceJournalData.JournalSummary journal = FieldIntelligenceJournalData.summary(player, stack);
        player.m_5661_(Component.m_237110_("message.zombieapocalypse.journal.header",
            journal.uniqueContacts(), journal.surveys(), journal.worldEvents(), journal.markers()), false);
        if (journal.latestContact() != null) {
            CompoundTag contact = journal.latestContact();
            player.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.journal.latest_contact",
                contact.m_128461_("Signature"), contact.m_128451_("Population"),
                Component.m_237115_("message.zombieapocalypse.radio.direction." + contact.m_128461_("Direction")),
                contact.m_128451_("Distance"),
                Component.m_237115_("message.zombieapocalypse.survey.age." + FieldIntelligenceJournalData.ageBand(
                    FieldIntelligenceJournalData.ageTicks(player, contact)))), false);
            // Movement, direction and confidence print only from two track samples up. A missing
            // TrackSamples key reads as 0 and skips the line.
            if (contact.m_128451_("TrackSamples") >= 2) {
                player.m_5661_(Component.m_237110_(
                    "message.zombieapocalypse.journal.contact_track",
                    contact.m_128451_("TrackSamples"),
                    Component.m_237115_("message.zombieapocalypse.journal.motion."
                        + contact.m_128461_("MovementBand")),
                    Component.m_237115_("message.zombieapocalypse.radio.direction."
                        + contact.m_128461_("MovementDirection")),
                    Component.m_237115_("message.zombieapocalypse.journal.confidence."
                        + contact.m_128461_("TrackConfidence"))), false);
            }
            // The isBlank check also skips an empty or whitespace-only Adaptation. When
            // CohesionBand is missing, cohesion falls back to organized, and a missing
            // PressurePoint reads false, giving the breach.none line.
            if (contact.m_128441_("Adaptation") && !contact.m_128461_("Adaptation").isBlank()) {
                String cohesion = contact.m_128441_("CohesionBand") ? contact.m_128461_("CohesionBand") : "organized";
                player.m_5661_(Component.m_237110_(
                    "message.zombieapocalypse.journal.tactical_assessment", contact.m_128461_("Signature"),
                    Component.m_237115_("message.zombieapocalypse.radio.tactic."
                        + contact.m_128461_("Adaptation")),
                    Component.m_237115_("message.zombieapocalypse.radio.cohesion." + cohesion),
                    contact.m_128471_("PressurePoint")
                        ? Component.m_237115_("message.zombieapocalypse.radio.breach.detected")
                        : Component.m_237115_("message.zombieapocalypse.radio.breach.none")), false);
            }
            // Skipped when CombatMemory is absent or set to "none". A missing confidence falls
            // back to low.
            if (contact.m_128441_("CombatMemory") && !"none".equals(contact.m_128461_("CombatMemory"))) {
                String confidence = contact.m_128441_("CombatMemoryConfidence")
                    ? contact.m_128461_("CombatMemoryConfidence")
                    : "low";
                player.m_5661_(Component.m_237110_(
                    "message.zombieapocalypse.journal.combat_memory", contact.m_128461_("Signature"),
                    Component.m_237115_("message.zombieapocalypse.radio.combat_memory."
                        + contact.m_128461_("CombatMemory")),
                    Component.m_237115_("message.zombieapocalypse.journal.confidence." + confidence)), false);
            }
            if (contact.m_128471_("SurvivorTracking")) {
                // Maps the 0 to 100 lead score to a band: 75 gives high, 40 to 69 gives medium,
                // and 39 or a missing key (0) gives low.
                String confidence = contact.m_128451_("SurvivorLeadConfidence") >= 70
                    ? "high"
                    : contact.m_128451_("SurvivorLeadConfidence") >= 40 ? "medium" : "low";
                player.m_5661_(Component.m_237110_(
                    "message.zombieapocalypse.journal.survivor_tracking", contact.m_128461_("Signature"),
                    Component.m_237115_("message.zombieapocalypse.journal.confidence." + confidence)), false);
            }
        }
        if (journal.latestSurvey() != null) {
            CompoundTag survey = journal.latestSurvey();
            // A survey without ExposureBand is shown as quiet rather than building a key from an
            // empty string.
            String exposure = survey.m_128441_("ExposureBand")
                ? survey.m_128461_("ExposureBand")
                : "quiet";
            player.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.journal.latest_survey",
                Component.m_237115_("message.zombieapocalypse.survey.risk." + survey.m_128461_("RiskBand")),
                Component.m_237115_("message.zombieapocalypse.territory.state."
                    + survey.m_128461_("Territory").toLowerCase(Locale.ROOT)),
                Component.m_237115_("message.zombieapocalypse.territory.base."
                    + survey.m_128461_("BaseOutlook")),
                Component.m_237115_("message.zombieapocalypse.footprint.exposure." + exposure),
                Component.m_237115_("message.zombieapocalypse.survey.age." + FieldIntelligenceJournalData.ageBand(
                    FieldIntelligenceJournalData.ageTicks(player, survey)))), false);
            // Reserve is floored and held at 0 or above, and capacity is rounded with a minimum of
            // 1. For example, 12.9 of 0.3 prints as 12 of 1.
            if (survey.m_128441_("PopulationBand")) {
                player.m_5661_(Component.m_237110_(
                    "message.zombieapocalypse.journal.population",
                    Component.m_237115_("message.zombieapocalypse.population."
                        + survey.m_128461_("PopulationBand")),
                    Math.max(0, (int) Math.floor(survey.m_128459_("PopulationReserve"))),
                    Math.max(1, (int) Math.round(survey.m_128459_("PopulationCapacity")))), false);
            }
            // Cleanup is stored as a fraction and shown as a clamped percentage: 0.734 gives 73,
            // and 1.2 gives 100.
            if (survey.m_128441_("HotspotStage")) {
                player.m_5661_(Component.m_237110_("message.zombieapocalypse.journal.hotspot",
                    Component.m_237115_("message.zombieapocalypse.hotspot.stage."
                        + survey.m_128461_("HotspotStage").toLowerCase(Locale.ROOT)),
                    Math.max(0, Math.min(100, (int) Math.round(survey.m_128459_("HotspotCleanup") * 100.0D)))),
                    false);
            }
            // The pressure score is already on a 0 to 100 scale, so it is only rounded and
            // clamped: 104.6 prints as 100.
            if (survey.m_128441_("HotspotPressure")) {
                player.m_5661_(Component.m_237110_("message.zombieapocalypse.journal.hotspot_pressure",
                    Component.m_237115_("message.zombieapocalypse.hotspot.pressure."
                        + survey.m_128461_("HotspotPressure").toLowerCase(Locale.ROOT)),
                    Math.max(0, Math.min(100, (int) Math.round(survey.m_128459_("HotspotPressureScore"))))),
                    false);
            }
            // Needs both an active flag and a stored phase, since the phase names the translation
            // key.
            if (survey.m_128471_("CrisisActive") && survey.m_128441_("CrisisPhase")) {
                player.m_5661_(Component.m_237110_("message.zombieapocalypse.journal.crisis",
                    Component.m_237115_("message.zombieapocalypse.crisis.phase."
                        + survey.m_128461_("CrisisPhase").toLowerCase(Locale.ROOT)),
                    survey.m_128451_("CrisisKills"), survey.m_128451_("CrisisTarget")), false);
            }
            // Trail lines print only for a positive strength whose freshness is not "none".
            if (survey.m_128459_("TrailStrength") > 0.0D && !"none".equals(survey.m_128461_("TrailFreshness"))) {
                player.m_5661_(Component.m_237110_("message.zombieapocalypse.journal.trail",
                    Component.m_237115_("message.zombieapocalypse.trail.freshness."
                        + survey.m_128461_("TrailFreshness")),
                    Component.m_237115_("message.zombieapocalypse.radio.direction."
                        + survey.m_128461_("TrailDirection")),
                    Component.m_237115_("message.zombieapocalypse.radio.size."
                        + survey.m_128461_("TrailPopulation"))), false);
            }
        }
        if (journal.latestEvent() != null) {
            CompoundTag event = journal.latestEvent();
            player.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.journal.latest_event",
                Component.m_237115_("message.zombieapocalypse.radio.event."
                    + event.m_128461_("EventType").toLowerCase(Locale.ROOT)),
                Component.m_237115_("message.zombieapocalypse.radio.direction."
                    + event.m_128461_("Direction")),
                event.m_128451_("Distance"),
                Component.m_237115_("message.zombieapocalypse.survey.age." + FieldIntelligenceJournalData.ageBand(
                    FieldIntelligenceJournalData.ageTicks(player, event)))), false);
        }
        // Three cases: no route configured gives one line; a route with no samples gives distance,
        // direction, danger markers and caches without a risk band; a sampled route adds risk,
        // sample count and the age of the oldest sample. Both configured cases then print the
        // confidence line.
        FieldIntelligenceJournalData.RouteAssessment assessment = journal.route();
        if (!assessment.configured()) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.journal.route_missing"),
                false);
        } else if (assessment.samples() <= 0) {
            // With zero samples there is no risk band or sample age to report, so only the route's
            // layout and its confidence are shown.
            player.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.journal.route_unknown",
                Math.max(1, (int) Math.round(assessment.distance())),
                Component.m_237115_("message.zombieapocalypse.radio.direction."
                    + assessment.direction()),
                assessment.dangerMarkers(), assessment.caches()), false);
            player.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.journal.route_confidence",
                Component.m_237115_("message.zombieapocalypse.journal.confidence."
                    + assessment.confidence()),
                assessment.samples(), assessment.expectedSamples(),
                assessment.contactWarnings()), false);
        } else {
            player.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.journal.route_assessment",
                Math.max(1, (int) Math.round(assessment.distance())),
                Component.m_237115_("message.zombieapocalypse.radio.direction."
                    + assessment.direction()),
                Component.m_237115_("message.zombieapocalypse.survey.risk."
                    + assessment.risk()),
                assessment.samples(), assessment.dangerMarkers(),
                assessment.caches(),
                Component.m_237115_("message.zombieapocalypse.survey.age."
                    + FieldIntelligenceJournalData.ageBand(assessment.oldestSampleAgeTicks()))), false);
            player.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.journal.route_confidence",
                Component.m_237115_("message.zombieapocalypse.journal.confidence."
                    + assessment.confidence()),
                assessment.samples(), assessment.expectedSamples(),
                assessment.contactWarnings()), false);
        }
        // Appended after either configured branch whenever contact warnings exist, with the age
        // band of the oldest contact.
        if (assessment.configured() && assessment.contactWarnings() > 0) {
            player.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.journal.route_contact_warning",
                assessment.contactWarnings(),
                Component.m_237115_("message.zombieapocalypse.survey.age."
                    + FieldIntelligenceJournalData.ageBand(assessment.oldestContactAgeTicks()))), false);
        }
    }
}
