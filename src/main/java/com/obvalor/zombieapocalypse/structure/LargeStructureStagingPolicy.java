/*
 * Cuts a staged module of at most 72 by 40 by 64 blocks into cubes of SLICE blocks and maps a part
 * number to that cube's inclusive local bounds, while canRetry and retryDelayTicks limit and space
 * out placement retries.
 */
package com.obvalor.zombieapocalypse.structure;

/** Splits staged modules into SLICE-sized blocks and bounds placement retries. */
public final class LargeStructureStagingPolicy {
    public static final int SLICE = 16;
    public static final int MAX_RETRIES = 6;
    private LargeStructureStagingPolicy() {}

    public static int sliceCount(int width, int height, int depth) {
        if (width <= 0 || height <= 0 || depth <= 0
                || width > 72 || height > 40 || depth > 64) {
            throw new IllegalArgumentException("invalid staged module dimensions");
        }
        // Each axis rounds up, so 72 by 40 by 64 gives 5 * 3 * 4 = 60 parts.
        return divCeil(width, SLICE) * divCeil(height, SLICE) * divCeil(depth, SLICE);
    }

    public static Bounds bounds(int width, int height, int depth, int part) {
        int count = sliceCount(width, height, depth);
        if (part < 0 || part >= count) throw new IndexOutOfBoundsException("slice cursor " + part + " / " + count);
        int nx = divCeil(width, SLICE);
        int nz = divCeil(depth, SLICE);
        // Part numbers run along x first, then z, then y: with width 40, height 20 and depth 20
        // there are 3 by 2 slices per layer, and part 4 gives ix 1, iz 1, iy 0.
        int ix = part % nx;
        int iz = (part / nx) % nz;
        int iy = part / (nx * nz);
        int x = ix * SLICE;
        int y = iy * SLICE;
        int z = iz * SLICE;
        // Upper bounds are clipped to the module edge; in that example z spans 16 to 19, not 16 to
        // 31.
        return new Bounds(x, y, z,
                Math.min(x + SLICE - 1, width - 1),
                Math.min(y + SLICE - 1, height - 1),
                Math.min(z + SLICE - 1, depth - 1));
    }

    private static int divCeil(int n, int div) { return (n + div - 1) / div; }

    /** Allows attempts 0 through MAX_RETRIES - 1; the delay grows by 100 ticks per attempt, capped. */
    public static boolean canRetry(int attempt) {
        return attempt >= 0 && attempt < MAX_RETRIES;
    }

    public static long retryDelayTicks(int attempt) {
        // Attempt 0 waits 200 ticks and attempt 5 or later waits 700; negative attempts count as
        // 0.
        return 200L + 100L * Math.min(Math.max(0, attempt), 5);
    }

    public record Bounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}
}
