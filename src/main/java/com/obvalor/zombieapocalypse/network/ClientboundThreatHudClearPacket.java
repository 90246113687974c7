/*
 * Client packet that tells the client to clear its threat HUD values. It has no fields, so encode
 * writes nothing and decode hands back the shared instance. The handler runs the clear only for
 * packets travelling server to client, queued onto the main thread and only on the client side.
 */
package com.obvalor.zombieapocalypse.network;

import com.obvalor.zombieapocalypse.client.ClientThreatHudState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** Tells the client to drop its threat HUD values; it carries no data, so one instance serves. */
public final class ClientboundThreatHudClearPacket {
    public static final ClientboundThreatHudClearPacket INSTANCE = new ClientboundThreatHudClearPacket();

    private ClientboundThreatHudClearPacket() {
    }

    public static void encode(ClientboundThreatHudClearPacket packet, FriendlyByteBuf buf) {
    }

    public static ClientboundThreatHudClearPacket decode(FriendlyByteBuf buf) {
        return INSTANCE;
    }

    public static void handle(ClientboundThreatHudClearPacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        if (ctx.getDirection() == NetworkDirection.PLAY_TO_CLIENT) {
            // Queued work runs on the main thread rather than the network thread; the inner
            // supplier yields the clear method.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientThreatHudState::clear));
        }
        // Marked handled in either direction, so a packet arriving the wrong way is consumed
        // without effect.
        ctx.setPacketHandled(true);
    }
}
