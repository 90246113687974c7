/*
 * A per-integration circuit breaker for hot paths. Callers check allow() before running guarded
 * code, then report success() or recordFailure(). When consecutive failures reach the threshold
 * the circuit opens, and allow() returns false until reset(). Counters are atomic, and
 * recordFailure and reset are synchronized so that opening and clearing happen as single steps.
 * status() renders the state with "circuit=OPEN" when open, a marker that
 * IntegrationCompatibilityAudit.assess treats as an error.
 */
package com.obvalor.zombieapocalypse.integration;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Small fault containment unit for optional hot paths. Failures are counted rather than
 * spammed, and a guard can open without influencing another integration.
 */
public final class IntegrationRuntimeGuard {
    public record Failure(int consecutiveFailures, long totalFailures, boolean openedNow, boolean circuitOpen, String summary) {
        /**
         * Warns on the first failure of a streak and again at the one that opens the circuit; with
         * threshold 3, failures 1 and 3 warn and failure 2 does not.
         */
        public boolean shouldWarn() { return openedNow || consecutiveFailures == 1; }
    }

    private final String name;
    private final int failureThreshold;
    private final AtomicInteger consecutiveFailures = new AtomicInteger();
    private final AtomicLong totalFailures = new AtomicLong();
    private volatile boolean circuitOpen;
    private volatile String lastFailure = "none";

    public IntegrationRuntimeGuard(String name, int failureThreshold) {
        if (name == null || name.isBlank()) throw new IllegalArgumentException("name");
        if (failureThreshold < 1) throw new IllegalArgumentException("failureThreshold");
        this.name = name;
        this.failureThreshold = failureThreshold;
    }

    public boolean allow() { return !circuitOpen; }
    /**
     * Once open, success no longer clears the streak, so the consecutive count stays at or above
     * the threshold until reset.
     */
    public void success() { if (!circuitOpen) consecutiveFailures.set(0); }

    public synchronized Failure recordFailure(Throwable error) {
        String summary = summarize(error);
        lastFailure = summary;
        long total = totalFailures.incrementAndGet();
        int consecutive = consecutiveFailures.incrementAndGet();
        // openedNow is true for exactly one failure per opening; later failures while open return
        // false while the consecutive count keeps rising.
        boolean openedNow = !circuitOpen && consecutive >= failureThreshold;
        if (openedNow) circuitOpen = true;
        return new Failure(consecutive, total, openedNow, circuitOpen, summary);
    }

    public synchronized void reset() {
        consecutiveFailures.set(0);
        totalFailures.set(0L);
        circuitOpen = false;
        lastFailure = "none";
    }

    public int consecutiveFailures() { return consecutiveFailures.get(); }
    public long totalFailures() { return totalFailures.get(); }
    public boolean circuitOpen() { return circuitOpen; }
    public String lastFailure() { return lastFailure; }
    public int failureThreshold() { return failureThreshold; }

    public String status() {
        return String.format(Locale.ROOT, "%s:circuit=%s,consecutive=%d,total=%d,last=%s",
                name, circuitOpen ? "OPEN" : "closed", consecutiveFailures(), totalFailures(), lastFailure);
    }

    private static String summarize(Throwable error) {
        if (error == null) return "unknown";
        Throwable current = error;
        // Only one level is unwrapped, so a reflective call reports the underlying exception's
        // type rather than InvocationTargetException.
        if (current instanceof InvocationTargetException invocation && invocation.getCause() != null)
            current = invocation.getCause();
        String type = current.getClass().getSimpleName();
        String message = current.getMessage();
        if (message == null || message.isBlank()) return type;
        String normalized = message.replace('\n', ' ').replace('\r', ' ').trim();
        // Messages longer than 96 characters are cut to 96 plus an ellipsis; line breaks were
        // already replaced, so status text stays on one line.
        if (normalized.length() > 96) normalized = normalized.substring(0, 96) + "…";
        return type + ":" + normalized;
    }
}
