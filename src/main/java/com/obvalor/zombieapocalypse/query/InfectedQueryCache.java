/*
 * Caches infected-entity lookups per server level so that repeated area scans reuse results. alive
 * reuses a result only for a bit-identical box within the same game tick. acousticDensity counts
 * entities around the centre of a quantized sector and reuses that count for an 8-tick window.
 * pruneExpired drops stale data and empty levels, snapshot reports hit and miss counters, and
 * invalidate or clearAll discard state. Each read and write of the shared map happens under the
 * LEVELS monitor.
 */
package com.obvalor.zombieapocalypse.query;

import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

/**
 * 短命なエンティティクエリキャッシュ。
 *
 * <p>同一 game time の同一 AABB 完全一致クエリのみ再利用し、音の量子化キーも
 * 短命データとして保持する。
 */
public final class InfectedQueryCache {
    /**
     * Length in ticks of one acoustic window; pruning also keeps two windows back, which is 16
     * ticks.
     */
    private static final int ACOUSTIC_TTL_TICKS = 8;
    /**
     * WeakHashMap is not thread-safe, which is why every access below synchronizes on this map.
     */
    private static final Map<ServerLevel, LevelCache> LEVELS = new WeakHashMap<>();

    private InfectedQueryCache() {}

    /**
     * Callers in the same tick receive the same immutable list, so the result must not be
     * modified.
     */
    public static List<AbstractInfected> alive(ServerLevel level, AABB box) {
        if (level == null || box == null) return List.of();
        long now = level.m_46467_();
        ExactKey key = ExactKey.of(box);
        synchronized (LEVELS) {
            LevelCache cache = LEVELS.computeIfAbsent(level, ignored -> new LevelCache());
            // A new tick discards all exact entries, so an exact entry never outlives its tick.
            if (cache.exactTick != now) {
                cache.exactTick = now;
                cache.exact.clear();
            }
            List<AbstractInfected> hit = cache.exact.get(key);
            if (hit != null) {
                cache.exactHits++;
                return hit;
            }
            // List.copyOf produces an immutable snapshot, so a cached hit cannot be changed by a
            // caller or by later world changes.
            List<AbstractInfected> queried = List.copyOf(level.m_6443_(
                    AbstractInfected.class, box, infected -> infected.m_6084_() && !infected.m_213877_()));
            cache.exact.put(key, queried);
            cache.exactMisses++;
            return queried;
        }
    }

    public static int aliveCount(ServerLevel level, AABB box) {
        return alive(level, box).size();
    }

    /** セクター単位・8 tickのwindow単位で保持した個体数。 */
    public static int acousticDensity(ServerLevel level, BlockPos position, double radius) {
        if (level == null || position == null) return 0;
        int sectorSize = EntityQueryPolicy.acousticSectorSize(radius);
        int sx = EntityQueryPolicy.sectorCoordinate(position.m_123341_(), sectorSize);
        // The vertical sector is at least 8 tall, even when the horizontal size is 6.
        int sy = EntityQueryPolicy.sectorCoordinate(position.m_123342_(), Math.max(8, sectorSize));
        int sz = EntityQueryPolicy.sectorCoordinate(position.m_123343_(), sectorSize);
        long window = EntityQueryPolicy.cacheWindowStart(level.m_46467_(), ACOUSTIC_TTL_TICKS);
        // The key includes sectorSize and radius, so queries with different radii in the same cell
        // do not share a count.
        AcousticKey key = new AcousticKey(sx, sy, sz, sectorSize, radius, window);
        synchronized (LEVELS) {
            LevelCache cache = LEVELS.computeIfAbsent(level, ignored -> new LevelCache());
            Integer hit = cache.acoustic.get(key);
            if (hit != null) {
                cache.acousticHits++;
                return hit;
            }
            // The count is taken around the sector centre, not around the position. For example,
            // radius 4 at (13, 70, -1) gives sectors (2, 8, -1) and a centre of (15, 68, -3).
            double cx = (sx + 0.5D) * sectorSize;
            double cy = (sy + 0.5D) * Math.max(8, sectorSize);
            double cz = (sz + 0.5D) * sectorSize;
            AABB box = new AABB(cx - radius, cy - radius, cz - radius,
                    cx + radius, cy + radius, cz + radius);
            int count = level.m_6443_(AbstractInfected.class, box,
                    infected -> infected.m_6084_() && !infected.m_213877_()).size();
            cache.acoustic.put(key, count);
            cache.acousticMisses++;
            // 2048件を超えたら古いwindowのキーを捨てる。
            if (cache.acoustic.size() > 2048) {
                // For window 1000 this keeps windows from 984 onward. If every key is that recent,
                // the map stays above 2048.
                long oldestAllowed = window - ACOUSTIC_TTL_TICKS * 2L;
                cache.acoustic.keySet().removeIf(k -> k.windowStart < oldestAllowed);
            }
            return count;
        }
    }

