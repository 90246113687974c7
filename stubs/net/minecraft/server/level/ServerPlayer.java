// Stand-in for the host's net.minecraft.server.level.ServerPlayer: a plain stand-in, not the real class.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The server's view of a connected player. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, level.m_220360_(), 0.0F, gameProfile);
        this.server = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public MinecraftServer m_20194_() {
        return server;
    }

    /** 0 for a normal player, up to 4 for an operator. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public boolean m_20310_(int level) {
        // Compares against the stored field, where the real ServerPlayer asks the server for the
        // permission level of its game profile.
        return permissionLevel >= level;
    }

    public void sendSystemMessage(Component message) {
        // Prints to standard output, where the real class sends the message to the player's
        // client.
        System.out.println(message.getString());
    }

    /** Moves the player within its level, or into another level. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        setLevel(level);
        m_7678_(x, y, z, yRot, xRot);
        m_20334_(0.0D, 0.0D, 0.0D);
        if (from != level) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_()));
        }
    }

    public void teleportTo(double x, double y, double z) {
        m_6034_(x, y, z);
        m_20334_(0.0D, 0.0D, 0.0D);
    }
}
