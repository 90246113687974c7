/*
 * Carries four small HUD figures from server to client, each clamped in the record's constructor.
 * Encode writes each as one byte and decode reads them back through the same constructor, so
 * out-of-band values are clamped again on arrival. The handler passes the packet to the client HUD
 * state on the main thread.
 */
package com.obvalor.zombieapocalypse.network;

import com.obvalor.zombieapocalypse.client.ClientThreatHudState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Coarse HUD figures for one player. Each field is clamped to its own band on construction, so a
 * packet never carries more than the HUD shows: infection and bleeding 0..3, apocalypse level
 * 0..10, threat awareness 0..4.
 */
public record ClientboundThreatHudPacket(int infectionStage, int bleedingSeverity, int apocalypseLevel, int threatAwareness) {
    /**
     * Example: an apocalypse level of 12 becomes 10 and a bleeding severity of -1 becomes 0.
     */
    public ClientboundThreatHudPacket {
        infectionStage = Math.max(0, Math.min(3, infectionStage));
        bleedingSeverity = Math.max(0, Math.min(3, bleedingSeverity));
        apocalypseLevel = Math.max(0, Math.min(10, apocalypseLevel));
        threatAwareness = Math.max(0, Math.min(4, threatAwareness));
    }

    public static void encode(ClientboundThreatHudPacket packet, FriendlyByteBuf buf) {
        // Every clamped value is at most 10, so one byte per field holds it without loss.
        buf.writeByte(packet.infectionStage);
        buf.writeByte(packet.bleedingSeverity);
        buf.writeByte(packet.apocalypseLevel);
        buf.writeByte(packet.threatAwareness);
    }

    public static ClientboundThreatHudPacket decode(FriendlyByteBuf buf) {
        // Read order must match the write order in encode.
        return new ClientboundThreatHudPacket(buf.readByte(), buf.readByte(), buf.readByte(), buf.readByte());
    }

    public static void handle(ClientboundThreatHudPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        if (ctx.getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
            // Runs only for server-to-client packets, queued onto the main thread and only on the
            // client side.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientThreatHudState.accept(packet)));
        }
        ctx.setPacketHandled(true);
    }
}
