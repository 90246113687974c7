// Stand-in for the host's net.minecraftforge.server.ServerLifecycleHooks: a plain stand-in, not the real class.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Set by the launcher when the server starts, and back to null when it stops. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
