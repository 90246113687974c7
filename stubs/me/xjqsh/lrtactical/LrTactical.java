// Stand-in for the LR Tactical mod's main class: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical;

import java.util.function.Supplier;

import me.xjqsh.lrtactical.entity.EffectCloudGrenadeEntity;
import me.xjqsh.lrtactical.entity.GrenadeEntity;
import me.xjqsh.lrtactical.entity.SmokeGrenadeEntity;
import me.xjqsh.lrtactical.entity.StunGrenadeEntity;
import me.xjqsh.lrtactical.entity.ThrowableItemEntity;
import me.xjqsh.lrtactical.item.ConsumableItem;
import me.xjqsh.lrtactical.item.FlashShieldItem;
import me.xjqsh.lrtactical.item.MeleeWeaponItem;
import me.xjqsh.lrtactical.item.ThrowableItem;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registers the melee weapons, medical consumables, throwables, their thrown entities and the blinded and deafened effects. */
@Mod(LrTactical.MOD_ID)
public final class LrTactical {
    public static final String MOD_ID = "lrtactical";
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, MOD_ID);

    public static final RegistryObject<MobEffect> BLINDED = EFFECTS.register("blinded", () -> new MobEffect(MobEffectCategory.HARMFUL, 0xFFFFFF) {});
    public static final RegistryObject<MobEffect> DEAFENED = EFFECTS.register("deafened", () -> new MobEffect(MobEffectCategory.HARMFUL, 0x808080) {});

    public static final RegistryObject<EntityType<GrenadeEntity>> GRENADE_ENTITY = thrown("grenade", GrenadeEntity::new);
    public static final RegistryObject<EntityType<SmokeGrenadeEntity>> SMOKE_GRENADE_ENTITY = thrown("smoke_grenade", SmokeGrenadeEntity::new);
    public static final RegistryObject<EntityType<StunGrenadeEntity>> STUN_GRENADE_ENTITY = thrown("stun_grenade", StunGrenadeEntity::new);
    public static final RegistryObject<EntityType<EffectCloudGrenadeEntity>> MOLOTOV_ENTITY = thrown("molotov", EffectCloudGrenadeEntity::new);

    public static final RegistryObject<Item> GRENADE = throwable("grenade", GRENADE_ENTITY::get);
    public static final RegistryObject<Item> SMOKE_GRENADE = throwable("smoke_grenade", SMOKE_GRENADE_ENTITY::get);
    public static final RegistryObject<Item> STUN_GRENADE = throwable("stun_grenade", STUN_GRENADE_ENTITY::get);
    public static final RegistryObject<Item> MOLOTOV = throwable("molotov", MOLOTOV_ENTITY::get);

    static {
        // Melee weapons with the attack-damage modifier each adds in the main hand.
        ITEMS.register("knife", () -> new MeleeWeaponItem(new Item.Properties(), 2.0D, -2.0D));
        ITEMS.register("fire_axe", () -> new MeleeWeaponItem(new Item.Properties(), 8.0D, -3.2D));
        ITEMS.register("flash_shield", () -> new FlashShieldItem(new Item.Properties(), 4.0D, -3.0D));
        // Medical consumables: a held use of two seconds, kits four.
        for (String id : new String[] {"amoxycillin", "condensed_milk", "vaseline", "goldenstar", "ibuprofen"}) {
            ITEMS.register(id, () -> new ConsumableItem(new Item.Properties().m_41487_(16), 40));
        }
        for (String id : new String[] {"carfak", "ai2", "cms", "surv12", "blood_pack"}) {
            ITEMS.register(id, () -> new ConsumableItem(new Item.Properties().m_41487_(4), 80));
        }
    }

    public LrTactical() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(modBus);
        ENTITY_TYPES.register(modBus);
        EFFECTS.register(modBus);
    }

    private static <T extends ThrowableItemEntity> RegistryObject<EntityType<T>> thrown(String id, EntityType.EntityFactory<T> factory) {
        return ENTITY_TYPES.register(id, () -> EntityType.Builder.m_20704_(factory, MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_(id));
    }

    private static RegistryObject<Item> throwable(String id, Supplier<EntityType<? extends ThrowableItemEntity>> entity) {
        return ITEMS.register(id, () -> new ThrowableItem(new Item.Properties().m_41487_(16), entity));
    }
}
