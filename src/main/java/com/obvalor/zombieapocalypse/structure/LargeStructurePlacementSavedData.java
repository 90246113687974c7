/*
 * Stores per world one decision for each large-structure cell plus at most one in-progress Work
 * item, saved under ID. begin reserves a cell, advance raises its nextPart one step at a time, and
 * finish or abort moves it into the completed map as a placed or failed Site, while reject records
 * a cell that never started. Each change calls m_77762_, and wasProcessed, overlaps and
 * placedInRegion read the same map, so recorded cells, failures included, keep affecting later
 * placement.
 */
package com.obvalor.zombieapocalypse.structure;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists every large-site decision so failed/quarantined cells remain handled. */
public final class LargeStructurePlacementSavedData extends SavedData {
    private static final String ID = "zombieapocalypse_large_structure_placements";
    /**
     * Keyed by cell; a Site with zero width and depth comes from reject and takes no area, while
     * aborted builds keep their footprint.
     */
    private final Map<Long, Site> completed = new HashMap<>();
    /**
     * Null while no staged build is in progress.
     */
    private Work active;

    private record Site(ResourceLocation template, boolean placed, int x, int z,
                        int width, int depth, String reason) {}

    public record Work(long cell, ResourceLocation template, int x, int y, int z,
                       int width, int height, int depth, int nextPart) {}

    public static LargeStructurePlacementSavedData get(ServerLevel level) {
        // Passes load for stored data and the no-argument constructor for a fresh instance, both
        // under ID.
        return level.m_8895_().m_164861_(LargeStructurePlacementSavedData::load,
                LargeStructurePlacementSavedData::new, ID);
    }

