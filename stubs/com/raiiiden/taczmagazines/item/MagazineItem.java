// Stand-in for TaCZ: Magazines' com.raiiiden.taczmagazines.item.MagazineItem: a plain stand-in, not the real class.
package com.raiiiden.taczmagazines.item;

import com.tacz.guns.api.item.IAmmoBox;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.GunData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A detachable magazine: its tag holds the round it takes, its capacity and the rounds loaded. */
public final class MagazineItem extends Item implements IAmmoBox {
    public static final String AMMO_ID = "AmmoId";
    public static final String MAX_CAPACITY = "MaxCapacity";
    public static final String AMMO_COUNT = "AmmoCount";

    public MagazineItem() {
        super(new Item.Properties().m_41487_(1));
    }

    public ResourceLocation getAmmoId(ItemStack magazine) {
        CompoundTag tag = magazine.m_41783_();
        return tag == null ? null : ResourceLocation.m_135820_(tag.m_128461_(AMMO_ID));
    }

    public static int getMaxCapacity(ItemStack magazine) {
        CompoundTag tag = magazine.m_41783_();
        return tag == null ? 0 : tag.m_128451_(MAX_CAPACITY);
    }

    @Override
    public int getAmmoCount(ItemStack magazine) {
        CompoundTag tag = magazine.m_41783_();
        return tag == null ? 0 : tag.m_128451_(AMMO_COUNT);
    }

    /** Held between empty and the magazine's capacity. */
    @Override
    public void setAmmoCount(ItemStack magazine, int count) {
        magazine.m_41784_().m_128405_(AMMO_COUNT, Math.max(0, Math.min(count, getMaxCapacity(magazine))));
    }

    /** A magazine fits a gun that fires its round and holds as many. */
    @Override
    public boolean isAmmoBoxOfGun(ItemStack gun, ItemStack magazine) {
        IGun iGun = IGun.getIGunOrNull(gun);
        GunData data = iGun == null ? null : GunData.of(iGun.getGunId(gun));
        return data != null && data.ammoId().equals(getAmmoId(magazine)) && data.magazineSize() == getMaxCapacity(magazine);
    }
}
