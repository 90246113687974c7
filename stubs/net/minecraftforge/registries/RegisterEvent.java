// Stand-in for the host's net.minecraftforge.registries.RegisterEvent: a plain stand-in, not the real class.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Posted on the mod bus once per registry; DeferredRegisters of that registry create their entries. */
public class RegisterEvent extends Event {
    /**
     * Unlike Forge's event, this one has no register, getForgeRegistry or getVanillaRegistry
     * methods.
     */
    private final ResourceKey<? extends Registry<?>> registryKey;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
        this.registryKey = registryKey;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    /**
     * Plain helper for the launcher: posts one event per registry in load order (sounds, effects,
     * blocks, entity types, items, block entity types, creative tabs, then every other registry).
     */
    public static void postAll(IEventBus modBus) {
        Set<ResourceKey<?>> order = new LinkedHashSet<>(List.of(Registries.SOUND_EVENT, Registries.MOB_EFFECT,
                Registries.BLOCK, Registries.ENTITY_TYPE, Registries.f_256913_, Registries.BLOCK_ENTITY_TYPE,
                Registries.f_279569_, ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS));
        order.addAll(BuiltInRegistries.registryKeys());
        for (ResourceKey<?> key : new ArrayList<>(order)) {
            @SuppressWarnings("unchecked")
            ResourceKey<? extends Registry<?>> registryKey = (ResourceKey<? extends Registry<?>>) key;
            modBus.post(new RegisterEvent(registryKey));
        }
    }
}
