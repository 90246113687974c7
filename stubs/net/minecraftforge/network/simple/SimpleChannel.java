// Stand-in for the host's net.minecraftforge.network.simple.SimpleChannel: a plain stand-in, not the real class.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A message channel. Sending encodes the message to bytes (index first), then the receiving side,
 * in this same process, decodes those bytes and calls the registered handler.
 */
public class SimpleChannel {
    /** Whether a client listens in this process (set by the launcher with --client); server-to-client packets are dropped otherwise. */
    public static boolean clientPresent = false;

    private final ResourceLocation name;
    private final List<Message<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    private record Message<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        for (Message<?> m : messages) {
            if (m.index() == index || m.type() == messageType) {
                throw new IllegalArgumentException("Message index " + index + " or type " + messageType.getName() + " already registered on " + name);
            }
        }
        messages.add(new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection));
    }

    /** Client to server: always reaches the server handler, with the logged-in player as sender. */
    public <MSG> void sendToServer(MSG message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> players = server == null ? List.of() : server.m_6846_().m_11314_();
        // The sender is the first listed player or null; in Forge it is the player whose
        // connection carried the packet.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, players.isEmpty() ? null : players.get(0));
    }

    /** Server to client: reaches the client handler only when a client is present. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        if (clientPresent) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        } else {
            // Encoded and dropped, so encoder errors still surface; Forge would send it to the
            // target's connection.
            encode(message);
        }
    }

    private Message<?> find(Class<?> type) {
        for (Message<?> m : messages) {
            if (m.type() == type) {
                return m;
            }
        }
        for (Message<?> m : messages) {
            if (m.type().isAssignableFrom(type)) {
                return m;
            }
        }
        throw new IllegalArgumentException("Invalid message " + type.getName() + " on channel " + name);
    }

    @SuppressWarnings("unchecked")
    private <MSG> byte[] encode(MSG message) {
        Message<MSG> m = (Message<MSG>) find(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(m.index());
        m.encoder().accept(message, buf);
        return buf.toByteArray();
    }

    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(encode(message));
        int index = buf.readByte() & 0xFF;
        for (Message<?> m : messages) {
            if (m.index() == index) {
                handle(m, buf, direction, sender);
                return;
            }
        }
        throw new IllegalStateException("Received invalid discriminator byte " + index + " on channel " + name);
    }

    private static <MSG> void handle(Message<MSG> m, FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        if (m.direction().isPresent() && m.direction().get() != direction) {
            return; // the receiving side rejects a message sent the wrong way
        }
        MSG decoded = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        m.handler().accept(decoded, () -> context);
    }
}
