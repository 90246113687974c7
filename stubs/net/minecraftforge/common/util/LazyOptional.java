// Stand-in for the host's net.minecraftforge.common.util.LazyOptional: a plain stand-in, not the real class.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

/** A value resolved on first use, which its owner can invalidate. */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<? extends T> supplier;
    private T resolved;
    private boolean valid = true;

    private LazyOptional(Supplier<? extends T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    /** What a capability provider returns for a capability it does not expose. */
    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    public boolean isPresent() { return valid && supplier != null; }

    public synchronized Optional<T> resolve() {
        if (!isPresent()) return Optional.empty();
        if (resolved == null) resolved = supplier.get();
        return Optional.ofNullable(resolved);
    }

    /**
     * Forge also runs the callbacks given to addListener here; this stub keeps none.
     */
    public synchronized void invalidate() {
        valid = false;
        resolved = null;
    }
}
