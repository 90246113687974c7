/*
 * Holds one horde's mutable siege evaluation: its current SiegeState, last seen target, an
 * averaged blockage position and stall counters. Between evaluations noteTarget and noteStall
 * gather samples; beginEvaluation records the round, madeProgress compares it with the previous
 * round, and finishEvaluation rolls the mean distance forward and wipes the round's samples.
 * transition and clearStall move between states, repairClockRollback repairs timestamps that are
 * ahead of the game clock, and snapshot exports a SiegeSnapshot.
 */
package com.obvalor.zombieapocalypse.siege;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;

final class SiegeContext {
    final UUID hordeId;
    SiegeState state = SiegeState.NORMAL_PATHING;
    SiegeTarget target;
    BlockPos blockage;
    long stateSinceGameTime;
    long firstStallGameTime;
    long lastProgressGameTime;
    long lastEvaluationGameTime;
    /**
     * NaN means no measurement yet, which makes madeProgress false.
     */
    double previousMeanDistance = Double.NaN;
    double meanDistance = Double.NaN;
    int loadedMembers;
    int stalledMembers;
    int pathFailureSignals;
    int stableProgressEvaluations;
    int stagnantEvaluations;
    String reason = "created";

    /**
     * A set, so repeated reports from one member count once toward stalledMembers.
     */
    private final Set<UUID> stalledReporters = new HashSet<>();
    private double blockageX;
    private double blockageY;
    private double blockageZ;
    private int blockageSamples;

    SiegeContext(UUID hordeId, long now) {
        this.hordeId = hordeId;
        this.stateSinceGameTime = now;
        this.lastProgressGameTime = now;
    }

    void noteTarget(BlockPos position, SiegeTarget.Evidence evidence, long now) {
        if (position == null) return;
        this.target = new SiegeTarget(position, evidence, now);
    }

    /**
     * Failure signals are capped at 1024; each reported block adds its centre to running sums, and
     * blockage becomes their mean, so x reports of 0 and 2 average to 1.5 before conversion to a
     * block position.
     */
    void noteStall(UUID reporter, BlockPos position, boolean hardPathFailure, long now) {
        if (reporter != null) {
            stalledReporters.add(reporter);
        }
        if (hardPathFailure) {
            pathFailureSignals = Math.min(1024, pathFailureSignals + 1);
        }
        if (position != null) {
            blockageX += position.m_123341_() + 0.5D;
            blockageY += position.m_123342_() + 0.5D;
            blockageZ += position.m_123343_() + 0.5D;
            blockageSamples++;
            blockage = BlockPos.m_274561_(blockageX / blockageSamples,
                    blockageY / blockageSamples, blockageZ / blockageSamples);
        }
    }

    int reporterCount() {
        return stalledReporters.size();
    }

    void beginEvaluation(int members, double currentMeanDistance, int navigationStalls, long now) {
        this.loadedMembers = Math.max(0, members);
        // The larger of the navigation count and distinct reporters wins; 3 navigation stalls and
        // 5 reporters give 5.
        this.stalledMembers = Math.max(navigationStalls, reporterCount());
        this.meanDistance = currentMeanDistance;
        this.lastEvaluationGameTime = now;
    }

    /**
     * Progress needs the mean distance to drop by at least max(0.05, epsilon); 12.0 to 11.9 with
     * epsilon 0.02 counts, and NaN on either side never does.
     */
    boolean madeProgress(double epsilon) {
        return Double.isFinite(previousMeanDistance)
                && Double.isFinite(meanDistance)
                && previousMeanDistance - meanDistance >= Math.max(0.05D, epsilon);
    }

    /**
     * Keeping failure momentum preserves the last blockage, but the sums still reset, so the next
     * stall report starts a fresh average that replaces it.
     */
    void finishEvaluation(boolean keepFailureMomentum) {
        previousMeanDistance = meanDistance;
        if (!keepFailureMomentum) {
            blockage = null;
        }
        stalledReporters.clear();
        blockageX = 0.0D;
        blockageY = 0.0D;
        blockageZ = 0.0D;
        blockageSamples = 0;
        pathFailureSignals = 0;
    }

    /**
     * stateSinceGameTime restarts only on a real change, while the reason is updated on every
     * call.
     */
    void transition(SiegeState next, long now, String why) {
        if (next == null) next = SiegeState.NORMAL_PATHING;
        if (state != next) {
            state = next;
            stateSinceGameTime = now;
        }
        this.reason = why == null ? "unspecified" : why;
    }

    /**
     * If any stored time lies ahead of now, the target is re-stamped at now as HORDE_MEMORY
     * evidence, the next evaluation is forced and the stall is cleared back to NORMAL_PATHING.
     */
    void repairClockRollback(long now) {
        if (lastEvaluationGameTime > now
                || stateSinceGameTime > now
                || firstStallGameTime > now
                || lastProgressGameTime > now
                || target != null && target.gameTime() > now) {
            target = target == null ? null
                    : new SiegeTarget(target.position(), SiegeTarget.Evidence.HORDE_MEMORY, now);
            lastEvaluationGameTime = Long.MIN_VALUE;
            lastProgressGameTime = now;
            clearStall(now, "clock_rollback");
        }
    }

    /**
     * Wipes every stall measurement, including both mean distances, and returns the horde to
     * NORMAL_PATHING.
     */
    void clearStall(long now, String why) {
        firstStallGameTime = 0L;
        stagnantEvaluations = 0;
        stableProgressEvaluations = 0;
        pathFailureSignals = 0;
        stalledMembers = 0;
        blockage = null;
        previousMeanDistance = Double.NaN;
        meanDistance = Double.NaN;
        stalledReporters.clear();
        blockageX = 0.0D;
        blockageY = 0.0D;
        blockageZ = 0.0D;
        blockageSamples = 0;
        transition(SiegeState.NORMAL_PATHING, now, why);
    }

    /**
     * Without a target the snapshot carries a null position, time 0 and HORDE_MEMORY evidence.
     */
    SiegeSnapshot snapshot() {
        return new SiegeSnapshot(hordeId, state,
                target == null ? null : target.position(), blockage,
                loadedMembers, stalledMembers, pathFailureSignals, meanDistance,
                stateSinceGameTime,
                target == null ? 0L : target.gameTime(),
                target == null ? SiegeTarget.Evidence.HORDE_MEMORY : target.evidence(),
                reason);
    }
}
