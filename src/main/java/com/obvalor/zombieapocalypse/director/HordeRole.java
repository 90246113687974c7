package com.obvalor.zombieapocalypse.director;

import java.util.Locale;

/** Part an infected plays inside its horde; HordeTactics assigns it and the goals read it. */
public enum HordeRole {
    CORE,
    VANGUARD,
    BREACHER,
    FLANK_LEFT,
    FLANK_RIGHT,
    SUPPORT,
    SCOUT;

    /**
     * Case-insensitive lookup using the root locale; null, blank or unknown names fall back to
     * CORE rather than throwing.
     */
    public static HordeRole byName(String raw) {
        // isBlank also catches whitespace-only input, so "  " maps to CORE without the lookup
        // running.
        if(raw == null || raw.isBlank()) {
            return CORE;
        }

        try {
            // Upper-casing with Locale.ROOT keeps a name such as "scout" matching on any default
            // locale.
            return HordeRole.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch(IllegalArgumentException ignored) {
            return CORE;
        }
    }
}
