/*
 * Runs the infected population and horde logic for one server. Each server gets one instance,
 * created by get. Its tick method runs, at a configured interval, a fixed sequence of steps: raise
 * local threat around players, advance loaded hordes, collapse distant hordes into roaming
 * records, tick roaming hordes, spawn queued bodies, roll for a horde event and run a background
 * population pass. Scheduling paths never spawn directly. They append PendingGroup reservations,
 * which processPending later spawns one body at a time while it rechecks caps, game rules and
 * population reserves. Loaded hordes live in a map keyed by horde UUID, and the siege, weak-point
 * and breach coordinators are cleared whenever a horde leaves that map.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.apocalypse.ApocalypseManager;
import com.obvalor.zombieapocalypse.apocalypse.ApocalypseSavedData;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.config.ConfigSafetyPolicy;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.crisis.CrisisEventManager;
import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.entity.ai.InfectedPerformanceManager;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.migration.HordeTrailSavedData;
import com.obvalor.zombieapocalypse.migration.MigrationCorridorSavedData;
import com.obvalor.zombieapocalypse.performance.PerformanceProfiler;
import com.obvalor.zombieapocalypse.siege.HordeBreachCoordinator;
import com.obvalor.zombieapocalypse.siege.SiegeCoordinator;
import com.obvalor.zombieapocalypse.siege.SiegeSnapshot;
import com.obvalor.zombieapocalypse.siege.SiegeState;
import com.obvalor.zombieapocalypse.siege.WeakPointCoordinator;
import com.obvalor.zombieapocalypse.territory.TerritorialDynamicsManager;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Instances are only created through get. All horde, queue and cooldown bookkeeping lives in
 * instance fields, so it is discarded when stop drops the instance.
 */
public final class ZombieDirector {

    /**
     * Weak keys mean this map alone does not keep a server reachable. Access goes only through the
     * synchronized static get and stop.
     */
    private static final Map<MinecraftServer, ZombieDirector> INSTANCES = new WeakHashMap<>();
    private final MinecraftServer server;
    /**
     * Loaded horde groups keyed by horde id. The same id can also appear on pending entries and in
     * RoamingHordeSavedData records. Each path that removes an entry here also clears that id in
     * the siege, weak-point and breach coordinators.
     */
    private final Map<UUID, HordeGroup> hordes = new HashMap<>();
    private final SiegeCoordinator siegeCoordinator = new SiegeCoordinator();
    private final WeakPointCoordinator weakPointCoordinator = new WeakPointCoordinator();
    private final HordeBreachCoordinator breachCoordinator = new HordeBreachCoordinator();
    /**
     * FIFO of spawn reservations. processPending always works on the head, drops finished or
     * invalid groups, and requeues a failed group at the tail.
     */
    private final ArrayDeque<PendingGroup> pending = new ArrayDeque<>();
    /**
     * Per-player game time before which the population pass will not pick that player. Join grace
     * raises it, scheduling a group sets it, and repairPlayerCooldown clamps it.
     */
    private final Map<UUID, Long> nextNormalPressureAt = new HashMap<>();
    /**
     * Per-player game time before which screamer reinforcements toward that player are refused.
     */
    private final Map<UUID, Long> nextScreamerReinforcementAt = new HashMap<>();
    /**
     * Time of the next decision pass, on the same clock that tick reads as now.
     */
    private long nextDirectorTick;
    /**
     * Short status label used for diagnostics. Whichever step last sets it wins, so it reflects
     * only the most recent outcome.
     */
    private String state = "idle";
    private double lastLocalThreat;
    private String lastDecision = "none";
    private String lastTargetPlayer = "none";
    private int lastScheduledAmount;
    /**
     * Can be null, either before any scheduling or after a roaming seed, which clears it.
     */
    private BlockPos lastScheduledOrigin;

    private ZombieDirector(MinecraftServer server) {
        this.server = server;
    }

    public static synchronized ZombieDirector get(MinecraftServer server) {
        // Creates the director lazily. Repeated calls return the same instance until stop removes
        // it.
        return INSTANCES.computeIfAbsent(server, ZombieDirector::new);
    }

    public static synchronized void stop(MinecraftServer server) {
        // After this, the next get builds a fresh director with empty hordes, queue and cooldowns.
        INSTANCES.remove(server);
    }

    public String state() {
        return state;
    }

    public int activeHordes() {
        // Builds the union of loaded horde ids and, when persistent hordes are on, roaming record
        // ids from every level. The set means a horde that is both loaded and recorded counts
        // once.
        HashSet<UUID> ids = new HashSet<>(hordes.keySet());
        if (ApocalypseGameRules.persistentHordesEnabled()) {
            for (ServerLevel level : server.m_129785_()) {
                for (RoamingHordeRecord record : RoamingHordeSavedData.get(level).all()) {
                    ids.add(record.id());
                }
            }
        }
        return ids.size();
    }

    public int pendingGroups() {
        return pending.size();
    }

    public boolean hasLoadedHorde(UUID id) {
        // Counts a horde as loaded if it has members, or if spawns are still queued under its id.
        // A horde that has been scheduled but has not spawned yet therefore counts.
        HordeGroup group = id == null ? null : hordes.get(id);
        return group != null && (!group.members().isEmpty()
                || pending.stream().anyMatch(p -> id.equals(p.hordeId)));
    }

    public int loadedHordeMemberCount(UUID id) {
        // Returns 0 for a null id or one that is not tracked.
        HordeGroup group = id == null ? null : hordes.get(id);
        return group == null ? 0 : group.members().size();
    }

    /**
     * Runtime-only role census used by diagnostics. It only resolves UUIDs
     * already tracked by the Director for one horde.
     */
    public String cooperativeRoleSummary(UUID id) {
        // Unknown horde, unavailable dimension, or no counted roles all give "-". Members that are
        // unloaded, dead, not AbstractInfected or without a role are skipped. The output has
        // lowercase name:count pairs joined by commas, for example "vanguard:3,breacher:1".
        HordeGroup group = id == null ? null : hordes.get(id);
        if (group == null) return "-";
        ServerLevel level = server.m_129880_(group.dimension());
        if (level == null) return "-";
        EnumMap<HordeRole, Integer> counts = new EnumMap<>(HordeRole.class);
        for (UUID memberId : group.members()) {
            if (!(level.m_8791_(memberId) instanceof AbstractInfected infected) || !infected.m_6084_()) continue;
            HordeRole role = infected.cooperativeHordeRole();
            if (role != null) counts.merge(role, 1, Integer::sum);
        }
        if (counts.isEmpty()) return "-";
        StringBuilder out = new StringBuilder();
        // Walking HordeRole.values() keeps the output in enum declaration order and skips roles
        // with a zero count.
        for (HordeRole role : HordeRole.values()) {
            int count = counts.getOrDefault(role, 0);
            if (count <= 0) continue;
            if (!out.isEmpty()) out.append(',');
            out.append(role.name().toLowerCase(Locale.ROOT)).append(':').append(count);
        }
        return out.toString();
    }

    public SiegeState siegeState(UUID id) {
        return siegeCoordinator.state(id);
    }

    public SiegeSnapshot siegeSnapshot(UUID id) {
        return siegeCoordinator.snapshot(id);
    }

    public String breachSummary(UUID id) {
        return breachCoordinator.summary(id);
    }

    public String weakPointSummary(UUID id) {
        return weakPointCoordinator.summary(id);
    }

    @Nullable
    public BlockPos siegePressurePoint(UUID hordeId, UUID memberId, HordeRole role) {
        WeakPointCoordinator.Selection weakPoints = weakPointCoordinator.selection(hordeId);
        // Example: with a configured share of 0.60, vanguards and breachers get 0.74. A share of
        // 0.85 would rise to 0.99 but is capped at 0.92. Every other role keeps the configured
        // share.
        double share = ApocalypseConfig.VALUES.siegeWeakPointPrimaryShare.get();
        if (role == HordeRole.VANGUARD || role == HordeRole.BREACHER) {
            // Vanguards and breachers lean harder on the primary weak point.
            share = Math.min(0.92D, share + 0.14D);
        }
        // The selection turns the member id and share into a concrete block. Its result may be
        // null, which this method passes on.
        return weakPoints.pressurePointFor(memberId, share);
    }

    /**
     * True only when a horde in SIEGE has a freshly observed target within
     * 14 blocks of the player.
     */
    public boolean isPlayerAtActiveSiege(ServerPlayer player) {
        if (player == null) return false;
        BlockPos playerPos = player.m_20183_();
        for (HordeGroup group : hordes.values()) {
            // Only hordes tracked in the player's own dimension are considered.
            if (!group.dimension().equals(player.m_284548_().m_46472_())) continue;
            SiegeSnapshot snapshot = siegeCoordinator.snapshot(group.id());
            if (snapshot.state() != SiegeState.SIEGE || snapshot.target() == null) continue;
            // The configured seconds are converted to ticks. For example, 10 seconds gives a
            // 200-tick window in which the siege target must have been observed.
            long evidenceWindow = ApocalypseConfig.VALUES.siegeTargetEvidenceSeconds.get() * 20L;
            if (!snapshot.hasFreshObservedTarget(player.m_284548_().m_46467_(), evidenceWindow)) continue;
            // Squared distance of 14 blocks.
            if (snapshot.target().m_123331_(playerPos) <= 196.0D) return true;
        }
        return false;
    }

