package com.obvalor.zombieapocalypse.integration.lrtactical;

/**
 * Acoustic and strategic effect profile of one LRTactical melee weapon.
 */
public record LrTacticalMeleeProfile(
        String weaponId,
        ImpactClass impactClass,
        double actualDamage,
        double configuredDamage,
        double acousticRadius,
        float acousticIntensity,
        double strategicWeight,
        boolean shieldWeapon
) {
    /**
     * A weapon's impact class, used for its acoustic and strategic effect.
     */
    public enum ImpactClass { LIGHT, MEDIUM, HEAVY, SHIELD }
}
