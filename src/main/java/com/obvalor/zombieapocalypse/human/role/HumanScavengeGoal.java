/*
 * Walks a scavenging NPC to the block chosen by the role behaviour controller, then reports
 * arrival back to that controller. The goal runs only while there is no m_5448_ target, no
 * perception destination, no busy medical work and a scavenge destination exists. It stops as soon
 * as any of these changes. Each tick it looks at the block and hands back control once in reach or
 * when the position fails m_46805_; otherwise it re-paths on a staggered timer gated by the
 * performance manager.
 */
package com.obvalor.zombieapocalypse.human.role;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;

public final class HumanScavengeGoal extends Goal {
    private final HumanNpcEntity npc;
    private int repathTicks;

    public HumanScavengeGoal(HumanNpcEntity npc) {
        this.npc = npc;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return npc.m_5448_() == null
                && npc.perceptionDestination() == null
                && !npc.medicalController().isBusy()
                && npc.roleBehaviorController().scavengeDestination() != null;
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
        BlockPos destination = npc.roleBehaviorController().scavengeDestination();
        if (destination == null) {
            return;
        }

        if (!npc.m_9236_().m_46805_(destination)) {
            npc.m_21573_().m_26573_();
            npc.roleBehaviorController().reachedScavengeDestination(npc);
            return;
        }

        npc.m_21563_().m_24950_(destination.m_123341_() + 0.5D, destination.m_123342_() + 0.5D, destination.m_123343_() + 0.5D, 24.0F, 24.0F);
        double pickup = npc.roleBehaviorController().scavengeReachDistance();
        // Reach never drops below 1 block, whatever the controller returns.
        if (destination.m_203195_(npc.m_20182_(), Math.max(1.0D, pickup))) {
            npc.m_21573_().m_26573_();
            npc.roleBehaviorController().reachedScavengeDestination(npc);
            return;
        }

        // repathTicks is reset to 0, so the first tick after start paths at once.
        if (--repathTicks > 0) {
            return;
        }
        if (!HumanAiPerformanceManager.allowPath(npc, 1)) {
            // If the performance manager refuses the path, it is tried again two ticks later.
            repathTicks = 2;
            return;
        }
        // This gives a 14 to 20 tick delay. floorMod keeps the offset non-negative even for a
        // negative m_19879_ value, which spreads NPC repaths across ticks.
        repathTicks = 14 + Math.floorMod(npc.m_19879_(), 7);
        npc.m_21573_().m_26519_(destination.m_123341_() + 0.5D, destination.m_123342_(), destination.m_123343_() + 0.5D,
                ApocalypseConfig.VALUES.humanNpcScavengeMoveSpeed.get());
    }
}
