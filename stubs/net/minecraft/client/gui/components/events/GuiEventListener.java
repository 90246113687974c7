// Stand-in for the host's net.minecraft.client.gui.components.events.GuiEventListener: a plain stand-in, not the real class.
package net.minecraft.client.gui.components.events;

/**
 * Empty here, unlike the game's interface, which declares mouse, key and focus methods.
 */
public interface GuiEventListener {
}
