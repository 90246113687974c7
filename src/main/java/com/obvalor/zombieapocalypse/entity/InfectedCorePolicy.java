/*
 * Holds shared sense tuning for infected: a hearing factor per visual variant and an interest
 * factor per noise source.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.noise.NoiseEvent;

final class InfectedCorePolicy {
    private InfectedCorePolicy() {
    }

    /**
     * floorMod maps any int, negatives included, onto 0 to 5, so -1 reads as 5 and gives 0.94.
     */
    static double temperamentHearingMultiplier(int visualVariant) {
        return switch (Math.floorMod(visualVariant, 6)) {
            case 1, 4 -> 1.07D;
            case 2, 5 -> 0.94D;
            case 3 -> 1.02D;
            default -> 1.0D;
        };
    }

    /**
     * With no default branch, this switch expression compiles only because it lists every
     * NoiseEvent.Source constant.
     */
    static double noiseInterestMultiplier(NoiseEvent.Source source) {
        return switch (source) {
            case GUNSHOT -> 1.0D;
            case SUPPRESSED_GUNSHOT -> 0.72D;
            case EXPLOSION -> 1.12D;
            case SCREAM -> 1.10D;
            case MELEE -> 0.78D;
            case FOOTSTEP -> 0.60D;
            case JUMP -> 0.68D;
            case PLAYER_ACTIVITY -> 0.66D;
            case BLOCK_BREAK -> 0.78D;
            case BLOCK_PLACE -> 0.64D;
            case NOISE_MAKER -> 1.16D;
            case EXTERNAL, DEBUG_COMMAND -> 1.0D;
        };
    }
}
