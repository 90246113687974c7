/*
 * Walks an infected toward its investigation target while it has no attack target, repathing on a
 * staggered countdown. Once it is near the target, the goal asks the infected to move on to its
 * next search point. Between repaths it samples horizontal movement to detect being stuck and
 * passes a congestion flag to NavigationAssist.move, whose DEFERRED result shortens the wait. The
 * same condition governs starting and continuing, and only the MOVE flag is claimed.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/** Moves investigating infected to noise points and advances their search points. */
public final class InvestigateNoiseGoal extends Goal {
    private final AbstractInfected infected;
    private final double speed;
    private int repath;
    private double lastSampleX;
    private double lastSampleZ;
    private int stagnantChecks;

    public InvestigateNoiseGoal(AbstractInfected infected, double speed) {
        this.infected = infected;
        this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return infected.canNavigateForCustomGoals()
                && infected.m_5448_() == null
                && infected.investigationTarget() != null;
    }

    @Override
    public boolean m_8045_() {
        return infected.canNavigateForCustomGoals()
                && infected.m_5448_() == null
                && infected.investigationTarget() != null;
    }

    @Override
    public void m_8056_() {
        int base = ApocalypseConfig.VALUES.investigationRepathTicks.get();
        // The first repath is spread by id; e.g. base 20 and m_19879_ 37 give 1 + 37 mod 10 = 8
        // ticks.
        repath = 1 + Math.floorMod(infected.m_19879_(), Math.max(2, base / 2));
        lastSampleX = infected.m_20185_();
        lastSampleZ = infected.m_20189_();
        stagnantChecks = 0;
    }

    @Override
    public void m_8041_() {
        infected.m_21573_().m_26573_();
        repath = 0;
        stagnantChecks = 0;
    }

    @Override
    public void m_8037_() {
        BlockPos target = infected.investigationTarget();
        if (target == null) return;

        // When m_203195_ reports the target within 2.75, navigation stops and no repath counting
        // happens this tick.
        if (target.m_203195_(infected.m_20182_(), 2.75D)) {
            infected.m_21573_().m_26573_();
            // On a new search point the counters reset so the next tick paths there, and travel to
            // the old point isn't counted as stagnation.
            if (infected.advanceNoiseSearchPoint()) {
                repath = 1;
                lastSampleX = infected.m_20185_();
                lastSampleZ = infected.m_20189_();
                stagnantChecks = 0;
            }
            return;
        }

        repath--;
        if (repath > 0) return;

        int base = infected.pathCadence(ApocalypseConfig.VALUES.investigationRepathTicks.get());
        // The next wait is the cadence-scaled base plus m_19879_ mod 9 plus a m_188503_(7) draw,
        // which keeps infected from repathing in lockstep.
        repath = base
                + Math.floorMod(infected.m_19879_(), 9)
                + infected.m_217043_().m_188503_(7);

        double dx = infected.m_20185_() - lastSampleX;
        double dz = infected.m_20189_() - lastSampleZ;
        double moved = dx * dx + dz * dz;
        lastSampleX = infected.m_20185_();
        lastSampleZ = infected.m_20189_();
        // 0.36 squared means under 0.6 blocks of horizontal travel since the last check; slow
        // checks add one and others subtract one, so two net slow checks mark the infected
        // congested.
        if (moved < 0.36D) stagnantChecks++;
        else stagnantChecks = Math.max(0, stagnantChecks - 1);

        boolean congested = stagnantChecks >= 2;
        NavigationAssist.Result result = NavigationAssist.move(
                infected, target, speed, congested, congested ? 2 : 0);
        // A started congested move clears the count, so a new detour needs two fresh slow checks.
        if (result == NavigationAssist.Result.STARTED && congested) stagnantChecks = 0;
        // A deferred request is retried in 2 to 5 ticks instead of waiting a full cadence.
        if (result == NavigationAssist.Result.DEFERRED) repath = 2 + Math.floorMod(infected.m_19879_(), 4);
    }
}
