/*
 * Runs whole-server scenarios for sieges and fortifications. Each test starts its own server in a
 * new temporary directory and stops it at the end. The scenarios are a horde against a plank ring,
 * a reinforced plank surviving a restart in the same directory, and the mob griefing rule blocking
 * a brute. standingWallBlocks both builds the ring and counts what stands, so the count right
 * after building is the baseline that later counts are compared to.
 */
package com.obvalor.zombieapocalypse.siege;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.breach.InfectedObstacleBreaker;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.fortification.FortificationManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class ShelterSiegeTest {
    private static final int RADIUS = 8;

    /** A plank ring 8 blocks out, three high, with a window in every other block of its middle row. */
    private static int standingWallBlocks(ServerLevel level, boolean build) {
        // If every placement holds, a full build counts 64 ring columns times the 2 full rows plus
        // 32 middle-row blocks, which is 160.
        int standing = 0;
        for (int x = -RADIUS; x <= RADIUS; x++) for (int z = -RADIUS; z <= RADIUS; z++) {
            // Skips every column whose x and z are both inside the ring, leaving only the square's
            // edge.
            if (Math.abs(x) != RADIUS && Math.abs(z) != RADIUS) continue;
            for (int y = 64; y <= 66; y++) {
                // floorMod keeps negative sums correct: x -8 and z -7 give -15, which floorMod
                // turns into 1, a window; plain % would give -1 and leave no window on that side.
                if (y == 65 && Math.floorMod(x + z, 2) == 1) continue;
                BlockPos pos = new BlockPos(x, y, z);
                if (build) level.setBlockAndUpdate(pos, Blocks.f_50705_.m_49966_());
                // Counting after placing makes the building call return what actually stands, not
                // what was requested.
                if (level.m_8055_(pos).m_60713_(Blocks.f_50705_)) standing++;
            }
        }
        return standing;
    }

    @Test
    void aHordeBesiegesAWalledPlayerAndBreaksTheWall() throws Exception {
        Main main = Main.start("--dir=" + Files.createTempDirectory("za-siege"));
        ServerLevel level = main.server().m_129783_();
        // Heavy infected (brutes from apocalypse level 5) are the ones that break planks.
        ApocalypseConfig.VALUES.bruteSpawnChance.set(0.5D);
        // No armed survivor group wanders in to shoot the horde apart before it reaches the wall.
        ApocalypseConfig.VALUES.humanEncountersEnabled.set(false);
        main.console("/apocalypse setlevel 5");
        int built = standingWallBlocks(level, true);
        main.console("/apocalypse horde create 24");
        boolean siege = false;
        // The loop runs at most 8000 ticks and stops early once SIEGE has been seen and a block
        // has fallen. Because of short-circuiting, the wall is only recounted after SIEGE.
        for (int tick = 1; tick <= 8000 && !(siege && standingWallBlocks(level, false) < built); tick++) {
            main.tick();
            // Every 10 ticks it reads the printed horde list. Once SIEGE has been seen, it stays
            // recorded through the |=.
            if (tick % 10 == 0) siege |= StandInWorld.printed(() -> main.console("/apocalypse horde list")).contains("siege=SIEGE");
        }
        assertTrue(siege, "the horde never reached SIEGE");
        assertTrue(standingWallBlocks(level, false) < built, "no wall block fell");
        main.stop();
    }

    @Test
    void aReinforcedPlankIsStillReinforcedAfterARestart() throws Exception {
        Path dir = Files.createTempDirectory("za-restart");
        BlockPos plank = new BlockPos(3, 64, 3);
        Main main = Main.start("--dir=" + dir);
        main.console("use minecraft:oak_planks 3 63 3");
        main.console("use zombieapocalypse:barricade_kit 3 64 3");
        // The tier is confirmed before stopping, so the check after restart shows that it
        // persisted.
        assertEquals(1, FortificationManager.snapshot(main.server().m_129783_(), plank).tier());
        main.stop();

        // The second server opens the same directory as the first.
        Main restarted = Main.start("--dir=" + dir);
        ServerLevel level = restarted.server().m_129783_();
        // The plank is checked first, so the tier check is made on the same block and not on a
        // replacement.
        assertTrue(level.m_8055_(plank).m_60713_(Blocks.f_50705_));
        assertEquals(1, FortificationManager.snapshot(level, plank).tier());
        restarted.stop();
    }

    @Test
    void withMobGriefingOffABruteMayNeitherBreakNorBreachAPlank() throws Exception {
        Main main = Main.start("--dir=" + Files.createTempDirectory("za-griefing"));
        ServerLevel level = main.server().m_129783_();
        BlockPos plank = new BlockPos(2, 64, 0);
        // Using the planks against 2,63,0 is expected to leave the plank at 2,64,0.
        main.console("use minecraft:oak_planks 2 63 0");
        main.console("/apocalypse spawn brute 1");
        // Takes the first brute found in the box. get(0) fails the test if none spawned.
        BruteEntity brute = level.m_6443_(BruteEntity.class, new AABB(-16, 60, -16, 16, 80, 16), e -> true).get(0);
        // 0.5, 64, 0.5 is two blocks west of the plank's block.
        brute.m_6034_(0.5D, 64.0D, 0.5D);
        // With the rule still on, breaking is allowed, so the refusal below comes from the rule
        // alone.
        assertTrue(InfectedObstacleBreaker.evaluate(level, brute, plank, InfectedObstacleBreaker.Profile.BRUTE, false).allowed());
        main.server().m_129900_().getRule(GameRules.MOB_GRIEFING).set(false);
        assertEquals("mob_griefing_disabled",
                InfectedObstacleBreaker.evaluate(level, brute, plank, InfectedObstacleBreaker.Profile.BRUTE, false).reason());
        // BreachBlockPolicy must report the same reason as the obstacle breaker.
        assertEquals("mob_griefing_disabled", BreachBlockPolicy.evaluate(level, brute, plank).reason());
        main.stop();
    }
}
