/*
 * Stateless rules that decide which tactical call a combat-state change triggers, which squad
 * roles answer cover or flank calls and in what order, and the minimum lengths of retreat orders
 * and communication cooldowns. Each call test is true only on the change into a state, so callers
 * must pass the state seen on the previous check.
 */
package com.obvalor.zombieapocalypse.human.squad;

import com.obvalor.zombieapocalypse.human.combat.HumanCombatState;
import com.obvalor.zombieapocalypse.human.social.HumanTemperament;

/**
 * Pure tactical voice-call policy for squad role synergy. Entity code owns range,
 * target state and AI mutation; this class only decides which supported call is valid
 * and how long HUMAN NPCs should wait before duplicating communication.
 */
public final class HumanTacticalCommunicationPolicy {
    private HumanTacticalCommunicationPolicy() {}

    public static boolean coverCallout(HumanCombatState previous, HumanCombatState next) {
        return next == HumanCombatState.RETREAT && previous != HumanCombatState.RETREAT;
    }

    public static boolean flankCallout(HumanCombatState previous, HumanCombatState next) {
        return next == HumanCombatState.FLANK && previous != HumanCombatState.FLANK;
    }

    public static boolean leaderRetreatCallout(SquadRole role, HumanCombatState previous, HumanCombatState next) {
        // Because this builds on coverCallout, every leader-retreat transition also satisfies
        // coverCallout; callers must test this one first.
        return role == SquadRole.LEADER && coverCallout(previous, next);
    }

    public static boolean canAcknowledgeCover(SquadRole role) {
        return HumanCombatCooperationPolicy.canProvideRetreatCover(role);
    }

    public static boolean canSupportFlank(SquadRole role) {
        // The null test short-circuits before the switch, which would otherwise throw on a null
        // role.
        return role != null && switch (role) {
            case LEADER, RIFLEMAN, MARKSMAN, SUPPORT -> true;
            default -> false;
        };
    }

    /**
     * Higher values mean preferred flank supporters; roles rejected by canSupportFlank score 0.
     */
    public static int flankSupportPriority(SquadRole role) {
        if (role == null) return 0;
        return switch (role) {
            case SUPPORT -> 4;
            case LEADER -> 3;
            case RIFLEMAN -> 2;
            case MARKSMAN -> 1;
            default -> 0;
        };
    }

    public static int retreatOrderTicks(HumanTemperament temperament, int configuredTicks) {
        // The result is never below 40. With configured 100: BRAVE or AGGRESSIVE give 80, CALM or
        // LOYAL 120, CAUTIOUS 160. With configured 50, BRAVE gives max(40, 30) = 40.
        int base = Math.max(40, configuredTicks);
        if (temperament == null) return base;
        return switch (temperament) {
            case BRAVE, AGGRESSIVE -> Math.max(40, base - 20);
            case CALM, LOYAL -> Math.max(base, 120);
            case CAUTIOUS -> Math.max(base, 160);
        };
    }

    public static int calloutCooldownTicks(int configuredTicks) {
        // Floors keep configured values from dropping below 40 ticks for calls and 30 for
        // acknowledgements.
        return Math.max(40, configuredTicks);
    }

    public static int responseCooldownTicks(int configuredTicks) {
        return Math.max(30, configuredTicks);
    }
}
