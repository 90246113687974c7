/*
 * Site states: new sites start DORMANT, then become OCCUPIED or CLEARED.
 */
package com.obvalor.zombieapocalypse.structure.infestation;

public enum StructureSiteState { DORMANT, OCCUPIED, CLEARED }
