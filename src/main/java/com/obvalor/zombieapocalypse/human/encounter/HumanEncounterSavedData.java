/*
 * Keeps per-level counts of human encounters, grouped into square regions of chunks, and saves
 * them with the level's saved data. Callers get the instance with get(ServerLevel), read a region
 * with get(pos, size), and change it with record or clear; both mark the data dirty, so the map is
 * written back as a "Regions" list. Every lookup goes through regionKey, so reads and writes must
 * pass the same region size or they will address different cells.
 */
package com.obvalor.zombieapocalypse.human.encounter;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class HumanEncounterSavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_human_encounters";
    /**
     * Keyed by regionKey's packed region coordinates; a cell is loaded back only if its count or
     * timestamp is non-zero.
     */
    private final Map<Long, RegionCell> regions = new HashMap<>();

    public static HumanEncounterSavedData get(ServerLevel level) {
        // Returns the stored instance, decoding it with load when saved data exists and building
        // an empty one otherwise.
        return level.m_8895_().m_164861_(HumanEncounterSavedData::load,
                HumanEncounterSavedData::new, DATA_NAME);
    }

    public static HumanEncounterSavedData load(CompoundTag tag) {
        HumanEncounterSavedData data = new HumanEncounterSavedData();
        ListTag list = tag.m_128437_("Regions", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            long key = entry.m_128454_("Key");
            // Negative stored values are clamped to zero, and a cell left at zero count and zero
            // time is dropped instead of kept.
            int count = Math.max(0, entry.m_128451_("Count"));
            long last = Math.max(0L, entry.m_128454_("Last"));
            if (count > 0 || last > 0L) data.regions.put(key, new RegionCell(count, last));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, RegionCell> entry : regions.entrySet()) {
            CompoundTag value = new CompoundTag();
            value.m_128356_("Key", entry.getKey());
            value.m_128405_("Count", entry.getValue().encounters());
            value.m_128356_("Last", entry.getValue().lastSpawn());
            list.add(value);
        }
        tag.m_128365_("Regions", list);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    public RegionCell get(BlockPos pos, int regionSizeChunks) {
        return regions.getOrDefault(regionKey(pos, regionSizeChunks), RegionCell.EMPTY);
    }

    public void record(BlockPos pos, int regionSizeChunks, long now) {
        long key = regionKey(pos, regionSizeChunks);
        RegionCell old = regions.getOrDefault(key, RegionCell.EMPTY);
        // The count stops at Short.MAX_VALUE (32767) instead of growing, and a negative time is
        // stored as 0.
        regions.put(key, new RegionCell(Math.min(Short.MAX_VALUE, old.encounters() + 1), Math.max(0L, now)));
        m_77762_();
    }

    public boolean clear(BlockPos pos, int regionSizeChunks) {
        boolean changed = regions.remove(regionKey(pos, regionSizeChunks)) != null;
        if (changed) m_77762_();
        return changed;
    }

    public int trackedRegions() { return regions.size(); }

    public static long regionKey(BlockPos pos, int regionSizeChunks) {
        // Sizes below 1 are treated as 1. The shift and floorDiv both round toward negative
        // infinity: block x -1 is chunk -1, and with size 4 that is region -1, not 0; block x 70
        // is chunk 4, region 1.
        int size = Math.max(1, regionSizeChunks);
        int chunkX = pos.m_123341_() >> 4;
        int chunkZ = pos.m_123343_() >> 4;
        int regionX = SectionMath.floorDiv(chunkX, size);
        int regionZ = SectionMath.floorDiv(chunkZ, size);
        return ChunkPos.m_45589_(regionX, regionZ);
    }

    private static final class SectionMath {
        static int floorDiv(int value, int divisor) {
            return Math.floorDiv(value, divisor);
        }
    }

    public record RegionCell(int encounters, long lastSpawn) {
        /**
         * Shared result for untracked regions, so get never returns null.
         */
        private static final RegionCell EMPTY = new RegionCell(0, 0L);
    }
}
