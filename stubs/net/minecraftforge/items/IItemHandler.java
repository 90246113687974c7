// Stand-in for the host's net.minecraftforge.items.IItemHandler: a plain stand-in, not the real class.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** A slotted item inventory. */
public interface IItemHandler {
    /**
     * Forge's interface also declares isItemValid, which this stub leaves out.
     */
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what did not fit; with simulate the contents stay unchanged. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    /** Returns what was (or would be) taken out. */
    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);
}