    public static LargeStructurePlacementSavedData load(CompoundTag root) {
        LargeStructurePlacementSavedData data = new LargeStructurePlacementSavedData();
        ListTag list = root.m_128437_("Sites", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("Template"));
            // Rows for which m_135820_ yields null are skipped, so one bad row drops only that
            // site.
            if (id != null) {
                data.completed.put(entry.m_128454_("Cell"), new Site(id, entry.m_128471_("Placed"),
                        entry.m_128451_("X"), entry.m_128451_("Z"), entry.m_128451_("Width"),
                        entry.m_128451_("Depth"), entry.m_128461_("Reason")));
            }
        }
        // Without an Active tag, active stays null and no build resumes.
        if (root.m_128425_("Active", 10)) {
            CompoundTag entry = root.m_128469_("Active");
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("Template"));
            if (id != null) {
                data.active = new Work(entry.m_128454_("Cell"), id,
                        entry.m_128451_("X"), entry.m_128451_("Y"), entry.m_128451_("Z"),
                        entry.m_128451_("Width"), entry.m_128451_("Height"), entry.m_128451_("Depth"),
                        entry.m_128451_("NextPart"));
            }
        }
        return data;
    }

    /**
     * Writes the same keys load reads; Reason is left out when empty, and Active only while a
     * build is in progress.
     */
    @Override public CompoundTag m_7176_(CompoundTag root) {
        root.m_128405_("DataVersion", 1);
        ListTag list = new ListTag();
        for (Map.Entry<Long, Site> row : completed.entrySet()) {
            Site site = row.getValue();
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Cell", row.getKey());
            entry.m_128359_("Template", site.template().toString());
            entry.m_128379_("Placed", site.placed());
            entry.m_128405_("X", site.x());
            entry.m_128405_("Z", site.z());
            entry.m_128405_("Width", site.width());
            entry.m_128405_("Depth", site.depth());
            if (!site.reason().isEmpty()) entry.m_128359_("Reason", site.reason());
            list.add(entry);
        }
        root.m_128365_("Sites", list);
        if (active != null) {
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("Cell", active.cell());
            entry.m_128359_("Template", active.template().toString());
            entry.m_128405_("X", active.x());
            entry.m_128405_("Y", active.y());
            entry.m_128405_("Z", active.z());
            entry.m_128405_("Width", active.width());
            entry.m_128405_("Height", active.height());
            entry.m_128405_("Depth", active.depth());
            entry.m_128405_("NextPart", active.nextPart());
            root.m_128365_("Active", entry);
        }
        return root;
    }

    public boolean wasProcessed(long cell) {
        // Counts both decided and in-progress cells, so a cell being built is never picked again.
        return completed.containsKey(cell) || (active != null && active.cell() == cell);
    }

    public Work active() { return active; }

    public void begin(Work work) {
        // Only one cell may be active, and a cell that already has a decision cannot be begun
        // again.
        if (active != null || completed.containsKey(work.cell()))
            throw new IllegalStateException("large structure site is already reserved");
        active = work;
        m_77762_();
    }

    public void advance(int nextPart) {
        // Parts advance exactly one step: with nextPart 3 stored only 4 is accepted, and skipping
        // or repeating throws.
        if (active == null || nextPart != active.nextPart() + 1)
            throw new IllegalStateException("invalid module progression");
        // Work is a record, so progress is stored by replacing it with a copy that differs only in
        // nextPart.
        active = new Work(active.cell(), active.template(), active.x(), active.y(),
                active.z(), active.width(), active.height(), active.depth(), nextPart);
        m_77762_();
    }

    public void finish() {
        // With nothing active, finish and abort return without recording anything.
        if (active == null) return;
        Work work = active;
        completed.put(work.cell(), new Site(work.template(), true, work.x(), work.z(),
                work.width(), work.depth(), "placed"));
        active = null;
        m_77762_();
    }

    public void abort() { abort("unspecified_placement_failure"); }

    public void abort(String reason) {
        if (active == null) return;
        Work work = active;
        // The failed site keeps its width and depth, so it still counts in overlaps,
        // placedInRegion and quarantinedSites.
        completed.put(work.cell(), new Site(work.template(), false, work.x(), work.z(),
                work.width(), work.depth(), reason));
        active = null;
        m_77762_();
    }

    public void reject(long cell, ResourceLocation template, int x, int z) {
        reject(cell, template, x, z, "site_rejected");
    }

    public void reject(long cell, ResourceLocation template, int x, int z, String reason) {
        // putIfAbsent keeps the first decision for a cell, and m_77762_ runs only when a new entry
        // was added.
        if (completed.putIfAbsent(cell, new Site(template, false, x, z, 0, 0, reason)) == null) {
            m_77762_();
        }
    }

    public String statusReason(long cell) {
        Site site = completed.get(cell);
        return site == null ? "" : site.reason();
    }

    public long quarantinedSites() {
        // Counts failures that have a real footprint, which are aborted builds; rejected cells
        // have zero width and are left out.
        return completed.values().stream().filter(site -> !site.placed() && site.width() > 0).count();
    }

    public boolean overlaps(int minX, int minZ, int maxX, int maxZ, int margin) {
        if (active != null && overlaps(active.x(), active.z(), active.width(), active.depth(),
                minX, minZ, maxX, maxZ, margin)) return true;
        for (Site site : completed.values()) {
            if (site.width() > 0 && overlaps(site.x(), site.z(), site.width(), site.depth(),
                    minX, minZ, maxX, maxZ, margin)) return true;
        }
        return false;
    }

    private static boolean overlaps(int x, int z, int width, int depth,
                                    int minX, int minZ, int maxX, int maxZ, int margin) {
        // Inclusive box test with the stored footprint grown by margin on every side: a site at x
        // 100 with width 32 covers 100 to 131, with margin 8 it reaches 139, so a query whose minX
        // is 135 overlaps.
        return x - margin <= maxX && x + width - 1 + margin >= minX
                && z - margin <= maxZ && z + depth - 1 + margin >= minZ;
    }

    /**
     * Counts each recorded site with positive width, finished or aborted, whose origin lies in the
     * same square region as (x, z).
     */
    public int placedInRegion(int x, int z, int regionChunks) {
        int span = regionChunks * 16;
        // floorDiv keeps negative coordinates in their own region: with regionChunks 8 the span is
        // 128, and x = -1 maps to region -1, not 0.
        int rx = Math.floorDiv(x, span);
        int rz = Math.floorDiv(z, span);
        int count = 0;
        for (Site site : completed.values()) {
            if (site.width() > 0 && Math.floorDiv(site.x(), span) == rx
                    && Math.floorDiv(site.z(), span) == rz) count++;
        }
        return count;
    }
}
