/*
 * Sends a runner to a standable point beside the line to its target for a short maneuver, then
 * hands it back to chasing after a cooldown. m_8036_ picks the point through choosePoint, and
 * m_8056_ starts the path, sets a budget of 24 to 40 ticks and calls beginFlank. m_8037_ re-issues
 * the path every ten ticks until the point is reached or navigation reports m_26571_. m_8041_ sets
 * the next attempt tick and calls endFlank and resumeChaseAfterManeuver. The side depends on
 * standability, then the assigned horde role, then crowding, then UUID hash parity.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.HordeRole;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

/** A brief coordinated lateral maneuver for runners. */
public final class RunnerFlankGoal extends Goal {
    private final RunnerEntity runner;
    private int nextAttemptTick;
    private int activeTicks;
    private Vec3 flankPoint;
    private boolean flankLeft;

    public RunnerFlankGoal(RunnerEntity runner) {
        this.runner = runner;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!ApocalypseConfig.VALUES.runnerFlankingEnabled.get()) return false;
        if (runner.f_19797_ < nextAttemptTick) return false;
        LivingEntity target = runner.m_5448_();
        if (target == null || !target.m_6084_() || !runner.m_142582_(target)) return false;
        double distance = runner.m_20280_(target);
        // Squared bounds 25 and 324 limit attempts to targets 5 to 18 blocks away.
        if (distance < 25.0 || distance > 324.0) return false;
        choosePoint(target);
        return flankPoint != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = runner.m_5448_();
        // Continues while ticks remain, the target is over 3.5 blocks away (12.25 squared), the
        // runner is over 1.2 blocks from the point (1.44) and navigation does not report m_26571_.
        return activeTicks > 0
                && flankPoint != null
                && target != null
                && target.m_6084_()
                && runner.m_20280_(target) > 12.25
                && runner.m_20182_().m_82557_(flankPoint) > 1.44
                && !runner.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        // The budget is 24 plus a m_188503_(17) draw; if the path can't be started, zero ticks
        // make the continue check fail at once.
        activeTicks = 24 + runner.m_217043_().m_188503_(17);
        runner.beginFlank(flankLeft);
        if (!runner.m_21573_().m_26519_(
                flankPoint.f_82479_, flankPoint.f_82480_, flankPoint.f_82481_, 1.08)) {
            activeTicks = 0;
        }
    }

    @Override
    public void m_8037_() {
        activeTicks--;
        LivingEntity target = runner.m_5448_();
        if (target != null) {
            runner.m_21563_().m_24960_(target, 35.0F, 35.0F);
        }
        if (flankPoint == null || runner.m_20182_().m_82557_(flankPoint) <= 1.44) {
            activeTicks = 0;
            return;
        }
        if (runner.m_21573_().m_26571_()) {
            activeTicks = 0;
            return;
        }
        // Every tenth tick the path to the fixed point is issued again.
        if (activeTicks % 10 == 0) {
            runner.m_21573_().m_26519_(
                    flankPoint.f_82479_, flankPoint.f_82480_, flankPoint.f_82481_, 1.08);
        }
    }

    @Override
    public void m_8041_() {
        // The cooldown is the configured seconds times 20 plus 6 to 24 ticks of jitter.
        int baseCooldown = ApocalypseConfig.VALUES.runnerFlankCooldownSeconds.get() * 20;
        int jitter = InfectedVarietyPolicy.runnerFlankJitterTicks(
                runner.m_217043_().m_188503_(19));
        nextAttemptTick = runner.f_19797_ + baseCooldown + jitter;
        runner.endFlank();
        flankPoint = null;
        runner.resumeChaseAfterManeuver();
    }

    private void choosePoint(LivingEntity target) {
        Vec3 toTarget = target.m_20182_().m_82546_(runner.m_20182_());
        Vec3 horizontal = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
        // A target almost straight above or below gives no horizontal direction, so no flank is
        // tried.
        if (horizontal.m_82556_() < 0.01) { flankPoint=null; return; }
        Vec3 dir = horizontal.m_82541_();
        // Rotating the heading a quarter turn, (x, z) to (-z, x), gives the perpendicular axis
        // used for both sides.
        Vec3 left = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_);
        double side = ApocalypseConfig.VALUES.runnerFlankDistance.get();
        // The base point sits 35% of the horizontal gap back from the target toward the runner,
        // capped at 5; e.g. 10 blocks gives 3.5 and 16 gives 5.
        double aheadDist = Math.min(5.0, Math.sqrt(horizontal.m_82556_()) * 0.35);
        Vec3 ahead = target.m_20182_().m_82546_(dir.m_82490_(aheadDist));
        Vec3 leftPoint = ahead.m_82549_(left.m_82490_(side));
        Vec3 rightPoint = ahead.m_82546_(left.m_82490_(side));
        // Outside a ServerLevel the side comes from UUID hash parity, with no standability check.
        if (!(runner.m_9236_() instanceof ServerLevel level)) {
            flankLeft = (runner.m_20148_().hashCode() & 1) == 0;
            flankPoint = flankLeft ? leftPoint : rightPoint;
            return;
        }
        Vec3 leftStandable=findStandable(level,leftPoint);
        Vec3 rightStandable=findStandable(level,rightPoint);
        if (leftStandable == null && rightStandable == null) { flankPoint=null; return; }
        if (leftStandable == null) { flankLeft=false; flankPoint=rightStandable; return; }
        if (rightStandable == null) { flankLeft=true; flankPoint=leftStandable; return; }
        HordeRole assigned=runner.cooperativeHordeRole();
        if (assigned==HordeRole.FLANK_LEFT){flankLeft=true;flankPoint=leftStandable;return;}
        if (assigned==HordeRole.FLANK_RIGHT){flankLeft=false;flankPoint=rightStandable;return;}
        int leftLoad=CombatCrowdCoordinator.crowdNear(level,leftStandable,2.75,runner);
        int rightLoad=CombatCrowdCoordinator.crowdNear(level,rightStandable,2.75,runner);
        // Equal crowding falls back to UUID hash parity; otherwise the less crowded side wins.
        if(leftLoad==rightLoad) flankLeft=(runner.m_20148_().hashCode()&1)==0; else flankLeft=leftLoad<rightLoad;
        flankPoint=flankLeft?leftStandable:rightStandable;
    }

    /**
     * Tries vertical offsets 0, +1, -1, +2, -2 in that order. It returns Vec3.m_82539_ of the
     * first block that is m_46805_, whose lower neighbour passes m_60783_ for its UP face, and
     * whose own and upper m_60812_ shapes satisfy m_83281_. It returns null when no offset fits.
     */
    private static Vec3 findStandable(ServerLevel level, Vec3 requested) {
        int baseX=(int)Math.floor(requested.f_82479_), baseY=(int)Math.floor(requested.f_82480_), baseZ=(int)Math.floor(requested.f_82481_);
        for(int dy:new int[]{0,1,-1,2,-2}){BlockPos p=new BlockPos(baseX,baseY+dy,baseZ);
            if(level.m_46805_(p)&&level.m_8055_(p.m_7495_()).m_60783_(level,p.m_7495_(),Direction.UP)
                    &&level.m_8055_(p).m_60812_(level,p).m_83281_()&&level.m_8055_(p.m_7494_()).m_60812_(level,p.m_7494_()).m_83281_())
                return Vec3.m_82539_(p);
        }
        return null;
    }
}
