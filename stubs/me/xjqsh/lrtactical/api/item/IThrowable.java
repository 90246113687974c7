// Stand-in for LR Tactical's IThrowable: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.api.item;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An item thrown as an LR Tactical projectile. */
public interface IThrowable {
    /** The stack's item as a throwable, or null when it is not one. */
    @Nullable
    static IThrowable of(ItemStack stack) {
        return stack.m_41720_() instanceof IThrowable throwable ? throwable : null;
    }

    /** The throwable's id. */
    ResourceLocation getId(ItemStack stack);
}
