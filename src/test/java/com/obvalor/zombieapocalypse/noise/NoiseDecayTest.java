/*
 * Checks NoiseManager's timing rules on a fresh world for each test, with the game clock set by
 * hand from tick 1000. The tests cover hotspot decay per process pass, forgetting after the
 * configured memory, folding of closely spaced footsteps, and a full reset when the clock goes
 * back. Every value is read through debugSnapshot, so the order of clock changes and emitLocal and
 * process calls in each test is what produces the result.
 */
package com.obvalor.zombieapocalypse.noise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NoiseDecayTest {
    /**
     * The start is well above zero so a test can move the clock back 500 ticks without going
     * negative.
     */
    private static final long START = 1_000L;

    @TempDir
    Path dir;
    private ServerLevel level;
    private NoiseManager noise;

    @BeforeEach
    void openWorld() {
        level = StandInWorld.server(dir).m_129783_();
        level.setGameTime(START);
        noise = NoiseManager.get(level);
    }

    private static NoiseEvent gunshot(BlockPos pos) {
        // Intensity 1 at radius 36 leaves a hotspot of strength exactly 1.
        return new NoiseEvent(pos, 1.0F, 36.0D, NoiseEvent.Source.GUNSHOT, 20, 0, null);
    }

    private static NoiseEvent footstep(BlockPos pos) {
        return new NoiseEvent(pos, 0.5F, 8.0D, NoiseEvent.Source.FOOTSTEP, 20, 0, null);
    }

    @Test
    void aHotspotWeakensByEightPercentEachPass() {
        noise.emitLocal(level, gunshot(new BlockPos(0, 64, 0)));
        assertEquals(1.0D, noise.debugSnapshot().strongestHotspot(), 1.0E-9);

        // Each process pass multiplies strength by 0.92, so 1 becomes 0.92 and then 0.8464.
        noise.process(level);
        assertEquals(0.92D, noise.debugSnapshot().strongestHotspot(), 1.0E-9);
        noise.process(level);
        assertEquals(0.92D * 0.92D, noise.debugSnapshot().strongestHotspot(), 1.0E-9);
    }

    @Test
    void aHotspotIsForgottenOnceItsMemoryRunsOut() {
        noise.emitLocal(level, gunshot(new BlockPos(0, 64, 0)));
        // The configured memory is in seconds; multiplying by 20 gives ticks.
        long memory = ApocalypseConfig.VALUES.noiseHotspotMemorySeconds.get() * 20L;

        // The boundary is inclusive: at exactly memory ticks of age the hotspot remains, and one
        // tick later it is gone.
        level.setGameTime(START + memory);
        noise.process(level);
        assertEquals(1, noise.debugSnapshot().hotspots());

        level.setGameTime(START + memory + 1L);
        noise.process(level);
        assertEquals(0, noise.debugSnapshot().hotspots());
    }

    @Test
    void aSteadyStreamOfFootstepsFoldsIntoOneNoiseUntilItPauses() {
        // Four footsteps 25 ticks and 2 blocks apart are expected to stay one queued noise, with
        // the last three counted as coalesced.
        for (int step = 0; step < 4; step++) {
            level.setGameTime(START + step * 25L);
            noise.emitLocal(level, footstep(new BlockPos(step * 2, 64, 0)));
        }
        assertEquals(1, noise.debugSnapshot().queued());
        assertEquals(3L, noise.debugSnapshot().totalCoalesced());

        // This step comes 31 ticks after the last one, a longer pause than the 25-tick gaps, so it
        // must start a second queued noise.
        level.setGameTime(START + 3 * 25L + 31L);
        noise.emitLocal(level, footstep(new BlockPos(6, 64, 0)));
        assertEquals(2, noise.debugSnapshot().queued());
    }

    @Test
    void turningTheClockBackForgetsEveryNoise() {
        noise.emitLocal(level, gunshot(new BlockPos(0, 64, 0)));

        // Moving the clock 500 ticks before the emit time clears both the queue and the hotspots
        // in one pass.
        level.setGameTime(START - 500L);
        noise.process(level);

        assertEquals(0, noise.debugSnapshot().queued());
        assertEquals(0, noise.debugSnapshot().hotspots());
    }
}
