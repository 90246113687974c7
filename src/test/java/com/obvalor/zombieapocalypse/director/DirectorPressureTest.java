/*
 * Checks DirectorPressurePolicy against a level created in a temporary directory: how its
 * time-pressure factor follows the day clock, and how its candidate selection weighs a badly hurt
 * player. Each test gets a fresh server and level from openWorld, so a clock set by one test never
 * leaks into another.
 */
package com.obvalor.zombieapocalypse.director;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DirectorPressureTest {
    @TempDir
    Path dir;
    private MinecraftServer server;
    private ServerLevel level;

    @BeforeEach
    void openWorld() {
        server = StandInWorld.server(dir);
        level = server.m_129783_();
    }

    /**
     * Sets the level's clock and reads the factor straight back, so each assertion sees only the
     * time it passes in.
     */
    private double pressureAt(long dayTime) {
        level.setDayTime(dayTime);
        return DirectorPressurePolicy.timePressureFactor(level);
    }

    @Test
    void pressurePeaksAtMidnightAndIsLowestByDay() {
        assertEquals(1.50D, pressureAt(18_000L), 1.0E-9);
        assertEquals(1.18D, pressureAt(13_000L), 1.0E-9);
        assertEquals(1.18D, pressureAt(23_000L), 1.0E-9);
        assertEquals(0.82D, pressureAt(12_000L), 1.0E-9);
        assertEquals(0.62D, pressureAt(6_000L), 1.0E-9);
        // Five hundred ticks either side of the day boundary both give 0.90, so the factor treats
        // 23,500 and 500 alike.
        assertEquals(0.90D, pressureAt(23_500L), 1.0E-9);
        assertEquals(0.90D, pressureAt(500L), 1.0E-9);
    }

    @Test
    void laterDaysAndRewoundClocksKeepTheirTimeOfDay() {
        assertEquals(1.50D, pressureAt(5L * 24_000L + 18_000L), 1.0E-9);
        // -6,000 plus one day of 24,000 is 18,000, and the factor must match the midnight value,
        // so a negative clock is read as its time of day rather than taken as is.
        assertEquals(1.50D, pressureAt(-6_000L), 1.0E-9);
    }

    @Test
    void aBadlyHurtPlayerIsChosenLessOftenForPressure() {
        ServerPlayer healthy = StandInWorld.player(server, "Healthy");
        ServerPlayer hurt = StandInWorld.player(server, "Hurt");
        hurt.m_21153_(hurt.m_21233_() * 0.25F);
        // Only the second player is hurt; both are made the same way, so the two differ in health
        // alone.
        List<ServerPlayer> players = List.of(healthy, hurt);

        int hurtPicks = 0;
        int rounds = 4_000;
        for (int i = 0; i < rounds; i++) {
            if (DirectorPressurePolicy.selectPressureCandidate(server, players) == hurt) hurtPicks++;
        }

        double multiplier = ApocalypseConfig.VALUES.directorLowHealthPressureMultiplier.get();
        // With the hurt player weighted by the multiplier and the healthy one by 1, its expected
        // share is m / (1 + m); a multiplier of 0.5, for example, gives 0.5 / 1.5, about 0.333.
        double expected = multiplier / (1.0D + multiplier);
        double share = hurtPicks / (double) rounds;
        // A tolerance of 0.04 over 4,000 draws leaves room for random spread while still catching
        // a weighting that is plainly off.
        assertTrue(Math.abs(share - expected) < 0.04D, "hurt player share " + share + ", expected about " + expected);
    }
}
