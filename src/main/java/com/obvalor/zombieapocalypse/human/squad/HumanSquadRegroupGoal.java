/*
 * Walks the NPC toward the squad controller's regroup destination while it has no target and no
 * perception destination, and reports arrival back to the controller. Each tick it looks at the
 * destination and re-issues a path only when a countdown expires and the performance manager
 * grants a path slot.
 */
package com.obvalor.zombieapocalypse.human.squad;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Moves the NPC to its squad's regroup destination while it has no target and no perception
 * destination.
 */
public final class HumanSquadRegroupGoal extends Goal {
    private final HumanNpcEntity npc;
    /**
     * Ticks left before the next path request; zeroed on start and stop so the first tick paths at
     * once.
     */
    private int repathTicks;

    public HumanSquadRegroupGoal(HumanNpcEntity npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return npc.m_5448_() == null
            && npc.perceptionDestination() == null
            && npc.squadController().regroupDestination() != null;
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        repathTicks = 0;
    }

    @Override
    public void m_8041_() {
        repathTicks = 0;
    }

    @Override
    public void m_8037_() {
        BlockPos destination = npc.squadController().regroupDestination();
        if (destination == null) {
            return;
        }
        // A destination failing this level check is reported as reached, so the goal does not keep
        // waiting on it.
        if (!npc.m_9236_().m_46805_(destination)) {
            npc.m_21573_().m_26573_();
            npc.squadController().reachedRegroupDestination(destination);
            return;
        }
        npc.m_21563_().m_24950_(
            destination.m_123341_() + 0.5,
            destination.m_123342_() + 1.0,
            destination.m_123343_() + 0.5,
            24.0F,
            24.0F
        );
        if (destination.m_203195_(npc.m_20182_(), 2.4)) {
            npc.m_21573_().m_26573_();
            npc.squadController().reachedRegroupDestination(destination);
            return;
        }
        if (--repathTicks > 0) {
            return;
        }
        // When no path slot is granted, retry after 2 ticks.
        if (!HumanAiPerformanceManager.allowPath(npc, 1)) {
            repathTicks = 2;
            return;
        }
        // For example, id 10 gives 16 + 3 = 19 ticks; floorMod keeps negative ids in 0..6,
        // spreading NPCs' repaths apart.
        repathTicks = 16 + Math.floorMod(npc.m_19879_(), 7);
        npc.m_21573_().m_26519_(
            destination.m_123341_() + 0.5,
            destination.m_123342_(),
            destination.m_123343_() + 0.5,
            0.84
        );
    }
}
