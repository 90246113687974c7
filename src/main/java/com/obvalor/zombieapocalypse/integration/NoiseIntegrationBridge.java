/*
 * Functional interface for reporting a noise at a block position in a server level, with
 * intensity, range and an optional source UUID.
 */
package com.obvalor.zombieapocalypse.integration;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface NoiseIntegrationBridge {
    void emitExternalNoise(ServerLevel level, BlockPos position, float intensity, double range, @Nullable UUID source);
}
