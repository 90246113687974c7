/*
 * Decides on a periodic server pass whether to spawn a group of human NPCs near some players, then
 * spawns it. tick takes a rotating slice of eligible players and hands each to evaluate. evaluate
 * runs a chain of gates: dimension, per-player cooldown, performance state, global and local
 * population caps, nearby infected, a random roll, definition choice, anchor search, and a
 * persistent region quota and cooldown; it then calls spawnGroup. forceSpawn goes through the same
 * path, skipping every gate guarded by the forced flag and recording no region or player cooldown.
 * Per-server counters and the player cursor sit in a weak map, and diagnostics reads them
 * alongside the saved region data.
 */
package com.obvalor.zombieapocalypse.human.encounter;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentManager;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionManager;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;
import com.obvalor.zombieapocalypse.performance.AdaptiveLoadPolicy;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Spawns data-defined human encounters using loaded chunks, performance state, local
 * population limits, persistent per-region quotas and fairness cooldowns.
 */
public final class HumanEncounterManager {
	/**
	 * Persistent-data key on each player holding the game time before which that player gets no
	 * unforced encounter.
	 */
	private static final String PLAYER_NEXT_ENCOUNTER = "ZombieApocalypseHumanEncounterNext";
	/**
	 * Counters per server with weak keys, so an entry can be collected with its server; every map
	 * access below is done inside synchronized(STATS).
	 */
	private static final Map<MinecraftServer, RuntimeStats> STATS = new WeakHashMap<>();

	private HumanEncounterManager() {
	}

	/**
	 * Acts only when game time is a multiple of the interval, which is the configured base (at
	 * least 20 ticks) times the governor's cadence multiplier (at least 1); e.g. base 200 and
	 * cadence 3 gives a pass every 600 ticks. Because it tests the modulus, it has to be called on
	 * every tick or passes are skipped.
	 */
	public static void tick(MinecraftServer server) {
		if (server == null || !ApocalypseGameRules.humanEncountersEnabled()) {
			return;
		}

		ServerLevel level = server.m_129783_();
		long now = level.m_46467_();
		int baseInterval = Math.max(20,
				ApocalypseConfig.VALUES.humanEncounterTickIntervalTicks.get());
		int cadence = Math.max(1, PerformanceGovernor.globalCadenceMultiplier(
				server, AdaptiveSubsystemPolicy.Domain.HUMAN_AI));
		long interval = (long) baseInterval * cadence;
		if (now % interval != 0L) {
			return;
		}

		RuntimeStats stats = stats(server);
		stats.passes++;
		int maxPlayers = Math.max(1, ApocalypseConfig.VALUES.humanEncounterPlayersPerPass.get());
		// Sorting by UUID gives the same order on each pass while the player set is unchanged,
		// which lets the stored cursor rotate fairly through players.
		List<ServerPlayer> players = server.m_6846_().m_11314_().stream()
				.filter(player -> player.m_6084_() && !player.m_5833_()
						&& !PlayerApocalypseRules.isHarmless(player))
				.sorted(Comparator.comparing(Entity::m_20148_))
				.toList();
		if (players.isEmpty()) {
			return;
		}

		// floorMod keeps a stale cursor in range after players leave; e.g. 5 players, cursor 4 and
		// 2 checks per pass evaluate players 4 and 0, and the cursor becomes 1.
		int start = Math.floorMod(stats.playerCursor, players.size());
		int checks = Math.min(maxPlayers, players.size());
		for (int i = 0; i < checks; i++) {
			ServerPlayer player = players.get((start + i) % players.size());
			evaluate(player, stats, false, null);
		}
		stats.playerCursor = (start + checks) % players.size();
	}

	/**
	 * Skips the gates that check the forced flag and uses the given type without eligibility
	 * checks, but can still fail for lack of an anchor, an unknown faction or too few successful
	 * spawns.
	 */
	public static SpawnResult forceSpawn(ServerPlayer player, HumanEncounterDefinition type) {
		if (player == null || type == null) {
			return SpawnResult.failed("missing player/type");
		}
		return evaluate(player, stats(player.m_20194_()), true, type);
	}

