// Stand-in for the host's net.minecraftforge.registries.RegistryObject: a plain stand-in, not the real class.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import java.util.Objects;
import java.util.function.Supplier;

/** A registry entry by id; its value is filled in when the registry event creates it. */
public final class RegistryObject<T> implements Supplier<T> {
    /**
     * Unlike Forge's, this offers no getKey, ifPresent, map or orElse.
     */
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isPresent() {
        return value != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegistryObject<?> r && r.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
