package com.obvalor.zombieapocalypse.director;

import java.util.Locale;

/** What a roaming horde is doing: wandering, migrating to a target, investigating a stimulus or resting. */
public enum RoamingHordeState {
    WANDERING,
    MIGRATING,
    INVESTIGATING,
    RESTING;

    /**
     * Case-insensitive lookup using the root locale; null, blank or unknown names fall back to
     * WANDERING rather than throwing.
     */
    public static RoamingHordeState byName(String raw) {
        // Whitespace-only input counts as blank, so it maps to WANDERING before valueOf is tried.
        if(raw == null || raw.isBlank()) {
            return WANDERING;
        }

        try {
            // Locale.ROOT makes "resting" upper-case to RESTING whatever the host locale is.
            return RoamingHordeState.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch(IllegalArgumentException ignored) {
            return WANDERING;
        }
    }
}
