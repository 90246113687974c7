/*
 * Squad roles used by the tactical policy to choose calls, responders and flank priority.
 */
package com.obvalor.zombieapocalypse.human.squad;

public enum SquadRole {
    LEADER,
    RIFLEMAN,
    SHOTGUNNER,
    MARKSMAN,
    SUPPORT,
    MEDIC,
    SCAVENGER
}
