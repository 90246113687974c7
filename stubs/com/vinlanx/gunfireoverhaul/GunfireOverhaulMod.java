// Stand-in for the Gunfire Overhaul mod's @Mod class: a plain stand-in, not the real mod.
package com.vinlanx.gunfireoverhaul;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod `gunfireoverhaul`: the report of a gunshot by caliber, heard around the shooter. */
@Mod("gunfireoverhaul")
public final class GunfireOverhaulMod {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "gunfireoverhaul");
    public static final RegistryObject<SoundEvent> GUNFIRE = SOUNDS.register("gunfire",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("gunfireoverhaul", "gunfire")));

    public GunfireOverhaulMod() {
        SOUNDS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
