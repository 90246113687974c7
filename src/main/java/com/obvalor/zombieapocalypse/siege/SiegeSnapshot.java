/*
 * Immutable read-out of one horde's siege context, carrying the state, counts, mean distance and
 * the target's evidence kind and timestamp, so callers can judge freshness without reaching into
 * the coordinator.
 */
package com.obvalor.zombieapocalypse.siege;

import java.util.UUID;

import net.minecraft.core.BlockPos;

public record SiegeSnapshot(
    UUID hordeId,
    SiegeState state,
    BlockPos target,
    BlockPos blockage,
    int loadedMembers,
    int stalledMembers,
    int pathFailureSignals,
    double meanDistanceToTarget,
    long stateSinceGameTime,
    long lastTargetEvidenceGameTime,
    SiegeTarget.Evidence targetEvidence,
    String reason
) {
    /**
     * Stands in for hordes with no context: NORMAL_PATHING, no target or blockage, zero counts and
     * a NaN mean distance.
     */
    public static SiegeSnapshot inactive(UUID hordeId) {
        return new SiegeSnapshot(hordeId, SiegeState.NORMAL_PATHING, null, null, 0, 0, 0,
            Double.NaN, 0L, 0L, SiegeTarget.Evidence.HORDE_MEMORY, "inactive");
    }

    /**
     * Needs an observed target with a non-negative time that is not in the future; the lifetime is
     * floored at 20 ticks, so a lifetime of 0 still allows 20 ticks.
     */
    public boolean hasFreshObservedTarget(long now, long lifetimeTicks) {
        return target != null
            && targetEvidence == SiegeTarget.Evidence.INFECTED_OBSERVATION
            && lastTargetEvidenceGameTime >= 0L
            && now >= lastTargetEvidenceGameTime
            && now - lastTargetEvidenceGameTime <= Math.max(20L, lifetimeTicks);
    }
}
