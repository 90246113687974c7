// Stand-in for the host's net.minecraft.core.MappedRegistry: a plain stand-in, not the real class.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;

/** A registry kept in memory: id to value and value to id, in registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    @Nullable
    private final String bootstrapClass;
    private boolean bootstrapped;

    /** bootstrapClass names the holder of the host's built-in entries, loaded on first lookup. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable String bootstrapClass) {
        this.key = key;
        this.bootstrapClass = bootstrapClass;
    }

    // The built-in entries (Blocks, Items, ...) register themselves when their class initialises.
    private void bootstrap() {
        if (bootstrapped || bootstrapClass == null) return;
        bootstrapped = true;
        try {
            Class.forName(bootstrapClass, true, MappedRegistry.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            // no built-in entries
        }
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    @Nullable
    public synchronized ResourceLocation m_7981_(T value) {
        bootstrap();
        return byValue.get(value);
    }

    @Override
    @Nullable
    public synchronized T m_7745_(@Nullable ResourceLocation id) {
        bootstrap();
        return id == null ? null : byId.get(id);
    }

    @Override
    public Holder<T> m_263177_(T value) {
        // An unregistered value gets a reference holder with a null id here, unlike the host's
        // registry, which wraps it as a direct holder.
        return new Holder.Reference<>(m_7981_(value), value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        bootstrap();
        return byId.containsKey(id);
    }

    @Override
    public synchronized Set<ResourceLocation> keySet() {
        bootstrap();
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Iterator<T> iterator() {
        bootstrap();
        return new java.util.ArrayList<>(byId.values()).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
