package com.obvalor.zombieapocalypse.structure.loot;

/** Content tier of structure loot. */
public enum StructureLootTier {
    /**
     * Declared from lowest to highest value; ordinal order may matter to callers.
     */
    SCAVENGED,
    STANDARD,
    VALUABLE,
    HIGH_VALUE,
    EXCEPTIONAL
}
