/*
 * Bounded diagnostic log: add counts every event under its category/reason key and keeps a
 * rate-limited sample of events in a fixed-size queue. counts reports the busiest keys and recent
 * the newest samples, newest first. Every collection is capped, so memory stays bounded however
 * many events arrive, and totals include events the sampler drops.
 */
package com.obvalor.zombieapocalypse.diagnostic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TraceRing {
    public static final int MAX_EVENTS = 96;
    public static final int MAX_KEYS = 96;
    private static final int REPEAT_SAMPLE_TICKS = 40;
    private static final int MAX_SAMPLES_PER_TICK = 8;

    public record Event(long tick, String dimension, String category, String reason,
                        int x, int y, int z) {
        public String brief() {
            return "t=" + tick + " " + dimension + " " + category + "/" + reason
                    + " @" + x + "," + y + "," + z;
        }
    }

    private final ArrayDeque<Event> events = new ArrayDeque<>();
    private final Map<String, Long> totals = new LinkedHashMap<>();
    private final Map<String, Long> lastSample = new HashMap<>();
    private long lastTick = Long.MIN_VALUE;
    private int sampledThisTick;
    private long seen;

    public void add(long tick, String dimension, String category, String reason, int x, int y, int z) {
        if (category == null || reason == null || category.isBlank() || reason.isBlank()) {
            return;
        }
        String key = category + "/" + reason;
        // New keys are admitted while fewer than 95 exist; after that, unseen keys are counted
        // under other/overflow, which becomes the 96th key, so totals never exceeds MAX_KEYS.
        String bucket = totals.containsKey(key) || totals.size() < MAX_KEYS - 1 ? key : "other/overflow";
        totals.merge(bucket, 1L, Long::sum);
        seen++;

        // At most MAX_SAMPLES_PER_TICK samples are kept per tick; the counter resets whenever a
        // different tick value arrives.
        if (lastTick != tick) {
            lastTick = tick;
            sampledThisTick = 0;
        }
        if (sampledThisTick >= MAX_SAMPLES_PER_TICK) {
            return;
        }
        long prev = lastSample.getOrDefault(key, Long.MIN_VALUE);
        // A key is sampled at most once per 40 ticks, e.g. sampled at 100 it is skipped until 140;
        // a tick earlier than the last sample is accepted, so the limit resets if the clock runs
        // backwards.
        if (prev != Long.MIN_VALUE && tick >= prev && tick - prev < REPEAT_SAMPLE_TICKS) {
            return;
        }
        // When the sample map is full and a new key arrives, all sample history is dropped at once
        // instead of evicting one entry.
        if (lastSample.size() >= MAX_KEYS && !lastSample.containsKey(key)) {
            lastSample.clear();
        }
        lastSample.put(key, tick);
        sampledThisTick++;
        if (events.size() == MAX_EVENTS) {
            events.removeFirst();
        }
        events.addLast(new Event(tick, dimension, category, reason, x, y, z));
    }

    public long seen() { return seen; }
    public int eventCount() { return events.size(); }
    public int keyCount() { return totals.size(); }

    /**
     * Keys sorted by descending count, with the limit clamped to 0..20.
     */
    public List<String> counts(int limit) {
        return totals.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()))
                .limit(Math.max(0, Math.min(20, limit)))
                .map(e -> e.getKey() + "=" + e.getValue())
                .toList();
    }

    public List<String> recent(int limit) {
        List<Event> ordered = new ArrayList<>(events);
        int start = Math.max(0, ordered.size() - Math.max(0, Math.min(20, limit)));
        List<String> result = new ArrayList<>();
        for (int i = ordered.size() - 1; i >= start; i--) {
            result.add(ordered.get(i).brief());
        }
        return result;
    }
}
