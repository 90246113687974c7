/*
 * Spawns the initial occupants of placed structure sites a few at a time while players are nearby,
 * with progress kept in the per-level StructurePopulationSavedData ledger. enqueue checks a placed
 * site against its profile and records a job with a seeded occupant goal. tick picks at most one
 * eligible pending job per level per cycle, spawns up to four occupants through attemptSpawn and
 * writes the new counts back. Each slot gets a fixed UUID and tags from StructureOccupantIdentity,
 * so an entity already holding that UUID is counted instead of doubled. Human sites share an
 * encounter UUID that formSquad uses to group the NPCs, on completion and later through
 * repairLoadedSquads.
 */
package com.obvalor.zombieapocalypse.structure.population;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentManager;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionManager;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.obvalor.zombieapocalypse.structure.StructureIntegrationDefinition;
import com.obvalor.zombieapocalypse.structure.infestation.StructureInfestationBridge;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Incrementally populates loaded structure sites near players, tracked by the saved ledger.
 */
public final class StructurePopulationManager {
    /**
     * The while loop in tick stops at this many spawns for one job in one cycle, even if the goal
     * is not yet met.
     */
    private static final int MAX_PER_CYCLE = 4;
    /**
     * The failure count at which the stall warning is logged; it is passed with
     * SLOW_RETRY_INTERVAL to retryEligible.
     */
    private static final int SLOW_RETRY_AFTER = 120;
    /**
     * The stored count of consecutive failed cycles stops at this value instead of growing.
     */
    private static final int MAX_RECORDED_FAILURES = 240;
    private static final long SLOW_RETRY_INTERVAL = 200L;
    private StructurePopulationManager() {}

    public static void enqueue(ServerLevel level, StructureIntegrationDefinition definition, int x, int y, int z, int width, int height, int depth) {
        // A height below 3 would leave no interior layer for attemptSpawn, whose range runs from
        // y+1 to y+height-2.
        if (definition == null || width < 1 || depth < 1 || height < 3) return;
        StructurePopulationProfiles.Profile profile = StructurePopulationProfiles.get(definition.id());
        if (profile == null) {
            ZombieApocalypseMod.LOGGER.warn("ZA 60.29 missing population profile for {}", definition.id());
            return;
        }
        long key = new BlockPos(x, y, z).m_121878_();
        // The origin's packed long is the ledger key. The seed mixes that key with the level's
        // m_7328_ value and the id hash, so the same site at the same origin always draws the same
        // goal.
        Random random = new Random(level.m_7328_() ^ Long.rotateLeft(key, 19) ^ definition.id().hashCode());
        // The range is inclusive: with min 2 and max 5, nextInt(4) yields 0..3, giving a goal of
        // 2..5.
        int goal = profile.min() + random.nextInt(profile.max() - profile.min() + 1);
        // A human camp whose profile names a bed count must match the loaded layout; because
        // bedCount returns -1 for a missing layout, that case is rejected too.
        if (profile.human() && profile.beds() >= 0 && CampBedAnchorRegistry.bedCount(definition.id()) != profile.beds()) {
            ZombieApocalypseMod.LOGGER.warn("ZA 60.30 camp {} bed layout mismatch (profile {}, actual {})",
                definition.id(), profile.beds(), CampBedAnchorRegistry.bedCount(definition.id()));
            return; }
        // The last floor offset plus 2 must stay below the height: with height 8, an offset of 6
        // is rejected (8 >= 8) and 5 is accepted.
        if (!profile.floorOffsets().isEmpty() && profile.floorOffsets().get(profile.floorOffsets().size()-1) + 2 >= height) {
            ZombieApocalypseMod.LOGGER.warn("ZA invalid multi-floor population profile {} for height {}", definition.id(), height);
            return;
        }
        // New jobs start with zero spawned and zero failures; a goal of 0 is stored as already
        // complete.
        StructurePopulationSavedData.get(level).enqueue(key, new StructurePopulationSavedData.Job(definition.id(), x, y, z, width, height, depth, goal, 0, 0, goal == 0));
        if (!profile.human()) StructureInfestationBridge.registerPlaced(level, new BlockPos(x, y, z), definition.id());
    }

