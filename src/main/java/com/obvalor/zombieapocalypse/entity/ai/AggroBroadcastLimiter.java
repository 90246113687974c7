/*
 * Throttles shared aggro broadcasts so that, in one level, a given target can be announced from a
 * given horizontal sector of the map at most once per cooldown window. tryAcquire buckets the
 * infected's block X and Z into square sectors and keys the last grant time by target UUID plus
 * sector. It returns false while that key's window is still open. pruneExpired and the size sweep
 * inside tryAcquire trim old entries, and clearAll wipes everything. All state sits in one static
 * WeakHashMap keyed by level, and every access locks on that map.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** Rate-limits shared aggro broadcasts per target and map sector. */
public final class AggroBroadcastLimiter {
    /**
     * Per level, the game time of the last granted broadcast for each target-and-sector key. Weak
     * keys let a level that is no longer referenced drop out without an explicit clear.
     */
    private static final Map<ServerLevel, Map<Key, Long>> LAST = new WeakHashMap<>();

    private AggroBroadcastLimiter() {
    }

    public static void clearAll() {
        synchronized (LAST) {
            LAST.clear();
        }
    }

    /**
     * Retention is twenty times the cooldown but at least 200 ticks, and a cooldown of zero or
     * less counts as one; a cooldown of 40 keeps entries for 800 ticks. Entries stamped later than
     * now are also dropped, which covers game time moving backwards, and an emptied level map is
     * removed.
     */
    public static void pruneExpired(ServerLevel level) {
        if (level == null) return;
        long now = level.m_46467_();
        int cooldown = Math.max(0, ApocalypseConfig.VALUES.sharedAggroSectorCooldownTicks.get());
        long retentionTicks = Math.max(200L, (long) Math.max(1, cooldown) * 20L);
        synchronized (LAST) {
            Map<Key, Long> bySector = LAST.get(level);
            if (bySector == null) return;
            bySector.entrySet().removeIf(entry -> entry.getValue() > now
                    || now - entry.getValue() > retentionTicks);
            if (bySector.isEmpty()) LAST.remove(level);
        }
    }

    public static boolean tryAcquire(AbstractInfected infected, LivingEntity target) {
        // Outside a server level, or with a cooldown of zero or less, every request is granted and
        // nothing is recorded.
        if (!(infected.m_9236_() instanceof ServerLevel level)) return true;
        int cooldown = ApocalypseConfig.VALUES.sharedAggroSectorCooldownTicks.get();
        if (cooldown <= 0) return true;
        int size = Math.max(4, ApocalypseConfig.VALUES.sharedAggroSectorSize.get());
        // Sector size is at least 4 blocks, and floorDiv keeps negative coordinates in the right
        // sector: with size 16, an X of -1 lands in sector -1, not 0.
        int sx = Math.floorDiv(infected.m_20183_().m_123341_(), size);
        int sz = Math.floorDiv(infected.m_20183_().m_123343_(), size);
        Key key = new Key(target.m_20148_(), sx, sz);
        long now = level.m_46467_();
        synchronized (LAST) {
            Map<Key, Long> bySector = LAST.computeIfAbsent(level, ignored -> new HashMap<>());
            // A missing key defaults to a time far enough in the past that now minus it cannot
            // overflow yet always exceeds the cooldown.
            long previous = bySector.getOrDefault(key, Long.MIN_VALUE / 4L);
            // A stamp in the future means game time went backwards; discarding it stops the key
            // staying locked until the clock catches up.
            if (previous > now) {
                bySector.remove(key);
                previous = Long.MIN_VALUE / 4L;
            }
            // With cooldown 20, a grant at tick 100 refuses this key until tick 120.
            if (now - previous < cooldown) return false;
            bySector.put(key, now);
            // Above 2048 keys, entries older than twenty times the cooldown (minimum 200 ticks)
            // are swept; the entry just written is never older than that cutoff.
            if (bySector.size() > 2048) {
                long cutoff = now - Math.max(200L, (long) cooldown * 20L);
                Iterator<Map.Entry<Key, Long>> iterator = bySector.entrySet().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getValue() < cutoff) iterator.remove();
                }
            }
            return true;
        }
    }

    private record Key(UUID targetId, int sectorX, int sectorZ) {
    }
}
