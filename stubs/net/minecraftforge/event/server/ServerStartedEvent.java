// Stand-in for the host's net.minecraftforge.event.server.ServerStartedEvent: a plain stand-in, not the real class.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) { super(server); }
}
