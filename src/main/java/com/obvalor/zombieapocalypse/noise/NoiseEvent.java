/*
 * Immutable description of one noise. The compact constructor rejects a null position or source
 * and clamps every numeric field into a fixed range.
 */
package com.obvalor.zombieapocalypse.noise;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

public record NoiseEvent(BlockPos position, float intensity, double radius, Source source, int durationTicks,
                         int priority, @Nullable UUID emitter) {
    public NoiseEvent {
        position = Objects.requireNonNull(position, "position");
        source = Objects.requireNonNull(source, "source");
        // A non-finite intensity becomes 0, and a finite one is clamped to 0–4, so 6.5 becomes 4.
        // A non-finite radius becomes 1, and a finite one is clamped to 1–512. Duration is clamped
        // to 1–12000 and priority to 0–1000.
        intensity = Float.isFinite(intensity) ? Math.max(0.0F, Math.min(4.0F, intensity)) : 0.0F;
        radius = Double.isFinite(radius) ? Math.max(1.0D, Math.min(512.0D, radius)) : 1.0D;
        durationTicks = Math.max(1, Math.min(12_000, durationTicks));
        priority = Math.max(0, Math.min(1_000, priority));
    }

    public enum Source { GUNSHOT, SUPPRESSED_GUNSHOT, EXPLOSION, SCREAM, MELEE, FOOTSTEP, JUMP, PLAYER_ACTIVITY, BLOCK_BREAK, BLOCK_PLACE, NOISE_MAKER, DEBUG_COMMAND, EXTERNAL }
}
