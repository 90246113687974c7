/*
 * Keeps a per-level, saved map of horde trail evidence: each grid cell of configurable size holds
 * a strength from 0 to 100, a blended unit heading, timestamps and population counts.
 * recordPassage samples points along a from-to segment and reinforces each cell it hits, snapshot
 * reads the one cell under a position, and prune sweeps all cells. All three call applyDecay
 * first, so strength loss is worked out lazily from elapsed game time and weather rather than
 * every tick. Cells at or below the prune threshold are dropped on load and on save, and are
 * removed whenever snapshot or prune touches them.
 */
package com.obvalor.zombieapocalypse.migration;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class HordeTrailSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_horde_trails";
    /**
     * Upper bound for cell strength; clamp caps gains here, and applyDecay measures loss as a
     * fraction of it, so a full cell empties in exactly one base lifetime in clear weather.
     */
    private static final double MAX_STRENGTH = 100.0;
    /**
     * Cells at or below this strength are treated as gone: skipped on load and save, removed by
     * snapshot and prune, and reported absent by Snapshot.present.
     */
    private static final double PRUNE_THRESHOLD = 0.75;

    /**
     * Keyed by the packed cell coordinates from key, so every position inside one
     * cellSize-by-cellSize column shares an entry.
     */
    private final Map<Long, Cell> cells = new HashMap<>();

    public static HordeTrailSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(HordeTrailSavedData::load, HordeTrailSavedData::new, DATA_NAME);
    }

    /**
     * Rebuilds cells from the "Cells" list and sanitises each entry: strength is clamped
     * (non-finite becomes 0), non-finite direction parts become 0 before the pair is renormalised,
     * negative times and peak population are raised to 0, and observations to at least 1.
     */
    public static HordeTrailSavedData load(CompoundTag tag) {
        HordeTrailSavedData data = new HordeTrailSavedData();
        ListTag list = tag.m_128437_("Cells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            double strength = clamp(entry.m_128459_("Strength"));
            if (strength <= PRUNE_THRESHOLD) continue;
            long key = entry.m_128454_("Cell");
            double dx = finiteOrZero(entry.m_128459_("DirX"));
            double dz = finiteOrZero(entry.m_128459_("DirZ"));
            long passage = Math.max(0L, entry.m_128454_("Passage"));
            // Entries without a Decayed time fall back to the passage time, so decay resumes from
            // the last passage.
            long decayed = entry.m_128441_("Decayed") ? Math.max(0L, entry.m_128454_("Decayed")) : passage;
            int peak = Math.max(0, entry.m_128451_("PeakPopulation"));
            int observations = Math.max(1, entry.m_128451_("Observations"));
            int hordeHash = entry.m_128451_("LastHordeHash");
            Cell cell = new Cell(strength, dx, dz, decayed, passage, peak, observations, hordeHash);
            normalize(cell);
            data.cells.put(key, cell);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            Cell value = entry.getValue();
            if (value.strength <= PRUNE_THRESHOLD) continue;
            CompoundTag cell = new CompoundTag();
            cell.m_128356_("Cell", entry.getKey());
            cell.m_128347_("Strength", value.strength);
            cell.m_128347_("DirX", value.dirX);
            cell.m_128347_("DirZ", value.dirZ);
            cell.m_128356_("Passage", value.lastPassageGameTime);
            cell.m_128356_("Decayed", value.lastDecayGameTime);
            cell.m_128405_("PeakPopulation", value.peakPopulation);
            cell.m_128405_("Observations", value.observations);
            cell.m_128405_("LastHordeHash", value.lastHordeHash);
            list.add(cell);
        }
        tag.m_128365_("Cells", list);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    /**
     * Does nothing when the feature is disabled, an endpoint is null, the population is under the
     * configured minimum, or the horizontal move is shorter than 1.5 blocks.
     */
    public void recordPassage(ServerLevel level, BlockPos from, BlockPos to, int population, UUID hordeId) {
        if (!ApocalypseConfig.VALUES.hordeTrailEvidenceEnabled.get() || from == null || to == null) return;
        if (population < ApocalypseConfig.VALUES.hordeTrailMinimumPopulation.get()) return;

        double vx = to.m_123341_() - from.m_123341_();
        double vz = to.m_123343_() - from.m_123343_();
        double distance = Math.sqrt(vx * vx + vz * vz);
        if (distance < 1.5D) return;
        double dirX = vx / distance;
        double dirZ = vz / distance;
        int cellSize = ApocalypseConfig.VALUES.hordeTrailCellSize.get();
        // Sample spacing is 65% of the cell size but never under 8 blocks, with 1 to 16 intervals,
        // and the loop visits steps + 1 points so both endpoints count. Example: a 40-block move
        // with cellSize 16 uses spacing 10.4, giving 4 intervals and 5 samples.
        int steps = Mth.m_14045_((int) Math.ceil(distance / Math.max(8.0D, cellSize * 0.65D)), 1, 16);
        long now = level.m_46467_();
        // A null horde id hashes to 0, which never counts as the same horde below.
        int hordeHash = hordeId == null ? 0 : hordeId.hashCode();
        // Gain grows with the square root of population and caps at 34: 25 zombies give 3 + 5 ×
        // 2.65 = 16.25, and the cap is reached near 137.
        double baseGain = Math.min(34.0D, 3.0D + Math.sqrt((double) population) * 2.65D);
        boolean changed = false;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / (double) steps;
            int x = Mth.m_14107_(from.m_123341_() + vx * t);
            int z = Mth.m_14107_(from.m_123343_() + vz * t);
            long key = key(x, z, cellSize);
            Cell cell = cells.get(key);
            if (cell == null) {
                // New cells start at zero strength with the current heading and both timestamps at
                // now; existing cells are first decayed to now so the gain lands on an up-to-date
                // strength.
                cell = new Cell(0.0D, dirX, dirZ, now, now, population, 0, 0);
                cells.put(key, cell);
            } else {
                applyDecay(level, cell, now);
            }

            // The same horde crossing a cell again within 200 ticks adds only 16% of the gain, so
            // 16.25 becomes 2.6 and one lingering horde builds strength slowly.
            boolean sameRecentHorde = hordeHash != 0 && hordeHash == cell.lastHordeHash && now - cell.lastPassageGameTime < 200L;
            double gain = sameRecentHorde ? baseGain * 0.16D : baseGain;
            // Heading is a weighted average: the old heading weighs 42% of current strength, the
            // new one the gain, each at least 1. A cell at strength 50 (weight 21) hit with gain
            // 16.25 moves about 44% toward the new heading before renormalising.
            double oldWeight = Math.max(1.0D, cell.strength * 0.42D);
            double newWeight = Math.max(1.0D, gain);
            cell.dirX = (cell.dirX * oldWeight + dirX * newWeight) / (oldWeight + newWeight);
            cell.dirZ = (cell.dirZ * oldWeight + dirZ * newWeight) / (oldWeight + newWeight);
            normalize(cell);
            cell.strength = clamp(cell.strength + gain);
            cell.lastPassageGameTime = now;
            cell.peakPopulation = Math.max(cell.peakPopulation, population);
            if (cell.observations < Integer.MAX_VALUE) cell.observations++;
            cell.lastHordeHash = hordeHash;
            changed = true;
        }
        if (changed) m_77762_();
    }

    /**
     * Decays the one cell containing pos to now and reports it; an expired cell is removed on the
     * spot and the empty snapshot returned instead.
     */
    public Snapshot snapshot(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.hordeTrailEvidenceEnabled.get()) return Snapshot.empty();
        int cellSize = ApocalypseConfig.VALUES.hordeTrailCellSize.get();
        long key = key(pos.m_123341_(), pos.m_123343_(), cellSize);
        Cell cell = cells.get(key);
        if (cell == null) return Snapshot.empty();
        long now = level.m_46467_();
        boolean changed = applyDecay(level, cell, now);
        double strength = cell.strength;
        long age = Math.max(0L, now - cell.lastPassageGameTime);
        // Either test expires the cell: strength at the threshold or lower, or no passage for more
        // than twice the base lifetime.
        if (strength <= PRUNE_THRESHOLD || age > baseLifetimeTicks() * 2L) {
            cells.remove(key);
            m_77762_();
            return Snapshot.empty();
        }
        if (changed) m_77762_();
        return new Snapshot(strength, cell.dirX, cell.dirZ, age, cell.peakPopulation, cell.observations);
    }

    /**
     * Walks a copy of the keys so cells can be removed during the loop, applies the same expiry
     * rule as snapshot, and marks dirty once at the end if any cell decayed or was removed.
     */
    public void prune(ServerLevel level) {
        if (cells.isEmpty()) return;
        long now = level.m_46467_();
        long lifetime = baseLifetimeTicks();
        boolean changed = false;
        for (Long key : new ArrayList<>(cells.keySet())) {
            Cell cell = cells.get(key);
            if (cell == null) continue;
            changed |= applyDecay(level, cell, now);
            if (cell.strength <= PRUNE_THRESHOLD || now - cell.lastPassageGameTime > lifetime * 2L) {
                cells.remove(key);
                changed = true;
            }
        }
        if (changed) m_77762_();
    }

    public int trackedCells() {
        return cells.size();
    }

    /**
     * Floor division keeps negative coordinates in the right cell: with cellSize 16, x = -1 maps
     * to cell -1, not 0; the cell pair is then packed into a long with the chunk-position packing.
     */
    private static long key(int x, int z, int cellSize) {
        return ChunkPos.m_45589_(Math.floorDiv(x, cellSize), Math.floorDiv(z, cellSize));
    }

    /**
     * Timestamps later than now are pulled back to now first, and a cell already decayed at this
     * time is left alone. Returns true when a timestamp was reset or strength moved by more than
     * 0.0001, which callers use to decide whether to mark the data dirty.
     */
    private static boolean applyDecay(ServerLevel level, Cell cell, long now) {
        boolean changed = false;
        if (cell.lastDecayGameTime > now) {
            cell.lastDecayGameTime = now;
            changed = true;
        }
        if (cell.lastPassageGameTime > now) {
            cell.lastPassageGameTime = now;
            changed = true;
        }
        if (now <= cell.lastDecayGameTime) return changed;
        long elapsed = now - cell.lastDecayGameTime;
        // Thunder speeds decay beyond plain rain; clear weather uses the base rate.
        double weatherRate = level.m_46470_()
                ? 1.0D / Math.max(0.1D, ApocalypseConfig.VALUES.hordeTrailRainLifetimeMultiplier.get()) * 1.35D
                : (level.m_46471_() ? 1.0D / Math.max(0.1D, ApocalypseConfig.VALUES.hordeTrailRainLifetimeMultiplier.get()) : 1.0D);
        double before = cell.strength;
        // Example: with a 30-minute lifetime (36,000 ticks), 3,600 elapsed ticks in clear weather
        // remove 10 points; with a rain multiplier of 2 the rate is 0.5 and only 5 are lost. The
        // multiplier is floored at 0.1, so rain scales the rate by at most 10.
        double loss = MAX_STRENGTH * ((double) elapsed / (double) baseLifetimeTicks()) * weatherRate;
        cell.strength = Math.max(0.0D, cell.strength - loss);
        cell.lastDecayGameTime = now;
        return changed || Math.abs(before - cell.strength) > 0.0001D;
    }

    /**
     * Configured minutes are converted at 20 ticks per second, never below 1,200 ticks; 30 minutes
     * gives 36,000.
     */
    private static long baseLifetimeTicks() {
        double minutes = ApocalypseConfig.VALUES.hordeTrailLifetimeMinutes.get();
        return Math.max(1_200L, (long) (minutes * 20.0D * 60.0D));
    }

    /**
     * Rescales the heading to unit length; a vector shorter than 0.001 is set to zero, which
     * directionName reports as "unknown".
     */
    private static void normalize(Cell cell) {
        double length = Math.sqrt(cell.dirX * cell.dirX + cell.dirZ * cell.dirZ);
        if (length > 0.001D) {
            cell.dirX /= length;
            cell.dirZ /= length;
        } else {
            cell.dirX = 0.0D;
            cell.dirZ = 0.0D;
        }
    }

    private static double finiteOrZero(double value) {
        return Double.isFinite(value) ? value : 0.0D;
    }

    private static double clamp(double value) {
        if (!Double.isFinite(value)) return 0.0D;
        return Math.max(0.0D, Math.min(MAX_STRENGTH, value));
    }

    /**
     * Mutable per-cell state, held only in the map and updated in place by recordPassage and
     * applyDecay.
     */
    private static final class Cell {
        private double strength;
        private double dirX;
        private double dirZ;
        private long lastDecayGameTime;
        private long lastPassageGameTime;
        private int peakPopulation;
        private int observations;
        private int lastHordeHash;

        private Cell(double strength, double dirX, double dirZ, long lastDecayGameTime, long lastPassageGameTime, int peakPopulation, int observations, int lastHordeHash) {
            this.strength = strength;
            this.dirX = dirX;
            this.dirZ = dirZ;
            this.lastDecayGameTime = lastDecayGameTime;
            this.lastPassageGameTime = lastPassageGameTime;
            this.peakPopulation = peakPopulation;
            this.observations = observations;
            this.lastHordeHash = lastHordeHash;
        }
    }

    /**
     * Copy of a cell's values at read time, with ageTicks measured from the last passage.
     */
    public record Snapshot(double strength, double dirX, double dirZ, long ageTicks, int peakPopulation, int observations) {
        /**
         * The empty snapshot uses Long.MAX_VALUE as its age, so present() is false on that test as
         * well as on its zero strength.
         */
        public static Snapshot empty() { return new Snapshot(0.0D, 0.0D, 0.0D, Long.MAX_VALUE, 0, 0); }
        public boolean present() { return strength > PRUNE_THRESHOLD && ageTicks != Long.MAX_VALUE; }
        public String direction() { return MigrationCorridorSavedData.directionName(dirX, dirZ); }
        /**
         * Bands: strength 70 or more is heavy, 42 or more clear, else faint; age up to 3,600 ticks
         * is fresh, up to 9,600 recent, else stale; peak population 55 or more is large, 25 or
         * more medium, else small.
         */
        public String strengthBand() { return strength >= 70.0D ? "heavy" : strength >= 42.0D ? "clear" : "faint"; }
        public String freshnessBand() { return ageTicks <= 3_600L ? "fresh" : ageTicks <= 9_600L ? "recent" : "stale"; }
        public String populationBand() { return peakPopulation >= 55 ? "large" : peakPopulation >= 25 ? "medium" : "small"; }
    }
}
