/*
 * Describes one thing a mob saw, with every field normalised when the record is built so that
 * consumers get bounded values.
 */
package com.obvalor.zombieapocalypse.visual;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

public record VisualStimulus(
        BlockPos position, Type type, double salience, int memoryTicks, @Nullable UUID targetId) {

    public VisualStimulus {
        position = Objects.requireNonNull(position, "position").m_7949_();
        type = Objects.requireNonNull(type, "type");
        // NaN or infinite salience becomes 0, and finite values are clamped to 0..1000. Memory is
        // clamped to 1..6000 ticks.
        salience = Double.isFinite(salience) ? Math.max(0.0D, Math.min(1000.0D, salience)) : 0.0D;
        memoryTicks = Math.max(1, Math.min(20 * 300, memoryTicks));
        if (type == Type.LIGHT) targetId = null;
    }

    public @Nullable UUID targetId() {
        return targetId;
    }

    public enum Type {
        SURVIVOR, MOVEMENT, LIGHT
    }
}
