/*
 * Walks the NPC toward the nutrition controller's returnDestination, declaring MOVE and LOOK
 * flags. It runs only while that destination exists and none of its guards block it, repathing on
 * a staggered timer. Arrival is reported through reachedDestination, and onMovementFailed is
 * called when the target fails m_46805_ or three consecutive path requests fail.
 */
package com.obvalor.zombieapocalypse.human.nutrition;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class HumanNutritionGoal extends Goal {
    private final HumanNpcEntity npc;
    private int repathTicks;
    private int failedRepaths;

    public HumanNutritionGoal(HumanNpcEntity npc) {
        this.npc = npc;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Checks a subset of the controller's safeToReturn conditions, plus the destination
        // itself.
        return npc.m_5448_() == null
            && npc.perceptionDestination() == null
            && !npc.medicalController().isBusy()
            && !npc.squadController().rescueActive()
            && !npc.allyController().commandGoalActive(npc)
            && npc.nutritionController().returnDestination() != null;
    }

    @Override
    public boolean m_8045_() { return m_8036_(); }

    @Override
    public void m_8056_() {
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
        BlockPos destination = npc.nutritionController().returnDestination();
        if (destination == null) return;
        if (!npc.m_9236_().m_46805_(destination)) {
            npc.nutritionController().onMovementFailed(npc);
            return;
        }

        // Targets the top centre of the destination block.
        npc.m_21563_().m_24950_(destination.m_123341_() + 0.5D, destination.m_123342_() + 1.0D, destination.m_123343_() + 0.5D, 24.0F, 24.0F);
        double reach = Math.max(2.4, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75);
        if (destination.m_203195_(npc.m_20182_(), reach)) {
            npc.nutritionController().reachedDestination(npc);
            return;
        }

        // repathTicks starts at 0, so the first pass after start goes to -1 and requests a path
        // immediately.
        if (--repathTicks > 0) return;
        if (!HumanAiPerformanceManager.allowPath(npc, 1)) {
            // When the performance manager refuses, the goal retries after 2 ticks instead of the
            // full delay.
            repathTicks = 2;
            return;
        }
        // Path requests are 14 to 20 ticks apart, staggered per entity.
        repathTicks = 14 + Math.floorMod(npc.m_19879_(), 7);
        boolean moved = npc.m_21573_().m_26519_(
            destination.m_123341_() + 0.5D,
            destination.m_123342_(),
            destination.m_123343_() + 0.5D,
            ApocalypseConfig.VALUES.humanNpcFoodMoveSpeed.get());
        // A success resets the streak, so only three failures in a row, roughly 42 to 60 ticks
        // apart, abandon the return.
        if (moved) failedRepaths = 0;
        else if (++failedRepaths >= 3) npc.nutritionController().onMovementFailed(npc);
    }
}
