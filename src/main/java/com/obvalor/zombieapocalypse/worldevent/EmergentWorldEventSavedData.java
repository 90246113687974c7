/*
 * Stores the emergent world events of a server level as saved data, keyed by record id, together
 * with the tick of the last scan. refresh is the main entry point: it merges a new reading into
 * the nearest active event of the same type within a merge radius, or starts a new event. prune
 * removes expired events, and hasActiveNear looks for an active event near a point. Every mutation
 * calls m_77762_, so changes take effect only through these methods and not by editing the map
 * elsewhere.
 */
package com.obvalor.zombieapocalypse.worldevent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class EmergentWorldEventSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_emergent_world_events";

    /**
     * Insertion order is kept, so events are saved and returned by all() in the order they were
     * created, and refresh settles ties by that order.
     */
    private final Map<UUID, EmergentWorldEventRecord> events = new LinkedHashMap<>();
    /**
     * Only stored, clamped at 0 and persisted here, under the key LastScan.
     */
    private long lastScanGameTime;

    public static EmergentWorldEventSavedData get(ServerLevel level) {
        // The static load and the no-argument constructor are the two factories handed over with
        // DATA_NAME.
        return level.m_8895_().m_164861_(EmergentWorldEventSavedData::load, EmergentWorldEventSavedData::new, DATA_NAME);
    }

    public static EmergentWorldEventSavedData load(CompoundTag tag) {
        EmergentWorldEventSavedData data = new EmergentWorldEventSavedData();
        data.lastScanGameTime = Math.max(0L, tag.m_128454_("LastScan"));
        // 10 = compound tag type
        ListTag list = tag.m_128437_("Events", 10);
        for (int i = 0; i < list.size(); i++) {
            EmergentWorldEventRecord record = EmergentWorldEventRecord.load(list.m_128728_(i));
            // Records rejected by EmergentWorldEventRecord.load are skipped. If an id appears
            // twice, the later entry replaces the earlier one but keeps the earlier entry's place
            // in the map.
            if (record != null) data.events.put(record.id(), record);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (EmergentWorldEventRecord record : events.values()) {
            list.add(record.save());
        }
        tag.m_128365_("Events", list);
        tag.m_128356_("LastScan", lastScanGameTime);
        // DataVersion is written as 1, but load does not read it.
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    public Collection<EmergentWorldEventRecord> all() {
        // Returns a new list, so callers can iterate while prune or refresh change the map; the
        // records in it are the same mutable objects.
        return new ArrayList<>(events.values());
    }

    public int size() {
        return events.size();
    }

    public long lastScanGameTime() {
        return lastScanGameTime;
    }

    public void setLastScanGameTime(long gameTime) {
        this.lastScanGameTime = Math.max(0L, gameTime);
        m_77762_();
    }

    public boolean prune(long gameTime) {
        // An event with expires equal to gameTime counts as expired, the same boundary
        // hasActiveNear and refresh use.
        boolean changed = events.values().removeIf(event -> event.expiresGameTime() <= gameTime);
        if (changed) m_77762_();
        return changed;
    }

    /**
     * An event counts only if its type matches, it has not expired (expires > gameTime), and its
     * centre lies within radius of the point.
     */
    public boolean hasActiveNear(EmergentWorldEventType type, double x, double z, double radius, long gameTime) {
        double radiusSqr = radius * radius;
        for (EmergentWorldEventRecord event : events.values()) {
            if (event.type() == type && event.expiresGameTime() > gameTime && event.distanceSqr(x, z) <= radiusSqr) return true;
        }
        return false;
    }

    /**
     * mergeRadius only decides which existing event absorbs the reading; radius is the value
     * stored on the event. A merged event moves its centre to the new x and z.
     */
    public EmergentWorldEventRecord refresh(EmergentWorldEventType type, double x, double z, double mergeRadius,
                                            double radius, double severity, int combinedPopulation, int hordeCount,
                                            long gameTime, long ttlTicks) {
        double mergeRadiusSqr = mergeRadius * mergeRadius;
        EmergentWorldEventRecord target = null;
        double bestDistanceSqr = Double.MAX_VALUE;
        for (EmergentWorldEventRecord event : events.values()) {
            if (event.type() != type || event.expiresGameTime() <= gameTime) continue;
            double distanceSqr = event.distanceSqr(x, z);
            // The strict less-than keeps the first matching event in insertion order when two are
            // equally close.
            if (distanceSqr <= mergeRadiusSqr && distanceSqr < bestDistanceSqr) {
                bestDistanceSqr = distanceSqr;
                target = event;
            }
        }

        if (target == null) {
            target = new EmergentWorldEventRecord(UUID.randomUUID(), type, x, z, radius, severity,
                    combinedPopulation, hordeCount, gameTime, gameTime, gameTime + Math.max(20L, ttlTicks));
            events.put(target.id(), target);
        } else {
            target.refresh(x, z, radius, severity, combinedPopulation, hordeCount, gameTime, ttlTicks);
        }
        // Marks the data changed both for a new event and for a merge.
        m_77762_();
        return target;
    }

    public void clear() {
        // The empty check means clearing an empty store does not mark it changed.
        if (!events.isEmpty()) {
            events.clear();
            m_77762_();
        }
    }
}
