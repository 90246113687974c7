package com.obvalor.zombieapocalypse.structure;

/**
 * Staged cursor for multi-part modules. A cursor N below totalParts builds
 * slice N; cursor N + totalParts runs the second pass for slice N; cursor
 * 2 * totalParts means every slice is done and the structure may be populated.
 */
public final class LargeStructureContentPolicy {
    private LargeStructureContentPolicy() {}

    /**
     * For 3 slices the cursor runs 0..2 to build, 3..5 for the second pass, and reaches 6 when
     * done.
     */
    public static int lastCursor(int totalParts) {
        if (totalParts < 1 || totalParts > 512) {
            throw new IllegalArgumentException("invalid structure slice count");
        }
        return totalParts * 2;
    }

    /**
     * totalParts is at most 512, so totalParts * 2 cannot overflow.
     */
    public static boolean valid(int cursor, int totalParts) {
        return totalParts > 0 && totalParts <= 512 && cursor >= 0 && cursor <= totalParts * 2;
    }

    public static boolean isConstruction(int cursor, int totalParts) {
        if (!valid(cursor, totalParts)) throw new IllegalArgumentException("invalid staged cursor");
        return cursor < totalParts;
    }

    /**
     * Cursors 0 and totalParts both map to slice 0, so each slice is visited once per pass.
     */
    public static int sliceIndex(int cursor, int totalParts) {
        if (!valid(cursor, totalParts) || cursor == totalParts * 2) {
            throw new IllegalArgumentException("no slice for completed cursor");
        }
        return cursor < totalParts ? cursor : cursor - totalParts;
    }

    public static boolean readyToPopulate(int cursor, int totalParts) {
        return valid(cursor, totalParts) && cursor == totalParts * 2;
    }
}