	/**
	 * Each rejection increments exactly one counter and returns a failed result with a short
	 * reason. Only a full success writes the region record and the player's next-encounter time,
	 * so a rejected pass consumes no quota.
	 */
	private static SpawnResult evaluate(
			ServerPlayer player,
			RuntimeStats stats,
			boolean forced,
			@Nullable HumanEncounterDefinition forcedType) {
		ServerLevel level = player.m_284548_();
		long now = level.m_46467_();
		stats.evaluations++;

		if (!forced && ApocalypseConfig.VALUES.humanEncounterOverworldOnly.get()
				&& level.m_46472_() != Level.f_46428_) {
			return SpawnResult.failed("non-overworld dimension");
		}

		if (!forced) {
			// A stored time further ahead than the longest possible cooldown plus 200 ticks of
			// slack is removed and treated as no cooldown; e.g. 300 s base and 60 s jitter allow
			// at most now + 7400 ticks.
			long next = player.getPersistentData().m_128454_(PLAYER_NEXT_ENCOUNTER);
			long maximumExpected = (ApocalypseConfig.VALUES.humanEncounterPlayerCooldownSeconds.get()
					+ ApocalypseConfig.VALUES.humanEncounterPlayerCooldownJitterSeconds.get()) * 20L + 200L;
			if (next > now + maximumExpected) {
				player.getPersistentData().m_128473_(PLAYER_NEXT_ENCOUNTER);
				next = 0L;
			}
			if (next > now) {
				stats.cooldownRejects++;
				return SpawnResult.failed("player cooldown");
			}
		}

		// STRESSED or EMERGENCY blocks unforced spawns outright; BUSY only halves the chance
		// further down.
		AdaptiveLoadPolicy.State performance = PerformanceGovernor.domainState(
				level, AdaptiveSubsystemPolicy.Domain.HUMAN_AI);
		if (!forced && (performance == AdaptiveLoadPolicy.State.STRESSED
				|| performance == AdaptiveLoadPolicy.State.EMERGENCY)) {
			stats.performanceRejects++;
			return SpawnResult.failed("performance "
					+ performance.name().toLowerCase(Locale.ROOT));
		}

		// Both counts are taken even when forced, though only unforced runs use them for the caps
		// and for the room limit.
		int globalHumans = loadedHumanCount(level);
		if (!forced && globalHumans >= ApocalypseConfig.VALUES.humanEncounterGlobalLoadedCap.get()) {
			stats.capRejects++;
			return SpawnResult.failed("global human cap");
		}

		double localRadius = ApocalypseConfig.VALUES.humanEncounterLocalCapRadius.get();
		int localHumans = level.m_6443_(
				HumanNpcEntity.class, player.m_20191_().m_82400_(localRadius), LivingEntity::m_6084_).size();
		if (!forced && localHumans >= ApocalypseConfig.VALUES.humanEncounterLocalLoadedCap.get()) {
			stats.capRejects++;
			return SpawnResult.failed("local human cap");
		}

		int regionSize = ApocalypseConfig.VALUES.humanEncounterRegionSizeChunks.get();
		HumanEncounterSavedData data = HumanEncounterSavedData.get(level);
		// Threat is normalised against the configured maximum (floored at 1 to avoid dividing by
		// zero) and clamped above at 1.
		double threatMax = Math.max(1.0, ApocalypseConfig.VALUES.maxLocalThreat.get());
		double threat = Math.min(1.0, LocalThreatManager.get(level)
				.getThreat(level, player.m_20183_()) / threatMax);
		// Infected are counted in a box grown by 56 blocks around the player's bounding box.
		int nearbyInfected = level.m_6443_(
				AbstractInfected.class,
				player.m_20191_().m_82400_(56.0), LivingEntity::m_6084_).size();

		if (!forced && nearbyInfected > ApocalypseConfig.VALUES.humanEncounterMaxNearbyInfected.get()) {
			stats.dangerRejects++;
			return SpawnResult.failed("too many nearby infected");
		}

		double chance = ApocalypseConfig.VALUES.humanEncounterChancePerPass.get();
		// Higher threat lowers the chance; e.g. configured 0.2 at threat 0.5 gives 0.2 × 0.8 =
		// 0.16, and BUSY halves that to 0.08. Forced runs compute the chance but never roll it.
		chance *= Math.max(0.35, 1.0 - threat * 0.40);
		if (performance == AdaptiveLoadPolicy.State.BUSY) {
			chance *= 0.50;
		}
		if (!forced && level.f_46441_.m_188500_() >= chance) {
			stats.chanceRejects++;
			return SpawnResult.failed("chance");
		}

		HumanEncounterDefinition type = forcedType == null
				? selectType(level, threat, nearbyInfected)
				: forcedType;
		if (type == null) {
			stats.definitionRejects++;
			return SpawnResult.failed("no eligible encounter definition");
		}

		BlockPos anchor = findAnchor(player, type);
		if (anchor == null) {
			stats.positionRejects++;
			return SpawnResult.failed("no loaded safe anchor");
		}

		HumanEncounterSavedData.RegionCell cell = data.get(anchor, regionSize);
		int regionCap = ApocalypseConfig.VALUES.humanEncounterMaxPerRegion.get();
		if (!forced && cell.encounters() >= regionCap) {
			stats.regionRejects++;
			return SpawnResult.failed("region exhausted");
		}
		long regionCooldown = ApocalypseConfig.VALUES.humanEncounterRegionCooldownSeconds.get() * 20L;
		// A lastSpawn of 0 means the region has not spawned yet, so the cooldown does not apply.
		if (!forced && cell.lastSpawn() > 0L && now - cell.lastSpawn() < regionCooldown) {
			stats.regionRejects++;
			return SpawnResult.failed("region cooldown");
		}

		// Picks a member count between minMembers and maxMembers inclusive.
		int requested = type.minMembers()
				+ level.f_46441_.m_188503_(type.maxMembers() - type.minMembers() + 1);
		// Unforced groups shrink to the remaining space under both caps; e.g. 5 requested, global
		// cap 40 with 38 loaded, local cap 8 with 3 loaded gives room 2, which fails if minMembers
		// is 3.
		int room = forced ? requested : Math.min(requested, Math.min(
				ApocalypseConfig.VALUES.humanEncounterGlobalLoadedCap.get() - globalHumans,
				ApocalypseConfig.VALUES.humanEncounterLocalLoadedCap.get() - localHumans));
		if (room < type.minMembers()) {
			stats.capRejects++;
			return SpawnResult.failed("not enough population room");
		}

		// spawnGroup may place fewer members than requested, so later counts use result.spawned().
		SpawnResult result = spawnGroup(level, anchor, type, room);
		if (!result.success()) {
			stats.spawnFailures++;
			return result;
		}

		stats.spawnedEncounters++;
		stats.spawnedHumans += result.spawned();
		// Survivor activity and the per-type count are recorded for forced spawns as well as
		// unforced ones.
		EmergentWorldEventManager.recordSurvivorActivity(level, anchor, result.spawned());
		stats.byType.merge(type.id(), 1L, Long::sum);
		if (!forced) {
			data.record(anchor, regionSize, now);
		}
		if (!forced) {
			long baseCooldown = ApocalypseConfig.VALUES.humanEncounterPlayerCooldownSeconds.get() * 20L;
			long jitter = Math.max(0L,
					ApocalypseConfig.VALUES.humanEncounterPlayerCooldownJitterSeconds.get() * 20L);
			// Adds a jitter of 0 to jitter ticks inclusive; floorMod keeps the result non-negative
			// when the random long is negative.
			long extra = jitter <= 0L ? 0L : Math.floorMod(level.f_46441_.m_188505_(), jitter + 1L);
			player.getPersistentData().m_128356_(PLAYER_NEXT_ENCOUNTER, now + baseCooldown + extra);
		}
		return result;
	}

