/*
 * Five tiers matched against a profile's required tier field.
 */
package com.obvalor.zombieapocalypse.structure.infestation;

public enum StructureInfestationTier { LIGHT, MEDIUM, HEAVY, SEVERE, EXTREME }