    /**
     * Delegates brute wall work to the horde-level breach coordinator, aimed
     * at the brute's current weak-point pressure point.
     */
    public HordeBreachCoordinator.Attempt tickBruteBreaching(ServerLevel level, BruteEntity brute) {
        // A brute that does not belong to a horde never breaches through this path.
        if (level == null || brute == null || brute.hordeId() == null) {
            return HordeBreachCoordinator.Attempt.NONE;
        }
        UUID hordeId = brute.hordeId();
        WeakPointCoordinator.Selection weakPoints = weakPointCoordinator.selection(hordeId);
        // Brutes always get the same boost that siegePressurePoint gives vanguards and breachers,
        // whatever role they hold. For example, 0.70 becomes 0.84.
        double primaryShare = Math.min(0.92D,
                ApocalypseConfig.VALUES.siegeWeakPointPrimaryShare.get() + 0.14D);
        BlockPos pressurePoint = weakPoints.pressurePointFor(brute.m_20148_(), primaryShare);
        // The breach coordinator receives the current siege snapshot together with the chosen
        // point, and decides the attempt from both.
        return breachCoordinator.tickBrute(level, brute, siegeCoordinator.snapshot(hordeId), pressurePoint);
    }

    public void reportSiegeNavigationSample(ServerLevel level, AbstractInfected infected, BlockPos target,
                                            boolean stagnant, boolean hardPathFailure) {
        // Forwarded unchanged so the siege coordinator can judge pathing trouble around its
        // target.
        siegeCoordinator.reportNavigationSample(level, infected, target, stagnant, hardPathFailure);
    }

    public void unregisterHordeMember(ServerLevel level, AbstractInfected infected) {
        if (level == null || infected == null) return;
        UUID id = infected.hordeId();
        if (id == null) return;
        HordeGroup group = hordes.get(id);
        // Ignores a member whose horde is tracked in another dimension, so that group is left
        // untouched.
        if (group == null || !group.dimension().equals(level.m_46472_())) return;
        group.remove(infected.m_20148_());
        // The removed member may have been the leader, so a new one is elected if needed.
        group.chooseLeaderIfMissing();
        // The horde is torn down only when it has no members and nothing is queued under its id.
        // Its saved record is deleted only if its population is used up, so a record with bodies
        // left keeps the horde alive in abstract form.
        if (group.members().isEmpty() && pending.stream().noneMatch(p -> id.equals(p.hordeId))) {
            RoamingHordeSavedData saved = RoamingHordeSavedData.get(level);
            RoamingHordeRecord record = saved.get(id);
            if (record != null && record.population() <= 0) saved.remove(id);
            hordes.remove(id);
            siegeCoordinator.clear(id);
            weakPointCoordinator.clear(id);
            breachCoordinator.clearHorde(level, id);
        }
    }

    /**
     * Synchronizes only members known by the horde registry, moving the
     * record to the centre of its loaded, living members.
     */
    public boolean syncRoamingRecordFromLoaded(ServerLevel level,
                                               RoamingHordeRecord record,
                                               long now) {
        if (level == null || record == null) return false;
        HordeGroup group = hordes.get(record.id());
        // Refuses unknown hordes, hordes in another dimension, and hordes with no registered
        // members.
        if (group == null || !group.dimension().equals(level.m_46472_()) || group.members().isEmpty()) {
            return false;
        }

        double x = 0.0D;
        double z = 0.0D;
        int count = 0;
        // Averages x and z over loaded, living members only. For example, members at x 10 and x 30
        // put the record at x 20.
        for (UUID memberId : group.members()) {
            if (level.m_8791_(memberId) instanceof AbstractInfected infected && infected.m_6084_()) {
                x += infected.m_20185_();
                z += infected.m_20189_();
                count++;
            }
        }
        // If no member is loaded and alive, the record is left where it was.
        if (count <= 0) return false;

        // before and after are taken with the same height value, so the trail records only
        // horizontal movement.
        BlockPos before = record.approximatePos(level.m_5736_());
        record.setPosition(x / count, z / count, now);
        BlockPos after = record.approximatePos(level.m_5736_());
        // The passage weight is the larger of the stored population and the live count, so a
        // record whose population has been debited still leaves a trail weighted by the bodies
        // actually present.
        HordeTrailSavedData.get(level).recordPassage(level, before, after,
                Math.max(record.population(), count), record.id());
        return true;
    }

    public void redirectLoadedHordeForRetreat(UUID id, BlockPos target, long retreatUntil) {
        HordeGroup group = id == null ? null : hordes.get(id);
        if (group == null) return;
        // Point the whole horde at the retreat destination and keep it alive
        // until shortly after the retreat ends.
        group.updateTarget(target);
        // If the dimension is unavailable, only the group target changes. Retarget time, expiry
        // and members are left as they were.
        ServerLevel level = server.m_129880_(group.dimension());
        if (level == null) return;
        group.markRetarget(level.m_46467_());
        // Keeps the horde alive at least 2,400 ticks past retreatUntil. For example, retreatUntil
        // 10,000 gives 12,400. Math.max keeps an existing later expiry.
        group.extend(Math.max(group.expiresAt(), retreatUntil + 2_400L));
        // Unloaded or dead members are skipped but stay registered. The member list is copied
        // before it is walked.
        for (UUID memberId : new ArrayList<>(group.members())) {
            if (level.m_8791_(memberId) instanceof AbstractInfected infected && infected.m_6084_()) {
                infected.beginHordeRetreat(target, retreatUntil);
                infected.updateHordeExpiry(group.expiresAt());
            }
        }
    }

    public double lastLocalThreat() {
        return lastLocalThreat;
    }

    public String lastDecision() {
        return lastDecision;
    }

    public String lastTargetPlayer() {
        return lastTargetPlayer;
    }

    public int lastScheduledAmount() {
        return lastScheduledAmount;
    }

    public BlockPos lastScheduledOrigin() {
        return lastScheduledOrigin;
    }

    public void grantPressureGrace(ServerPlayer player) {
        // Grace seconds become ticks. For example, 60 seconds at game time 1,000 gives 2,200.
        long until = player.m_284548_().m_46467_()
                + ApocalypseConfig.VALUES.directorJoinGraceSeconds.get() * 20L;
        // Merging with max means a shorter grace can never cut an existing, longer cooldown.
        nextNormalPressureAt.merge(player.m_20148_(), until, (a, b) -> Math.max(a.longValue(), b.longValue()));
    }

    /**
     * Removes every Director cooldown tied to a player.
     */
    public void forgetPlayer(UUID playerId) {
        if (playerId == null) return;
        nextNormalPressureAt.remove(playerId);
        nextScreamerReinforcementAt.remove(playerId);
    }

    public void registerExistingInfected(AbstractInfected infected) {
        // Only entities in a server level that carry both a horde id and a target are
        // re-registered.
        if (!(infected.m_9236_() instanceof ServerLevel level)) return;
        UUID id = infected.hordeId();
        BlockPos target = infected.hordeTarget();
        if (id == null || target == null) return;
        long now = level.m_46467_();
        long entityExpiry = infected.hordeExpiresAt();
        if (entityExpiry <= 0L) {
            // A horde target without a deadline gets a fresh expiry instead
            // of keeping an immortal horde member.
            entityExpiry = now + 4_800L;
            infected.updateHordeExpiry(entityExpiry);
        }
        // A member whose horde has already expired leaves the horde instead of reviving it.
        if (now >= entityExpiry) {
            infected.clearHorde();
            return;
        }
        HordeGroup existing = hordes.get(id);
        // A horde id already tracked in another dimension is not duplicated. The entity is removed
        // from the old group and its horde data is cleared.
        if (existing != null && !existing.dimension().equals(level.m_46472_())) {
            ServerLevel previousLevel = server.m_129880_(existing.dimension());
            if (previousLevel != null) unregisterHordeMember(previousLevel, infected);
            else {
                existing.remove(infected.m_20148_());
                existing.chooseLeaderIfMissing();
            }
            infected.clearHorde();
            return;
        }
        final long expiry = entityExpiry;
        // The first member seen builds the group from its own target and expiry. Later members
        // join the existing group and pass their expiry to extend.
        final HordeGroup group = hordes.computeIfAbsent(id,
                k -> new HordeGroup(id, level.m_46472_(), target, expiry));
        group.add(infected.m_20148_());
        group.extend(expiry);
    }

    public void tick() {
        long now = server.m_129783_().m_46467_();
        // Clamped to at least 1 so a zero or negative setting cannot stall scheduling.
        int directorInterval = Math.max(1, ApocalypseConfig.VALUES.directorTickInterval.get());
        // Repair extreme scheduling state so a bad cursor delays the next
        // decision by at most one interval.
        if (nextDirectorTick > now + directorInterval) {
            nextDirectorTick = now;
        }
        // Between passes tick returns at once, so everything below runs at most once per interval.
        if (now < nextDirectorTick) return;
        nextDirectorTick = now + directorInterval;
        long tracingStart = ZaTrace.beginTiming(server.m_129783_());
        // The updated apocalypse data is read first and handed to every later step, so all of them
        // see the same day, level and intensity.
        ApocalypseSavedData data = ApocalypseManager.update(server);
        applyPresencePressure(data);
        // Order matters: loaded hordes are refreshed before reabstraction checks them. Pending
        // spawns drain before new work is scheduled, and the population pass runs last, so its cap
        // checks include groups queued by the horde window in the same pass.
        PerformanceProfiler.profile("director.loaded_hordes", this::updateHordes);
        PerformanceProfiler.profile("director.reabstract", this::reabstractDistantHordes);
        PerformanceProfiler.profile("director.roaming_hordes", () -> {
            for (ServerLevel hordeLevel : server.m_129785_()) RoamingHordeManager.tick(hordeLevel, this);
        });
        PerformanceProfiler.profile("director.pending_spawns", () -> processPending(data));
        PerformanceProfiler.profile("director.horde_window", () -> checkHordeWindow(data, now));
        PerformanceProfiler.profile("director.population_pass", () -> runPopulationPass(data));

        // True when now falls in the first interval-sized slice of each 1,200-tick cycle. With an
        // interval of 20, for example, any time from 1,200 to 1,219 qualifies, which gives roughly
        // one prune per 1,200 ticks.
        if (now % 1_200L < ApocalypseConfig.VALUES.directorTickInterval.get()) {
            for (ServerLevel level : server.m_129785_()) LocalThreatManager.get(level).prune(level);
        }
        ZaTrace.endTiming(server.m_129783_(), ZaTrace.Area.SPAWN, tracingStart);
    }

