/*
 * Keeps one cached snapshot per server, holding the average tick time, the global infected count
 * and the tick-based state, refreshed by tick no more often than a configured interval. Level and
 * global queries combine that cached tick state with a population state, and the domain variants
 * add the profiler's pressure for one subsystem. The result drives cadence multipliers and scaled
 * budgets. With adaptive performance disabled, the tick and profiler parts stay NORMAL but the
 * population part still applies.
 */
package com.obvalor.zombieapocalypse.performance;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.InfectedPopulationTracker;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Samples measured server-tick pressure at a configurable interval and caches the result per server.
 */
public final class PerformanceGovernor {
    /**
     * Weak keys let a server's entry disappear once nothing else references that server. Every
     * access locks this map because WeakHashMap is not synchronized.
     */
    private static final Map<MinecraftServer, ServerSnapshot> SNAPSHOTS = new WeakHashMap<>();

    private PerformanceGovernor() {
    }

    public static void tick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // The configured interval is never allowed below 10.
        int interval = Math.max(10, ApocalypseConfig.VALUES.performanceSampleIntervalTicks.get());
        int tick = server.m_129921_();
        synchronized (SNAPSHOTS) {
            ServerSnapshot previous = SNAPSHOTS.get(server);
            // Resampling is skipped until at least interval has passed since the stored
            // sampleTick, and the first call for a server always samples.
            if (previous != null && tick - previous.sampleTick() < interval) {
                return;
            }
            double averageMs = Math.max(0.0d, server.m_129903_());
            AdaptiveLoadPolicy.State tickState = ApocalypseConfig.VALUES.adaptivePerformanceEnabled.get()
                    ? AdaptiveLoadPolicy.tickState(averageMs, thresholds())
                    : AdaptiveLoadPolicy.State.NORMAL;
            SNAPSHOTS.put(server, new ServerSnapshot(
                    averageMs,
                    InfectedPopulationTracker.globalCount(),
                    tickState,
                    tick
            ));
        }
    }

    public static AdaptiveLoadPolicy.State state(ServerLevel level) {
        if (level == null) {
            return AdaptiveLoadPolicy.State.NORMAL;
        }
        // Per-level state pairs the cached tick state with this level's own infected count, read
        // live from the tracker rather than from the snapshot.
        ServerSnapshot snapshot = snapshot(level.m_7654_());
        AdaptiveLoadPolicy.State population = AdaptiveLoadPolicy.populationState(
                InfectedPopulationTracker.levelCount(level.m_46472_())
        );
        return AdaptiveLoadPolicy.max(snapshot.tickState(), population);
    }

    public static AdaptiveLoadPolicy.State globalState(MinecraftServer server) {
        if (server == null) {
            return AdaptiveLoadPolicy.State.NORMAL;
        }
        ServerSnapshot snapshot = snapshot(server);
        // Global state uses the infected count captured at sampling time, so it reflects the last
        // sample rather than the current count.
        AdaptiveLoadPolicy.State population = AdaptiveLoadPolicy.populationState(snapshot.globalInfected());
        return AdaptiveLoadPolicy.max(snapshot.tickState(), population);
    }

    public static int cadenceMultiplier(ServerLevel level) {
        return state(level).cadenceMultiplier();
    }

    public static int cadenceMultiplier(ServerLevel level, AdaptiveSubsystemPolicy.Domain domain) {
        return domainState(level, domain).cadenceMultiplier();
    }

    public static int globalCadenceMultiplier(MinecraftServer server) {
        return globalState(server).cadenceMultiplier();
    }

    public static int globalCadenceMultiplier(MinecraftServer server, AdaptiveSubsystemPolicy.Domain domain) {
        return globalDomainState(server, domain).cadenceMultiplier();
    }

    public static int effectiveBudget(ServerLevel level, int baseBudget) {
        return AdaptiveLoadPolicy.scaledBudget(baseBudget, state(level));
    }

    public static int effectiveBudget(
            ServerLevel level,
            int baseBudget,
            AdaptiveSubsystemPolicy.Domain domain
    ) {
        return AdaptiveLoadPolicy.scaledBudget(baseBudget, domainState(level, domain));
    }

    public static int effectiveGlobalBudget(MinecraftServer server, int baseBudget) {
        return AdaptiveLoadPolicy.scaledBudget(baseBudget, globalState(server));
    }

    public static int effectiveGlobalBudget(
            MinecraftServer server,
            int baseBudget,
            AdaptiveSubsystemPolicy.Domain domain
    ) {
        return AdaptiveLoadPolicy.scaledBudget(baseBudget, globalDomainState(server, domain));
    }

    public static AdaptiveLoadPolicy.State domainState(
            ServerLevel level,
            AdaptiveSubsystemPolicy.Domain domain
    ) {
        if (level == null) {
            return AdaptiveLoadPolicy.State.NORMAL;
        }
        // The domain state is never milder than the level state; for example, a BUSY level with a
        // STRESSED profiler gives STRESSED.
        return AdaptiveSubsystemPolicy.combine(state(level), profilerState(domain));
    }

    public static AdaptiveLoadPolicy.State globalDomainState(
            MinecraftServer server,
            AdaptiveSubsystemPolicy.Domain domain
    ) {
        if (server == null) {
            return AdaptiveLoadPolicy.State.NORMAL;
        }
        return AdaptiveSubsystemPolicy.combine(globalState(server), profilerState(domain));
    }

    private static AdaptiveLoadPolicy.State profilerState(AdaptiveSubsystemPolicy.Domain domain) {
        // A null domain or disabled adaptive performance means profiler pressure never escalates
        // anything.
        if (domain == null || !ApocalypseConfig.VALUES.adaptivePerformanceEnabled.get()) {
            return AdaptiveLoadPolicy.State.NORMAL;
        }
        return PerformanceProfiler.domainPressure(domain);
    }

    public static ServerSnapshot snapshot(MinecraftServer server) {
        if (server == null) {
            // With no server, an all-zero snapshot at NORMAL is returned.
            return new ServerSnapshot(0.0d, 0, AdaptiveLoadPolicy.State.NORMAL, 0);
        }
        synchronized (SNAPSHOTS) {
            ServerSnapshot snapshot = SNAPSHOTS.get(server);
            if (snapshot != null) {
                return snapshot;
            }
        }
        // Without a cached entry, a fresh snapshot is built outside the lock and returned but not
        // stored, so each call before the first sampling tick recomputes it.
        double averageMs = Math.max(0.0d, server.m_129903_());
        AdaptiveLoadPolicy.State tickState = ApocalypseConfig.VALUES.adaptivePerformanceEnabled.get()
                ? AdaptiveLoadPolicy.tickState(averageMs, thresholds())
                : AdaptiveLoadPolicy.State.NORMAL;
        return new ServerSnapshot(averageMs, InfectedPopulationTracker.globalCount(), tickState, server.m_129921_());
    }

    public static void clearAll() {
        synchronized (SNAPSHOTS) {
            // After clearing, the next tick for each server resamples immediately because no
            // previous entry exists.
            SNAPSHOTS.clear();
        }
    }

    private static AdaptiveLoadPolicy.Thresholds thresholds() {
        double busy = ApocalypseConfig.VALUES.performanceBusyTickMs.get();
        // Each higher threshold is raised to at least the one below it, so misordered config
        // values still pass the ascending check in Thresholds instead of throwing.
        double stressed = Math.max(busy, ApocalypseConfig.VALUES.performanceStressedTickMs.get());
        double emergency = Math.max(stressed, ApocalypseConfig.VALUES.performanceEmergencyTickMs.get());
        return new AdaptiveLoadPolicy.Thresholds(busy, stressed, emergency);
    }

    /**
     * sampleTick holds the value that tick compares against to space out resampling.
     */
    public record ServerSnapshot(
            double averageTickMs,
            int globalInfected,
            AdaptiveLoadPolicy.State tickState,
            int sampleTick
    ) {
    }
}
