/*
 * Tracks, for each region of one server level, a reserve of simulated bodies that spawning
 * withdraws and that returns and rebalancing refill, plus recent player kills that can suspend a
 * region. Regions use RegionalInfestationSavedData.regionKey, and cellFor creates a missing region
 * at the configured initial fill, so snapshot, available and most updates add default cells, while
 * the suppression checks only read existing ones. available and withdrawUpTo check suppression
 * first and then yield nothing regardless of reserve. rebalance, limited to one run per configured
 * interval unless forced, moves reserve from the eight neighbouring regions into regions below a
 * target and then drops idle cells that hold only default state.
 */
package com.obvalor.zombieapocalypse.infestation;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent regional simulated population.
 *
 * <p>Each region stores a finite reserve of off-screen bodies. Withdrawals take bodies out of a region, returned
 * bodies add to it again, and nearby regions exchange a little population over time.</p>
 */
public final class RegionalPopulationSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_regional_population";
    /**
     * Tolerance for flooring and change checks: a reserve of 2.9995 counts as 3 whole bodies.
     */
    private static final double EPSILON = 0.001D;

    private final Map<Long, Cell> cells = new HashMap<>();
    /**
     * 0 means no rebalance has run, which lets the first non-forced rebalance proceed at once.
     */
    private long lastRebalanceGameTime;

    public static RegionalPopulationSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                RegionalPopulationSavedData::load,
                RegionalPopulationSavedData::new,
                DATA_NAME
        );
    }

    public static RegionalPopulationSavedData load(CompoundTag tag) {
        RegionalPopulationSavedData data = new RegionalPopulationSavedData();
        // Negative saved times, counts and end times are raised to 0 throughout load.
        data.lastRebalanceGameTime = Math.max(0L, tag.m_128454_("LastRebalance"));
        ListTag list = tag.m_128437_("Cells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag cellTag = list.m_128728_(i);
            double reserve = cellTag.m_128459_("Reserve");
            if (!Double.isFinite(reserve)) {
                continue;
            }
            long lastTouch = Math.max(0L, cellTag.m_128454_("Touched"));
            long killWindowStart = Math.max(0L, cellTag.m_128454_("KillWindowStart"));
            int recentPlayerKills = Math.max(0, cellTag.m_128451_("RecentPlayerKills"));
            long suppressedUntil = Math.max(0L, cellTag.m_128454_("SuppressedUntil"));
            // Reserves are clamped to the current capacity, so a lowered capacity setting trims
            // saved reserves on load.
            data.cells.put(cellTag.m_128454_("Region"), new Cell(clampReserve(reserve), lastTouch, killWindowStart, recentPlayerKills, suppressedUntil));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        double initial = initialReserve();
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            Cell cell = entry.getValue();
            // Cells still at the initial reserve (within 0.01) with no kill state are not written;
            // cellFor rebuilds such cells at the initial reserve when needed.
            if (Math.abs(cell.reserve - initial) <= 0.01D && cell.recentPlayerKills <= 0 && cell.killWindowStart <= 0L && cell.suppressedUntil <= 0L) {
                continue;
            }
            CompoundTag cellTag = new CompoundTag();
            cellTag.m_128356_("Region", entry.getKey());
            cellTag.m_128347_("Reserve", clampReserve(cell.reserve));
            cellTag.m_128356_("Touched", cell.lastTouchedGameTime);
            // Kill fields are written only when set.
            if (cell.killWindowStart > 0L) {
                cellTag.m_128356_("KillWindowStart", cell.killWindowStart);
            }
            if (cell.recentPlayerKills > 0) {
                cellTag.m_128405_("RecentPlayerKills", cell.recentPlayerKills);
            }
            if (cell.suppressedUntil > 0L) {
                cellTag.m_128356_("SuppressedUntil", cell.suppressedUntil);
            }
            list.add(cellTag);
        }
        tag.m_128365_("Cells", list);
        tag.m_128356_("LastRebalance", lastRebalanceGameTime);
        // load does not read this version number.
        tag.m_128405_("DataVersion", 2);
        return tag;
    }

    public int available(ServerLevel level, BlockPos pos) {
        // Suppression overrides everything, even with regional population disabled.
        if (isSpawnSuppressed(level, pos)) {
            return 0;
        }
        if (!ApocalypseConfig.VALUES.regionalPopulationEnabled.get()) {
            // Disabled population means no limit.
            return Integer.MAX_VALUE;
        }
        Cell cell = cellFor(RegionalInfestationSavedData.regionKey(pos), level.m_46467_());
        // Counts whole bodies only: a reserve of 2.5 gives 2, 2.9995 gives 3.
        return Math.max(0, (int) Math.floor(cell.reserve + EPSILON));
    }

    public int withdrawUpTo(ServerLevel level, BlockPos pos, int requested) {
        if (requested <= 0) {
            return 0;
        }
        if (isSpawnSuppressed(level, pos)) {
            return 0;
        }
        if (!ApocalypseConfig.VALUES.regionalPopulationEnabled.get()) {
            // With population disabled the full request is granted and nothing is recorded.
            return requested;
        }
        long now = level.m_46467_();
        Cell cell = cellFor(RegionalInfestationSavedData.regionKey(pos), now);
        // Grants at most the whole bodies available: requesting 5 from 3.4 grants 3 and leaves
        // 0.4.
        int actual = Math.min(requested, Math.max(0, (int) Math.floor(cell.reserve + EPSILON)));
        if (actual <= 0) {
            return 0;
        }
        cell.reserve = Math.max(0.0D, cell.reserve - actual);
        cell.lastTouchedGameTime = now;
        m_77762_();
        return actual;
    }

    /**
     * Remembers deliberate player clearing. Once the configured number of player-caused kills happens in the same
     * region within the configured window, that region enters a temporary suppression period.
     *
     * @return true only when this call is the one that activates suppression.
     */
    public boolean recordPlayerKill(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.regionalKillSuppressionEnabled.get()) {
            return false;
        }
        long now = level.m_46467_();
        Cell cell = cellFor(RegionalInfestationSavedData.regionKey(pos), now);
        // Expired suppression and stale kill windows are cleared before this kill is counted.
        normalizeKillState(cell, now);
        cell.lastTouchedGameTime = now;

        // Kills during active suppression are not counted, but still touch the cell and are saved.
        if (cell.suppressedUntil > now) {
            m_77762_();
            return false;
        }

        // The window is at least one day of 24000 ticks, whatever the configured day count.
        long windowTicks = Math.max(24000L, ApocalypseConfig.VALUES.regionalKillSuppressionWindowDays.get() * 24000L);
        // A new window starts when none exists, the clock moved back before its start, or it has
        // expired.
        if (cell.killWindowStart <= 0L || now < cell.killWindowStart || now - cell.killWindowStart > windowTicks) {
            cell.killWindowStart = now;
            cell.recentPlayerKills = 0;
        }
        cell.recentPlayerKills++;
        int threshold = Math.max(1, ApocalypseConfig.VALUES.regionalKillSuppressionThreshold.get());
        // With threshold 3 and a two-day window, kills at day 0, 0.5 and 1.2 activate on the
        // third; suppression then lasts at least one day.
        boolean activated = cell.recentPlayerKills >= threshold;
        if (activated) {
            long durationTicks = Math.max(24000L, ApocalypseConfig.VALUES.regionalKillSuppressionDays.get() * 24000L);
            cell.suppressedUntil = now + durationTicks;
            // The count restarts so kills after suppression ends begin a new window.
            cell.recentPlayerKills = 0;
            cell.killWindowStart = now;
        }
        m_77762_();
        return activated;
    }

    public boolean isSpawnSuppressed(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.regionalKillSuppressionEnabled.get()) {
            return false;
        }
        long key = RegionalInfestationSavedData.regionKey(pos);
        // Reads without cellFor, so checking an untracked region adds no cell.
        Cell cell = cells.get(key);
        if (cell == null) {
            return false;
        }
        long now = level.m_46467_();
        // Normalizing here lets an expired suppression end on first query.
        boolean changed = normalizeKillState(cell, now);
        if (changed) {
            m_77762_();
        }
        return cell.suppressedUntil > now;
    }

    public long suppressionTicksRemaining(ServerLevel level, BlockPos pos) {
        if (!ApocalypseConfig.VALUES.regionalKillSuppressionEnabled.get()) {
            return 0L;
        }
        Cell cell = cells.get(RegionalInfestationSavedData.regionKey(pos));
        if (cell == null) {
            return 0L;
        }
        long now = level.m_46467_();
        boolean changed = normalizeKillState(cell, now);
        if (changed) {
            m_77762_();
        }
        // After suppression ends suppressedUntil is 0, so this gives 0 rather than a negative
        // value.
        return Math.max(0L, cell.suppressedUntil - now);
    }

    /**
     * Returns bodies into the regional pool, capped by the regional capacity.
     */
    public void returnBodies(ServerLevel level, BlockPos pos, int amount) {
        // Ignored when population is disabled, so returns then are lost rather than banked.
        if (amount <= 0 || !ApocalypseConfig.VALUES.regionalPopulationEnabled.get()) {
            return;
        }
        long now = level.m_46467_();
        Cell cell = cellFor(RegionalInfestationSavedData.regionKey(pos), now);
        double before = cell.reserve;
        // Anything above capacity is lost: with capacity 40, reserve 38 and 5 returned, the
        // reserve becomes 40.
        cell.reserve = clampReserve(cell.reserve + amount);
        cell.lastTouchedGameTime = now;
        if (Math.abs(before - cell.reserve) > EPSILON) {
            m_77762_();
        }
    }

    public double adjust(ServerLevel level, BlockPos pos, double amount) {
        // Unlike returnBodies, this is not gated on regionalPopulationEnabled and accepts negative
        // amounts; a zero or non-finite amount only reports the current reserve, which still
        // creates the cell.
        if (!Double.isFinite(amount) || amount == 0.0D) {
            return snapshot(level, pos).reserve();
        }
        long now = level.m_46467_();
        Cell cell = cellFor(RegionalInfestationSavedData.regionKey(pos), now);
        double before = cell.reserve;
        cell.reserve = clampReserve(cell.reserve + amount);
        cell.lastTouchedGameTime = now;
        if (Math.abs(before - cell.reserve) > EPSILON) {
            m_77762_();
        }
        return cell.reserve;
    }

    public void rebalance(ServerLevel level) {
        rebalance(level, false);
    }

    public void forceRebalance(ServerLevel level) {
        // Runs even when the interval has not passed.
        rebalance(level, true);
    }

    private void rebalance(ServerLevel level, boolean force) {
        if (!ApocalypseConfig.VALUES.regionalPopulationEnabled.get()) {
            return;
        }
        long now = level.m_46467_();
        // The configured minutes become ticks at 1200 per minute, with a floor of 200 ticks.
        long intervalTicks = Math.max(200L, ApocalypseConfig.VALUES.regionalPopulationRebalanceMinutes.get() * 1200L);
        if (lastRebalanceGameTime > now) {
            // If the clock moved back, the last run is set a full interval before now, so this
            // call then rebalances.
            lastRebalanceGameTime = Math.max(0L, now - intervalTicks);
            m_77762_();
        }
        if (!force && lastRebalanceGameTime > 0L && now - lastRebalanceGameTime < intervalTicks) {
            return;
        }
        // The timestamp is set before the early exits below, so an empty or no-op cycle still uses
        // up the interval.
        lastRebalanceGameTime = now;
        if (cells.isEmpty()) {
            m_77762_();
            return;
        }

        double capacity = capacity();
        // With capacity 100, target ratio 0.6, donor floor ratio 0.4 and 5 per cycle, a receiver
        // at 52 wants min(5, 8) = 5; a neighbour at 43 gives 3, and one at 70 gives the remaining
        // 2.
        double target = capacity * ApocalypseConfig.VALUES.regionalPopulationRecoveryTargetRatio.get();
        double donorFloor = capacity * ApocalypseConfig.VALUES.regionalPopulationDonorFloorRatio.get();
        double maxTransfer = ApocalypseConfig.VALUES.regionalPopulationTransferPerCycle.get();
        if (maxTransfer <= 0.0D || target <= 0.0D) {
            m_77762_();
            return;
        }

        boolean changed = false;
        // Only regions present before the loop can receive, and the key copy is needed because
        // cellFor adds donor cells to the map during the loop.
        List<Long> receivers = new ArrayList<>(cells.keySet());
        for (long key : receivers) {
            Cell receiver = cellFor(key, now);
            normalizeKillState(receiver, now);
            // Suppressed regions are not refilled; suppression is not checked for donors.
            if (receiver.suppressedUntil > now || receiver.reserve + EPSILON >= target) {
                continue;
            }
            double wanted = Math.min(maxTransfer, target - receiver.reserve);
            int rx = ChunkPos.m_45592_(key);
            int rz = ChunkPos.m_45602_(key);
            // Orthogonal neighbours are drained before diagonal ones, in this fixed order.
            for (int[] offset : new int[][] {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}}) {
                if (wanted <= EPSILON) {
                    break;
                }
                long donorKey = ChunkPos.m_45589_(rx + offset[0], rz + offset[1]);
                // A missing neighbour is created at the initial reserve and can donate at once if
                // that is above the donor floor.
                Cell donor = cellFor(donorKey, now);
                double transferable = Math.max(0.0D, donor.reserve - donorFloor);
                if (transferable <= EPSILON) {
                    continue;
                }
                double transfer = Math.min(wanted, transferable);
                donor.reserve -= transfer;
                // A region handled earlier in this loop as a donor can still be a receiver later,
                // in map order.
                receiver.reserve = Math.min(capacity, receiver.reserve + transfer);
                donor.lastTouchedGameTime = now;
                receiver.lastTouchedGameTime = now;
                wanted -= transfer;
                changed = true;
            }
        }

        double initial = initialReserve();
        for (Long key : new ArrayList<>(cells.keySet())) {
            Cell cell = cells.get(key);
            if (cell == null) {
                continue;
            }
            normalizeKillState(cell, now);
            // Removes regions that hold only default state and have gone untouched for more than
            // 48000 ticks (two days).
            if (Math.abs(cell.reserve - initial) <= 0.01D && cell.recentPlayerKills <= 0 && cell.killWindowStart <= 0L && cell.suppressedUntil <= 0L && now - cell.lastTouchedGameTime > 48000L) {
                cells.remove(key);
                changed = true;
            }
        }
        // m_77762_ is called whenever any cells remain, even if nothing changed this cycle.
        if (changed || !cells.isEmpty()) {
            m_77762_();
        }
    }

    public Snapshot snapshot(ServerLevel level, BlockPos pos) {
        long now = level.m_46467_();
        // Creates the region if missing, so the tracked count in the result includes it.
        Cell cell = cellFor(RegionalInfestationSavedData.regionKey(pos), now);
        double cap = capacity();
        double reserve = Math.min(cap, Math.max(0.0D, cell.reserve));
        // With capacity 40 and reserve 10 the ratio is 0.25, which densityBand reports as sparse.
        double ratio = cap <= 0.0D ? 1.0D : reserve / cap;
        return new Snapshot(reserve, cap, ratio, densityBand(ratio), cells.size(), RegionalInfestationSavedData.regionX(pos), RegionalInfestationSavedData.regionZ(pos));
    }

    public int trackedRegions() {
        return cells.size();
    }

    private Cell cellFor(long key, long now) {
        // New regions start at the initial reserve, touched now, with no kill state.
        Cell cell = cells.computeIfAbsent(key, ignored -> new Cell(initialReserve(), now, 0L, 0, 0L));
        // A touch time in the future is pulled back to now and saved.
        if (cell.lastTouchedGameTime > now) {
            cell.lastTouchedGameTime = now;
            m_77762_();
        }
        return cell;
    }

    /**
     * Static, so callers must call m_77762_ themselves when it returns true.
     */
    private static boolean normalizeKillState(Cell cell, long now) {
        boolean changed = false;
        // Timestamps in the future (or suppression absurdly far ahead) mean the game clock moved back: reset.
        if (cell.lastTouchedGameTime > now || cell.killWindowStart > now || cell.suppressedUntil > now + 24000L * 60L) {
            cell.killWindowStart = 0L;
            cell.recentPlayerKills = 0;
            cell.suppressedUntil = 0L;
            cell.lastTouchedGameTime = now;
            return true;
        }
        // Ending suppression also clears any kill window.
        if (cell.suppressedUntil > 0L && cell.suppressedUntil <= now) {
            cell.suppressedUntil = 0L;
            cell.killWindowStart = 0L;
            cell.recentPlayerKills = 0;
            changed = true;
        }
        if (cell.killWindowStart > 0L) {
            long windowTicks = Math.max(24000L, ApocalypseConfig.VALUES.regionalKillSuppressionWindowDays.get() * 24000L);
            if (now - cell.killWindowStart > windowTicks) {
                cell.killWindowStart = 0L;
                cell.recentPlayerKills = 0;
                changed = true;
            }
        }
        return changed;
    }

    private static double capacity() {
        // At least 1, so ratios and clamps never divide by or cap at zero.
        return Math.max(1, ApocalypseConfig.VALUES.regionalPopulationCapacity.get());
    }

    private static double initialReserve() {
        // With capacity 40 and fill ratio 0.5, new regions start with 20.
        return capacity() * ApocalypseConfig.VALUES.regionalPopulationInitialFillRatio.get();
    }

    private static double clampReserve(double reserve) {
        return Math.max(0.0D, Math.min(capacity(), reserve));
    }

    private static String densityBand(double ratio) {
        // Each bound is exclusive: a ratio of exactly 0.35 is recovering, not sparse.
        if (ratio < 0.12D) return "depleted";
        if (ratio < 0.35D) return "sparse";
        if (ratio < 0.62D) return "recovering";
        if (ratio < 0.90D) return "stable";
        return "dense";
    }

    /**
     * Mutable per-region state, changed in place while the cell stays in the map.
     */
    private static final class Cell {
        private double reserve;
        private long lastTouchedGameTime;
        private long killWindowStart;
        private int recentPlayerKills;
        private long suppressedUntil;

        private Cell(double reserve, long lastTouchedGameTime, long killWindowStart, int recentPlayerKills, long suppressedUntil) {
            this.reserve = reserve;
            this.lastTouchedGameTime = lastTouchedGameTime;
            this.killWindowStart = killWindowStart;
            this.recentPlayerKills = recentPlayerKills;
            this.suppressedUntil = suppressedUntil;
        }
    }

    public record Snapshot(double reserve, double capacity, double ratio, String densityBand, int trackedRegions, int regionX, int regionZ) {
    }
}
