/*
 * Static, stateless scoring rules for handing equipment between squad members. They decide whether
 * a donor can spare something, how urgently a recipient needs help, and how each share kind ranks
 * for a role. Every readiness and condition input passes through clamp01 first, and a null role is
 * scored as RIFLEMAN. The armor and repair-kit share checks pass their inputs on to
 * HumanEquipmentReadinessPolicy and return its answer, with the kit check adding only a
 * carried-kit test.
 */
package com.obvalor.zombieapocalypse.human.equipment;

import com.obvalor.zombieapocalypse.human.squad.SquadRole;

public final class HumanEquipmentSharingPolicy {
    private HumanEquipmentSharingPolicy() {
    }

    /**
     * Categories of item that can be shared; kindPriority gives each a separate scoring formula.
     */
    public enum ShareKind {
        WEAPON,
        ARMOR,
        REPAIR_KIT,
        ROLE_SUPPLY
    }

    /**
     * Both values are clamped to 0..1, so a floor above 1 acts as 1 and a non-finite readiness
     * counts as 0. Example: readiness 0.5 against floor 0.5 passes, and 0.49 fails.
     */
    public static boolean donorCanSpare(double readinessScore, double floor) {
        // Small tolerance so a donor sitting exactly on the floor still counts.
        return clamp01(readinessScore) + 0.000001D >= clamp01(floor);
    }

    /**
     * Sums a readiness gap scaled to 0..100, fixed penalties for having no usable weapon and for
     * armor under 0.35, and a per-role bonus. Example: a medic with readiness 0.4, no weapon and
     * armor at 0.2 scores 60 + 85 + 28 + 22 = 195.
     */
    public static double recipientUrgency(
        SquadRole role,
        double readinessScore,
        boolean hasUsableWeapon,
        double armorCondition
    ) {
        double urgency = (1.0D - clamp01(readinessScore)) * 100.0D;
        if (!hasUsableWeapon) {
            urgency += 85.0D;
        }
        if (clamp01(armorCondition) < 0.35D) {
            urgency += 28.0D;
        }
        return urgency + switch (role == null ? SquadRole.RIFLEMAN : role) {
            case LEADER -> 18.0D;
            case MEDIC -> 22.0D;
            case SCAVENGER -> 5.0D;
            case MARKSMAN -> 9.0D;
            case RIFLEMAN -> 12.0D;
            case SHOTGUNNER, SUPPORT -> 14.0D;
        };
    }

    /**
     * Weapon priority depends mostly on whether the recipient is armed: 120 unarmed against 38
     * armed. Armor and repair-kit priority grow with armor damage, and role supplies use a flat
     * per-role value. Example: an unarmed medic asking for a WEAPON scores 120 + 10 = 130.
     */
    public static double kindPriority(SquadRole role, ShareKind kind, boolean hasUsableWeapon, double armorCondition) {
        SquadRole resolved = role == null ? SquadRole.RIFLEMAN : role;
        return switch (kind) {
            case WEAPON -> (hasUsableWeapon ? 38.0D : 120.0D) + switch (resolved) {
                case LEADER, RIFLEMAN, SHOTGUNNER, SUPPORT -> 18.0D;
                case MARKSMAN -> 13.0D;
                case MEDIC -> 10.0D;
                case SCAVENGER -> 6.0D;
            };
            case ARMOR -> ((1.0D - clamp01(armorCondition)) * 55.0D) + switch (resolved) {
                case LEADER, SHOTGUNNER -> 18.0D;
                case MEDIC -> 22.0D;
                case MARKSMAN -> 10.0D;
                case RIFLEMAN, SUPPORT -> 14.0D;
                case SCAVENGER -> 7.0D;
            };
            case REPAIR_KIT -> ((1.0D - clamp01(armorCondition)) * 45.0D) + switch (resolved) {
                case MEDIC -> 16.0D;
                case LEADER, RIFLEMAN, SHOTGUNNER, SUPPORT -> 12.0D;
                case MARKSMAN -> 9.0D;
                case SCAVENGER -> 6.0D;
            };
            case ROLE_SUPPLY -> switch (resolved) {
                case MEDIC -> 34.0D;
                case SCAVENGER -> 30.0D;
                case LEADER -> 20.0D;
                case RIFLEMAN, SHOTGUNNER, SUPPORT -> 12.0D;
                case MARKSMAN -> 8.0D;
            };
        };
    }

    /**
     * A candidate in worse than 0.18 condition is never shared, even to an unarmed recipient. An
     * armed recipient gets the candidate only when it beats their backup by 0.28. Example: a
     * backup at 0.5 needs a candidate of at least 0.78.
     */
    public static boolean shouldShareWeapon(
        boolean recipientHasUsableWeapon,
        double recipientBackupCondition,
        double candidateCondition
    ) {
        double candidate = clamp01(candidateCondition);
        if (candidate < 0.18D) {
            return false;
        }
        if (!recipientHasUsableWeapon) {
            return true;
        }
        return candidate >= clamp01(recipientBackupCondition) + 0.28D;
    }

    public static boolean shouldShareArmor(
        double currentScore,
        double candidateScore,
        double currentCondition,
        double candidateCondition
    ) {
        return HumanEquipmentReadinessPolicy.candidateArmorUpgrade(
            currentScore,
            candidateScore,
            currentCondition,
            candidateCondition
        );
    }

    /**
     * A kit goes only to someone not already carrying one, so one recipient never collects
     * duplicate kits.
     */
    public static boolean shouldShareRepairKit(
        double armorCondition,
        double repairThreshold,
        boolean recipientAlreadyCarriesKit
    ) {
        return !recipientAlreadyCarriesKit && HumanEquipmentReadinessPolicy.shouldRepairArmor(
            armorCondition,
            repairThreshold
        );
    }

    /**
     * NaN and infinities become 0, so unreadable input is treated as the lowest readiness or the
     * worst condition instead of flowing into the sums.
     */
    private static double clamp01(double value) {
        if (!Double.isFinite(value)) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
