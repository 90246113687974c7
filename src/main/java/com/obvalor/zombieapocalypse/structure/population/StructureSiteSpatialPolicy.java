/*
 * Maps block coordinates to 128 by 128 sectors (SHIFT 7) and lists the sectors that a structure
 * footprint touches once it is grown by HALO blocks on each side; these sectors are the buckets of
 * the site index.
 */
package com.obvalor.zombieapocalypse.structure.population;

import java.util.HashSet;
import java.util.Set;

/** Square spatial index for overlapping structure queries. */
public final class StructureSiteSpatialPolicy {
    public static final int SHIFT = 7;
    public static final int HALO = 8;

    private StructureSiteSpatialPolicy() {}

    public static long keyAt(int x, int z) {
        return key(x >> SHIFT, z >> SHIFT);
    }

    private static long key(int sx, int sz) {
        // Packs sector X into the high 32 bits and sector Z, masked to 32 bits, into the low bits,
        // so a negative Z cannot spill into X.
        return ((long) sx << 32) ^ ((long) sz & 0xffff_ffffL);
    }

    /** Sectors covered by the footprint grown by HALO blocks on every side. */
    public static Set<Long> footprintSectors(int x, int z, int width, int depth) {
        if (width <= 0 || width > 256 || depth <= 0 || depth > 256) return Set.of();
        // Long arithmetic keeps edges near the int limits from overflowing. For x 120 and width 16
        // the span is 112..143, giving sectors 0..1; for z 0 and depth 16 it is -8..23, giving
        // sectors -1..0, so four sectors in all.
        long lowX = (long) x - HALO, lowZ = (long) z - HALO;
        long highX = (long) x + width - 1 + HALO;
        long highZ = (long) z + depth - 1 + HALO;
        int startX = (int) (lowX >> SHIFT), endX = (int) (highX >> SHIFT);
        int startZ = (int) (lowZ >> SHIFT), endZ = (int) (highZ >> SHIFT);
        Set<Long> result = new HashSet<>();
        for (int sx = startX; sx <= endX; sx++) {
            for (int sz = startZ; sz <= endZ; sz++) result.add(key(sx, sz));
        }
        return result;
    }
}
