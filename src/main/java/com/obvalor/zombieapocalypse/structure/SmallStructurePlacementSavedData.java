/*
 * Persists one decision per small-structure cell, placed or not, in the level's saved-data
 * storage. SmallStructureNaturalGeneration checks wasProcessed before doing work, writes results
 * through record, and uses placedInRegion for per-region caps. Decisions are written as a list of
 * compound tags and read back by load, which skips entries whose template does not parse.
 */
package com.obvalor.zombieapocalypse.structure;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Stable one-decision ledger for ordinary small-site candidates. */
public final class SmallStructurePlacementSavedData extends SavedData {
    private static final String ID = "zombieapocalypse_small_structure_placements";
    /**
     * Keyed by cellKey; an entry means the cell's outcome is final.
     */
    private final Map<Long, Placement> decisions = new HashMap<>();

    public static SmallStructurePlacementSavedData get(ServerLevel level) {
        // Loads the data from storage on first use or creates an empty ledger, under the fixed ID.
        return level.m_8895_().m_164861_(SmallStructurePlacementSavedData::load,
                SmallStructurePlacementSavedData::new, ID);
    }

    public static SmallStructurePlacementSavedData load(CompoundTag root) {
        SmallStructurePlacementSavedData data = new SmallStructurePlacementSavedData();
        // Reads the list as compound entries; a missing key yields an empty list and so an empty
        // ledger.
        ListTag list = root.m_128437_("Decisions", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            long cell = tag.m_128454_("Cell");
            ResourceLocation template = ResourceLocation.m_135820_(tag.m_128461_("Template"));
            boolean placed = tag.m_128471_("Placed");
            // Entries whose template parse yields null are skipped, and the cell counts as
            // unprocessed again.
            if (template != null) data.decisions.put(cell, new Placement(template, placed,
                    tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z")));
        }
        return data;
    }

    @Override public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Placement> entry : decisions.entrySet()) {
            CompoundTag tag = new CompoundTag(); Placement p = entry.getValue();
            tag.m_128356_("Cell", entry.getKey()); tag.m_128359_("Template", p.template().toString());
            tag.m_128379_("Placed", p.placed()); tag.m_128405_("X", p.x());
            tag.m_128405_("Y", p.y()); tag.m_128405_("Z", p.z()); list.add(tag);
        }
        root.m_128405_("DataVersion", 1); root.m_128365_("Decisions", list); return root;
    }

    public boolean wasProcessed(long cell) { return decisions.containsKey(cell); }

    public void record(long cell, ResourceLocation template, boolean placed, int x, int y, int z) {
        // The first decision for a cell wins; the data is only marked dirty when a new entry was
        // added, so repeat calls cause no saves.
        if (decisions.putIfAbsent(cell, new Placement(template, placed, x, y, z)) == null) m_77762_();
    }

    /** Whether a placed site lies closer than the given block distance. */
    public boolean hasPlacedNear(int blockX, int blockZ, int minimumBlockDistance) {
        // Widening to long before squaring avoids int overflow for large distances; the comparison
        // is strict, so a site exactly at the distance does not count.
        long squared = (long) minimumBlockDistance * minimumBlockDistance;
        for (Placement placement : decisions.values()) {
            if (!placement.placed()) continue;
            long dx = (long) placement.x() - blockX, dz = (long) placement.z() - blockZ;
            if (dx * dx + dz * dz < squared) return true;
        }
        return false;
    }

    public int processedCount() { return decisions.size(); }

    /**
     * Regions are fixed-aligned squares of regionSizeChunks*16 blocks: with 8 chunks, blocks 0 to
     * 127 are region 0 and block -1 is region -1. Only placed entries count.
     */
    public int placedInRegion(int blockX, int blockZ, int regionSizeChunks) {
        int blocks = regionSizeChunks * 16;
        int regionX = Math.floorDiv(blockX, blocks), regionZ = Math.floorDiv(blockZ, blocks);
        int count = 0;
        for (Placement p : decisions.values()) if (p.placed()
                && Math.floorDiv(p.x(), blocks) == regionX && Math.floorDiv(p.z(), blocks) == regionZ) count++;
        return count;
    }

    public record Placement(ResourceLocation template, boolean placed, int x, int y, int z) {}
}
