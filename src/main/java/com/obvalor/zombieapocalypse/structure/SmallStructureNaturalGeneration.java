/*
 * Places a small set of allowlisted camp and pharmacy templates at deterministic, seed-derived
 * spots in the overworld as chunks load. A chunk-load handler finds the nearby cells whose
 * candidate chunk is within five chunks and adds them to a per-level queue. tick drains at most
 * one cell per level every 20 game ticks and calls attempt, which picks a weighted template and
 * tries each nearby site from SmallStructureCandidatePolicy through trySite's terrain, distance
 * and block checks. Final outcomes go to SmallStructurePlacementSavedData so a cell is decided
 * once; temporary blockers requeue the cell with a policy-defined delay.
 */
package com.obvalor.zombieapocalypse.structure;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;
import com.obvalor.zombieapocalypse.structure.loot.StructureLootBinder;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runtime trigger for small NBT sites.
 *
 * <p>Each candidate cell has one seed-derived position and is recorded once in saved
 * data; temporarily blocked cells are retried with a delay. Chunk-load callbacks only
 * enqueue nearby cells; placement happens later during the server tick under strict checks.</p>
 */
@Mod.EventBusSubscriber(modid = "zombieapocalypse", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SmallStructureNaturalGeneration {
    /**
     * Cell edge length in chunks; each cell gets at most one candidate chunk.
     */
    private static final int CELL_CHUNKS = 48;
    /**
     * Upper bound on queued cells per level, checked both when enqueueing and when requeueing a
     * retry.
     */
    private static final int MAX_QUEUE = 256;
    /**
     * Matched against the template path only, so a template with one of these paths in any
     * namespace qualifies.
     */
    private static final Set<String> ALLOWLIST = Set.of("za_camp_01_roadside", "za_camp_02_woodland",
            "za_camp_03_medical", "za_camp_04_ruins", "za_camp_05_fortified", "za_pharmacy_abandoned_v2");
    /**
     * Static runtime state keyed by level. It is only touched on the server thread, because
     * chunkLoaded hands off-thread events to the server executor before enqueueing.
     */
    private static final Map<ServerLevel, Queue> PENDING = new HashMap<>();

    private SmallStructureNaturalGeneration() {}

    /**
     * Packs the two cell coordinates into one long with ChunkPos's coordinate packing; the same
     * key names the cell in the queue, the ledger and the random seeds.
     */
    public static long cellKey(int cellX, int cellZ) { return ChunkPos.m_45589_(cellX, cellZ); }
    /**
     * floorDiv keeps negative chunks in the right cell: chunk -1 falls in cell -1, not cell 0.
     */
    public static int cellOfChunk(int chunk) { return Math.floorDiv(chunk, CELL_CHUNKS); }

    /**
     * Scrambles the bits with xor-shifts and multiplies so that neighbouring cell keys give
     * unrelated Random seeds.
     */
    private static long mix(long value) {
        value ^= value >>> 30; value *= -4658895280553007687L;
        value ^= value >>> 27; value *= -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * The offset of 16 plus a value in 0..15 keeps the candidate in the middle third of the
     * 48-chunk cell, e.g. cellX -1 yields chunks -32 to -17, so candidates of adjacent cells are
     * at least 17 chunks apart.
     */
    static int[] candidateChunk(long seed, int cellX, int cellZ) {
        Random random = new Random(mix(seed ^ cellKey(cellX, cellZ) ^ 0x5a27b01aL));
        return new int[]{cellX * CELL_CHUNKS + 16 + random.nextInt(16),
                cellZ * CELL_CHUNKS + 16 + random.nextInt(16)};
    }

    @SubscribeEvent
    public static void chunkLoaded(ChunkEvent.Load event) {
        // Only server levels are handled, so client-side loads never touch PENDING.
        if (!(event.getLevel() instanceof ServerLevel level) || !enabled()) return;
        if (!level.m_46472_().m_135782_().equals(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"))) return;
        ChunkPos chunk = event.getChunk().m_7697_();
        // Off the server thread the enqueue is scheduled on the server executor, since PENDING is
        // an unsynchronised HashMap.
        if (!level.m_7654_().m_18695_()) { level.m_7654_().execute(() -> enqueueAround(level, chunk)); return; }
        enqueueAround(level, chunk);
    }

    private static void enqueueAround(ServerLevel level, ChunkPos chunk) {
        if (!enabled()) return;
        // Looks at the chunk's own cell and its eight neighbours, because a candidate within five
        // chunks can sit in an adjacent cell.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            int cellX = cellOfChunk(chunk.f_45578_) + dx;
            int cellZ = cellOfChunk(chunk.f_45579_) + dz;
            int[] candidate = candidateChunk(level.m_7328_(), cellX, cellZ);
            // Only cells whose candidate chunk lies within five chunks on both axes are queued, so
            // loading far-off terrain does not queue every cell.
            if (Math.abs(candidate[0] - chunk.f_45578_) > 5 || Math.abs(candidate[1] - chunk.f_45579_) > 5) continue;
            Queue queue = PENDING.computeIfAbsent(level, ignored -> new Queue());
            long key = cellKey(cellX, cellZ);
            // The keys set rejects duplicates; a new cell starts with no delay and zero retries.
            if (queue.waiting.size() >= MAX_QUEUE || !queue.keys.add(key)) continue;
            queue.waiting.addLast(new Cell(cellX, cellZ, 0L, 0));
        }
    }

    /**
     * Runs once every 20 overworld game ticks and takes one cell per level per run, which bounds
     * the structure work per second.
     */
    public static void tick(MinecraftServer server) {
        // Turning the feature off drops every pending cell, so turning it back on only sees cells
        // from later chunk loads.
        if (!enabled()) { PENDING.clear(); return; }
        if (server.m_129783_().m_46467_() % 20L != 0L) return;
        for (Map.Entry<ServerLevel, Queue> entry : PENDING.entrySet()) {
            Queue queue = entry.getValue();
            if (queue.waiting.isEmpty()) continue;
            Cell cell = queue.waiting.removeFirst();
            // The key leaves the set with the cell so that a requeue below can add it again.
            queue.keys.remove(cellKey(cell.x(), cell.z()));
            long now = entry.getKey().m_46467_();
            // A cell whose retry time has not come is moved to the back unchanged, so the other
            // cells are still drained in order.
            if (now < cell.nextAttemptTick()) {
                queue.keys.add(cellKey(cell.x(), cell.z())); queue.waiting.addLast(cell); continue;
            }
            long started = ZaTrace.beginTiming(entry.getKey());
            Outcome outcome = attempt(entry.getKey(), cell);
            ZaTrace.endTiming(entry.getKey(), ZaTrace.Area.STRUCTURE, started);
            // A RETRY is requeued only while the policy allows more attempts and the queue has
            // room; otherwise the cell is dropped without being written to the ledger, so a later
            // chunk load can queue it again.
            if (outcome == Outcome.RETRY && queue.waiting.size() < MAX_QUEUE
                    && SmallStructureCandidatePolicy.canRetry(cell.retries())) {
                long key = cellKey(cell.x(), cell.z());
                Cell retry = new Cell(cell.x(), cell.z(),
                        now + SmallStructureCandidatePolicy.retryDelayTicks(cell.retries()), cell.retries() + 1);
                // The add fails if chunkLoaded queued the same cell during the attempt, so no
                // duplicate entry is created.
                if (queue.keys.add(key)) queue.waiting.addLast(retry);
            }
        }
    }

    public static void clearRuntime() { PENDING.clear(); }

    private static boolean enabled() {
        return ApocalypseConfig.VALUES.smallStructureNaturalGeneration.get();
    }

    /**
     * Returns DONE when the cell needs no more work now and RETRY when a temporary condition
     * blocked it. Only an all-sites rejection or a trySite placement writes the ledger; missing
     * templates, size limits and an empty eligible list end with DONE but leave the cell
     * unrecorded.
     */
    private static Outcome attempt(ServerLevel level, Cell cell) {
        long key = cellKey(cell.x(), cell.z());
        SmallStructurePlacementSavedData ledger = SmallStructurePlacementSavedData.get(level);
        if (ledger.wasProcessed(key)) return Outcome.DONE;
        List<StructureIntegrationDefinition> eligible = new ArrayList<>();
        for (StructureIntegrationDefinition definition : StructureIntegrationManager.enabledDefinitions())
            if (ALLOWLIST.contains(definition.template().m_135815_())
                    && definition.dimensions().contains(level.m_46472_().m_135782_())) eligible.add(definition);
        if (eligible.isEmpty()) {
            ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "no_eligible_templates",
                    new BlockPos(cell.x() * 16, 64, cell.z() * 16));
            return Outcome.DONE;
        }
        // Sorting by id keeps the weighted pick the same for a given seed however
        // enabledDefinitions orders its entries.
        eligible.sort((a, b) -> a.id().toString().compareTo(b.id().toString()));
        Random random = new Random(mix(level.m_7328_() ^ key ^ 0x11226027L));
        int total = eligible.stream().mapToInt(StructureIntegrationDefinition::weight).sum();
        int roll = random.nextInt(total);
        StructureIntegrationDefinition selected = eligible.get(0);
        // Subtracts weights until the roll goes negative: with weights 3 and 1, rolls 0 to 2 pick
        // the first and roll 3 picks the second.
        for (StructureIntegrationDefinition definition : eligible) { roll -= definition.weight(); if (roll < 0) { selected = definition; break; } }
        String contentIssue = StructureSiteContentReadiness.issue(selected);
        if (!contentIssue.isEmpty()) {
            ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "small_content_wait_" + contentIssue,
                    new BlockPos(cell.x() * 16, 64, cell.z() * 16));
            // Content that is not ready yet is treated as temporary, so the cell is retried later
            // with the same seeded pick.
            return Outcome.RETRY;
        }
        int[] candidate = candidateChunk(level.m_7328_(), cell.x(), cell.z());
        // The search starts from the middle block of the candidate chunk, e.g. chunk 20 gives
        // block 328.
        int centerBlockX = candidate[0] * 16 + 8;
        int centerBlockZ = candidate[1] * 16 + 8;
        int originChunkX = candidate[0];
        int originChunkZ = candidate[1];
        Optional<StructureTemplate> optional = level.m_215082_().m_230407_(selected.template());
        if (optional.isEmpty()) { ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "template_not_found", new BlockPos(originChunkX * 16, 64, originChunkZ * 16)); return Outcome.DONE; }
        StructureTemplate template = optional.get();
        int sizeX = template.m_163801_().m_123341_(); int sizeZ = template.m_163801_().m_123343_(); int sizeY = template.m_163801_().m_123342_();
        // Templates larger than 40 by 24 by 32 blocks (X, Y, Z) or with an empty footprint end the
        // cell.
        if (sizeX > 40 || sizeZ > 32 || sizeY > 24 || sizeX < 1 || sizeZ < 1) { ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "template_outside_size_limits", new BlockPos(originChunkX * 16, 64, originChunkZ * 16)); return Outcome.DONE; }
        boolean temporaryRejection = false; String lastRejection = "no_safe_site";
        for (SmallStructureCandidatePolicy.Site site : SmallStructureCandidatePolicy.sites(centerBlockX, centerBlockZ)) {
            SiteResult result = trySite(level, ledger, key, selected, template, site.x(), site.z(), sizeX, sizeY, sizeZ);
            if (result.outcome() == Outcome.DONE) return Outcome.DONE;
            // RETRY from any site wins over rejections, and lastRejection keeps only the reason
            // from the last rejected site.
            if (result.outcome() == Outcome.RETRY) temporaryRejection = true; else lastRejection = result.reason();
        }
        if (temporaryRejection) return Outcome.RETRY; // unloaded chunks or nearby players may clear later.
        BlockPos origin = new BlockPos(centerBlockX, 64, centerBlockZ);
        ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "all_small_sites_rejected_" + lastRejection, origin);
        // Records a non-placement with Y 0 at the cell center so the cell is never tried again.
        ledger.record(key, selected.id(), false, origin.m_123341_(), 0, origin.m_123343_());
        return Outcome.DONE;
    }

    /**
     * Tests one centered footprint and places the template there if it passes. Temporary blockers
     * (unloaded chunks, nearby players) give RETRY, other failures REJECTED with a reason, and a
     * placement attempt DONE.
     */
    private static SiteResult trySite(ServerLevel level, SmallStructurePlacementSavedData ledger, long key,
            StructureIntegrationDefinition selected, StructureTemplate template,
            int centerBlockX, int centerBlockZ, int sizeX, int sizeY, int sizeZ) {
        // Centers the footprint with integer halving: sizeX 25 at center 1000 gives 988 to 1012.
        int minBlockX = centerBlockX - sizeX / 2; int minBlockZ = centerBlockZ - sizeZ / 2;
        int maxBlockX = minBlockX + sizeX - 1; int maxBlockZ = minBlockZ + sizeZ - 1;
        // Every chunk covering the footprint plus a one-block margin must already be loaded, since
        // the later checks read those blocks and heights.
        for (int chunkX = Math.floorDiv(minBlockX - 1, 16); chunkX <= Math.floorDiv(maxBlockX + 1, 16); chunkX++)
            for (int chunkZ = Math.floorDiv(minBlockZ - 1, 16); chunkZ <= Math.floorDiv(maxBlockZ + 1, 16); chunkZ++)
                if (!level.m_7232_(chunkX, chunkZ)) { ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "required_chunks_not_loaded", new BlockPos(minBlockX, 64, minBlockZ)); return SiteResult.retry(); }
        BlockPos center = new BlockPos(centerBlockX, 70, centerBlockZ); BlockPos spawn = level.m_220360_();
        double spawnDx = (double) spawn.m_123341_() - centerBlockX; double spawnDz = (double) spawn.m_123343_() - centerBlockZ;
        // 65536 is 256 squared, so sites within 256 blocks of world spawn are rejected for good.
        if (spawnDx * spawnDx + spawnDz * spawnDz < 65536.0) return SiteResult.reject("near_world_spawn");
        // Any player within 72 blocks gives RETRY, so the site can be used once the player moves
        // away.
        for (ServerPlayer player : level.m_6907_()) { double dx = player.m_20185_() - centerBlockX, dz = player.m_20189_() - centerBlockZ; if (dx*dx + dz*dz < 72.0*72.0) { ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "player_too_close", center); return SiteResult.retry(); } }

        // Terrain is checked across the full footprint plus a one-block margin.
        int terrainMin = Integer.MAX_VALUE, terrainMax = Integer.MIN_VALUE;
        for (int x = minBlockX - 1; x <= maxBlockX + 1; x++) for (int z = minBlockZ - 1; z <= maxBlockZ + 1; z++) {
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            terrainMin = Math.min(terrainMin, y); terrainMax = Math.max(terrainMax, y);
            // Bails out as soon as the spread exceeds 2 blocks, before the rest of the footprint
            // is scanned.
            if (terrainMax - terrainMin > 2) return SiteResult.reject("terrain_too_uneven");
        }
        if (LargeStructurePlacementSavedData.get(level).overlaps(minBlockX, minBlockZ, maxBlockX, maxBlockZ, 64))
            return SiteResult.reject("overlaps_large_structure");
        // Counts placed sites by their stored minimum corner, the same corner passed here, so both
        // sides use one region grid.
        if (ledger.placedInRegion(minBlockX, minBlockZ, selected.placement().regionSizeChunks()) >= selected.placement().maxPerRegion())
            return SiteResult.reject("region_structure_cap");
        // Sinks the template three blocks below the lowest surface point, so its lower layers sit
        // in the ground.
        int originY = terrainMin - 3;
        // The template must fit both the definition's Y range and the level's build height.
        if (originY < selected.placement().minY() || originY + sizeY > selected.placement().maxY()
                || originY < level.m_141937_() || originY + sizeY >= level.m_151558_())
            return SiteResult.reject("height_outside_allowed_range");
        // Checks two opposite corners of the margin box, which covers the rectangle for a
        // rectangular border.
        if (!level.m_6857_().m_61937_(new BlockPos(minBlockX - 1, originY, minBlockZ - 1))
                || !level.m_6857_().m_61937_(new BlockPos(maxBlockX + 1, originY, maxBlockZ + 1))) return SiteResult.reject("outside_world_border");
        Holder<Biome> biome = level.m_204166_(new BlockPos(centerBlockX, terrainMin, centerBlockZ));
        // Every listed biome tag must match the biome at the center; an empty tag list accepts any
        // biome.
        for (ResourceLocation biomeTag : selected.biomeTags())
            if (!biome.m_203656_(TagKey.m_203882_(Registries.f_256952_, biomeTag))) return SiteResult.reject("biome_mismatch");

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Per column: the block under the surface must be natural ground, and every block in the
        // template's height range must hold no fluid or block entity, be air or replaceable at or
        // above the surface, and be natural ground below it.
        for (int x = minBlockX - 1; x <= maxBlockX + 1; x++) for (int z = minBlockZ - 1; z <= maxBlockZ + 1; z++) {
            int localSurface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            cursor.m_122178_(x, localSurface - 1, z); BlockState ground = level.m_8055_(cursor);
            if (!naturalGround(ground)) return SiteResult.reject("non_natural_ground");
            for (int y = originY; y < originY + sizeY; y++) {
                cursor.m_122178_(x, y, z); BlockState state = level.m_8055_(cursor);
                if (!state.m_60819_().m_76178_() || level.m_7702_(cursor) != null) return SiteResult.reject("fluid_or_block_entity");
                if (y >= localSurface && !(state.m_60795_() || state.m_247087_())) return SiteResult.reject("non_replaceable_surface");
                if (y < localSurface && !naturalGround(state)) return SiteResult.reject("non_natural_subsurface");
            }
        }
        BlockPos origin = new BlockPos(minBlockX, originY, minBlockZ);
        StructurePlaceSettings placement = new StructurePlaceSettings().m_74379_(Rotation.NONE)
                .m_74377_(Mirror.NONE).m_74392_(true).m_163782_(false);
        boolean placed = template.m_230328_(level, origin, origin, placement, level.f_46441_, 2);
        // Loot binding and population queueing run only after a successful placement, over the
        // same box the template occupies.
        if (placed) {
            StructureLootBinder.bind(level, selected, minBlockX, originY, minBlockZ, maxBlockX, originY + sizeY - 1, maxBlockZ, false, key);
            StructurePopulationManager.enqueue(level, selected, minBlockX, originY, minBlockZ, sizeX, sizeY, sizeZ);
            ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "small_content_activated", origin);
        }
        ZaTrace.event(level, ZaTrace.Area.STRUCTURE, placed ? "small_placed" : "template_placement_failed", origin);
        // The decision is recorded even when placement fails, and DONE is returned, so a failed
        // placement is not retried.
        ledger.record(key, selected.id(), placed, minBlockX, originY, minBlockZ);
        if (!placed) ZombieApocalypseMod.LOGGER.warn("ZA phase 60.54 template placement failed at {}: {}", origin, selected.id());
        else ZombieApocalypseMod.LOGGER.info("ZA phase 60.54 placed {} at {}", selected.id(), origin);
        return SiteResult.done();
    }


    /**
     * Carries a rejection reason only for REJECTED; DONE and RETRY use an empty reason.
     */
    private record SiteResult(Outcome outcome, String reason) {
        static SiteResult done() { return new SiteResult(Outcome.DONE, ""); }
        static SiteResult retry() { return new SiteResult(Outcome.RETRY, ""); }
        static SiteResult reject(String reason) { return new SiteResult(Outcome.REJECTED, reason); }
    }

    /**
     * Accepts blocks in two block tags or one of a fixed set of blocks; used for both the block
     * under the surface and the blocks below it.
     */
    private static boolean naturalGround(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_)
                || state.m_204336_(BlockTags.f_13029_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50069_)
                || state.m_60713_(Blocks.f_152550_)
                || state.m_60713_(Blocks.f_152496_)
                || state.m_60713_(Blocks.f_50129_)
                || state.m_60713_(Blocks.f_220864_)
                || state.m_60713_(Blocks.f_50127_)
                || state.m_60713_(Blocks.f_50352_)
                || state.m_60713_(Blocks.f_152497_);
    }

    /**
     * REJECTED is only produced by trySite; attempt turns it into DONE or RETRY.
     */
    private enum Outcome { DONE, RETRY, REJECTED }
    /**
     * nextAttemptTick is in the level's game time; 0 means the cell is due at once.
     */
    private record Cell(int x, int z, long nextAttemptTick, int retries) {}
    /**
     * keys mirrors the cells in waiting so membership checks are constant-time; code that adds or
     * removes a cell must update both.
     */
    private static final class Queue { private final ArrayDeque<Cell> waiting = new ArrayDeque<>(); private final Set<Long> keys = new HashSet<>(); }
}
