/*
 * Resets ClientThreatHudState on the Forge event bus at both client login and logout. A new
 * connection therefore starts from CALM, with zero values and no fresh timestamp, until a packet
 * arrives.
 */
package com.obvalor.zombieapocalypse.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Clears the local threat HUD state when the client logs in or out.
 */
@Mod.EventBusSubscriber(modid = "zombieapocalypse", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientNetworkEvents {
	private ClientNetworkEvents() {
	}

	@SubscribeEvent
	public static void loggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
		ClientThreatHudState.clear();
	}

	@SubscribeEvent
	public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		ClientThreatHudState.clear();
	}
}
