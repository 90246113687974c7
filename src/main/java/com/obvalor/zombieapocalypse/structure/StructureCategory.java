/*
 * Fixed set of categories used to classify structure content profiles.
 */
package com.obvalor.zombieapocalypse.structure;

public enum StructureCategory {
    RESIDENTIAL,
    SURVIVOR,
    COMMERCIAL,
    MEDICAL,
    MILITARY,
    INDUSTRIAL,
    INFRASTRUCTURE,
    EMERGENCY,
    RARE
}
