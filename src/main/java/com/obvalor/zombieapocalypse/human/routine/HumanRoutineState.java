/*
 * Lists the routine states a human NPC can be in.
 */
package com.obvalor.zombieapocalypse.human.routine;

public enum HumanRoutineState {
    IDLE,
    GUARD,
    PATROL,
    RETURN_HOME,
    REST
}
