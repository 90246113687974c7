// Stand-in for the host's net.minecraft.server.network.ServerGamePacketListenerImpl: a plain stand-in, not the real class.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;

/** A player's game connection. */
public class ServerGamePacketListenerImpl {
    /**
     * The real connection sends the packet to the client.
     */
    public void m_9829_(ClientboundSoundPacket packet) {
        // The only packets the mod sends this way are sounds, and sound playback is client-only.
    }
}
