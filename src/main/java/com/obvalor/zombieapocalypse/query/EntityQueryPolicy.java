/*
 * Pure integer helpers that quantize positions into sectors and game time into fixed-length
 * windows, for use as cache keys.
 */
package com.obvalor.zombieapocalypse.query;

/** 近接クエリの空間量子化とキャッシュ境界を決める補助。 */
public final class EntityQueryPolicy {
    private EntityQueryPolicy() {}

    public static int acousticSectorSize(double radius) {
        // A radius below 6 still gives a sector of 6; radius 10.2 gives ceil(10.2) = 11.
        return Math.max(6, (int) Math.ceil(Math.max(1.0, radius)));
    }

    public static int sectorCoordinate(double coordinate, int sectorSize) {
        // floorDiv rounds toward negative infinity, so a coordinate of -0.5 with size 6 becomes
        // sector -1, not 0.
        return Math.floorDiv((int) Math.floor(coordinate), Math.max(1, sectorSize));
    }

    public static long cacheWindowStart(long gameTime, int ttlTicks) {
        int ttl = Math.max(1, ttlTicks);
        // For example, time 1005 with ttl 8 starts the window at 1000. A ttl of zero or below is
        // treated as 1.
        return Math.floorDiv(gameTime, (long) ttl) * ttl;
    }

    public static boolean sameWindow(long a, long b, int ttlTicks) {
        return cacheWindowStart(a, ttlTicks) == cacheWindowStart(b, ttlTicks);
    }
}
