package com.obvalor.zombieapocalypse.structure.survivor;

/** Survivor camp archetypes: five small camps and the single large camp. */
public enum SurvivorCampArchetype {
    ROADSIDE,
    WOODLAND,
    MEDICAL,
    RUINS,
    /**
     * Ordinal order is not relied on by the shown rules; only LARGE is singled out.
     */
    FORTIFIED,
    LARGE
}
