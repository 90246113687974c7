// Stand-in for the host's net.minecraft.network.protocol.game.ClientGamePacketListener: a plain stand-in, not the real class.
package net.minecraft.network.protocol.game;

/** The client side of the game connection. */
public interface ClientGamePacketListener {
}
