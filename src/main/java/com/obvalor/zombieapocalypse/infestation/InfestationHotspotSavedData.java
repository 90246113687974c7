/*
 * Tracks an outbreak stage from DORMANT up to OVERRUN for each region, keyed by
 * RegionalInfestationSavedData.regionKey, and persists it under its own data name. evaluate reads
 * the region's infestation through RegionalInfestationManager and maps it to a desired stage using
 * the configured thresholds. It then moves the stored stage up by one step, or down by one step
 * once calm conditions have lasted long enough, and a completed step down can lower regional
 * infestation. A DORMANT region with no cleanup progress is represented by having no entry, and
 * load, save, evaluate and prune all drop such cells. snapshot, forceStage and clearRegion read or
 * override a single region directly.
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
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent outbreak lifecycle for coarse regional infestation buckets.
 *
 * <p>Hotspots turn the accumulated regional pressure into a small state machine that
 * climbs at most one stage per evaluation. Cleanup is incremental: a region needs time
 * to stay below its configured calm threshold before it drops to the next lower stage.</p>
 */
public final class InfestationHotspotSavedData extends SavedData {
    /**
     * get uses this name both to find stored data and to create a fresh instance, so saved
     * hotspots are looked up under it.
     */
    private static final String DATA_NAME = "zombieapocalypse_infestation_hotspots";

    /**
     * A missing key means DORMANT with zero cleanup progress, so dormant cells with no progress
     * are removed rather than stored.
     */
    private final Map<Long, Cell> cells = new HashMap<>();

