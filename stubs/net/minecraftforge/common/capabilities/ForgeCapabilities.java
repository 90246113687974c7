// Stand-in for the host's net.minecraftforge.common.capabilities.ForgeCapabilities: a plain stand-in, not the real class.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public class ForgeCapabilities {
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("IItemHandler");
}