    private void applyPresencePressure(ApocalypseSavedData data) {
        // Presence added per pass in minutes. For example, a 40-tick interval adds about 0.033
        // minutes for each eligible player.
        double minutes = ApocalypseConfig.VALUES.directorTickInterval.get() / 1_200.0D;
        if (minutes <= 0.0D) return;
        // Example: level id 5 on day 11 gives 0.30 + 0.06, so a factor of 1.36. The bonus is
        // capped at 1.25, which limits the factor to 2.25.
        double dayFactor = 1.0D + Math.min(1.25D, data.level().id() * 0.06D + Math.max(0, data.day() - 1) * 0.006D);
        for (ServerPlayer player : eligiblePlayers()) {
            LocalThreatManager.get(player.m_284548_())
                    .addPresence(player.m_284548_(), player.m_20183_(), minutes, dayFactor);
        }
    }

    /**
     * Participating players in non-peaceful worlds.
     */
    private List<ServerPlayer> eligiblePlayers() {
        // Keeps participating players whose own level is not on peaceful difficulty.
        return server.m_6846_().m_11314_().stream()
                .filter(p -> PlayerApocalypseRules.participates(p)
                        && p.m_9236_().m_46791_() != Difficulty.PEACEFUL)
                .toList();
    }

    /**
     * Players used as anchors for the background population pass.
     */
    private List<ServerPlayer> populationAnchorPlayers() {
        // Uses the same filter as eligiblePlayers.
        return server.m_6846_().m_11314_().stream()
                .filter(p -> PlayerApocalypseRules.participates(p)
                        && p.m_9236_().m_46791_() != Difficulty.PEACEFUL)
                .toList();
    }

    private void runPopulationPass(ApocalypseSavedData data) {
        int globalCap = ApocalypseConfig.VALUES.maxGlobalInfected.get();
        int queuedGlobal = pendingInfectedCount();
        // Queued spawns count against the global cap before they exist. For example, cap 200, 180
        // tracked and 15 queued leaves room for 5.
        int globalRoom = globalCap - InfectedPopulationTracker.globalCount() - queuedGlobal;
        if (globalRoom <= 0) {
            ZaTrace.event(server.m_129783_(), ZaTrace.Area.SPAWN, "global_population_cap", server.m_129783_().m_220360_());
            state = "global-cap";
            lastDecision = queuedGlobal > 0 ? "global population cap including queued spawns" : "global population cap";
            return;
        }

        List<ServerPlayer> candidates = populationAnchorPlayers();
        if (candidates.isEmpty()) {
            ZaTrace.event(server.m_129783_(), ZaTrace.Area.SPAWN, "no_eligible_players", server.m_129783_().m_220360_());
            state = "no-players";
            lastDecision = "no population anchor players";
            return;
        }

        // Clamp stale per-player cooldowns to the longer of the pressure
        // cooldown and the join grace period.
        for (ServerPlayer candidate : candidates) {
            // Example: a 90-second pressure cooldown and a 120-second grace give a 2,400-tick
            // ceiling for each stored cooldown.
            long maximumPressureWindow = Math.max(
                    ApocalypseConfig.VALUES.directorPlayerPressureCooldownSeconds.get(),
                    ApocalypseConfig.VALUES.directorJoinGraceSeconds.get()) * 20L;
            repairPlayerCooldown(nextNormalPressureAt, candidate.m_20148_(), candidate.m_284548_().m_46467_(),
                    maximumPressureWindow);
        }

        // Each player is compared against their own level's game time. A player with no entry is
        // ready.
        List<ServerPlayer> readyCandidates = candidates.stream()
                .filter(p -> p.m_284548_().m_46467_() >= nextNormalPressureAt.getOrDefault(p.m_20148_(), 0L))
                .toList();
        if (readyCandidates.isEmpty()) {
            ZaTrace.event(server.m_129783_(), ZaTrace.Area.SPAWN, "pressure_grace_window", server.m_129783_().m_220360_());
            state = "recovery-window";
            lastDecision = "all eligible players are inside Director pressure grace";
            return;
        }

        // The pressure policy chooses one player among those who are ready. A null result ends the
        // pass without changing state.
        ServerPlayer player = DirectorPressurePolicy.selectPressureCandidate(server, readyCandidates);
        if (player == null) return;
        ServerLevel level = player.m_284548_();
        lastTargetPlayer = player.m_36316_().getName();

        RegionalPopulationSavedData regionalPopulation = RegionalPopulationSavedData.get(level);
        // A suppressed region blocks spawning near the player. The remaining time is reported in
        // days of 24,000 ticks.
        if (regionalPopulation.isSpawnSuppressed(level, player.m_20183_())) {
            state = "regional-cleared";
            long remaining = regionalPopulation.suppressionTicksRemaining(level, player.m_20183_());
            lastDecision = String.format(Locale.ROOT, "regional spawn suppression active near %s (%.2f days remaining)",
                    lastTargetPlayer, remaining / 24_000.0D);
            return;
        }

        // Living infected are counted in a box inflated by 96 blocks. Queued spawns are added when
        // their targets lie within a 96-block radius of the player.
        int local = level.m_45976_(AbstractInfected.class, new AABB(player.m_20183_()).m_82400_(96.0)).size();
        int queuedLocal = pendingNear(level, player.m_20183_(), 96.0);
        int effectiveLocal = local + queuedLocal;
        int playerCap = ApocalypseConfig.VALUES.maxInfectedPerPlayer.get();
        if (effectiveLocal >= playerCap) {
            state = "local-cap";
            lastDecision = queuedLocal > 0
                ? "local population cap including queued spawns near " + lastTargetPlayer
                : "local population cap near " + lastTargetPlayer;
            return;
        }

        LocalThreatManager localThreat = LocalThreatManager.get(level);
        double threat = localThreat.getThreat(level, player.m_20183_());
        double calm = localThreat.getCalm(level, player.m_20183_());
        double localTerritoryFactor = localThreat.spawnPressureMultiplier(level, player.m_20183_());
        double regionalTerritoryFactor = TerritorialDynamicsManager.spawnPressureMultiplier(level, player.m_20183_());
        double hotspotPressureFactor = InfestationHotspotManager.spawnPressureMultiplier(level, player.m_20183_());
        double hotspotGroupFactor = InfestationHotspotManager.groupSizeMultiplier(level, player.m_20183_());
        double crisisPressureFactor = CrisisEventManager.spawnPressureMultiplier(level, player.m_20183_());
        double crisisGroupFactor = CrisisEventManager.groupSizeMultiplier(level, player.m_20183_());
        lastLocalThreat = threat;
        // Example: threat 30 against a maximum of 60 normalizes to 0.5. With local threat disabled
        // the value is 0, which removes every threat bonus below.
        double threatNormalized = ApocalypseConfig.VALUES.localThreatEnabled.get()
            ? Math.min(1.0, threat / Math.max(1.0, ApocalypseConfig.VALUES.maxLocalThreat.get()))
            : 0.0;

        int nearbyPlayers = 0;
        // The chosen player counts themselves, at distance 0.
        for (ServerPlayer other : level.m_6907_()) {
            if (PlayerApocalypseRules.participates(other) && other.m_20280_(player) <= 96.0 * 96.0) nearbyPlayers++;
        }
        // Example: three participating players within range give 1 + min(0.36, 2 × 0.12), so 1.24.
        double coopFactor = 1.0 + Math.min(0.36, Math.max(0, nearbyPlayers - 1) * 0.12);
        // Example: 12 effective local infected against a cap of 24 gives density 0.5 and a factor
        // of 0.79. A full area gives 0.58.
        double density = Math.min(1.0, effectiveLocal / (double) Math.max(1, playerCap));
        double densityFactor = Math.max(0.52, 1.0 - (density * 0.42));
        double nightFactor = DirectorPressurePolicy.timePressureFactor(level);
        // Peaceful gives 0, which makes the chance 0 and fails the roll below.
        double difficulty = switch (level.m_46791_()) {
            case PEACEFUL -> 0.0D;
            case EASY -> 0.75D;
            case HARD -> 1.25D;
            default -> 1.0D;
        };
        double levelPressure = 1.0 + data.level().id() * 0.045;
        double threatPressure = 1.0 + threatNormalized * ApocalypseConfig.VALUES.threatSpawnChanceBonus.get();
        // Below 35% health the configured low-health multiplier applies. Any other health uses 1.
        double recoveryFactor = player.m_21223_() / Math.max(1.0F, player.m_21233_()) < 0.35F
            ? ApocalypseConfig.VALUES.directorLowHealthPressureMultiplier.get() : 1.0;
        double caveFactor = DirectorSpawnLocator.isCaveEnvironment(level, player)
            ? ApocalypseConfig.VALUES.caveSpawnPressureMultiplier.get() : 1.0;
        // Example: intensity 0.4 gives a base of 0.40. With night factor 1.5 and every other
        // factor at 1 the chance is 0.60. No product can push it above 0.94.
        double chance = Math.min(0.94, (0.18 + data.intensity() * 0.55) * nightFactor * difficulty
            * levelPressure * threatPressure * recoveryFactor * caveFactor * localTerritoryFactor
            * regionalTerritoryFactor * hotspotPressureFactor * crisisPressureFactor * densityFactor * coopFactor);
        // Checking chance <= 0 first skips the random draw when spawning is impossible.
        if (chance <= 0.0 || level.m_213780_().m_188500_() >= chance) {
            ZaTrace.event(level, ZaTrace.Area.SPAWN, "spawn_chance_roll_failed", player.m_20183_());
            // Labels a failed roll as a hot-zone wait once normalized threat passes 0.35.
            state = threatNormalized > 0.35 ? "hot-zone-wait" : "cooldown";
            lastDecision = String.format(Locale.ROOT, "spawn roll failed (chance %.2f, threat %.1f, caveFactor %.2f)", chance, threat, caveFactor);
            return;
        }

        BlockPos spawn = DirectorSpawnLocator.findSpawnPosition(level, player,
            ApocalypseConfig.VALUES.spawnDistanceMin.get(), ApocalypseConfig.VALUES.spawnDistanceMax.get());
        if (spawn == null) {
            ZaTrace.event(level, ZaTrace.Area.SPAWN, "no_safe_spawn_position", player.m_20183_());
            state = "no-safe-position";
            lastDecision = "no safe hidden spawn position";
            return;
        }
        int min = ApocalypseConfig.VALUES.spawnGroupMin.get();
        // max is raised to min so a misordered range still yields a valid roll.
        int max = Math.max(min, ApocalypseConfig.VALUES.spawnGroupMax.get());
        int levelBonus = data.level().id() / 3;
        int threatBonus = (int) Math.floor(threatNormalized * ApocalypseConfig.VALUES.threatGroupSizeBonus.get());
        // Example: a roll of 3 in [2, 5], level id 6 (bonus 2) and threat 0.5 with a group bonus
        // of 4 (bonus 2) give a raw amount of 7.
        int rawAmount = Mth.m_216271_(level.m_213780_(), min, max) + levelBonus + threatBonus;
        // Territorial factors scale the group size around a bounded baseline.
        double territoryGroupFactor = 0.58 + (localTerritoryFactor * 0.28) + (regionalTerritoryFactor * 0.14);
        double coopGroupFactor = 1.0 + Math.min(0.30, Math.max(0, nearbyPlayers - 1) * 0.10);
        // The scaled size is rounded and never drops below 1. For example, 7 × 1.0 × 1.0 × 1.1
        // rounds to 8.
        int scaledAmount = Math.max(1, (int) Math.round(rawAmount
            * ApocalypseConfig.VALUES.infectedSpawnMultiplier.get() * territoryGroupFactor
            * coopGroupFactor * hotspotGroupFactor * crisisGroupFactor));
        // Finally clamped to the global room and to the per-player room still left after counting
        // queued spawns.
        int amount = Math.min(globalRoom, Math.min(playerCap - effectiveLocal, scaledAmount));
        if (amount <= 0) return;

        // No horde id, so these bodies only get alerted toward the player's position at scheduling
        // time. Special infected are allowed.
        pending.add(new PendingGroup(level.m_46472_(), spawn, amount, null,
                player.m_20183_(), true, false, false));
        // The cooldown is set only when a group is actually queued. Every earlier exit leaves the
        // player ready for the next pass.
        nextNormalPressureAt.put(player.m_20148_(), level.m_46467_()
            + ApocalypseConfig.VALUES.directorPlayerPressureCooldownSeconds.get() * 20L);
        lastScheduledAmount = amount;
        ZaTrace.event(level, ZaTrace.Area.SPAWN, "infected_group_scheduled", spawn);
        lastScheduledOrigin = spawn;
        state = threatNormalized >= 0.5 ? "hot-zone-spawn" : "spawning-group";
        lastDecision = String.format(Locale.ROOT, "scheduled %d toward last-known area; threat %.1f calm %.1f density %.2f timeFactor %.2f",
                amount, threat, calm, density, nightFactor);
    }

