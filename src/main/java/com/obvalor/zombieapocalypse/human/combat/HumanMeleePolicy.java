/*
 * Static lookup tables by melee weapon category: reach, the distance for switching to melee, a
 * wider distance for switching back to a firearm, and pursuit speed, plus a swing interval
 * computed from a profile's attack speed modifier. The three range methods build on one another,
 * so changing reach() shifts both switch distances.
 */
package com.obvalor.zombieapocalypse.human.combat;

import com.obvalor.zombieapocalypse.item.MeleeWeaponBalance;

/**
 * Melee range/timing table for Human NPCs by weapon category.
 * This table only centralizes bounded combat distances used by the NPC controller.
 */
public final class HumanMeleePolicy {
    private HumanMeleePolicy() {
    }

    public static double reach(MeleeWeaponBalance.Category category) {
        return switch (category) {
            case KNIFE -> 2.45D;
            case BLADE -> 2.85D;
            case LIGHT_BLUNT, IMPROVISED -> 2.7D;
            case HEAVY_BLUNT -> 3.0D;
            case AXE_TOOL -> 3.0D;
        };
    }

    /**
     * Example: BLADE gives 2.85 + 0.95 = 3.8.
     */
    public static double switchToMeleeRange(MeleeWeaponBalance.Category category) {
        return reach(category) + switch (category) {
            case KNIFE -> 0.75D;
            case BLADE -> 0.95D;
            case LIGHT_BLUNT, IMPROVISED -> 0.85D;
            case HEAVY_BLUNT, AXE_TOOL -> 1.05D;
        };
    }

    /**
     * Example: BLADE gives 3.8 + 2.25 = 6.05, leaving a 2.25 gap between the two switch distances.
     */
    public static double switchBackToFirearmRange(MeleeWeaponBalance.Category category) {
        // Hysteresis предотвращает дребезг switch после короткого укрытия или шага цели.
        return switchToMeleeRange(category) + 2.25D;
    }

    public static int attackIntervalTicks(MeleeWeaponBalance.Profile profile) {
        // Base speed 4 plus the modifier, floored at 0.2 so the division stays positive; the
        // interval is 20 over it, rounded up, at least 4. Example: modifier -2.4 gives speed 1.6
        // and ceil(12.5) = 13 ticks, while modifier +2 gives 20/6 = 3.33, which is raised to 4.
        var speed = Math.max(0.2D, 4.0D + profile.attackSpeedModifier());
        return Math.max(4, (int) Math.ceil(20.0D / speed));
    }

    public static double pursuitSpeed(MeleeWeaponBalance.Category category) {
        return switch (category) {
            case KNIFE, BLADE -> 1.05D;
            case LIGHT_BLUNT, IMPROVISED -> 1.0D;
            case HEAVY_BLUNT -> 0.92D;
            case AXE_TOOL -> 0.96D;
        };
    }
}
