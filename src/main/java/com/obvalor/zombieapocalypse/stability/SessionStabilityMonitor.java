/*
 * Feeds one shared SessionStabilityHistory from the server: tick may run every server tick, but
 * needsSample lets a reading through only once per SAMPLE_INTERVAL_TICKS, and then JVM heap
 * figures, values read from the server and the infected count go into record. snapshot and recent
 * read that same history, and clear resets both it and the cadence state.
 */
package com.obvalor.zombieapocalypse.stability;

import com.obvalor.zombieapocalypse.director.InfectedPopulationTracker;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/** Owns the server-side sample cadence and exposes bounded snapshots. */
public final class SessionStabilityMonitor {
    private static final SessionStabilityHistory HISTORY = new SessionStabilityHistory();

    private SessionStabilityMonitor() {}

    public static void tick(MinecraftServer server) {
        if (server == null) return;
        int tick = server.m_129921_();
        if (!needsSample(tick)) return;
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free memory, floored at zero because record rejects negative
        // values.
        long used = Math.max(0L, runtime.totalMemory() - runtime.freeMemory());
        HISTORY.record(tick, Math.max(0.0, server.m_129903_()), used,
                runtime.maxMemory(), server.m_6846_().m_11309_(),
                InfectedPopulationTracker.globalCount());
    }

    private static int nextDueTick = -1;
    private static int lastObservedTick = -1;

    private static boolean needsSample(int tick) {
        if (tick < 0) return false;
        // A tick below the last one seen clears the history and the cadence, matching the reset
        // record would do itself.
        if (lastObservedTick >= 0 && tick < lastObservedTick) clear();
        lastObservedTick = tick;
        if (nextDueTick >= 0 && tick < nextDueTick) return false;
        // The overflow test keeps the addition inside int range.
        nextDueTick = tick > Integer.MAX_VALUE - SessionStabilityHistory.SAMPLE_INTERVAL_TICKS
                ? -1 : tick + SessionStabilityHistory.SAMPLE_INTERVAL_TICKS;
        return true;
    }

    public static SessionStabilityHistory.Snapshot snapshot(MinecraftServer server) {
        return HISTORY.snapshot(server == null ? 0L : server.m_129921_());
    }

    public static List<SessionStabilityHistory.Reading> recent(int limit) {
        return HISTORY.recent(limit);
    }

    public static void clear() {
        HISTORY.reset();
        nextDueTick = -1;
        lastObservedTick = -1;
    }
}
