// Stand-in for TaCZ's com.tacz.guns.api.entity.ShootResult: a plain stand-in, not the real enum.
package com.tacz.guns.api.entity;

/** Why a shot was or was not fired. */
public enum ShootResult {
    SUCCESS,
    COOL_DOWN,
    NO_AMMO,
    NOT_DRAW,
    NOT_GUN,
    NEED_BOLT,
    IS_RELOADING,
    IS_DRAWING,
    IS_BOLTING,
    UNKNOWN_FAIL
}
