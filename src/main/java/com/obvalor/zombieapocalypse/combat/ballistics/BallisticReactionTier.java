package com.obvalor.zombieapocalypse.combat.ballistics;

/**
 * Reaction strengths from lightest to strongest; the manager chooses one by comparing its score
 * with two configured thresholds.
 */
public enum BallisticReactionTier {
    FLINCH,
    STAGGER,
    HEAVY_STAGGER
}
