/*
 * Starts an infected's pathfinding toward a block, using sidestep waypoints when a direct route is
 * refused. The number of waypoints comes from the configured pathFallbackAttempts. Every path
 * request first draws from PathRequestBudget, and a denied draw yields DEFERRED rather than
 * FAILED.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import net.minecraft.core.BlockPos;

public final class NavigationAssist {
    public enum Result {
        STARTED,
        FAILED,
        DEFERRED
    }

    private NavigationAssist() {
    }

    /**
     * With preferDetour, detours run first and the direct request follows only if they fail.
     * Otherwise the direct request runs first and detours follow its failure. Zero attempts skips
     * detours.
     */
    public static Result move(AbstractInfected infected, BlockPos target, double speed, boolean preferDetour, int bonusRadius) {
        int attempts = ApocalypseConfig.VALUES.pathFallbackAttempts.get();
        if (preferDetour && attempts > 0) {
            Result detour = tryDetours(infected, target, speed, attempts, bonusRadius);
            if (detour != Result.FAILED) {
                return detour;
            }
        }
        if (!PathRequestBudget.tryAcquire(infected)) {
            return Result.DEFERRED;
        }
        // Aims at the block's horizontal centre (+0.5 on x and z) and keeps its y.
        if (infected.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, speed)) {
            return Result.STARTED;
        }
        if (!preferDetour && attempts > 0) {
            return tryDetours(infected, target, speed, attempts, bonusRadius);
        }
        return Result.FAILED;
    }

    // Tries intermediate points to either side of the direct line, alternating sides per attempt
    private static Result tryDetours(AbstractInfected infected, BlockPos target, double speed, int attempts, int bonusRadius) {
        double vx = target.m_123341_() + 0.5D - infected.m_20185_();
        double vz = target.m_123343_() + 0.5D - infected.m_20189_();
        double length = Math.sqrt(vx * vx + vz * vz);
        // Within 0.001 horizontally, forward and lateral axes are both zero, so every waypoint
        // lands on the entity's own x and z.
        double forwardX = length > 0.001D ? vx / length : 0.0D;
        double forwardZ = length > 0.001D ? vz / length : 0.0D;
        double lateralX = -forwardZ;
        double lateralZ = forwardX;
        // Mixing the UUID halves gives each entity a fixed preferred side from bit 0.
        long bits = infected.m_20148_().getMostSignificantBits() ^ Long.rotateLeft(infected.m_20148_().getLeastSignificantBits(), 17);
        double preferredSide = (bits & 1L) == 0L ? 1.0D : -1.0D;
        double verticalDelta = target.m_123342_() + 0.5D - infected.m_20186_();
        // Only a height gap of at least 0.75 moves the first waypoint one block up or down.
        double verticalStep = Math.abs(verticalDelta) >= 0.75D ? Math.signum(verticalDelta) : 0.0D;
        boolean budgetDenied = false;

        for (int i = 0; i < attempts; i++) {
            if (!PathRequestBudget.tryAcquire(infected)) {
                budgetDenied = true;
                break;
            }
            // Even attempts use the preferred side and odd ones the other, so each pair shares a
            // band.
            double sideSign = (i & 1) == 0 ? preferredSide : -preferredSide;
            int band = i / 2;
            // Example with bonusRadius 2, attempt 3 (band 1) and a length of 20: side = min(6,
            // 1.5+1.3+1.5) = 4.3, and forward = min(6.5, max(1.75, 4)) = 4.
            double sideDistance = Math.min(6.0D, 1.5D + bonusRadius * 0.65D + band * 1.5D);
            double forward = Math.min(5.5D + band, Math.max(1.75D, length * 0.20D));
            long mixed = bits ^ Long.rotateLeft((i + 1) * 0x9E3779B97F4A7C15L, 9);
            // floorMod maps the bits to 0..999, giving an offset of about -0.35..0.35 that differs
            // per attempt and per entity.
            double jitter = ((Math.floorMod(mixed, 1000L) / 999.0D) - 0.5D) * 0.70D;
            double x = infected.m_20185_() + forwardX * forward + lateralX * (sideSign * sideDistance + jitter);
            double z = infected.m_20189_() + forwardZ * forward + lateralZ * (sideSign * sideDistance + jitter);
            double y = (i == 0 && verticalStep != 0.0D) ? infected.m_20186_() + verticalStep : infected.m_20186_();
            if (infected.m_21573_().m_26519_(x, y, z, speed)) {
                return Result.STARTED;
            }
        }
        // DEFERRED means the budget ran out before any waypoint worked.
        return budgetDenied ? Result.DEFERRED : Result.FAILED;
    }
}
