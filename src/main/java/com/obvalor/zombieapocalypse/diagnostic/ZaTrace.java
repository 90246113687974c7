/*
 * Process-wide switchable tracer that sends game events and timing samples into a TraceRing for
 * one server. start binds the server, resets the data and sets an expiry tick; active checks the
 * owner and turns tracing off once that tick is reached, and every recording call goes through it.
 * summary and recent read what was collected. stop keeps the data for later reading, while clear
 * discards it and unbinds the server.
 */
package com.obvalor.zombieapocalypse.diagnostic;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Off-by-default, time-limited and bounded diagnostic tracing. */
public final class ZaTrace {
    public enum Area { RELOAD, MEDIC, SPAWN, STRUCTURE, AI }

    private static MinecraftServer owner;
    private static boolean active;
    private static long expiry;
    private static TraceRing ring = new TraceRing();
    private static final EnumMap<Area, Timing> TIMINGS = new EnumMap<>(Area.class);

    private ZaTrace() {}

    public static void start(MinecraftServer server, int minutes) {
        owner = server;
        ring = new TraceRing();
        TIMINGS.clear();
        // Expiry in game ticks at 20 per second, with minutes clamped to 1..30; e.g. 5 minutes
        // adds 6000 ticks.
        expiry = server.m_129783_().m_46467_() + 20L * 60L * Math.max(1, Math.min(30, minutes));
        active = true;
    }

    public static void stop() { active = false; }

    public static void clear() {
        stop();
        ring = new TraceRing();
        TIMINGS.clear();
        owner = null;
    }

    public static boolean active(ServerLevel level) {
        // Levels of any server other than the one passed to start are never traced.
        if (!active || level == null || level.m_7654_() != owner) {
            return false;
        }
        if (owner.m_129783_().m_46467_() >= expiry) {
            active = false;
            return false;
        }
        return true;
    }

    public static void event(ServerLevel level, Area area, String reason, BlockPos position) {
        if (!active(level)) {
            return;
        }
        BlockPos pos = position == null ? BlockPos.f_121853_ : position;
        // The tick comes from the owner's level returned by m_129783_, not from the event's own
        // level, so events in all dimensions share one clock.
        ring.add(owner.m_129783_().m_46467_(), level.m_46472_().m_135782_().toString(),
                area.name().toLowerCase(Locale.ROOT), reason, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public static long beginTiming(ServerLevel level) {
        // Times only on every 20th game tick of the level; 0 means not sampled and makes endTiming
        // do nothing.
        return active(level) && level.m_46467_() % 20L == 0L ? System.nanoTime() : 0L;
    }

    public static void endTiming(ServerLevel level, Area area, long started) {
        if (started == 0L || !active(level)) {
            return;
        }
        TIMINGS.computeIfAbsent(area, unused -> new Timing()).add(System.nanoTime() - started);
    }

    public static List<String> summary(MinecraftServer server) {
        boolean enabled = owner == server && active(server.m_129783_());
        List<String> lines = new ArrayList<>();
        lines.add("ZA trace: " + (enabled ? "ON" : "OFF") + " remaining="
                + (enabled ? Math.max(0L, (expiry - server.m_129783_().m_46467_()) / 20L) + "s" : "0s")
                + " seen=" + ring.seen() + " samples=" + ring.eventCount() + "/" + TraceRing.MAX_EVENTS);
        lines.addAll(ring.counts(10));
        for (Map.Entry<Area, Timing> entry : TIMINGS.entrySet()) {
            lines.add(entry.getValue().describe(entry.getKey()));
        }
        // Only the header line means there were no counted keys and no timings.
        if (lines.size() == 1) {
            lines.add("No data. Enable tracing, then reproduce the problem.");
        }
        return lines;
    }

    public static List<String> recent(int n) { return ring.recent(n); }

    /** Records a synthetic event for the given area. */
    public static void inject(ServerLevel level, Area area, BlockPos pos) {
        event(level, area, "synthetic_test_reason", pos);
    }

    private static final class Timing {
        /**
         * Accumulated samples for one area; describe reports average and maximum in milliseconds,
         * with the count floored at 1 so the average never divides by zero.
         */
        long count;
        long totalNanos;
        long maxNanos;

        void add(long nanos) {
            count++;
            totalNanos += Math.max(0L, nanos);
            maxNanos = Math.max(maxNanos, nanos);
        }

        String describe(Area area) {
            return String.format(Locale.ROOT, "%s samples=%d avg=%.3fms max=%.3fms", area, count,
                    (double) totalNanos / Math.max(1L, count) / 1_000_000.0D,
                    (double) maxNanos / 1_000_000.0D);
        }
    }
}
