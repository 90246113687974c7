/*
 * Keeps per-region horde pressure for a level as saved data. Each cell holds a presence score that
 * halves over a configured time, a depletion score that recovers linearly per day, three
 * timestamps, a rest-stop count and the largest population seen. Every read or write first runs
 * applyDecay on the cell so that scores reflect the current time, and each change calls m_77762_.
 * Near-zero cells are dropped by snapshot and prune once they go untouched long enough, and by
 * save and load whenever they also have no rest stops.
 */
package com.obvalor.zombieapocalypse.territory;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class TerritorialPressureSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_territorial_pressure";
    /**
     * Scores at or below this count as empty for pruning and persistence.
     */
    private static final double PRUNE_THRESHOLD = .30;

    /**
     * Keyed by RegionalInfestationSavedData.regionKey, so all positions in one region share a
     * cell.
     */
    private final Map<Long, Cell> cells = new HashMap<>();

    public static TerritorialPressureSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                TerritorialPressureSavedData::load,
                TerritorialPressureSavedData::new,
                DATA_NAME);
    }

    public static TerritorialPressureSavedData load(CompoundTag tag) {
        TerritorialPressureSavedData data = new TerritorialPressureSavedData();
        // Values read back are forced into range: scores go through clamp, and timestamps and
        // counters are floored at 0. A cell with both scores at or below PRUNE_THRESHOLD and no
        // rest stops is not restored.
        ListTag list = tag.m_128437_("Cells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag in = list.m_128728_(i);
            long key = in.m_128454_("Region");
            double presence = clamp(in.m_128459_("Presence"));
            double depletion = clamp(in.m_128459_("Depletion"));
            long updated = Math.max(0, in.m_128454_("Updated"));
            long touched = Math.max(0, in.m_128454_("Touched"));
            long lastHorde = Math.max(0, in.m_128454_("LastHorde"));
            int rests = Math.max(0, in.m_128451_("RestStops"));
            int peak = Math.max(0, in.m_128451_("PeakPresencePopulation"));
            if (presence > PRUNE_THRESHOLD || depletion > PRUNE_THRESHOLD || rests > 0) {
                data.cells.put(key, new Cell(presence, depletion, updated, touched, lastHorde, rests, peak));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            Cell c = entry.getValue();
            // Uses the same keep rule as load, so near-empty cells are never written.
            if (c.presence <= PRUNE_THRESHOLD && c.depletion <= PRUNE_THRESHOLD && c.restStops <= 0) continue;
            CompoundTag out = new CompoundTag();
            out.m_128356_("Region", entry.getKey());
            out.m_128347_("Presence", c.presence);
            out.m_128347_("Depletion", c.depletion);
            out.m_128356_("Updated", c.lastDecayGameTime);
            out.m_128356_("Touched", c.lastTouchedGameTime);
            out.m_128356_("LastHorde", c.lastHordeGameTime);
            out.m_128405_("RestStops", c.restStops);
            out.m_128405_("PeakPresencePopulation", c.peakPresencePopulation);
            list.add(out);
        }
        tag.m_128365_("Cells", list);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    public Snapshot snapshot(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.territorialDynamicsEnabled.get()) return Snapshot.empty();
        long key = RegionalInfestationSavedData.regionKey(pos);
        Cell cell = cells.get(key);
        if (cell == null) return Snapshot.empty();
        long now = level.m_46467_();
        // Decay runs before the checks, so the returned scores are current as of now.
        boolean changed = applyDecay(cell, now);
        // The idle limit here is 24 × 2000 = 48000 ticks and rest stops are ignored, so a decayed
        // cell with rest stops can still be removed here; prune waits 72000 ticks instead.
        if (cell.presence <= PRUNE_THRESHOLD && cell.depletion <= PRUNE_THRESHOLD && now - cell.lastTouchedGameTime > 24L * 2000L) {
            cells.remove(key);
            changed = true;
            if (changed) m_77762_();
            return Snapshot.empty();
        }
        if (changed) m_77762_();
        // Age is the number of ticks since the last horde event, floored at 0. An absent cell
        // reports Long.MAX_VALUE instead.
        return new Snapshot(cell.presence, cell.depletion, Math.max(0, now - cell.lastHordeGameTime),
                cell.restStops, cell.peakPresencePopulation);
    }

    public void recordPresence(ServerLevel level, BlockPos pos, int population, boolean resting) {
        if (!ApocalypseConfig.VALUES.territorialDynamicsEnabled.get()) return;
        if (population <= 0) return;
        long now = level.m_46467_();
        Cell c = cell(level, pos, now);
        // The gain grows with the square root of population and is capped. For 64 zombies, resting
        // adds min(12, 8 × 1.25) = 10 and moving adds min(6, 8 × .48) = 3.84.
        double gain = Math.min(resting ? 12 : 6, Math.sqrt(Math.max(1, population)) * (resting ? 1.25 : .48));
        c.presence = clamp(c.presence + gain);
        c.lastHordeGameTime = now;
        c.lastTouchedGameTime = now;
        c.peakPresencePopulation = Math.max(c.peakPresencePopulation, population);
        m_77762_();
    }

    public void recordRestStart(ServerLevel level, BlockPos pos, int population) {
        if (!ApocalypseConfig.VALUES.territorialDynamicsEnabled.get()) return;
        long now = level.m_46467_();
        Cell c = cell(level, pos, now);
        // Presence rises by 3 + 1.5·√population, at most 18, which is reached at 100 zombies.
        // Depletion rises by population × .025, at most 5. So 100 zombies add 18 and 2.5.
        c.presence = clamp(c.presence + Math.min(18, 3 + Math.sqrt(Math.max(1, population)) * 1.5));
        c.depletion = clamp(c.depletion + Math.min(5, population * .025));
        // The counter stops at Integer.MAX_VALUE instead of wrapping.
        if (c.restStops < Integer.MAX_VALUE) c.restStops++;
        c.peakPresencePopulation = Math.max(c.peakPresencePopulation, population);
        c.lastHordeGameTime = now;
        c.lastTouchedGameTime = now;
        m_77762_();
    }

    public void recordRecruitment(ServerLevel level, BlockPos pos, int recruits) {
        if (!ApocalypseConfig.VALUES.territorialDynamicsEnabled.get()) return;
        if (recruits <= 0) return;
        long now = level.m_46467_();
        Cell c = cell(level, pos, now);
        // Each recruit adds 7 depletion and 1.5 presence, so 3 recruits add 21 and 4.5;
        // lastHordeGameTime is left as it was.
        c.depletion = clamp(c.depletion + recruits * 7.0);
        c.presence = clamp(c.presence + recruits * 1.5);
        c.lastTouchedGameTime = now;
        m_77762_();
    }

    public void recordDeparture(ServerLevel level, BlockPos pos, int population) {
        if (!ApocalypseConfig.VALUES.territorialDynamicsEnabled.get()) return;
        if (population <= 0) return;
        long now = level.m_46467_();
        Cell c = cell(level, pos, now);
        // A departure only adds depletion, √population × .9 up to 10: 49 zombies add 6.3, and the
        // cap is reached near 124.
        c.depletion = clamp(c.depletion + Math.min(10, Math.sqrt(population) * .9));
        c.lastTouchedGameTime = now;
        c.lastHordeGameTime = now;
        m_77762_();
    }

    public void prune(ServerLevel level) {
        if (cells.isEmpty()) return;
        long now = level.m_46467_();
        boolean changed = false;
        // Iterates over a copy of the keys so entries can be removed during the loop.
        for (Long key : new ArrayList<>(cells.keySet())) {
            Cell c = cells.get(key);
            if (c == null) continue;
            changed |= applyDecay(c, now);
            // A cell is removed only when both scores are near zero and it has gone 72000 ticks
            // without a touch, three of the 24000-tick days used for depletion recovery.
            if (c.presence <= PRUNE_THRESHOLD && c.depletion <= PRUNE_THRESHOLD && now - c.lastTouchedGameTime > 72000L) {
                cells.remove(key);
                changed = true;
            }
        }
        if (changed) m_77762_();
    }

    private Cell cell(ServerLevel level, BlockPos pos, long now) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        // A new cell starts empty with every timestamp at now. An existing cell is decayed first,
        // so the caller's gains add to its current value.
        Cell c = cells.computeIfAbsent(key, ignored -> new Cell(0, 0, now, now, now, 0, 0));
        applyDecay(c, now);
        return c;
    }

    private boolean applyDecay(Cell c, long now) {
        boolean changed = false;
        // Timestamps ahead of the current game time are pulled back to it.
        if (c.lastDecayGameTime > now) {
            c.lastDecayGameTime = now;
            changed = true;
        }
        if (c.lastTouchedGameTime > now) {
            c.lastTouchedGameTime = now;
            changed = true;
        }
        if (c.lastHordeGameTime > now) {
            c.lastHordeGameTime = now;
            changed = true;
        }
        // When no time has passed, the scores are left alone and only pulled-back timestamps count
        // as a change.
        if (now <= c.lastDecayGameTime) return changed;
        long elapsed = now - c.lastDecayGameTime;
        double beforePresence = c.presence;
        double beforeDepletion = c.depletion;
        double halfLifeMinutes = Math.max(.25, ApocalypseConfig.VALUES.territoryPresenceHalfLifeMinutes.get());
        // Half-life minutes become ticks at 20 per second, with .25 minutes as the floor. Example:
        // a 10-minute half-life is 12000 ticks, so 24000 elapsed ticks are two half-lives and
        // presence 40 drops to 10.
        double halfLives = elapsed / (halfLifeMinutes * 60.0 * 20.0);
        c.presence *= Math.pow(.5, halfLives);
        double recoveryPerDay = ApocalypseConfig.VALUES.territoryDepletionRecoveryPerDay.get();
        // Depletion falls linearly by recoveryPerDay per 24000 ticks and never below 0: at 20 per
        // day, 12000 ticks remove 10.
        c.depletion = Math.max(0, c.depletion - recoveryPerDay * (elapsed / 24000.0));
        c.lastDecayGameTime = now;
        // Drifts under .0001 are not reported, so tiny decay steps do not lead to m_77762_.
        return changed
                || Math.abs(beforePresence - c.presence) > .0001
                || Math.abs(beforeDepletion - c.depletion) > .0001;
    }

    private static double clamp(double value) {
        // NaN and infinities become 0 before the 0..100 range is applied.
        if (!Double.isFinite(value)) return 0;
        return Math.max(0, Math.min(100, value));
    }

    private static final class Cell {
        private double presence;
        private double depletion;
        /**
         * Time of the last decay step. The next two fields hold the last event of any kind and the
         * last horde event.
         */
        private long lastDecayGameTime;
        private long lastTouchedGameTime;
        private long lastHordeGameTime;
        private int restStops;
        private int peakPresencePopulation;

        private Cell(double presence, double depletion, long lastDecayGameTime, long lastTouchedGameTime,
                     long lastHordeGameTime, int restStops, int peakPresencePopulation) {
            this.presence = presence;
            this.depletion = depletion;
            this.lastDecayGameTime = lastDecayGameTime;
            this.lastTouchedGameTime = lastTouchedGameTime;
            this.lastHordeGameTime = lastHordeGameTime;
            this.restStops = restStops;
            this.peakPresencePopulation = peakPresencePopulation;
        }
    }

    public record Snapshot(double presence, double depletion, long ageSinceHordeTicks,
                           int restStops, int peakPresencePopulation) {
        public static Snapshot empty() {
            return new Snapshot(0, 0, Long.MAX_VALUE, 0, 0);
        }
    }
}
