// Stand-in for TaCZ's gun item: a plain stand-in, not the real class.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.GunData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** One item for every gun: the stack's tag holds the gun id, the rounds in the magazine, the chamber and the fire mode. */
public final class ModernKineticGunItem extends Item implements IGun {
    public static final String GUN_ID = "GunId";
    public static final String AMMO_COUNT = "GunCurrentAmmoCount";
    public static final String BARREL = "HasBulletInBarrel";
    public static final String FIRE_MODE = "GunFireMode";

    public ModernKineticGunItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public ResourceLocation getGunId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? null : ResourceLocation.m_135820_(tag.m_128461_(GUN_ID));
    }

    /** The gun's table entry, or null for a gun id the pack does not have. */
    public GunData data(ItemStack stack) {
        return GunData.of(getGunId(stack));
    }

    @Override
    public int getRPM(ItemStack stack) {
        GunData data = data(stack);
        return data == null ? 0 : data.rpm();
    }

    @Override
    public int getCurrentAmmoCount(ItemStack stack) {
        return stack.m_41784_().m_128451_(AMMO_COUNT);
    }

    public void setCurrentAmmoCount(ItemStack stack, int count) {
        stack.m_41784_().m_128405_(AMMO_COUNT, Math.max(0, count));
    }

    @Override
    public boolean hasBulletInBarrel(ItemStack stack) {
        return stack.m_41784_().m_128471_(BARREL);
    }

    public void setBulletInBarrel(ItemStack stack, boolean chambered) {
        stack.m_41784_().m_128379_(BARREL, chambered);
    }

    @Override
    public <T> T modifyProperty(ShooterDataHolder dataHolder, ItemStack stack, LivingEntity shooter, String property,
                                Class<T> type, T defaultValue) {
        return defaultValue;
    }
}
