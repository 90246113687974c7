// Stand-in for the host's net.minecraft.client.renderer.ItemInHandRenderer: a plain stand-in, not the real class.
package net.minecraft.client.renderer;

/** Held items are not drawn: an empty holder. */
public class ItemInHandRenderer {
}
