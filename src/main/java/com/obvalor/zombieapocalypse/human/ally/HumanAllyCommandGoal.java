/*
 * AI goal that claims movement and looking while the NPC's ally controller reports an active
 * command, and passes each tick to that controller.
 */
package com.obvalor.zombieapocalypse.human.ally;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

public final class HumanAllyCommandGoal extends Goal {
    private final HumanNpcEntity npc;

    public HumanAllyCommandGoal(HumanNpcEntity npc) {
        this.npc = npc;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return npc.allyController().commandGoalActive(npc);
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8041_() {
        // Navigation stops only when the command is really over, not when some other goal took
        // control.
        if (!npc.allyController().commandGoalActive(npc)) {
            npc.m_21573_().m_26573_();
        }
    }

    @Override
    public void m_8037_() {
        npc.allyController().tickCommandMovement(npc);
    }
}
