// Stand-in for the host's net.minecraft.world.inventory.AbstractContainerMenu: a plain stand-in, not the real class.
package net.minecraft.world.inventory;

/** The container screen a player has open; the stand-in's player only has its own inventory. */
public class AbstractContainerMenu {
    public void m_38946_() {
        // Sends slot changes to the client; the stand-in's inventory is read directly, so nothing to send.
    }
}
