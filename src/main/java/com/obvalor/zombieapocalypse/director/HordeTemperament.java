/*
 * Gives each horde temperament three fixed multipliers and parses a temperament from text.
 */
package com.obvalor.zombieapocalypse.director;

import java.util.Locale;

/** Personality of a roaming horde. It scales how far the group travels, how strongly it reacts to noise and how much it recruits. */
public enum HordeTemperament {
    DORMANT(0.78, 0.68, 0.78),
    RESTLESS(1.08, 1.22, 1.00),
    PREDATORY(1.03, 1.48, 1.18),
    NOMADIC(1.16, 0.92, 0.90);

    private final double travelMultiplier;
    private final double noiseSensitivity;
    private final double recruitmentMultiplier;

    HordeTemperament(double travelMultiplier, double noiseSensitivity, double recruitmentMultiplier) {
        this.travelMultiplier = travelMultiplier;
        this.noiseSensitivity = noiseSensitivity;
        this.recruitmentMultiplier = recruitmentMultiplier;
    }

    public double travelMultiplier() { return travelMultiplier; }
    public double noiseSensitivity() { return noiseSensitivity; }
    public double recruitmentMultiplier() { return recruitmentMultiplier; }

    /**
     * Matching ignores case by upper-casing with Locale.ROOT. Null, blank or unknown names all
     * fall back to RESTLESS instead of throwing.
     */
    public static HordeTemperament byName(String raw) {
        if(raw == null || raw.isBlank()) {
            return RESTLESS;
        }

        try {
            return HordeTemperament.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch(IllegalArgumentException ignored) {
            return RESTLESS;
        }
    }
}
