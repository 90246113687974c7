// Stand-in for TaCZ's com.tacz.guns.api.item.builder.AmmoItemBuilder: a plain stand-in, not the real class.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.GunMod;
import com.tacz.guns.item.AmmoItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Builds a stack of rounds of one ammo id, up to a full stack. */
public final class AmmoItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    private AmmoItemBuilder() {}

    public static AmmoItemBuilder create() {
        return new AmmoItemBuilder();
    }

    public AmmoItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public AmmoItemBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public ItemStack build() {
        if (id == null || count <= 0) return ItemStack.f_41583_;
        AmmoItem item = GunMod.AMMO.get();
        ItemStack stack = new ItemStack(item, Math.min(count, item.m_41459_()));
        stack.m_41784_().m_128359_(AmmoItem.AMMO_ID, id.toString());
        return stack;
    }
}
