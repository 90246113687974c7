/*
 * Keeps, per server level, one queue of scent nodes: blood drops left by bleeding players, plus
 * bait and corpse attractors that infected mobs are pulled toward. tickAll runs a tick on every
 * level the server returns. Each tick resets state if the time value moved backwards, prunes
 * expired or disabled nodes, damps nodes caught in rain, pulses due attractors to alert nearby
 * infected, and then drops blood for bleeding players who are not in water. Per-player maps set
 * drop spacing and split each player's trail into numbered segments, which findNext follows in
 * drop order. findBest scores any live node; addBait, addCorpse and applyOdorSuppression are
 * outside entry points, and each first runs the rollback check.
 */
package com.obvalor.zombieapocalypse.scent;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.wound.PlayerWoundData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

public final class ScentManager {
    /**
     * Weak keys let a level's manager be reclaimed along with its level; get, clearAll and
     * forgetPlayer synchronize on the class.
     */
    private static final Map<ServerLevel, ScentManager> INSTANCES = new WeakHashMap<>();
    /**
     * trimBloodNodes evicts the oldest blood nodes before each append, so a manager holds at most
     * this many blood nodes.
     */
    private static final int MAX_BLOOD_NODES_PER_LEVEL = 640;

    /**
     * New nodes are only appended, so iteration runs from oldest to newest, which the trim methods
     * rely on to evict the oldest of a kind; blood and attractor nodes share this queue.
     */
    private final ArrayDeque<ScentNode> nodes = new ArrayDeque<>();
    /**
     * Per player, the earliest time value at which the next blood drop may be placed; when it is
     * absent the default of 0 lets a drop happen at once.
     */
    private final Map<UUID, Long> nextDropAt = new HashMap<>();
    /**
     * Block position of the player's last drop, or of their last in-water tick; the next drop
     * needs the player to be at squared distance 4 or more from it, which is 2 blocks.
     */
    private final Map<UUID, BlockPos> lastDropPosition = new HashMap<>();
    /**
     * Current trail segment number per player, stamped onto each new blood node so that findNext
     * does not jump between separate stretches of one player's trail.
     */
    private final Map<UUID, Integer> trailSegments = new HashMap<>();
    /**
     * Sentinel meaning no time value has been seen yet, so the first rollback check cannot
     * misfire.
     */
    private long lastObservedGameTime = Long.MIN_VALUE;

    /**
     * Whether the player was in water on the previous tick; a missing entry counts as false.
     */
    private final Map<UUID, Boolean> wasInWater = new HashMap<>();


    /**
     * Index into the due-attractor list where the next pulse pass starts; it resets to 0 when
     * nothing is due or time rolls back.
     */
    private int attractorCursor;
    private ScentManager() {
    }

    /**
     * Creates a manager lazily, one per level; the key is ignored because a manager keeps no
     * reference to its level.
     */
    public static synchronized ScentManager get(ServerLevel level) {
        return INSTANCES.computeIfAbsent(level, ignored -> new ScentManager());
    }

    public static synchronized void clearAll() {
        INSTANCES.clear();
    }

    /**
     * Null ids are ignored; otherwise every level's manager ends the player's current segment and
     * drops their emitter entries.
     */
    public static synchronized void forgetPlayer(UUID playerId) {
        if (playerId == null) {
            return;
        }
        for (ScentManager manager : INSTANCES.values()) {
            manager.forget(playerId);
        }
    }

    /**
     * With all three features off, every manager is discarded so no stale nodes survive until a
     * feature is re-enabled.
     */
    public static void tickAll(MinecraftServer server) {
        if (!ApocalypseConfig.VALUES.bloodTrackingEnabled.get()
                && !ApocalypseConfig.VALUES.scentBaitEnabled.get()
                && !ApocalypseConfig.VALUES.corpseScentEnabled.get()) {
            if (!INSTANCES.isEmpty()) {
                clearAll();
            }
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            get(level).tick(level);
        }
    }