	@Nullable
	private static HumanEncounterDefinition selectType(ServerLevel level, double threat, int nearbyInfected) {
		ResourceLocation dimension = level.m_46472_().m_135782_();
		boolean night = level.m_46462_();
		List<HumanEncounterDefinition> candidates = HumanEncounterDefinitionManager.definitions().stream()
				.filter(value -> value.eligible(dimension, night, threat, nearbyInfected))
				.filter(value -> effectiveSelectionWeight(level, value, night, threat, nearbyInfected) > 0.0)
				.toList();
		if (candidates.isEmpty()) {
			return null;
		}
		double total = candidates.stream()
				.mapToDouble(value -> effectiveSelectionWeight(level, value, night, threat, nearbyInfected))
				.sum();
		if (total <= 0.0) {
			return null;
		}
		double roll = level.f_46441_.m_188500_() * total;
		for (HumanEncounterDefinition candidate : candidates) {
			roll -= effectiveSelectionWeight(level, candidate, night, threat, nearbyInfected);
			if (roll <= 0.0) {
				return candidate;
			}
		}
		return candidates.get(candidates.size() - 1);
	}

	private static double effectiveSelectionWeight(
			ServerLevel level,
			HumanEncounterDefinition value,
			boolean night,
			double threat,
			int nearbyInfected) {
		// Delegates entirely to the definition's own weighting for the current night, threat and
		// infected count.
		return value.selectionWeight(night, threat, nearbyInfected);
	}

