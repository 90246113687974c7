// Stand-in for the host's net.minecraft.core.registries.BuiltInRegistries: a plain stand-in, not the real class.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final Registry<SoundEvent> f_256894_ = create(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvents");
    public static final Registry<Block> f_256975_ = create(Registries.BLOCK, "net.minecraft.world.level.block.Blocks");
    public static final Registry<Item> f_257033_ = create(Registries.f_256913_, "net.minecraft.world.item.Items");

    static {
        create(Registries.MOB_EFFECT, "net.minecraft.world.effect.MobEffects");
        create(Registries.ENTITY_TYPE, "net.minecraft.world.entity.EntityType");
        create(Registries.BLOCK_ENTITY_TYPE, "net.minecraft.world.level.block.entity.BlockEntityType");
        create(Registries.f_279569_, null);
    }

    private static synchronized <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, String bootstrapClass) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, bootstrapClass);
        REGISTRIES.put(key, registry);
        return registry;
    }

    /** Plain helper: the registry for the key, created empty the first time an unknown key is asked for. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        Registry<?> registry = REGISTRIES.get(key);
        return registry != null ? (Registry<T>) registry : create(key, null);
    }

    /** Plain helper: the keys of every registry, in creation order. */
    public static synchronized List<ResourceKey<?>> registryKeys() {
        return new ArrayList<>(REGISTRIES.keySet());
    }
}
