/*
 * Keeps a ring buffer of at most MAX_SAMPLES health readings, accepting a new one only when at
 * least SAMPLE_INTERVAL_TICKS have passed since the previous one, and once full each new reading
 * overwrites the oldest. record checks and inserts a reading, snapshot folds the current window
 * into an average, the worst tick time and the peak heap, and recent copies out the newest
 * readings oldest first. A tick lower than the last accepted one starts a new session through
 * reset, which also restarts the uptime origin and the lifetime sample count.
 */
package com.obvalor.zombieapocalypse.stability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fixed summary of recent server health samples. It stores no player
 * identifiers and the buffer size cannot grow with session length.
 */
public final class SessionStabilityHistory {
    public static final int SAMPLE_INTERVAL_TICKS = 20 * 60;   // one minute
    public static final int MAX_SAMPLES = 180;                 // three hours

    /**
     * Live readings sit at logical positions 0 to size - 1, stored at index (first + position) %
     * MAX_SAMPLES, so the window wraps around the array end.
     */
    private final Reading[] buffer = new Reading[MAX_SAMPLES];
    private int first;
    private int size;
    /**
     * -1 means no reading has been accepted since construction or reset, and each use of these two
     * ticks checks for it first.
     */
    private long sessionStartTick = -1L;
    private long lastSampleTick = -1L;
    private long totalSamples;

    public boolean record(long tick, double averageTickMs, long usedHeapBytes,
                          long maxHeapBytes, int onlinePlayers, int loadedInfected) {
        if (tick < 0L || !Double.isFinite(averageTickMs) || averageTickMs < 0.0
                || usedHeapBytes < 0L || maxHeapBytes < 0L) {
            return false;
        }
        // A backwards tick is treated as a new session, and the old window is dropped first so the
        // interval check below cannot reject every reading until the old tick is passed again.
        if (lastSampleTick >= 0L && tick < lastSampleTick) reset();
        if (lastSampleTick >= 0L && tick - lastSampleTick < SAMPLE_INTERVAL_TICKS) return false;
        if (sessionStartTick < 0L) sessionStartTick = tick;
        Reading reading = new Reading(tick, averageTickMs, usedHeapBytes, maxHeapBytes,
                Math.max(0, onlinePlayers), Math.max(0, loadedInfected));
        // Example with a full buffer and first = 5: (5 + 180) % 180 = 5, so the oldest slot is
        // overwritten and first moves to 6.
        int next = (first + size) % MAX_SAMPLES;
        if (size == MAX_SAMPLES) {
            next = first;
            first = (first + 1) % MAX_SAMPLES;
        } else {
            size++;
        }
        buffer[next] = reading;
        lastSampleTick = tick;
        // The count stops at Long.MAX_VALUE instead of wrapping negative.
        if (totalSamples < Long.MAX_VALUE) totalSamples++;
        return true;
    }

    public Snapshot snapshot(long currentTick) {
        if (size == 0) {
            // An empty window reports zero counts and null readings, which Snapshot.hasSamples
            // detects.
            return new Snapshot(0, 0L, 0L, null, null, 0.0, 0.0, 0L);
        }
        double sum = 0.0;
        double worst = 0.0;
        long peakHeap = 0L;
        for (int i = 0; i < size; i++) {
            Reading reading = buffer[(first + i) % MAX_SAMPLES];
            sum += reading.averageTickMs();
            worst = Math.max(worst, reading.averageTickMs());
            peakHeap = Math.max(peakHeap, reading.usedHeapBytes());
        }
        // Uptime runs from the first accepted tick to the later of the caller's tick and the last
        // sample, and is floored at zero.
        long uptime = Math.max(0L, Math.max(currentTick, lastSampleTick) - sessionStartTick);
        return new Snapshot(size, totalSamples, uptime, buffer[first],
                buffer[(first + size - 1) % MAX_SAMPLES], sum / size, worst, peakHeap);
    }

    public List<Reading> recent(int limit) {
        // Clamps limit to 0..size, so a negative limit gives an empty list; with size 10 and limit
        // 3 the loop reads positions 7 to 9, oldest first.
        int count = Math.max(0, Math.min(size, limit));
        ArrayList<Reading> result = new ArrayList<>(count);
        for (int i = size - count; i < size; i++) {
            result.add(buffer[(first + i) % MAX_SAMPLES]);
        }
        return List.copyOf(result);
    }

    public void reset() {
        Arrays.fill(buffer, null);
        first = 0;
        size = 0;
        sessionStartTick = -1L;
        lastSampleTick = -1L;
        totalSamples = 0L;
    }

    public record Reading(long tick, double averageTickMs, long usedHeapBytes,
                          long maxHeapBytes, int onlinePlayers, int loadedInfected) {}

    public record Snapshot(int samplesInWindow, long totalSamples, long uptimeTicks,
                           Reading oldest, Reading newest, double windowAverageTickMs,
                           double worstAverageTickMs, long peakHeapBytes) {
        public boolean hasSamples() { return newest != null; }

        /**
         * Newest minus oldest used heap in the window: zero when empty, negative when usage fell.
         */
        public long heapChangeBytes() {
            return oldest == null || newest == null
                    ? 0L : newest.usedHeapBytes() - oldest.usedHeapBytes();
        }
    }
}
