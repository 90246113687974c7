/*
 * Chooses, per horde, a short ranked list of breachable blocks around a siege blockage for the
 * horde to attack, and caches it. update checks config and the snapshot, then reuses the cached
 * Selection while it is recent and still fits the current blockage and objective; otherwise it
 * calls scan. scan walks shells around the blockage, scores each block through evaluate, and
 * greedily keeps the lowest-scoring points that are far enough apart. Horde members then spread
 * across those points through Selection.pressurePointFor. The selections map is the only mutable
 * state, and every method here touches it without synchronization.
 */
package com.obvalor.zombieapocalypse.siege;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.crisis.CrisisEventManager;
import com.obvalor.zombieapocalypse.fortification.FortificationManager;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Committed, live pressure-point selection shared across one advancing siege snapshot. */
public final class WeakPointCoordinator {
    /**
     * Keyed by horde id; an entry is replaced on each rescan and removed whenever update answers
     * NONE.
     */
    private final Map<UUID, Selection> selections = new HashMap<>();

    public Selection update(ServerLevel level, UUID hordeId, @Nullable SiegeSnapshot snapshot, long now) {
        if (level == null || hordeId == null || snapshot == null || !ApocalypseConfig.VALUES.siegeWeakPointTargetingEnabled.get()) {
            selections.remove(hordeId);
            return Selection.NONE;
        }
        // Converts seconds to ticks at 20 ticks per second, so 5 seconds gives a 100-tick window.
        long evidenceWindow = ApocalypseConfig.VALUES.siegeTargetEvidenceSeconds.get() * 20L;
        if (!snapshot.state().atLeast(SiegeState.INVESTIGATING_BLOCKAGE)
                || snapshot.blockage() == null
                || snapshot.target() == null
                || !snapshot.hasFreshObservedTarget(now, evidenceWindow)) {
            selections.remove(hordeId);
            return Selection.NONE;
        }

        // Reuse the previous selection while it is recent, anchored nearby and all its points are still valid.
        Selection previous = selections.get(hordeId);
        int interval = ApocalypseConfig.VALUES.siegeWeakPointRescanTicks.get();
        // The distance checks compare squared distances: the blockage may have moved at most 3
        // blocks and the objective at most 4. scannedAt <= now rejects a selection stamped later
        // than the current tick.
        if (previous != null && previous.dimension().equals(level.m_46472_()) && previous.scannedAt() <= now
                && now - previous.scannedAt() < interval
                && previous.anchorBlockage().m_123331_(snapshot.blockage()) <= 9.0
                && previous.objective().m_123331_(snapshot.target()) <= 16.0
                && previous.points().stream().allMatch(pos -> isStillCandidate(level, pos))) {
            return previous;
        }
        // An empty scan result is also stored, and allMatch on an empty list is true, so an empty
        // selection is reused until the rescan interval passes.
        Selection next = scan(level, hordeId, snapshot.blockage(), snapshot.target(), now);
        selections.put(hordeId, next);
        return next;
    }

    /**
     * Reads the cache only and never rescans; answers NONE for a null or unknown horde.
     */
    public Selection selection(UUID hordeId) {
        return hordeId == null ? Selection.NONE : selections.getOrDefault(hordeId, Selection.NONE);
    }

    public void clear(UUID hordeId) {
        if (hordeId != null) selections.remove(hordeId);
    }

    public void clearAll() {
        selections.clear();
    }

    /**
     * Formats the result as count@x,y,z of the primary point, so three points with the primary at
     * (10,64,-5) give "3@10,64,-5".
     */
    public String summary(UUID hordeId) {
        Selection selection = selection(hordeId);
        if (selection.points().isEmpty()) return "-";
        BlockPos primary = selection.points().get(0);
        return selection.points().size() + "@" + primary.m_123341_() + "," + primary.m_123342_() + "," + primary.m_123343_();
    }

