package com.obvalor.zombieapocalypse.worldevent;

import java.util.Locale;

/** Kind of an emergent world event that EmergentWorldEventManager records near players. */
public enum EmergentWorldEventType {
    MASS_MIGRATION(true),
    CONVERGENCE(true),
    QUIET_SECTOR(true),
    DISPLACEMENT_WAVE(true),
    NIGHT_SURGE(true),
    SURVIVOR_ACTIVITY(false),
    LOUD_DISTURBANCE(false),
    FRESH_INFESTATION(false),
    COMBAT_AFTERMATH(false),
    HORDE_COLLISION(true);

    private final boolean usesHordeEstimate;

    /**
     * True marks events recorded with a horde population and horde count.
     */
    EmergentWorldEventType(boolean usesHordeEstimate) {
        this.usesHordeEstimate = usesHordeEstimate;
    }

    /** True for events recorded with a horde population and horde count; local events carry none. */
    public boolean usesHordeEstimate() { return usesHordeEstimate; }

    /**
     * Case-insensitive lookup using the root locale; null, blank or unknown names fall back to
     * MASS_MIGRATION rather than throwing.
     */
    public static EmergentWorldEventType byName(String raw) {
        if(raw == null || raw.isBlank()) {
            return MASS_MIGRATION;
        }

        try {
            // Unlike the combat enums, the name is not trimmed, so " night_surge" falls back to
            // MASS_MIGRATION.
            return EmergentWorldEventType.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch(IllegalArgumentException ignored) {
            return MASS_MIGRATION;
        }
    }
}
