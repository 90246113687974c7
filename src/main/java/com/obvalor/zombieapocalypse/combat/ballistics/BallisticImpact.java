/*
 * Carries one projectile hit to the reaction code with every field sanitised, so the scoring never
 * sees a null, a non-finite value or a negative value.
 */
package com.obvalor.zombieapocalypse.combat.ballistics;

import net.minecraft.world.phys.Vec3;

/**
 * Normalized projectile impact data.
 */
public record BallisticImpact(
        String gunId,
        float damage,
        float baseDamage,
        boolean headshot,
        Vec3 travelDirection,
        double projectileSpeed,
        double reactionMultiplier
) {
    /**
     * Non-finite damage and speed become 0 and negatives are raised to 0. The reaction multiplier
     * falls back to a neutral 1.0 when non-finite and is floored at 0.1, so it can weaken a
     * reaction but never cancel it.
     */
    public BallisticImpact {
        gunId = gunId == null || gunId.isBlank() ? "unknown" : gunId;
        damage = Float.isFinite(damage) ? Math.max(0.0F, damage) : 0.0F;
        baseDamage = Float.isFinite(baseDamage) ? Math.max(0.0F, baseDamage) : 0.0F;
        travelDirection = travelDirection == null ? Vec3.f_82478_ : travelDirection;
        projectileSpeed = Double.isFinite(projectileSpeed) ? Math.max(0.0, projectileSpeed) : 0.0;
        reactionMultiplier = Double.isFinite(reactionMultiplier) ? Math.max(0.1, reactionMultiplier) : 1.0;
    }
}
