/*
 * Names the eight residential structure kinds that the residential profiles and rules key on.
 */
package com.obvalor.zombieapocalypse.structure.residential;

public enum ResidentialArchetype {
    DETACHED_HOUSE,
    LOOTED_HOUSE,
    BARRICADED_HOUSE,
    SURVIVOR_HOUSE,
    LOW_RISE_APARTMENT,
    MID_RISE_APARTMENT,
    APARTMENT_COMPLEX,
    RESIDENTIAL_CLUSTER
}
