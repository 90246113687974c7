// Stand-in for TaCZ Tweaks' me.muksc.tacztweaks.config.Config: a plain stand-in, not the real class.
package me.muksc.tacztweaks.config;

import me.muksc.tacztweaks.config.sync.SyncableConfigEntry;

/** The add-on's config sections. */
public final class Config {
    private Config() {}

    /** Gun settings; a reload throws away the rounds left in the old magazine by default. */
    public static final class Gun {
        public static final Gun INSTANCE = new Gun();
        private final SyncableConfigEntry<Boolean> reloadDiscardsMagazine = new SyncableConfigEntry<>(true);

        private Gun() {}

        public SyncableConfigEntry<Boolean> getReloadDiscardsMagazine() {
            return reloadDiscardsMagazine;
        }
    }
}
