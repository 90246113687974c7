/*
 * The single supply shortage an assessment reports, or NONE when nothing is short.
 */
package com.obvalor.zombieapocalypse.human.camp;

public enum HumanCampSupplyNeed {
    NONE,
    BANDAGE,
    MEDKIT,
    ANTIVIRAL,
    FOOD,
    WATER,
    AMMO
}
