// Stand-in for the TaCZ gun mod's @Mod class: a plain stand-in, not the real mod.
package com.tacz.guns;

import com.tacz.guns.entity.shooter.LivingEntityShooter;
import com.tacz.guns.item.AmmoItem;
import com.tacz.guns.item.ModernKineticGunItem;

import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod `tacz`: one gun item and one ammo item whose tags name the gun or ammo, and the shooters' ticking. */
@Mod("tacz")
public final class GunMod {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tacz");
    public static final RegistryObject<ModernKineticGunItem> GUN = ITEMS.register("gun", ModernKineticGunItem::new);
    public static final RegistryObject<AmmoItem> AMMO = ITEMS.register("ammo", AmmoItem::new);

    public GunMod() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.ServerTickEvent.class, event -> {
            if (event.phase == TickEvent.Phase.END) LivingEntityShooter.tickAll();
        });
    }
}
