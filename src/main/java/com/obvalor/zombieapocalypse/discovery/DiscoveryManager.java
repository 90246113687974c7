/*
 * Queues contextual mechanics hints per player and, on each tick call, sends each eligible player
 * at most one of them, spaced by a per-player cooldown. Hints enter through offer, either from
 * callers or from the pressure and infestation checks that tick runs first. offer drops hints when
 * the feature is disabled, when the player fails m_6084_ or is counted harmless, or when
 * PlayerDiscoveryData already records the topic. Delivery picks the highest-priority pending topic
 * through DiscoveryPolicy.next, marks it seen, sends a grey chat line and sets the next allowed
 * time. The two static maps hold only per-session state keyed by player UUID, and forgetSession
 * and clearAll discard it.
 */
package com.obvalor.zombieapocalypse.discovery;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.InfestationStage;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side manager for the contextual mechanics discovery system.
 *
 * The manager keeps only transient pending-hint and cooldown state in
 * memory. Durable discovery knowledge lives in PlayerDiscoveryData on each
 * player's persistent data.
 */
public final class DiscoveryManager {

    /**
     * Topics queued but not yet delivered, per player; the EnumSet collapses repeated offers of
     * one topic, and a player's entry is removed once its set empties.
     */
    private static final Map<UUID, EnumSet<DiscoveryTopic>> PENDING = new HashMap<>();
    /**
     * Level time in ticks before which the next hint may not be sent; a missing entry reads as 0,
     * meaning no cooldown.
     */
    private static final Map<UUID, Long> NEXT_MESSAGE_AT = new HashMap<>();

    private DiscoveryManager() {
    }

    /**
     * Queues a contextual hint for a player.
     */
    public static void offer(ServerPlayer player, DiscoveryTopic topic) {
        // Returns quietly on null input or when hints are disabled, so callers need no checks of
        // their own.
        if (player == null || topic == null || !ApocalypseConfig.VALUES.discoveryHintsEnabled.get()) {
            return;
        }
        if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) {
            return;
        }
        // Seen topics are rejected here, and deliverOne checks again because a topic can be marked
        // seen after it was queued.
        if (PlayerDiscoveryData.hasSeen(player, topic)) {
            return;
        }
        PENDING.computeIfAbsent(player.m_20148_(), id -> EnumSet.noneOf(DiscoveryTopic.class)).add(topic);
    }

    /**
     * Queues a noise hint only for meaningful events. Footstep ticks, debug
     * commands and external sources never introduce the player to noise.
     */
    public static void onMeaningfulNoise(ServerLevel level, NoiseEvent event) {
        // An event with no emitter cannot be tied to a player, so it is ignored.
        if (level == null || event == null || event.emitter() == null) {
            return;
        }
        // Needs a finite radius of at least 14 and a finite intensity of at least 0.20; radius 10
        // at intensity 0.9 is rejected.
        if (!DiscoveryPolicy.meaningfulNoise(event.radius(), event.intensity())) {
            return;
        }

        switch (event.source()) {
            // These sources queue nothing, as the method contract requires.
            case FOOTSTEP, DEBUG_COMMAND, EXTERNAL -> {
            }
            default -> {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(event.emitter());
                // A null lookup ends the check, and the identity test on the level stops a noise
                // in one level from hinting a player who is now in another.
                if (player != null && player.m_284548_() == level) {
                    offer(player, DiscoveryTopic.NOISE);
                }
            }
        }
    }

    /**
     * A disabled feature wipes all pending state; otherwise each listed player is checked for
     * world-driven topics and then given at most one hint.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        if (!ApocalypseConfig.VALUES.discoveryHintsEnabled.get()) {
            // Clearing on disable means re-enabling starts with empty queues and no cooldowns
            // instead of a backlog.
            clearAll();
            return;
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) {
                // Ineligible players lose their queue and cooldown, so old hints are not delivered
                // once they become eligible again.
                forgetSession(player);
                continue;
            }
            // Evaluating before delivery lets a topic queued this tick go out on the same tick if
            // the cooldown allows.
            evaluateWorldKnowledge(player);
            deliverOne(player);
        }
    }

    /**
     * Each probe is skipped once its topic is seen, which also avoids the threat and stage
     * lookups.
     */
    private static void evaluateWorldKnowledge(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        if (!PlayerDiscoveryData.hasSeen(player, DiscoveryTopic.LOCAL_PRESSURE)) {
            double threat = LocalThreatManager.get(level).getThreat(level, player.m_20183_());
            // High means at least 55% of the configured maximum: with a maximum of 100, a threat
            // of 55 qualifies and 54.9 does not; a non-positive maximum never qualifies.
            if (DiscoveryPolicy.highLocalPressure(threat, ApocalypseConfig.VALUES.maxLocalThreat.get())) {
                offer(player, DiscoveryTopic.LOCAL_PRESSURE);
            }
        }

        if (!PlayerDiscoveryData.hasSeen(player, DiscoveryTopic.INFESTATION)) {
            InfestationStage stage = InfestationHotspotManager.stage(level, player.m_20183_());
            if (stage.atLeast(InfestationStage.ESTABLISHED)) {
                offer(player, DiscoveryTopic.INFESTATION);
            }
        }
    }

    private static void deliverOne(ServerPlayer player) {
        EnumSet<DiscoveryTopic> queue = PENDING.get(player.m_20148_());
        if (queue == null || queue.isEmpty()) {
            return;
        }

        long now = player.m_284548_().m_46467_();
        long readyAt = NEXT_MESSAGE_AT.getOrDefault(player.m_20148_(), 0L);
        // A cooldown more than an hour ahead is treated as stale
        if (readyAt > now + 20L * 60L * 60L) {
            // The limit is 72,000 ticks, and a stored time beyond it is dropped so the hint can go
            // out now.
            readyAt = 0L;
            NEXT_MESSAGE_AT.remove(player.m_20148_());
        }
        // Still cooling down, so the queue is left intact for a later tick.
        if (now < readyAt) {
            return;
        }

        queue.removeIf(topic -> PlayerDiscoveryData.hasSeen(player, topic));
        DiscoveryTopic topic = DiscoveryPolicy.next(queue);
        // Filtering can empty the queue, and then the entry is removed instead of being kept as an
        // empty set.
        if (topic == null) {
            PENDING.remove(player.m_20148_());
            return;
        }

        queue.remove(topic);
        if (queue.isEmpty()) {
            PENDING.remove(player.m_20148_());
        }

        // The topic is marked seen before the message is sent, so each topic is delivered once.
        PlayerDiscoveryData.markSeen(player, topic);
        player.m_5661_(Component.m_237115_(topic.translationKey()).m_130940_(ChatFormatting.GRAY), false);

        // The cooldown has a 3-second floor: a setting of 0 gives 60 ticks and 10 gives 200,
        // counted from now.
        long cooldown = Math.max(3L, ApocalypseConfig.VALUES.discoveryHintCooldownSeconds.get()) * 20L;
        NEXT_MESSAGE_AT.put(player.m_20148_(), now + cooldown);
    }

    /**
     * Drops only the in-memory state; the seen topics stored on the player stay as they are.
     */
    public static void forgetSession(ServerPlayer player) {
        if (player == null) {
            return;
        }
        PENDING.remove(player.m_20148_());
        NEXT_MESSAGE_AT.remove(player.m_20148_());
    }

    public static void clearAll() {
        PENDING.clear();
        NEXT_MESSAGE_AT.clear();
    }
}
