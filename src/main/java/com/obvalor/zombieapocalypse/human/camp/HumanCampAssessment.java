/*
 * Immutable snapshot of one camp: member and casualty counts, medical, food, water and ammo
 * stocks, the loss timer, a posture and the single most pressing supply need.
 */
package com.obvalor.zombieapocalypse.human.camp;

public record HumanCampAssessment(
        int members,
        int wounded,
        int severe,
        int bleeding,
        int infected,
        int bandageUnits,
        int medkits,
        int antivirals,
        int foodUnits,
        int waterUnits,
        int ammoRounds,
        int ammoCriticalMembers,
        int recentLossTicks,
        HumanCampPosture posture,
        HumanCampSupplyNeed priorityNeed) {

    /**
     * Fallback when no living member is found: one member, every count zero, no need.
     */
    public static HumanCampAssessment stableSolo() {
        return new HumanCampAssessment(1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, HumanCampPosture.NORMAL, HumanCampSupplyNeed.NONE);
    }

    public boolean underRecoveryPressure() {
        return posture == HumanCampPosture.RECOVERY || posture == HumanCampPosture.CRITICAL;
    }
}
