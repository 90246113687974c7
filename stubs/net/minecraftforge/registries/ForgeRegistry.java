// Stand-in for the host's net.minecraftforge.registries.ForgeRegistry: a plain stand-in, not the real class.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import javax.annotation.Nullable;

/** A Forge view of the built-in registry with the same key: both see the same entries. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;

    public ForgeRegistry(ResourceKey<Registry<V>> key) {
        this.key = key;
    }

    private Registry<V> registry() {
        return BuiltInRegistries.registry(key);
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(String key, V value) {
        // A key without a colon goes to the minecraft namespace in this stub, while Forge prefixes
        // it with the namespace of the mod being loaded; "foo" becomes minecraft:foo and "a:b"
        // becomes a:b.
        int colon = key.indexOf(':');
        register(colon < 0 ? ResourceLocation.fromNamespaceAndPath("minecraft", key)
                : ResourceLocation.fromNamespaceAndPath(key.substring(0, colon), key.substring(colon + 1)), value);
    }

    @Override
    public void register(ResourceLocation key, V value) {
        registry().register(key, value);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return registry().containsKey(key);
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation key) {
        return registry().m_7745_(key);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        return registry().m_7981_(value);
    }

    @Override
    public Set<ResourceLocation> getKeys() {
        return registry().keySet();
    }

    @Override
    public Collection<V> getValues() {
        Collection<V> values = new ArrayList<>();
        registry().forEach(values::add);
        return values;
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
