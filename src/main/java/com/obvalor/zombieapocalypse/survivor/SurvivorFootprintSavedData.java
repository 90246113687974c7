/*
 * Keeps a decaying score, capped at 100, for each region where survivor activity was recorded,
 * keyed by RegionalInfestationSavedData.regionKey. add raises a region's score. get, snapshot,
 * strongestNear and prune first run applyDecay on the cells they touch, so a score halves once per
 * configured half-life no matter which method reads it next. Cells at or below 0.10 are dropped,
 * and each mutating method calls m_77762_ only when something changed. load and m_7176_ turn the
 * map into a list of compound tags and back, and both skip cells at or below the prune threshold.
 */
package com.obvalor.zombieapocalypse.survivor;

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

/**
 * Coarse, decaying per-region memory of survivor activity. Only region keys
 * are stored, not exact positions.
 */
public final class SurvivorFootprintSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_survivor_footprint";
    /**
     * Scores are clamped into 0..MAX_SIGNATURE; a cell whose score falls to PRUNE_THRESHOLD or
     * lower counts as gone and is removed or left unsaved.
     */
    private static final double MAX_SIGNATURE = 100.0D;
    private static final double PRUNE_THRESHOLD = 0.10D;

    /**
     * Maps a region key to its mutable cell; strongestNear unpacks each key with ChunkPos.m_45592_
     * and m_45602_ into region x and z.
     */
    private final Map<Long, Cell> cells = new HashMap<>();

    /**
     * Returns the level's shared instance, built by load from the tag stored under DATA_NAME, or
     * by the no-argument constructor when none is stored.
     */
    public static SurvivorFootprintSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                SurvivorFootprintSavedData::load,
                SurvivorFootprintSavedData::new,
                DATA_NAME);
    }

    public static SurvivorFootprintSavedData load(CompoundTag tag) {
        SurvivorFootprintSavedData data = new SurvivorFootprintSavedData();
        // Reads the list of compound entries, which is NBT tag type 10.
        ListTag list = tag.m_128437_("Cells", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            double raw = entry.m_128459_("Signature");
            // Entries with NaN or infinite scores are skipped rather than clamped.
            if (!Double.isFinite(raw)) {
                continue;
            }
            double signature = clamp(raw);
            if (signature <= PRUNE_THRESHOLD) {
                continue;
            }
            // Negative times and counts are raised to 0; a strong-evidence time of 0 is later read
            // as never seen.
            long updated = Math.max(0L, entry.m_128454_("Updated"));
            long strong = Math.max(0L, entry.m_128454_("LastStrong"));
            int observations = Math.max(0, entry.m_128451_("Observations"));
            data.cells.put(entry.m_128454_("Region"), new Cell(signature, updated, strong, observations));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Only cells above the prune threshold are written, so a decayed cell that was not yet
        // pruned is dropped at save.
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            Cell value = entry.getValue();
            if (value.signature <= PRUNE_THRESHOLD) {
                continue;
            }
            CompoundTag cell = new CompoundTag();
            cell.m_128356_("Region", entry.getKey());
            cell.m_128347_("Signature", value.signature);
            cell.m_128356_("Updated", value.lastUpdateGameTime);
            cell.m_128356_("LastStrong", value.lastStrongEvidenceGameTime);
            cell.m_128405_("Observations", value.observations);
            list.add(cell);
        }
        tag.m_128365_("Cells", list);
        // DataVersion 1 is written, but load does not read it back.
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    /**
     * Returns the decayed score for pos's region, or 0 for an unknown region; if decay drops the
     * cell to 0.10 or less it is removed, yet that small remaining value is still returned.
     */
    public double get(ServerLevel level, BlockPos pos) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        Cell cell = cells.get(key);
        if (cell == null) {
            return 0.0D;
        }
        boolean changed = applyDecay(cell, level.m_46467_());
        if (cell.signature <= PRUNE_THRESHOLD) {
            cells.remove(key);
            changed = true;
        }
        if (changed) {
            m_77762_();
        }
        return Math.max(0.0D, cell.signature);
    }

    public FootprintSnapshot snapshot(ServerLevel level, BlockPos pos) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        Cell cell = cells.get(key);
        if (cell == null) {
            // An unknown region yields a zero, quiet snapshot with no observations and no
            // strong-evidence age.
            return new FootprintSnapshot(
                    0.0D, "quiet", Long.MAX_VALUE, 0,
                    RegionalInfestationSavedData.regionX(pos),
                    RegionalInfestationSavedData.regionZ(pos));
        }
        boolean changed = applyDecay(cell, level.m_46467_());
        if (cell.signature <= PRUNE_THRESHOLD) {
            cells.remove(key);
            if (changed) {
                m_77762_();
            }
            return new FootprintSnapshot(
                    0.0D, "quiet", Long.MAX_VALUE, 0,
                    RegionalInfestationSavedData.regionX(pos),
                    RegionalInfestationSavedData.regionZ(pos));
        }
        if (changed) {
            m_77762_();
        }
        // A strong-evidence time of 0 or less means none was recorded and is reported as
        // Long.MAX_VALUE, the same age the empty snapshots use.
        long age = cell.lastStrongEvidenceGameTime <= 0L
                ? Long.MAX_VALUE
                : Math.max(0L, level.m_46467_() - cell.lastStrongEvidenceGameTime);
        return new FootprintSnapshot(
                cell.signature,
                exposureBand(cell.signature),
                age,
                cell.observations,
                RegionalInfestationSavedData.regionX(pos),
                RegionalInfestationSavedData.regionZ(pos));
    }

    /**
     * Adds amount to pos's region and returns the new score; a non-finite, zero or negative amount
     * adds nothing and just returns get's decayed value.
     */
    public double add(ServerLevel level, BlockPos pos, double amount, boolean strongEvidence) {
        if (!Double.isFinite(amount) || amount <= 0.0D) {
            return get(level, pos);
        }
        long key = RegionalInfestationSavedData.regionKey(pos);
        long now = level.m_46467_();
        // A new cell starts its update time at now, so the applyDecay call below leaves it
        // unchanged.
        Cell cell = cells.computeIfAbsent(key, ignored -> new Cell(0.0D, now, 0L, 0));
        applyDecay(cell, now);
        double before = cell.signature;
        // Example: a score of 95 plus 10 is clamped to 100.
        cell.signature = clamp(cell.signature + amount);
        cell.lastUpdateGameTime = now;
        // Counts calls and stops at Integer.MAX_VALUE instead of wrapping negative.
        cell.observations = cell.observations >= Integer.MAX_VALUE ? Integer.MAX_VALUE : cell.observations + 1;
        if (strongEvidence) {
            cell.lastStrongEvidenceGameTime = now;
        }
        // m_77762_ is called only when the score moved; a cell already at 100 gets new times and a
        // new count without that call.
        if (Math.abs(before - cell.signature) > 0.0001D) {
            m_77762_();
        }
        return cell.signature;
    }

    /**
     * Picks the cell in a square window of regionRadius regions around origin with the best score,
     * weighing signature by distance and by the age of strong evidence; returns null when no cell
     * in range reaches minimumSignature with a positive score.
     */
    public FootprintLead strongestNear(ServerLevel level, BlockPos origin, int regionRadius, double minimumSignature) {
        if (cells.isEmpty()) {
            return null;
        }
        long now = level.m_46467_();
        int ox = RegionalInfestationSavedData.regionX(origin);
        int oz = RegionalInfestationSavedData.regionZ(origin);
        int radius = Math.max(0, regionRadius);
        long bestKey = 0L;
        double bestScore = 0.0D;
        double bestSignature = 0.0D;
        long bestAge = Long.MAX_VALUE;
        boolean found = false;
        boolean changed = false;
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            int rx = ChunkPos.m_45592_(entry.getKey());
            int rz = ChunkPos.m_45602_(entry.getKey());
            // Cells outside the window are skipped before decay, so they keep their older values
            // until another method reads them.
            if (Math.abs(rx - ox) > radius || Math.abs(rz - oz) > radius) {
                continue;
            }
            Cell cell = entry.getValue();
            changed |= applyDecay(cell, now);
            if (cell.signature < minimumSignature) {
                continue;
            }
            double dx = rx - ox;
            double dz = rz - oz;
            // Example: dx 3 and dz 4 give distance 5 and a penalty of 1 + 5 * 0.22 = 2.1.
            double distancePenalty = 1.0D + Math.sqrt(dx * dx + dz * dz) * 0.22D;
            long strongAge = cell.lastStrongEvidenceGameTime <= 0L
                    ? Long.MAX_VALUE
                    : Math.max(0L, now - cell.lastStrongEvidenceGameTime);
            // The age weight falls linearly from 1.0 to 0.65 over 72000 ticks, and cells never
            // given strong evidence get 0.86. Example: signature 60 with strong evidence 36000
            // ticks ago gives 1 - 0.5 * 0.35 = 0.825, and with the 2.1 distance penalty a score of
            // 60 * 0.825 / 2.1 ≈ 23.6.
            double agePenalty = strongAge == Long.MAX_VALUE
                    ? 0.86D
                    : Math.max(0.55D, 1.0D - Math.min(1.0D, strongAge / 72_000.0D) * 0.35D);
            double score = cell.signature * agePenalty / distancePenalty;
            // The strict comparison keeps the first of equal scores in HashMap order, and a score
            // of 0 never wins.
            if (score > bestScore) {
                bestKey = entry.getKey();
                bestScore = score;
                bestSignature = cell.signature;
                bestAge = strongAge;
                found = true;
            }
        }
        if (changed) {
            m_77762_();
        }
        if (!found) {
            return null;
        }
        // The lead points at the best region's centre, with origin.m_123342_() passed as the third
        // argument.
        BlockPos center = RegionalInfestationSavedData.regionCenter(
                ChunkPos.m_45592_(bestKey), ChunkPos.m_45602_(bestKey), origin.m_123342_());
        return new FootprintLead(center, bestSignature, bestScore, bestAge);
    }

    /**
     * Decays every cell and removes those at or below 0.10.
     */
    public void prune(ServerLevel level) {
        if (cells.isEmpty()) {
            return;
        }
        long now = level.m_46467_();
        boolean changed = false;
        // Iterates over a copy of the keys so cells can be removed inside the loop without a
        // ConcurrentModificationException.
        for (Long key : new ArrayList<>(cells.keySet())) {
            Cell cell = cells.get(key);
            if (cell == null) {
                continue;
            }
            changed |= applyDecay(cell, now);
            if (cell.signature <= PRUNE_THRESHOLD) {
                cells.remove(key);
                changed = true;
            }
        }
        if (changed) {
            m_77762_();
        }
    }

    /**
     * Drops pos's region outright, with no decay; returns false if the region was not tracked.
     */
    public boolean clearRegion(BlockPos pos) {
        long key = RegionalInfestationSavedData.regionKey(pos);
        if (cells.remove(key) == null) {
            return false;
        }
        m_77762_();
        return true;
    }

    /**
     * Counts the cells still held, including decayed ones not yet pruned.
     */
    public int trackedRegions() {
        return cells.size();
    }

    // Clamps future timestamps and applies half-life decay; returns whether the cell changed.
    private boolean applyDecay(Cell cell, long now) {
        boolean changed = false;
        // A stored time later than now is pulled back to now, so the elapsed time below is never
        // negative.
        if (cell.lastUpdateGameTime > now) {
            cell.lastUpdateGameTime = now;
            changed = true;
        }
        if (cell.lastStrongEvidenceGameTime > now) {
            cell.lastStrongEvidenceGameTime = now;
            changed = true;
        }
        if (now <= cell.lastUpdateGameTime || cell.signature <= 0.0D) {
            return changed;
        }
        long elapsed = now - cell.lastUpdateGameTime;
        double halfLifeMinutes = ApocalypseConfig.VALUES.survivorFootprintHalfLifeMinutes.get();
        // A half-life of zero or less wipes the score at once.
        if (halfLifeMinutes <= 0.0D) {
            boolean hadValue = cell.signature > 0.0D;
            cell.signature = 0.0D;
            cell.lastUpdateGameTime = now;
            return changed || hadValue;
        }
        double before = cell.signature;
        // Converts minutes to ticks at 20 per second. Example: 10 minutes is 12000 ticks, so 12000
        // elapsed ticks halve 80 to 40 and 24000 ticks leave 20.
        double halfLifeTicks = halfLifeMinutes * 60.0D * 20.0D;
        cell.signature *= Math.pow(0.5D, elapsed / halfLifeTicks);
        cell.lastUpdateGameTime = now;
        return changed || Math.abs(before - cell.signature) > 0.0001D;
    }

    /**
     * Maps a score to a label by its lower bound: 45 gives high and 8.9 gives quiet.
     */
    public static String exposureBand(double signature) {
        if (signature >= 70.0D) return "severe";
        if (signature >= 45.0D) return "high";
        if (signature >= 24.0D) return "noticeable";
        if (signature >= 9.0D) return "trace";
        return "quiet";
    }

    private static double clamp(double value) {
        return Math.max(0.0D, Math.min(MAX_SIGNATURE, value));
    }

    /**
     * lastStrongEvidenceAgeTicks is Long.MAX_VALUE when no strong evidence was recorded.
     */
    public record FootprintSnapshot(double signature, String exposureBand, long lastStrongEvidenceAgeTicks,
                                    int observations, int regionX, int regionZ) {
    }

    /**
     * strongEvidenceAgeTicks uses the same Long.MAX_VALUE convention.
     */
    public record FootprintLead(BlockPos center, double signature, double score, long strongEvidenceAgeTicks) {
    }

    /**
     * Holds the mutable state for one region, which applyDecay and add change in place.
     */
    private static final class Cell {
        private double signature;
        private long lastUpdateGameTime;
        private long lastStrongEvidenceGameTime;
        private int observations;

        private Cell(double signature, long lastUpdateGameTime, long lastStrongEvidenceGameTime, int observations) {
            this.signature = signature;
            this.lastUpdateGameTime = lastUpdateGameTime;
            this.lastStrongEvidenceGameTime = lastStrongEvidenceGameTime;
            this.observations = observations;
        }
    }
}
