// Stand-in for the host's net.minecraft.world.Container: a plain stand-in, not the real class.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    /** Number of slots. */
    int m_6643_();

    /** Stack in the given slot (EMPTY when there is none). */
    ItemStack m_8020_(int slot);
}
