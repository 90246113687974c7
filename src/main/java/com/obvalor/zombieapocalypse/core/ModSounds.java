/*
 * Registers five sound events under the zombieapocalypse namespace through a deferred register and
 * exposes each one as a RegistryObject field. The static fields call register in declaration
 * order, so SOUND_EVENTS must be initialised above them, and its position in the class ensures
 * that.
 */
package com.obvalor.zombieapocalypse.core;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "zombieapocalypse");

    public static final RegistryObject<SoundEvent> HORDE_DISTANT = register("horde_distant");
    public static final RegistryObject<SoundEvent> HORDE_PRESSURE = register("horde_pressure");
    public static final RegistryObject<SoundEvent> SIEGE_BEGIN = register("siege_begin");
    public static final RegistryObject<SoundEvent> SIEGE_PRESSURE = register("siege_pressure");
    public static final RegistryObject<SoundEvent> SCREAMER_RESPONSE = register("screamer_response");

    private ModSounds() {}

    /**
     * The supplier runs only when the register fires. It builds the event from the namespaced id,
     * so horde_distant becomes zombieapocalypse:horde_distant, and the same name is used as the
     * registry key.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(Objects.requireNonNull(
                ResourceLocation.m_214293_("zombieapocalypse", name))));
    }
}
