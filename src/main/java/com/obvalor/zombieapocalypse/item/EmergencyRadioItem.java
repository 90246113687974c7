/*
 * Handles use of a radio that scans, within one configured range, for the nearest horde contact
 * from RoamingHordeManager and for a world event from EmergentWorldEventManager. Both results go
 * to FieldIntelligenceJournalData before anything is shown. The player then gets one of three
 * reports: a clear notice when both scans are empty, a single quick line, or a detailed set of
 * lines. SurvivalUtilityPolicy picks between the quick and detailed styles. The config switch is
 * read on both sides, but scans, messages, the sound and the m_41524_ call happen only on a
 * ServerLevel with a ServerPlayer.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.discovery.DiscoveryManager;
import com.obvalor.zombieapocalypse.discovery.DiscoveryTopic;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;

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

public final class EmergencyRadioItem extends Item {
    public EmergencyRadioItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.emergency_radio")
                .m_130940_(ChatFormatting.GRAY));
        // The range shown here is read from the same config value the scan uses, so the tooltip
        // always matches the actual reach.
        tooltip.add(Component.m_237110_(
                "tooltip.zombieapocalypse.emergency_radio.range",
                ApocalypseConfig.VALUES.emergencyRadioRange.get()
        ).m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.utility.detail_hint")
                .m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The config check comes before the side test, so with the radio disabled neither side
        // scans, plays a sound or reaches the m_41524_ call.
        if (!ApocalypseConfig.VALUES.emergencyRadioEnabled.get()) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Unless the level is a ServerLevel and the player a ServerPlayer, the method skips
        // straight to the final return.
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel
                && player instanceof ServerPlayer serverPlayer) {
            DiscoveryManager.offer(serverPlayer, DiscoveryTopic.FIELD_INTELLIGENCE);
            int range = ApocalypseConfig.VALUES.emergencyRadioRange.get();
            RoamingHordeManager.RadioContact contact = RoamingHordeManager.scanRadio(serverLevel, player.m_20183_(), range);
            EmergentWorldEventManager.WorldEventContact worldEvent =
                    EmergentWorldEventManager.scanRadio(serverLevel, player.m_20183_(), range);
            // Recording happens before any message branch, so a reading is logged in either report
            // style, and these calls also receive null when a scan finds nothing.
            FieldIntelligenceJournalData.recordRadioContact(serverPlayer, contact);
            FieldIntelligenceJournalData.recordWorldEvent(serverPlayer, worldEvent);
            // The report style is chosen from player.m_6144_(). The branches below are clear
            // (nothing found), quick (one line) and detailed (every line that applies).
            boolean detailedRead = SurvivalUtilityPolicy.detailedRead(player.m_6144_());

            if (contact == null && worldEvent == null) {
                serverPlayer.m_5661_(Component.m_237115_(
                        "message.zombieapocalypse.radio.clear"), true);
            } else if (!detailedRead) {
                // A quick reading shows only one thing, and a world event wins over a horde
                // contact when both are present.
                if (worldEvent != null) {
                    // Severity of 0.78 and above is severe, 0.48 up to 0.78 is elevated, and lower
                    // is minor, so 0.5 gives elevated. The distance below is rounded and floored
                    // at 1, so 0.4 blocks is reported as 1.
                    String severity = worldEvent.severity() >= 0.78D
                            ? "severe" : worldEvent.severity() >= 0.48D ? "elevated" : "minor";
                    serverPlayer.m_5661_(Component.m_237110_(
                            "message.zombieapocalypse.radio.quick_event",
                            Component.m_237115_("message.zombieapocalypse.radio.event."
                                    + worldEvent.type().name().toLowerCase(Locale.ROOT)),
                            Component.m_237115_("message.zombieapocalypse.radio.severity." + severity),
                            Component.m_237115_("message.zombieapocalypse.radio.direction."
                                    + worldEvent.direction()),
                            Math.max(1, (int) Math.round(worldEvent.distance()))
                    ), true);
                } else {
                    // A population of 45 or more is large, 22 to 44 is medium, and fewer is small,
                    // so 30 gives medium.
                    String size = contact.population() >= 45 ? "large"
                            : contact.population() >= 22 ? "medium" : "small";
                    // This switch expression has no default, so every contact state needs a case
                    // here, and a new state needs one added.
                    String state = switch (contact.state()) {
                        case WANDERING -> "wandering";
                        case INVESTIGATING -> "investigating";
                        case MIGRATING -> "migrating";
                        case RESTING -> "resting";
                    };
                    serverPlayer.m_5661_(Component.m_237110_(
                            "message.zombieapocalypse.radio.quick_contact",
                            contact.signature(),
                            Component.m_237115_("message.zombieapocalypse.radio.size." + size),
                            Component.m_237115_("message.zombieapocalypse.radio.direction."
                                    + contact.direction()),
                            Component.m_237115_("message.zombieapocalypse.radio.state." + state)
                    ), true);
                }
            } else {
                if (worldEvent != null) {
                    // Uses the same thresholds as the quick reading, so both styles label an event
                    // alike.
                    String severity = worldEvent.severity() >= 0.78D
                            ? "severe" : worldEvent.severity() >= 0.48D ? "elevated" : "minor";
                    // The enum name, lowercased with Locale.ROOT, forms the key suffix, so casing
                    // does not depend on the default locale and each event type needs a matching
                    // translation key.
                    String eventId = worldEvent.type().name().toLowerCase(Locale.ROOT);
                    // Event types using a horde estimate add population and horde count to the
                    // message; the others send the local variant without those two numbers.
                    if (worldEvent.type().usesHordeEstimate()) {
                        serverPlayer.m_5661_(Component.m_237110_(
                                "message.zombieapocalypse.radio.world_event",
                                Component.m_237115_("message.zombieapocalypse.radio.event." + eventId),
                                Component.m_237115_("message.zombieapocalypse.radio.severity." + severity),
                                Component.m_237115_("message.zombieapocalypse.radio.direction."
                                        + worldEvent.direction()),
                                Math.max(1, (int) Math.round(worldEvent.distance())),
                                worldEvent.population(),
                                worldEvent.hordeCount()
                        ), false);
                    } else {
                        serverPlayer.m_5661_(Component.m_237110_(
                                "message.zombieapocalypse.radio.world_event_local",
                                Component.m_237115_("message.zombieapocalypse.radio.event." + eventId),
                                Component.m_237115_("message.zombieapocalypse.radio.severity." + severity),
                                Component.m_237115_("message.zombieapocalypse.radio.direction."
                                        + worldEvent.direction()),
                                Math.max(1, (int) Math.round(worldEvent.distance()))
                        ), false);
                    }
                }
                // In the detailed style a contact is reported even after a world event line, so
                // both can appear together.
                if (contact != null) {
                    String size = contact.population() >= 45 ? "large"
                            : contact.population() >= 22 ? "medium" : "small";
                    // A distance up to 280 is near, up to 700 is distant, and beyond that is far,
                    // so 500 gives distant; only the detailed profile carries this band.
                    String rangeBand = contact.distance() <= 280.0D ? "near"
                            : contact.distance() <= 700.0D ? "distant" : "far";
                    String state = switch (contact.state()) {
                        case WANDERING -> "wandering";
                        case INVESTIGATING -> "investigating";
                        case MIGRATING -> "migrating";
                        case RESTING -> "resting";
                    };
                    // Temperament and composition names become key suffixes the same way event
                    // types do, so each constant needs its own key.
                    String personality = contact.temperament().name().toLowerCase(Locale.ROOT);
                    String composition = contact.composition().name().toLowerCase(Locale.ROOT);
                    serverPlayer.m_5661_(Component.m_237110_(
                            "message.zombieapocalypse.radio.contact_profile",
                            contact.signature(),
                            Component.m_237115_("message.zombieapocalypse.radio.size." + size),
                            Component.m_237115_("message.zombieapocalypse.radio.range." + rangeBand),
                            Component.m_237115_("message.zombieapocalypse.radio.direction."
                                    + contact.direction()),
                            Component.m_237115_("message.zombieapocalypse.radio.state." + state),
                            Component.m_237115_("message.zombieapocalypse.radio.temperament." + personality),
                            Component.m_237115_("message.zombieapocalypse.radio.composition." + composition),
                            contact.contacts()
                    ), true);
                    if (contact.scouting()) {
                        serverPlayer.m_5661_(Component.m_237110_(
                                "message.zombieapocalypse.radio.advance_contact", contact.signature()), false);
                    }
                    // A recovering contact reports retreats. The history line, with survivor
                    // downs, appears only for a contact that is not recovering and has at least
                    // one encounter.
                    if (contact.recovering()) {
                        serverPlayer.m_5661_(Component.m_237110_(
                                "message.zombieapocalypse.radio.recovering", contact.signature(), contact.encounters(),
                                contact.losses(), contact.retreats()), false);
                    } else if (contact.encounters() > 0) {
                        serverPlayer.m_5661_(Component.m_237110_(
                                "message.zombieapocalypse.radio.history", contact.signature(), contact.encounters(),
                                contact.losses(), contact.survivorDowns()), false);
                    }
                    // Requires the adaptive-tactics config plus either a past encounter or a
                    // pressure point. The breach part of the line then depends on pressurePoint
                    // alone.
                    if (ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get()
                            && (contact.encounters() > 0 || contact.pressurePoint())) {
                        serverPlayer.m_5661_(Component.m_237110_(
                                "message.zombieapocalypse.radio.tactical_assessment", contact.signature(),
                                Component.m_237115_("message.zombieapocalypse.radio.tactic."
                                        + contact.adaptation()),
                                Component.m_237115_("message.zombieapocalypse.radio.cohesion."
                                        + contact.cohesionBand()),
                                contact.pressurePoint()
                                        ? Component.m_237115_("message.zombieapocalypse.radio.breach.detected")
                                        : Component.m_237115_("message.zombieapocalypse.radio.breach.none")
                        ), false);
                    }
                    // The string "none" suppresses this line; any other value is used directly as
                    // a key suffix next to its confidence key.
                    if (ApocalypseConfig.VALUES.hordeCombatMemoryEnabled.get()
                            && !"none".equals(contact.combatMemory())) {
                        serverPlayer.m_5661_(Component.m_237110_(
                                "message.zombieapocalypse.radio.combat_memory", contact.signature(),
                                Component.m_237115_("message.zombieapocalypse.radio.combat_memory."
                                        + contact.combatMemory()),
                                Component.m_237115_("message.zombieapocalypse.journal.confidence."
                                        + contact.combatMemoryConfidence())
                        ), false);
                    }
                    if (contact.survivorTracking()) {
                        // Lead confidence of 70 or more is high, 40 to 69 is medium, and below 40
                        // is low; these reuse the journal confidence keys.
                        String confidence = contact.survivorLeadConfidence() >= 70 ? "high"
                                : contact.survivorLeadConfidence() >= 40 ? "medium" : "low";
                        serverPlayer.m_5661_(Component.m_237110_(
                                "message.zombieapocalypse.radio.survivor_tracking", contact.signature(),
                                Component.m_237115_("message.zombieapocalypse.journal.confidence." + confidence)
                        ), false);
                    }
                }
            }
            // The sound and the m_41524_ call with 160 run after every server-side scan, including
            // a clear reading, unlike the repair kit, which reaches its call only after a
            // successful repair.
            serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12215_.get(),
                    SoundSource.PLAYERS, 0.55F, 1.8F);
            player.m_36335_().m_41524_(this, 160);
        }
        // The flag passed is f_46443_, so the two sides return different results for the same use,
        // while a disabled radio has already returned m_19100_.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