    public static void tick(MinecraftServer server) {
        for (ServerLevel level : server.m_129785_()) {
            // Work happens only when the level's m_46467_ value is a multiple of 20 and its player
            // list is non-empty; this gate also covers the squad repair at the end.
            if ((level.m_46467_() % 20L) != 0L || level.m_6907_().isEmpty()) continue;
            StructurePopulationSavedData ledger = StructurePopulationSavedData.get(level);
            List<Map.Entry<Long, StructurePopulationSavedData.Job>> pending = ledger.pending();
            // The scan starts at the ledger-supplied index and wraps around: with 5 jobs and a
            // start of 3, the order is 3, 4, 0, 1, 2. The first job that passes every check is
            // processed and the loop breaks.
            int startIndex = ledger.nextScanStart(pending.size());
            for (int scanned = 0; scanned < pending.size(); scanned++) {
                Map.Entry<Long, StructurePopulationSavedData.Job> selected = pending.get((startIndex + scanned) % pending.size());
                StructurePopulationSavedData.Job job = selected.getValue();
                // These skips leave the job untouched, so being far from players or unloaded never
                // adds a failure.
                if (!StructurePopulationPlacementPolicy.retryEligible(job.failures(), SLOW_RETRY_AFTER, level.m_46467_(), SLOW_RETRY_INTERVAL)
                        || !nearPlayer(level, job, 120)) continue;
                BlockPos chunkCheck = new BlockPos(job.x() + job.width() / 2, job.y() + Math.min(job.height() - 1, 4), job.z() + job.depth() / 2);
                if (!level.m_46805_(chunkCheck) || !allFootprintChunksLoaded(level, job)) continue;
                StructurePopulationProfiles.Profile profile = StructurePopulationProfiles.get(job.profile());
                // && binds tighter than ||, so a human profile is skipped only when its faction is
                // unknown.
                if (profile == null || profile.human() && HumanFactionManager.get(profile.faction()) == null) continue;
                if (!profile.human() && level.m_46791_() == Difficulty.PEACEFUL) continue;
                // A camp with a bed layout waits until the bed for its next slot is found in the
                // world.
                if (profile.human() && CampBedAnchorRegistry.hasLayout(job.profile()) && CampBedAnchorRegistry.findLoadedBed(level, job, job.spawned()).isEmpty()) continue;
                // The seed includes the m_46467_ value, so each cycle draws different types and
                // positions.
                int spawned = 0; Random random = new Random(level.m_7328_() ^ selected.getKey() ^ level.m_46467_());
                // Slots are filled in order starting at the ledger's spawned count, and the first
                // false from attemptSpawn ends this cycle's spawning.
                while (spawned < MAX_PER_CYCLE && job.spawned() + spawned < job.goal()
                        && attemptSpawn(level, job, profile, random, job.spawned() + spawned, selected.getKey())) spawned++;
                int total = job.spawned() + spawned;
                // Any spawn resets the streak to 0; a cycle with no spawn adds 1, capped at 240.
                int failures = spawned > 0 ? 0 : Math.min(MAX_RECORDED_FAILURES, job.failures() + 1);
                boolean complete = total >= job.goal();
                // This is true only on the cycle where the count moves from 119 to 120, so the
                // warning is logged once per streak.
                if (failures == SLOW_RETRY_AFTER && job.failures() == SLOW_RETRY_AFTER - 1)
                    ZombieApocalypseMod.LOGGER.warn("ZA 60.34 site {} stalled at {}/{} occupants; keeping the remaining quota pending with slow retries",
                        job.profile(), total, job.goal());
                // The ledger is written only when something changed; a job already at the cap that
                // spawns nothing is left as it is.
                if (spawned > 0 || complete || failures != job.failures()) ledger.update(selected.getKey(), job.progress(total, failures, complete));
                if (complete) {
                    ZaTrace.event(level, ZaTrace.Area.STRUCTURE,
                        profile.human() ? "camp_population_completed" : "abandoned_population_completed",
                        new BlockPos(job.x(), job.y(), job.z()));
                    // A squad needs at least two occupants, so a camp that finishes with one never
                    // forms one.
                    if (profile.human() && total >= 2) formSquad(level, job, profile, selected.getKey());
                    ZombieApocalypseMod.LOGGER.debug("ZA 60.29 initial site population {}: {}/{} (completed={})",
                        job.profile(), total, job.goal(), complete);
                }
                // The processed job's position is reported back, and nextScanStart decides where
                // the next cycle begins.
                ledger.afterSiteAttempt((startIndex + scanned) % pending.size(), pending.size());
                break;
            }
            // This runs on multiples of 200, reached only on cycles that already passed the
            // 20-tick and player gate.
            if ((level.m_46467_() % SLOW_RETRY_INTERVAL) == 0L) repairLoadedSquads(level, ledger);
        }
    }

