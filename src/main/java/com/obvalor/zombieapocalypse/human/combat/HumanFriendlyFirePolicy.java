package com.obvalor.zombieapocalypse.human.combat;

/**
 * Centralized QA limit for Human-on-Human hits. Each hit deals at most
 * {@link #MAX_FRIENDLY_DAMAGE} and never takes health below {@link #MIN_SURVIVAL_HEALTH}.
 */
public final class HumanFriendlyFirePolicy {
    public static final float MAX_FRIENDLY_DAMAGE = 1F;
    public static final float MIN_SURVIVAL_HEALTH = 4F;

    private HumanFriendlyFirePolicy() {
    }

    public static float adjustedDamage(float currentHealth, float incomingDamage) {
        // At or below 4 health, or for non-positive damage, the hit deals nothing at all.
        if (currentHealth <= MIN_SURVIVAL_HEALTH || incomingDamage <= 0F) return 0F;
        // E.g. health 4.5 with 3 incoming gives min(3, min(1, 0.5)) = 0.5, leaving exactly 4.
        return Math.max(0F, Math.min(incomingDamage,
                Math.min(MAX_FRIENDLY_DAMAGE, currentHealth - MIN_SURVIVAL_HEALTH)));
    }
}