    /**
     * 期限切れのキャッシュを除去し、空になったレベルの項目を破棄する。
     */
    public static void pruneExpired(ServerLevel level) {
        if (level == null) return;
        long now = level.m_46467_();
        // Accepted window starts run from 16 ticks before the current window to 8 ticks after it.
        // Keys beyond that upper bound are dropped when game time has moved backwards.
        long currentWindow = EntityQueryPolicy.cacheWindowStart(now, ACOUSTIC_TTL_TICKS);
        long oldestAllowed = currentWindow - ACOUSTIC_TTL_TICKS * 2L;
        long newestAllowed = currentWindow + ACOUSTIC_TTL_TICKS;
        synchronized (LEVELS) {
            // Uses get so that pruning never creates an entry for a level that has no cache.
            LevelCache cache = LEVELS.get(level);
            if (cache == null) return;
            if (cache.exactTick != now) {
                cache.exact.clear();
                cache.exactTick = now;
            }
            cache.acoustic.keySet().removeIf(key -> key.windowStart < oldestAllowed
                    || key.windowStart > newestAllowed);
            // Removing an empty level also resets its hit and miss counters to zero.
            if (cache.exact.isEmpty() && cache.acoustic.isEmpty()) LEVELS.remove(level);
        }
    }

    public static Snapshot snapshot(ServerLevel level) {
        synchronized (LEVELS) {
            LevelCache cache = LEVELS.get(level);
            // A level with no cache reports all zeros rather than null.
            if (cache == null) return new Snapshot(0L, 0L, 0L, 0L, 0, 0);
            return new Snapshot(cache.exactHits, cache.exactMisses,
                    cache.acousticHits, cache.acousticMisses,
                    cache.exact.size(), cache.acoustic.size());
        }
    }

    public static void invalidate(ServerLevel level) {
        if (level == null) return;
        synchronized (LEVELS) { LEVELS.remove(level); }
    }

    public static void clearAll() {
        synchronized (LEVELS) { LEVELS.clear(); }
    }

    private static final class LevelCache {
        /**
         * Long.MIN_VALUE matches no real game time, so the first alive call always clears and
         * adopts the current tick.
         */
        long exactTick = Long.MIN_VALUE;
        final Map<ExactKey, List<AbstractInfected>> exact = new HashMap<>();
        final Map<AcousticKey, Integer> acoustic = new HashMap<>();
        long exactHits;
        long exactMisses;
        long acousticHits;
        long acousticMisses;
    }

    /**
     * Bounds are compared as raw double bits, so 0.0 and -0.0 produce different keys.
     */
    private record ExactKey(long minX, long minY, long minZ, long maxX, long maxY, long maxZ) {
        static ExactKey of(AABB box) {
            return new ExactKey(Double.doubleToLongBits(box.f_82288_), Double.doubleToLongBits(box.f_82289_),
                    Double.doubleToLongBits(box.f_82290_), Double.doubleToLongBits(box.f_82291_),
                    Double.doubleToLongBits(box.f_82292_), Double.doubleToLongBits(box.f_82293_));
        }
    }

    private record AcousticKey(int x, int y, int z, int sectorSize, double radius, long windowStart) {}

    public record Snapshot(long exactHits, long exactMisses, long acousticHits,
                           long acousticMisses, int exactEntries, int acousticEntries) {}
}