    private static Selection scan(ServerLevel level, UUID hordeId, BlockPos blockage, BlockPos objective, long now) {
        int radius = ApocalypseConfig.VALUES.siegeWeakPointScanRadius.get();
        // The budget caps visited positions, and it is counted before the loaded and world-border
        // checks, so skipped positions still use it up.
        int inspectionBudget = PerformanceGovernor.effectiveBudget(
                level,
                ApocalypseConfig.VALUES.siegeWeakPointInspectionBudget.get(),
                AdaptiveSubsystemPolicy.Domain.INFECTED_AI);
        int maxPoints = ApocalypseConfig.VALUES.siegeWeakPointMaxPressurePoints.get();
        double minimumSeparation = ApocalypseConfig.VALUES.siegeWeakPointMinimumSeparation.get();
        double minimumSeparationSqr = minimumSeparation * minimumSeparation;

        ArrayList<Candidate> candidates = new ArrayList<>();
        Set<Long> canonicalSeen = new HashSet<>();
        int inspected = 0;
        // Walk square shells outward from the blockage until the radius or the inspection budget is exhausted.
        search:
        for (int shell = 0; shell <= radius; shell++) {
            // Four layers: one below the blockage up to two above it.
            for (int dy = -1; dy <= 2; dy++) {
                for (int dx = -shell; dx <= shell; dx++) {
                    for (int dz = -shell; dz <= shell; dz++) {
                        // Keeps only the ring where the larger of |dx| and |dz| equals shell.
                        // Shell 0 is the blockage column and shell n has 8n columns, so shell 2
                        // costs 64 inspections over the four layers.
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != shell) continue;
                        if (++inspected > inspectionBudget) break search;
                        BlockPos raw = blockage.m_7918_(dx, dy, dz);
                        if (!level.m_46749_(raw) || !level.m_6857_().m_61937_(raw)) continue;
                        // Several raw positions may map to one canonical position; canonicalSeen,
                        // keyed by the packed position, makes sure each one is evaluated once.
                        BlockPos pos = FortificationManager.canonicalPos(level, raw);
                        if (pos == null || !level.m_46749_(pos) || !canonicalSeen.add(pos.m_121878_())) continue;
                        Candidate candidate = evaluate(level, pos, blockage, objective, now);
                        if (candidate != null) candidates.add(candidate);
                    }
                }
            }
        }

