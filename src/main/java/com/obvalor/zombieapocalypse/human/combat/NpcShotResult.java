package com.obvalor.zombieapocalypse.human.combat;

import java.util.Locale;

/** Outcome of one shot request through a HumanWeaponDriver, named as the gun mod names its results. */
public enum NpcShotResult {
    SUCCESS,
    UNKNOWN_FAIL,
    COOL_DOWN,
    NO_AMMO,
    NOT_DRAW,
    NOT_GUN,
    NEED_BOLT,
    IS_RELOADING,
    IS_DRAWING,
    IS_BOLTING,
    IS_SPRINTING,
    OVERHEATED,
    BRIDGE_UNAVAILABLE,
    ERROR;

    /** Maps the gun mod's shoot result by its name; null or unknown names give UNKNOWN_FAIL. */
    public static NpcShotResult fromExternalName(String raw) {
        if (raw == null || raw.isBlank()) return UNKNOWN_FAIL;
        try {
            // Surrounding spaces and case are ignored, so " no_ammo " gives NO_AMMO. Any name not
            // listed here gives UNKNOWN_FAIL rather than throwing.
            return valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return UNKNOWN_FAIL;
        }
    }
}
