// Stand-in for the TaCZ: Magazines add-on's @Mod class: a plain stand-in, not the real mod.
package com.raiiiden.taczmagazines;

import com.raiiiden.taczmagazines.item.MagazineItem;
import com.raiiiden.taczmagazines.item.MagazineReloadSource;
import com.tacz.guns.api.event.common.GunReloadEvent;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod `taczmagazines`: a magazine item for TaCZ guns, and the sounds of swapping a magazine when a reload uses one. */
@Mod("taczmagazines")
public final class TaczMagazinesMod {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "taczmagazines");
    public static final RegistryObject<MagazineItem> MAGAZINE = ITEMS.register("magazine", MagazineItem::new);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "taczmagazines");
    public static final RegistryObject<SoundEvent> MAG_UNLOADING = SOUNDS.register("magunloading",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("taczmagazines", "magunloading")));
    public static final RegistryObject<SoundEvent> MAG_LOADING = SOUNDS.register("magloading",
            () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("taczmagazines", "magloading")));

    public TaczMagazinesMod() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        SOUNDS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, GunReloadEvent.class, TaczMagazinesMod::onReload);
    }

    /** A reload that has a loaded magazine to take: the old magazine comes out and the new one goes in, both heard. */
    private static void onReload(GunReloadEvent event) {
        LivingEntity entity = event.getEntity();
        boolean magazine = entity.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve()
                .map(inventory -> MagazineReloadSource.hasUsableMagazine(inventory, entity.m_21205_())).orElse(false);
        if (!magazine || entity.m_9236_().m_5776_()) return;
        for (RegistryObject<SoundEvent> sound : new RegistryObject[] {MAG_UNLOADING, MAG_LOADING}) {
            entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        }
    }
}