        // Lower scores come first; ties are broken by packed position, so the same world state
        // always gives the same order.
        candidates.sort(Comparator.comparingDouble(Candidate::score).thenComparingLong(candidate -> candidate.pos().m_121878_()));
        ArrayList<BlockPos> points = new ArrayList<>(maxPoints);
        ArrayList<Double> scores = new ArrayList<>(maxPoints);
        // Greedy spacing: a candidate is skipped when it lies within the minimum separation of any
        // point already taken. With a separation of 3, the second-best block 2 blocks from the
        // best is passed over.
        for (Candidate candidate : candidates) {
            boolean tooClose = false;
            for (BlockPos selected : points) {
                if (selected.m_123331_(candidate.pos()) < minimumSeparationSqr) {
                    tooClose = true;
                    break;
                }
            }
            if (tooClose) continue;
            points.add(candidate.pos());
            scores.add(candidate.score());
            if (points.size() >= maxPoints) break;
        }
        // points and scores stay index-aligned, so scores.get(i) belongs to points.get(i).
        return new Selection(level.m_46472_(), hordeId, List.copyOf(points), List.copyOf(scores),
                blockage.m_7949_(), objective.m_7949_(), now);
    }

    @Nullable
    private static Candidate evaluate(ServerLevel level, BlockPos pos, BlockPos blockage, BlockPos objective, long now) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_204336_(SiegeBlockTags.PROTECTED) || !state.m_204336_(SiegeBlockTags.BREACHABLE)) return null;
        if (ApocalypseConfig.VALUES.siegeProtectBlockEntities.get() && (state.m_155947_() || level.m_7702_(pos) != null)) return null;
        float hardness = state.m_60800_(level, pos);
        if (!Float.isFinite(hardness) || hardness < 0.0f || hardness > ApocalypseConfig.VALUES.siegeBreachMaxHardness.get()) return null;

        // Works on block centres in the horizontal plane, with a unit axis from the blockage
        // toward the objective.
        double bx = blockage.m_123341_() + 0.5;
        double bz = blockage.m_123343_() + 0.5;
        double ox = objective.m_123341_() + 0.5;
        double oz = objective.m_123343_() + 0.5;
        double axisX = ox - bx;
        double axisZ = oz - bz;
        double axisLength = Math.sqrt(axisX * axisX + axisZ * axisZ);
        // When the blockage and the objective share a column, the axis stays zero, so forward and
        // lateral are 0 and only distance and height count.
        if (axisLength < 0.01) axisLength = 1.0;
        axisX /= axisLength;
        axisZ /= axisLength;
        double px = pos.m_123341_() + 0.5 - bx;
        double pz = pos.m_123343_() + 0.5 - bz;
        // forward is the position along the axis and lateral is the sideways offset. For a
        // blockage at (0,y,0), an objective at (10,y,0) and a block at (-3,y+1,2): forward -3,
        // lateral 2, distance about 3.61, vertical 1, giving hardness cost + 3.02 before the
        // behind-blockage penalty.
        double forward = px * axisX + pz * axisZ;
        double lateral = Math.abs(px * -axisZ + pz * axisX);
        double distance = Math.sqrt(px * px + pz * pz);
        double vertical = Math.abs((pos.m_123342_() + 0.5) - (blockage.m_123342_() + 0.5));
        double score = hardness * ApocalypseConfig.VALUES.siegeWeakPointHardnessWeight.get()
                + distance * 0.42 + lateral * 0.60 + vertical * 0.30;
        // Blocks behind the blockage, seen from the objective, cost more: in the example above,
        // forward -3 adds 4 + 1.5 = 5.5.
        if (forward < -0.75) score += 4.0 + Math.abs(forward) * 0.50;

        // Tagged blocks get the configured bonus, and at most one of the door, fence gate or
        // trapdoor bonuses applies on top of it.
        if (state.m_204336_(SiegeBlockTags.WEAK_POINT_PREFERRED)) score -= ApocalypseConfig.VALUES.siegeWeakPointPreferredBonus.get();
        if (state.m_60734_() instanceof DoorBlock) score -= 1.35;
        else if (state.m_60734_() instanceof FenceGateBlock) score -= 1.15;
        else if (state.m_60734_() instanceof TrapDoorBlock) score -= 0.75;

        // Fortified blocks cost more in proportion to their integrity, but cost less for missing
        // integrity, scaled by the hotspot and crisis multipliers. Integrity 30 of a maximum of
        // 100 gives missing 0.7. Damage within the last 160 ticks (8 seconds) takes off another 1;
        // a lastDamagedAt of 0 counts as never damaged.
        FortificationManager.Snapshot fortification = FortificationManager.snapshot(level, pos);
        if (fortification.fortified()) {
            score += fortification.integrity() * ApocalypseConfig.VALUES.siegeWeakPointFortificationWeight.get();
            double missing = 1.0 - (fortification.integrity() / Math.max(0.01, fortification.maxIntegrity()));
            double pressureFocus = InfestationHotspotManager.weakPointFocusMultiplier(level, pos)
                    * CrisisEventManager.weakPointFocusMultiplier(level, pos);
            score -= missing * ApocalypseConfig.VALUES.siegeWeakPointDamagedBonus.get() * pressureFocus;
            long ticksSinceDamage = Math.max(0L, now - fortification.lastDamagedAt());
            if (fortification.lastDamagedAt() > 0L && ticksSinceDamage <= 160L) score -= 1.00;
        }
        return new Candidate(pos.m_7949_(), score);
    }

    /**
     * Uses the same filters as evaluate, without scoring, so that update drops a cached selection
     * once any of its points stops qualifying.
     */
    private static boolean isStillCandidate(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null || !level.m_46749_(pos)) return false;
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_204336_(SiegeBlockTags.PROTECTED) || !state.m_204336_(SiegeBlockTags.BREACHABLE)) return false;
        if (ApocalypseConfig.VALUES.siegeProtectBlockEntities.get() && (state.m_155947_() || level.m_7702_(pos) != null)) return false;
        float hardness = state.m_60800_(level, pos);
        return Float.isFinite(hardness) && hardness >= 0.0f
                && hardness <= ApocalypseConfig.VALUES.siegeBreachMaxHardness.get();
    }

    private record Candidate(BlockPos pos, double score) {}

    public record Selection(ResourceKey<Level> dimension,
                            UUID hordeId,
                            List<BlockPos> points,
                            List<Double> scores,
                            BlockPos anchorBlockage,
                            BlockPos objective,
                            long scannedAt) {
        /**
         * Sentinel with no points and the lowest possible scannedAt, returned instead of null.
         */
        public static final Selection NONE = new Selection(Level.f_46428_, new UUID(0L, 0L), List.of(), List.of(),
                BlockPos.f_121853_, BlockPos.f_121853_, Long.MIN_VALUE);

        @Nullable
        public BlockPos primary() {
            return points.isEmpty() ? null : points.get(0);
        }

        @Nullable
        public BlockPos pressurePointFor(UUID memberId, double primaryShare) {
            if (points.isEmpty()) return null;
            if (points.size() == 1 || memberId == null) return points.get(0);
            double unit = stableUnit(memberId);
            double share = Math.max(0.0, Math.min(1.0, primaryShare));
            if (share >= 0.999999 || unit < share) return points.get(0);
            int alternatives = points.size() - 1;
            int index = 1 + Math.min(alternatives - 1,
                    (int) Math.floor(((unit - share) / Math.max(1.0e-9, 1.0 - share)) * alternatives));
            return points.get(index);
        }

        /** Deterministic value in [0, 1] mixed from the id's bits. */
        private static double stableUnit(UUID id) {
            long value = id.getMostSignificantBits() ^ Long.rotateLeft(id.getLeastSignificantBits(), 19);
            value ^= value >>> 33; value *= 0xff51afd7ed558ccdL; value ^= value >>> 33;
            // Clearing the sign bit keeps the result non-negative before the division.
            return (value & Long.MAX_VALUE) / (double) Long.MAX_VALUE;
        }
    }
}
