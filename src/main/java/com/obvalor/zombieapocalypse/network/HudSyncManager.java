/*
 * Pushes a small threat HUD snapshot to each eligible player on a fixed tick interval, and resends
 * it only when it changed or a heartbeat has elapsed. Each snapshot combines infection stage,
 * bleeding severity, apocalypse level and a coarse awareness band, and it is compared with the
 * last packet sent to that player before ModNetwork sends it. LAST_SENT records which clients hold
 * a HUD: when a player stops qualifying, the entry is removed and a clear packet is sent, and
 * switching the feature off clears every client that has an entry.
 */
package com.obvalor.zombieapocalypse.network;

import com.obvalor.zombieapocalypse.apocalypse.ApocalypseSavedData;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.infection.PlayerInfectionData;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;
import com.obvalor.zombieapocalypse.wound.PlayerWoundData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

public final class HudSyncManager {
    /**
     * Last packet and game time per player UUID; an entry means that client was last sent a
     * snapshot, not a clear.
     */
    private static final Map<UUID, LastSent> LAST_SENT = new HashMap<>();

    private HudSyncManager() {
    }

    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        if (!ApocalypseConfig.VALUES.threatHudSyncEnabled.get()) {
            if (!LAST_SENT.isEmpty()) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (LAST_SENT.containsKey(player.m_20148_())) {
                        ModNetwork.clearThreatHud(player);
                    }
                }
                LAST_SENT.clear();
            }
            return;
        }

        long now = server.m_129783_().m_46467_();
        // Example: a configured interval of 2 is raised to 5, so sends happen only when game time
        // modulo 5 is 0.
        int interval = NetworkAuditPolicy.effectiveHudInterval(ApocalypseConfig.VALUES.threatHudSyncIntervalTicks.get());
        if ((now % interval) != 0L) {
            return;
        }

        int apocalypseLevel = ApocalypseSavedData.get(server).level().id();
        // Heartbeat in ticks, at least 20; 3 seconds gives 60. Checks only run on interval ticks,
        // so an unchanged snapshot goes out on the first interval tick at or after the heartbeat.
        long heartbeat = Math.max(20L, ApocalypseConfig.VALUES.threatHudHeartbeatSeconds.get() * 20L);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) {
                // A clear is sent only if an entry existed, so a player who stays skipped gets one
                // clear, not one per interval.
                if (LAST_SENT.remove(player.m_20148_()) != null) {
                    ModNetwork.clearThreatHud(player);
                }
                continue;
            }

            ClientboundThreatHudPacket packet = snapshot(server, player, apocalypseLevel);
            LastSent last = LAST_SENT.get(player.m_20148_());
            // Unchanged snapshots are only resent once the heartbeat elapses.
            if (last != null && last.packet.equals(packet) && now - last.gameTime < heartbeat) {
                continue;
            }
            ModNetwork.sendThreatHud(player, packet);
            LAST_SENT.put(player.m_20148_(), new LastSent(packet, now));
        }
    }

    private static ClientboundThreatHudPacket snapshot(MinecraftServer server, ServerPlayer player, int apocalypseLevel) {
        int infection = PlayerInfectionData.read(player).stage().id();
        // With injuries and medicine off, bleeding is always sent as 0.
        int bleeding = ApocalypseGameRules.injuriesMedicineEnabled()
                ? PlayerWoundData.read(player).bleedingSeverity()
                : 0;
        ThreatAwareness awareness = threatAwareness(server, player);
        return new ClientboundThreatHudPacket(infection, bleeding, apocalypseLevel, awareness.id());
    }

    /**
     * Coarse server-owned awareness band for the client pulse overlay. Exact
     * threat values, counts, targets, and base coordinates stay server-side.
     */
    private static ThreatAwareness threatAwareness(MinecraftServer server, ServerPlayer player) {
        ZombieDirector director = ZombieDirector.get(server);
        // Bands are tried strongest first: an active siege beats being hunted, which beats the
        // local threat ratio.
        if (director.isPlayerAtActiveSiege(player)) {
            return ThreatAwareness.SIEGE;
        }

        // Any infected that the filter accepts inside the player's box grown by 28, 10, 28 makes
        // the player HUNTED; only a count above zero matters.
        AABB nearbyInfected = player.m_20191_().m_82377_(28.0D, 10.0D, 28.0D);
        int targeters = player.m_284548_().m_6443_(AbstractInfected.class, nearbyInfected, zombie ->
                zombie.m_6084_() && zombie.m_5448_() == player && zombie.m_142582_(player)).size();
        if (targeters > 0) {
            return ThreatAwareness.HUNTED;
        }

        if (!ApocalypseConfig.VALUES.localThreatEnabled.get()) {
            return ThreatAwareness.CALM;
        }
        // Flooring the maximum at 1 keeps the division defined when the configured maximum is 0 or
        // negative.
        double maxThreat = Math.max(1.0D, ApocalypseConfig.VALUES.maxLocalThreat.get());
        double ratio = LocalThreatManager.get(player.m_284548_()).getThreat(player.m_284548_(), player.m_20183_()) / maxThreat;
        double uneasy = Math.max(0.0D, Math.min(1.0D, ApocalypseConfig.VALUES.threatHudUneasyThreshold.get()));
        // Alert is held between uneasy and 1. Example: uneasy 0.35 with alert 0.2 gives alert
        // 0.35, so any ratio from 0.35 reads ALERT and UNEASY is never returned.
        double alert = Math.max(uneasy, Math.min(1.0D, ApocalypseConfig.VALUES.threatHudAlertThreshold.get()));
        if (ratio >= alert) {
            return ThreatAwareness.ALERT;
        }
        if (ratio >= uneasy) {
            return ThreatAwareness.UNEASY;
        }
        return ThreatAwareness.CALM;
    }

    /**
     * Drops the entry without sending a clear, so the next eligible interval tick sends a fresh
     * snapshot.
     */
    public static void forget(ServerPlayer player) {
        if (player != null) {
            LAST_SENT.remove(player.m_20148_());
        }
    }

    public static void clearAll() {
        LAST_SENT.clear();
    }

    private record LastSent(ClientboundThreatHudPacket packet, long gameTime) {
    }
}
