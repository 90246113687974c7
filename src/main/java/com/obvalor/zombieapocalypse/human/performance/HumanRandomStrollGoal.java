/*
 * Random stroll goal that may start only when the routine does not suppress it, the human is not
 * DORMANT, and the scheduled PATH gate allows it. Tier lookup reuses the cached per-tick profile.
 */
package com.obvalor.zombieapocalypse.human.performance;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import net.minecraft.world.entity.ai.goal.RandomStrollGoal;

/** RandomStrollGoal plus simple distance-based cadence: civilians outside combat can be checked less often. */
public final class HumanRandomStrollGoal extends RandomStrollGoal {
    private final HumanNpcEntity npc;

    public HumanRandomStrollGoal(HumanNpcEntity npc, double speed, int interval) {
        super(npc, speed, interval);
        this.npc = npc;
    }

    @Override
    public boolean m_8036_() {
        if (npc.routineController().suppressesRandomStroll(npc)) {
            return false;
        }
        HumanAiLodPolicy.Tier tier = HumanAiPerformanceManager.profile(npc).tier();
        if (tier == HumanAiLodPolicy.Tier.DORMANT) {
            return false;
        }
        // allowScheduled multiplies by the tier again, so DISTANT runs at 4 × 4 = 16 ticks times
        // the load multiplier, and NEAR at 2 × 2 = 4.
        int cadence = tier == HumanAiLodPolicy.Tier.DISTANT ? 4 : tier == HumanAiLodPolicy.Tier.NEAR ? 2 : 1;
        if (!HumanAiPerformanceManager.allowScheduled(npc, HumanAiPerformanceManager.WorkType.PATH, cadence)) {
            return false;
        }
        // Reached only after a budget unit is spent, so the unit is used even when the parent
        // declines to stroll.
        return super.m_8036_();
    }
}
