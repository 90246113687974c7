/*
 * Persists the per-chunk threat and calm cells of a level as an NBT list under a fixed data name.
 * get fetches or creates the instance, then clamps stored timestamps so none lies ahead of the
 * level's current time. load cleans each entry as it reads it, and m_7176_ writes every cell back.
 * The map goes out live to LocalThreatManager, which changes it and calls m_77762_ itself.
 */
package com.obvalor.zombieapocalypse.threat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class LocalThreatSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_local_threat";

    /**
     * Keyed by the long chunk keys the manager builds. Callers replace entries in place.
     */
    private final Map<Long, Cell> cells = new HashMap<>();

    public static LocalThreatSavedData get(ServerLevel level) {
        LocalThreatSavedData data = level.m_8895_().m_164861_(
                LocalThreatSavedData::load,
                LocalThreatSavedData::new,
                DATA_NAME
        );
        // This runs on every get. Decay uses max(0, now - touched), so a timestamp ahead of now
        // would freeze a value until the clock reached it; clamping to now starts decay at once.
        data.sanitizeHistoricalTimes(level.m_46467_());
        return data;
    }

    public static LocalThreatSavedData load(CompoundTag tag) {
        LocalThreatSavedData data = new LocalThreatSavedData();
        // 10 is the NBT compound tag type
        ListTag list = tag.m_128437_("Cells", 10);

        for (int i = 0; i < list.size(); i++) {
            CompoundTag cell = list.m_128728_(i);
            long key = cell.m_128454_("Chunk");
            double rawValue = cell.m_128459_("Value");
            // Non-finite or negative stored values load as 0.
            double value = Double.isFinite(rawValue) ? Math.max(0.0D, rawValue) : 0.0D;

            // Negative timestamps are clamped to zero.
            long touched = Math.max(0L, cell.m_128454_("Touched"));

            double rawCalm = cell.m_128441_("Calm") ? cell.m_128459_("Calm") : 0.0D;
            double calm = Double.isFinite(rawCalm) ? Math.max(0.0D, rawCalm) : 0.0D;
            // An entry without calm fields loads with calm 0, and its calm timestamp falls back to
            // the threat timestamp.
            long calmTouched = cell.m_128441_("CalmTouched") ? Math.max(0L, cell.m_128454_("CalmTouched")) : touched;

            // Cells with neither threat nor calm left are not loaded, which keeps the map small.
            if (value > 0.0D || calm > 0.0D) {
                data.cells.put(key, new Cell(value, touched, calm, calmTouched));
            }
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            CompoundTag cell = new CompoundTag();
            cell.m_128356_("Chunk", entry.getKey());
            cell.m_128347_("Value", entry.getValue().value());
            cell.m_128356_("Touched", entry.getValue().lastTouched());
            cell.m_128347_("Calm", entry.getValue().calm());
            cell.m_128356_("CalmTouched", entry.getValue().calmTouched());
            list.add(cell);
        }

        tag.m_128365_("Cells", list);
        // load does not read DataVersion.
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    private void sanitizeHistoricalTimes(long now) {
        boolean changed = false;
        for (Map.Entry<Long, Cell> entry : cells.entrySet()) {
            Cell cell = entry.getValue();
            long threatTouched = Math.min(cell.lastTouched(), now);
            long calmTouched = Math.min(cell.calmTouched(), now);
            if (threatTouched != cell.lastTouched() || calmTouched != cell.calmTouched()) {
                entry.setValue(new Cell(cell.value(), threatTouched, cell.calm(), calmTouched));
                changed = true;
            }
        }

        if (changed) {
            m_77762_();
        }
    }

    /**
     * Package-private and returns the live map, not a copy, so a caller that changes it must call
     * m_77762_ afterwards.
     */
    Map<Long, Cell> cells() {
        return cells;
    }

    /**
     * Threat and calm each have their own timestamp so they can decay separately. The record is
     * immutable, so every update replaces the map entry.
     */
    record Cell(double value, long lastTouched, double calm, long calmTouched) {
    }
}
