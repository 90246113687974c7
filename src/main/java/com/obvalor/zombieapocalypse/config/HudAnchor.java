package com.obvalor.zombieapocalypse.config;

import java.util.Locale;

/** Screen corner that the status HUD is anchored to; offsets are inward margins from it. */
public enum HudAnchor {
    /**
     * Each constant fixes both flags; TOP_LEFT is the only corner with neither set.
     */
    TOP_LEFT(false, false),
    TOP_RIGHT(true, false),
    BOTTOM_LEFT(false, true),
    BOTTOM_RIGHT(true, true);

    private final boolean rightAligned;
    private final boolean bottomAligned;

    HudAnchor(boolean rightAligned, boolean bottomAligned) {
        this.rightAligned = rightAligned;
        this.bottomAligned = bottomAligned;
    }

    public boolean rightAligned() { return rightAligned; }
    public boolean bottomAligned() { return bottomAligned; }

    /** The next corner in declaration order, wrapping around; the accessibility screen cycles with it. */
    public HudAnchor next() {
        // BOTTOM_RIGHT at ordinal 3 gives (3 + 1) % 4 = 0, which is TOP_LEFT.
        return values()[(ordinal() + 1) % values().length];
    }

    public String translationKey() {
        // The key is built from the constant name, so TOP_LEFT gives an entry ending in
        // anchor.top_left. Renaming a constant breaks its language entry.
        return "screen.zombieapocalypse.accessibility.anchor." + name().toLowerCase(Locale.ROOT);
    }
}
