/*
 * Immutable placement settings whose constructor rejects inconsistent combinations, so every
 * instance satisfies these rules wherever it was built.
 */
package com.obvalor.zombieapocalypse.structure;

/** Placement constraints for a catalogued structure, validated on construction. */
public record StructurePlacementPolicy(
        int spacingChunks,
        int separationChunks,
        int maxPerRegion,
        int regionSizeChunks,
        int minY,
        int maxY,
        boolean allowSurface,
        boolean allowUnderground) {

    public StructurePlacementPolicy {
        if (spacingChunks < 1) throw new IllegalArgumentException("spacingChunks must be >= 1");
        if (separationChunks < 0)
            throw new IllegalArgumentException("separationChunks must be >= 0");
        // Separation must be strictly smaller than spacing, so spacing 12 allows separation 0
        // through 11.
        if (separationChunks >= spacingChunks)
            throw new IllegalArgumentException("separationChunks must be < spacingChunks");
        if (maxPerRegion < 1) throw new IllegalArgumentException("maxPerRegion must be >= 1");
        // A region must be at least one spacing cell wide.
        if (regionSizeChunks < spacingChunks)
            throw new IllegalArgumentException("regionSizeChunks must be >= spacingChunks");
        if (minY > maxY) throw new IllegalArgumentException("minY must be <= maxY");
        // Rejects the case where both surface and underground placement are disallowed.
        if (!allowSurface && !allowUnderground)
            throw new IllegalArgumentException("at least one placement mode must be allowed");
    }
}
