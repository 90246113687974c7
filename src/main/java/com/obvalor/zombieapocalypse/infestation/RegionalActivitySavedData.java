/*
 * Keeps a decaying activity value for each region, clamped to 0 through 100 and persisted under
 * its own name. Decay is applied lazily: each read, adjustment, search or prune first halves the
 * value once per configured half-life for the ticks since the cell's last update. Cells at or
 * below the prune threshold are then dropped. hottestRegionCenterNear scans stored regions inside
 * a square radius and returns the centre of the region with the best distance-discounted score.
 */
package com.obvalor.zombieapocalypse.infestation;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores short-term activity by coarse world region.
 *
 * <p>This is kept separate from {@link RegionalInfestationSavedData}. Activity values
 * decay over time with a configured half-life and are dropped once they fall to the
 * prune threshold.</p>
 */
public final class RegionalActivitySavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_regional_activity";
    /**
     * The ceiling applied by clamp, both on load and on every adjustment.
     */
    private static final double MAX_ACTIVITY = 100.0;
    /**
     * Values at or below this are treated as no activity and their cells are removed.
     */
    private static final double PRUNE_THRESHOLD = 0.08;

    private final Map<Long, Cell> cells = new HashMap<>();

    public static RegionalActivitySavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                RegionalActivitySavedData::load,
                RegionalActivitySavedData::new,
                DATA_NAME
        );
    }

    /**
     * Non-finite values are skipped, and the rest are clamped and dropped if at or below the
     * threshold. Decay is not applied here; it happens on first access, using the stored Updated
     * time.
     */
    public static RegionalActivitySavedData load(CompoundTag tag) {
        RegionalActivitySavedData data = new RegionalActivitySavedData();
        ListTag list = tag.m_128437_("Cells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            double value = entry.m_128459_("Value");
            if (!Double.isFinite(value)) continue;
            value = clamp(value);
            if (value <= PRUNE_THRESHOLD) continue;
            long updated = Math.max(0L, entry.m_128454_("Updated"));
            data.cells.put(entry.m_128454_("Region"), new Cell(value, updated));
        }
        return data;
    }

    /**
     * Values are written as they were last decayed, so time since a cell's last update is applied
     * on its next access after loading.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            if (entry.getValue().value <= PRUNE_THRESHOLD) continue;
            CompoundTag cell = new CompoundTag();
            cell.m_128356_("Region", entry.getKey());
            cell.m_128347_("Value", entry.getValue().value);
            cell.m_128356_("Updated", entry.getValue().lastUpdateGameTime);
            list.add(cell);
        }
        tag.m_128365_("Cells", list);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    /**
     * Decays the value before returning it. If decay removes the cell, the method still returns
     * the decayed value, at most 0.08, read from the detached cell.
     */
    public double get(ServerLevel level, BlockPos pos) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        Cell cell = cells.get(key);
        if (cell == null) return 0.0;
        boolean changed = applyDecay(cell, level.m_46467_());
        if (cell.value <= PRUNE_THRESHOLD) {
            cells.remove(key);
            changed = true;
        }
        if (changed) m_77762_();
        return Math.max(0.0, cell.value);
    }

    /**
     * A zero or non-finite delta behaves like get. Otherwise the value is decayed to now, then the
     * delta is added and the result clamped, so 99 plus 5 gives 100. A result at or below the
     * threshold removes the cell, but the value is still returned.
     */
    public double adjust(ServerLevel level, BlockPos pos, double delta) {
        if (!Double.isFinite(delta) || delta == 0.0) return get(level, pos);
        long key = RegionalInfestationSavedData.regionKey(pos);
        long now = level.m_46467_();
        Cell cell = cells.computeIfAbsent(key, ignored -> new Cell(0.0, now));
        applyDecay(cell, now);
        double before = cell.value;
        cell.value = clamp(cell.value + delta);
        cell.lastUpdateGameTime = now;
        if (cell.value <= PRUNE_THRESHOLD) cells.remove(key);
        if (Math.abs(before - cell.value) > 0.0001) m_77762_();
        return cell.value;
    }

    /**
     * Finds the nearby region with the highest decayed activity, discounted by its
     * distance from {@code origin}. Returns null when no region scores at least 0.6.
     */
    public Hotspot hottestRegionCenterNear(ServerLevel level, BlockPos origin, int regionRadius) {
        if (cells.isEmpty()) return null;
        long now = level.m_46467_();
        int ox = RegionalInfestationSavedData.regionX(origin);
        int oz = RegionalInfestationSavedData.regionZ(origin);
        // A negative radius is treated as 0, which limits the search to the origin's own region.
        int radius = Math.max(0, regionRadius);

        long bestKey = 0L;
        double bestScore = 0.0;
        double bestValue = 0.0;
        boolean changed = false;
        boolean found = false;

        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            int rx = ChunkPos.m_45592_(entry.getKey());
            int rz = ChunkPos.m_45602_(entry.getKey());
            // Filters with a square window, while the penalty below uses straight-line distance.
            if (Math.abs(rx - ox) > radius || Math.abs(rz - oz) > radius) continue;
            Cell cell = entry.getValue();
            changed |= applyDecay(cell, now);
            if (cell.value <= PRUNE_THRESHOLD) continue;
            double dx = rx - ox;
            double dz = rz - oz;
            // The penalty adds 0.09 per region of distance. Activity 2 located three regions east
            // and four south lies at distance 5, giving a penalty of 1.45 and a score of about
            // 1.38.
            double distancePenalty = 1.0 + Math.sqrt(dx * dx + dz * dz) * 0.09;
            double score = cell.value / distancePenalty;
            if (score > bestScore) {
                bestScore = score;
                bestValue = cell.value;
                bestKey = entry.getKey();
                found = true;
            }
        }
        if (changed) m_77762_();
        // Scores below 0.6 give null. On a tie, the first entry in HashMap order wins.
        if (!found || bestScore < 0.60) return null;
        // The centre's height is taken from the origin position.
        BlockPos center = RegionalInfestationSavedData.regionCenter(
                ChunkPos.m_45592_(bestKey), ChunkPos.m_45602_(bestKey), origin.m_123342_());
        return new Hotspot(center, bestValue, bestScore);
    }

    public void prune(ServerLevel level) {
        if (cells.isEmpty()) return;
        long now = level.m_46467_();
        boolean changed = false;
        for (Long key : new ArrayList<>(cells.keySet())) {
            Cell cell = cells.get(key);
            if (cell == null) continue;
            changed |= applyDecay(cell, now);
            if (cell.value <= PRUNE_THRESHOLD) {
                cells.remove(key);
                changed = true;
            }
        }
        if (changed) m_77762_();
    }

    public int trackedRegions() { return cells.size(); }

    /**
     * A backward clock only resets the timestamp and applies no decay. The half-life in minutes
     * becomes ticks at 1200 per minute, so a 10-minute half-life over 24000 ticks turns 8 into 2.
     * A half-life of zero or less clears the value at once. The return value reports whether
     * anything moved by more than 0.0001.
     */
    private boolean applyDecay(Cell cell, long now) {
        boolean changed = false;
        if (cell.lastUpdateGameTime > now) {
            cell.lastUpdateGameTime = now;
            changed = true;
        }
        if (now <= cell.lastUpdateGameTime || cell.value <= 0.0) return changed;
        long elapsed = now - cell.lastUpdateGameTime;
        double halfLifeMinutes = ApocalypseConfig.VALUES.regionalActivityHalfLifeMinutes.get();
        if (halfLifeMinutes <= 0.0) {
            boolean hadValue = cell.value > 0.0;
            cell.value = 0.0;
            cell.lastUpdateGameTime = now;
            return changed || hadValue;
        }
        double before = cell.value;
        double halfLifeTicks = halfLifeMinutes * 1200.0;
        cell.value *= Math.pow(0.5, elapsed / halfLifeTicks);
        cell.lastUpdateGameTime = now;
        return changed || Math.abs(before - cell.value) > 0.0001;
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(MAX_ACTIVITY, value));
    }

    private static final class Cell {
        private double value;
        private long lastUpdateGameTime;

        private Cell(double value, long lastUpdateGameTime) {
            this.value = value;
            this.lastUpdateGameTime = lastUpdateGameTime;
        }
    }

    public record Hotspot(BlockPos center, double activity, double score) {}
}
