/*
 * Carries a structure test id from client to server and has StructureTestPlacer place it for the
 * sending player.
 */
package com.obvalor.zombieapocalypse.network;

import com.obvalor.zombieapocalypse.structure.test.StructureTestPlacer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundTestStructurePacket(String id) {
    public static void encode(ServerboundTestStructurePacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.id, 96);
    }

    public static ServerboundTestStructurePacket decode(FriendlyByteBuf buf) {
        // Decode uses the same 96 limit as encode, so both sides agree on the longest id.
        return new ServerboundTestStructurePacket(buf.m_130136_(96));
    }

    public static void handle(ServerboundTestStructurePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        // A packet arriving the wrong way is marked handled and ignored.
        if (ctx.getDirection() != NetworkDirection.PLAY_TO_SERVER) {
            ctx.setPacketHandled(true);
            return;
        }
        ServerPlayer sender = ctx.getSender();
        // Without a sender nothing is placed; enqueueWork runs the placement on the server's main
        // thread instead of the network thread.
        if (sender != null) {
            ctx.enqueueWork(() -> StructureTestPlacer.place(sender, packet.id));
        }
        ctx.setPacketHandled(true);
    }
}
