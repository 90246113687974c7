/*
 * rollMultiplier clamps apocalypse level to 0–5 and players to 1–8, adds a tier-scaled progression
 * bonus and up to 0.20 for extra players, and caps the sum at 1.45.
 */
package com.obvalor.zombieapocalypse.structure.loot;

/** Bounded progression/multiplayer scarcity for authored structure loot. */
public final class StructureLootScalingPolicy {
    private StructureLootScalingPolicy() {}
    public static double rollMultiplier(StructureLootTier tier, int apocalypseLevel, int nearbyPlayers) {
        int level = Math.max(0, Math.min(5, apocalypseLevel));
        int players = Math.max(1, Math.min(8, nearbyPlayers));
        double progression = switch (tier) { case SCAVENGED -> level * 0.015D; case STANDARD -> level * 0.025D; case VALUABLE -> level * 0.035D; case HIGH_VALUE -> level * 0.045D; case EXCEPTIONAL -> level * 0.050D; };
        // The bonus grows 0.04 per extra player and reaches its 0.20 cap at six players.
        double multiplayer = Math.min(0.20D, (players - 1) * 0.04D);
        // EXCEPTIONAL at level 5 with 8 players gives 1 + 0.25 + 0.20 = 1.45, exactly the cap;
        // HIGH_VALUE gives 1.425.
        return Math.min(1.45D, 1.0D + progression + multiplayer);
    }
    /**
     * Clamps configured scarcity to [0.25, 2.0].
     */
    public static double scarcityMultiplier(double configuredScarcity) { return Math.max(0.25D, Math.min(2.0D, configuredScarcity)); }
}
