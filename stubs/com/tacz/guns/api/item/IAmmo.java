// Stand-in for TaCZ's com.tacz.guns.api.item.IAmmo: a plain stand-in, not the real interface.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An ammunition item: its stack names the round it holds. */
public interface IAmmo {
    /** The stack's item as ammunition, or null when it is not. */
    static IAmmo getIAmmoOrNull(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof IAmmo ammo ? ammo : null;
    }

    ResourceLocation getAmmoId(ItemStack stack);
}