    private static void repairLoadedSquads(ServerLevel level, StructurePopulationSavedData ledger) {
        List<Map.Entry<Long, StructurePopulationSavedData.Job>> completed = ledger.completed();
        if (completed.isEmpty()) return;
        // The start rotates by one job per interval: at an m_46467_ value of 1000 with 3 completed
        // jobs, it starts at (1000/200) mod 3 = 2. At most 32 jobs are checked, and only the first
        // human site near a player whose centre probe passes gets formSquad.
        int start = Math.floorMod(level.m_46467_() / SLOW_RETRY_INTERVAL, completed.size());
        for (int i = 0; i < Math.min(completed.size(), 32); i++) {
            Map.Entry<Long, StructurePopulationSavedData.Job> entry = completed.get((start + i) % completed.size());
            StructurePopulationSavedData.Job job = entry.getValue();
            if (!nearPlayer(level, job, 120)) continue;
            StructurePopulationProfiles.Profile profile = StructurePopulationProfiles.get(job.profile());
            if (profile == null || !profile.human()) continue;
            BlockPos loadCheck = new BlockPos(job.x() + job.width() / 2, job.y() + 4, job.z() + job.depth() / 2);
            if (!level.m_46805_(loadCheck)) continue;
            formSquad(level, job, profile, entry.getKey());
            return;
        }
    }

    private static boolean allFootprintChunksLoaded(ServerLevel level, StructurePopulationSavedData.Job job) {
        // A side larger than 256 makes the site count as not loaded.
        if (job.width() < 1 || job.width() > 256 || job.depth() < 1 || job.depth() > 256) return false;
        // floorDiv rounds negative coordinates down: x = -5 with width 20 covers blocks -5..14,
        // which lie in chunk columns -1 and 0.
        int minX = Math.floorDiv(job.x(), 16); int minZ = Math.floorDiv(job.z(), 16);
        int maxX = Math.floorDiv(job.x() + job.width() - 1, 16);
        int maxZ = Math.floorDiv(job.z() + job.depth() - 1, 16);
        for (int cx = minX; cx <= maxX; cx++) for (int cz = minZ; cz <= maxZ; cz++)
            if (!level.m_7232_(cx, cz)) return false;
        return true;
    }

    private static boolean nearPlayer(ServerLevel level, StructurePopulationSavedData.Job job, int radius) {
        double centerX = job.x() + job.width() * 0.5D; double centerZ = job.z() + job.depth() * 0.5D;
        // Only horizontal distance counts, and the radius is widened by half the larger side: 120
        // for a 30×20 site becomes 135, which is then compared squared against dx²+dz².
        int effective = radius + Math.max(job.width(), job.depth()) / 2;
        for (ServerPlayer player : level.m_6907_()) {
            double dx = player.m_20185_() - centerX; double dz = player.m_20189_() - centerZ;
            if (dx*dx + dz*dz <= (double) effective * effective) return true;
        }
        return false;
    }