	@Nullable
	private static BlockPos findAnchor(ServerPlayer player, HumanEncounterDefinition type) {
		ServerLevel level = player.m_284548_();
		RandomSource random = level.f_46441_;
		int minDistance = type.effectiveSpawnDistanceMin(
				ApocalypseConfig.VALUES.humanEncounterSpawnDistanceMin.get());
		int maxDistance = type.effectiveSpawnDistanceMax(
				ApocalypseConfig.VALUES.humanEncounterSpawnDistanceMax.get(), minDistance);
		Vec3 look = player.m_20154_();
		Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
		if (horizontalLook.m_82556_() < 1.0E-5) {
			horizontalLook = new Vec3(0.0, 0.0, 1.0);
		} else {
			horizontalLook = horizontalLook.m_82541_();
		}

		int attempts = Math.max(4, ApocalypseConfig.VALUES.humanEncounterPositionAttempts.get());
		for (int attempt = 0; attempt < attempts; attempt++) {
			double angle;
			if (type.ambush()) {
				double behind = Math.atan2(-horizontalLook.f_82481_, -horizontalLook.f_82479_);
				angle = behind + (random.m_188500_() - 0.5) * Math.PI * 0.85;
			} else {
				angle = random.m_188500_() * Math.PI * 2.0;
			}
			// The width is floored at 1, so equal min and max distances still spread points over
			// min to min + 1.
			double distance = minDistance + random.m_188500_()
					* Math.max(1.0, maxDistance - minDistance);
			int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
			int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
			BlockPos probe = new BlockPos(x, player.m_20183_().m_123342_(), z);
			// The column at the player's height must pass this check before the heightmap is read;
			// failing columns are skipped.
			if (!level.m_46805_(probe)) {
				continue;
			}
			int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos pos = new BlockPos(x, y, z);
			// The anchor is the surface position from the heightmap. It is rejected when outside
			// the world border, when there is fluid at it or below it, when the block below fails
			// the solidity test, or when the feet or head block has a non-empty collision shape,
			// so two blocks of clearance are needed.
			if (!level.m_6857_().m_61937_(pos)
					|| !level.m_46805_(pos)
					|| !level.m_6425_(pos).m_76178_()
					|| !level.m_6425_(pos.m_7495_()).m_76178_()
					|| !level.m_8055_(pos.m_7495_()).m_280555_()
					|| !level.m_8055_(pos).m_60812_(level, pos).m_83281_()
					|| !level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) {
				continue;
			}

			Vec3 fromPlayer = Vec3.m_82512_(pos).m_82546_(player.m_20182_());
			Vec3 horizontal = new Vec3(fromPlayer.f_82479_, 0.0, fromPlayer.f_82481_);
			if (horizontal.m_82556_() > 1.0E-5) {
				// A dot product above maxFrontDot is rejected, keeping spawns out of the area in
				// front of the player; e.g. 0.5 rejects anything within 60° of the look direction.
				// A point directly above or below skips this test.
				double dot = horizontal.m_82541_().m_82526_(horizontalLook);
				if (dot > type.maxFrontDot()) {
					continue;
				}
			}

			boolean tooCloseToAnyPlayer = false;
			// No player may be closer than max(16, 0.7 × minDistance); e.g. minDistance 48 gives
			// 33.6 blocks, compared as squared distance.
			double minOther = Math.max(16.0, minDistance * 0.70);
			for (ServerPlayer other : level.m_6907_()) {
				if (other.m_20238_(Vec3.m_82512_(pos)) < minOther * minOther) {
					tooCloseToAnyPlayer = true;
					break;
				}
			}
			if (tooCloseToAnyPlayer) {
				continue;
			}

			// Reject anchors already occupied by a nearby survivor group.
			if (!level.m_6443_(
					HumanNpcEntity.class,
					new AABB(pos).m_82400_(Math.max(20.0,
							ApocalypseConfig.VALUES.humanSquadRecruitRadius.get() + 4.0)),
					LivingEntity::m_6084_).isEmpty()) {
				continue;
			}
			return pos;
		}
		return null;
	}

