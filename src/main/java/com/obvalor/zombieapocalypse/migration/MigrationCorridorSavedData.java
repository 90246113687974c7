/*
 * Keeps a per-level, saved map of migration pressure keyed by infestation region: each region a
 * horde moves into gains pressure from 0 to 100, a blended heading, a passage count and a peak
 * population. recordPassage reinforces only the destination region, snapshot reads one region,
 * strongestNear scores nearby regions to pick a hotspot, and prune sweeps all cells. Pressure
 * decays lazily by a configured amount per game day whenever a cell is touched. A region is
 * forgotten only when its pressure is at or below 0.35 and no passage has happened for over 48,000
 * ticks. The shared directionName turns a heading into a compass word for both this class and the
 * horde trail data.
 */
package com.obvalor.zombieapocalypse.migration;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class MigrationCorridorSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_migration_corridors";
    private static final double MAX_PRESSURE = 100.0;
    /**
     * Pressure at or below this counts as empty for present() and pruning, but cells with recorded
     * passages are still kept on load and save.
     */
    private static final double PRUNE_THRESHOLD = 0.35;

    private final Map<Long, Cell> cells = new HashMap<>();

    public static MigrationCorridorSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(MigrationCorridorSavedData::load, MigrationCorridorSavedData::new, DATA_NAME);
    }

    /**
     * An entry is kept when it has pressure above the threshold or at least one recorded passage;
     * pressure is clamped, non-finite direction parts become 0, and negative times and counts are
     * raised to 0.
     */
    public static MigrationCorridorSavedData load(CompoundTag tag) {
        MigrationCorridorSavedData data = new MigrationCorridorSavedData();
        ListTag list = tag.m_128437_("Cells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            long key = entry.m_128454_("Region");
            double pressure = clamp(entry.m_128459_("Pressure"));
            double dx = finiteOrZero(entry.m_128459_("DirX"));
            double dz = finiteOrZero(entry.m_128459_("DirZ"));
            long updated = Math.max(0L, entry.m_128454_("Updated"));
            long passage = Math.max(0L, entry.m_128454_("Passage"));
            int passages = Math.max(0, entry.m_128451_("Passages"));
            int peak = Math.max(0, entry.m_128451_("PeakPopulation"));
            if (pressure > PRUNE_THRESHOLD || passages > 0) {
                data.cells.put(key, new Cell(pressure, dx, dz, updated, passage, passages, peak));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            Cell value = entry.getValue();
            if (value.pressure <= PRUNE_THRESHOLD && value.passages <= 0) continue;
            CompoundTag cell = new CompoundTag();
            cell.m_128356_("Region", entry.getKey());
            cell.m_128347_("Pressure", value.pressure);
            cell.m_128347_("DirX", value.dirX);
            cell.m_128347_("DirZ", value.dirZ);
            cell.m_128356_("Updated", value.lastDecayGameTime);
            cell.m_128356_("Passage", value.lastPassageGameTime);
            cell.m_128405_("Passages", value.passages);
            cell.m_128405_("PeakPopulation", value.peakPopulation);
            list.add(cell);
        }
        tag.m_128365_("Cells", list);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    /**
     * Ignores calls when the feature is off, the population is 0 or less, or an endpoint is null;
     * a new cell starts at zero pressure with both timestamps at now, so the decay call below
     * changes nothing for it.
     */
    public void recordPassage(ServerLevel level, BlockPos from, BlockPos to, int population) {
        if (!ApocalypseConfig.VALUES.migrationCorridorsEnabled.get() || population <= 0 || from == null || to == null) return;
        long now = level.m_46467_();
        long key = RegionalInfestationSavedData.regionKey(to);
        Cell cell = cells.computeIfAbsent(key, ignored -> new Cell(0.0D, 0.0D, 0.0D, now, now, 0, 0));
        applyDecay(cell, now);

        double dx = to.m_123341_() - from.m_123341_();
        double dz = to.m_123343_() - from.m_123343_();
        double length = Math.sqrt(dx * dx + dz * dz);
        // A move shorter than 0.001 blocks has no heading, so the cell's heading is left unchanged
        // below while pressure and counts still grow.
        if (length > 0.001D) {
            dx /= length;
            dz /= length;
        } else {
            dx = 0.0D;
            dz = 0.0D;
        }

        // Gain grows with the square root of population and caps at 22: 25 zombies give 1.7 + 5 ×
        // 1.65 = 9.95, and the cap is reached at about 151.
        double gain = Math.min(22.0D, 1.7D + Math.sqrt((double) population) * 1.65D);
        // The old heading weighs 45% of current pressure, the new one the gain, each at least 1;
        // at pressure 40 (weight 18) and gain 9.95 the heading moves about 36% toward this move.
        double oldWeight = Math.max(1.0D, cell.pressure * 0.45D);
        double newWeight = Math.max(1.0D, gain);
        if (length > 0.001D) {
            cell.dirX = (cell.dirX * oldWeight + dx * newWeight) / (oldWeight + newWeight);
            cell.dirZ = (cell.dirZ * oldWeight + dz * newWeight) / (oldWeight + newWeight);
            normalize(cell);
        }
        cell.pressure = clamp(cell.pressure + gain);
        cell.lastDecayGameTime = now;
        cell.lastPassageGameTime = now;
        // The counter stops at Integer.MAX_VALUE instead of wrapping negative.
        if (cell.passages < Integer.MAX_VALUE) cell.passages++;
        cell.peakPopulation = Math.max(cell.peakPopulation, population);
        m_77762_();
    }

    /**
     * Decays the cell for pos's region and reports it, or removes it and returns the empty
     * snapshot when it meets the prune rule.
     */
    public Snapshot snapshot(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.migrationCorridorsEnabled.get()) return Snapshot.empty();
        long key = RegionalInfestationSavedData.regionKey(pos);
        Cell cell = cells.get(key);
        if (cell == null) return Snapshot.empty();
        long now = level.m_46467_();
        boolean changed = applyDecay(cell, now);
        if (cell.pressure <= PRUNE_THRESHOLD && now - cell.lastPassageGameTime > 48_000L) {
            cells.remove(key);
            changed = true;
            if (changed) m_77762_();
            return Snapshot.empty();
        }
        if (changed) m_77762_();
        return new Snapshot(cell.pressure, cell.dirX, cell.dirZ, Math.max(0L, now - cell.lastPassageGameTime), cell.passages, cell.peakPopulation);
    }

    /**
     * Picks the highest-scoring region within a square of regionRadius (at least 1) around
     * origin's region, excluding origin's own region and any cell under 12 pressure; null when
     * none qualifies. Score = pressure × (0.55 + 0.45 × freshness) / (1 + 0.1 × distance in
     * regions). Example: pressure 40, last passage 36,000 ticks ago (freshness 0.5), two regions
     * away: 40 × 0.775 / 1.2 ≈ 25.8.
     */
    public Hotspot strongestNear(ServerLevel level, BlockPos origin, int regionRadius) {
        if (!ApocalypseConfig.VALUES.migrationCorridorsEnabled.get() || cells.isEmpty()) return null;
        int ox = RegionalInfestationSavedData.regionX(origin);
        int oz = RegionalInfestationSavedData.regionZ(origin);
        int radius = Math.max(1, regionRadius);
        long now = level.m_46467_();
        long bestKey = 0L;
        double bestScore = 0.0D;
        Cell best = null;
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            // Region keys are read back as x and z with the chunk-position unpacking.
            int rx = ChunkPos.m_45592_(entry.getKey());
            int rz = ChunkPos.m_45602_(entry.getKey());
            if (rx == ox && rz == oz) continue;
            int ddx = rx - ox;
            int ddz = rz - oz;
            if (Math.abs(ddx) > radius || Math.abs(ddz) > radius) continue;
            Cell cell = entry.getValue();
            applyDecay(cell, now);
            if (cell.pressure < 12.0D) continue;
            double distance = Math.sqrt(ddx * ddx + ddz * ddz);
            double freshness = freshnessFactor(now - cell.lastPassageGameTime);
            double score = cell.pressure * (0.55D + freshness * 0.45D) / (1.0D + distance * 0.10D);
            // Strict comparison keeps the first of equal scores in map iteration order.
            if (score > bestScore) {
                bestScore = score;
                bestKey = entry.getKey();
                best = cell;
            }
        }
        if (best == null) return null;
        int rx = ChunkPos.m_45592_(bestKey);
        int rz = ChunkPos.m_45602_(bestKey);
        // The hotspot position is the winning region's center, placed at origin's height.
        return new Hotspot(RegionalInfestationSavedData.regionCenter(rx, rz, origin.m_123342_()), best.pressure, best.dirX, best.dirZ, Math.max(0L, now - best.lastPassageGameTime));
    }

    /**
     * Walks a copy of the keys so cells can be removed mid-loop, and marks dirty once if any cell
     * decayed or was removed.
     */
    public void prune(ServerLevel level) {
        if (cells.isEmpty()) return;
        long now = level.m_46467_();
        boolean changed = false;
        for (Long key : new ArrayList<>(cells.keySet())) {
            Cell cell = cells.get(key);
            if (cell == null) continue;
            changed |= applyDecay(cell, now);
            if (cell.pressure <= PRUNE_THRESHOLD && now - cell.lastPassageGameTime > 48_000L) {
                cells.remove(key);
                changed = true;
            }
        }
        if (changed) m_77762_();
    }

    /**
     * Timestamps later than now are pulled back to it first. With a configured decay of zero or
     * less, pressure stays put, the decay clock still advances and true is returned. Example: 10
     * per day over 12,000 elapsed ticks (half of a 24,000-tick day) removes 5.
     */
    private boolean applyDecay(Cell cell, long now) {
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
        double perDay = ApocalypseConfig.VALUES.migrationCorridorDecayPerDay.get();
        if (perDay <= 0.0D) {
            cell.lastDecayGameTime = now;
            return true;
        }
        double days = (double) elapsed / 24_000.0D;
        double before = cell.pressure;
        cell.pressure = Math.max(0.0D, cell.pressure - perDay * days);
        cell.lastDecayGameTime = now;
        return changed || Math.abs(before - cell.pressure) > 0.0001D;
    }

    /**
     * Falls linearly from 1 at age 0 to 0 at 72,000 ticks; 36,000 ticks gives 0.5.
     */
    private static double freshnessFactor(long ageTicks) {
        if (ageTicks <= 0L) return 1.0D;
        return Math.max(0.0D, 1.0D - ((double) ageTicks / 72_000.0D));
    }

    /**
     * A heading shorter than 0.001 is left as it is rather than zeroed.
     */
    private static void normalize(Cell cell) {
        double length = Math.sqrt(cell.dirX * cell.dirX + cell.dirZ * cell.dirZ);
        if (length > 0.001D) {
            cell.dirX /= length;
            cell.dirZ /= length;
        }
    }

    private static double finiteOrZero(double value) {
        return Double.isFinite(value) ? value : 0.0D;
    }

    private static double clamp(double value) {
        if (!Double.isFinite(value)) return 0.0D;
        return Math.max(0.0D, Math.min(MAX_PRESSURE, value));
    }

    private static final class Cell {
        private double pressure;
        private double dirX;
        private double dirZ;
        private long lastDecayGameTime;
        private long lastPassageGameTime;
        private int passages;
        private int peakPopulation;

        private Cell(double pressure, double dirX, double dirZ, long lastDecayGameTime, long lastPassageGameTime, int passages, int peakPopulation) {
            this.pressure = pressure;
            this.dirX = dirX;
            this.dirZ = dirZ;
            this.lastDecayGameTime = lastDecayGameTime;
            this.lastPassageGameTime = lastPassageGameTime;
            this.passages = passages;
            this.peakPopulation = peakPopulation;
        }
    }

    /**
     * empty() uses Long.MAX_VALUE as its age, so present() reports false on that test as well as
     * on its zero pressure.
     */
    public record Snapshot(double pressure, double dirX, double dirZ, long ageTicks, int passages, int peakPopulation) {
        public static Snapshot empty() { return new Snapshot(0.0D, 0.0D, 0.0D, Long.MAX_VALUE, 0, 0); }
        public boolean present() { return pressure > PRUNE_THRESHOLD && ageTicks != Long.MAX_VALUE; }
        public String direction() { return MigrationCorridorSavedData.directionName(dirX, dirZ); }
    }

    public record Hotspot(BlockPos center, double pressure, double dirX, double dirZ, long ageTicks) {}

    /**
     * Splits the heading into eight 45° sectors from atan2(dz, dx), with +x east and +z south;
     * both parts under 0.05 give "unknown". Example: (0, 1) has angle π/2, octant 2, "south";
     * (0.7, -0.7) has angle -π/4, rounds to -1, and floorMod gives 7, "northeast".
     */
    public static String directionName(double dx, double dz) {
        if (Math.abs(dx) < 0.05D && Math.abs(dz) < 0.05D) return "unknown";
        double angle = Math.atan2(dz, dx);
        int octant = Math.floorMod((int) Math.round(angle / (Math.PI / 4.0D)), 8);
        return switch (octant) {
            case 0 -> "east";
            case 1 -> "southeast";
            case 2 -> "south";
            case 3 -> "southwest";
            case 4 -> "west";
            case 5 -> "northwest";
            case 6 -> "north";
            default -> "northeast";
        };
    }
}
