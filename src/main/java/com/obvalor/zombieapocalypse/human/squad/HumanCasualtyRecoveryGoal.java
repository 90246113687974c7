/*
 * Walks the NPC toward the destination held by its casualty recovery controller. It runs only
 * while the NPC has no target, no perception destination and no busy medical task. Each tick it
 * looks at the destination and reports arrival, or an unloaded destination, back to the controller
 * so its next decision comes at once. Otherwise it re-paths on a staggered timer that the
 * performance manager can refuse.
 */
package com.obvalor.zombieapocalypse.human.squad;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class HumanCasualtyRecoveryGoal extends Goal {
    private final HumanNpcEntity npc;
    private int repathTicks;

    public HumanCasualtyRecoveryGoal(HumanNpcEntity npc) {
        this.npc = npc;
        // Claiming MOVE and LOOK keeps other goals that claim those flags from running at the same
        // time.
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return npc.m_5448_() == null && npc.perceptionDestination() == null
                && !npc.medicalController().isBusy()
                && npc.casualtyRecoveryController().destination() != null;
    }

    @Override
    public boolean m_8045_() { return m_8036_(); }

    @Override
    public void m_8056_() { repathTicks = 0; }

    @Override
    public void m_8041_() { repathTicks = 0; }

    @Override
    public void m_8037_() {
        BlockPos destination = npc.casualtyRecoveryController().destination();
        if (destination == null) return;
        if (!npc.m_9236_().m_46805_(destination)) {
            npc.m_21573_().m_26573_();
            npc.casualtyRecoveryController().reachedDestination(npc, destination);
            return;
        }
        npc.m_21563_().m_24950_(destination.m_123341_() + 0.5D, destination.m_123342_() + 1.0D,
                destination.m_123343_() + 0.5D, 24.0F, 24.0F);
        // The arrival radius of 2.2 blocks is fixed here and separate from the controller's
        // collect radius.
        if (destination.m_203195_(npc.m_20182_(), 2.2D)) {
            npc.m_21573_().m_26573_();
            npc.casualtyRecoveryController().reachedDestination(npc, destination);
            return;
        }
        // repathTicks starts at 0, so the first tick paths at once; a refused path budget retries
        // after 2 ticks.
        if (--repathTicks > 0) return;
        if (!HumanAiPerformanceManager.allowPath(npc, 1)) {
            repathTicks = 2;
            return;
        }
        // Staggered by entity id, giving 14..20 ticks between path requests.
        repathTicks = 14 + Math.floorMod(npc.m_19879_(), 7);
        npc.m_21573_().m_26519_(destination.m_123341_() + 0.5D, destination.m_123342_(),
                destination.m_123343_() + 0.5D, ApocalypseConfig.VALUES.humanNpcCasualtyRecoveryMoveSpeed.get());
    }
}
