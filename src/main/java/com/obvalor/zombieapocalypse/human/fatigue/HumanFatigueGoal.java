/*
 * Goal that walks a fatigued NPC to the controller's return destination and holds it still while
 * it rests. It can start only while the controller has a destination or is resting and none of the
 * higher-priority conditions (target, perception destination, medical work, rescue, ally command,
 * nutrition movement) hold. Because continuing uses the same test, any of those conditions ends
 * the goal. Each tick it either holds still, or looks at and paths toward the destination with
 * throttled repaths, passing arrival and path failure back to the controller.
 */
package com.obvalor.zombieapocalypse.human.fatigue;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class HumanFatigueGoal extends Goal {
    private final HumanNpcEntity npc;
    private int repathTicks;
    private int failedRepaths;

    public HumanFatigueGoal(HumanNpcEntity npc) {
        this.npc = npc;
        // Claims the MOVE and LOOK flags so other goals using them cannot run alongside.
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (npc.m_5448_() != null
                || npc.perceptionDestination() != null
                || npc.medicalController().isBusy()
                || npc.squadController().rescueActive()
                || npc.allyController().commandGoalActive(npc)
                || npc.nutritionController().ownsMovement()) {
            return false;
        }
        return npc.fatigueController().returnDestination() != null
                || npc.fatigueController().resting();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        // With repathTicks at 0 the first tick paths immediately, since the pre-decrement makes it
        // negative.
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
        if (npc.fatigueController().resting()) {
            npc.m_21573_().m_26573_();
            return;
        }
        BlockPos destination = npc.fatigueController().returnDestination();
        if (destination == null) return;
        // A destination that fails m_46805_ is reported as a failure, which clears it.
        if (!npc.m_9236_().m_46805_(destination)) {
            npc.fatigueController().onMovementFailed(npc);
            return;
        }
        npc.m_21563_().m_24950_(
                destination.m_123341_() + 0.5D,
                destination.m_123342_() + 1.0D,
                destination.m_123343_() + 0.5D,
                24.0F,
                24.0F);

        // Same formula as the controller's restReach, so both agree on arrival.
        double reach = Math.max(2.4D,
                ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75D);
        if (destination.m_203195_(npc.m_20182_(), reach)) {
            npc.fatigueController().reachedDestination(npc);
            return;
        }
        if (--repathTicks > 0) return;
        // A denied path budget retries after 2 ticks and is not counted as a failure.
        if (!HumanAiPerformanceManager.allowPath(npc, 1)) {
            repathTicks = 2;
            return;
        }
        // Repaths every 16 to 22 ticks, offset by entity id.
        repathTicks = 16 + Math.floorMod(npc.m_19879_(), 7);
        boolean moved = npc.m_21573_().m_26519_(
                destination.m_123341_() + 0.5D,
                destination.m_123342_(),
                destination.m_123343_() + 0.5D,
                ApocalypseConfig.VALUES.humanNpcFatigueMoveSpeed.get());
        if (moved) {
            failedRepaths = 0;
        } else if (++failedRepaths >= 3) {
            npc.fatigueController().onMovementFailed(npc);
        }
    }
}
