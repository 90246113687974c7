/*
 * Relation levels between factions, and between a faction and a player.
 */
package com.obvalor.zombieapocalypse.human.faction;

public enum FactionRelation {
    ALLIED,
    FRIENDLY,
    NEUTRAL,
    SUSPICIOUS,
    HOSTILE
}
