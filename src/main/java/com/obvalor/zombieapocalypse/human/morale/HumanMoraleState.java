/*
 * The four morale states an NPC moves between.
 */
package com.obvalor.zombieapocalypse.human.morale;

public enum HumanMoraleState {STEADY,SHAKEN,ROUTED,SURRENDERED}
