/*
 * Sometimes sends an idle camp NPC to a nearby open spot inside its camp, often next to another
 * camp member. Starting needs a 1-in-100 roll, routines enabled in config, and the safe check.
 * That check needs camp bounds and no combat, threat, medical, nutrition, fatigue, equipment,
 * role, squad, ally or routine behaviour in control. Because safe also gates continuing, any of
 * these taking over ends the walk. The destination is picked in m_8036_, pathed in m_8056_ and
 * cleared in m_8041_.
 */
package com.obvalor.zombieapocalypse.human.routine;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class HumanCampSocialWanderGoal extends Goal {
    private final HumanNpcEntity npc;
    private BlockPos destination;
    /**
     * Ticks since the walk began. Continuing stops at 120.
     */
    private int walkingTicks;
    /**
     * Consecutive ticks in which navigation reports m_26571_. It resets to 0 on any other tick.
     */
    private int waitingTicks;

    public HumanCampSocialWanderGoal(HumanNpcEntity npc) {
        this.npc = npc;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!(npc.m_9236_() instanceof ServerLevel level)
                || !ApocalypseConfig.VALUES.humanNpcRoutinesEnabled.get()
                || npc.m_217043_().m_188503_(100) != 0
                || !safe()) {
            return false;
        }
        BlockPos center = npc.m_20183_();
        List<HumanNpcEntity> neighbors = level.m_6443_(HumanNpcEntity.class,
                new AABB(center).m_82377_(9.0D, 3.0D, 9.0D),
                other -> other != npc && other.m_6084_() && npc.routineController().insideCamp(other.m_20183_()));
        // When neighbours exist, the first 4 of 10 tries aim within 2 blocks of a random neighbour
        // at its height. Later tries, or every try when alone, pick within 6 blocks horizontally
        // and 1 vertically of the NPC. If all 10 fail, the goal does not start.
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos target;
            if (attempt < 4 && !neighbors.isEmpty()) {
                HumanNpcEntity neighbor = neighbors.get(npc.m_217043_().m_188503_(neighbors.size()));
                target = neighbor.m_20183_().m_7918_(npc.m_217043_().m_188503_(5) - 2,
                        0, npc.m_217043_().m_188503_(5) - 2);
            } else {
                target = center.m_7918_(npc.m_217043_().m_188503_(13) - 6,
                        npc.m_217043_().m_188503_(3) - 1, npc.m_217043_().m_188503_(13) - 6);
            }
            if (valid(level, target)) {
                destination = target.m_7949_();
                return true;
            }
        }
        return false;
    }

    /**
     * The last clause accepts a non-IDLE routine state only when the NPC is not the routine's
     * eligible owner.
     */
    private boolean safe() {
        return npc.routineController().campMin() != null
                && npc.routineController().campMax() != null
                && npc.m_5448_() == null
                && npc.perceptionDestination() == null
                && npc.threatMemoryTicks() <= 0
                && npc.hostileThreatMemoryTicks() <= 0
                && !npc.medicalController().isBusy()
                && !npc.nutritionController().ownsMovement()
                && !npc.fatigueController().ownsMovement()
                && !npc.fatigueController().resting()
                && !npc.equipmentReadinessController().ownsMovement()
                && !npc.roleBehaviorController().ownsMovement()
                && npc.squadController().regroupDestination() == null
                && !npc.allyController().commandGoalActive(npc)
                && npc.routineController().destination() == null
                && (npc.routineController().state() == HumanRoutineState.IDLE
                || !npc.routineController().eligibleOwner(npc));
    }

    private boolean valid(ServerLevel level, BlockPos pos) {
        // The target must lie inside the camp, and it and both neighbouring positions must pass
        // m_46805_ before any block state is read.
        if (!npc.routineController().insideCamp(pos)
                || !level.m_46805_(pos) || !level.m_46805_(pos.m_7494_()) || !level.m_46805_(pos.m_7495_())) {
            return false;
        }
        BlockState floor = level.m_8055_(pos.m_7495_());
        // Besides the floor test, the target and the m_7494_ position need shapes that pass
        // m_83281_, and the target's fluid state must pass m_76178_.
        return floor.m_280555_() && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                && level.m_6425_(pos).m_76178_();
    }

    @Override
    public void m_8056_() {
        walkingTicks = 0;
        waitingTicks = 0;
        // If the manager refuses the path here, the path is retried from tick once waitingTicks
        // passes 10.
        if (destination != null && HumanAiPerformanceManager.allowPath(npc, 2)) {
            npc.m_21573_().m_26519_(destination.m_123341_() + 0.5D,
                    destination.m_123342_(), destination.m_123343_() + 0.5D, 0.75D);
        }
    }

    @Override
    public boolean m_8045_() {
        return destination != null
                && safe()
                && walkingTicks < 120
                && !destination.m_203195_(npc.m_20182_(), 1.7D)
                && (waitingTicks < 16 || !npc.m_21573_().m_26571_());
    }

    @Override
    public void m_8037_() {
        walkingTicks++;
        if (npc.m_21573_().m_26571_()) {
            waitingTicks++;
            // From the eleventh straight waiting tick on, the path is requested again on each tick
            // the manager allows, until the 16-tick limit in m_8045_ ends the goal.
            if (waitingTicks > 10 && destination != null
                    && HumanAiPerformanceManager.allowPath(npc, 2)) {
                npc.m_21573_().m_26519_(destination.m_123341_() + 0.5D,
                        destination.m_123342_(), destination.m_123343_() + 0.5D, 0.75D);
            }
        } else {
            waitingTicks = 0;
        }
    }

    @Override
    public void m_8041_() {
        // Clearing destination forces a new pick on the next start.
        destination = null;
        walkingTicks = 0;
        waitingTicks = 0;
    }
}
