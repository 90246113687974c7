// Stand-in for the host's net.minecraft.client.player.LocalPlayer: a plain stand-in, not the real class.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

/** The client's own player; the server tells it its permission level. */
public class LocalPlayer extends AbstractClientPlayer {
    private int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Plain helper: the permission level the server sent. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }
}
