/*
 * A movement goal that walks a horde member toward its horde target while it has neither an attack
 * target nor an investigation target, and stops once within the 6.0 distance check of that target.
 * Path requests are paced by a countdown staggered by entity id and random jitter. Each request
 * samples how far the infected moved since the previous one, and repeated short moves mark it
 * congested. When congested, the goal records horde pressure and paths to a HordeTactics probe
 * point instead of the target. Every request from a horde member is also reported to the
 * ZombieDirector as a navigation sample.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.HordeTactics;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Moves horde members toward their horde target, probing around blockages
 * when progress stalls.
 */
public final class HordeMigrationGoal extends Goal {
    private final AbstractInfected infected;
    private final double speed;
    private int repath;
    private double lastSampleX;
    private double lastSampleZ;
    private int stagnantChecks;

    public HordeMigrationGoal(AbstractInfected infected, double speed) {
        this.infected = infected;
        this.speed = speed;
        // Claims only the MOVE flag, so goals using other flags can run alongside it.
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        return infected.canNavigateForCustomGoals()
                && infected.m_5448_() == null && infected.investigationTarget() == null
                && infected.hordeTarget() != null;
    }

    @Override
    public boolean m_8045_() {
        BlockPos target = infected.hordeTarget();
        return infected.canNavigateForCustomGoals()
                && infected.m_5448_() == null && infected.investigationTarget() == null
                && target != null && !target.m_203195_(infected.m_20182_(), 6.0);
    }

    @Override
    public void m_8056_() {
        int base = ApocalypseConfig.VALUES.hordeRepathTicks.get();
        // The first request is staggered by entity id: with base 20, ids spread over waits of 1 to
        // 20 ticks, so a horde starting together does not path on one tick.
        repath = 1 + Math.floorMod(infected.m_19879_(), Math.max(3, base));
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
        BlockPos target = infected.hordeTarget();
        // repath counts down once per tick, and a new request only happens when it reaches zero.
        if (target == null || --repath > 0) return;
        int base = infected.pathCadence(ApocalypseConfig.VALUES.hordeRepathTicks.get());
        // The next wait is the cadence-adjusted base plus 0 to 12 ticks by id plus a random
        // jitter.
        repath = base + Math.floorMod(infected.m_19879_(), 13) + infected.m_217043_().m_188503_(9);
        double dxMoved = infected.m_20185_() - lastSampleX;
        double dzMoved = infected.m_20189_() - lastSampleZ;
        double movedSqr = dxMoved * dxMoved + dzMoved * dzMoved;
        lastSampleX = infected.m_20185_();
        lastSampleZ = infected.m_20189_();
        // Less than 0.7 blocks of horizontal movement (0.49 squared) since the last request counts
        // as stagnant; a good sample only removes one count, so one good step does not erase two
        // stalls.
        if (movedSqr < 0.49) stagnantChecks++;
        else stagnantChecks = Math.max(0, stagnantChecks - 1);
        // Two stagnant samples are enough; counts go 0, 1, 2 over two stalled requests.
        boolean congested = stagnantChecks >= 2;
        ServerLevel serverLevel = infected.m_9236_() instanceof ServerLevel level ? level : null;
        if (congested && serverLevel != null && infected.hordeId() != null) {
            RoamingHordeManager.recordHordePressure(serverLevel, infected, infected.m_20183_());
        }
        BlockPos pathTarget = congested
                ? HordeTactics.probeTarget(infected, target, stagnantChecks)
                : target;
        NavigationAssist.Result move = NavigationAssist.move(
                infected, pathTarget, speed, congested, congested ? 3 : 0);
        if (serverLevel != null && infected.hordeId() != null) {
            ZombieDirector.get(serverLevel.m_7654_()).reportSiegeNavigationSample(
                    serverLevel, infected, target, congested, move == NavigationAssist.Result.FAILED);
        }
        // A started congested move resets the count, so two fresh stalls are needed before probing
        // resumes.
        if (move == NavigationAssist.Result.STARTED && congested) stagnantChecks = 0;
        // A deferred move retries after 2 to 6 ticks instead of waiting a full interval.
        if (move == NavigationAssist.Result.DEFERRED) repath = 2 + Math.floorMod(infected.m_19879_(), 5);
    }
}
