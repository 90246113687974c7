/*
 * Sets the floor on the HUD sync interval and the per-packet payload sizes, and derives rate and
 * byte estimates from them.
 */
package com.obvalor.zombieapocalypse.network;

public final class NetworkAuditPolicy {
    public static final int THREAT_HUD_PAYLOAD_BYTES = 4;
    public static final int THREAT_HUD_CLEAR_PAYLOAD_BYTES = 0;
    public static final int MIN_HUD_SYNC_INTERVAL_TICKS = 5;

    private NetworkAuditPolicy() {
    }

    public static int effectiveHudInterval(int configuredTicks) {
        return Math.max(MIN_HUD_SYNC_INTERVAL_TICKS, configuredTicks);
    }

    /**
     * Example: a configured 2 is raised to 5, giving 20 / 5 = 4.0 packets per second.
     */
    public static double maxHudPacketsPerSecond(int intervalTicks) {
        return 20.0D / effectiveHudInterval(intervalTicks);
    }

    /**
     * Negative counts are treated as 0 and clears add nothing; 10 snapshots and 3 clears give 40
     * bytes.
     */
    public static long hudPayloadBytes(long snapshots, long clears) {
        long safeSnapshots = Math.max(0L, snapshots);
        long safeClears = Math.max(0L, clears);
        return safeSnapshots * THREAT_HUD_PAYLOAD_BYTES + safeClears * THREAT_HUD_CLEAR_PAYLOAD_BYTES;
    }
}
