package com.obvalor.zombieapocalypse.human.squad;

import com.obvalor.zombieapocalypse.human.combat.HumanCombatState;

/**
 * Stateless team-tactics helpers: decides who provides cover, who protects a medic and when
 * suppressive fire should cover movement.
 */
public final class HumanCombatCooperationPolicy {
    private HumanCombatCooperationPolicy() {
    }

    /**
     * Null never provides cover. The switch lists every role, so adding a role without a case
     * fails to compile.
     */
    public static boolean canProvideRetreatCover(SquadRole role) {
        if (role == null) {
            return false;
        }
        return switch (role) {
            case LEADER, RIFLEMAN, SUPPORT, SHOTGUNNER, MARKSMAN -> true;
            case MEDIC, SCAVENGER -> false;
        };
    }

    /**
     * Marksman can cover a retreat but is deliberately excluded from escorting a medic.
     */
    public static boolean canProtectMedic(SquadRole role) {
        if (role == null) {
            return false;
        }
        return switch (role) {
            case LEADER, RIFLEMAN, SUPPORT, SHOTGUNNER -> true;
            case MARKSMAN, MEDIC, SCAVENGER -> false;
        };
    }

    /**
     * Higher value means the role is a better vanguard when a medic needs protection. Zero means the
     * role does not protect medics.
     */
    public static int medicProtectionPriority(SquadRole role) {
        if (role == null) {
            return 0;
        }
        return switch (role) {
            case LEADER -> 1;
            case RIFLEMAN -> 2;
            case SUPPORT -> 3;
            case SHOTGUNNER -> 4;
            // Kept at zero so it agrees with canProtectMedic; a non-zero value here would rank a
            // role that never protects.
            case MARKSMAN -> 0;
            case MEDIC, SCAVENGER -> 0;
        };
    }

    /** Higher value means the role is a better suppressor behind which an ally can regroup/heal. */
    public static int retreatCoverPriority(SquadRole role) {
        if (role == null) {
            return 0;
        }
        return switch (role) {
            case LEADER -> 2;
            case RIFLEMAN -> 3;
            case SUPPORT -> 5;
            case SHOTGUNNER -> 4;
            case MARKSMAN -> 1;
            case MEDIC, SCAVENGER -> 0;
        };
    }

    /**
     * True while retreating or in critical condition, so a casualty still holding position gets
     * cover too.
     */
    public static boolean needsRetreatCover(HumanCombatState state, double healthFraction,
                                            int bleedingSeverity, int traumaLevel,
                                            double criticalHealthFraction) {
        return state == HumanCombatState.RETREAT
            || HumanRescuePolicy.critical(healthFraction, bleedingSeverity, traumaLevel, criticalHealthFraction);
    }

    /**
     * Only support gunners with at least five rounds in the magazine lay down protective fire, and only
     * while an ally is retreating or a medic is threatened.
     */
    public static boolean protectiveSuppression(SquadRole role, boolean allyRetreating,
                                                boolean medicThreatened, int magazineAmmo) {
        // Fewer than five rounds means no suppression even when a medic is threatened, leaving
        // ammo for self-defence.
        return role == SquadRole.SUPPORT && magazineAmmo >= 5 && (allyRetreating || medicThreatened);
    }

    /** Linear cost for retreat positions farther from the ally than the preferred separation (at least 3). */
    public static double retreatCohesionPenalty(double candidateDistanceToAlly, double preferredMaxSeparation) {
        // Separations below 3 are raised to 3, e.g. preferred 2 and distance 7 gives (7 - 3) *
        // 1.15 = 4.6.
        double safe = Math.max(3.0, preferredMaxSeparation);
        return Math.max(0.0, candidateDistanceToAlly - safe) * 1.15;
    }

    /** Penalty for cover positions closer than 3 blocks to another squad member, capped at 18. */
    public static double coverCrowdingPenalty(double separation) {
        if (separation >= 3.0) {
            return 0.0;
        }
        // At 1.25 the linear formula gives 9.625, so the cost jumps to 18 at or below 1.25 instead
        // of rising smoothly.
        if (separation <= 1.25) {
            return 18.0;
        }
        // Example: separation 2 gives (3 - 2) * 5.5 = 5.5.
        return (3.0 - separation) * 5.5;
    }
}
