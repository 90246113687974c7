/*
 * Owns the mod's one Forge SimpleChannel: registers its three message types once, sends threat HUD
 * and clear packets to a single player, sends the test structure request to the server, and counts
 * HUD, clear and directed sound traffic for a diagnostics line. register has to run before any
 * send, and the counters are process-wide totals that only resetDiagnostics zeroes.
 */
package com.obvalor.zombieapocalypse.network;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    private static final String PROTOCOL = "7";
    /**
     * Each side accepts a peer only if its protocol string equals this one exactly, so changing it
     * cuts this build off from peers still using the old value.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );
    /**
     * Set at the end of register so later calls return at once.
     */
    private static boolean registered;
    private static final AtomicLong THREAT_HUD_SENT = new AtomicLong();
    private static final AtomicLong THREAT_HUD_CLEARS = new AtomicLong();
    private static final AtomicLong DIRECTED_SOUND_PACKETS = new AtomicLong();

    private ModNetwork() {
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        // Ids come out as 0, 1 and 2 in this order and must match between client and server, so a
        // new message should take 3 rather than be inserted.
        int id = 0;
        CHANNEL.registerMessage(
                id++,
                ClientboundThreatHudPacket.class,
                ClientboundThreatHudPacket::encode,
                ClientboundThreatHudPacket::decode,
                ClientboundThreatHudPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                id,
                ClientboundThreatHudClearPacket.class,
                ClientboundThreatHudClearPacket::encode,
                ClientboundThreatHudClearPacket::decode,
                ClientboundThreatHudClearPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT)
        );
        CHANNEL.registerMessage(
                id + 1,
                ServerboundTestStructurePacket.class,
                ServerboundTestStructurePacket::encode,
                ServerboundTestStructurePacket::decode,
                ServerboundTestStructurePacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER)
        );
        registered = true;
    }

    public static void requestTestStructure(String id) {
        CHANNEL.sendToServer(new ServerboundTestStructurePacket(id));
    }

    public static void sendThreatHud(net.minecraft.server.level.ServerPlayer player, ClientboundThreatHudPacket packet) {
        if (player == null || packet == null) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        // Counts send calls made here, not confirmed deliveries.
        THREAT_HUD_SENT.incrementAndGet();
    }

    public static void clearThreatHud(net.minecraft.server.level.ServerPlayer player) {
        if (player == null) {
            return;
        }
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), ClientboundThreatHudClearPacket.INSTANCE);
        THREAT_HUD_CLEARS.incrementAndGet();
    }


    public static long threatHudPacketsSent() {
        return THREAT_HUD_SENT.get();
    }

    public static long threatHudClearPacketsSent() {
        return THREAT_HUD_CLEARS.get();
    }

    public static long directedSoundPacketsSent() {
        return DIRECTED_SOUND_PACKETS.get();
    }

    /**
     * Nothing in this class sends directed sounds; the sender must call this to keep the count.
     */
    public static void recordDirectedSoundPacket() {
        DIRECTED_SOUND_PACKETS.incrementAndGet();
    }

    /**
     * The byte figure is an estimate from the counters, and humanCustomPackets is a fixed 0.
     */
    public static String diagnostics() {
        return "protocol=" + PROTOCOL
                + " registered=" + registered
                + " threatHud=" + THREAT_HUD_SENT.get()
                + " clears=" + THREAT_HUD_CLEARS.get()
                + " hudPayloadBytes~=" + NetworkAuditPolicy.hudPayloadBytes(THREAT_HUD_SENT.get(), THREAT_HUD_CLEARS.get())
                + " directedSounds=" + DIRECTED_SOUND_PACKETS.get()
                + " humanCustomPackets=0";
    }

    /**
     * Zeroes the three counters but leaves registration as it is.
     */
    public static void resetDiagnostics() {
        THREAT_HUD_SENT.set(0L);
        THREAT_HUD_CLEARS.set(0L);
        DIRECTED_SOUND_PACKETS.set(0L);
    }
}
