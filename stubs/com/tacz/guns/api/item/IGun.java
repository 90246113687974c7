// Stand-in for TaCZ's com.tacz.guns.api.item.IGun: a plain stand-in, not the real interface.
package com.tacz.guns.api.item;

import com.tacz.guns.entity.shooter.ShooterDataHolder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A gun item: what its stack says about the gun, its magazine and its chamber. */
public interface IGun {
    /** The stack's item as a gun, or null when it is not one. */
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getGunId(ItemStack stack);

    int getRPM(ItemStack stack);

    int getCurrentAmmoCount(ItemStack stack);

    boolean hasBulletInBarrel(ItemStack stack);

    /** A gun property after the gun pack's scripts; the stand-in's guns have no scripts, so the default stays. */
    <T> T modifyProperty(ShooterDataHolder dataHolder, ItemStack stack, LivingEntity shooter, String property,
                         Class<T> type, T defaultValue);
}
