package com.obvalor.zombieapocalypse.combat.memory;

/** Type de preuve de combat conservee par une horde roaming. */
public enum HordeCombatMemoryType {
    /** Impact a distance observe sur un membre de la horde. */
    RANGED,

    /** Volume de feu soutenu ou intense. */
    HEAVY_FIRE,

    /** Explosion observee. */
    EXPLOSIVE,

    /** Combat rapproche ou melee corps a corps. */
    CLOSE
}
