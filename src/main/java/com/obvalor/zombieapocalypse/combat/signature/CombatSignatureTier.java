package com.obvalor.zombieapocalypse.combat.signature;

/** Strategic importance of a complete firearm contact segment. */
public enum CombatSignatureTier {
    /**
     * Ordered from least to most strategically important.
     */
    SINGLE,
    BURST,
    SUSTAINED,
    HEAVY_CONTACT
}
