/*
 * Names the eight rare, high-risk structure kinds that the rare profiles and rules key on.
 */
package com.obvalor.zombieapocalypse.structure.rare;

public enum RareHighRiskArchetype {
    BUNKER,
    QUARANTINE_ZONE,
    SECRET_LAB,
    UNDERGROUND_FACILITY,
    EVACUATION_SITE,
    FORTIFIED_COMPOUND,
    RESEARCH_FACILITY,
    CATASTROPHIC_SITE
}
