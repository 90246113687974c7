/*
 * Camp alert levels, ordered from calm to most casualty pressure.
 */
package com.obvalor.zombieapocalypse.human.camp;

public enum HumanCampPosture {
    NORMAL,
    CAUTIOUS,
    RECOVERY,
    CRITICAL
}
