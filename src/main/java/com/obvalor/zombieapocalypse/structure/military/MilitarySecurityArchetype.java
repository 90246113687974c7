/*
 * Plain keys with no category field; the military profile table assigns MILITARY to all of them.
 */
package com.obvalor.zombieapocalypse.structure.military;

/** Eight military/security slots. */
public enum MilitarySecurityArchetype {
    POLICE_STATION,
    CHECKPOINT,
    ROADBLOCK,
    MILITARY_OUTPOST,
    SMALL_BASE,
    ARMORY,
    WATCHTOWER,
    ABANDONED_CONVOY
}
