/*
 * Steers a TrackerEntity along scent held in ScentManager while it has no target, no last known
 * target position and no horde. m_8036_ probes for the best scent at most once per
 * customAiInterval(6) and remembers its source, segment and creation time. m_8037_ repaths toward
 * the node. On reaching a BLOOD node, or when the node expires, advanceTrail asks findNext for the
 * next node of the same trail. Reaching any other scent kind clears scentTarget, so m_8045_ ends
 * the goal.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.scent.ScentManager;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

public final class TrackScentGoal extends Goal {
    private final TrackerEntity tracker;
    private ScentManager.ScentTarget scentTarget;
    private UUID trailSource;
    private int trailSegment;
    /**
     * Creation time of the newest node reached, passed to findNext with the trail source and
     * segment; Long.MIN_VALUE means none yet.
     */
    private long lastReachedCreatedAt = Long.MIN_VALUE;
    private int repathTicks;
    private int nextProbeTick;

    public TrackScentGoal(TrackerEntity tracker) {
        this.tracker = tracker;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!tracker.canNavigateForCustomGoals()
                || tracker.m_5448_() != null
                || tracker.lastKnownTargetPos() != null
                || tracker.hordeId() != null) return false;
        if (!(tracker.m_9236_() instanceof ServerLevel level)) return false;
        if (tracker.f_19797_ < nextProbeTick) return false;
        // The probe cadence advances before the search, so a failed search still waits a full
        // interval.
        nextProbeTick = tracker.f_19797_ + tracker.customAiInterval(6);
        ScentManager.ScentTarget target = ScentManager.get(level).findBest(level, tracker.m_20183_(), ApocalypseConfig.VALUES.trackerScentSenseRadius.get());
        // Scores below 0.08 are too faint to start tracking.
        if (target == null || target.score() < 0.08D) return false;
        scentTarget = target;
        trailSource = target.source();
        trailSegment = target.segment();
        // One below the chosen node's createdAt, so reaching that node raises it to exactly that
        // createdAt through the max in m_8037_.
        lastReachedCreatedAt = target.createdAt() - 1L;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return tracker.canNavigateForCustomGoals()
                && tracker.m_5448_() == null
                && tracker.lastKnownTargetPos() == null
                && tracker.hordeId() == null
                && scentTarget != null;
    }

    @Override
    public void m_8056_() {
        // A value of 1 makes the first m_8037_ path at once, because it decrements before testing.
        repathTicks = 1;
        tracker.setTrackingScent(true);
    }

    @Override
    public void m_8041_() {
        tracker.setTrackingScent(false);
        scentTarget = null;
        trailSource = null;
        trailSegment = 0;
        lastReachedCreatedAt = Long.MIN_VALUE;
        tracker.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        if (!(tracker.m_9236_() instanceof ServerLevel level) || scentTarget == null) return;
        // While the tracker performs an action, its navigation is stopped and the tick does
        // nothing else.
        if (tracker.trackerAction() != TrackerEntity.ACTION_NONE) {
            tracker.m_21573_().m_26573_();
            return;
        }
        long now = level.m_46467_();
        // An expired node hands off through advanceTrail without the reached flag, so the stricter
        // 0.05 score threshold applies.
        if (now >= scentTarget.expiresAt()) {
            advanceTrail(level, false);
            return;
        }
        if (scentTarget.position().m_203195_(tracker.m_20182_(), 2.3D)) {
            tracker.m_21573_().m_26573_();
            tracker.onScentNodeReached(scentTarget.position());
            lastReachedCreatedAt = Math.max(lastReachedCreatedAt, scentTarget.createdAt());
            if (scentTarget.kind() == ScentManager.ScentKind.BLOOD) {
                advanceTrail(level, true);
            } else {
                scentTarget = null;
                tracker.m_21573_().m_26573_();
            }
            return;
        }
        if (--repathTicks > 0) return;
        // Paths again after pathCadence(24) plus 0 to 6 ticks by entity id; id 10 adds 3, so
        // trackers do not all repath on the same tick.
        repathTicks = tracker.pathCadence(24) + Math.floorMod(tracker.m_19879_(), 7);
        NavigationAssist.Result result = NavigationAssist.move(tracker, scentTarget.position(), tracker.scentTrackingSpeed(), false, 1);
        if (result == NavigationAssist.Result.DEFERRED) {
            // A deferred move is retried sooner, after 2 to 5 ticks.
            repathTicks = 2 + Math.floorMod(tracker.m_19879_(), 4);
        }
    }

    private void advanceTrail(ServerLevel level, boolean reachedNode) {
        int senseRadius = ApocalypseConfig.VALUES.trackerScentSenseRadius.get();
        // Clamps the search radius to 10..30, so a sense radius of 50 gives 30 and one of 6 gives
        // 10.
        double stepRadius = Math.max(10.0D, Math.min(senseRadius, 30.0D));
        ScentManager.ScentTarget next = ScentManager.get(level).findNext(
                level,
                tracker.m_20183_(),
                stepRadius,
                trailSource,
                trailSegment,
                lastReachedCreatedAt
        );
        // After reaching a node, a weaker follow-up scoring 0.025 is accepted, while an expiry
        // needs 0.05. With no acceptable node, scentTarget is cleared, which ends the goal.
        if (next != null && next.score() >= (reachedNode ? 0.025D : 0.05D)) {
            scentTarget = next;
            repathTicks = 1;
        } else {
            scentTarget = null;
            tracker.m_21573_().m_26573_();
        }
    }
}
