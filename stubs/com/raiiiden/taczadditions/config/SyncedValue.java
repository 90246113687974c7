// Stand-in for TaCZ: Additions' com.raiiiden.taczadditions.config.SyncedValue: a plain stand-in, not the real class.
package com.raiiiden.taczadditions.config;

/** A config value as the server last synced it. */
public final class SyncedValue<T> {
    private final T value;

    public SyncedValue(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
