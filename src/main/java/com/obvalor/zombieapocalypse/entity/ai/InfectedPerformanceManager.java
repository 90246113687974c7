/*
 * Sorts each infected into one of four distance tiers and turns the tier into cadence multipliers
 * for path and AI checks. The tier comes from the squared distance between the infected's 32-block
 * sector and the nearest counted player. tier feeds cadenceMultiplier, interval and due, and the
 * governor's INFECTED_AI multiplier can raise their results but never lower them. Sector distances
 * are pooled in a per-level cache keyed by sector, so infected sharing a sector share one scan of
 * the players. That cache is flushed whenever the level's m_46467_ value enters a new ten-unit
 * bucket, and clearAll empties it.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Distance policy with pooled sector-sampled player lookups. */
public final class InfectedPerformanceManager {
    private InfectedPerformanceManager() {}
    /**
     * Tiers rise with distance; the values are used as switch labels below.
     */
    public static final int TIER_NEAR = 0;
    public static final int TIER_FAR = 1;
    public static final int TIER_VERY_FAR = 2;
    public static final int TIER_DORMANT = 3;
    /**
     * Shifting right by 5 divides by 32 rounding toward negative infinity, so block -1 lands in
     * sector -1, not 0.
     */
    private static final int SECTOR_SHIFT = 5; // 32-block cells
    /**
     * Weak keys let a level's cache go once nothing else references that level; every access
     * synchronizes on this map.
     */
    private static final Map<ServerLevel, LevelCache> CACHES = new WeakHashMap<>();
    public static int tier(AbstractInfected infected) {
        // Outside a ServerLevel the result is always TIER_NEAR, so no slowdown applies there.
        if (!(infected.m_9236_() instanceof ServerLevel level)) return TIER_NEAR;
        double d = nearestPlayerDistanceSqr(level, infected.m_20183_());
        int farDistance = ApocalypseConfig.VALUES.pathLodFarDistance.get();
        // Very-far is forced at least one above far so the bands never collapse; e.g. far 64 with
        // very-far configured at 40 gives 65.
        int veryFarDistance = Math.max(farDistance + 1, ApocalypseConfig.VALUES.pathLodVeryFarDistance.get());
        double farSqr = (double) farDistance * farDistance;
        double veryFarSqr = (double) veryFarDistance * veryFarDistance;
        // Dormant starts at 1.65 times the very-far distance; with very-far 96 that is 158.4
        // blocks, about 25090.56 squared. With no counted players d is Double.MAX_VALUE, so the
        // result is dormant.
        if (d >= (veryFarDistance * 1.65) * (veryFarDistance * 1.65)) return TIER_DORMANT;
        if (d >= veryFarSqr) return TIER_VERY_FAR;
        if (d >= farSqr) return TIER_FAR;
        return TIER_NEAR;
    }
    /**
     * Each tier's configured multiplier is floored at 1, and dormant at 4 or the very-far
     * multiplier plus 2 (3 gives 5).
     */
    public static int cadenceMultiplier(AbstractInfected infected) {
        int lod = switch (tier(infected)) {
            case TIER_FAR -> Math.max(1, ApocalypseConfig.VALUES.pathLodFarMultiplier.get());
            case TIER_VERY_FAR -> Math.max(1, ApocalypseConfig.VALUES.pathLodVeryFarMultiplier.get());
            case TIER_DORMANT -> Math.max(4, ApocalypseConfig.VALUES.pathLodVeryFarMultiplier.get() + 2);
            default -> 1;
        };
        if (infected.m_9236_() instanceof ServerLevel level) {
            lod = Math.max(
                    lod,
                    PerformanceGovernor.cadenceMultiplier(
                            level, com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy.Domain.INFECTED_AI));
        }
        return lod;
    }
    /**
     * Dormant reuses the very-far check multiplier here; e.g. base 20, far multiplier 3 and
     * governor 2 give 20 * 3 = 60 ticks.
     */
    public static int interval(AbstractInfected infected, int baseTicks) {
        int nav = switch (tier(infected)) {
            case TIER_FAR -> Math.max(1, ApocalypseConfig.VALUES.aiFarCheckMultiplier.get());
            case TIER_VERY_FAR, TIER_DORMANT -> Math.max(1, ApocalypseConfig.VALUES.aiVeryFarCheckMultiplier.get());
            default -> 1;
        };
        if (infected.m_9236_() instanceof ServerLevel level) {
            nav = Math.max(
                    nav,
                    PerformanceGovernor.cadenceMultiplier(
                            level, com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy.Domain.INFECTED_AI));
        }
        return Math.max(1, baseTicks) * nav;
    }
    public static boolean due(AbstractInfected infected, int baseTicks) {
        int interval = interval(infected, baseTicks);
        // Adding m_19879_ * 7 to f_19797_ staggers infected across ticks, and floorMod keeps the
        // remainder non-negative; e.g. f_19797_ 100, m_19879_ 20, interval 60: 240 mod 60 = 0, so
        // due.
        return Math.floorMod(infected.f_19797_ + infected.m_19879_() * 7, interval) == 0;
    }
    /**
     * Governor multiplier alone, with no distance tier.
     */
    public static int crowdSampleMultiplier(ServerLevel level) {
        return PerformanceGovernor.cadenceMultiplier(
                level, com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy.Domain.INFECTED_AI);
    }
    /**
     * Measures each counted player to the nearest point of the sector box rather than to the
     * infected, so the result is a lower bound and tiers lean nearer. An empty scan caches
     * Double.MAX_VALUE as well.
     */
    public static double nearestPlayerDistanceSqr(ServerLevel level, BlockPos pos) {
        LevelCache cache = cache(level);
        int x = pos.m_123341_() >> SECTOR_SHIFT;
        int y = pos.m_123342_() >> SECTOR_SHIFT;
        int z = pos.m_123343_() >> SECTOR_SHIFT;
        long key = sectorKey(x, y, z);
        Double cached = cache.distanceBySector.get(key);
        if (cached != null) return cached;
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) continue;
            best = Math.min(best, InfectedSectorDistancePolicy.distanceSqr(
                    player.m_20185_(), player.m_20186_(), player.m_20189_(), x, y, z));
        }
        cache.distanceBySector.put(key, best);
        return best;
    }
    @Nullable
    public static ServerPlayer nearestPlayer(ServerLevel level, AbstractInfected infected, double max) {
        // The <= test keeps a player exactly at max, and on equal distances the later player wins;
        // null when none is within max.
        ServerPlayer best = null; double bestD = max * max;
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) continue;
            double d = player.m_20280_(infected);
            if (d <= bestD) { bestD = d; best = player; }
        }
        return best;
    }
    public static boolean anyPlayerWithin(ServerLevel level, BlockPos pos, double range) {
        // Distance is taken to the block's centre (+0.5 on each axis) and the bound is inclusive.
        double max = range * range;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_6084_() && !PlayerApocalypseRules.isHarmless(player)
                    && player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= max) return true;
        }
        return false;
    }
    public static void clearAll() { synchronized (CACHES) { CACHES.clear(); } }
    private static LevelCache cache(ServerLevel level) {
        // Every value from 0 to 9 shares bucket 0, so cached sector distances live for up to ten
        // units.
        long bucket = level.m_46467_() / 10L;
        synchronized (CACHES) {
            LevelCache cache = CACHES.computeIfAbsent(level, ignored -> new LevelCache());
            // The Long.MIN_VALUE start never matches a real bucket, so the first call always sets
            // the bucket.
            if (cache.bucket != bucket) { cache.bucket = bucket; cache.distanceBySector.clear(); }
            return cache;
        }
    }
    private static long sectorKey(int x, int y, int z) { return net.minecraft.core.BlockPos.m_121882_(x, y, z); }
    private static final class LevelCache { long bucket = Long.MIN_VALUE; final Map<Long, Double> distanceBySector = new HashMap<>(); }
}
