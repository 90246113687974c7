/*
 * Caps custom path requests per level per tick. tryAcquire counts every call, grants while the
 * tick's used count is below the governor's effective budget and denies the rest. Per-tick
 * counters reset once the level's m_46467_ value changes, while running totals accumulate until
 * clearAll drops the state. debugSnapshot reports both, and all access goes through the STATES
 * monitor.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;

/** Central tick budget for expensive path requests issued by custom infected AI. */
public final class PathRequestBudget {
    private static final Map<ServerLevel, State> STATES = new WeakHashMap<>();

    private PathRequestBudget() {}

    public static boolean tryAcquire(AbstractInfected infected) {
        // Outside a ServerLevel, or with a configured limit of zero or less, requests are granted
        // and not counted.
        if (!(infected.m_9236_() instanceof ServerLevel level)) return true;
        int configured = ApocalypseConfig.VALUES.customPathRequestsPerTick.get();
        if (configured <= 0) return true;
        int max = PerformanceGovernor.effectiveBudget(
                level, configured,
                com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy.Domain.INFECTED_AI);

        long tick = level.m_46467_();
        synchronized (STATES) {
            State state = STATES.computeIfAbsent(level, ignored -> new State());
            rollTick(state, tick);
            state.requested++;
            state.totalRequested++;
            // With max 4, the first four calls in a tick are granted and the fifth onward are
            // denied.
            if (state.used >= max) {
                state.denied++;
                state.totalDenied++;
                return false;
            }

            state.used++;
            state.totalGranted++;
            return true;
        }
    }

    public static DebugSnapshot debugSnapshot(ServerLevel level) {
        synchronized (STATES) {
            State state = STATES.get(level);
            if (state == null) return new DebugSnapshot(0, 0, 0, 0L, 0L, 0L);
            // State left from an earlier tick means no calls yet this tick, so per-tick counts
            // read as zero without rolling the state.
            if (state.tick != level.m_46467_()) {
                return new DebugSnapshot(0, 0, 0, state.totalRequested,
                        state.totalGranted, state.totalDenied);
            }
            return new DebugSnapshot(state.requested, state.used, state.denied,
                    state.totalRequested, state.totalGranted, state.totalDenied);
        }
    }

    public static void clearAll() {
        synchronized (STATES) {
            STATES.clear();
        }
    }

    private static void rollTick(State state, long tick) {
        if (state.tick == tick) return;
        state.tick = tick;
        state.requested = 0;
        state.used = 0;
        state.denied = 0;
    }

    private static final class State {
        /**
         * Long.MIN_VALUE ensures the first rollTick resets the counters.
         */
        long tick = Long.MIN_VALUE;
        int requested;
        int used;
        int denied;
        long totalRequested;
        long totalGranted;
        long totalDenied;
    }

    public record DebugSnapshot(
            int requestedThisTick,
            int usedThisTick,
            int deniedThisTick,
            long totalRequested,
            long totalGranted,
            long totalDenied) {}
}
