/*
 * Holds every structure site queued for population as a Job keyed by a long site key; the jobs are
 * saved with the level and clamped when read back. Jobs keep their insertion order. A sector index
 * maps 128-block sectors to the site keys whose haloed footprints touch them, so sitesAt answers a
 * position lookup from one sector. A saved cursor lets callers resume a round-robin scan across
 * saves through nextScanStart and afterSiteAttempt. Adding a new job, calling update, or moving
 * the cursor marks the data dirty so it is written out.
 */
package com.obvalor.zombieapocalypse.structure.population;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Persistent spawn queue of structure sites keyed by site ID. */
public final class StructurePopulationSavedData extends SavedData {
    private static final String ID = "zombieapocalypse_structure_population_6029";
    /**
     * Iteration follows insertion order, so a list index used with the scan cursor points to the
     * same site while no jobs are added.
     */
    private final Map<Long, Job> jobs = new LinkedHashMap<>();
    private int nextSiteScanCursor;
    // Site keys per sector, so position lookups don't scan every job.
    private final Map<Long, LinkedHashSet<Long>> sitesBySector = new HashMap<>();

    private void index(long key, Job job) {
        // Adds the key to every sector covered by the footprint plus its halo. A footprint wider
        // or deeper than 256 gets no sectors, so sitesAt never returns it.
        for (long sector : StructureSiteSpatialPolicy.footprintSectors(
                job.x(), job.z(), job.width(), job.depth()))
            sitesBySector.computeIfAbsent(sector, ignored ->
                    new LinkedHashSet<>()).add(key);
    }

    public List<Map.Entry<Long, Job>> sitesAt(int x, int z) {
        // Returns candidates, not exact hits: any site whose haloed footprint touches the sector
        // of (x, z), so a returned site need not contain the point. Keys with no job are skipped.
        Set<Long> keys = sitesBySector.get(StructureSiteSpatialPolicy.keyAt(x, z));
        if (keys == null || keys.isEmpty()) return List.of();
        List<Map.Entry<Long, Job>> result = new ArrayList<>(keys.size());
        for (long key : keys) { Job job = jobs.get(key); if (job != null)
            result.add(Map.entry(key, job)); }
        return result;
    }

    public static StructurePopulationSavedData get(ServerLevel level) {
        // Loads the data stored under ID in the level's storage, or creates an empty instance if
        // none exists.
        return level.m_8895_().m_164861_(StructurePopulationSavedData::load,
                StructurePopulationSavedData::new, ID);
    }

    public static StructurePopulationSavedData load(CompoundTag root) {
        StructurePopulationSavedData data = new StructurePopulationSavedData();
        // A negative stored cursor resets to 0.
        data.nextSiteScanCursor = Math.max(0, root.m_128451_("NextSiteScan"));
        ListTag list = root.m_128437_("Jobs", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            ResourceLocation profile = ResourceLocation.m_135820_(tag.m_128461_("Profile"));
            // Entries whose profile ID fails to parse are dropped. Goal is clamped to 0..192,
            // spawned to 0..goal and failures to 0..240.
            if (profile != null) {
                int goal = Math.max(0, Math.min(192, tag.m_128451_("Goal")));
                // A job only stays done if it reached its goal.
                boolean completed = tag.m_128471_("Done")
                        && tag.m_128451_("Spawned") >= goal;
                data.jobs.put(tag.m_128454_("Key"), new Job(profile,
                        tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"),
                        tag.m_128451_("W"), tag.m_128451_("H"), tag.m_128451_("D"),
                        goal, Math.max(0, Math.min(goal, tag.m_128451_("Spawned"))),
                        Math.max(0, Math.min(240, tag.m_128451_("Failures"))), completed));
            }
        }
        // The sector index is not saved, so it is rebuilt from the loaded jobs.
        for (Map.Entry<Long, Job> entry : data.jobs.entrySet())
            data.index(entry.getKey(), entry.getValue());
        return data;
    }

    @Override public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (Map.Entry<Long, Job> e : jobs.entrySet()) { Job j = e.getValue(); CompoundTag t = new CompoundTag();
            t.m_128356_("Key", e.getKey()); t.m_128359_("Profile", j.profile().toString());
            t.m_128405_("X", j.x()); t.m_128405_("Y", j.y());
            t.m_128405_("Z", j.z()); t.m_128405_("W", j.width()); t.m_128405_("H", j.height());
            t.m_128405_("D", j.depth());
            t.m_128405_("Goal", j.goal()); t.m_128405_("Spawned", j.spawned());
            t.m_128405_("Failures", j.failures()); t.m_128379_("Done", j.done()); list.add(t); }
        root.m_128365_("Jobs", list); root.m_128405_("DataVersion", 1);
        root.m_128405_("NextSiteScan", nextSiteScanCursor); return root;
    }

    public void enqueue(long key, Job job) {
        // An existing key is left as it is, so enqueueing the same site twice keeps its progress.
        if (jobs.putIfAbsent(key, job) == null) { index(key, job); m_77762_(); }
    }
    public List<Map.Entry<Long, Job>> allSites() { return List.copyOf(jobs.entrySet()); }
    public List<Map.Entry<Long, Job>> completed() {
        return jobs.entrySet().stream().filter(e -> e.getValue().done()
                && e.getValue().spawned() > 1).toList();
    }
    public List<Map.Entry<Long, Job>> pending() { return jobs.entrySet().stream().filter(e -> !e.getValue().done()).toList(); }
    /**
     * The sector index is not touched here, so it keeps the sectors of the job first enqueued
     * under this key.
     */
    public void update(long key, Job job) { jobs.put(key, job); m_77762_(); }
    public int nextScanStart(int count) { return StructurePopulationPlacementPolicy.scanStart(nextSiteScanCursor, count); }
    public void afterSiteAttempt(int attemptedIndex, int count) {
        int next = StructurePopulationPlacementPolicy.afterAttempt(attemptedIndex, count);
        // Marks the data dirty only when the cursor actually moves.
        if (nextSiteScanCursor != next) { nextSiteScanCursor = next; m_77762_(); }
    }

    public record Job(ResourceLocation profile, int x, int y, int z, int width,
                      int height, int depth, int goal, int spawned, int failures, boolean done) {
        /**
         * Keeps the profile, position, size and goal, and replaces only the progress fields.
         */
        public Job progress(int spawned, int failed, boolean complete) {
            return new Job(profile, x, y, z, width, height, depth, goal, spawned, failed, complete);
        }
    }
}