	/**
	 * Fails before creating any entity if the faction is unknown. Places member 0 on the anchor
	 * and the rest around it, each on its own surface height, discarding any that fail. If fewer
	 * than minMembers remain, all placed members are discarded and the encounter fails.
	 */
	private static SpawnResult spawnGroup(
			ServerLevel level,
			BlockPos anchor,
			HumanEncounterDefinition type,
			int requested) {
		UUID encounterId = UUID.randomUUID();
		List<HumanNpcEntity> spawned = new ArrayList<>();
		ResourceLocation faction = type.faction();
		if (HumanFactionManager.get(faction) == null) {
			return SpawnResult.failed("encounter references unknown faction " + faction);
		}
		RandomSource random = level.f_46441_;

		for (int i = 0; i < requested; i++) {
			var npc = ModEntities.HUMAN_NPC.get().m_20615_(level);
			if (npc == null) {
				continue;
			}
			double angle = (Math.PI * 2.0 * i / Math.max(1, requested))
					+ random.m_188500_() * 0.35;
			// Angles are spread evenly plus up to 0.35 rad of jitter; odd indices sit 2.5 blocks
			// out, even ones 1.6. E.g. with 4 members: i=1 at about π/2 and 2.5, i=2 at about π
			// and 1.6, i=3 at about 3π/2 and 2.5.
			double radius = i == 0 ? 0.0 : 1.6 + (i % 2) * 0.9;
			int x = anchor.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
			int z = anchor.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
			BlockPos probe = new BlockPos(x, anchor.m_123342_(), z);
			if (!level.m_46805_(probe)) {
				npc.m_146870_();
				continue;
			}
			int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
			BlockPos pos = new BlockPos(x, y, z);
			if (!level.m_6425_(pos).m_76178_()
					|| !level.m_6425_(pos.m_7495_()).m_76178_()
					|| !level.m_8055_(pos.m_7495_()).m_280555_()) {
				npc.m_146870_();
				continue;
			}
			npc.m_7678_(x + 0.5, y, z + 0.5, random.m_188501_() * 360.0f, 0.0f);
			if (!level.m_45786_(npc)) {
				npc.m_146870_();
				continue;
			}
			npc.m_6518_(level, level.m_6436_(pos),
					MobSpawnType.EVENT, null, null);
			npc.setFactionId(faction.toString());
			// Roles are indexed by slot, not by successful spawns, so a failed slot's role is
			// skipped, and slots past the role list get none.
			if (i < type.roles().size()) {
				npc.setSquadRole(type.roles().get(i));
			}
			npc.assignEncounter(encounterId, type.id().toString());
			HumanLoadoutManager.applySelected(npc);
			HumanEquipmentManager.applySelected(npc);
			// An NPC is only added to spawned after this succeeds; otherwise it is discarded like
			// the other failures.
			if (!level.m_7967_(npc)) {
				npc.m_146870_();
				continue;
			}
			spawned.add(npc);
		}

		if (spawned.size() < type.minMembers()) {
			for (HumanNpcEntity npc : spawned) {
				npc.m_146870_();
			}
			return SpawnResult.failed("only " + spawned.size() + "/" + type.minMembers()
					+ " safe spawns");
		}

		// Squads need at least two members. If creation fails, each member's squad is cleared and
		// loadout and equipment are reapplied, but the encounter still counts as a success.
		if (type.squad() && spawned.size() >= 2) {
			HumanSquadService.CreateResult squad = HumanSquadService.createExact(spawned, type.roles());
			if (!squad.success()) {
				for (HumanNpcEntity npc : spawned) {
					npc.clearSquad();
					HumanLoadoutManager.applySelected(npc);
					HumanEquipmentManager.applySelected(npc);
				}
			}
		}
		return new SpawnResult(true, type, spawned.size(), encounterId, anchor, "spawned");
	}

