/*
 * Normalizes a target on construction: a null position becomes BlockPos.f_121853_, null evidence
 * becomes HORDE_MEMORY, and a negative time becomes 0.
 */
package com.obvalor.zombieapocalypse.siege;

import net.minecraft.core.BlockPos;

public record SiegeTarget(BlockPos position, Evidence evidence, long gameTime) {
    public SiegeTarget {
        position = position == null ? BlockPos.f_121853_ : position.m_7949_();
        evidence = evidence == null ? Evidence.HORDE_MEMORY : evidence;
        gameTime = Math.max(0L, gameTime);
    }

    /**
     * For example, with gameTime 100 and lifetime 0, the target is fresh from tick 100 through 120
     * and never fresh before 100.
     */
    public boolean fresh(long now, long lifetimeTicks) {
        return now >= gameTime && now - gameTime <= Math.max(20L, lifetimeTicks);
    }

    public enum Evidence {
        INFECTED_OBSERVATION,
        HORDE_MEMORY
    }
}
