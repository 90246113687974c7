/*
 * Runs the brute's charge as an AI goal. It qualifies while a charge sequence is already under
 * way, or when the brute accepts its current target. Starting begins a charge only if none is
 * running, and the goal lasts until the sequence ends.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.entity.BruteEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

public final class BruteRushGoal extends Goal {
    private final BruteEntity brute;

    public BruteRushGoal(BruteEntity brute) {
        this.brute = brute;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public boolean m_8036_() {
        if (this.brute.isChargeSequence()) {
            return true;
        }
        return this.brute.canStartCharge(this.brute.m_5448_());
    }

    public boolean m_8045_() {
        return this.brute.isChargeSequence();
    }

    public void m_8056_() {
        if (!this.brute.isChargeSequence()) {
            this.brute.beginCharge(this.brute.m_5448_());
        }
    }
}