    private void checkHordeWindow(ApocalypseSavedData data, long now) {
        if (!ApocalypseGameRules.hordesEnabled()) return;
        double frequency = Math.max(0.1, ApocalypseConfig.VALUES.hordeFrequencyMultiplier.get());
        // Minutes become ticks and are divided by frequency, with a floor of 1,200 ticks. For
        // example, 60 minutes at frequency 2 gives 36,000 ticks.
        long interval = Math.max(24_000L / 20L, Math.round((ApocalypseConfig.VALUES.hordeIntervalMinutes.get() * 1_200.0) / frequency));
        // A negative time means no horde has ever been scheduled, so the first event is one
        // interval away.
        if (data.nextHordeGameTime() < 0L) {
            data.scheduleNextHorde(now + interval);
            return;
        }
        // A horde scheduled beyond the current cadence is pulled back to the
        // current formula immediately.
        if (data.nextHordeGameTime() > now + interval) {
            data.scheduleNextHorde(now + interval);
            return;
        }
        // A failed roll waits a full interval; a failed spawn retries after
        // one minute.
        if (now < data.nextHordeGameTime()) return;
        double chance = ApocalypseConfig.VALUES.hordeChance.get();
        // At night the bonus is added and the chance capped at 1.
        if (server.m_129783_().m_46462_()) chance = Math.min(1.0, chance + ApocalypseConfig.VALUES.hordeNightChanceBonus.get());
        // Writing !(chance > 0.0) also treats a NaN chance as a failed roll.
        if (!(chance > 0.0) || server.m_129783_().m_213780_().m_188500_() >= chance) {
            data.scheduleNextHorde(now + interval);
            return;
        }
        // On success the horde is recorded and the next window is a full interval away. If no
        // horde could be queued, it retries after 1,200 ticks.
        if (forceHorde()) {
            data.recordHorde(now, now + interval);
        } else {
            data.scheduleNextHorde(now + 1_200L);
        }
    }

