// Stand-in for the Turret TaCZ mod's @Mod class: a plain stand-in, not the real mod.
package com.core.turrettacz;

import com.core.turrettacz.entity.GunTurretEntity;
import com.core.turrettacz.item.TurretItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod `turrettacz`: a turret item that places a gun turret, which shoots the nearest enemy in sight with its TaCZ gun. */
@Mod("turrettacz")
public final class TurretTaczMod {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "turrettacz");
    public static final RegistryObject<EntityType<GunTurretEntity>> TURRET = ENTITY_TYPES.register("turret",
            () -> EntityType.Builder.m_20704_(GunTurretEntity::new, MobCategory.MISC).m_20699_(0.8F, 1.0F).m_20712_("turret"));
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "turrettacz");
    public static final RegistryObject<TurretItem> TURRET_ITEM = ITEMS.register("turret", TurretItem::new);

    public TurretTaczMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ENTITY_TYPES.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(EventPriority.NORMAL, false, EntityAttributeCreationEvent.class,
                event -> event.put(TURRET.get(), LivingEntity.createLivingAttributes().m_22265_()));
    }
}
