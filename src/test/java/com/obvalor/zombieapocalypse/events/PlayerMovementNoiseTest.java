/*
 * Moves the player through console commands on a fresh server per test and reads NoiseManager's
 * debug snapshot to see which noises were processed. Each test calls process itself before reading
 * the snapshot, so the counts cover everything queued up to then. The wall test builds a stone
 * wall, spawns a walker behind it and watches the walker's investigation source.
 */
package com.obvalor.zombieapocalypse.events;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.noise.NoiseManager;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The noise a player makes moving about, and a walker behind a wall, out of sight, drawn by it. */
class PlayerMovementNoiseTest {
    @TempDir Path dir;
    private Main main;
    private ServerLevel level;
    private NoiseManager noise;

    @BeforeEach
    void start() throws Exception {
        main = Main.start("--dir=" + dir);
        level = main.server().m_129783_();
        noise = NoiseManager.get(level);
        // Two ticks run before every test so its first readings come from a server that has
        // already ticked.
        tick(2);
    }

    @AfterEach
    void stop() {
        main.stop();
    }

    @Test
    void walkingMakesFootstepsWhileSneakingIsSilent() {
        main.console("walk 8.5 64 0.5");
        tick(30);
        noise.process(level);
        assertEquals(NoiseEvent.Source.FOOTSTEP, noise.debugSnapshot().lastSource());
        // The total after the first walk is the baseline: the sneaking walk back must leave it
        // unchanged.
        long processed = noise.debugSnapshot().totalProcessed();

        main.console("sneak");
        main.console("walk 0.5 64 0.5");
        tick(80);
        noise.process(level);

        assertEquals(processed, noise.debugSnapshot().totalProcessed());
    }

    @Test
    void sprintingPastAWalkerBehindAWallDrawsIt() {
        WalkerEntity walker = walkerBehindWall();
        main.console("sprint");
        main.console("walk 9 64 3.5");
        // The walker is held where it stood, behind the wall, so it cannot wander off before the sprint reaches it.
        for (int i = 0; i < 100 && walker.investigationSource() != NoiseEvent.Source.PLAYER_ACTIVITY; i++) {
            // 3.5, 64, 6.5 is on the far side of the wall at z 5 from the player's path, which
            // ends at z 3.5.
            walker.m_6034_(3.5D, 64.0D, 6.5D);
            tick(1);
        }

        assertEquals(NoiseEvent.Source.PLAYER_ACTIVITY, walker.investigationSource(),
                () -> "walker at " + walker.m_20182_() + ", target " + walker.m_5448_() + ", investigating " + walker.investigationTarget());
    }

    @Test
    void aJumpMakesJumpNoise() {
        noise.process(level);
        long processed = noise.debugSnapshot().totalProcessed();

        main.console("jump");
        tick(2);
        noise.process(level);

        // One jump adds exactly one processed noise within two ticks, and that noise is a JUMP.
        assertEquals(processed + 1, noise.debugSnapshot().totalProcessed());
        assertEquals(NoiseEvent.Source.JUMP, noise.debugSnapshot().lastSource());
    }

    private WalkerEntity walkerBehindWall() {
        // The wall runs from x -6 to 12 at z 5, four blocks high from y 64 to 67.
        for (int x = -6; x <= 12; x++) {
            for (int y = 64; y <= 67; y++) level.setBlockAndUpdate(new BlockPos(x, y, 5), Blocks.f_50069_.m_49966_());
        }
        // The egg is used at 3, 63, 6 behind the wall, and the box from 0, 60, 5 to 6, 70, 9 takes
        // the first walker found there.
        main.console("use zombieapocalypse:walker_spawn_egg 3 63 6");
        return level.m_45976_(WalkerEntity.class, new AABB(0, 60, 5, 6, 70, 9)).get(0);
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) main.tick();
    }
}
