/*
 * Defines eleven apocalypse tiers, each pairing an id from 0 to 10 with a display name, and maps
 * any integer onto a tier by clamping it into that range.
 */
package com.obvalor.zombieapocalypse.apocalypse;

public enum ApocalypseLevel {
    OUTBREAK(0, "Outbreak"),
    SPREADING(1, "Spreading"),
    COLLAPSE(2, "Collapse"),
    APOCALYPSE(3, "Apocalypse"),
    EXTINCTION(4, "Extinction"),
    OVERWHELMED(5, "Overwhelmed"),
    DEVASTATED(6, "Devastated"),
    OVERRUN(7, "Overrun"),
    CATASTROPHIC(8, "Catastrophic"),
    DEAD_WORLD(9, "Dead World"),
    /** Final apocalypse tier. Level 10 is never exceeded, even in late days. */
    HELL_ON_EARTH(10, "Hell on Earth");

    /**
     * Upper bound that byId clamps to; it must equal the highest declared id.
     */
    public static final int MAX_LEVEL = 10;

    private final int id;
    private final String displayName;

    ApocalypseLevel(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int id() { return id; }

    public String displayName() { return displayName; }

    public static ApocalypseLevel byId(int id) {
        // Out-of-range ids are pinned to the ends: byId(-3) gives OUTBREAK and byId(42) gives
        // HELL_ON_EARTH.
        int clamped = Math.max(0, Math.min(MAX_LEVEL, id));
        for (ApocalypseLevel level : values()) {
            if (level.id == clamped) return level;
        }
        // Reached only if no constant has the clamped id, which cannot happen while ids 0 to 10
        // are all declared.
        return HELL_ON_EARTH;
    }
}
