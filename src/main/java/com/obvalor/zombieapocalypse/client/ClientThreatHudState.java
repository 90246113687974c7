/*
 * Holds, in static fields, the last threat HUD packet received by this client. accept copies the
 * packet's values and stamps the wall-clock time. fresh() reports whether that stamp is at most 75
 * seconds old, and clear() restores the zero/CALM defaults with a zero stamp.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.network.ClientboundThreatHudPacket;
import com.obvalor.zombieapocalypse.network.ThreatAwareness;

public final class ClientThreatHudState {
	private static final long STALE_AFTER_MILLIS = 75_000L;
	private static int infectionStage;
	private static int bleedingSeverity;
	private static int apocalypseLevel;
	private static ThreatAwareness threat = ThreatAwareness.CALM;
	private static long lastUpdateMillis;

	private ClientThreatHudState() {
	}

	public static void accept(ClientboundThreatHudPacket packet) {
		infectionStage = packet.infectionStage();
		bleedingSeverity = packet.bleedingSeverity();
		apocalypseLevel = packet.apocalypseLevel();
		// The packet carries the awareness as an id, which byId converts back to a
		// ThreatAwareness.
		threat = ThreatAwareness.byId(packet.threatAwareness());
		lastUpdateMillis = System.currentTimeMillis();
	}

	/**
	 * An update at time T stays fresh through T+75000 ms inclusive. After clear() the stamp is 0,
	 * so the difference is the full epoch time and the result is false.
	 */
	public static boolean fresh() {
		return System.currentTimeMillis() - lastUpdateMillis <= STALE_AFTER_MILLIS;
	}

	public static int infectionStage() {
		return infectionStage;
	}

	public static int bleedingSeverity() {
		return bleedingSeverity;
	}

	public static int apocalypseLevel() {
		return apocalypseLevel;
	}

	public static ThreatAwareness threat() {
		return threat;
	}

	public static void clear() {
		infectionStage = 0;
		bleedingSeverity = 0;
		apocalypseLevel = 0;
		threat = ThreatAwareness.CALM;
		lastUpdateMillis = 0L;
	}
}
