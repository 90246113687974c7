// Stand-in for TaCZ's com.tacz.guns.api.item.builder.GunItemBuilder: a plain stand-in, not the real class.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.GunMod;
import com.tacz.guns.item.ModernKineticGunItem;
import com.tacz.guns.resource.GunData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Builds a gun stack: a gun the pack has, its magazine full unless a count is given, its chamber empty. */
public final class GunItemBuilder {
    private ResourceLocation id;
    private int ammoCount = -1;

    private GunItemBuilder() {}

    public static GunItemBuilder create() {
        return new GunItemBuilder();
    }

    public GunItemBuilder setId(ResourceLocation id) {
        this.id = id;
        return this;
    }

    public GunItemBuilder setAmmoCount(int ammoCount) {
        this.ammoCount = ammoCount;
        return this;
    }

    /** The empty stack for a gun id the pack does not have; a count above the magazine is cut to it. */
    public ItemStack build() {
        GunData data = GunData.of(id);
        if (data == null) return ItemStack.f_41583_;
        ModernKineticGunItem item = GunMod.GUN.get();
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128359_(ModernKineticGunItem.GUN_ID, id.toString());
        stack.m_41784_().m_128359_(ModernKineticGunItem.FIRE_MODE, data.automatic() ? "AUTO" : "SEMI");
        item.setCurrentAmmoCount(stack, ammoCount < 0 ? data.magazineSize() : Math.min(ammoCount, data.magazineSize()));
        item.setBulletInBarrel(stack, false);
        return stack;
    }
}
