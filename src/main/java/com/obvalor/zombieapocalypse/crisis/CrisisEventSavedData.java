/*
 * Keeps per-region crisis events and their cooldowns for one server level, stored in the level's
 * saved data under a fixed name. Both maps are keyed by the region key from
 * RegionalInfestationSavedData, so a region holds at most one active event and one cooldown.
 * Callers start an event, drive it through EventCell's setters, then call finish to drop it and
 * open a cooldown. cooldownRemaining and prune expire cooldowns lazily, and every change marks the
 * data dirty so it is written on the next save.
 */
package com.obvalor.zombieapocalypse.crisis;

import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class CrisisEventSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_crisis_events";
    /**
     * Active events by region key; start and load store each cell under the same key the cell
     * itself holds.
     */
    private final Map<Long, EventCell> active = new HashMap<>();
    /**
     * Absolute game tick at which each region's cooldown ends; cooldownRemaining and prune remove
     * entries whose end has passed.
     */
    private final Map<Long, Long> cooldownUntil = new HashMap<>();

    public static CrisisEventSavedData get(ServerLevel level) {
        // Returns the instance already held by the level's storage under DATA_NAME, building it
        // with load from saved data or with the empty constructor when none exists.
        return level.m_8895_().m_164861_(CrisisEventSavedData::load, CrisisEventSavedData::new, DATA_NAME);
    }

    public static CrisisEventSavedData load(CompoundTag tag) {
        CrisisEventSavedData data = new CrisisEventSavedData();
        // 10 = compound tag type
        ListTag events = tag.m_128437_("Events", 10);
        for (int i = 0; i < events.size(); i++) {
            CompoundTag entry = events.m_128728_(i);
            long region = entry.m_128454_("Region");
            // Clamps the stored ordinal into the enum's range, so a corrupt Phase of 7 becomes 2
            // (BREAKPOINT) and -1 becomes 0 (WARNING) instead of throwing.
            int phaseOrdinal = Math.max(0, Math.min(CrisisPhase.values().length - 1, entry.m_128451_("Phase")));
            // An entry without an Id gets a fresh random one, so its id can change between loads
            // until it has been saved once.
            UUID id = entry.m_128403_("Id") ? entry.m_128342_("Id") : UUID.randomUUID();
            // Times and counts are floored at zero and TargetKills at one, the same limits start
            // and the save method apply.
            EventCell cell = data.new EventCell(id, region, CrisisPhase.values()[phaseOrdinal],
                    Math.max(0L, entry.m_128454_("Started")), Math.max(0L, entry.m_128454_("PhaseStarted")),
                    Math.max(0L, entry.m_128454_("LastParticipant")), Math.max(0L, entry.m_128454_("LastFeedback")),
                    Math.max(0, entry.m_128451_("Kills")), Math.max(1, entry.m_128451_("TargetKills")),
                    Math.max(0, entry.m_128451_("PeakLocal")));
            // A later entry with the same Region replaces an earlier one.
            data.active.put(region, cell);
        }
        ListTag cooldowns = tag.m_128437_("Cooldowns", 10);
        for (int i = 0; i < cooldowns.size(); i++) {
            CompoundTag entry = cooldowns.m_128728_(i);
            long until = Math.max(0L, entry.m_128454_("Until"));
            // An end tick of 0 or below can never lie in the future, so such an entry is dropped.
            if (until > 0L) {
                data.cooldownUntil.put(entry.m_128454_("Region"), until);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag events = new ListTag();
        for (EventCell cell : active.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", cell.id);
            entry.m_128356_("Region", cell.regionKey);
            entry.m_128405_("Phase", cell.phase.ordinal());
            entry.m_128356_("Started", Math.max(0L, cell.startedGameTime));
            entry.m_128356_("PhaseStarted", Math.max(0L, cell.phaseStartedGameTime));
            entry.m_128356_("LastParticipant", Math.max(0L, cell.lastParticipantGameTime));
            entry.m_128356_("LastFeedback", Math.max(0L, cell.lastFeedbackGameTime));
            entry.m_128405_("Kills", Math.max(0, cell.kills));
            entry.m_128405_("TargetKills", Math.max(1, cell.targetKills));
            entry.m_128405_("PeakLocal", Math.max(0, cell.peakLocalInfected));
            events.add(entry);
        }
        tag.m_128365_("Events", events);

        ListTag cooldowns = new ListTag();
        for (Map.Entry<Long, Long> entry : cooldownUntil.entrySet()) {
            CompoundTag saved = new CompoundTag();
            saved.m_128356_("Region", entry.getKey());
            saved.m_128356_("Until", Math.max(0L, entry.getValue()));
            cooldowns.add(saved);
        }
        tag.m_128365_("Cooldowns", cooldowns);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    public EventCell activeAt(BlockPos pos) {
        return active.get(RegionalInfestationSavedData.regionKey(pos));
    }

    public EventCell activeAt(long regionKey) {
        return active.get(regionKey);
    }

    public Collection<EventCell> activeEvents() {
        // Returns a copy, so callers can finish or clear events while looping over the result.
        return new ArrayList<>(active.values());
    }

    /**
     * Per region this only creates once: an existing event is returned unchanged and the new
     * targetKills and localInfected are ignored. A new event begins in WARNING with its start,
     * phase and participant times all set to the current game time and no feedback time.
     */
    public EventCell start(ServerLevel level, BlockPos pos, int targetKills, int localInfected) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        long now = level.m_46467_();
        EventCell current = active.get(key);
        if (current != null) {
            return current;
        }
        EventCell created = new EventCell(UUID.randomUUID(), key, CrisisPhase.WARNING, now, now, now, 0L,
                0, Math.max(1, targetKills), Math.max(0, localInfected));
        active.put(key, created);
        m_77762_();
        return created;
    }

    public void finish(long regionKey, long now, long cooldownTicks) {
        boolean changed = active.remove(regionKey) != null;
        // End tick is now plus a non-negative length, e.g. now 1000 and cooldown 600 give 1600; a
        // negative length ends it at now, which cooldownRemaining treats as already expired.
        long until = Math.max(0L, now + Math.max(0L, cooldownTicks));
        Long old = cooldownUntil.put(regionKey, until);
        // Marks dirty only when an event was removed or the stored end tick changed; a region
        // without an event still gets its cooldown.
        if (changed || old == null || old != until) {
            m_77762_();
        }
    }

    public void clearActive(long regionKey) {
        if (active.remove(regionKey) != null) {
            m_77762_();
        }
    }

    public void clearAll() {
        if (!active.isEmpty() || !cooldownUntil.isEmpty()) {
            active.clear();
            cooldownUntil.clear();
            m_77762_();
        }
    }

    /**
     * Not a pure read, because an expired entry is removed and the data marked dirty. E.g. end
     * 1600 at now 1500 returns 100; at now 1600 the entry is dropped and 0 is returned.
     */
    public long cooldownRemaining(long regionKey, long now) {
        long until = cooldownUntil.getOrDefault(regionKey, 0L);
        if (until <= now) {
            if (until > 0L) {
                cooldownUntil.remove(regionKey);
                m_77762_();
            }
            return 0L;
        }
        return until - now;
    }

    /**
     * Expires cooldowns, caps the rest at maximumCooldownTicks from now, and pulls event times
     * that lie after now back into range. E.g. now 1000, maximum 600: an end of 900 is removed,
     * 5000 becomes 1600 and 1200 is kept.
     */
    public void prune(long now, long maximumCooldownTicks) {
        boolean changed = cooldownUntil.entrySet().removeIf(e -> e.getValue() <= now);
        long maxFuture = now + Math.max(0L, maximumCooldownTicks);
        for (Map.Entry<Long, Long> entry : cooldownUntil.entrySet()) {
            if (entry.getValue() > maxFuture) {
                entry.setValue(maxFuture);
                changed = true;
            }
        }
        for (EventCell cell : active.values()) {
            changed |= cell.sanitize(now);
        }
        if (changed) {
            m_77762_();
        }
    }

    public Snapshot snapshot(ServerLevel level, BlockPos pos) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        EventCell cell = active.get(key);
        // Runs even when the region has no event, so taking a snapshot can remove that region's
        // expired cooldown.
        long cooldown = cooldownRemaining(key, level.m_46467_());
        if (cell == null) {
            // No event: phase is null and counts and ages are zero; only cooldown and key are
            // filled in.
            return new Snapshot(false, null, 0, 0, 0L, 0L, cooldown, key);
        }
        return new Snapshot(true, cell.phase, cell.kills, cell.targetKills,
                Math.max(0L, level.m_46467_() - cell.startedGameTime),
                Math.max(0L, level.m_46467_() - cell.phaseStartedGameTime), cooldown, key);
    }

    /**
     * Unpacks the region key with ChunkPos's static long helpers and lets
     * RegionalInfestationSavedData build the centre block.
     */
    public static BlockPos regionCenter(ServerLevel level, long regionKey) {
        return RegionalInfestationSavedData.regionCenter(
                ChunkPos.m_45592_(regionKey), ChunkPos.m_45602_(regionKey), level.m_5736_());
    }

    /**
     * Mutable state of one running event. It is an inner class so every setter can mark the owning
     * CrisisEventSavedData dirty; instances come only from start and load.
     */
    public final class EventCell {
        private final UUID id;
        private final long regionKey;
        private CrisisPhase phase;
        private long startedGameTime;
        private long phaseStartedGameTime;
        private long lastParticipantGameTime;
        private long lastFeedbackGameTime;
        private int kills;
        private int targetKills;
        private int peakLocalInfected;

        private EventCell(UUID id, long regionKey, CrisisPhase phase, long startedGameTime,
                          long phaseStartedGameTime, long lastParticipantGameTime,
                          long lastFeedbackGameTime, int kills, int targetKills, int peakLocalInfected) {
            this.id = id;
            this.regionKey = regionKey;
            this.phase = phase;
            this.startedGameTime = startedGameTime;
            this.phaseStartedGameTime = phaseStartedGameTime;
            this.lastParticipantGameTime = lastParticipantGameTime;
            this.lastFeedbackGameTime = lastFeedbackGameTime;
            this.kills = kills;
            this.targetKills = targetKills;
            this.peakLocalInfected = peakLocalInfected;
        }

        public UUID id() { return id; }
        public long regionKey() { return regionKey; }
        public CrisisPhase phase() { return phase; }
        public long startedGameTime() { return startedGameTime; }
        public long phaseStartedGameTime() { return phaseStartedGameTime; }
        public long lastParticipantGameTime() { return lastParticipantGameTime; }
        public long lastFeedbackGameTime() { return lastFeedbackGameTime; }
        public int kills() { return kills; }
        public int targetKills() { return targetKills; }
        public int peakLocalInfected() { return peakLocalInfected; }

        /**
         * Ignores null and the current phase, so a repeated call does not restart the phase timer.
         */
        public void setPhase(CrisisPhase next, long now) {
            if (next == null || next == phase) {
                return;
            }
            phase = next;
            phaseStartedGameTime = Math.max(0L, now);
            m_77762_();
        }

        /**
         * Skips marking dirty when the same tick is recorded again, e.g. for several participants
         * in one tick.
         */
        public void touchParticipant(long now) {
            if (now != lastParticipantGameTime) {
                lastParticipantGameTime = Math.max(0L, now);
                m_77762_();
            }
        }

        public void markFeedback(long now) {
            lastFeedbackGameTime = Math.max(0L, now);
            m_77762_();
        }

        /**
         * Stops at Integer.MAX_VALUE instead of wrapping negative, yet still marks dirty on each
         * call.
         */
        public void recordKill() {
            if (kills < Integer.MAX_VALUE) {
                kills++;
            }
            m_77762_();
        }

        /**
         * Keeps only the highest count seen; lower or equal values change nothing.
         */
        public void observeLocal(int local) {
            if (local > peakLocalInfected) {
                peakLocalInfected = local;
                m_77762_();
            }
        }

        /**
         * Start, phase and participant times after now are set to now, but a feedback time after
         * now is reset to 0. The result tells prune whether to mark dirty.
         */
        private boolean sanitize(long now) {
            boolean changed = false;
            if (startedGameTime > now) { startedGameTime = now; changed = true; }
            if (phaseStartedGameTime > now) { phaseStartedGameTime = now; changed = true; }
            if (lastParticipantGameTime > now) { lastParticipantGameTime = now; changed = true; }
            if (lastFeedbackGameTime > now) { lastFeedbackGameTime = 0L; changed = true; }
            return changed;
        }
    }

    public record Snapshot(boolean active, CrisisPhase phase, int kills, int targetKills,
                           long ageTicks, long phaseAgeTicks, long cooldownTicks, long regionKey) {
        /**
         * Share of the kill target reached, clamped to 0..1: 3 of 12 gives 0.25, 15 of 10 gives
         * 1.0, and a target of 0 or less gives 0.
         */
        public double progress() {
            return targetKills <= 0 ? 0.0D : Math.max(0.0D, Math.min(1.0D, (double) kills / targetKills));
        }
    }
}
