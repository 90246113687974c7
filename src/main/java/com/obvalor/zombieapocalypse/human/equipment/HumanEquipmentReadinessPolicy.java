/*
 * Turns raw equipment numbers for a squad soldier into normalised scores and yes/no decisions.
 * conditionFraction and ammoRatio yield 0 to 1 inputs, which readinessScore weights by role into
 * one score. state, expeditionReady and shouldReturn compare scores with thresholds, while the
 * swap, repair and upgrade methods judge single items. The class keeps no state, and most inputs
 * pass through clamp01, which maps NaN or infinite values to 0.
 */
package com.obvalor.zombieapocalypse.human.equipment;

import com.obvalor.zombieapocalypse.human.squad.SquadRole;

/**
 * Pure equipment policy for squad soldiers.
 */
public final class HumanEquipmentReadinessPolicy {
    private HumanEquipmentReadinessPolicy() {
    }

    public enum ReadinessState {
        READY,
        DEGRADED,
        CRITICAL
    }

    /**
     * Non-damageable items and a maxDamage of 1 or less count as perfect. Example: damage 30 of
     * max 120 gives 1 - 0.25 = 0.75. Negative damage counts as 0, and damage past the maximum
     * clamps to 0.
     */
    public static double conditionFraction(int damage, int maxDamage, boolean damageable) {
        if (!damageable || maxDamage <= 1) return 1.0D;
        return clamp01(1.0D - Math.max(0, damage) / (double) Math.max(1, maxDamage));
    }

    /** Firearms are judged by how full they are relative to the desired amount.
     *  Non-firearms always use a neutral ammunition score. */
    public static double ammoRatio(int magazineItems, int desiredMagazine, boolean firearm) {
        if (!firearm) return 1.0D;
        // With no desired amount, any loaded weapon counts as full and an empty one as 0, avoiding
        // a division by zero.
        if (desiredMagazine <= 0) return magazineItems > 0 ? 1.0D : 0.0D;
        return clamp01(Math.max(0, magazineItems) / (double) desiredMagazine);
    }

    /** Scores a loadout in [0,1].  The better of the active and backup weapon weighs
     *  most, followed by ammunition; armour condition and coverage are weighted by role. */
    public static double readinessScore(SquadRole role,
                                        boolean hasUsableWeapon,
                                        double activeWeaponCondition,
                                        double backupWeaponCondition,
                                        double averageArmorCondition,
                                        int equippedArmorSlots,
                                        double activeWeaponAmmoRatio) {
        // Armour and ammunition are ignored here, and 0.08 sits below state's lowest CRITICAL
        // cutoff of 0.10.
        if (!hasUsableWeapon) return 0.08D;
        double weapon = Math.max(clamp01(activeWeaponCondition), clamp01(backupWeaponCondition));
        // Four slots give full coverage, and more clamp to 1.
        double armourCoverage = clamp01(Math.max(0, equippedArmorSlots) / 4.0D);
        // Without armour, condition takes a neutral 0.55, so the missing gear is penalised through
        // zero coverage.
        double armourCondition = equippedArmorSlots <= 0 ? 0.55D : clamp01(averageArmorCondition);
        double ammunition = clamp01(activeWeaponAmmoRatio);
        SquadRole safeRole = role == null ? SquadRole.RIFLEMAN : role;
        double armourWeight = switch (safeRole) {
            case MARKSMAN, SUPPORT -> 0.20D;
            case MEDIC -> 0.15D;
            case SCAVENGER -> 0.12D;
            default -> 0.22D;
        };
        // The weights always sum to 1 for every role. Default role: armour 0.22, coverage
        // max(0.08, 0.07) = 0.08, ammunition 1 - 0.44 - 0.22 - 0.08 = 0.26. Scavenger: 0.12, 0.12
        // and 0.32.
        double coverageWeight = Math.max(0.08D, 0.18D - armourWeight / 2.0D);
        double weaponWeight = 0.44D;
        double ammunitionWeight = Math.max(0.16D, 1.0D - weaponWeight - armourWeight - coverageWeight);
        double score = weapon * weaponWeight
                + ammunition * ammunitionWeight
                + armourCondition * armourWeight
                + armourCoverage * coverageWeight;
        return clamp01(score);
    }

