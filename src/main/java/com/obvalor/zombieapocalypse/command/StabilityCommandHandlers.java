/*
 * Chat commands that show and reset the session stability history kept by SessionStabilityMonitor.
 * The summary reports the newest reading alongside window aggregates, recent prints one line per
 * stored reading, and reset empties the history. Every handler returns 1, even when there is
 * nothing to show, so an empty history still counts as a successful command.
 */
package com.obvalor.zombieapocalypse.command;

import com.obvalor.zombieapocalypse.stability.SessionStabilityHistory;
import com.obvalor.zombieapocalypse.stability.SessionStabilityMonitor;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

final class StabilityCommandHandlers {
    private StabilityCommandHandlers() {}

    static int summary(CommandSourceStack source) {
        SessionStabilityHistory.Snapshot snapshot = SessionStabilityMonitor.snapshot(source.m_81377_());
        // newest() is only read once hasSamples() is true, so the summary never touches an empty
        // snapshot.
        if (!snapshot.hasSamples()) {
            source.m_288197_(() -> Component.m_237113_("Session stability: waiting for first sample."), false);
            return 1;
        }
        SessionStabilityHistory.Reading latest = snapshot.newest();
        // Uptime is converted at 1200 ticks per minute, so 36000 ticks prints 30.0 min. The "/180"
        // is literal text in the format, not a value read from the snapshot. Locale.ROOT keeps '.'
        // as the decimal separator whatever the server locale is.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Session stability: uptime=%.1f min | window=%d/180 samples (1/min), total=%d | tick=%.2f ms, window avg=%.2f ms, worst=%.2f ms",
                snapshot.uptimeTicks() / 1200.0D, snapshot.samplesInWindow(),
                snapshot.totalSamples(), latest.averageTickMs(), snapshot.windowAverageTickMs(), snapshot.worstAverageTickMs())), false);
        // %+ always prints a sign on the window delta, so heap growth shows as +12.5 and shrinkage
        // as -3.0.
        source.m_288197_(() -> Component.m_237113_(String.format(Locale.ROOT,
                "Memory (JVM heap): latest=%.1f MiB, peak=%.1f MiB, window delta=%+.1f MiB, VM max=%.1f MiB | players=%d infected=%d",
                mib(latest.usedHeapBytes()), mib(snapshot.peakHeapBytes()), mib(snapshot.heapChangeBytes()),
                mib(latest.maxHeapBytes()), latest.onlinePlayers(), latest.loadedInfected())), false);
        source.m_288197_(() -> Component.m_237113_("Note: heap fluctuation is normal after GC; these snapshots alone cannot prove a memory leak. Use /apocalypse stability recent 5."), false);
        return 1;
    }

    static int recent(CommandSourceStack source, int requestedCount) {
        // requestedCount is passed through unchanged; how many readings come back, and in what
        // order, is decided by the monitor.
        List<SessionStabilityHistory.Reading> recent = SessionStabilityMonitor.recent(requestedCount);
        if (recent.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("Session stability: no samples yet."), false);
            return 1;
        }
        for (SessionStabilityHistory.Reading reading : recent) {
            // The line is formatted before the lambda is built, so the lambda captures a finished,
            // effectively final string.
            String line = String.format(Locale.ROOT,
                    "tick=%d avg=%.2fms heap=%.1f/%.1fMiB players=%d infected=%d",
                    reading.tick(), reading.averageTickMs(), mib(reading.usedHeapBytes()),
                    mib(reading.maxHeapBytes()), reading.onlinePlayers(), reading.loadedInfected());
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    static int reset(CommandSourceStack source) {
        SessionStabilityMonitor.clear();
        source.m_288197_(() -> Component.m_237113_("Session stability history cleared. No gameplay, save or profiler data modified."), false);
        return 1;
    }

    /**
     * Divides by 1048576 in floating point, so 536870912 bytes gives 512.0.
     */
    private static double mib(long bytes) {
        return bytes / (1024.0D * 1024.0D);
    }
}
