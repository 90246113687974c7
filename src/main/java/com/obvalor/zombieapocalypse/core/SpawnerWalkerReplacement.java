/*
 * Keeps each server level's spawner mobs in line with the walker game rules. Chunks are queued as
 * they load or receive a spawner, and their spawners are reconciled a few chunks per tick. Chunk
 * events feed a per-level Tracker; tick re-queues every loaded chunk every 100 game ticks, drains
 * up to 24 queued chunks per level and hands each spawner to reconcile. reconcile compares the
 * spawner's live definitions with the backup stored in the block entity's persistent data, then
 * converts, re-applies or restores them for the current mode.
 */
package com.obvalor.zombieapocalypse.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * Turns the mobs of spawners in loaded chunks into walkers at runtime, according to the game rules.
 *
 * Both SpawnData and every SpawnPotentials[].data entry are rewritten; a converted entity keeps
 * only its id and custom name. The original spawn definitions are kept in the block entity's
 * persistent data so they can be restored when the rules change.
 */
public final class SpawnerWalkerReplacement {
    /**
     * Caps reconcile work per level per tick, so a backlog of 100 chunks drains in five ticks
     * (24+24+24+24+4).
     */
    private static final int MAX_CHUNKS_PER_TICK = 24;
    /**
     * Weak keys mean this map does not keep a ServerLevel alive; its tracker can be collected
     * along with it.
     */
    private static final Map<ServerLevel, Tracker> TRACKED = new WeakHashMap<>();

    /**
     * loaded holds every chunk currently known. pending is the work queue in arrival order, and
     * queued mirrors pending so a chunk is never queued twice. nextRescan is the game time of the
     * next full re-queue.
     */
    private static final class Tracker {
        final Set<Long> loaded = new LinkedHashSet<>();
        final ArrayDeque<Long> pending = new ArrayDeque<>();
        final Set<Long> queued = new HashSet<>();
        long nextRescan;

        void markLoaded(long packed) {
            loaded.add(packed);
            if (queued.add(packed)) pending.addLast(packed);
        }
        /**
         * Removing the chunk from all three collections keeps queued and pending in step. The
         * removeIf scan is linear in the queue length.
         */
        void markUnloaded(long packed) {
            loaded.remove(packed);
            queued.remove(packed);
            pending.removeIf(candidate -> candidate == packed);
        }
    }

