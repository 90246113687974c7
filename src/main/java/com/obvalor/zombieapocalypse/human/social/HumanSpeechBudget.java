/*
 * Rate-limits speech starts for each dimension with a window holding the current second (the
 * m_46467_ value divided by 20) and a usage count. tryAcquire grants a start while the count is
 * below the configured maximum, and a maximum of zero or less blocks all speech. Both methods
 * synchronize on the class to guard the shared static map, and clear drops every window.
 */
package com.obvalor.zombieapocalypse.human.social;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Per-dimension limit on speech starts per game second, bounded by config. */
public final class HumanSpeechBudget {
    private static final Map<ResourceKey<Level>, Window> WINDOWS = new HashMap<>();

    private HumanSpeechBudget() {}

    public static synchronized boolean tryAcquire(ServerLevel level) {
        int max = ApocalypseConfig.VALUES.humanSpeechMaxStartsPerSecond.get();
        if (max <= 0) return false;
        long second = level.m_46467_() / 20L;
        Window window = WINDOWS.computeIfAbsent(level.m_46472_(), ignored -> new Window(second, 0));
        // Any change of second, forward or backward, starts a fresh count.
        if (window.second != second) {
            window.second = second;
            window.used = 0;
        }
        if (window.used >= max) return false;
        ++window.used;
        return true;
    }

    public static synchronized void clear() {
        WINDOWS.clear();
    }

    private static final class Window {
        private long second;
        private int used;

        private Window(long second, int used) {
            this.second = second;
            this.used = used;
        }
    }
}
