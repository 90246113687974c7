// Stand-in for the host's net.minecraft.world.item.alchemy.PotionUtils: a plain stand-in, not the real class.
package net.minecraft.world.item.alchemy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Reads and writes the potion kept in a stack's tag under "Potion". */
public class PotionUtils {
    private static final String KEY = "Potion";

    /** The stack's potion, Potions.EMPTY when it has none. */
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Exact text: "water" gives EMPTY, unlike Minecraft.
        return tag == null ? Potions.EMPTY : Potions.byId(tag.m_128461_(KEY));
    }

    public static ItemStack setPotion(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_(KEY, potion.getName());
        return stack;
    }
}
