/*
 * Two ally fire settings: firing freely or holding fire.
 */
package com.obvalor.zombieapocalypse.human.ally;

public enum AllyFirePolicy {
    FIRE_AT_WILL,
    HOLD_FIRE
}
