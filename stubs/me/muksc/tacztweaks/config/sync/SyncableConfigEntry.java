// Stand-in for TaCZ Tweaks' me.muksc.tacztweaks.config.sync.SyncableConfigEntry: a plain stand-in, not the real class.
package me.muksc.tacztweaks.config.sync;

/** A config entry whose value the server syncs to clients. */
public final class SyncableConfigEntry<T> {
    private final T syncedValue;

    public SyncableConfigEntry(T syncedValue) {
        this.syncedValue = syncedValue;
    }

    public T getSyncedValue() {
        return syncedValue;
    }
}
