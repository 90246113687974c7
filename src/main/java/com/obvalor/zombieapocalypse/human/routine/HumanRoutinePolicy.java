/*
 * Converts a squad role and a temperament into routine numbers: a scaled patrol radius, weights
 * for choosing guard, patrol or rest, and how many ticks each routine lasts. Every method is
 * static and stateless, so callers can mix results freely. A null role is treated as SCAVENGER and
 * a null temperament as CALM before any switch runs.
 */
package com.obvalor.zombieapocalypse.human.routine;

import com.obvalor.zombieapocalypse.human.social.HumanTemperament;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

public final class HumanRoutinePolicy {
    private HumanRoutinePolicy() {
    }

    /**
     * Multiplies the configured radius by a role factor and a temperament factor, then clamps to
     * at least 4 and at most 1.35 times the configured radius. For example, 16 with MARKSMAN and
     * AGGRESSIVE gives 16 × 1.12 × 1.16 ≈ 20.79, which is under the 21.6 cap. SCAVENGER with
     * AGGRESSIVE would be 23.2, so it is cut to 21.6.
     */
    public static double patrolRadius(SquadRole role, HumanTemperament temperament, double configuredRadius) {
        double roleScale = switch (safeRole(role)) {
            case LEADER -> 0.72D;
            case RIFLEMAN -> 1.0D;
            case SHOTGUNNER -> 0.78D;
            case MARKSMAN -> 1.12D;
            case SUPPORT -> 0.82D;
            case MEDIC -> 0.62D;
            case SCAVENGER -> 1.25D;
        };

        double temperamentScale = switch (safeTemperament(temperament)) {
            case CAUTIOUS -> 0.78D;
            case CALM -> 1.0D;
            case BRAVE -> 1.08D;
            case AGGRESSIVE -> 1.16D;
            case LOYAL -> 0.92D;
        };

        double radius = configuredRadius * roleScale * temperamentScale;
        // The upper bound is never below 4, so the clamp cannot invert. A configured radius of 2
        // therefore always yields 4.
        return clamp(radius, 4.0D, Math.max(4.0D, configuredRadius * 1.35D));
    }

    public static int guardWeight(SquadRole role) {
        return switch (safeRole(role)) {
            case LEADER -> 6;
            case RIFLEMAN -> 4;
            case SHOTGUNNER -> 5;
            case MARKSMAN -> 3;
            case SUPPORT -> 6;
            case MEDIC -> 5;
            case SCAVENGER -> 2;
        };
    }

    public static int patrolWeight(SquadRole role) {
        return switch (safeRole(role)) {
            case LEADER -> 4;
            case RIFLEMAN -> 7;
            case SHOTGUNNER -> 5;
            case MARKSMAN -> 6;
            case SUPPORT -> 4;
            case MEDIC -> 3;
            case SCAVENGER -> 8;
        };
    }

    /**
     * Adds up a base (5 at night, 2 by day), a role bonus, a temperament bonus and a stress bonus,
     * then floors the total at 1. For example, MEDIC, CAUTIOUS, night and stress 70 gives 5 + 2 +
     * 2 + 3 = 12.
     */
    public static int restWeight(SquadRole role, HumanTemperament temperament, boolean night, int stress) {
        int weight = night ? 5 : 2;

        weight += switch (safeRole(role)) {
            case LEADER, SUPPORT -> 1;
            case MEDIC -> 2;
            default -> 0;
        };

        weight += switch (safeTemperament(temperament)) {
            case CAUTIOUS -> 2;
            case CALM -> 1;
            case BRAVE -> 0;
            case AGGRESSIVE -> -1;
            case LOYAL -> 1;
        };

        // Only the higher stress band applies: 60 or more adds 3, 30 to 59 adds 1, and anything
        // lower adds nothing.
        if (stress >= 60) {
            weight += 3;
        } else if (stress >= 30) {
            weight += 1;
        }

        return Math.max(1, weight);
    }

    /**
     * Night doubles the base. CAUTIOUS at night lasts 280 + 50 = 330 ticks, while AGGRESSIVE by
     * day lasts 140 − 30 = 110.
     */
    public static int restDurationTicks(HumanTemperament temperament, boolean night) {
        int base = night ? 280 : 140;
        int offset = switch (safeTemperament(temperament)) {
            case CAUTIOUS -> 50;
            case CALM -> 30;
            case BRAVE -> 0;
            case AGGRESSIVE -> -30;
            case LOYAL -> 20;
        };
        return base + offset;
    }

    public static int guardDurationTicks(SquadRole role) {
        return switch (safeRole(role)) {
            case LEADER, SUPPORT -> 200;
            case MEDIC -> 160;
            default -> 120;
        };
    }

    public static int idleDurationTicks() {
        return 80;
    }

    private static SquadRole safeRole(SquadRole role) {
        return role == null ? SquadRole.SCAVENGER : role;
    }

    private static HumanTemperament safeTemperament(HumanTemperament temperament) {
        return temperament == null ? HumanTemperament.CALM : temperament;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
