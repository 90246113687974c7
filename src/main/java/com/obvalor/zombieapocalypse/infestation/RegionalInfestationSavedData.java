/*
 * Keeps a per-region infestation value for one server level in the level's saved-data store under
 * a fixed name, rebuilt by load from a list of cell tags and written back by m_7176_. Blocks map
 * to regions by floor-dividing X and Z by the configured region size, and each region's Cell holds
 * a value in [0, 100] plus its last decay and last touch times. Decay is applied lazily, linearly
 * for the time since the cell's last decay, whenever get, adjust, prune or the hottest-region
 * search reaches a cell, so nothing has to tick per region. get, adjust and prune call m_77762_
 * when a value or timestamp moved.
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
 * Persistent regional infestation memory.
 *
 * <p>Infestation is stored per large region, not per exact chunk. Values decay over time on a calendar-day basis
 * and are capped at a fixed maximum.</p>
 */
public final class RegionalInfestationSavedData extends SavedData {
    /**
     * Name under which get stores and finds this data in the level's data store.
     */
    private static final String DATA_NAME = "zombieapocalypse_regional_infestation";
    /**
     * Upper bound applied by clamp on load and on every adjust.
     */
    private static final double MAX_INFESTATION = 100.0D;
    /**
     * Values at or below this are treated as empty: dropped on load, skipped on save, and removed
     * by get and adjust.
     */
    private static final double PRUNE_THRESHOLD = 0.05D;

    /**
     * Keyed by region coordinates packed with ChunkPos.m_45589_, as built by regionKey.
     */
    private final Map<Long, Cell> cells = new HashMap<>();

    public static RegionalInfestationSavedData get(ServerLevel level) {
        // load rebuilds from a previously saved tag; the no-argument constructor supplies an empty
        // instance.
        return level.m_8895_().m_164861_(
                RegionalInfestationSavedData::load,
                RegionalInfestationSavedData::new,
                DATA_NAME
        );
    }

