package com.obvalor.zombieapocalypse.human.combat;

import java.util.Locale;

/** Reload phase of the gun an NPC holds, as the gun mod reports it by name. */
public enum NpcReloadState {
    UNKNOWN,
    NOT_RELOADING,
    EMPTY_RELOAD_FEEDING,
    EMPTY_RELOAD_FINISHING,
    TACTICAL_RELOAD_FEEDING,
    TACTICAL_RELOAD_FINISHING;

    /** True while a reload of either kind is running. */
    public boolean reloading() {
        // UNKNOWN counts as not reloading, so a gun whose reload state could not be read is never
        // treated as mid-reload.
        return this != UNKNOWN && this != NOT_RELOADING;
    }

    /** Maps the gun mod's reload type by its name; null or unknown names give UNKNOWN. */
    public static NpcReloadState fromExternalName(String raw) {
        if (raw == null || raw.isBlank()) return UNKNOWN;
        try {
            // Surrounding spaces and case are ignored, so " empty_reload_feeding" gives
            // EMPTY_RELOAD_FEEDING.
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return UNKNOWN;
        }
    }
}
