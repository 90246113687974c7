// Stand-in for TaCZ's ammunition item: a plain stand-in, not the real class.
package com.tacz.guns.item;

import com.tacz.guns.api.item.IAmmo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** One item for every round: the stack's tag holds the ammo id; a stack holds up to 64 rounds. */
public final class AmmoItem extends Item implements IAmmo {
    public static final String AMMO_ID = "AmmoId";

    public AmmoItem() {
        super(new Item.Properties());
    }

    @Override
    public ResourceLocation getAmmoId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? null : ResourceLocation.m_135820_(tag.m_128461_(AMMO_ID));
    }
}