    public boolean forceHorde() {
        List<ServerPlayer> candidates = eligiblePlayers();
        if (candidates.isEmpty()) return false;
        ServerPlayer player = DirectorPressurePolicy.selectPressureCandidate(server, candidates);
        if (player == null) return false;
        ServerLevel level = player.m_284548_();
        // With persistent hordes on, nothing is queued here. Success depends only on whether a
        // roaming horde could be seeded toward the player.
        if (ApocalypseGameRules.persistentHordesEnabled()) {
            ApocalypseSavedData data = ApocalypseSavedData.get(server);
            boolean seeded = RoamingHordeManager.seedTowardPlayer(player, data);
            if (seeded) {
                lastTargetPlayer = player.m_36316_().getName();
                lastScheduledAmount = 0;
                lastScheduledOrigin = null;
                lastDecision = "persistent roaming horde seeded beyond loaded survivor area";
                state = "roaming-horde-seeded";
            }
            return seeded;
        }
        int distance = ApocalypseConfig.VALUES.hordeSpawnDistance.get();
        // Spawns within 12 blocks either side of the configured distance, never closer than 32.
        // For example, 80 gives 68 to 92.
        BlockPos spawn = DirectorSpawnLocator.findSpawnPosition(level, player,
                Math.max(32, distance - 12), distance + 12);
        if (spawn == null) return false;
        ApocalypseSavedData data = ApocalypseSavedData.get(server);
        int min = ApocalypseConfig.VALUES.hordeMinSize.get();
        int max = Math.max(min, ApocalypseConfig.VALUES.hordeMaxSize.get());
        int size = Mth.m_216271_(level.m_213780_(), min, max);
        // Example: day 11 with a daily growth of 0.5 adds 5 bodies. Day 1 adds none.
        int growth = (int) Math.floor(Math.max(0, data.day() - 1) * ApocalypseConfig.VALUES.hordeDailyGrowth.get());
        LocalThreatManager threatManager = LocalThreatManager.get(level);
        double threat = threatManager.getThreat(level, player.m_20183_());
        // Unlike the population pass, this ignores the local-threat toggle and always normalizes
        // the stored threat.
        double threatNormalized = Math.min(1.0, threat / Math.max(1.0, ApocalypseConfig.VALUES.maxLocalThreat.get()));
        double territoryFactor = threatManager.spawnPressureMultiplier(level, player.m_20183_());
        // Adds 0 to 5 bodies. For example, a normalized threat of 0.5 adds 2.
        int threatBonus = (int) Math.floor(threatNormalized * 5);
        // Hordes may exceed the ordinary nearby limit, but still obey the
        // global ceiling.
        int globalRoom = ApocalypseConfig.VALUES.maxGlobalInfected.get()
                - InfectedPopulationTracker.globalCount() - pendingInfectedCount();
        int local = level.m_45976_(AbstractInfected.class, new AABB(player.m_20183_()).m_82400_(96.0)).size();
        int queuedLocal = pendingNear(level, player.m_20183_(), 96.0);
        // A horde may go over the per-player cap by half the maximum horde size, at least 2. For
        // example, a cap of 24 and a maximum horde of 30 allow 39 nearby.
        int localEventCap = ApocalypseConfig.VALUES.maxInfectedPerPlayer.get()
                + Math.max(2, ApocalypseConfig.VALUES.hordeMaxSize.get() / 2);
        int room = Math.min(globalRoom, Math.max(0, localEventCap - local - queuedLocal));
        // Level weighs twice as much here as in the population pass. For example, level id 3 adds
        // 6.
        int levelBonus = data.level().id() * 2;
        double eventSizeMultiplier = ApocalypseConfig.VALUES.hordeSizeMultiplier.get();
        if (level.m_46462_()) eventSizeMultiplier *= ApocalypseConfig.VALUES.hordeNightSizeMultiplier.get();
        int nearbyPlayers = 0;
        for (ServerPlayer other : level.m_6907_()) {
            if (PlayerApocalypseRules.participates(other) && other.m_20280_(player) <= 112.0 * 112.0) nearbyPlayers++;
        }
        eventSizeMultiplier *= 1.0 + Math.min(0.30, Math.max(0, nearbyPlayers - 1) * 0.10);
        // Territory can shrink a horde to no less than 45% of the size it would otherwise have.
        eventSizeMultiplier *= Math.max(0.45, territoryFactor);
        // Example: size 20 + growth 5 + level 6 + threat 2 = 33, times a multiplier of 1.2, rounds
        // to 40.
        int desired = Math.max(1, (int) Math.round((size + growth + levelBonus + threatBonus) * eventSizeMultiplier));
        // A wounded player faces 72% of the size, rounded up but not below hordeMinSize. For
        // example, 40 becomes 29. The room clamp below still applies.
        if (player.m_21223_() / Math.max(1.0F, player.m_21233_()) < 0.35F) {
            desired = Math.max(min, (int) Math.ceil(desired * 0.72));
        }
        int amount = Math.max(0, Math.min(desired, room));
        if (amount == 0) return false;
        UUID id = UUID.randomUUID();
        BlockPos target = player.m_20183_();
        // New groups expire 14,400 ticks after scheduling and are registered before their bodies
        // spawn, so processPending can attach members.
        HordeGroup group = new HordeGroup(id, level.m_46472_(), target, level.m_46467_() + 14_400L);
        hordes.put(id, group);
        pending.add(new PendingGroup(level.m_46472_(), spawn, amount, id, target, true, false, false));
        // After a horde, normal pressure on this player waits three times the usual cooldown.
        nextNormalPressureAt.put(player.m_20148_(), level.m_46467_()
                + ApocalypseConfig.VALUES.directorPlayerPressureCooldownSeconds.get() * 20L * 3L);
        lastScheduledAmount = amount;
        lastScheduledOrigin = spawn;
        lastTargetPlayer = player.m_36316_().getName();
        lastDecision = "horde scheduled toward last known player area";
        if (ApocalypseConfig.VALUES.hordeWarningEnabled.get()) {
            // The warning matches the actual time of day of the event.
            String warning = level.m_46462_()
                    ? "message.zombieapocalypse.horde_warning_night"
                    : "message.zombieapocalypse.horde_warning";
            player.m_5661_(Component.m_237115_(warning), true);
            // Large hordes get a deeper sound. For example, with a maximum horde of 30 the
            // threshold is 22 bodies, and never below 12.
            float pitch = amount >= Math.max(12, ApocalypseConfig.VALUES.hordeMaxSize.get() * 3 / 4) ? 0.50F : 0.62F;
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12598_, SoundSource.HOSTILE, 0.8F, pitch);
        }
        ZombieApocalypseMod.LOGGER.info("Horde {} scheduled with {} infected in {}", id, amount, level.m_46472_().m_135782_());
        state = "horde-active";
        return true;
    }

    /** Converts a persistent roaming population reservation into a tracked group. */
    int materializeRoamingHorde(ServerLevel level,
                                ServerPlayer player,
                                RoamingHordeRecord record) {
        // Empty records and peaceful levels yield nothing. The return value is the number of
        // bodies queued.
        if (record.population() <= 0 || level.m_46791_() == Difficulty.PEACEFUL) return 0;
        // Only one queued batch per roaming horde at a time, so the next batch waits until the
        // previous one has drained.
        if (pending.stream().anyMatch(p -> record.id().equals(p.hordeId))) return 0;

        int globalRoom = ApocalypseConfig.VALUES.maxGlobalInfected.get()
                - InfectedPopulationTracker.globalCount() - pendingInfectedCount();
        if (globalRoom <= 0) return 0;
        int local = level.m_45976_(AbstractInfected.class, new AABB(player.m_20183_()).m_82400_(96.0)).size();
        int queuedLocal = pendingNear(level, player.m_20183_(), 96.0);
        int localCap = ApocalypseConfig.VALUES.maxInfectedPerPlayer.get()
                + Math.max(2, ApocalypseConfig.VALUES.hordeMaxSize.get() / 2);
        int localRoom = Math.max(0, localCap - local - queuedLocal);
        if (localRoom <= 0) return 0;

        // Materialize at most one bounded batch at a time.
        int batchCap = Math.max(4,
                ApocalypseConfig.VALUES.directorSpawnBudgetPerPass.get() * 3);
        int amount = Math.min(record.population(),
                Math.min(batchCap, Math.min(globalRoom, localRoom)));
        if (amount <= 0) return 0;

        // Spawns between 48 blocks and the materialize distance minus 24, clamped to 64–112, in
        // the direction of the record's position. For example, 160 gives 136, capped to 112.
        BlockPos spawn = DirectorSpawnLocator.findSpawnPositionToward(
                level, player, record.x(), record.z(), 48,
                Math.min(112, Math.max(64,
                        ApocalypseConfig.VALUES.roamingHordeMaterializeDistance.get() - 24)));
        if (spawn == null) return 0;

        // The record only holds x and z, so the target takes the player's current height.
        int y = player.m_20183_().m_123342_();
        BlockPos target = BlockPos.m_274561_(record.targetX(), y, record.targetZ());
        long expiry = level.m_46467_() + 16_800L;
        // Checked before computeIfAbsent, so the warning plays only when this horde first gains a
        // loaded group.
        boolean firstMaterialization = !hordes.containsKey(record.id());
        HordeGroup group = hordes.computeIfAbsent(record.id(),
                ignored -> new HordeGroup(record.id(), level.m_46472_(), target, expiry));
        group.updateTarget(target);
        group.extend(expiry);

        // Flagged as a roaming reservation, so processPending debits the record for each body
        // instead of the regional reserve.
        pending.add(new PendingGroup(level.m_46472_(), spawn, amount, record.id(), target,
                true, true, false));
        lastScheduledAmount = amount;
        lastScheduledOrigin = spawn;
        lastTargetPlayer = player.m_36316_().getName();
        lastDecision = "roaming horde crossed into materialization range";
        state = "roaming-horde-materializing";
        if (firstMaterialization && ApocalypseConfig.VALUES.hordeWarningEnabled.get()) {
            player.m_5661_(Component.m_237115_(level.m_46462_()
                    ? "message.zombieapocalypse.horde_warning_night"
                    : "message.zombieapocalypse.horde_warning"), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12598_, SoundSource.HOSTILE,
                    0.72F, amount >= 12 ? 0.50F : 0.62F);
        }
        // The population is not reduced here. Bodies are debited one by one only as they actually
        // spawn.
        ZombieApocalypseMod.LOGGER.info("Roaming horde {} materializing {} infected near {} in {} ({} abstract remain before debit)",
                record.id(), amount, player.m_36316_().getName(), level.m_46472_().m_135782_(), record.population());
        return amount;
    }

    /**
     * Sends a small advance scout party from a roaming horde toward the
     * player's current position with a short lifetime.
     */
    int materializeRoamingHordeScouts(ServerLevel level,
                                      ServerPlayer player,
                                      RoamingHordeRecord record) {
        if (!ApocalypseConfig.VALUES.hordeScoutContactEnabled.get()
                || record.population() <= 0
                || level.m_46791_() == Difficulty.PEACEFUL) return 0;
        if (pending.stream().anyMatch(p -> record.id().equals(p.hordeId))) return 0;

        int globalRoom = ApocalypseConfig.VALUES.maxGlobalInfected.get()
                - InfectedPopulationTracker.globalCount() - pendingInfectedCount();
        if (globalRoom <= 0) return 0;
        // Scouts use a wider 112-block census and the plain per-player cap, with no horde
        // allowance.
        int local = level.m_45976_(AbstractInfected.class,
                new AABB(player.m_20183_()).m_82400_(112.0)).size();
        int queuedLocal = pendingNear(level, player.m_20183_(), 112.0);
        int localRoom = Math.max(0, ApocalypseConfig.VALUES.maxInfectedPerPlayer.get()
                - local - queuedLocal);
        if (localRoom <= 0) return 0;

        // Example: a scout maximum of 3 becomes 4 for predatory hordes and 2 for dormant ones.
        // Dormant hordes never go below 1.
        int wanted = ApocalypseConfig.VALUES.hordeScoutMaxSize.get();
        if (record.temperament() == HordeTemperament.PREDATORY) wanted++;
        if (record.temperament() == HordeTemperament.DORMANT) wanted = Math.max(1, wanted - 1);
        int amount = Math.min(record.population(), Math.min(wanted, Math.min(globalRoom, localRoom)));
        if (amount <= 0) return 0;

        BlockPos spawn = DirectorSpawnLocator.findSpawnPositionToward(
                level, player, record.x(), record.z(), 56, 104);
        if (spawn == null) return 0;
        BlockPos target = player.m_20183_();
        // Ten minutes, so 12,000 ticks.
        long expiry = level.m_46467_() + 10L * 60L * 20L;
        // If the horde already has a loaded group, it is reused and retargeted onto the player.
        HordeGroup group = hordes.computeIfAbsent(record.id(),
                ignored -> new HordeGroup(record.id(), level.m_46472_(), target, expiry));
        group.updateTarget(target);
        group.extend(expiry);
        // Marked as a roaming reservation and as a scout wave, which processPending uses when
        // spawning and when checking rules.
        pending.add(new PendingGroup(level.m_46472_(), spawn, amount, record.id(), target,
                true, true, true));
        lastScheduledAmount = amount;
        lastScheduledOrigin = spawn;
        lastTargetPlayer = player.m_36316_().getName();
        lastDecision = "persistent horde sent an advance scout contact";
        state = "roaming-horde-scouting";
        ZombieApocalypseMod.LOGGER.info("Roaming horde {} sent {} advance scouts near {} in {}",
                record.id(), amount, player.m_36316_().getName(), level.m_46472_().m_135782_());
        return amount;
    }

    public void requestScreamerReinforcement(ServerLevel level, ScreamerEntity source, ServerPlayer target) {
        long now = level.m_46467_();
        // The suppression check comes before the cooldown, so a suppressed request does not start
        // a cooldown.
        if (RegionalPopulationSavedData.get(level).isSpawnSuppressed(level, target.m_20183_())) {
            lastDecision = "screamer reinforcement suppressed by cleared regional population";
            return;
        }
        // A per-player cooldown keeps screamers from chaining reinforcements
        // onto the same target.
        repairPlayerCooldown(nextScreamerReinforcementAt, target.m_20148_(), now,
                ApocalypseConfig.VALUES.screamerReinforcementGlobalCooldownSeconds.get() * 20L);
        // The target is ready when no entry exists or the stored time has passed.
        long readyAt = nextScreamerReinforcementAt.getOrDefault(target.m_20148_(), 0L);
        if (now < readyAt) {
            lastDecision = "screamer reinforcement suppressed by anti-chain cooldown";
            return;
        }

        // The local census uses a 72-block range for both living and queued infected.
        int local = level.m_45976_(AbstractInfected.class, new AABB(target.m_20183_()).m_82400_(72.0)).size();
        int queuedLocal = pendingNear(level, target.m_20183_(), 72.0);
        int localRoom = Math.max(0, ApocalypseConfig.VALUES.maxInfectedPerPlayer.get() - local - queuedLocal);
        // Example: a limit of 4 with a spawn multiplier of 1.5 requests 6.
        int requested = Math.max(0, (int) Math.round(
            ApocalypseConfig.VALUES.screamerReinforcementLimit.get() * ApocalypseConfig.VALUES.infectedSpawnMultiplier.get()));
        int room = ApocalypseConfig.VALUES.maxGlobalInfected.get() - InfectedPopulationTracker.globalCount() - pendingInfectedCount();
        int amount = Math.min(requested, Math.min(room, localRoom));
        if (amount <= 0) {
            lastDecision = "screamer reinforcement blocked by population cap";
            return;
        }
        BlockPos spawn = DirectorSpawnLocator.findSpawnPosition(level, target, 28, 46);
        // If no spawn position is found, nothing is queued and no cooldown starts, so a later
        // request may retry at once.
        if (spawn != null) {
            // Reinforcements carry no horde id and do not allow special infected.
            pending.add(new PendingGroup(level.m_46472_(), spawn, amount, null,
                    target.m_20183_(), false, false, false));
            nextScreamerReinforcementAt.put(target.m_20148_(), now
                    + ApocalypseConfig.VALUES.screamerReinforcementGlobalCooldownSeconds.get() * 20L);
            lastDecision = "screamer reinforcement request";
            lastScheduledAmount = amount;
            lastScheduledOrigin = spawn;
        }
    }

    /** Clamps stale per-player cooldowns to at most one window ahead. */
    private static void repairPlayerCooldown(Map<UUID, Long> map, UUID playerId,
                                             long now, long maximumWindow) {
        // Example: at now 1,000 with a 2,400-tick window, a stored 50,000 becomes 3,400. A missing
        // entry reads as 0 and is left alone. A negative window counts as 0.
        long readyAt = map.getOrDefault(playerId, 0L);
        long maxFuture = now + Math.max(0L, maximumWindow);
        if (readyAt > maxFuture) map.put(playerId, maxFuture);
    }

    private void processPending(ApocalypseSavedData data) {
        // The budget counts spawn attempts, failures included. Groups dropped for rules or caps
        // cost nothing.
        int budget = ApocalypseConfig.VALUES.directorSpawnBudgetPerPass.get();
        // The pass also stops as soon as the tracked global count reaches the cap, even with
        // budget left.
        while (budget > 0 && !pending.isEmpty()
                && InfectedPopulationTracker.globalCount() < ApocalypseConfig.VALUES.maxGlobalInfected.get()) {
            PendingGroup group = pending.peek();
            ServerLevel level = server.m_129880_(group.dimension);
            if (group.remaining <= 0) { pending.poll(); continue; }
            if (level == null) {
                PendingGroup orphaned = pending.poll();
                ZombieApocalypseMod.LOGGER.warn("Dropping pending infected group for unavailable dimension {} ({} reserved)",
                        orphaned.dimension.m_135782_(), orphaned.remaining);
                continue;
            }
            // On peaceful difficulty the whole reservation is discarded.
            if (level.m_46791_() == Difficulty.PEACEFUL) {
                pending.poll();
                continue;
            }
            // && binds tighter than ||, so there are three separate drop cases: roaming batches
            // with persistent hordes off, scout waves with scouting off, and ordinary horde groups
            // with hordes off.
            if (group.roamingReservation && !ApocalypseGameRules.persistentHordesEnabled()
                    || group.scoutWave && !ApocalypseConfig.VALUES.hordeScoutContactEnabled.get()
                    || group.hordeId != null && !group.roamingReservation && !ApocalypseGameRules.hordesEnabled()) {
                pending.poll(); continue;
            }
            // Groups without a target skip the local cap entirely.
            if (group.target != null) {
                long sampleTime = level.m_46467_();
                if (group.localCountSampleTime != sampleTime) {
                    // At most one local census per group per game tick.
                    group.cachedLocalCount = level.m_45976_(AbstractInfected.class,
                            new AABB(group.target).m_82400_(96.0)).size();
                    group.localCountSampleTime = sampleTime;
                }
                int localCap = ApocalypseConfig.VALUES.maxInfectedPerPlayer.get();
                // Horde groups get the same local allowance forceHorde used, half the maximum
                // horde size and at least 2.
                if (group.hordeId != null) localCap += Math.max(2, ApocalypseConfig.VALUES.hordeMaxSize.get() / 2);
                // Once the area around the target is full, the rest of the group is dropped, not
                // delayed.
                if (group.cachedLocalCount >= localCap) { pending.poll(); continue; }
            }
            if (group.roamingReservation && !hasRoamingPopulation(level, group)) { pending.poll(); continue; }
            // Roaming reservations debit their own record. Everything else draws one body from the
            // regional reserve, when that feature is on.
            boolean regionalDebit = !group.roamingReservation
                    && ApocalypseConfig.VALUES.regionalPopulationEnabled.get();
            if (regionalDebit
                    && RegionalPopulationSavedData.get(level).withdrawUpTo(level, group.origin, 1) <= 0) {
                PendingGroup starved = pending.poll();
                lastDecision = "regional infected population depleted near scheduled spawn";
                state = "population-depleted";
                ZombieApocalypseMod.LOGGER.debug(
                        "Dropping {} queued infected in {} because regional population reserve is depleted near {}",
                        starved.remaining, level.m_46472_().m_135782_(), starved.origin);
                continue;
            }
            RoamingHordeRecord roamingProfile = group.hordeId == null ? null
                    : RoamingHordeSavedData.get(level).get(group.hordeId);
            // roamingProfile is null for groups without a horde id or whose record no longer
            // exists.
            AbstractInfected infected = DirectorSpawnExecutor.spawnOne(level, group.origin, group.target,
                    data, group.allowSpecial, roamingProfile, group.scoutWave);
            if (infected == null) {
                // A failed spawn returns the withdrawn body so the regional reserve is not lost.
                if (regionalDebit) RegionalPopulationSavedData.get(level).returnBodies(level, group.origin, 1);
                PendingGroup failed = pending.poll();
                failed.failedPasses++;
                // Requeue at the back so another group is not starved by an
                // unresolvable reservation. Drop it after several passes.
                if (failed.failedPasses < 3) pending.addLast(failed);
                budget--; continue;
            }
            // The flag is set for bodies taken from either the regional reserve or a roaming
            // record.
            if (regionalDebit || group.roamingReservation) infected.setRegionalPopulationBody(true);
            group.failedPasses = 0;
            // If the horde entry has already been removed, the body spawns as a plain infected
            // alerted toward the target for 900 ticks.
            if (group.hordeId != null && group.target != null) {
                HordeGroup horde = hordes.get(group.hordeId);
                if (horde != null) {
                    infected.assignHorde(group.hordeId, group.target, horde.expiresAt());
                    infected.setHordeRole(HordeTactics.assignRole(roamingProfile, infected, group.scoutWave));
                    horde.add(infected.m_20148_());
                } else infected.alertTo(group.target, 900);
            } else if (group.target != null) infected.alertTo(group.target, 900);
            // The cached census is incremented so later spawns in the same tick see this body
            // without a new scan. -1 means no sample has been taken.
            if (group.cachedLocalCount >= 0) group.cachedLocalCount++;
            // The record is debited only after a successful spawn, one body at a time.
            if (group.roamingReservation) consumeRoamingPopulation(level, group);
            group.remaining--;
            budget--;
            // A finished group is removed right away, so the next iteration reads the following
            // group.
            if (group.remaining <= 0) pending.poll();
        }
    }

    private void updateHordes() {
        Iterator<HordeGroup> iterator = hordes.values().iterator();
        while (iterator.hasNext()) {
            HordeGroup group = iterator.next();
            ServerLevel level = server.m_129880_(group.dimension());
            // Level missing: coordinators are cleared, the group is removed and its queued spawns
            // are discarded.
            if (level == null) {
                siegeCoordinator.clear(group.id());
                weakPointCoordinator.clear(group.id());
                breachCoordinator.clearHorde(level, group.id());
                iterator.remove();
                removePendingForHorde(group.id());
                continue;
            }
            long now = level.m_46467_();
            // On expiry, loaded members lose their horde data, queued spawns are dropped, and the
            // saved record is deleted only if its population is used up.
            if (now >= group.expiresAt()) {
                clearLoadedHordeMembers(level, group);
                removePendingForHorde(group.id());
                RoamingHordeSavedData saved = RoamingHordeSavedData.get(level);
                RoamingHordeRecord record = saved.get(group.id());
                if (record != null && record.population() <= 0) saved.remove(group.id());
                siegeCoordinator.clear(group.id());
                weakPointCoordinator.clear(group.id());
                breachCoordinator.clearHorde(level, group.id());
                iterator.remove();
                continue;
            }

            // Groups with a player near their target update every Director
            // tick; remote groups update at a configured multiple of it.
            int relevantRadius = ApocalypseConfig.VALUES.hordeOffscreenPlayerRadius.get();
            boolean playerRelevant = InfectedPerformanceManager.anyPlayerWithin(
                    level, group.target(), relevantRadius);
            long detailedInterval = ApocalypseConfig.VALUES.directorTickInterval.get()
                    * (long) (playerRelevant
                    ? 1 : ApocalypseConfig.VALUES.hordeOffscreenUpdateMultiplier.get());
            // Checks after this point run at most once per computed interval for each group.
            if (now - group.lastDetailedUpdateAt() < Math.max(1L, detailedInterval)) continue;
            group.markDetailedUpdate(now);
            ArrayList<UUID> dead = new ArrayList<>();
            ArrayList<AbstractInfected> loadedMembers = new ArrayList<>(group.members().size());
            // Members are sorted into three cases: unloaded ids stay, dead or non-infected
            // entities are removed, and living infected are processed below.
            for (UUID id : group.members()) {
                var entity = level.m_8791_(id);
                if (entity == null) {
                    // Unloaded members stay registered.
                    continue;
                } else if (entity instanceof AbstractInfected infected && infected.m_6084_()) {
                    loadedMembers.add(infected);
                } else {
                    dead.add(id);
                }
            }
            dead.forEach(group::remove);
            group.chooseLeaderIfMissing();

            RoamingHordeRecord persistentRecord = RoamingHordeSavedData.get(level).get(group.id());
            // When adaptive tactics are disabled, no tactical profile is used, but the persistent
            // record still drives recovery.
            RoamingHordeRecord tacticalProfile = ApocalypseConfig.VALUES.hordeAdaptiveTacticsEnabled.get()
                    ? persistentRecord : null;

            ObservedHordeTarget observedEvidence = observedHordeTarget(loadedMembers);
            BlockPos observed = observedEvidence == null ? null : observedEvidence.position();
            // Long.MIN_VALUE marks the absence of any observation.
            long observedAt = observedEvidence == null ? Long.MIN_VALUE : observedEvidence.gameTime();

            boolean recovering = persistentRecord != null && persistentRecord.recovering(level.m_46467_());
            long retargetInterval = ApocalypseConfig.VALUES.hordeRetargetIntervalSeconds.get() * 20L;
            // markRetarget runs even when the target did not change, so each check waits a full
            // interval. For example, a range of 48 accepts observations within 2,304 squared
            // blocks.
            if (now - group.lastRetargetAt() >= retargetInterval) {
                // An observed target only redirects the horde within the
                // configured retarget range, and never while recovering.
                if (!recovering && observed != null) {
                    double range = ApocalypseConfig.VALUES.hordeRetargetRange.get();
                    if (group.target().m_123331_(observed) <= range * range) group.updateTarget(observed);
                }
                group.markRetarget(now);
            }
            // The siege coordinator updates first. Its snapshot then feeds the weak points, the
            // breach coordinator and the cooperation plan, which is why these steps come in this
            // order.
            siegeCoordinator.observeLoadedGroup(level, group, loadedMembers, observed,
                    observedAt, recovering, now);
            SiegeSnapshot siegeSnapshot = siegeCoordinator.snapshot(group.id());
            WeakPointCoordinator.Selection weakPoints = weakPointCoordinator.update(
                    level, group.id(), siegeSnapshot, now);
            breachCoordinator.observeSiegeState(level, group.id(), siegeSnapshot);
            HordeCooperationPlan cooperationPlan = HordeCooperationPlan.from(
                    siegeSnapshot, group.target(), weakPoints.points(),
                    ApocalypseConfig.VALUES.cooperativeSiegeRolesEnabled.get());
            // Report loaded screamer and tracker counts to the roaming record.
            if (tacticalProfile != null && !loadedMembers.isEmpty()) {
                int screamers = 0;
                int trackers = 0;
                for (AbstractInfected member : loadedMembers) {
                    if (member instanceof ScreamerEntity) screamers++;
                    else if (member instanceof TrackerEntity) trackers++;
                }
                RoamingHordeManager.observeLoadedCoordination(level, group.id(), screamers, trackers,
                        loadedMembers.size());
            }
            // The leader is looked up among loaded members only. An unloaded leader leaves leader
            // null, which turns off regrouping this pass.
            AbstractInfected leader = null;
            UUID leaderId = group.leaderId();
            if (leaderId != null) {
                for (AbstractInfected candidate : loadedMembers) {
                    if (leaderId.equals(candidate.m_20148_())) { leader = candidate; break; }
                }
            }
            for (AbstractInfected infected : loadedMembers) {
                UUID id = infected.m_20148_();
                boolean isLeader = leaderId != null && leaderId.equals(id);
                infected.setHordeLeader(isLeader);
                infected.updateHordeExpiry(group.expiresAt());
                // The leader keeps its role. Every other member gets its adaptive role refreshed
                // from the tactical profile.
                if (!isLeader && tacticalProfile != null) {
                    infected.setHordeRole(HordeTactics.refreshAdaptiveRole(tacticalProfile, infected));
                }
            }
            // Transient cooperative roles are assigned after the adaptive refresh, from the plan
            // built above.
            HordeCooperation.assignTransientRoles(loadedMembers, cooperationPlan);
            int spread = ApocalypseConfig.VALUES.hordeSpreadRadius.get();
            int regroup = ApocalypseConfig.VALUES.hordeRegroupDistance.get();
            double regroupSqr = (double) regroup * regroup;
            // Members pulled back to the leader cluster within at most 3 blocks, however large the
            // normal spread is.
            int regroupSpread = Math.min(3, spread);
            for (AbstractInfected infected : loadedMembers) {
                UUID id = infected.m_20148_();
                boolean isLeader = leaderId != null && leaderId.equals(id);
                if (infected.isHordeRetreating()) {
                    // Retreating members keep their retreat target.
                    continue;
                }
                // A member regroups only if it is not the leader, is farther from a loaded leader
                // than the regroup distance, and no cooperation plan is active. For example, a
                // distance of 24 compares against 576.
                if (!isLeader && leader != null && infected.m_20280_(leader) > regroupSqr
                        && !cooperationPlan.active()) {
                    infected.updateHordeTarget(spreadTarget(leader.m_20183_(), id, regroupSpread));
                } else {
                    infected.updateHordeTarget(HordeTactics.cooperativeTarget(
                            infected, group.target(), spread, tacticalProfile, cooperationPlan));
                }
            }
            // Uses the same teardown rule as unregisterHordeMember: no members and nothing queued.
            if (group.members().isEmpty() && pending.stream().noneMatch(p -> group.id().equals(p.hordeId))) {
                RoamingHordeSavedData saved = RoamingHordeSavedData.get(level);
                RoamingHordeRecord record = saved.get(group.id());
                if (record != null && record.population() <= 0) saved.remove(group.id());
                siegeCoordinator.clear(group.id());
                weakPointCoordinator.clear(group.id());
                breachCoordinator.clearHorde(level, group.id());
                iterator.remove();
            }
        }
    }

    /** Converts distant, complete loaded horde bodies back into an abstract record. */
    private void reabstractDistantHordes() {
        if (!ApocalypseGameRules.persistentHordesEnabled() || hordes.isEmpty()) return;
        // The effective collapse distance comes from the safety policy, which is given both the
        // materialize and the reabstract settings.
        double distance = ConfigSafetyPolicy.effectiveHordeReabstractDistance(
                ApocalypseConfig.VALUES.roamingHordeMaterializeDistance.get(),
                ApocalypseConfig.VALUES.roamingHordeReabstractDistance.get());
        double distanceSqr = distance * distance;
        ArrayList<UUID> completed = new ArrayList<>();
        for (HordeGroup group : new ArrayList<>(hordes.values())) {
            // Groups with queued spawns are skipped, so a horde that is still spawning is never
            // collapsed.
            if (pending.stream().anyMatch(p -> group.id().equals(p.hordeId))) continue;
            ServerLevel level = server.m_129880_(group.dimension());
            if (level == null || group.members().isEmpty()) continue;
            long now = level.m_46467_();
            ArrayList<AbstractInfected> loaded = new ArrayList<>(group.members().size());
            boolean allLoaded = true;
            double x = 0.0;
            double z = 0.0;
            for (UUID id : group.members()) {
                Entity entity = level.m_8791_(id);
                // All-or-nothing: any unloaded or dead member keeps the whole group loaded, so the
                // record count matches the bodies removed.
                if (!(entity instanceof AbstractInfected infected) || !infected.m_6084_()) {
                    allLoaded = false;
                    break;
                }
                loaded.add(infected);
                x += infected.m_20185_();
                z += infected.m_20189_();
            }
            if (!allLoaded || loaded.isEmpty()) continue;
            x /= loaded.size();
            z /= loaded.size();

            boolean survivorNear = false;
            for (ServerPlayer player : level.m_6907_()) {
                // Dead or harmless players do not hold a horde in its loaded form.
                if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) continue;
                double dx = player.m_20185_() - x;
                double dz = player.m_20189_() - z;
                // Horizontal distance only. Any counted player inside the radius keeps the horde
                // loaded.
                if (dx * dx + dz * dz <= distanceSqr) {
                    survivorNear = true;
                    break;
                }
            }
            if (survivorNear) continue;

            // Persist the loaded body count, then remove those entities.
            RoamingHordeSavedData saved = RoamingHordeSavedData.get(level);
            RoamingHordeRecord previous = saved.get(group.id());
            BlockPos previousAbstractPosition = previous == null
                    ? null : previous.approximatePos(level.m_5736_());
            RoamingHordeRecord record = previous;
            // A horde without a record gets a new migrating record at the bodies' centre, aimed at
            // the block centre of the group target, with the loaded count as its population.
            if (record == null) {
                record = new RoamingHordeRecord(group.id(), x, z,
                        group.target().m_123341_() + 0.5D,
                        group.target().m_123343_() + 0.5D,
                        loaded.size(), RoamingHordeState.MIGRATING, now, now);
                saved.put(record);
            } else {
                // An existing record adds the loaded bodies to any population it still holds, and
                // moves to the bodies' centre.
                record.addPopulation(loaded.size());
                record.setPosition(x, z, now);
                record.setTarget(group.target().m_123341_() + 0.5D,
                        group.target().m_123343_() + 0.5D,
                        RoamingHordeState.MIGRATING, now);
            }
            // Prevent the collapsed horde from being rematerialized right away.
            record.setNextMaterializeGameTime(now + ApocalypseConfig.VALUES
                    .roamingHordeRematerializeCooldownSeconds.get() * 20L);
            if (previousAbstractPosition != null) {
                // Only record a migration when the horde changed region.
                BlockPos collapsedAt = BlockPos.m_274561_(x, level.m_5736_(), z);
                // The start point is the record's old abstract position and the end point is the
                // collapse centre. Both are compared by region key.
                if (RegionalInfestationSavedData.regionKey(previousAbstractPosition)
                        != RegionalInfestationSavedData.regionKey(collapsedAt)) {
                    MigrationCorridorSavedData.get(level).recordPassage(level,
                            previousAbstractPosition, collapsedAt, loaded.size());
                    HordeTrailSavedData.get(level).recordPassage(level, previousAbstractPosition,
                            collapsedAt, loaded.size(), group.id());
                }
            }
            // Marks the roaming data as changed after every record edit above.
            saved.changed();
            for (AbstractInfected infected : loaded) {
                // Remove the creatures without debiting the regional counter:
                // they are now represented by this record.
                infected.setRegionalPopulationBody(false);
                infected.m_146870_();
            }
            weakPointCoordinator.clear(group.id());
            breachCoordinator.clearHorde(level, group.id());
            completed.add(group.id());
            lastDecision = "distant loaded horde collapsed back into abstract simulation";
            state = "roaming-horde-abstract";
        }
        // Entries are removed only after the loop, which works on a copy of the map values.
        for (UUID id : completed) {
            hordes.remove(id);
            siegeCoordinator.clear(id);
            weakPointCoordinator.clear(id);
        }
    }

    private void clearLoadedHordeMembers(ServerLevel level, HordeGroup group) {
        // Only members that are currently loaded lose their horde data. Removing the group itself
        // is up to the caller.
        for (UUID memberId : new ArrayList<>(group.members())) {
            if (level.m_8791_(memberId) instanceof AbstractInfected infected) {
                infected.clearHorde();
            }
        }
    }

    private void removePendingForHorde(UUID hordeId) {
        pending.removeIf(group -> hordeId.equals(group.hordeId));
    }

    private boolean hasRoamingPopulation(ServerLevel level, PendingGroup group) {
        // Non-roaming groups and groups without an id always pass.
        if (!group.roamingReservation || group.hordeId == null) return true;
        RoamingHordeRecord record = RoamingHordeSavedData.get(level).get(group.hordeId);
        return record != null && record.population() > 0;
    }

    private void consumeRoamingPopulation(ServerLevel level, PendingGroup group) {
        if (!group.roamingReservation || group.hordeId == null) return;
        RoamingHordeSavedData saved = RoamingHordeSavedData.get(level);
        RoamingHordeRecord record = saved.get(group.hordeId);
        // A missing or empty record is left alone, so its population never goes below zero through
        // this path.
        if (record == null || record.population() <= 0) return;
        record.reducePopulation(1);
        saved.changed();
    }

    /** Cheap deterministic offset; it deliberately ignores travel direction. */
    private static BlockPos spreadTarget(BlockPos center, UUID member, int radius) {
        // The result depends only on the UUID, so the same member always gets the same offset. A
        // radius of 0 or less returns the centre.
        if (radius <= 0) return center;
        long bits = member.getMostSignificantBits() ^ member.getLeastSignificantBits();
        // Example: with radius 3 the modulus is 7 and offsets run from -3 to 3. If bits mod 7 is
        // 5, dx is 2. dz uses the bits shifted right by 16, so it usually differs from dx.
        int dx = (int) Math.floorMod(bits, radius * 2L + 1L) - radius;
        int dz = (int) Math.floorMod(bits >>> 16, radius * 2L + 1L) - radius;
        return center.m_7918_(dx, 0, dz);
    }

    /**
     * Picks the freshest target currently seen by any member; if none is
     * seen, falls back to the freshest remembered last-known position.
     */
    @Nullable
    private static ObservedHordeTarget observedHordeTarget(List<AbstractInfected> loadedMembers) {
        ObservedHordeTarget freshest = null;
        for (AbstractInfected infected : loadedMembers) {
            LivingEntity target = infected.m_5448_();
            // First pass: only members with a living target that also pass the m_142582_ check on
            // it.
            if (target == null || !target.m_6084_() || !infected.m_142582_(target)) continue;
            long now = infected.m_9236_().m_46467_();
            long seenAt = infected.targetMemoryEvidenceGameTime();
            // A missing or future evidence time is replaced by the current time, so a target that
            // is currently held counts as freshest.
            if (seenAt == Long.MIN_VALUE || seenAt > now) seenAt = now;
            if (freshest == null || seenAt > freshest.gameTime()) {
                freshest = new ObservedHordeTarget(target.m_20183_().m_7949_(), seenAt);
            }
        }
        // Remembered positions are used only when no member currently holds a valid target.
        if (freshest != null) return freshest;
        for (AbstractInfected infected : loadedMembers) {
            long seenAt = infected.targetMemoryEvidenceGameTime();
            long now = infected.m_9236_().m_46467_();
            // Unlike the first pass, entries with no memory ticks, no position, or a missing or
            // future time are skipped, not clamped.
            if (infected.targetMemoryTicks() <= 0
                    || infected.lastKnownTargetPos() == null
                    || seenAt == Long.MIN_VALUE || seenAt > now) continue;
            if (freshest == null || seenAt > freshest.gameTime()) {
                freshest = new ObservedHordeTarget(infected.lastKnownTargetPos().m_7949_(), seenAt);
            }
        }
        return freshest;
    }

    /** Observed target position and the game time it was seen. */
    private record ObservedHordeTarget(BlockPos position, long gameTime) {
    }

    private int pendingInfectedCount() {
        // Negative remainders count as 0. The total saturates at Integer.MAX_VALUE instead of
        // overflowing.
        long total = 0L;
        for (PendingGroup group : pending) {
            total += Math.max(0, group.remaining);
            if (total >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        }
        return (int) total;
    }

    private int pendingNear(ServerLevel level, BlockPos center, double radius) {
        double r2 = radius * radius;
        long total = 0L;
        for (PendingGroup group : pending) {
            // Only groups with a target in the given level count, and they are measured from their
            // target, not their spawn origin.
            if (group.target == null || !group.dimension.equals(level.m_46472_())) continue;
            if (group.target.m_123331_(center) > r2) continue;
            total += Math.max(0, group.remaining);
            if (total >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
        }
        return (int) total;
    }

    public void onConfigReload() {
        // Resets the schedule so the next tick runs a full pass at once. Hordes and queued groups
        // are kept.
        nextDirectorTick = 0L;
        nextNormalPressureAt.clear();
        nextScreamerReinforcementAt.clear();
        siegeCoordinator.clearAll();
        weakPointCoordinator.clearAll();
        breachCoordinator.clearAll(server);
        state = "config-reloaded";
        lastDecision = "director caches reset";
    }

    /**
     * A mutable spawn reservation. remaining counts bodies still to spawn, and processPending
     * updates the failure and census fields in place.
     */
    private static final class PendingGroup {

        private final ResourceKey<Level> dimension;
        private final BlockPos origin;
        /**
         * Decremented once for each successful spawn. The group is removed when it reaches zero.
         */
        private int remaining;
        private final UUID hordeId;
        /**
         * Null means no alert and no local cap check when spawning.
         */
        private final BlockPos target;
        private final boolean allowSpecial;
        /**
         * When true, each spawn debits the horde's roaming record instead of the regional reserve.
         */
        private final boolean roamingReservation;
        private final boolean scoutWave;
        /**
         * Incremented for each failed spawn and reset on success. The third failure drops the
         * group.
         */
        private int failedPasses;
        /**
         * Game time of the last local census. It starts at Long.MIN_VALUE so the first check
         * always scans.
         */
        private long localCountSampleTime = Long.MIN_VALUE;
        /**
         * -1 until the first census, so the increment after a spawn only applies to a sampled
         * count.
         */
        private int cachedLocalCount = -1;

        private PendingGroup(ResourceKey<Level> dimension, BlockPos origin, int remaining,
                             UUID hordeId, BlockPos target, boolean allowSpecial,
                             boolean roamingReservation, boolean scoutWave) {
            this.dimension = dimension;
            this.origin = origin.m_7949_();
            this.remaining = remaining;
            this.hordeId = hordeId;
            this.target = target == null ? null : target.m_7949_();
            this.allowSpecial = allowSpecial;
            this.roamingReservation = roamingReservation;
            this.scoutWave = scoutWave;
        }
    }
}