    /**
     * load handles existing tag data and the no-argument constructor handles a world with none.
     */
    public static InfestationHotspotSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                InfestationHotspotSavedData::load,
                InfestationHotspotSavedData::new,
                DATA_NAME
        );
    }

    public static InfestationHotspotSavedData load(CompoundTag tag) {
        InfestationHotspotSavedData data = new InfestationHotspotSavedData();
        ListTag list = tag.m_128437_("Cells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag cellTag = list.m_128728_(i);
            // Clamps the stored ordinal into the enum range, so an out-of-range value such as 7
            // becomes OVERRUN (index 3) and a negative value becomes DORMANT, instead of indexing
            // out of bounds.
            int stageIndex = Math.max(0, Math.min(InfestationStage.values().length - 1, cellTag.m_128451_("Stage")));
            InfestationStage stage = InfestationStage.values()[stageIndex];
            long cleanTicks = Math.max(0L, cellTag.m_128454_("CleanTicks"));
            long lastEvaluated = Math.max(0L, cellTag.m_128454_("Evaluated"));
            long lastChanged = Math.max(0L, cellTag.m_128454_("Changed"));
            // Skips cells that absence from the map already represents, which matches the filter
            // used when saving.
            if (stage == InfestationStage.DORMANT && cleanTicks <= 0L) continue;
            // If the list holds the same region key twice, the later entry overwrites the earlier
            // one.
            data.cells.put(cellTag.m_128454_("Region"), new Cell(stage, cleanTicks, lastEvaluated, lastChanged));
        }
        return data;
    }

    /**
     * Writes every cell except dormant ones without cleanup progress, clamps counters and times to
     * non-negative values, and tags the result with DataVersion 1.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            Cell cell = entry.getValue();
            if (cell.stage == InfestationStage.DORMANT && cell.cleanTicks <= 0L) continue;
            CompoundTag cellTag = new CompoundTag();
            cellTag.m_128356_("Region", entry.getKey());
            cellTag.m_128405_("Stage", cell.stage.ordinal());
            cellTag.m_128356_("CleanTicks", Math.max(0L, cell.cleanTicks));
            cellTag.m_128356_("Evaluated", Math.max(0L, cell.lastEvaluatedGameTime));
            cellTag.m_128356_("Changed", Math.max(0L, cell.lastStageChangeGameTime));
            list.add(cellTag);
        }
        tag.m_128365_("Cells", list);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    /**
     * Reads without changing anything, and an absent region reports DORMANT with zero progress.
     * Progress is cleanTicks divided by the hold time, capped at 1, so 300 clean ticks against a
     * 600-tick hold gives 0.5.
     */
    public Snapshot snapshot(ServerLevel level, BlockPos pos) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        Cell cell = cells.get(key);
        InfestationStage stage = cell == null ? InfestationStage.DORMANT : cell.stage;
        long cleanTicks = cell == null ? 0L : Math.max(0L, cell.cleanTicks);
        long required = cleanupHoldTicks();
        double progress = required <= 0L ? 0.0 : Math.min(1.0, cleanTicks / (double) required);
        return new Snapshot(stage, progress, cleanTicks, required,
                RegionalInfestationSavedData.regionX(pos), RegionalInfestationSavedData.regionZ(pos));
    }

    /**
     * Rising only needs a desired stage above the current one, and the stage climbs a single step
     * per call. Falling needs consecutive calm calls whose credited elapsed ticks add up to the
     * hold time, and any call that isn't calm resets that run. The result holds the stage before
     * and after the call, whether it changed, and the cleanup progress.
     */
    public Evaluation evaluate(ServerLevel level,
                               BlockPos pos,
                               int localInfected,
                               double recentActivity) {
        // With either feature off, nothing is read or stored and every region reports DORMANT.
        if (!ApocalypseConfig.VALUES.infestationHotspotsEnabled.get()
                || !ApocalypseConfig.VALUES.regionalInfestationEnabled.get()) {
            return new Evaluation(InfestationStage.DORMANT, InfestationStage.DORMANT, false, 0.0);
        }

        long key = RegionalInfestationSavedData.regionKey(pos);
        long now = level.m_46467_();
        double infestation = RegionalInfestationManager.get(level, pos);
        InfestationStage desired = stageForInfestation(infestation);
        Cell cell = cells.get(key);
        // Quiet regions get no cell, so the map only holds regions that hold a stage or are
        // climbing.
        if (cell == null && desired == InfestationStage.DORMANT) {
            return new Evaluation(InfestationStage.DORMANT, InfestationStage.DORMANT, false, 0.0);
        }
        if (cell == null) {
            // A new cell starts at DORMANT, and the climb below raises it to ACTIVE in this same
            // call even when the desired stage is higher.
            cell = new Cell(InfestationStage.DORMANT, 0L, now, now);
            cells.put(key, cell);
            m_77762_();
        }

        if (cell.lastEvaluatedGameTime > now) {
            // Game time moved backwards: restart cleanup progress from the current time.
            cell.lastEvaluatedGameTime = now;
            cell.cleanTicks = 0L;
            m_77762_();
        }

        // Caps the time credited by one call at twice the evaluation interval, with a minimum of
        // 40 ticks. With a 100-tick interval, a region left unevaluated for an hour still gains at
        // most 200 cleanup ticks.
        long maxElapsed = Math.max(40L,
                ApocalypseConfig.VALUES.hotspotEvaluationIntervalTicks.get() * 2L);
        long elapsed = Math.max(0L, Math.min(maxElapsed, now - cell.lastEvaluatedGameTime));
        cell.lastEvaluatedGameTime = now;

        InfestationStage before = cell.stage;
        long beforeClean = cell.cleanTicks;
        // Any rise discards cleanup progress.
        if (desired.ordinal() > cell.stage.ordinal()) {
            cell.stage = cell.stage.higher();
            cell.cleanTicks = 0L;
            cell.lastStageChangeGameTime = now;
        } else if (desired.ordinal() < cell.stage.ordinal()) {
            // Calm means infestation at or below the current stage's threshold minus the
            // hysteresis, plus local infected and recent activity within their caps. For example,
            // an ESTABLISHED threshold of 50 with hysteresis 5 requires infestation of 45 or less.
            double currentThreshold = thresholdFor(cell.stage);
            double hysteresis = ApocalypseConfig.VALUES.hotspotRegressionHysteresis.get();
            boolean calmEnough = infestation <= Math.max(0.0, currentThreshold - hysteresis)
                    && localInfected <= ApocalypseConfig.VALUES.hotspotCleanupMaxInfected.get()
                    && recentActivity <= ApocalypseConfig.VALUES.hotspotCleanupMaxActivity.get();
            if (calmEnough) {
                // Progress is capped at the hold time. Reaching it drops one stage and restarts
                // progress at zero, so each further step down needs a full hold again.
                cell.cleanTicks = Math.min(cleanupHoldTicks(), cell.cleanTicks + elapsed);
                if (cell.cleanTicks >= cleanupHoldTicks()) {
                    cell.stage = cell.stage.lower();
                    cell.cleanTicks = 0L;
                    cell.lastStageChangeGameTime = now;
                    double relief = ApocalypseConfig.VALUES.hotspotCleanupCompletionInfestationReduction.get();
                    if (relief > 0.0) {
                        // Finishing a step down subtracts the configured relief from regional
                        // infestation, which lowers the value the next evaluation reads.
                        RegionalInfestationSavedData.get(level).adjust(level, pos, -relief);
                    }
                }
            } else {
                // A single call that isn't calm loses all accumulated progress.
                cell.cleanTicks = 0L;
            }
        } else {
            // When the desired stage equals the current one there is nothing to clean up, so
            // progress resets.
            cell.cleanTicks = 0L;
        }

        boolean changed = before != cell.stage;
        // The call below is skipped unless the stage or the progress actually moved.
        if (changed || beforeClean != cell.cleanTicks) m_77762_();
        // The cell is removed only when the desired stage is also DORMANT. The returned values
        // still come from the removed cell object.
        if (cell.stage == InfestationStage.DORMANT && cell.cleanTicks <= 0L && desired == InfestationStage.DORMANT) {
            cells.remove(key);
            m_77762_();
        }
        double progress = cleanupHoldTicks() <= 0L ? 0.0
                : Math.min(1.0, cell.cleanTicks / (double) cleanupHoldTicks());
        return new Evaluation(before, cell.stage, changed, progress);
    }

    /**
     * Sets the stage directly, bypassing the one-step rule, clears progress and stamps both times
     * with the current game time. Passing DORMANT simply removes the entry.
     */
    public void forceStage(ServerLevel level, BlockPos pos, InfestationStage stage) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        if (stage == InfestationStage.DORMANT) {
            cells.remove(key);
        } else {
            long now = level.m_46467_();
            cells.put(key, new Cell(stage, 0L, now, now));
        }
        m_77762_();
    }

    /**
     * Regional infestation is left untouched, so the next evaluate may rebuild this region's stage
     * starting from DORMANT.
     */
    public void clearRegion(ServerLevel level, BlockPos pos) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        cells.remove(key);
        m_77762_();
    }

    /** Drops hotspot metadata that has no current consequence and repairs clock jumps. */
    public void prune(ServerLevel level) {
        if (cells.isEmpty()) return;
        long now = level.m_46467_();
        boolean changed = false;
        // Iterates over a copy of the keys, because removing from the HashMap while iterating its
        // key set would throw ConcurrentModificationException.
        for (Long key : new ArrayList<>(cells.keySet())) {
            Cell cell = cells.get(key);
            if (cell == null) continue;
            // This is the same backward-clock repair as in evaluate, and clearing cleanTicks makes
            // a DORMANT cell removable just below.
            if (cell.lastEvaluatedGameTime > now) {
                cell.lastEvaluatedGameTime = now;
                cell.cleanTicks = 0L;
                changed = true;
            }
            if (cell.stage == InfestationStage.DORMANT && cell.cleanTicks <= 0L) {
                cells.remove(key);
                changed = true;
            }
        }
        if (changed) m_77762_();
    }

    public int trackedRegions() { return cells.size(); }

    /**
     * Checks thresholds from the top down and returns the highest one reached. With thresholds 10,
     * 30 and 60, an infestation of 45 gives ESTABLISHED.
     */
    public static InfestationStage stageForInfestation(double infestation) {
        if (infestation >= overrunThreshold()) return InfestationStage.OVERRUN;
        if (infestation >= establishedThreshold()) return InfestationStage.ESTABLISHED;
        if (infestation >= activeThreshold()) return InfestationStage.ACTIVE;
        return InfestationStage.DORMANT;
    }

    public static double thresholdFor(InfestationStage stage) {
        return switch (stage) {
            case DORMANT -> 0.0;
            case ACTIVE -> activeThreshold();
            case ESTABLISHED -> establishedThreshold();
            case OVERRUN -> overrunThreshold();
        };
    }

    private static double activeThreshold() {
        return Math.max(0.0, ApocalypseConfig.VALUES.hotspotActiveThreshold.get());
    }

    /**
     * Forces each threshold to sit at least 0.1 above the one beneath it. A configured active 20
     * and established 15 become 20 and 20.1, and overrun becomes at least 20.2.
     */
    private static double establishedThreshold() {
        return Math.max(activeThreshold() + 0.1,
                ApocalypseConfig.VALUES.hotspotEstablishedThreshold.get());
    }

    private static double overrunThreshold() {
        return Math.max(establishedThreshold() + 0.1,
                ApocalypseConfig.VALUES.hotspotOverrunThreshold.get());
    }

    /**
     * Converts hold seconds at 20 ticks per second with a minimum of 20 ticks, so 30 seconds gives
     * 600 ticks.
     */
    private static long cleanupHoldTicks() {
        return Math.max(20L, ApocalypseConfig.VALUES.hotspotCleanupHoldSeconds.get() * 20L);
    }

    /**
     * Mutable state that evaluate updates in place, so the local reference and the map entry are
     * the same object.
     */
    private static final class Cell {
        private InfestationStage stage;
        private long cleanTicks;
        private long lastEvaluatedGameTime;
        private long lastStageChangeGameTime;

        private Cell(InfestationStage stage, long cleanTicks, long lastEvaluatedGameTime, long lastStageChangeGameTime) {
            this.stage = stage;
            this.cleanTicks = cleanTicks;
            this.lastEvaluatedGameTime = lastEvaluatedGameTime;
            this.lastStageChangeGameTime = lastStageChangeGameTime;
        }
    }

    /**
     * cleanupProgress lies in 0 to 1, and regionX and regionZ come from
     * RegionalInfestationSavedData for the queried position.
     */
    public record Snapshot(InfestationStage stage,
                           double cleanupProgress,
                           long cleanupTicks,
                           long cleanupRequiredTicks,
                           int regionX,
                           int regionZ) {}

    /**
     * On the evaluate path, before and after differ by at most one stage.
     */
    public record Evaluation(InfestationStage before,
                             InfestationStage after,
                             boolean changed,
                             double cleanupProgress) {}
}
