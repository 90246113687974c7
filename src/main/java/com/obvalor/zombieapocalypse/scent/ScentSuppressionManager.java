/*
 * Tracks the odor suppressant's remaining ticks in each player's persistent data, under a single
 * key. apply starts or refreshes the effect, subject to config and the refresh threshold, and also
 * notifies the level's ScentManager. tickAll counts the effect down, and the multiplier getters
 * report active values only while ticks remain and the feature is enabled. The key is removed, not
 * set to zero, whenever the effect ends.
 */
package com.obvalor.zombieapocalypse.scent;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ScentSuppressionManager {
    private static final String TAG_REMAINING = "ZAOdorSuppressantTicks";

    private ScentSuppressionManager() {
    }

    /** プレイヤーデータに保存された残り時間を20 tickずつ減らす。 */
    public static void tickAll(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            CompoundTag data = player.getPersistentData();
            // Stored values below zero are treated as zero.
            int remaining = Math.max(0, data.m_128451_(TAG_REMAINING));
            if (remaining <= 0) {
                if (data.m_128441_(TAG_REMAINING)) data.m_128473_(TAG_REMAINING);
                continue;
            }
            // Each call removes 20 ticks, so 30 remaining ticks fall to 10 and then to zero.
            remaining = Math.max(0, remaining - 20);
            // Removing the tag at zero keeps inactive players free of the key.
            if (remaining == 0) {
                data.m_128473_(TAG_REMAINING);
            } else {
                data.m_128405_(TAG_REMAINING, remaining);
            }
        }
    }

    public static boolean apply(ServerPlayer player) {
        // When the feature is disabled, apply changes nothing and reports failure.
        if (!ApocalypseConfig.VALUES.odorSuppressantEnabled.get()) return false;
        // Seconds become ticks; for example, 60 seconds gives 1200.
        int duration = ApocalypseConfig.VALUES.odorSuppressantDurationSeconds.get() * 20;
        CompoundTag data = player.getPersistentData();
        int old = Math.max(0, data.m_128451_(TAG_REMAINING));
        if (!NoiseScentGameplayPolicy.shouldRefreshSuppressant(old, duration)) return false;
        // When the configured duration is zero or below, the threshold check always passes and max
        // keeps the old remaining time.
        data.m_128405_(TAG_REMAINING, Math.max(old, duration));
        // Passes the player's id, the current game time and the configured old-trail multiplier to
        // the level's ScentManager.
        ScentManager.get(player.m_284548_())
                .applyOdorSuppression(player.m_20148_(), player.m_284548_().m_46467_(),
                        ApocalypseConfig.VALUES.odorSuppressantOldTrailRemainingMultiplier.get());
        return true;
    }

    public static boolean isActive(ServerPlayer player) {
        // Disabling the config deactivates the effect immediately, even when ticks are still
        // stored.
        return player != null && ApocalypseConfig.VALUES.odorSuppressantEnabled.get()
                && player.getPersistentData().m_128451_(TAG_REMAINING) > 0;
    }

    public static double scentMultiplier(ServerPlayer player) {
        return isActive(player) ? ApocalypseConfig.VALUES.odorSuppressantScentMultiplier.get() : 1.0D;
    }

    public static double trailIntervalMultiplier(ServerPlayer player) {
        return isActive(player) ? ApocalypseConfig.VALUES.odorSuppressantTrailIntervalMultiplier.get() : 1.0D;
    }

    public static int remainingTicks(ServerPlayer player) {
        return player == null ? 0 : Math.max(0, player.getPersistentData().m_128451_(TAG_REMAINING));
    }

    public static int remainingSeconds(ServerPlayer player) {
        // Rounds up, so 21 ticks show as 2 seconds and 1 tick shows as 1 second.
        return (remainingTicks(player) + 19) / 20;
    }

    public static void copy(ServerPlayer original, ServerPlayer replacement) {
        if (original == null || replacement == null) return;
        int remaining = remainingTicks(original);
        // The target's tag is removed when the source has no time left, so a stale value cannot
        // carry over.
        if (remaining > 0) replacement.getPersistentData().m_128405_(TAG_REMAINING, remaining);
        else replacement.getPersistentData().m_128473_(TAG_REMAINING);
    }

    public static void clear(ServerPlayer player) {
        if (player != null) player.getPersistentData().m_128473_(TAG_REMAINING);
    }
}