    /**
     * Rollback repair runs first so stale timestamps are thrown away rather than compared. Pruning
     * and attractor pulses run before the blood checks, so bait and corpses keep working while
     * blood tracking or injuries are off.
     */
    private void tick(ServerLevel level) {
        long now = level.m_46467_();
        repairClockRollback(now);
        prune(level, now);
        pulseAttractors(level, now);
        // While blood tracking is off, this removes any existing blood nodes and all per-player
        // trail state on every tick.
        if (!ApocalypseConfig.VALUES.bloodTrackingEnabled.get()) {
            clearEmitterState();
            return;
        }
        if (!ApocalypseGameRules.injuriesMedicineEnabled()) {
            clearEmitterState();
            return;
        }

        for (ServerPlayer player : level.m_6907_()) {
            // Dead or harmless players stop emitting. With no entry in any of the three maps the
            // player is already idle, so forget is skipped and its node scan and segment advance
            // do not repeat on every tick.
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) {
                UUID id = player.m_20148_();
                if (!nextDropAt.containsKey(id)
                        && !lastDropPosition.containsKey(id)
                        && !wasInWater.containsKey(id)) {
                    continue;
                }
                forget(id);
                continue;
            }

            PlayerWoundData wound = PlayerWoundData.read(player);
            // When bleeding stops, the segment advances only if a drop schedule existed, so a
            // later bleed starts a separate trail. Clearing position and water state lets that
            // first new drop happen at once.
            if (wound.bleedingSeverity() <= 0) {
                if (nextDropAt.remove(player.m_20148_()) != null) {
                    advanceSegment(player.m_20148_());
                }
                lastDropPosition.remove(player.m_20148_());
                wasInWater.remove(player.m_20148_());
                continue;
            }

            UUID id = player.m_20148_();
            BlockPos pos = player.m_20183_();
            BlockPos previous = lastDropPosition.get(id);

            boolean inWater = player.m_20069_();
            boolean previouslyInWater = wasInWater.getOrDefault(id, false);

            // Water breaks the trail: entering it starts a new segment and no blood is dropped while submerged
            if (inWater) {
                if (!previouslyInWater) {
                    advanceSegment(id);
                }
                wasInWater.put(id, true);
                // Position and schedule keep updating under water, so after leaving it the first
                // dry drop still waits a full interval and a 2-block move.
                lastDropPosition.put(id, pos.m_7949_());
                nextDropAt.put(id, now + effectiveDropInterval(player));
                continue;
            }

            // On leaving water, false is stored for one tick and the following dry tick removes
            // the entry.
            if (previouslyInWater) {
                wasInWater.put(id, false);
            } else {
                wasInWater.remove(id);
            }

            // A drop needs both conditions: the interval has elapsed, and the player is at squared
            // distance 4 or more from the previous drop. A null previous position means this is
            // the first drop.
            if (now < nextDropAt.getOrDefault(id, 0L)
                    || previous != null && previous.m_123331_(pos) < 4.0) {
                continue;
            }

            // This multiplier scales the new node's strength; addBlood clamps it to the range 0 to
            // 1.
            double suppression = ScentSuppressionManager.scentMultiplier(player);

            addBlood(level, pos, id, wound.bleedingSeverity(), suppression, now, ScentOrigin.SURVIVOR);

            lastDropPosition.put(id, pos.m_7949_());
            nextDropAt.put(id, now + effectiveDropInterval(player));
        }
    }

    /**
     * The configured interval is scaled by the player's suppression multiplier and floored at 5.
     * For example, 20 × 1.5 rounds to 30, while 20 × 0.1 gives 2, which is raised to 5.
     */
    private long effectiveDropInterval(ServerPlayer player) {
        double multiplier = ScentSuppressionManager.trailIntervalMultiplier(player);

        return Math.max(
                5L,
                Math.round(ApocalypseConfig.VALUES.bloodTrailDropIntervalTicks.get() * multiplier)
        );
    }

    /**
     * Strength is the severity capped at 3, times the multiplier clamped to 0..1, floored at 0.02.
     * Severity 2 with 0.5 gives 1.0; severity 5 caps at 3; a multiplier of 0 gives 0.02. A node
     * dropped in rain is marked rain-washed so prune does not damp it a second time, and
     * Long.MAX_VALUE keeps it from ever being due to pulse.
     */
    private void addBlood(ServerLevel level, BlockPos pos, UUID source, int severity, double scentMultiplier, long now, ScentOrigin origin) {
        long lifetime = ApocalypseConfig.VALUES.bloodTrailLifetimeSeconds.get() * 20L;
        boolean raining = level.m_46758_(pos.m_7494_());
        if (raining) {
            lifetime = Math.max(20L, Math.round(lifetime * ApocalypseConfig.VALUES.rainBloodTrailLifetimeMultiplier.get()));
        }
        trimBloodNodes();
        int segment = trailSegments.getOrDefault(source, 0);
        double strength = Math.max(0.02, Math.min(3.0, severity) * Math.max(0.0, Math.min(1.0, scentMultiplier)));
        if (raining) {
            strength *= NoiseScentGameplayPolicy.rainBloodStrengthMultiplier();
        }
        nodes.addLast(new ScentNode(
                pos.m_7949_(),
                source,
                segment,
                ScentKind.BLOOD,
                origin,
                strength,
                0.0D,
                1.0D,
                now,
                now + lifetime,
                raining,
                Long.MAX_VALUE
        ));
    }

    // If game time went backwards (e.g. time set command), all timestamps are stale
    private void repairClockRollback(long now) {
        // Equal times are not a rollback. On a real rollback every node, all per-player trail
        // state and the cursor are discarded.
        if (lastObservedGameTime != Long.MIN_VALUE && lastObservedGameTime > now) {
            nodes.clear();
            clearEmitterState();
            attractorCursor = 0;
        }
        lastObservedGameTime = now;
    }

    /**
     * Bait starts at strength 3.0, matching the top of the blood range, with lifetime taken from
     * the configured seconds × 20. Rain reduces both, and lifetime is floored at 20. The owner may
     * be null.
     */
    public void addBait(ServerLevel level, BlockPos pos, @Nullable UUID owner) {
        if (!ApocalypseConfig.VALUES.scentBaitEnabled.get()) {
            return;
        }
        long now = level.m_46467_();
        repairClockRollback(now);
        boolean raining = level.m_46758_(pos.m_7494_());
        double strength = 3.0 * (raining ? NoiseScentGameplayPolicy.rainBaitStrengthMultiplier() : 1.0D);
        long lifetime = ApocalypseConfig.VALUES.scentBaitDurationSeconds.get() * 20L;
        if (raining) {
            lifetime = Math.max(20L, Math.round(lifetime * NoiseScentGameplayPolicy.rainBaitLifetimeMultiplier()));
        }
        ScentNode node = addAttractor(level, pos, owner, ScentKind.BAIT, ScentOrigin.GENERIC,
                strength, ApocalypseConfig.VALUES.scentBaitRadius.get(), ApocalypseConfig.VALUES.scentBaitTrackerRadiusMultiplier.get(), lifetime, now);
        // addAttractor always builds unwashed nodes, so the rain mark is set here to stop prune
        // applying the rain multipliers again.
        node.rainWashed = raining;
    }

    /**
     * The tier is clamped to 1..3, so tier 0 becomes 1 and tier 7 becomes 3; strength and lifetime
     * are then reduced in rain, as for bait.
     */
    public void addCorpse(ServerLevel level, BlockPos pos, @Nullable UUID source, int strengthTier) {
        if (!ApocalypseConfig.VALUES.corpseScentEnabled.get()) {
            return;
        }
        long now = level.m_46467_();
        repairClockRollback(now);
        boolean raining = level.m_46758_(pos.m_7494_());
        double strength = Math.max(1.0D, Math.min(3.0D, strengthTier));
        long lifetime = ApocalypseConfig.VALUES.corpseScentDurationSeconds.get() * 20L;
        if (raining) {
            strength *= NoiseScentGameplayPolicy.rainCorpseStrengthMultiplier();
            lifetime = Math.max(20L, Math.round(lifetime * NoiseScentGameplayPolicy.rainCorpseLifetimeMultiplier()));
        }
        ScentNode node = addAttractor(level, pos, source, ScentKind.CORPSE, ScentOrigin.GENERIC,
                strength, ApocalypseConfig.VALUES.corpseScentRadius.get(), ApocalypseConfig.VALUES.corpseScentTrackerRadiusMultiplier.get(), lifetime, now);
        node.rainWashed = raining;
    }

    /**
     * Radius and tracker multiplier are floored at 1 and lifetime at 20. Segment 0 is used because
     * attractors form no trail. Setting nextPulseAt to now makes a corpse due on the next pulse
     * pass, while bait pulses here at once and is then rescheduled 40 later.
     */
    private ScentNode addAttractor(
            ServerLevel level,
            BlockPos pos,
            @Nullable UUID source,
            ScentKind kind,
            ScentOrigin origin,
            double strength,
            double radius,
            double trackerMultiplier,
            long lifetime,
            long now
    ) {
        trimAttractorNodes();
        ScentNode node = new ScentNode(
                pos.m_7949_(),
                source,
                0,
                kind,
                origin,
                strength,
                Math.max(1.0, radius),
                Math.max(1.0, trackerMultiplier),
                now,
                now + Math.max(20L, lifetime),
                false,
                now
        );
        nodes.addLast(node);
        if (kind == ScentKind.BAIT) {
            pulseAttractor(level, node, now);
            node.nextPulseAt = now + 40L;
        }
        return node;
    }

    /**
     * Clamping the multiplier to 0..1 means this can only shorten the remaining life of the
     * source's blood nodes, never extend it. For example, 400 remaining × 0.25 leaves 100, and
     * strength is scaled by 0.25. A multiplier of 0 leaves 1 and scales strength by 0.1, floored
     * at 0.02. forget then ends the segment, so later drops start a new trail.
     */
    public void applyOdorSuppression(UUID source, long now, double remainingLifetimeMultiplier) {
        if (source == null) {
            return;
        }

        repairClockRollback(now);

        double multiplier = Math.max(0.0D, Math.min(1.0D, remainingLifetimeMultiplier));

        for (ScentNode node : nodes) {
            if (node.kind != ScentKind.BLOOD || !source.equals(node.source)) {
                continue;
            }

            long remaining = Math.max(0L, node.expiresAt - now);
            node.expiresAt = now + Math.max(1L, Math.round(remaining * multiplier));
            node.strength = Math.max(0.02, node.strength * Math.max(0.1D, multiplier));
        }

        forget(source);
    }

    private void pulseAttractors(ServerLevel level, long now) {
        List<ScentNode> attractors = new ArrayList<>();
        for (ScentNode node : nodes) {
            // Due means a live, enabled, non-blood node whose nextPulseAt has been reached.
            if (node.kind != ScentKind.BLOOD && scentKindEnabled(node.kind) && now < node.expiresAt && now >= node.nextPulseAt) {
                attractors.add(node);
            }
        }
        if (attractors.isEmpty()) {
            attractorCursor = 0;
            return;
        }

        // Round-robin over due attractors so a limited budget still reaches all of them over time
        int budget = Math.min(
                attractors.size(),
                PerformanceGovernor.effectiveBudget(
                        level,
                        ApocalypseConfig.VALUES.scentAttractorPulseBudget.get(),
                        AdaptiveSubsystemPolicy.Domain.SENSORY
                )
        );
        // floorMod keeps the start index valid after the due list shrinks; a cursor of 5 with 3
        // due starts at 2.
        int start = Math.floorMod(attractorCursor, attractors.size());
        for (int i = 0; i < budget; i++) {
            ScentNode node = attractors.get((start + i) % attractors.size());
            pulseAttractor(level, node, now);
            node.nextPulseAt = now + 40L;
        }
        // With 3 due, a budget of 2 and a start of 2, indices 2 and 0 pulse, and the cursor
        // becomes 4 % 3 = 1.
        attractorCursor = (start + budget) % Math.max(1, attractors.size());
    }

    /**
     * The query box uses the largest reach, which includes the tracker multiplier, and spans 6
     * blocks vertically. Each candidate is then checked against its own radius: trackers get the
     * multiplier, other mobs only the attraction radius, and both are scaled by hotspot pressure.
     */
    private void pulseAttractor(ServerLevel level, ScentNode node, long now) {
        if (node.kind == ScentKind.BLOOD || now >= node.expiresAt) {
            return;
        }
        double pressureMultiplier = InfestationHotspotManager.scentResponseMultiplier(level, node.position);

        double maxRadius = node.attractionRadius * node.trackerRadiusMultiplier * pressureMultiplier;
        AABB area = new AABB(node.position).m_82377_(maxRadius, 6.0, maxRadius);
        List<AbstractInfected> candidates = level.m_6443_(
                AbstractInfected.class,
                area,
                entity -> entity.m_6084_() && entity.m_5448_() == null && !entity.isHordeRetreating()
        );
        if (candidates.isEmpty()) {
            return;
        }
        // Trackers first, then nearest
        candidates.sort(Comparator
                .comparingInt((AbstractInfected entity) -> entity instanceof TrackerEntity ? 0 : 1)
                .thenComparingDouble(entity -> entity.m_20275_(node.position.m_123341_() + 0.5D, node.position.m_123342_() + 0.5D, node.position.m_123343_() + 0.5D)));
        // Only mobs inside their own radius count toward the alert cap.
        int alerted = 0;

        int configuredAlerts = ApocalypseConfig.VALUES.scentAttractorMaxAlertsPerPulse.get();
        // For example, 4 configured alerts × pressure 1.5 gives 6, while pressure 0.1 rounds to 0
        // and is raised to 1. The result then goes through the governor's sensory budget.
        int pressureAlerts = Math.max(1, (int) Math.round(configuredAlerts * pressureMultiplier));

        int maxAlerts = PerformanceGovernor.effectiveBudget(
                level,
                pressureAlerts,
                AdaptiveSubsystemPolicy.Domain.SENSORY
        );

        for (AbstractInfected infected : candidates) {
            double radius = node.attractionRadius * (infected instanceof TrackerEntity ? node.trackerRadiusMultiplier : 1.0D) * pressureMultiplier;
            if (infected.m_20275_(node.position.m_123341_() + 0.5D, node.position.m_123342_() + 0.5D, node.position.m_123343_() + 0.5D) > radius * radius) {
                continue;
            }
            // Bait alerts last 240 and corpses 160; blood never reaches this point because it
            // returns early above.
            infected.alertTo(node.position, node.kind == ScentKind.BAIT ? 240 : 160);
            alerted++;
            // Since candidates are sorted trackers first, then nearest first, the cap keeps
            // trackers and closer mobs.
            if (alerted >= maxAlerts) {
                return;
            }
        }
    }

    private void prune(ServerLevel level, long now) {
        // This is a fresh blood lifetime under rain; for example, 60 s × 20 × 0.5 gives 600,
        // floored at 20.
        long rainyLifetime = Math.max(20L,
                Math.round(ApocalypseConfig.VALUES.bloodTrailLifetimeSeconds.get() * 20L
                        * ApocalypseConfig.VALUES.rainBloodTrailLifetimeMultiplier.get()));
        for (ScentNode node : nodes) {
            // Only nodes at positions that pass the level check are tested for rain. The
            // rain-washed flag damps each node once, and damping is not undone when the weather
            // clears.
            if (!node.rainWashed && level.m_46749_(node.position) && level.m_46758_(node.position.m_7494_())) {
                if (node.kind == ScentKind.BLOOD) {
                    // Used as a cap from now, so blood already closer to expiry is not lengthened.
                    node.expiresAt = Math.min(node.expiresAt, now + rainyLifetime);
                    node.strength = Math.max(0.02, node.strength * NoiseScentGameplayPolicy.rainBloodStrengthMultiplier());
                } else {
                    double lifetimeMultiplier = node.kind == ScentKind.BAIT
                            ? NoiseScentGameplayPolicy.rainBaitLifetimeMultiplier()
                            : NoiseScentGameplayPolicy.rainCorpseLifetimeMultiplier();
                    double strengthMultiplier = node.kind == ScentKind.BAIT
                            ? NoiseScentGameplayPolicy.rainBaitStrengthMultiplier()
                            : NoiseScentGameplayPolicy.rainCorpseStrengthMultiplier();
                    // Attractors scale what life they have left; for example, 1000 remaining × 0.5
                    // leaves 500, floored at 20.
                    long remaining = Math.max(1L, node.expiresAt - now);
                    node.expiresAt = now + Math.max(20L, Math.round(remaining * lifetimeMultiplier));
                    node.strength = Math.max(0.02, node.strength * strengthMultiplier);
                }
                node.rainWashed = true;
            }
        }
        // Disabled kinds are dropped as well, so turning a feature off clears its nodes on the
        // next tick.
        nodes.removeIf(node -> now >= node.expiresAt
                || !scentKindEnabled(node.kind)
        );

        if (trailSegments.isEmpty()) {
            return;
        }

        Set<UUID> liveSources = new HashSet<>();

        for (ScentNode node : nodes) {
            if (node.kind == ScentKind.BLOOD && node.source != null) {
                liveSources.add(node.source);
            }
        }

        // A segment counter is kept only while the player has live blood or emitter state;
        // otherwise it is dropped, and a new trail numbers again from the default of 0.
        trailSegments.keySet().removeIf(id ->
                !liveSources.contains(id)
                        && !nextDropAt.containsKey(id)
                        && !lastDropPosition.containsKey(id)
                        && !wasInWater.containsKey(id)
        );
    }

    /**
     * Blood uses the caller's radius; an attractor uses the smaller of that radius and its own
     * reach, scaled by hotspot pressure. The strict comparison means that on equal scores the
     * older node wins. Returns null when nothing is in range.
     */
    public ScentTarget findBest(ServerLevel level, BlockPos origin, double radius) {
        if (nodes.isEmpty()) {
            return null;
        }
        long now = level.m_46467_();
        ScentTarget best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (ScentNode node : nodes) {
            if (!scentKindEnabled(node.kind) || now >= node.expiresAt) {
                continue;
            }
            double pressureMultiplier = node.kind == ScentKind.BLOOD
                    ? 1.0D
                    : InfestationHotspotManager.scentResponseMultiplier(level, node.position);
            double effectiveRadius = node.kind == ScentKind.BLOOD
                    ? radius
                    : Math.min(radius, node.attractionRadius * node.trackerRadiusMultiplier) * pressureMultiplier;
            if (node.position.m_123331_(origin) > effectiveRadius * effectiveRadius) {
                continue;
            }
            ScentTarget candidate = toTarget(node, origin, effectiveRadius, now);
            if (candidate.score() > bestScore) {
                bestScore = candidate.score();
                best = candidate;
            }
        }
        return best;
    }

    public ScentTarget findNext(ServerLevel level, BlockPos origin, double radius, UUID source, int segment, long afterCreatedAt) {
        // Only blood nodes form trails, so the search is skipped when tracking is off or there is
        // no source.
        if (!ApocalypseConfig.VALUES.bloodTrackingEnabled.get() || source == null || nodes.isEmpty()) {
            return null;
        }

        long now = level.m_46467_();
        double radiusSqr = radius * radius;

        ScentNode best = null;
        double bestDistanceSqr = Double.MAX_VALUE;

        for (ScentNode node : nodes) {
            if (node.kind != ScentKind.BLOOD
                    || !source.equals(node.source)
                    || node.segment != segment
                    || node.createdAt <= afterCreatedAt
                    || now >= node.expiresAt) {
                continue;
            }

            double distanceSqr = node.position.m_123331_(origin);
            if (distanceSqr > radiusSqr) {
                continue;
            }

            // Follow the trail in drop order: oldest newer node wins, nearest breaks ties
            if (best == null
                    || node.createdAt < best.createdAt
                    || node.createdAt == best.createdAt && distanceSqr < bestDistanceSqr) {
                best = node;
                bestDistanceSqr = distanceSqr;
            }
        }

        // The caller's radius, not a per-node reach, is used for the distance factor in the score.
        return best == null ? null : toTarget(best, origin, radius, now);
    }

    /**
     * For example, a node created at 0 that expires at 1200, read at 600, has freshness 0.5;
     * strength 1 gives 1.13; distance 8 within radius 16 gives 1 − 0.36 = 0.64; with blood's bias
     * of 1 the score is about 0.36. The distance factor never drops below 0.1.
     */
    private ScentTarget toTarget(ScentNode node, BlockPos origin, double effectiveRadius, long now) {
        double distance = Math.sqrt(node.position.m_123331_(origin));
        double lifetime = Math.max(1.0D, node.expiresAt - node.createdAt);
        double freshness = Math.max(0.0D, Math.min(1.0D, (node.expiresAt - now) / lifetime));
        double strengthFactor = 0.65D + node.strength * 0.48D;
        double distanceFactor = 1.0D - Math.min(0.9D, distance / Math.max(1.0D, effectiveRadius) * 0.72D);
        double kindBias = switch (node.kind) {
            case BAIT -> 1.24D;
            case CORPSE -> 0.92D;
            case BLOOD -> 1.0D;
        };

        double score = freshness * strengthFactor * distanceFactor * kindBias;
        return new ScentTarget(node.position, node.source, node.segment, score, node.createdAt, node.expiresAt, node.strength, node.kind, node.origin);
    }

    private boolean scentKindEnabled(ScentKind kind) {
        return switch (kind) {
            case BLOOD -> ApocalypseConfig.VALUES.bloodTrackingEnabled.get();
            case BAIT -> ApocalypseConfig.VALUES.scentBaitEnabled.get();
            case CORPSE -> ApocalypseConfig.VALUES.corpseScentEnabled.get();
        };
    }

    /**
     * The counts include live nodes of disabled kinds, while findBest skips them, so the best
     * target can be null even when the counts are non-zero.
     */
    public DebugSnapshot debug(ServerLevel level, BlockPos origin, double radius) {
        long now = level.m_46467_();
        int totalBlood = 0;
        int totalBait = 0;
        int totalCorpse = 0;
        int nearbyBlood = 0;
        int nearbyBait = 0;
        int nearbyCorpse = 0;
        double radiusSqr = radius * radius;

        for (ScentNode node : nodes) {
            if (now >= node.expiresAt) {
                continue;
            }
            boolean nearby = node.position.m_123331_(origin) <= radiusSqr;
            switch (node.kind) {
                case BLOOD -> {
                    totalBlood++;
                    if (nearby) {
                        nearbyBlood++;
                    }
                }
                case BAIT -> {
                    totalBait++;
                    if (nearby) {
                        nearbyBait++;
                    }
                }
                case CORPSE -> {
                    totalCorpse++;
                    if (nearby) {
                        nearbyCorpse++;
                    }
                }
            }
        }

        ScentTarget best = findBest(level, origin, radius);
        return new DebugSnapshot(
                totalBlood + totalBait + totalCorpse,
                nearbyBlood + nearbyBait + nearbyCorpse,
                best == null ? null : best.position(),
                best == null ? 0.0D : best.score(),
                totalBlood,
                totalBait,
                totalCorpse,
                nearbyBlood,
                nearbyBait,
                nearbyCorpse,
                best == null ? null : best.kind()
        );
    }

    /**
     * Removes the oldest blood node from the front, one at a time, until fewer than the cap
     * remain, so the caller's append reaches at most the cap. The removed flag ends the loop if no
     * blood node is found.
     */
    private void trimBloodNodes() {
        int blood = 0;
        for (ScentNode node : nodes) {
            if (node.kind == ScentKind.BLOOD) {
                blood++;
            }
        }
        while (blood >= MAX_BLOOD_NODES_PER_LEVEL) {
            Iterator<ScentNode> it = nodes.iterator();
            boolean removed = false;
            while (it.hasNext()) {
                if (it.next().kind == ScentKind.BLOOD) {
                    it.remove();
                    blood--;
                    removed = true;
                    break;
                }
            }
            if (!removed) {
                return;
            }
        }
    }

    /**
     * Same eviction for attractor nodes, using the configured cap. A cap of 0 or below empties
     * every existing attractor before each add.
     */
    private void trimAttractorNodes() {
        int cap = ApocalypseConfig.VALUES.maxScentAttractorNodes.get();
        int count = 0;
        for (ScentNode node : nodes) {
            if (node.kind != ScentKind.BLOOD) {
                count++;
            }
        }
        while (count >= cap) {
            Iterator<ScentNode> it = nodes.iterator();
            boolean removed = false;
            while (it.hasNext()) {
                if (it.next().kind != ScentKind.BLOOD) {
                    it.remove();
                    count--;
                    removed = true;
                    break;
                }
            }
            if (!removed) {
                return;
            }
        }
    }

    /**
     * The first advance yields 1, since absence is treated as 0, and Integer.MAX_VALUE wraps to 0
     * rather than going negative.
     */
    private void advanceSegment(UUID source) {
        trailSegments.compute(source, (ignored, current) -> {
            if (current == null) {
                return 1;
            }
            return current == Integer.MAX_VALUE ? 0 : current + 1;
        });
    }

    /**
     * The segment advances only when there is trail state or a blood node to split from. The
     * counter is kept while the player's old blood nodes remain, so new drops never share a number
     * with them.
     */
    private void forget(UUID playerId) {
        if (nextDropAt.containsKey(playerId)
                || lastDropPosition.containsKey(playerId)
                || wasInWater.containsKey(playerId)
                || hasBloodNodesFrom(playerId)) {

            advanceSegment(playerId);
        }

        nextDropAt.remove(playerId);
        lastDropPosition.remove(playerId);
        wasInWater.remove(playerId);

        if (!hasBloodNodesFrom(playerId)) {
            trailSegments.remove(playerId);
        }
    }

    /**
     * Attractor nodes are left untouched.
     */
    private void clearEmitterState() {
        nodes.removeIf(node -> node.kind == ScentKind.BLOOD);
        nextDropAt.clear();
        lastDropPosition.clear();
        wasInWater.clear();
        trailSegments.clear();
    }

    private boolean hasBloodNodesFrom(UUID playerId) {
        for (ScentNode node : nodes) {
            if (node.kind == ScentKind.BLOOD && playerId.equals(node.source)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blood nodes carry radius 0 and multiplier 1. Strength, expiry, rain mark and pulse time
     * change after creation; the other fields are fixed.
     */
    private static final class ScentNode {
        private final BlockPos position;

        @Nullable
        private final UUID source;

        private final int segment;
        private final ScentKind kind;
        private final ScentOrigin origin;
        private double strength;
        private final double attractionRadius;
        private final double trackerRadiusMultiplier;
        private final long createdAt;
        private long expiresAt;
        private boolean rainWashed;
        private long nextPulseAt;

        private ScentNode(BlockPos position, @Nullable UUID source, int segment, ScentKind kind, ScentOrigin origin, double strength,
                          double attractionRadius, double trackerRadiusMultiplier,
                          long createdAt, long expiresAt, boolean rainWashed, long nextPulseAt) {
            this.position = position;
            this.source = source;
            this.segment = segment;
            this.kind = kind;
            // A null origin is stored as GENERIC.
            this.origin = origin == null ? ScentOrigin.GENERIC : origin;
            this.strength = strength;
            this.attractionRadius = attractionRadius;
            this.trackerRadiusMultiplier = trackerRadiusMultiplier;
            this.createdAt = createdAt;
            this.expiresAt = expiresAt;
            this.rainWashed = rainWashed;
            this.nextPulseAt = nextPulseAt;
        }
    }

    public enum ScentKind {
        BLOOD, BAIT, CORPSE
    }

    public enum ScentOrigin {
        GENERIC, SURVIVOR
    }

    /**
     * Holds the node's values at lookup time plus its score; later changes to the node do not
     * reach it.
     */
    public record ScentTarget(BlockPos position, @Nullable UUID source, int segment, double score, long createdAt,
                              long expiresAt, double strength, ScentKind kind, ScentOrigin origin) {
    }

    /**
     * Counts exclude only expired nodes; best target, score and kind come from findBest and are
     * null or 0 when it finds nothing.
     */
    public record DebugSnapshot(int totalNodes, int nearbyNodes, @Nullable BlockPos bestTarget, double bestScore,
                                int bloodNodes, int baitNodes, int corpseNodes,
                                int nearbyBlood, int nearbyBait, int nearbyCorpse, @Nullable ScentKind bestKind) {
    }
}
