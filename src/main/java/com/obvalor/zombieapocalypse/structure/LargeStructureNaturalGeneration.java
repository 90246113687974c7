/*
 * Chooses, checks and builds large overworld structures in stages, spread over many server ticks.
 * A loaded chunk queues any grid cell whose fixed candidate chunk lies within 8 chunks of it on
 * both axes. tick takes one queued cell at a time and runs plan on it, which either records a
 * rejection or stores a single active job in LargeStructurePlacementSavedData. While that job
 * exists, each tick call runs processActive, which does one step: it places one slice, binds loot
 * to one slice, or enqueues population and finishes the job. A failed check quarantines the job
 * through abort.
 */
package com.obvalor.zombieapocalypse.structure;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;
import com.obvalor.zombieapocalypse.structure.loot.StructureLootBinder;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Only chunkLoaded is subscribed; tick carries no subscription, so it runs only when other code
 * calls it.
 */
@Mod.EventBusSubscriber(modid = "zombieapocalypse", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LargeStructureNaturalGeneration {
    /**
     * Grid cell edge in chunks (1792 blocks); cellOfChunk and candidateChunk both rely on it.
     */
    private static final int CELL_CHUNKS = 112;
    /**
     * Upper bound on waiting cells per level; both first enqueue and retry skip a cell when the
     * deque is this full.
     */
    private static final int MAX_QUEUE = 64;
    private static final int SLICE = 16;
    /**
     * Compared with the level's dimension id in chunkLoaded and with each definition's dimensions
     * in plan.
     */
    private static final ResourceLocation OVERWORLD = ResourceLocation.fromNamespaceAndPath("minecraft", "overworld");
    /**
     * Compared with the path part of a template id, both when picking definitions and when
     * resuming saved work.
     */
    private static final Set<String> ALLOWLIST = Set.of("za_fire_station_large_abandoned_v2",
            "za_police_station_large_abandoned_v2", "za_supermarket_large_abandoned_v2");
    /**
     * One queue per level, touched only from the server thread; chunkLoaded hands the enqueue to
     * the server executor when m_18695_ is false.
     */
    private static final Map<ServerLevel, Queue> PENDING = new HashMap<>();
    /**
     * attempt counts retries so far, and nextTick is the earliest m_46467_ value at which tick may
     * plan the cell.
     */
    private record Cell(int x, int z, int attempt, long nextTick) {}
    /**
     * One placeable piece: its template, its world origin and its size, which must match that
     * template's size.
     */
    private record Module(StructureTemplate template, int x, int y, int z, int width, int height, int depth) {}
    /**
     * DONE drops the cell from the queue, whether it was scheduled, rejected or skipped; RETRY
     * re-queues it if LargeStructureStagingPolicy allows.
     */
    private enum Outcome { DONE, RETRY }
    /**
     * keys mirrors the cells in waiting so a cell is never queued twice; a cell deferred in tick
     * keeps its key.
     */
    private static final class Queue { private final ArrayDeque<Cell> waiting = new ArrayDeque<>(); private final Set<Long> keys = new HashSet<>(); }

    private LargeStructureNaturalGeneration() {}

    /**
     * The one long identity of a cell, used for queue dedupe, saved-data lookups and the seed mix.
     */
    public static long cellKey(int x, int z) { return ChunkPos.m_45589_(x, z); }
    /**
     * floorDiv keeps negative chunks in the right cell: chunk -1 gives cell -1, chunk 111 gives
     * cell 0 and chunk 112 gives cell 1.
     */
    public static int cellOfChunk(int chunk) { return Math.floorDiv(chunk, CELL_CHUNKS); }
    /**
     * Scrambles all 64 bits so that seeds differing in a few bits give unrelated Random streams.
     */
    private static long mix(long n) { n ^= (n >>> 30); n *= 0xbf58476d1ce4e5b9L; n ^= (n >>> 27); n *= 0x94d049bb133111ebL; return n ^ (n >>> 31); }
    // Deterministic candidate chunk per cell, kept 32 chunks away from the cell edges.
    public static int[] candidateChunk(long seed, int cellX, int cellZ) {
        // Depends only on world seed and cell, so every chunk load yields the same candidate; for
        // cellX 1 the x range is 112+32 to 112+79, that is 144 to 191.
        Random random = new Random(mix(seed ^ cellKey(cellX, cellZ) ^ 0x60280000L));
        return new int[]{cellX * CELL_CHUNKS + 32 + random.nextInt(CELL_CHUNKS - 64),
                cellZ * CELL_CHUNKS + 32 + random.nextInt(CELL_CHUNKS - 64)};
    }

    /**
     * Read on every call, so changing the config takes effect without a restart.
     */
    private static boolean enabled() { return ApocalypseConfig.VALUES.largeStructureNaturalGeneration.get(); }

    @SubscribeEvent
    public static void chunkLoaded(ChunkEvent.Load event) {
        // Ignores client levels, the disabled feature and every dimension but the overworld.
        if (!(event.getLevel() instanceof ServerLevel level) || !enabled()
                || !level.m_46472_().m_135782_().equals(OVERWORLD)) return;
        ChunkPos chunk = event.getChunk().m_7697_();
        // Chunk load events may arrive off the server thread, and PENDING is a plain HashMap, so
        // the work is moved to the server executor when m_18695_ is false.
        if (!level.m_7654_().m_18695_()) level.m_7654_().execute(() -> enqueueAround(level, chunk));
        else enqueueAround(level, chunk);
    }

    /**
     * Checks the 3×3 block of cells around the chunk's cell and queues each whose candidate chunk
     * is within 8 chunks of the loaded chunk on both axes.
     */
    private static void enqueueAround(ServerLevel level, ChunkPos chunk) {
        if (!enabled()) return;
        int baseX = cellOfChunk(chunk.f_45578_), baseZ = cellOfChunk(chunk.f_45579_);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
            int cellX = baseX + dx, cellZ = baseZ + dz;
            int[] position = candidateChunk(level.m_7328_(), cellX, cellZ);
            if (Math.abs(position[0] - chunk.f_45578_) <= 8 && Math.abs(position[1] - chunk.f_45579_) <= 8) {
                Queue queue = PENDING.computeIfAbsent(level, ignored -> new Queue());
                long key = cellKey(cellX, cellZ);
                // The size test runs first so no key is recorded for a cell that was never queued;
                // that lets a later chunk load try the cell again.
                if (queue.waiting.size() < MAX_QUEUE && queue.keys.add(key))
                    queue.waiting.addLast(new Cell(cellX, cellZ, 0, level.m_46467_()));
            }
        }
    }

    /**
     * Planning runs at most once per 40 level ticks and active work once per 10; each call handles
     * at most one cell or one slice.
     */
    public static void tick(MinecraftServer server) {
        // Turning the feature off drops all queued cells, and only the queue; active saved work
        // stays untouched until the feature is back on.
        if (!enabled()) { PENDING.clear(); return; }
        // Every value of m_46467_ that is not a multiple of 10 returns here, which throttles both
        // branches below.
        if (server.m_129783_().m_46467_() % 10L != 0L) return;
        ServerLevel level = server.m_129783_();
        LargeStructurePlacementSavedData data = LargeStructurePlacementSavedData.get(level);
        // While a job is active no new site is planned, so at most one staged build runs at a
        // time.
        if (data.active() != null) { long started = ZaTrace.beginTiming(level); processActive(level, data); ZaTrace.endTiming(level, ZaTrace.Area.STRUCTURE, started); return; }
        if (level.m_46467_() % 40L != 0L) return;
        Queue queue = PENDING.get(level);
        if (queue == null || queue.waiting.isEmpty()) return;
        Cell cell = queue.waiting.removeFirst();
        // A cell not due yet goes to the back and keeps its key; only the head is looked at, so
        // this call then ends.
        if (cell.nextTick() > level.m_46467_()) { queue.waiting.addLast(cell); return; }
        // The key is removed before planning so the retry branch below can add it again.
        queue.keys.remove(cellKey(cell.x(), cell.z()));
        long started = ZaTrace.beginTiming(level);
        Outcome outcome = plan(level, data, cell);
        ZaTrace.endTiming(level, ZaTrace.Area.STRUCTURE, started);
        // Example: a RETRY at attempt 0 is re-queued as attempt 1 and becomes due at now plus
        // retryDelayTicks(0), if canRetry(0) is true and there is room.
        if (outcome == Outcome.RETRY && LargeStructureStagingPolicy.canRetry(cell.attempt()) && queue.waiting.size() < MAX_QUEUE) {
            long key = cellKey(cell.x(), cell.z());
            if (queue.keys.add(key)) queue.waiting.addLast(new Cell(cell.x(), cell.z(), cell.attempt() + 1,
                    level.m_46467_() + LargeStructureStagingPolicy.retryDelayTicks(cell.attempt())));
        }
    }

    public static void clearRuntime() { PENDING.clear(); }

    /**
     * Runs its checks from cheapest to costliest. Temporary conditions return RETRY without a
     * record, lasting ones go through reject, and a passing site becomes the active job.
     */
    private static Outcome plan(ServerLevel level, LargeStructurePlacementSavedData data, Cell cell) {
        long key = cellKey(cell.x(), cell.z());
        // Cells already in saved data are never planned again, across restarts too.
        if (data.wasProcessed(key)) return Outcome.DONE;
        List<StructureIntegrationDefinition> eligible = new ArrayList<>();
        for (StructureIntegrationDefinition definition : StructureIntegrationManager.all())
            if (definition.enabled() && ALLOWLIST.contains(definition.template().m_135815_())
                    && definition.dimensions().contains(OVERWORLD) && definition.placement().allowSurface()) eligible.add(definition);
        if (eligible.isEmpty()) { ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "large_no_eligible_templates", new BlockPos(cell.x() * 16, 64, cell.z() * 16)); return Outcome.DONE; }
        // Sorting by id makes the weighted pick below depend only on seed and cell, not on the
        // order StructureIntegrationManager returns definitions in.
        eligible.sort(Comparator.comparing(d -> d.id().toString()));
        Random rng = new Random(mix(level.m_7328_() ^ key ^ 0x11226028L));
        // Weighted pick: with weights 3 and 1, total is 4, rolls 0 to 2 choose the first and roll
        // 3 chooses the second.
        int total = eligible.stream().mapToInt(StructureIntegrationDefinition::weight).sum();
        int roll = rng.nextInt(total); StructureIntegrationDefinition definition = eligible.get(0);
        for (StructureIntegrationDefinition candidate : eligible) { roll -= candidate.weight(); if (roll < 0) { definition = candidate; break; } }
        // Content that isn't ready yet is a reason to wait, so the cell is retried and not
        // rejected.
        String missingContent = StructureSiteContentReadiness.issue(definition);
        if (!missingContent.isEmpty()) {
            ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "large_content_wait_" + missingContent,
                    new BlockPos(cell.x() * 16, 64, cell.z() * 16));
            return Outcome.RETRY;
        }

        Optional<StructureTemplate> found = level.m_215082_().m_230407_(definition.template());
        // A template that can't be resolved ends the cell without a saved record, so a later chunk
        // load can queue it again.
        if (found.isEmpty()) { ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "large_template_missing", new BlockPos(cell.x() * 16, 64, cell.z() * 16)); return Outcome.DONE; }
        StructureTemplate template = found.get();
        int w = template.m_163801_().m_123341_(), h = template.m_163801_().m_123342_(), d = template.m_163801_().m_123343_();
        // Same size limits as processActive enforces; an oversized template is dropped without a
        // record.
        if (w < 40 || w > 72 || d < 32 || d > 64 || h < 1 || h > 40) return Outcome.DONE;
        int[] chunk = candidateChunk(level.m_7328_(), cell.x(), cell.z());
        // Centers the footprint on the middle of the candidate chunk: chunk 150 with w 60 gives
        // minX 2400+8-30=2378 and maxX 2437.
        int minX = chunk[0] * 16 + 8 - w / 2, minZ = chunk[1] * 16 + 8 - d / 2, maxX = minX + w - 1, maxZ = minZ + d - 1;
        // Terrain is checked one block past the footprint on each side, so those chunks must be
        // loaded too.
        if (!allChunksLoaded(level, minX - 1, minZ - 1, maxX + 1, maxZ + 1)) { ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "large_chunks_unloaded", new BlockPos(minX, 64, minZ)); return Outcome.RETRY; }
        int centerX = minX + w / 2, centerZ = minZ + d / 2;
        BlockPos spawn = level.m_220360_();
        long sx = (long) spawn.m_123341_() - centerX, sz = (long) spawn.m_123343_() - centerZ;
        // 262144 is 512 squared, so sites whose center is within 512 blocks of world spawn are
        // rejected for good.
        if (sx * sx + sz * sz < 262144L) return reject(level, data, key, definition, minX, minZ, "near_world_spawn");
        // A player within 144 blocks only postpones the cell, since the player may move away.
        if (playerNear(level, centerX, centerZ, 144)) return Outcome.RETRY;
        if (SmallStructurePlacementSavedData.get(level).hasPlacedNear(centerX, centerZ, 160)) return reject(level, data, key, definition, minX, minZ, "overlaps_small_structure");
        if (data.overlaps(minX, minZ, maxX, maxZ, 128)) return reject(level, data, key, definition, minX, minZ, "overlaps_existing_large_structure");
        if (data.placedInRegion(minX, minZ, definition.placement().regionSizeChunks()) >= definition.placement().maxPerRegion()) return reject(level, data, key, definition, minX, minZ, "large_region_cap");

        // low and high track the surface range over the footprint plus margin; the loop stops at
        // the first column that widens it beyond 2 blocks.
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        for (int x = minX - 1; x <= maxX + 1; x++) for (int z = minZ - 1; z <= maxZ + 1; z++) {
            int height = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z); low = Math.min(low, height); high = Math.max(high, height);
            if (high - low > 2) return reject(level, data, key, definition, minX, minZ, "large_terrain_too_uneven");
        }
        // Sinks the base 3 blocks below the lowest surface column.
        int y = low - 3;
        if (y < level.m_141937_() || y + h >= level.m_151558_() || y < definition.placement().minY() || y + h > definition.placement().maxY()) return reject(level, data, key, definition, minX, minZ, "large_height_out_of_bounds");
        // Both margin corners must be inside the world border at base height.
        if (!level.m_6857_().m_61937_(new BlockPos(minX - 1, y, minZ - 1)) || !level.m_6857_().m_61937_(new BlockPos(maxX + 1, y, maxZ + 1))) return reject(level, data, key, definition, minX, minZ, "large_world_border");
        // The biome is sampled at the center at surface height, and every tag in biomeTags must
        // hold, not just one.
        Holder<Biome> biome = level.m_204166_(new BlockPos(centerX, low, centerZ));
        for (ResourceLocation tag : definition.biomeTags()) if (!biome.m_203656_(TagKey.m_203882_(Registries.f_256952_, tag))) return reject(level, data, key, definition, minX, minZ, "large_biome_mismatch");
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // For each column, the block under the surface must be natural ground, and every block
        // from y to y+h-1 must have no fluid and no block entity. Below the surface it must be
        // natural ground; from the surface up it must pass m_60795_ or m_247087_.
        for (int x = minX - 1; x <= maxX + 1; x++) for (int z = minZ - 1; z <= maxZ + 1; z++) {
            int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            cursor.m_122178_(x, surface - 1, z);
            if (!naturalGround(level.m_8055_(cursor))) return reject(level, data, key, definition, minX, minZ, "large_non_natural_ground");
            for (int by = y; by < y + h; by++) {
                cursor.m_122178_(x, by, z); BlockState state = level.m_8055_(cursor);
                if (!state.m_60819_().m_76178_() || level.m_7702_(cursor) != null) return reject(level, data, key, definition, minX, minZ, "large_fluid_or_block_entity");
                if (by < surface && !naturalGround(state)) return reject(level, data, key, definition, minX, minZ, "large_non_natural_subsurface");
                if (by >= surface && !state.m_60795_() && !state.m_247087_()) return reject(level, data, key, definition, minX, minZ, "large_non_replaceable_surface");
            }
        }
        // Split templates need every part present with its expected size, or the site is rejected.
        if (modules(level, definition.template(), minX, y, minZ, w, h, d).isEmpty()) return reject(level, data, key, definition, minX, minZ, "large_missing_modules");
        ZaTrace.event(level, ZaTrace.Area.STRUCTURE, "large_staged_site_scheduled", new BlockPos(minX, y, minZ));
        // Work starts with cursor 0; from here tick routes to processActive until the job finishes
        // or aborts.
        data.begin(new LargeStructurePlacementSavedData.Work(key, definition.template(), minX, y, minZ, w, h, d, 0));
        ZombieApocalypseMod.LOGGER.info("ZA 60.28 scheduled staged structure {} at {},{},{}",
                definition.id(), minX, y, minZ);
        return Outcome.DONE;
    }

    /**
     * Logs a lasting rejection as a trace at y 64 and stores it against the cell key with the
     * definition id, then ends the cell.
     */
    private static Outcome reject(
            ServerLevel level,
            LargeStructurePlacementSavedData data,
            long key,
            StructureIntegrationDefinition definition,
            int x,
            int z,
            String reason
    ) {
        ZaTrace.event(level, ZaTrace.Area.STRUCTURE, reason, new BlockPos(x, 64, z));
        data.reject(key, definition.id(), x, z, reason);
        return Outcome.DONE;
    }

    /**
     * Revalidates the stored job on every call before it does one unit of work. Missing chunks, a
     * nearby player or unready content pause without advancing; a job that no longer fits the
     * limits, the template or the modules is quarantined.
     */
    private static void processActive(
            ServerLevel level,
            LargeStructurePlacementSavedData data
    ) {
        LargeStructurePlacementSavedData.Work job = data.active();
        if (job == null) {
            return;
        }
        // The same allowlist, namespace, size and height limits plan used; a job that breaks any
        // of them is quarantined rather than built.
        if (!ALLOWLIST.contains(job.template().m_135815_())
                || !job.template().m_135827_().equals("za_remaster")
                || job.width() < 40 || job.width() > 72
                || job.height() < 1 || job.height() > 40
                || job.depth() < 32 || job.depth() > 64
                || job.y() < level.m_141937_()
                || (long) job.y() + job.height() > level.m_151558_()) {
            quarantine(level, data, job, "large_invalid_saved_work");
            return;
        }
        // Unlike plan, the margin here is one block on the low sides and none past the far edge.
        if (!allChunksLoaded(
                level,
                job.x() - 1,
                job.z() - 1,
                job.x() + job.width(),
                job.z() + job.depth()
        )) {
            pauseTrace(level, job, "large_active_waiting_chunks");
            return;
        }
        // Building pauses while any player is within 48 blocks of the center.
        if (playerNear(
                level,
                job.x() + job.width() / 2,
                job.z() + job.depth() / 2,
                48
        )) {
            pauseTrace(level, job, "large_active_waiting_player");
            return;
        }

        Optional<StructureTemplate> rootTemplate =
                level.m_215082_().m_230407_(job.template());
        // Module and slice layout derive from the stored size, so a template whose size no longer
        // matches would misplace slices.
        if (rootTemplate.isEmpty()
                || rootTemplate.get().m_163801_().m_123341_() != job.width()
                || rootTemplate.get().m_163801_().m_123342_() != job.height()
                || rootTemplate.get().m_163801_().m_123343_() != job.depth()) {
            quarantine(level, data, job, "large_template_changed_on_resume");
            return;
        }

        List<Module> modules = modules(
                level,
                job.template(),
                job.x(),
                job.y(),
                job.z(),
                job.width(),
                job.height(),
                job.depth()
        );
        if (modules.isEmpty()) {
            quarantine(level, data, job, "large_missing_modules_on_resume");
            return;
        }

        // total counts every slice of every module; the policy maps the cursor nextPart onto
        // construction steps, loot steps and the final population step.
        int total = 0;
        for (Module module : modules) {
            total += LargeStructureStagingPolicy.sliceCount(
                    module.width(),
                    module.height(),
                    module.depth()
            );
        }
        if (!LargeStructureContentPolicy.valid(job.nextPart(), total)) {
            quarantine(level, data, job, "large_invalid_slice_cursor");
            return;
        }

        // Loot binding needs the definition; a missing or disabled one only pauses the job.
        StructureIntegrationDefinition definition =
                StructureLootBinder.forTemplate(job.template()).orElse(null);
        if (definition == null || !definition.enabled()) {
            pauseTrace(level, job, "large_content_wait_missing_catalog");
            return;
        }
        String missingContent = StructureSiteContentReadiness.issue(definition);
        if (!missingContent.isEmpty()) {
            pauseTrace(level, job, "large_content_wait_" + missingContent);
            return;
        }

        // Population is enqueued over the whole footprint, and finish clears the active job so
        // planning resumes on later ticks.
        if (LargeStructureContentPolicy.readyToPopulate(job.nextPart(), total)) {
            StructurePopulationManager.enqueue(
                    level,
                    definition,
                    job.x(),
                    job.y(),
                    job.z(),
                    job.width(),
                    job.height(),
                    job.depth()
            );
            data.finish();
            ZaTrace.event(level, ZaTrace.Area.STRUCTURE,
                    "large_content_activated",
                    new BlockPos(job.x(), job.y(), job.z()));
            ZombieApocalypseMod.LOGGER.info(
                    "ZA 60.56 staged structure content activated: {} at {},{},{}",
                    job.template(),
                    job.x(),
                    job.y(),
                    job.z()
            );
            return;
        }

        // The same cursor decides both the kind of step and which slice it targets.
        boolean constructing = LargeStructureContentPolicy.isConstruction(
                job.nextPart(),
                total
        );
        int cursor = LargeStructureContentPolicy.sliceIndex(
                job.nextPart(),
                total
        );
        // Finds the module holding the slice: with counts 4 and 6, cursor 5 skips the first module
        // (cursor becomes 1) and picks slice 1 of the second.
        for (Module module : modules) {
            int count = LargeStructureStagingPolicy.sliceCount(
                    module.width(),
                    module.height(),
                    module.depth()
            );
            if (cursor >= count) {
                cursor -= count;
                continue;
            }

            LargeStructureStagingPolicy.Bounds bounds =
                    LargeStructureStagingPolicy.bounds(
                            module.width(),
                            module.height(),
                            module.depth(),
                            cursor
                    );
            // Slice bounds are relative to the module origin and inclusive.
            int minX = module.x() + bounds.minX();
            int minY = module.y() + bounds.minY();
            int minZ = module.z() + bounds.minZ();
            int maxX = module.x() + bounds.maxX();
            int maxY = module.y() + bounds.maxY();
            int maxZ = module.z() + bounds.maxZ();
            // Returns without advancing or tracing; the same slice is tried on the next call.
            if (!allChunksLoaded(level, minX, minZ, maxX, maxZ)) {
                return;
            }

            if (constructing) {
                // Blocks may have changed since planning, so the slice is checked again just
                // before it is written.
                if (!sliceStillSafe(
                        level,
                        minX,
                        minY,
                        minZ,
                        maxX,
                        maxY,
                        maxZ
                )) {
                    quarantine(
                            level,
                            data,
                            job,
                            "large_slice_modified_before_placement"
                    );
                    return;
                }

                BlockPos origin = new BlockPos(
                        module.x(),
                        module.y(),
                        module.z()
                );
                // No mirror or rotation, so template and world axes line up; the bounding box
                // clips placement to this slice, so one call writes only its own blocks.
                StructurePlaceSettings settings = new StructurePlaceSettings()
                        .m_74377_(Mirror.NONE)
                        .m_74379_(Rotation.NONE)
                        .m_74392_(true)
                        .m_163782_(false)
                        .m_74381_(new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ));
                try {
                    // Places the whole module template from the module origin, with flag 2, inside
                    // the clipping box set above.
                    if (!module.template().m_230328_(
                            level,
                            origin,
                            origin,
                            settings,
                            level.f_46441_,
                            2
                    )) {
                        quarantine(
                                level,
                                data,
                                job,
                                "large_slice_placement_refused"
                        );
                        return;
                    }
                    // Prepares loot only inside the slice just placed.
                    if (!StructureLootBinder.prepare(
                            level,
                            minX,
                            minY,
                            minZ,
                            maxX,
                            maxY,
                            maxZ
                    )) {
                        quarantine(
                                level,
                                data,
                                job,
                                "large_slice_loot_prepare_failed"
                        );
                        return;
                    }
                } catch (RuntimeException error) {
                    ZombieApocalypseMod.LOGGER.error(
                            "ZA 60.56 failed staged placement {} at {},{},{}",
                            job.template(),
                            minX,
                            minY,
                            minZ,
                            error
                    );
                    quarantine(
                            level,
                            data,
                            job,
                            "large_slice_placement_exception"
                    );
                    return;
                }
            } else {
                // The binding pass works on the same slice bounds and passes the cell key of the
                // job.
                StructureLootBinder.bindPrepared(
                        level,
                        definition,
                        minX,
                        minY,
                        minZ,
                        maxX,
                        maxY,
                        maxZ,
                        job.cell()
                );
            }

            // Advancing the cursor by one per call spreads the build over many ticks.
            data.advance(job.nextPart() + 1);
            return;
        }

        // Reached only when the cursor lies past the last module's slices.
        quarantine(level, data, job, "large_missing_cursor_slice");
    }

    /**
     * sliceStillSafe returns false on the first block with a block entity or fluid, or on a block
     * that fails m_60795_, m_247087_ and naturalGround alike. Unlike plan, natural ground is
     * accepted at any height.
     */
    private static boolean sliceStillSafe(
            ServerLevel level,
            int minX,
            int minY,
            int minZ,
            int maxX,
            int maxY,
            int maxZ
    ) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = minY; y <= maxY; y++) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int x = minX; x <= maxX; x++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (level.m_7702_(pos) != null
                            || !state.m_60819_().m_76178_()) {
                        return false;
                    }
                    if (!state.m_60795_()
                            && !state.m_247087_()
                            && !naturalGround(state)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Traces at most on ticks that are multiples of 1200; with processActive running every 10
     * ticks, that is one call in 120.
     */
    private static void pauseTrace(
            ServerLevel level,
            LargeStructurePlacementSavedData.Work job,
            String reason
    ) {
        if (level.m_46467_() % 1200L == 0L) {
            ZaTrace.event(level, ZaTrace.Area.STRUCTURE,
                    reason,
                    new BlockPos(job.x(), job.y(), job.z()));
        }
    }

    /**
     * Traces and logs the reason with the current cursor, then calls abort, which ends the active
     * job so planning can resume.
     */
    private static void quarantine(
            ServerLevel level,
            LargeStructurePlacementSavedData data,
            LargeStructurePlacementSavedData.Work job,
            String reason
    ) {
        ZaTrace.event(level, ZaTrace.Area.STRUCTURE, reason,
                new BlockPos(job.x(), job.y(), job.z()));
        ZombieApocalypseMod.LOGGER.error(
                "ZA 60.55 quarantined staged structure {} at {},{},{}: {} (cursor {})",
                job.template(),
                job.x(),
                job.y(),
                job.z(),
                reason,
                job.nextPart()
        );
        data.abort(reason);
    }

    /**
     * Up to 48×32×48 the template is one module at the site origin. Larger ones are split into a
     * grid of part templates named path_part_ix_iy_iz, each needing an exact size; one missing or
     * wrong part returns an empty list. Parts go in y, then z, then x order, so lower layers come
     * first in the list.
     */
    private static List<Module> modules(
            ServerLevel level,
            ResourceLocation template,
            int minX,
            int y,
            int minZ,
            int width,
            int height,
            int depth
    ) {
        List<Module> result = new ArrayList<>();
        if (width <= 48 && height <= 32 && depth <= 48) {
            Optional<StructureTemplate> original = level.m_215082_().m_230407_(template);
            original.ifPresent(t -> result.add(new Module(t, minX, y, minZ, width, height, depth)));
            return result;
        }
        // Example: 72×40×64 gives 2×2×2 parts with strides 36, 20 and 32.
        int partsX = ceilDiv(width, 48), partsY = ceilDiv(height, 32), partsZ = ceilDiv(depth, 48);
        int strideX = ceilDiv(width, partsX), strideY = ceilDiv(height, partsY), strideZ = ceilDiv(depth, partsZ);
        for (int iy = 0; iy < partsY; iy++) for (int iz = 0; iz < partsZ; iz++) for (int ix = 0; ix < partsX; ix++) {
            // The last part on an axis takes what is left: width 49 gives 2 parts of stride 25, so
            // widths 25 and 24.
            int pw = Math.min(strideX, width - ix * strideX), ph = Math.min(strideY, height - iy * strideY), pd = Math.min(strideZ, depth - iz * strideZ);
            ResourceLocation part = ResourceLocation.fromNamespaceAndPath(template.m_135827_(), template.m_135815_() + "_part_" + ix + "_" + iy + "_" + iz);
            Optional<StructureTemplate> resolved = level.m_215082_().m_230407_(part);
            if (resolved.isEmpty()) return List.of();
            StructureTemplate model = resolved.get();
            if (model.m_163801_().m_123341_() != pw || model.m_163801_().m_123342_() != ph || model.m_163801_().m_123343_() != pd) return List.of();
            result.add(new Module(model, minX + ix * strideX, y + iy * strideY, minZ + iz * strideZ, pw, ph, pd));
        }
        return result;
    }

    /**
     * Ceiling division for positive inputs, as all callers here pass.
     */
    private static int ceilDiv(int n, int div) { return (n + div - 1) / div; }
    /**
     * Turns inclusive block bounds into chunk ranges with floorDiv, so negative coordinates round
     * down; true only if m_7232_ is true for every chunk in range.
     */
    private static boolean allChunksLoaded(ServerLevel level, int minX, int minZ, int maxX, int maxZ) {
        for (int cx = Math.floorDiv(minX, 16); cx <= Math.floorDiv(maxX, 16); cx++)
            for (int cz = Math.floorDiv(minZ, 16); cz <= Math.floorDiv(maxZ, 16); cz++)
                if (!level.m_7232_(cx, cz)) return false;
        return true;
    }

    /**
     * Horizontal distance only, with height ignored; long math avoids overflow and the test is
     * strict, so a player exactly at radius does not count.
     */
    private static boolean playerNear(ServerLevel level, int x, int z, int radius) {
        long limit = (long) radius * radius;
        for (ServerPlayer player : level.m_6907_()) {
            long dx = (long) Math.floor(player.m_20185_()) - x, dz = (long) Math.floor(player.m_20189_()) - z;
            if (dx * dx + dz * dz < limit) return true;
        }
        return false;
    }

    /**
     * Ground counts as natural if it has either of the two block tags or is one of the listed
     * blocks.
     */
    private static boolean naturalGround(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13029_)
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
}
