// Stand-in for TaCZ: Additions' com.raiiiden.taczadditions.config.TacZAdditionsConfig: a plain stand-in.
package com.raiiiden.taczadditions.config;

import java.util.List;

/** The add-on's config; COMMON holds the values the server syncs, at their defaults (flashes on, none blacklisted or silenced). */
public final class TacZAdditionsConfig {
    public static final Common COMMON = new Common();

    private TacZAdditionsConfig() {}

    public static final class Common {
        public final SyncedValue<Boolean> enableMuzzleFlash = new SyncedValue<>(true);
        public final SyncedValue<List<String>> muzzleFlashWeaponBlacklist = new SyncedValue<>(List.of());
        public final SyncedValue<List<String>> silencedGunIds = new SyncedValue<>(List.of());
    }
}
