/*
 * Pure rules used by the recovery controller: a veto on recovering while hurt, threatened or busy
 * with other needs, and a score ranking members by role, readiness and distance.
 */
package com.obvalor.zombieapocalypse.human.squad;

/** Duty and readiness rules for squad-casualty recovery. */
public final class HumanCasualtyRecoveryPolicy {
    private HumanCasualtyRecoveryPolicy() {}

    public static int rolePriority(SquadRole role) {
        // A null role ranks between LEADER and MEDIC.
        if (role == null) return 45;
        return switch (role) {
            case SCAVENGER -> 100;
            case SUPPORT -> 86;
            case RIFLEMAN -> 82;
            case SHOTGUNNER -> 78;
            case MARKSMAN -> 70;
            case LEADER -> 58;
            case MEDIC -> 42;
        };
    }

    public static boolean safeToRecover(double healthFraction, int bleedingSeverity, int traumaLevel,
            boolean activeThreat, boolean medicalBusy, boolean routed, boolean surrendered,
            boolean foodReturn, boolean fatigueRecovery, double readinessScore) {
        // Besides the flags, health must be at least 55%, with no bleeding, trauma below 2 and
        // readiness of at least 0.42.
        return !activeThreat && !medicalBusy && !routed && !surrendered && !foodReturn && !fatigueRecovery
                && !(healthFraction < 0.55D) && bleedingSeverity <= 0 && traumaLevel < 2
                && readinessScore >= 0.42D;
    }

    public static double assignmentScore(SquadRole role, double distanceBlocks, double readinessScore) {
        // Readiness is clamped to 0..1 and is worth up to 24 points, and each block of distance
        // costs 1.15. A SCAVENGER at readiness 0.5 and 20 blocks away scores 100 + 12 - 23 = 89. A
        // fully ready MEDIC standing on the site scores only 66.
        return rolePriority(role) + Math.max(0.0D, Math.min(1.0D, readinessScore)) * 24.0D
                - Math.max(0.0D, distanceBlocks) * 1.15D;
    }
}