    public static RegionalInfestationSavedData load(CompoundTag tag) {
        RegionalInfestationSavedData data = new RegionalInfestationSavedData();
        // Type 10 selects compound entries, matching the CompoundTag reads below.
        ListTag list = tag.m_128437_("Cells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag cellTag = list.m_128728_(i);
            long region = cellTag.m_128454_("Region");
            double value = cellTag.m_128459_("Value");
            // NaN or infinite values are skipped so they cannot spread through later arithmetic.
            if (!Double.isFinite(value)) {
                continue;
            }
            value = clamp(value);
            long lastDecay = Math.max(0L, cellTag.m_128454_("Updated"));
            // lastTouch is never earlier than lastDecay; with Updated=500 and Touched=300, or with
            // Touched absent, it becomes 500.
            long lastTouch = Math.max(lastDecay, cellTag.m_128441_("Touched") ? cellTag.m_128454_("Touched") : lastDecay);
            if (value > PRUNE_THRESHOLD) {
                data.cells.put(region, new Cell(value, lastDecay, lastTouch));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Cell> entry : this.cells.entrySet()) {
            // Cells already at the prune threshold are left out, so they are gone after the next
            // load.
            if (entry.getValue().value <= PRUNE_THRESHOLD) {
                continue;
            }
            CompoundTag cellTag = new CompoundTag();
            cellTag.m_128356_("Region", entry.getKey());
            cellTag.m_128347_("Value", entry.getValue().value);
            cellTag.m_128356_("Updated", entry.getValue().lastDecayGameTime);
            cellTag.m_128356_("Touched", entry.getValue().lastTouchedGameTime);
            list.add(cellTag);
        }
        tag.m_128365_("Cells", list);
        // load does not read this version number.
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    /**
     * Returns 0 when the feature is off or the region has no cell; otherwise it decays the cell to
     * now before reading it.
     */
    public double get(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.regionalInfestationEnabled.get()) {
            return 0.0D;
        }
        long now = level.m_46467_();
        long key = regionKey(pos);
        Cell cell = this.cells.get(key);
        if (cell == null) {
            return 0.0D;
        }
        boolean changed = applyDecay(cell, now);
        // A cell that decayed to empty is removed here, but its (tiny) value is still returned
        // below.
        if (cell.value <= PRUNE_THRESHOLD) {
            this.cells.remove(key);
            changed = true;
        }
        if (changed) {
            m_77762_();
        }
        return Math.max(0.0D, cell.value);
    }

    public double adjust(ServerLevel level, BlockPos pos, double amount) {
        // Disabled, non-finite or zero amounts change nothing beyond what get itself does (decay
        // and pruning).
        if (!ApocalypseConfig.VALUES.regionalInfestationEnabled.get() || !Double.isFinite(amount) || amount == 0.0D) {
            return get(level, pos);
        }
        long key = regionKey(pos);
        long now = level.m_46467_();
        // A missing region starts at 0 with both timestamps at now, so no decay applies to it yet.
        Cell cell = this.cells.computeIfAbsent(key, ignored -> new Cell(0.0D, now, now));
        // Decay must come before the addition so the new amount is not decayed for time that
        // passed before it arrived. With value 40, 10 decay per day and half a day elapsed: 40
        // becomes 35, +20 gives 55, while +80 would clamp to 100.
        applyDecay(cell, now);
        double before = cell.value;
        cell.value = clamp(cell.value + amount);
        // Resets the decay clock; applyDecay already did, but this also holds for a cell just
        // created.
        cell.lastDecayGameTime = now;
        cell.lastTouchedGameTime = now;
        // A negative amount can empty the region, which removes it immediately.
        if (cell.value <= PRUNE_THRESHOLD) {
            this.cells.remove(key);
        }
        // Reached only with a non-zero amount, so m_77762_ is called even when clamping left the
        // value unchanged.
        if (Math.abs(before - cell.value) > 0.0001D || amount != 0.0D) {
            m_77762_();
        }
        return cell.value;
    }

    public DebugSnapshot debug(ServerLevel level, BlockPos pos) {
        // get runs first so any pruning it does is reflected in the region count.
        double value = get(level, pos);
        return new DebugSnapshot(value, this.cells.size(), regionX(pos), regionZ(pos));
    }

    public void prune(ServerLevel level) {
        if (this.cells.isEmpty()) {
            return;
        }
        long now = level.m_46467_();
        boolean changed = false;
        // Iterates a copy of the keys so cells can be removed inside the loop.
        for (Long key : new ArrayList<>(this.cells.keySet())) {
            Cell cell = this.cells.get(key);
            if (cell == null) {
                continue;
            }
            changed |= applyDecay(cell, now);
            // Unlike get and adjust, prune removes an empty cell only if it also went untouched
            // for more than 24000 ticks (one day as applyDecay counts it).
            if (cell.value <= PRUNE_THRESHOLD && now - cell.lastTouchedGameTime > 24000L) {
                this.cells.remove(key);
                changed = true;
            }
        }
        if (changed) {
            m_77762_();
        }
    }

    /**
     * Finds the hottest tracked infestation region within the given region radius, weighting each region's value
     * by its distance from the origin.
     *
     * <p>Returns null when no region scores at least 1.</p>
     */
    public BlockPos hottestRegionCenterNear(ServerLevel level, BlockPos origin, int regionRadius) {
        if (!ApocalypseConfig.VALUES.regionalInfestationEnabled.get() || this.cells.isEmpty()) {
            return null;
        }
        long now = level.m_46467_();
        int originRegionX = regionX(origin);
        int originRegionZ = regionZ(origin);
        // A negative radius becomes 0, so only the origin's own region is considered.
        int maxDistance = Math.max(0, regionRadius);
        long bestKey = 0L;
        double bestScore = 0.0D;
        boolean found = false;
        for (Map.Entry<Long, Cell> entry : this.cells.entrySet()) {
            int x = ChunkPos.m_45592_(entry.getKey());
            int z = ChunkPos.m_45602_(entry.getKey());
            // The radius is a square window in region units; the round distance only enters the
            // score below.
            if (Math.abs(x - originRegionX) > maxDistance || Math.abs(z - originRegionZ) > maxDistance) {
                continue;
            }
            Cell cell = entry.getValue();
            // Decays in place but neither prunes the cell nor calls m_77762_.
            applyDecay(cell, now);
            double dx = x - originRegionX;
            double dz = z - originRegionZ;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Far regions are discounted: a value of 50 five regions away scores 50 / 1.6 = 31.25,
            // so a value of 40 in the origin region (score 40) wins.
            double distancePenalty = 1.0D + distance * 0.12D;
            double score = cell.value / distancePenalty;
            // Strict comparison keeps the first region seen on a tie, which depends on HashMap
            // iteration order.
            if (score > bestScore) {
                bestScore = score;
                bestKey = entry.getKey();
                found = true;
            }
        }
        // Even the best region is rejected if its score is below 1.
        if (!found || bestScore < 1.0D) {
            return null;
        }
        // Returns the horizontal middle of the winning region at the origin's Y.
        return regionCenter(ChunkPos.m_45592_(bestKey), ChunkPos.m_45602_(bestKey), origin.m_123342_());
    }

    /**
     * Returns whether the cell changed enough to need saving. Timestamps in the future (the game
     * clock moved back) are pulled back to now first.
     */
    private boolean applyDecay(Cell cell, long now) {
        boolean changed = false;
        if (cell.lastDecayGameTime > now) {
            cell.lastDecayGameTime = now;
            changed = true;
        }
        if (cell.lastTouchedGameTime > now) {
            cell.lastTouchedGameTime = now;
            changed = true;
        }
        // Nothing to do when no time has passed or the value is already 0.
        if (now <= cell.lastDecayGameTime || cell.value <= 0.0D) {
            return changed;
        }
        long elapsed = now - cell.lastDecayGameTime;
        double decayPerDay = ApocalypseConfig.VALUES.infestationDecayPerDay.get();
        // With decay switched off the clock still advances, so re-enabling decay later does not
        // apply the whole disabled period at once.
        if (decayPerDay <= 0.0D) {
            cell.lastDecayGameTime = now;
            return changed;
        }
        double before = cell.value;
        // Linear decay over fractional days: with 12 per day and 6000 ticks elapsed, 12 × 0.25 = 3
        // is removed.
        double decay = decayPerDay * (elapsed / 24000.0D);
        cell.value = Math.max(0.0D, cell.value - decay);
        cell.lastDecayGameTime = now;
        // Drops under 0.0001 are not reported as changes, although lastDecayGameTime has still
        // moved to now.
        return changed || Math.abs(before - cell.value) > 0.0001D;
    }

    public static long regionKey(BlockPos pos) {
        return ChunkPos.m_45589_(regionX(pos), regionZ(pos));
    }

    public static int regionX(BlockPos pos) {
        // Size is forced to at least 1 to avoid division by zero; floorDiv keeps negatives in the
        // right region, so with size 256 x = -1 is region -1, not 0.
        int size = Math.max(1, ApocalypseConfig.VALUES.infestationRegionSize.get());
        return Math.floorDiv(pos.m_123341_(), size);
    }

    public static int regionZ(BlockPos pos) {
        int size = Math.max(1, ApocalypseConfig.VALUES.infestationRegionSize.get());
        return Math.floorDiv(pos.m_123343_(), size);
    }

    public static BlockPos regionCenter(int regionX, int regionZ, int y) {
        int size = Math.max(1, ApocalypseConfig.VALUES.infestationRegionSize.get());
        // With size 256, region -1 has its center at -256 + 128 = -128; an odd size rounds the
        // half down.
        return new BlockPos(regionX * size + size / 2, y, regionZ * size + size / 2);
    }

    private static double clamp(double value) {
        return Math.max(0.0D, Math.min(MAX_INFESTATION, value));
    }

    public record DebugSnapshot(double infestation, int trackedRegions, int regionX, int regionZ) {
    }

    /**
     * Mutable per-region state, changed in place by applyDecay and adjust while the cell stays in
     * the map.
     */
    private static final class Cell {
        private double value;
        private long lastDecayGameTime;
        private long lastTouchedGameTime;

        private Cell(double value, long lastDecayGameTime, long lastTouchedGameTime) {
            this.value = value;
            this.lastDecayGameTime = lastDecayGameTime;
            this.lastTouchedGameTime = lastTouchedGameTime;
        }
    }
}
