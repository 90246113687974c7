/*
 * Turns territory, horde trail and migration corridor data near each eligible player into at most
 * one action-bar sign per turn, sometimes with ground particles. For each online player off
 * cooldown it records the current region, then tries three sources in fixed priority: a territory
 * line on region change, then a trail line, then a corridor line. Whichever sign is shown ends
 * that player's turn and sets a per-player cooldown. Two static maps keyed by player UUID hold
 * that cooldown and last region; clearPlayer and clearAll drop them, and both maps are wiped when
 * the feature is switched off.
 */
package com.obvalor.zombieapocalypse.migration;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.feedback.WorldFeedbackBus;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.territory.TerritorialDynamicsManager;
import com.obvalor.zombieapocalypse.territory.TerritoryState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Presentation-only layer around territory, horde trail and corridor data. It does not navigate
 * or spawn anything; it translates that data into calm field signs on the action bar.
 */
public final class MigrationFieldManager {
    /**
     * Game time before which no new sign is shown; set to now + 1500 after a territory or corridor
     * sign and now + 900 after a trail sign.
     */
    private static final Map<UUID, Long> NEXT_HINT = new HashMap<>();
    /**
     * Region key stored at the player's last off-cooldown tick, used only to detect a region
     * change.
     */
    private static final Map<UUID, Long> LAST_REGION = new HashMap<>();

    private MigrationFieldManager() {
    }

    public static void tickPlayers(MinecraftServer server) {
        if (!ApocalypseConfig.VALUES.migrationFieldCluesEnabled.get()) {
            if (!NEXT_HINT.isEmpty() || !LAST_REGION.isEmpty()) {
                clearAll();
            }
            return;
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) {
                // Skipped players lose both entries, so their next eligible tick counts as a
                // region change.
                clearPlayer(player.m_20148_());
                continue;
            }
            ServerLevel level = player.m_284548_();
            long now = level.m_46467_();
            long next = NEXT_HINT.getOrDefault(player.m_20148_(), 0L);
            // A cooldown further ahead than the longest one is stale (e.g. game time went back).
            if (next > now + 1500L) {
                // Example: at now 10000 a stored 20000 exceeds 11500, so the entry is dropped and
                // the player is treated as off cooldown.
                NEXT_HINT.remove(player.m_20148_());
                next = 0L;
            }
            if (now < next) {
                continue;
            }

            long region = RegionalInfestationSavedData.regionKey(player.m_20183_());
            // A missing entry defaults to Long.MIN_VALUE, so a first tick counts as a change;
            // because the region is only stored off cooldown, a move made during a cooldown is
            // still seen once it ends.
            boolean changedRegion = LAST_REGION.getOrDefault(player.m_20148_(), Long.MIN_VALUE) != region;
            LAST_REGION.put(player.m_20148_(), region);

            if (changedRegion && ApocalypseConfig.VALUES.territoryFieldCluesEnabled.get()) {
                TerritorialDynamicsManager.TerritorySnapshot territory = TerritorialDynamicsManager.snapshot(level, player.m_20183_());
                // A QUIET territory shows nothing and lets the trail and corridor checks run in
                // the same tick.
                if (territory.state() != TerritoryState.QUIET) {
                    MutableComponent territoryLine = Component.m_237115_("message.zombieapocalypse.territory.field." + territory.state().name().toLowerCase(Locale.ROOT));
                    WorldFeedbackBus.actionBar(player, territoryLine, 52);
                    NEXT_HINT.put(player.m_20148_(), now + 1500L);
                    continue;
                }
            }

            if (ApocalypseConfig.VALUES.hordeTrailFieldCluesEnabled.get()) {
                HordeTrailSavedData.Snapshot trail = HordeTrailSavedData.get(level).snapshot(level, player.m_20183_());
                // In an unchanged region only strength 58 or more is shown; strength 40 appears
                // once on entering a region, then not until the next change.
                if (trail.present() && (changedRegion || trail.strength() >= 58.0)) {
                    MutableComponent line = Component.m_237110_(
                            "message.zombieapocalypse.trail.field",
                            Component.m_237115_("message.zombieapocalypse.trail.strength." + trail.strengthBand()),
                            Component.m_237115_("message.zombieapocalypse.trail.freshness." + trail.freshnessBand()),
                            Component.m_237115_("message.zombieapocalypse.radio.direction." + trail.direction()),
                            Component.m_237115_("message.zombieapocalypse.radio.size." + trail.populationBand())
                    );
                    // Strength 70 or more raises the action-bar argument from 48 to 62 and the
                    // particles from 6 to 10.
                    WorldFeedbackBus.actionBar(player, line, trail.strength() >= 70.0 ? 62 : 48);
                    int particles = trail.strength() >= 70.0 ? 10 : 6;
                    level.m_8767_(ParticleTypes.f_123783_, player.m_20185_(), player.m_20186_() + 0.10D, player.m_20189_(), particles, 1.05D, 0.06D, 1.05D, 0.003D);
                    NEXT_HINT.put(player.m_20148_(), now + 900L);
                    continue;
                }
            }

            MigrationCorridorSavedData.Snapshot snapshot = MigrationCorridorSavedData.get(level).snapshot(level, player.m_20183_());
            // Pressure under 24 is never shown; in an unchanged region the bar rises to 58.
            if (!snapshot.present() || snapshot.pressure() < 24.0) {
                continue;
            }
            if (!changedRegion && snapshot.pressure() < 58.0) {
                continue;
            }

            // Example: pressure 60 in an unchanged region reads clear, 50 there is skipped, and 30
            // on a region change reads faint.
            String strength = snapshot.pressure() >= 72.0 ? "heavy" : snapshot.pressure() >= 45.0 ? "clear" : "faint";
            // Example: age 20000 ticks is over 12000 but within 36000, so recent.
            String freshness = snapshot.ageTicks() <= 12_000L ? "fresh" : snapshot.ageTicks() <= 36_000L ? "recent" : "old";
            MutableComponent line = Component.m_237110_(
                    "message.zombieapocalypse.field_signs",
                    Component.m_237115_("message.zombieapocalypse.field_signs.strength." + strength),
                    Component.m_237115_("message.zombieapocalypse.field_signs.freshness." + freshness),
                    Component.m_237115_("message.zombieapocalypse.radio.direction." + snapshot.direction())
            );
            WorldFeedbackBus.actionBar(player, line, snapshot.pressure() >= 72.0 ? 60 : 46);
            // Faint corridors, under 45, get the line but no particles.
            if (snapshot.pressure() >= 45.0) {
                level.m_8767_(ParticleTypes.f_123783_, player.m_20185_(), player.m_20186_() + 0.12D, player.m_20189_(), 7, 0.85D, 0.08D, 0.85D, 0.004D);
            }
            NEXT_HINT.put(player.m_20148_(), now + 1500L);
        }
    }

    public static void clearPlayer(UUID playerId) {
        NEXT_HINT.remove(playerId);
        LAST_REGION.remove(playerId);
    }

    public static void clearAll() {
        NEXT_HINT.clear();
        LAST_REGION.clear();
    }
}
