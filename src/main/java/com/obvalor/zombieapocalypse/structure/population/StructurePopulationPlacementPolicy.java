/*
 * Pure helpers for placing structure populations: a wrapping scan cursor over a list of sites, a
 * floor height chosen from each occupant's index, and a retry gate for sites that keep failing.
 */
package com.obvalor.zombieapocalypse.structure.population;

import java.util.List;

public final class StructurePopulationPlacementPolicy {
    private StructurePopulationPlacementPolicy() {}

    public static int scanStart(int cursor, int count) { return count <= 0 ? 0 : Math.floorMod(cursor, count); }

    /**
     * Gives the index after an attempt and wraps past the end, so attempt 4 with count 5 gives 0;
     * a count of zero or less always gives 0.
     */
    public static int afterAttempt(int attemptedIndex, int count) {
        return count <= 0 ? 0 : (Math.floorMod(attemptedIndex, count) + 1) % count;
    }

    public static int floorSpawnY(int structureY,
                                  List<Integer> floorOffsets,
                                  int occupant) {
        if (floorOffsets == null || floorOffsets.isEmpty() || occupant < 0) {
            throw new IllegalArgumentException("floor placement requires a valid occupant and floor offsets");
        }
        // Occupants cycle through the floors: with offsets [1, 5, 9], occupant 4 takes 4 % 3 = 1,
        // so it spawns at structureY + 5.
        return structureY + floorOffsets.get(occupant % floorOffsets.size());
    }

    public static boolean retryEligible(int failures, int threshold, long tick,
                                        long interval) {
        // Below the threshold a site always retries; after that it retries only on ticks that are
        // multiples of interval, e.g. every 20th tick.
        return failures < threshold
                || (interval > 0L && Math.floorMod(tick, interval) == 0L);
    }
}
