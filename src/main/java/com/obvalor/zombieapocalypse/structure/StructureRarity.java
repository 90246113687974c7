/*
 * Rarity tiers, each carrying the weight used when a catalog entry omits one.
 */
package com.obvalor.zombieapocalypse.structure;

public enum StructureRarity {
    COMMON(100), UNCOMMON(50), RARE(20), VERY_RARE(5), UNIQUE(1);
    private final int defaultWeight;
    StructureRarity(int defaultWeight) { this.defaultWeight = defaultWeight; }
    public int defaultWeight() { return defaultWeight; }
}
