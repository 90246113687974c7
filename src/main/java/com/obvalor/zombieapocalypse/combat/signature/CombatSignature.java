package com.obvalor.zombieapocalypse.combat.signature;

import java.util.UUID;

import net.minecraft.core.BlockPos;

/** Strategic projection of a firearm combat segment. */
public record CombatSignature(String dimension, UUID shooter, BlockPos position, String gunId,
        CombatSignatureTier tier, int shots, int durationTicks, int maxRpm, boolean fullySuppressed,
        double baseRadius, double strategicRadius, float strategicIntensity, double strategicWeight) {
}
