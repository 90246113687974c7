// Stand-in for the host's net.minecraft.core.Registry: a plain stand-in, not the real class.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Set;
import javax.annotation.Nullable;

public interface Registry<T> extends Iterable<T> {
    /** The id of a registered value, or null when it is not registered. */
    @Nullable
    ResourceLocation m_7981_(T value);

    /** The value registered under id, or null. */
    @Nullable
    T m_7745_(@Nullable ResourceLocation id);

    /** A holder for the value (carrying its id when registered). */
    Holder<T> m_263177_(T value);

    /** Plain helper: the key naming this registry. */
    ResourceKey<? extends Registry<T>> key();

    /** Plain helper: adds the value under id; an id or value already present is an error. */
    <V extends T> V register(ResourceLocation id, V value);

    /** Plain helper: whether id is registered. */
    boolean containsKey(ResourceLocation id);

    /** Plain helper: all registered ids, in registration order. */
    Set<ResourceLocation> keySet();
}
