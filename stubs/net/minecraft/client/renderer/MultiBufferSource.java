// Stand-in for the host's net.minecraft.client.renderer.MultiBufferSource: a plain stand-in, not the real class.
package net.minecraft.client.renderer;

/**
 * No getBuffer here, unlike the host's interface, so nothing can be drawn.
 */
public interface MultiBufferSource {
}
