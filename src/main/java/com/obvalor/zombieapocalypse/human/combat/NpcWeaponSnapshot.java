/*
 * Read-only record of an NPC's gun state as returned by the weapon driver's inspect; unavailable()
 * builds a default with bridgeReady false and empty values.
 */
package com.obvalor.zombieapocalypse.human.combat;

public record NpcWeaponSnapshot(
        boolean bridgeReady,
        boolean holdingGun,
        String gunId,
        int magazineAmmo,
        int roundsPerMinute,
        boolean bulletInBarrel,
        boolean aiming,
        float aimingProgress,
        boolean bolting,
        long shootCooldown,
        NpcReloadState reloadState) {

    public static NpcWeaponSnapshot unavailable() {
        return new NpcWeaponSnapshot(false, false, "none", 0, 0, false, false, 0.0F, false, 0L, NpcReloadState.UNKNOWN);
    }
}
