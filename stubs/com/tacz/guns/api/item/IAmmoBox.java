// Stand-in for TaCZ's com.tacz.guns.api.item.IAmmoBox: a plain stand-in, not the real interface.
package com.tacz.guns.api.item;

import net.minecraft.world.item.ItemStack;

/** An item that holds rounds for a gun (an ammo box, or an add-on's magazine); a reload takes its rounds first. */
public interface IAmmoBox {
    boolean isAmmoBoxOfGun(ItemStack gun, ItemStack ammoBox);

    int getAmmoCount(ItemStack ammoBox);

    void setAmmoCount(ItemStack ammoBox, int count);
}