    private SpawnerWalkerReplacement() {}

    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long chunk = event.getChunk().m_7697_().m_45588_();
        // When the m_18695_ check fails, the update is posted through execute, so this path does
        // not edit the unsynchronized tracker collections directly from the calling thread.
        if (!level.m_7654_().m_18695_()) level.m_7654_().execute(() -> markLoaded(level, chunk));
        else markLoaded(level, chunk);
    }

    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        long chunk = event.getChunk().m_7697_().m_45588_();
        if (!level.m_7654_().m_18695_()) level.m_7654_().execute(() -> markUnloaded(level, chunk));
        else markUnloaded(level, chunk);
    }

    /**
     * Queues the chunk of pos immediately, without waiting for the next rescan. Positions whose
     * state is not Blocks.f_50085_ are ignored.
     */
    public static void onPlaced(ServerLevel level, BlockPos pos) {
        if (!level.m_8055_(pos).m_60713_(Blocks.f_50085_)) return;
        // The arithmetic shift rounds toward negative infinity, so block x = -17 lands in chunk
        // -2, not -1.
        markLoaded(level, ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    private static void markLoaded(ServerLevel level, long chunk) {
        TRACKED.computeIfAbsent(level, ignored -> new Tracker()).markLoaded(chunk);
    }

    private static void markUnloaded(ServerLevel level, long chunk) {
        Tracker tracker = TRACKED.get(level);
        if (tracker != null) tracker.markUnloaded(chunk);
    }

    public static void tick(MinecraftServer server) {
        boolean forceAll = ApocalypseGameRules.allSpawnersWalkers();
        boolean zombies = ApocalypseGameRules.replaceVanillaZombies();
        // Mode 2 converts every spawner, mode 1 only vanilla zombie spawners, and mode 0 none.
        // allSpawnersWalkers wins when both rules are on.
        int desiredMode = forceAll ? 2 : (zombies ? 1 : 0);

        for (ServerLevel level : server.m_129785_()) {
            Tracker tracker = TRACKED.get(level);
            if (tracker == null) continue;
            long now = level.m_46467_();
            // Also rescans when game time has gone backwards by more than 500 ticks. For example,
            // a rescan scheduled at 1000 for 1100 followed by a jump to 200 gives 800 < 1100,
            // which forces an immediate rescan instead of a long wait.
            if (now >= tracker.nextRescan || now + 600L < tracker.nextRescan) {
                // This periodic re-queue is what applies rule changes to chunks that were already
                // processed.
                for (long chunk : tracker.loaded) if (tracker.queued.add(chunk)) tracker.pending.addLast(chunk);
                tracker.nextRescan = now + 100L;
            }
            for (int i = 0; i < MAX_CHUNKS_PER_TICK && !tracker.pending.isEmpty(); i++) {
                long packed = tracker.pending.removeFirst();
                // Clearing the queued flag lets a later load or rescan queue this chunk again.
                tracker.queued.remove(packed);
                if (!tracker.loaded.contains(packed)) continue;
                int x = ChunkPos.m_45592_(packed);
                int z = ChunkPos.m_45602_(packed);
                LevelChunk chunk = level.m_7726_().m_7131_(x, z);
                // A chunk that is still listed as loaded but is not returned by m_7131_ is skipped
                // for now; the next rescan queues it again.
                if (chunk == null) continue;
                // Iterating a copy keeps the loop independent of any changes that the spawner
                // reload and block update make to the chunk's block-entity map.
                for (BlockEntity block : new ArrayList<>(chunk.m_62954_().values())) {
                    if (block instanceof SpawnerBlockEntity spawner && !spawner.m_58901_()) {
                        reconcile(level, spawner, desiredMode);
                    }
                }
            }
        }
    }

    /**
     * Compares and rewrites only the definitions (SpawnData and SpawnPotentials); the rest of the
     * saved spawner tag is written back as it was read.
     */
    private static void reconcile(ServerLevel level, SpawnerBlockEntity block, int mode) {
        BaseSpawner spawner = block.m_59801_();
        CompoundTag current = spawner.m_186381_(new CompoundTag());
        CompoundTag currentDefinitions = definitions(current);
        CompoundTag forgeData = block.getPersistentData();
        // The backup is read only when it is stored as a compound; any other value under the key
        // is treated as no backup.
        CompoundTag backup = forgeData.m_128425_(SpawnerWalkerReplacement.BACKUP, 10)
                ? forgeData.m_128469_(SpawnerWalkerReplacement.BACKUP) : null;
        if (backup != null) {
            CompoundTag previouslyApplied = backup.m_128469_(SpawnerWalkerReplacement.APPLIED);
            // The spawner is still in the applied state when its pool is unchanged and its
            // SpawnData either equals the applied SpawnData or matches one of the applied pool
            // entries, since a spawner can switch SpawnData to one of its pool entries.
            boolean ourState = samePotentials(currentDefinitions, previouslyApplied)
                    && (currentDefinitions.m_128469_("SpawnData").equals(previouslyApplied.m_128469_("SpawnData"))
                    || selectedFromPool(currentDefinitions.m_128469_("SpawnData"), previouslyApplied));
            if (!ourState) {
                // The spawner was changed by something else; keep that change and drop the old backup.
                forgeData.m_128473_(SpawnerWalkerReplacement.BACKUP);
                backup = null;
            } else if (backup.m_128451_(SpawnerWalkerReplacement.MODE) == mode) return;
        }
        // With a valid backup, the stored original is converted afresh. If a skeleton spawner was
        // turned into walkers under mode 2, switching to mode 1 re-derives from the skeleton id,
        // finds nothing to convert, and restores it.
        CompoundTag original = backup != null ? backup.m_128469_(SpawnerWalkerReplacement.ORIGINAL) : currentDefinitions;
        CompoundTag wanted = original.m_6426_();
        // wanted is a separate copy, so transform's in-place edits leave the original kept for the
        // backup untouched.
        boolean converted = transform(wanted, mode == 2, mode >= 1);
        // When there is nothing to convert, the original definitions are restored, but only if
        // this code changed the spawner before; mode 1 to 0, for example, turns a walker spawner
        // back into minecraft:zombie. Without a backup the spawner is left alone and no backup is
        // written.
        if (!converted) {
            if (backup != null) {
                applyDefinitions(current, wanted);
                spawner.m_151328_(level, block.m_58899_(), current);
                forgeData.m_128473_(SpawnerWalkerReplacement.BACKUP);
                changed(level, block);
            }
            return;
        }
        // Skips the reload when the spawner already holds the wanted definitions. The backup below
        // is still rewritten so it records the new mode.
        if (!wanted.equals(currentDefinitions)) {
            applyDefinitions(current, wanted);
            spawner.m_151328_(level, block.m_58899_(), current);
        }
        // Storing APPLIED lets the next reconcile recognise its own edits, and ORIGINAL carries
        // the untouched definitions forward across mode changes.
        CompoundTag newBackup = new CompoundTag();
        newBackup.m_128365_(SpawnerWalkerReplacement.ORIGINAL, original.m_6426_());
        newBackup.m_128365_(SpawnerWalkerReplacement.APPLIED, wanted.m_6426_());
        newBackup.m_128405_(SpawnerWalkerReplacement.MODE, mode);
        forgeData.m_128365_(SpawnerWalkerReplacement.BACKUP, newBackup);
        changed(level, block);
    }

    /**
     * m_6596_ is called on the block entity, then m_7260_ is given the same state as both old and
     * new, with flags 3, so the block itself is not changed.
     */
    private static void changed(ServerLevel level, SpawnerBlockEntity block) {
        block.m_6596_();
        BlockPos pos = block.m_58899_();
        BlockState state = block.m_58900_();
        level.m_7260_(pos, state, state, 3);
    }

    /**
     * Copies only SpawnData when it is a compound and SpawnPotentials when it is a list, so
     * comparisons ignore delays, counters and the other spawner fields.
     */
    private static CompoundTag definitions(CompoundTag state) {
        CompoundTag def = new CompoundTag();
        if (state.m_128425_("SpawnData", 10)) def.m_128365_("SpawnData", state.m_128469_("SpawnData").m_6426_());
        if (state.m_128425_("SpawnPotentials", 9)) def.m_128365_("SpawnPotentials", state.m_128437_("SpawnPotentials", 10).m_6426_());
        return def;
    }

    /**
     * Both lists absent counts as equal; exactly one present counts as different.
     */
    private static boolean samePotentials(CompoundTag current, CompoundTag applied) {
        if (current.m_128441_("SpawnPotentials") != applied.m_128441_("SpawnPotentials")) return false;
        return !current.m_128441_("SpawnPotentials") || current.m_128423_("SpawnPotentials").equals(applied.m_128423_("SpawnPotentials"));
    }

    /**
     * Scans the applied pool for an entry whose data equals the selected SpawnData. A missing
     * pool, or a selection flagged by m_128456_, gives false.
     */
    private static boolean selectedFromPool(CompoundTag selected, CompoundTag definitions) {
        if (selected.m_128456_() || !definitions.m_128425_("SpawnPotentials", 9)) return false;
        ListTag pool = definitions.m_128437_("SpawnPotentials", 10);
        for (Tag tag : pool) {
            CompoundTag entry = (CompoundTag) tag;
            if (entry.m_128469_("data").equals(selected)) return true;
        }
        return false;
    }

    /**
     * Removing both keys first means a definition missing from the new set is cleared instead of
     * lingering from the old one.
     */
    private static void applyDefinitions(CompoundTag target, CompoundTag definitions) {
        target.m_128473_("SpawnData"); target.m_128473_("SpawnPotentials");
        if (definitions.m_128441_("SpawnData")) target.m_128365_("SpawnData", definitions.m_128423_("SpawnData").m_6426_());
        if (definitions.m_128441_("SpawnPotentials")) target.m_128365_("SpawnPotentials", definitions.m_128423_("SpawnPotentials").m_6426_());
    }

    /**
     * Backup layout: BACKUP holds the ORIGINAL definitions, the APPLIED definitions and the MODE
     * they were made for.
     */
    private static final String BACKUP = "za_spawner_original_v1", ORIGINAL = "original", APPLIED = "applied", MODE = "mode";

    /**
     * Edits the definitions in place and reports whether any entry changed. Pool entries without a
     * compound data field are skipped.
     */
    private static boolean transform(CompoundTag definitions, boolean allSpawners, boolean zombies) {
        boolean changed = false;
        if (definitions.m_128425_("SpawnData", 10))
            changed |= convertEntry(definitions.m_128469_("SpawnData"), allSpawners, zombies);
        if (definitions.m_128425_("SpawnPotentials", 9)) {
            for (Tag tag : definitions.m_128437_("SpawnPotentials", 10)) {
                CompoundTag potential = (CompoundTag) tag;
                if (potential.m_128425_("data", 10))
                    changed |= convertEntry(potential.m_128469_("data"), allSpawners, zombies);
            }
        }
        return changed;
    }

    private static boolean convertEntry(CompoundTag spawnData, boolean allSpawners, boolean zombies) {
        // Entries without an entity compound are left as they are.
        if (!spawnData.m_128425_("entity", 10)) return false;
        CompoundTag entity = spawnData.m_128469_("entity");
        String previous = entity.m_128461_("id");
        String desired = SpawnerMobIdRule.remap(previous, allSpawners, zombies);
        if (desired.equals(previous)) return false;
        // The replacement keeps only the id and a string CustomName. A zombie entity carrying
        // equipment, for example, becomes {id:zombieapocalypse:walker, CustomName:...} and loses
        // everything else.
        CompoundTag walker = new CompoundTag();
        walker.m_128359_("id", desired);
        if (entity.m_128425_("CustomName", 8)) walker.m_128359_("CustomName", entity.m_128461_("CustomName"));
        spawnData.m_128365_("entity", walker);
        return true;
    }
}