	/**
	 * Scans every entity the level iterates and counts living human NPCs, on every evaluation.
	 */
	private static int loadedHumanCount(ServerLevel level) {
		int count = 0;
		for (Entity entity : level.m_8583_()) {
			if (entity instanceof HumanNpcEntity npc && npc.m_6084_()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Builds a one-line status string; calling it creates an empty stats entry for the server if
	 * none exists.
	 */
	public static String diagnostics(ServerLevel level, BlockPos pos) {
		MinecraftServer server = level.m_7654_();
		RuntimeStats stats = stats(server);
		int regionSize = ApocalypseConfig.VALUES.humanEncounterRegionSizeChunks.get();
		HumanEncounterSavedData data = HumanEncounterSavedData.get(level);
		HumanEncounterSavedData.RegionCell region = data.get(pos, regionSize);
		return "loaded=" + loadedHumanCount(level)
				+ " region=" + region.encounters() + "/"
				+ ApocalypseConfig.VALUES.humanEncounterMaxPerRegion.get()
				+ " trackedRegions=" + data.trackedRegions()
				+ " passes=" + stats.passes
				+ " eval=" + stats.evaluations
				+ " spawned=" + stats.spawnedEncounters + "/" + stats.spawnedHumans
				+ " rejects[cooldown=" + stats.cooldownRejects
				+ ",cap=" + stats.capRejects
				+ ",region=" + stats.regionRejects
				+ ",danger=" + stats.dangerRejects
				+ ",perf=" + stats.performanceRejects
				+ ",chance=" + stats.chanceRejects
				+ ",pos=" + stats.positionRejects
				+ ",spawn=" + stats.spawnFailures
				+ ",definition=" + stats.definitionRejects + "]"
				+ " data[" + HumanEncounterDefinitionManager.diagnostics() + "]"
				+ " types=" + stats.typeSummary();
	}

	/**
	 * Clears the saved cell containing pos under the current region size; a different size maps
	 * the same position to a different cell.
	 */
	public static boolean clearRegion(ServerLevel level, BlockPos pos) {
		return HumanEncounterSavedData.get(level).clear(
				pos, ApocalypseConfig.VALUES.humanEncounterRegionSizeChunks.get());
	}

	/**
	 * Drops counters and player cursors for every server.
	 */
	public static void clearRuntime() {
		synchronized (STATS) {
			STATS.clear();
		}
	}

	private static RuntimeStats stats(MinecraftServer server) {
		synchronized (STATS) {
			return STATS.computeIfAbsent(server, ignored -> new RuntimeStats());
		}
	}

	/**
	 * Failed results carry only the detail string, with zero spawned and null type, id and anchor.
	 */
	public record SpawnResult(
			boolean success,
			@Nullable HumanEncounterDefinition type,
			int spawned,
			@Nullable UUID encounterId,
			@Nullable BlockPos anchor,
			String detail) {
		static SpawnResult failed(String detail) {
			return new SpawnResult(false, null, 0, null, null, detail);
		}
	}

	/**
	 * Plain counters with no lock of their own; only getting them from the map is synchronized.
	 */
	private static final class RuntimeStats {
		private long passes;
		private long evaluations;
		private long spawnedEncounters;
		private long spawnedHumans;
		private long cooldownRejects;
		private long capRejects;
		private long regionRejects;
		private long dangerRejects;
		private long performanceRejects;
		private long chanceRejects;
		private long positionRejects;
		private long spawnFailures;
		private long definitionRejects;
		/**
		 * Index into the UUID-sorted player list where the next pass starts.
		 */
		private int playerCursor;
		private final Map<ResourceLocation, Long> byType = new LinkedHashMap<>();

		/**
		 * Lists type=count pairs sorted by id string, leaving out non-positive counts; returns
		 * "none" when nothing is left.
		 */
		private String typeSummary() {
			if (byType.isEmpty()) {
				return "none";
			}
			StringBuilder builder = new StringBuilder();
			byType.entrySet().stream()
					.sorted(Map.Entry.comparingByKey(Comparator.comparing(ResourceLocation::toString)))
					.forEach(entry -> {
						if (entry.getValue() <= 0L) {
							return;
						}
						if (builder.length() > 0) {
							builder.append(',');
						}
						builder.append(entry.getKey()).append('=').append(entry.getValue());
					});
			return builder.length() == 0 ? "none" : builder.toString();
		}
	}
}
