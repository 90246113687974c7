/*
 * Static entry points that route a noise to the per-level NoiseManager. emit runs both the local
 * queue path and the strategic path, then notifies DiscoveryManager; emitLocal and emitStrategic
 * each run only one path.
 */
package com.obvalor.zombieapocalypse.noise;

import com.obvalor.zombieapocalypse.discovery.DiscoveryManager;

import net.minecraft.server.level.ServerLevel;

public final class NoiseApi {
    private NoiseApi() {}

    public static void emit(ServerLevel level, NoiseEvent event) {
        NoiseManager.get(level).emit(level, event);
        DiscoveryManager.onMeaningfulNoise(level, event);
    }

    public static void emitLocal(ServerLevel level, NoiseEvent event) {
        NoiseManager.get(level).emitLocal(level, event);
    }

    public static void emitStrategic(ServerLevel level, NoiseEvent event, double weight) {
        NoiseManager.get(level).emitStrategic(level, event, weight);
    }
}
