/*
 * Moves and turns an NPC toward the destination held by its equipment readiness controller, and
 * reports arrival or failure back to that controller. It starts and continues only while the NPC
 * has no target or perception destination and none of its medical, squad, ally, nutrition or
 * fatigue controllers claims it. Repath timing and the failure count reset each time the goal
 * starts or stops.
 */
package com.obvalor.zombieapocalypse.human.equipment;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Walks the NPC to its equipment return destination while no higher-priority activity owns its movement.
 */
public final class HumanEquipmentReadinessGoal extends Goal {
    private final HumanNpcEntity npc;
    private int repathTicks;
    private int failedRepaths;

    public HumanEquipmentReadinessGoal(HumanNpcEntity npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (npc.m_5448_() != null || npc.perceptionDestination() != null
                || npc.medicalController().isBusy() || npc.squadController().rescueActive()
                || npc.allyController().commandGoalActive(npc)
                || npc.nutritionController().ownsMovement()
                || npc.fatigueController().ownsMovement()
                || npc.fatigueController().resting()) {
            return false;
        }
        return npc.equipmentReadinessController().returnDestination() != null;
    }

    @Override
    public boolean m_8045_() {
        // Uses the start check again, so any competing activity or a cleared destination stops the
        // goal at once.
        return m_8036_();
    }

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
        BlockPos destination = npc.equipmentReadinessController().returnDestination();
        if (destination == null) return;
        // An unloaded destination counts as a movement failure instead of being pathed toward.
        if (!npc.m_9236_().m_46805_(destination)) {
            npc.equipmentReadinessController().onMovementFailed(npc);
            return;
        }

        npc.m_21563_().m_24950_(destination.m_123341_() + 0.5D,
                destination.m_123342_() + 1.0D, destination.m_123343_() + 0.5D, 24.0F, 24.0F);
        // Example: a rest radius of 1 gives 1.75, raised to the 2.4 minimum; a radius of 3 gives
        // 3.75.
        double reach = Math.max(2.4D, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75D);
        if (destination.m_203195_(npc.m_20182_(), reach)) {
            npc.equipmentReadinessController().reachedDestination(npc);
            return;
        }

        // repathTicks starts at 0, so the first tick paths at once.
        if (--repathTicks > 0) return;
        if (!HumanAiPerformanceManager.allowPath(npc, 1)) {
            // When the path budget says no, the next attempt comes two ticks later.
            repathTicks = 2;
            return;
        }
        // Waits 16 to 22 ticks, varied by entity id, so NPCs do not all repath on the same tick.
        repathTicks = 16 + Math.floorMod(npc.m_19879_(), 7);
        boolean moved = npc.m_21573_().m_26519_(destination.m_123341_() + 0.5D, destination.m_123342_(),
                destination.m_123343_() + 0.5D,
                ApocalypseConfig.VALUES.humanNpcEquipmentReturnMoveSpeed.get());
        if (moved) {
            failedRepaths = 0;
        } else if (++failedRepaths >= 3) {
            npc.equipmentReadinessController().onMovementFailed(npc);
        }
    }
}
