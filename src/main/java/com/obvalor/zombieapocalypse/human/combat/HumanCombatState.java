/*
 * Combat states returned by controllers; the melee controller here returns ALERT, ENGAGE or
 * ATTACK.
 */
package com.obvalor.zombieapocalypse.human.combat;

public enum HumanCombatState {
    IDLE,
    ALERT,
    INVESTIGATE,
    ENGAGE,
    SEEK_COVER,
    ATTACK,
    RELOAD,
    REPOSITION,
    SUPPRESS,
    FLANK,
    RETREAT,
    ASSIST_ALLY,
    FOLLOW,
    GUARD,
    BACKPEDAL,
    SURRENDER
}
