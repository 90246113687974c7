// Stand-in for the host's net.minecraftforge.client.event.ClientPlayerNetworkEvent: a plain stand-in, not the real class.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's login events carry the player and connection; these carry nothing.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client's player has joined a world. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The client's player is leaving its world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
