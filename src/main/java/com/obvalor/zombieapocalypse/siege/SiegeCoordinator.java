/*
 * Tracks a siege-escalation context for each horde, keyed by horde id, and all methods share that
 * contexts map. reportNavigationSample adds single-member stall reports between evaluations.
 * observeLoadedGroup refreshes the horde's target on every call. At most once per evaluation
 * interval, it also measures the loaded members against that target and moves the context through
 * the SiegeState levels. state and snapshot read the outcome and fall back to NORMAL_PATHING or an
 * inactive snapshot for unknown hordes.
 */
package com.obvalor.zombieapocalypse.siege;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.HordeGroup;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public final class SiegeCoordinator {
    /**
     * Contexts are created lazily by either reporting method and removed only by clear, clearAll,
     * or observeLoadedGroup when siege intelligence is disabled.
     */
    private final Map<UUID, SiegeContext> contexts = new HashMap<>();

    /**
     * Ignores samples when siege intelligence is off, when the member has no horde, or when its
     * horde is retreating; otherwise the sample only seeds a target and notes a stall on the
     * horde's context.
     */
    public void reportNavigationSample(ServerLevel level, AbstractInfected infected, BlockPos target, boolean stagnant, boolean hardPathFailure) {
        if (level == null || infected == null || target == null || !ApocalypseConfig.VALUES.siegeIntelligenceEnabled.get()) {
            return;
        }
        UUID hordeId = infected.hordeId();
        if (hordeId == null || infected.isHordeRetreating()) {
            return;
        }
        long now = level.m_46467_();
        SiegeContext context = contexts.computeIfAbsent(hordeId, id -> new SiegeContext(id, now));
        // Seeds a target only when none exists, so a single member's sample never overrides an
        // observed or route target.
        if (context.target == null) {
            context.noteTarget(target, SiegeTarget.Evidence.HORDE_MEMORY, now);
        }
        if (stagnant || hardPathFailure) {
            context.noteStall(infected.m_20148_(), infected.m_20183_(), hardPathFailure, now);
        }
    }

    public void observeLoadedGroup(ServerLevel level, HordeGroup group, List<AbstractInfected> members, @Nullable BlockPos observedTarget, long observedTargetGameTime, boolean recovering, long now) {
        if (level == null || group == null) {
            return;
        }
        if (!ApocalypseConfig.VALUES.siegeIntelligenceEnabled.get()) {
            contexts.remove(group.id());
            return;
        }

        SiegeContext context = contexts.computeIfAbsent(group.id(), id -> new SiegeContext(id, now));
        // Runs before any time comparison below, since every threshold in this method is measured
        // against now.
        context.repairClockRollback(now);
        int minimumMembers = ApocalypseConfig.VALUES.siegeMinimumLoadedMembers.get();
        // Too few loaded members or a recovering horde resets the stall and ends the evaluation
        // with no blockage evidence; for example, with a minimum of 4, a list of 3 members stops
        // here.
        if (recovering || members == null || members.size() < minimumMembers) {
            context.clearStall(now, recovering ? "horde_recovering" : "not_enough_loaded_members");
            context.finishEvaluation(false);
            return;
        }

        double assessmentRadius = ApocalypseConfig.VALUES.siegeAssessmentRadius.get();
        long evidenceWindow = ApocalypseConfig.VALUES.siegeTargetEvidenceSeconds.get() * 20L;
        if (observedTarget != null) {
            // A new measurement outside the previous target's assessment radius
            // describes a different blockage. Preserve the progress/stall
            // signatures when the position merely refines the same assessment.
            if (context.target != null && context.target.position().m_123331_(observedTarget) > assessmentRadius * assessmentRadius) {
                context.clearStall(now, "observed_target_relocated");
            }
            // Long.MIN_VALUE marks a missing timestamp, so now is used instead; otherwise the time
            // is clamped into [0, now], so with now 1000 an input of 1200 becomes 1000 and -5
            // becomes 0.
            long evidenceAt = observedTargetGameTime == Long.MIN_VALUE
                ? now
                : Math.min(now, Math.max(0L, observedTargetGameTime));
            context.noteTarget(observedTarget, SiegeTarget.Evidence.INFECTED_OBSERVATION, evidenceAt);
        } else {
            // With no new observation, route memory replaces the target when none exists, when the
            // target is already memory (renewing its time), or when an observed target has aged
            // past the evidence window.
            boolean staleObservation = context.target != null
                && context.target.evidence() == SiegeTarget.Evidence.INFECTED_OBSERVATION
                && !context.target.fresh(now, evidenceWindow);
            boolean memoryNeedsRefresh = context.target == null
                || context.target.evidence() == SiegeTarget.Evidence.HORDE_MEMORY
                || staleObservation;
            if (memoryNeedsRefresh) {
                BlockPos routeTarget = group.target();
                if (context.target != null && context.target.position().m_123331_(routeTarget) > assessmentRadius * assessmentRadius) {
                    context.clearStall(now, "horde_route_target_relocated");
                }
                context.noteTarget(routeTarget, SiegeTarget.Evidence.HORDE_MEMORY, now);
            }
        }

        // The target bookkeeping above runs on every call, but the member measurement below runs
        // only once the interval has passed since lastEvaluationGameTime.
        int evaluationInterval = ApocalypseConfig.VALUES.siegeEvaluationIntervalTicks.get();
        if (now - context.lastEvaluationGameTime < evaluationInterval) {
            return;
        }

        BlockPos target = context.target == null ? group.target() : context.target.position();
        double totalDistance = 0.0;
        int measured = 0;
        int navigationStalls = 0;
        int nearby = 0;
        double assessmentRadiusSqr = assessmentRadius * assessmentRadius;
        for (AbstractInfected member : members) {
            // Null members, members failing the m_6084_() check and retreating members are
            // skipped; distances are horizontal only and measured to the centre of the target
            // block.
            if (member == null || !member.m_6084_() || member.isHordeRetreating()) {
                continue;
            }
            double dx = member.m_20185_() - (target.m_123341_() + 0.5D);
            double dz = member.m_20189_() - (target.m_123343_() + 0.5D);
            double distanceSqr = dx * dx + dz * dz;
            totalDistance += Math.sqrt(distanceSqr);
            measured++;
            if (distanceSqr <= assessmentRadiusSqr) {
                nearby++;
            }
            // Members more than 6 blocks (36 squared) away for which the m_21573_().m_26571_()
            // check holds count as navigation stalls.
            if (distanceSqr > 36.0D && member.m_21573_().m_26571_()) {
                navigationStalls++;
            }
        }
        // Skipped members can leave fewer measurements than the list size, so the minimum is
        // checked again here.
        if (measured < minimumMembers) {
            context.clearStall(now, "not_enough_measured_members");
            context.finishEvaluation(false);
            return;
        }

        double meanDistance = totalDistance / measured;
        context.beginEvaluation(measured, meanDistance, navigationStalls, now);

        boolean progressed = context.madeProgress(ApocalypseConfig.VALUES.siegeProgressEpsilon.get());
        boolean targetFresh = context.target != null
            && context.target.evidence() == SiegeTarget.Evidence.INFECTED_OBSERVATION
            && context.target.fresh(now, ApocalypseConfig.VALUES.siegeTargetEvidenceSeconds.get() * 20L);
        // The fraction uses the context's stalledMembers count rather than the local
        // navigationStalls, which is only passed into beginEvaluation.
        double stalledFraction = (double) context.stalledMembers / Math.max(1, measured);
        boolean blockedEvidence = stalledFraction >= ApocalypseConfig.VALUES.siegeMinimumStalledFraction.get()
            || context.pathFailureSignals >= ApocalypseConfig.VALUES.siegeMinimumPathFailures.get();
        // For example, with minimumMembers 6 and 8 measured, 3 members within the radius suffice;
        // otherwise, with a radius of 16, a mean distance up to 18.4 blocks suffices.
        boolean closeEnough = nearby >= Math.min(measured, Math.max(2, minimumMembers / 2))
            || meanDistance <= assessmentRadius * 1.15D;

        // Progress and the no-blockage branch both count toward recovery (only the latter is
        // capped at 64) and decay stagnation; reaching siegeRecoveryEvaluations clears the stall,
        // while a close, blocked horde resets recovery and stamps the stall start only once.
        if (progressed) {
            context.lastProgressGameTime = now;
            context.stableProgressEvaluations++;
            context.stagnantEvaluations = Math.max(0, context.stagnantEvaluations - 1);
            if (context.stableProgressEvaluations >= ApocalypseConfig.VALUES.siegeRecoveryEvaluations.get()) {
                context.clearStall(now, "route_progress_restored");
                context.finishEvaluation(false);
                return;
            }
        } else if (closeEnough && blockedEvidence) {
            context.stableProgressEvaluations = 0;
            context.stagnantEvaluations++;
            if (context.firstStallGameTime <= 0L) {
                context.firstStallGameTime = now;
            }
        } else {
            context.stableProgressEvaluations = Math.min(64, context.stableProgressEvaluations + 1);
            context.stagnantEvaluations = Math.max(0, context.stagnantEvaluations - 1);
            if (context.stableProgressEvaluations >= ApocalypseConfig.VALUES.siegeRecoveryEvaluations.get()) {
                context.clearStall(now, "blockage_evidence_recovered");
                context.finishEvaluation(false);
                return;
            }
        }

        // Stall time stays 0 until a stall start is stamped; seconds convert at 20 ticks, so 10
        // stall seconds give 200 ticks and a repathing threshold of max(20, 100) = 100 ticks.
        long stalledFor = context.firstStallGameTime <= 0L ? 0L : now - context.firstStallGameTime;
        long stallTicks = ApocalypseConfig.VALUES.siegeStallSeconds.get() * 20L;
        long assessmentTicks = ApocalypseConfig.VALUES.siegeAssessmentSeconds.get() * 20L;

        // Without a fresh observed target, this branch can only move to REPATHING, and any
        // escalated state is demoted to it.
        if (!targetFresh) {
            if (closeEnough && blockedEvidence && stalledFor >= Math.max(20L, stallTicks / 2L)) {
                context.transition(SiegeState.REPATHING, now, "blocked_route_without_fresh_target");
            } else if (context.state.atLeast(SiegeState.INVESTIGATING_BLOCKAGE)) {
                // Stale target evidence cannot sustain an escalated state.
                // Age the old assessment and fall back to repathing until a
                // fresh observation arrives.
                context.firstStallGameTime = blockedEvidence ? now : 0L;
                context.stagnantEvaluations = blockedEvidence ? 1 : 0;
                context.transition(SiegeState.REPATHING, now, "target_evidence_expired");
            }
            context.finishEvaluation(blockedEvidence);
            return;
        }

        // For example, with 10 stall seconds and 15 assessment seconds, SIEGE needs 500 stalled
        // ticks and two stagnant evaluations, INVESTIGATING_BLOCKAGE needs 200 and REPATHING needs
        // 100; if none of these match and evidence persists, the state is kept.
        if (closeEnough && blockedEvidence && stalledFor >= stallTicks + assessmentTicks && context.stagnantEvaluations >= 2) {
            context.transition(SiegeState.SIEGE, now, "confirmed_persistent_blockage");
        } else if (closeEnough && blockedEvidence && stalledFor >= stallTicks) {
            context.transition(SiegeState.INVESTIGATING_BLOCKAGE, now, "repeated_blockage_near_target");
        } else if (closeEnough && blockedEvidence && stalledFor >= Math.max(20L, stallTicks / 2L)) {
            context.transition(SiegeState.REPATHING, now, "route_progress_stalled");
        } else if (context.state != SiegeState.NORMAL_PATHING && !blockedEvidence) {
            context.transition(SiegeState.REPATHING, now, "blockage_evidence_weakening");
        }
        context.finishEvaluation(blockedEvidence);
    }

    /**
     * A null or unknown horde id reports NORMAL_PATHING rather than failing.
     */
    public SiegeState state(UUID hordeId) {
        SiegeContext context = hordeId == null ? null : contexts.get(hordeId);
        return context == null ? SiegeState.NORMAL_PATHING : context.state;
    }

    public SiegeSnapshot snapshot(UUID hordeId) {
        SiegeContext context = hordeId == null ? null : contexts.get(hordeId);
        return context == null ? SiegeSnapshot.inactive(hordeId) : context.snapshot();
    }

    public void clear(UUID hordeId) {
        if (hordeId != null) {
            contexts.remove(hordeId);
        }
    }

    public void clearAll() {
        contexts.clear();
    }
}
