/*
 * Sends an infected that has no current target but still remembers one through a sequence of
 * search waypoints around the last known position. m_8056_ takes the waypoint count from config
 * and makes the remembered position the first waypoint, and m_8037_ steers toward each one,
 * advancing on arrival and re-issuing navigation on a cadence with stall detection. Later
 * waypoints come from selectWaypoint, which places them along a golden-angle spiral. Running out
 * of waypoints calls finishSearch, which also clears the target memory; m_8041_ alone leaves that
 * memory in place.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class SearchLastKnownGoal extends Goal {
    private static final double GOLDEN_ANGLE = 2.3999632297286535;
    private final AbstractInfected infected;
    private final double speed;
    private BlockPos waypoint;
    /**
     * Set from config before the first waypoint is chosen, because selectWaypoint ends the search
     * at once when it is zero or less.
     */
    private int remainingWaypoints;
    private int searchIndex;
    private int repath;
    private double lastSampleX;
    private double lastSampleZ;
    /**
     * Counts repath checks on which the infected barely moved; decays by one after a check with
     * real movement.
     */
    private int stagnantChecks;

    public SearchLastKnownGoal(AbstractInfected infected, double speed) {
        this.infected = infected;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return infected.canNavigateForCustomGoals() && infected.m_5448_() == null
            && infected.lastKnownTargetPos() != null && infected.targetMemoryTicks() > 0;
    }
    @Override public boolean m_8045_() {
        return infected.canNavigateForCustomGoals() && infected.m_5448_() == null
            && infected.lastKnownTargetPos() != null && infected.targetMemoryTicks() > 0
            && remainingWaypoints > 0 && waypoint != null;
    }

    @Override public void m_8056_() {
        remainingWaypoints = ApocalypseConfig.VALUES.searchWaypoints.get();
        searchIndex = 0;
        selectWaypoint(true);
        repath = 0;
        lastSampleX = infected.m_20185_();
        lastSampleZ = infected.m_20189_();
        stagnantChecks = 0;
    }

    @Override
    public void m_8037_() {
        if (waypoint == null) {
            finishSearch();
            return;
        }
        infected.m_21563_().m_24950_(waypoint.m_123341_() + 0.5, waypoint.m_123342_() + 1.0, waypoint.m_123343_() + 0.5, 25f, 25f);
        // Arrival radius of 2.5; after it the next waypoint is selected and repath is set to 1 so
        // the following tick's decrement reaches zero and navigates straight away.
        if (waypoint.m_203195_(infected.m_20182_(), 2.5)) {
            remainingWaypoints--;
            if (remainingWaypoints <= 0) finishSearch();
            else { selectWaypoint(false); repath = 1; }
            return;
        }
        if (--repath > 0) return;
        int configured = ApocalypseConfig.VALUES.searchRepathTicks.get();
        // Adds up to ten ticks from m_19879_ plus a small m_217043_ draw so a horde does not
        // repath all on the same tick.
        repath = infected.pathCadence(configured) + Math.floorMod(infected.m_19879_(), 11)
            + infected.m_217043_().m_188503_(5);
        double movedSq = (infected.m_20185_() - lastSampleX) * (infected.m_20185_() - lastSampleX)
            + (infected.m_20189_() - lastSampleZ) * (infected.m_20189_() - lastSampleZ);
        lastSampleX = infected.m_20185_();
        lastSampleZ = infected.m_20189_();
        // A squared horizontal move under 0.36, less than 0.6 blocks since the last sample, counts
        // as stagnant; two such counts mark the infected stuck.
        stagnantChecks = movedSq < 0.36 ? stagnantChecks + 1 : Math.max(0, stagnantChecks - 1);
        boolean stuck = stagnantChecks >= 2;
        NavigationAssist.Result result = NavigationAssist.move(infected, waypoint, speed, stuck, stuck ? 2 : 0);
        // A successful stuck-mode move resets the counter so the stuck handling is not repeated on
        // the next check.
        if (result == NavigationAssist.Result.STARTED && stuck) stagnantChecks = 0;
        // A deferred move retries within 2 to 5 ticks instead of waiting the full cadence.
        if (result == NavigationAssist.Result.DEFERRED) repath = 2 + Math.floorMod(infected.m_19879_(), 4);
    }

    @Override public void m_8041_() {
        infected.m_21573_().m_26573_();
        infected.setActiveSearchPoint(null);
        waypoint = null;
        remainingWaypoints = 0;
    }

    private void finishSearch() {
        infected.m_21573_().m_26573_();
        infected.clearTargetMemory();
        infected.setActiveSearchPoint(null);
        waypoint = null;
        remainingWaypoints = 0;
    }

    private void selectWaypoint(boolean first) {
        BlockPos center = infected.lastKnownTargetPos();
        if (center == null || remainingWaypoints <= 0) { finishSearch(); return; }
        if (first) {
            waypoint = center;
            searchIndex = 1;
        } else {
            // Later waypoints follow a golden-angle spiral whose radius grows with each step.
            int maxRadius = ApocalypseConfig.VALUES.searchRadius.get();
            int total = Math.max(2, ApocalypseConfig.VALUES.searchWaypoints.get());
            // total is at least 2 so the divisor total - 1 is never zero; progress runs 0 to 1
            // over the configured waypoints.
            double progress = Math.min(1.0, (double)searchIndex / (double)(total - 1));
            // Radius grows from 45% to 100% of searchRadius: with a radius of 16 and 6 waypoints,
            // index 1 gives 8.96 and index 5 gives 16.
            double radius = maxRadius * (0.45 + progress * 0.55);
            long seed = infected.m_20148_().getMostSignificantBits()
                ^ Long.rotateLeft(infected.m_20148_().getLeastSignificantBits(), 19);
            // The UUID-derived offset lies between 0 and 6.282 radians, so each infected starts
            // its spiral in its own direction.
            double angle = Math.floorMod(seed, 6283L) / 1000.0 + GOLDEN_ANGLE * searchIndex;
            int dx = (int)Math.round(Math.cos(angle) * radius);
            int dz = (int)Math.round(Math.sin(angle) * radius);
            // dy is 0, so waypoints keep the remembered position's height.
            waypoint = center.m_7918_(dx, 0, dz);
            searchIndex++;
        }
        infected.setActiveSearchPoint(waypoint);
    }
}
