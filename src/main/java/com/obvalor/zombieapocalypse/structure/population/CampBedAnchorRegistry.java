/*
 * Reads JSON camp layouts, each giving a template size and a list of bed-head positions local to
 * that template, and publishes the accepted ones as one immutable map that the static queries
 * read. apply checks each entry on its own, so a bad entry is logged and dropped while the rest
 * still load. findLoadedBed maps the bed for one occupant slot onto a placed site by trying the
 * template rotations that fit the site footprint and checking the world for a bed head there.
 */
package com.obvalor.zombieapocalypse.structure.population;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

/** Loads the bed-head positions of camp templates and resolves them to placed beds. */
public final class CampBedAnchorRegistry extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    public static final CampBedAnchorRegistry INSTANCE = new CampBedAnchorRegistry();
    /**
     * Replaced whole on each apply rather than edited, so a reader on another thread sees either
     * the previous set or the complete new one; it is empty until the first load.
     */
    private static volatile Map<ResourceLocation, BedLayout> layouts = Map.of();
    private CampBedAnchorRegistry() { super(GSON, "zombieapocalypse/camp_bed_anchors"); }
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager resources, ProfilerFiller profiler) {
        Map<ResourceLocation, BedLayout> result = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : prepared.entrySet()) {
            try {
                JsonObject root = entry.getValue().getAsJsonObject();
                // A missing or wrongly typed field either throws from Gson or yields null that
                // fails on first use; both end as a RuntimeException caught below, which rejects
                // only this entry.
                JsonArray size = root.getAsJsonArray("size");
                if (size.size() != 3) throw new IllegalArgumentException("size must contain 3 integers");
                int sx = size.get(0).getAsInt(); int sy = size.get(1).getAsInt(); int sz = size.get(2).getAsInt();
                // Each axis has its own bounds: a 10×12×8 template passes, while a width of 2 or
                // 200 rejects the entry.
                if (sx < 3 || sx > 192 || sy < 3 || sy > 320 || sz < 3 || sz > 192)
                    throw new IllegalArgumentException("invalid template dimensions");
                List<BlockPos> beds = new ArrayList<>(); Set<BlockPos> unique = new HashSet<>();
                for (JsonElement item : root.getAsJsonArray("bed_heads")) {
                    JsonArray p = item.getAsJsonArray(); if (p.size() != 3) throw new IllegalArgumentException("invalid bed position");
                    BlockPos local = new BlockPos(p.get(0).getAsInt(), p.get(1).getAsInt(), p.get(2).getAsInt());
                    // Each coordinate must run from 0 up to, but not including, the size on the
                    // same axis. unique.add returns false for a repeat, so a position listed twice
                    // rejects the whole layout.
                    if (local.m_123341_() < 0 || local.m_123341_() >= sx || local.m_123342_() < 0 || local.m_123342_() >= sy
                            || local.m_123343_() < 0 || local.m_123343_() >= sz || !unique.add(local))
                        throw new IllegalArgumentException("duplicate/outside bed position");
                    beds.add(local);
                }
                // A layout needs between 1 and 64 beds, checked after all positions have passed.
                if (beds.isEmpty() || beds.size() > 64) throw new IllegalArgumentException("invalid full-bed count");
                result.put(entry.getKey(), new BedLayout(sx, sy, sz, List.copyOf(beds)));
            } catch (RuntimeException failure) {
                ZombieApocalypseMod.LOGGER.warn("ZA 60.30 rejected camp bed layout {}: {}", entry.getKey(), failure.getMessage());
            }
        }
        // The logged count covers accepted layouts only.
        layouts = Map.copyOf(result);
        ZombieApocalypseMod.LOGGER.info("ZA 60.30 loaded {} camp bed layouts", result.size());
    }
    /**
     * -1 marks an unknown id; enqueue compares this with a non-negative profile bed count, so a
     * missing layout always counts as a mismatch there.
     */
    public static int bedCount(ResourceLocation id) { BedLayout layout = layouts.get(id); return layout == null ? -1 : layout.beds().size(); }
    public static boolean hasLayout(ResourceLocation id) { return layouts.containsKey(id); }
    /**
     * Returns empty for an unknown profile or an occupant index outside the bed list; otherwise
     * the occupant index picks the bed, its height is added to the site y, and x and z are
     * remapped per rotation.
     */
    public static Optional<BlockPos> findLoadedBed(ServerLevel level, StructurePopulationSavedData.Job site, int occupant) {
        BedLayout layout = layouts.get(site.profile());
        if (layout == null || occupant < 0 || occupant >= layout.beds().size()) return Optional.empty();
        BlockPos local = layout.beds().get(occupant); int x = local.m_123341_(); int y = site.y() + local.m_123342_(); int z = local.m_123343_();
        int sx = layout.width(); int sz = layout.depth();
        // The four template rotations; only those matching the placed footprint are tried.
        int[][] candidates = { {x,z,sx,sz}, {sx-1-x,sz-1-z,sx,sz}, {sz-1-z,x,sz,sx}, {z,sx-1-x,sz,sx} };
        for (int[] candidate : candidates) {
            // Each candidate holds a rotated local x and z plus the footprint width and depth that
            // rotation implies. For a 5×3 template with a bed at (1, 0) the candidates are (1,0),
            // (3,2), (2,1) and (0,3); a 5-wide, 3-deep site tries only the first two, while a
            // square site tries all four and the first head found wins.
            if (site.width() != candidate[2] || site.depth() != candidate[3]) continue;
            BlockPos world = new BlockPos(site.x()+candidate[0], y, site.z()+candidate[1]);
            if (!level.m_46805_(world)) continue; BlockState state = level.m_8055_(world);
            // Only the head half counts, so a foot half or any other block moves on to the next
            // rotation.
            if (state.m_60734_() instanceof BedBlock && state.m_61138_(BedBlock.f_49440_)
                    && state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) return Optional.of(world);
        }
        return Optional.empty();
    }
    /**
     * Forwards to apply with the same arguments, so all parsing and publishing happen in apply.
     */
    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller filler) {
        apply(prepared, manager, filler);
    }
    /**
     * Per-template size plus the immutable bed-head list, indexed by occupant slot.
     */
    private record BedLayout(int width, int height, int depth, List<BlockPos> beds) {}
}
