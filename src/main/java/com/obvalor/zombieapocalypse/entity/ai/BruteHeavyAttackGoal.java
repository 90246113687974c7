/*
 * Drives the brute's heavy attack as an AI goal. It qualifies while the heavy attack is already
 * the brute's action, or when the brute accepts its current target. Starting begins the attack
 * only if none is running, and the goal holds until the action changes.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.entity.BruteEntity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

public final class BruteHeavyAttackGoal extends Goal {
    private final BruteEntity brute;

    public BruteHeavyAttackGoal(BruteEntity brute) {
        this.brute = brute;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public boolean m_8036_() {
        if (this.brute.bruteAction() == BruteEntity.ACTION_HEAVY_ATTACK) {
            return true;
        }
        // Another action's animation blocks a fresh heavy attack, so actions never overlap.
        if (this.brute.isBruteActionAnimating()) {
            return false;
        }
        return this.brute.canStartHeavyAttack(this.brute.m_5448_());
    }

    public boolean m_8045_() {
        return this.brute.bruteAction() == BruteEntity.ACTION_HEAVY_ATTACK;
    }

    public void m_8056_() {
        if (this.brute.bruteAction() != BruteEntity.ACTION_HEAVY_ATTACK) {
            this.brute.beginHeavyAttack(this.brute.m_5448_());
        }
    }
}
