// Stand-in for the host's net.minecraft.client.player.AbstractClientPlayer: a plain stand-in, not the real class.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        // Origin and yaw 0 here; the host uses the level's spawn point and angle.
        super(level, new BlockPos(0, 0, 0), 0.0F, profile);
    }
}
