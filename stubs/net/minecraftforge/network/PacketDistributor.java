// Stand-in for the host's net.minecraftforge.network.PacketDistributor: a plain stand-in, not the real class.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

/** Who a server-to-client packet goes to. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(NetworkDirection.PLAY_TO_CLIENT, input.get());
    }

    /** A resolved target: the direction and the recipient. */
    public static class PacketTarget {
        final NetworkDirection direction;
        final Object recipient;

        PacketTarget(NetworkDirection direction, Object recipient) {
            this.direction = direction;
            this.recipient = recipient;
        }
    }
}
