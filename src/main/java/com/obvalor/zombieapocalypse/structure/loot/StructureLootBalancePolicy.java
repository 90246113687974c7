/*
 * Per-tier recommended ceilings: roll counts rise from 4 to 10 and empty-chance limits fall from
 * 0.40 to 0.04 as the tier rises.
 */
package com.obvalor.zombieapocalypse.structure.loot;

public final class StructureLootBalancePolicy {
    private StructureLootBalancePolicy() {}
    public static int maxRecommendedRolls(StructureLootTier tier) {
        return switch (tier) { case SCAVENGED -> 4; case STANDARD -> 5; case VALUABLE -> 7; case HIGH_VALUE -> 9; case EXCEPTIONAL -> 10; };
    }
    public static double maxRecommendedEmptyChance(StructureLootTier tier) {
        return switch (tier) { case SCAVENGED -> 0.40D; case STANDARD -> 0.25D; case VALUABLE -> 0.15D; case HIGH_VALUE -> 0.08D; case EXCEPTIONAL -> 0.04D; };
    }
}
