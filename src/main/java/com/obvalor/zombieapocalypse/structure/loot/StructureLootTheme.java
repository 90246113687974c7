/*
 * Twelve plain constants with no fields or methods, each naming a kind of loot content.
 */
package com.obvalor.zombieapocalypse.structure.loot;

/** Semantic loot theme. */
public enum StructureLootTheme {
    HOUSEHOLD,
    FOOD,
    MEDICAL_BASIC,
    MEDICAL_ADVANCED,
    TOOLS,
    REPAIR,
    ELECTRONICS,
    INDUSTRIAL,
    SECURITY,
    MILITARY,
    SURVIVAL,
    RARE_TECH
}
