// Stand-in for the host's net.minecraftforge.event.server.ServerStoppingEvent: a plain stand-in, not the real class.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) { super(server); }
}