    /**
     * Returns true on a spawn or when the slot's mob already exists; false makes tick end this
     * job's cycle.
     */
    private static boolean attemptSpawn(ServerLevel level, StructurePopulationSavedData.Job job, StructurePopulationProfiles.Profile profile, Random random, int occupant, long key) {
        UUID recordedId = StructureOccupantIdentity.uuid(level.m_46472_().m_135782_().toString(), job.profile().toString(), key, occupant);
        Entity recorded = level.m_8791_(recordedId);
        if (recorded != null) {
            CompoundTag tag = recorded.getPersistentData();
            // The slot counts as filled only if all three tags match; any other entity holding the
            // UUID blocks the slot rather than being replaced.
            if (tag.m_128454_(StructureOccupantIdentity.SITE_KEY) == key
                    && job.profile().toString().equals(tag.m_128461_(StructureOccupantIdentity.PROFILE_KEY))
                    && tag.m_128451_(StructureOccupantIdentity.SLOT_KEY) == occupant) return true;
            ZombieApocalypseMod.LOGGER.warn("ZA 60.37 duplicate UUID at site {} slot {}; not spawning", job.profile(), occupant);
            return false;
        }
        ResourceLocation entityId = profile.select(random);
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(entityId);
        if (type == null) return false;
        // One block is left out on every side and at the top and bottom: width 3 leaves only x+1,
        // and width 2 leaves nothing, so the slot fails.
        int minX = job.x() + 1; int maxX = job.x() + job.width() - 2;
        int minZ = job.z() + 1; int maxZ = job.z() + job.depth() - 2;
        int minY = job.y() + 1; int maxY = job.y() + job.height() - 2;
        if (maxX < minX || maxZ < minZ || maxY < minY) return false;
        Optional<BlockPos> assignedBed = profile.human() ? CampBedAnchorRegistry.findLoadedBed(level, job, occupant) : Optional.empty();
        // With a bed layout, a slot whose bed is not found fails outright instead of falling back
        // to random placement.
        if (profile.human() && CampBedAnchorRegistry.hasLayout(job.profile()) && assignedBed.isEmpty()) return false;
        // Sixteen fixed offsets around the bed: the four neighbours first, then distance 2, the
        // diagonals and distance 3. None is (0,0), so the bed block itself is never chosen.
        int[] bedX = new int[] {1,-1,0,0,2,-2,0,0,1,1,-1,-1,3,-3,0,0}; int[] bedZ = new int[] {0,0,1,-1,0,0,2,-2,1,-1,1,-1,0,0,3,-3};
        // With a bed, attempt % 16 walks the offsets three times over, skipping those outside the
        // interior; without a bed, each attempt draws a random interior column.
        for (int attempt = 0; attempt < 48; attempt++) {
            int px;
            int pz;
            if (assignedBed.isPresent()) { int offset = attempt % bedX.length; px = assignedBed.get().m_123341_() + bedX[offset]; pz = assignedBed.get().m_123343_() + bedZ[offset]; if (px < minX || px > maxX || pz < minZ || pz > maxZ) continue; }
            else { px = minX + random.nextInt(maxX - minX + 1); pz = minZ + random.nextInt(maxZ - minZ + 1); }
            int py;
            // Bed spawns use the bed's own y without the interior range check that the other two
            // cases apply.
            if (assignedBed.isPresent()) py = assignedBed.get().m_123342_();
            else if (!profile.floorOffsets().isEmpty()) {
                // Multi-floor sites take their y from floorSpawnY for this slot; a y outside the
                // interior skips the attempt.
                py = StructurePopulationPlacementPolicy.floorSpawnY(job.y(), profile.floorOffsets(), occupant);
                if (py < minY || py > maxY) continue; }
            else py = minY + random.nextInt(maxY - minY + 1);
            BlockPos pos = new BlockPos(px, py, pz);
            if (!level.m_46805_(pos) || !level.m_6857_().m_61937_(pos)) continue;
            // The spot, the block above and the block below must pass their block-state tests, and
            // the fluid test on the next line must hold, before anything is created.
            if (!level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_() || !level.m_8055_(pos.m_7495_()).m_280555_()) continue;
            if (!level.m_6425_(pos).m_76178_()) continue;
            // Any player whose m_20275_ value to the spot is below 144, or any living mob within 2
            // blocks of the block, rejects the spot.
            boolean tooClose = false;
            for (ServerPlayer player : level.m_6907_())
                if (player.m_20275_(px + 0.5D, py, pz + 0.5D) < 144.0D) { tooClose = true; break; }
            if (tooClose || !level.m_6443_(Mob.class, new AABB(pos).m_82400_(2.0D), LivingEntity::m_6084_).isEmpty()) continue;
            Entity created = type.m_20615_(level);
            // A type that does not produce a Mob cannot succeed on a later attempt, so the entity
            // is discarded and the slot fails at once.
            if (!(created instanceof Mob mob)) { if (created != null) created.m_146870_(); return false; }
            mob.m_7678_(px + 0.5D, py, pz + 0.5D, random.nextFloat() * 360.0F, 0.0F);
            if (!level.m_45786_(mob)) { mob.m_146870_(); continue; }
            try {
                // The slot UUID and the three tags are set before the mob is added, so the check
                // at the top of this method can recognise it later.
                mob.m_20084_(recordedId);
                CompoundTag mobTag = mob.getPersistentData();
                mobTag.m_128356_(StructureOccupantIdentity.SITE_KEY, key);
                mobTag.m_128359_(StructureOccupantIdentity.PROFILE_KEY, job.profile().toString());
                mobTag.m_128405_(StructureOccupantIdentity.SLOT_KEY, occupant);
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.STRUCTURE, null, null);
                if (mob instanceof HumanNpcEntity npc) {
                    npc.setFactionId(profile.faction().toString());
                    // Slot 0 takes the first role, and later slots cycle through the rest: with
                    // three roles, slots 1, 2, 3, 4 get roles 1, 2, 1, 2. A single role goes to
                    // everyone.
                    if (!profile.roles().isEmpty()) npc.setSquadRole(profile.roles().get(occupant == 0 || profile.roles().size() == 1 ? 0 : 1 + ((occupant - 1) % (profile.roles().size() - 1))));
                    // Every occupant of the site gets the same encounter UUID, which formSquad
                    // filters on.
                    UUID encounter = siteEncounter(level, job, key); npc.assignEncounter(encounter, job.profile().toString());
                    // The camp box runs from the origin to the inclusive far corner, with the
                    // spawn spot passed as the third position.
                    npc.routineController().bindCamp(npc, new BlockPos(job.x(), job.y(), job.z()),
                        new BlockPos(job.x()+job.width()-1, job.y()+job.height()-1, job.z()+job.depth()-1), pos);
                    HumanLoadoutManager.applySelected(npc);
                    HumanEquipmentManager.applySelected(npc);
                }
                mob.m_21530_();
                // If the level refuses the mob, it is discarded and the next spot is tried.
                if (!level.m_7967_(mob)) { mob.m_146870_(); continue; } return true;
            } catch (RuntimeException ex) { mob.m_146870_(); ZombieApocalypseMod.LOGGER.warn("ZA 60.29 site occupant spawn failed for {}", entityId, ex); continue; }
        }
        return false;
    }

    private static UUID siteEncounter(ServerLevel level, StructurePopulationSavedData.Job job, long key) {
        // The id is name-based on dimension, profile and key only, so formSquad recomputes the
        // same value without any stored state.
        return UUID.nameUUIDFromBytes((level.m_46472_().m_135782_()+":"+job.profile()+":"+key).getBytes(StandardCharsets.UTF_8));
    }

    private static void formSquad(ServerLevel level, StructurePopulationSavedData.Job job, StructurePopulationProfiles.Profile profile, long key) {
        UUID id = siteEncounter(level, job, key);
        AABB box = new AABB(job.x(), job.y(), job.z(), job.x()+job.width(), job.y()+job.height(), job.z()+job.depth());
        List<HumanNpcEntity> members = level.m_6443_(HumanNpcEntity.class, box,
            npc -> npc.m_6084_() && !npc.inSquad() && id.equals(npc.encounterId()));
        // With fewer than two eligible NPCs nothing changes, and repairLoadedSquads may try again
        // later.
        if (members.size() < 2) return;
        // List.sort is stable, so leaders move to the front and the rest keep query order.
        members.sort(Comparator.comparingInt(npc -> npc.squadRole() == SquadRole.LEADER ? 0 : 1));
        // The group size is the configured maximum, but never below 2.
        int size = Math.max(2, ApocalypseConfig.VALUES.humanSquadMaxMembers.get());
        // Members are cut into consecutive groups: 7 members with size 3 give [0,3) and [3,6),
        // leaving the seventh unsquadded, while size 4 gives [0,4) and [4,7).
        for (int i = 0; i + 1 < members.size(); i += size) {
            int end = Math.min(members.size(), i + size); if (end - i >= 2) HumanSquadService.createExact(members.subList(i, end), profile.roles());
        }
    }
}
