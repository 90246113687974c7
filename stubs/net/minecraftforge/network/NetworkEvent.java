// Stand-in for the host's net.minecraftforge.network.NetworkEvent: a plain stand-in, not the real class.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    /** What a packet handler is told about the packet it receives. */
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a packet to the server; null for packets sent to the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        /** Runs the work now: packets are delivered on the main thread in this process. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // Runs at once; Forge hands the work to the main thread's executor.
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
