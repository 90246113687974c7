// Stand-in for the host's net.minecraft.core.RegistryAccess: a plain stand-in, not the real class.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

// The server's view of all registries; the stand-in serves them from BuiltInRegistries.
public class RegistryAccess {
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        @SuppressWarnings("unchecked")
        ResourceKey<? extends Registry<E>> typed = (ResourceKey<? extends Registry<E>>) key;
        return BuiltInRegistries.registry(typed);
    }
}
