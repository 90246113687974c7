// Stand-in for the host's net.minecraft.network.protocol.Packet: a plain stand-in, not the real class.
package net.minecraft.network.protocol;

/** A game packet handled by a listener of type T. */
public interface Packet<T> {
}