    /**
     * The score itself is not clamped. Example threshold 0.4: below 0.4 is CRITICAL, below 0.62 is
     * DEGRADED, otherwise READY. A threshold of 0 still marks scores under 0.10 as CRITICAL.
     */
    public static ReadinessState state(double score, double returnThreshold) {
        double threshold = clamp01(returnThreshold);
        if (score < Math.max(0.10D, threshold)) return ReadinessState.CRITICAL;
        if (score < Math.min(0.95D, threshold + 0.22D)) return ReadinessState.DEGRADED;
        return ReadinessState.READY;
    }

    /** Prefer a usable backup over an unusable main. A usable but badly damaged main
     *  swaps to a clearly better backup, and an empty firearm swaps to a comparable one. */
    public static boolean shouldSwapWeapon(boolean mainUsable,
                                           double mainCondition,
                                           boolean backupUsable,
                                           double backupCondition,
                                           boolean mainFirearm,
                                           double mainAmmoRatio,
                                           double criticalThreshold) {
        if (!backupUsable) return false;
        if (!mainUsable) return true;
        double main = clamp01(mainCondition);
        double backup = clamp01(backupCondition);
        double critical = clamp01(criticalThreshold);
        // Example: main 0.2 with critical 0.25 swaps only when the backup reaches 0.35.
        if (main <= critical && backup >= Math.max(0.30D, main + 0.15D)) return true;
        // An empty firearm, at a ratio of 0.01 or less, swaps to a backup at most 0.10 worse, but
        // never below 0.22. The ratio is not clamped.
        return mainFirearm && mainAmmoRatio <= 0.01D && backup >= Math.max(0.22D, main - 0.10D);
    }

    public static boolean shouldRepairArmor(double condition, double threshold) {
        // The small margin keeps a condition equal to the threshold from triggering a repair
        // through rounding.
        return clamp01(condition) + 1.0e-6D < clamp01(threshold);
    }

    public static boolean candidateArmorUpgrade(double currentQuality,
                                                double candidateQuality,
                                                double currentCondition,
                                                double candidateCondition) {
        if (candidateQuality <= 0.0D) return false;
        if (currentQuality <= 0.0D) return true;
        // A quality gain of 0.85 or more wins regardless of condition. A smaller gain needs both a
        // condition gain of at least 0.20 and a quality gain above 0.20.
        if (candidateQuality >= currentQuality + 0.85D) return true;
        return candidateCondition >= currentCondition + 0.20D
                && candidateQuality > currentQuality + 0.20D;
    }

    /** Role-specific expedition threshold.  Scavengers and medics accept a lower
     *  readiness; all other roles use the squad threshold. */
    public static double expeditionThreshold(SquadRole role, double squadThreshold) {
        double base = clamp01(squadThreshold);
        SquadRole safeRole = role == null ? SquadRole.RIFLEMAN : role;
        return switch (safeRole) {
            // Example squad 0.5 gives scavenger 0.36 and medic 0.43. The floors can exceed a low
            // base, so base 0.1 gives scavenger 0.22.
            case SCAVENGER -> Math.max(0.22D, base - 0.14D);
            case MEDIC -> Math.max(0.26D, base - 0.07D);
            case MARKSMAN, SUPPORT, LEADER, RIFLEMAN, SHOTGUNNER -> base;
        };
    }

    public static boolean expeditionReady(SquadRole role,
                                          double score,
                                          double squadThreshold,
                                          boolean hasUsableWeapon) {
        // The margin lets a score exactly at the threshold count as ready.
        return hasUsableWeapon
                && score + 1.0e-6D >= expeditionThreshold(role, squadThreshold);
    }

    /** Candidates return only when they are away from camp and below the return threshold. */
    public static boolean shouldReturn(double healthScore, double returnThreshold, boolean awayFromCamp) {
        // healthScore is compared unclamped.
        return awayFromCamp && healthScore + 1.0e-6D < clamp01(returnThreshold);
    }

    private static double clamp01(double value) {
        if (!Double.isFinite(value)) return 0.0D;
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
