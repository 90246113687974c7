// Stand-in for TaCZ Voxel Gore's com.posche.taczgore.gore.WoundBook: a plain stand-in, not the real class.
package com.posche.taczgore.gore;

/** The add-on's record of wounds on entities; the bridge only checks that it is there. */
public final class WoundBook {
    private WoundBook() {}
}
