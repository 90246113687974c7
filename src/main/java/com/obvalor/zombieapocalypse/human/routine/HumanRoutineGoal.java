/*
 * Walks the NPC toward the routine controller's destination while no higher-priority activity is
 * active. It looks at the point, stops and reports arrival once the NPC is within reach, and
 * otherwise repaths on a staggered timer. Repaths are throttled by the performance manager, and
 * three failed path starts in a row end the routine walk.
 */
package com.obvalor.zombieapocalypse.human.routine;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class HumanRoutineGoal extends Goal {
    private final HumanNpcEntity npc;
    private int repathTicks;
    private int failedRepaths;

    public HumanRoutineGoal(HumanNpcEntity npc) {
        this.npc = npc;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    /**
     * Start and continue conditions are the same, so the goal stops as soon as any blocker appears
     * or the controller clears its destination.
     */
    @Override
    public boolean m_8036_() {
        return npc.m_5448_() == null
                && npc.perceptionDestination() == null
                && !npc.medicalController().isBusy()
                && !npc.fatigueController().ownsMovement()
                && !npc.fatigueController().resting()
                && npc.roleBehaviorController().scavengeDestination() == null
                && npc.squadController().regroupDestination() == null
                && !npc.allyController().commandGoalActive(npc)
                && npc.routineController().destination() != null;
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        // At zero, the first tick's decrement gives -1, so a path is requested right away.
        repathTicks = 0;
        failedRepaths = 0;
    }

    @Override
    public void m_8041_() {
        repathTicks = 0;
        failedRepaths = 0;
    }

    @Override
    public void m_8037_() {
        BlockPos destination = npc.routineController().destination();
        if (destination == null) return;
        // If m_46805_ rejects the destination, the walk is abandoned instead of pathing there.
        if (!npc.m_9236_().m_46805_(destination)) {
            npc.routineController().onMovementFailed(npc);
            return;
        }
        npc.m_21563_().m_24950_(destination.m_123341_() + 0.5D, destination.m_123342_() + 1.0D,
                destination.m_123343_() + 0.5D, 22.0F, 22.0F);
        // The reach has a floor of 1.2; arrival stops navigation before reachedDestination changes
        // the state.
        double reach = Math.max(1.2D, ApocalypseConfig.VALUES.humanNpcRoutinePointReach.get());
        if (destination.m_203195_(npc.m_20182_(), reach)) {
            npc.m_21573_().m_26573_();
            npc.routineController().reachedDestination(npc, destination);
            return;
        }
        if (--repathTicks > 0) return;
        // If the performance manager refuses, retry after 3 ticks.
        if (!HumanAiPerformanceManager.allowPath(npc, 2)) {
            repathTicks = 3;
            return;
        }
        // Repaths every 16 to 24 ticks, offset by m_19879_ so NPCs do not all path on the same
        // tick.
        repathTicks = 16 + Math.floorMod(npc.m_19879_(), 9);
        boolean moved = npc.m_21573_().m_26519_(destination.m_123341_() + 0.5D, destination.m_123342_(),
                destination.m_123343_() + 0.5D, ApocalypseConfig.VALUES.humanNpcRoutineMoveSpeed.get());
        // Only consecutive failures count; any successful path start resets the count.
        if (moved) failedRepaths = 0;
        else if (++failedRepaths >= 3) npc.routineController().onMovementFailed(npc);
    }
}
