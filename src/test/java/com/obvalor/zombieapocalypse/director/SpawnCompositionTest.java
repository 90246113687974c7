/*
 * Samples InfectedCompositionSelector many times to check which infected kinds it picks for a
 * given day, stage and origin height. dayOf builds progress data, count rolls the selector ROLLS
 * times and counts one kind, and the tests compare those counts for an early surface origin, an
 * early low origin and a late surface origin, before and after runners are placed nearby.
 */
package com.obvalor.zombieapocalypse.director;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.apocalypse.ApocalypseLevel;
import com.obvalor.zombieapocalypse.apocalypse.ApocalypseSavedData;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnCompositionTest {
    private static final BlockPos SURFACE = new BlockPos(0, 64, 0);
    private static final BlockPos CAVE = new BlockPos(0, 40, 0);
    /**
     * 2,000 rolls make a kind with a small chance very likely to show at least once, which the > 0
     * checks rely on.
     */
    private static final int ROLLS = 2_000;

    @TempDir
    Path dir;
    private ServerLevel level;

    @BeforeEach
    void openWorld() {
        level = StandInWorld.server(dir).m_129783_();
        // SURFACE and CAVE both sit at x 0, z 0, so this one chunk holds both origins.
        level.loadChunk(0, 0);
    }

    private static ApocalypseSavedData dayOf(int day, ApocalypseLevel stage) {
        ApocalypseSavedData data = new ApocalypseSavedData();
        // The data is started at time 0 before the day, stage and other values are written; the
        // fourth value is half the day, so day 30 passes 15.0.
        data.ensureStarted(0L);
        data.updateProgress(day, stage, 0.5D, day / 2.0D, 0);
        return data;
    }

    private int count(ApocalypseSavedData data, BlockPos origin, Class<? extends AbstractInfected> kind) {
        int found = 0;
        for (int i = 0; i < ROLLS; i++) {
            // Each roll passes the same level, data and origin with null and false for the
            // remaining arguments, so only the data and origin vary between tests.
            AbstractInfected infected = InfectedCompositionSelector.create(level, data, true, origin, null, null, false);
            if (kind.isInstance(infected)) found++;
        }
        return found;
    }

    @Test
    void theFirstDaysBringOnlyWalkers() {
        // All 2,000 rolls must be walkers, so a single other kind on day 1 at the surface fails
        // the test.
        assertEquals(ROLLS, count(dayOf(1, ApocalypseLevel.OUTBREAK), SURFACE, WalkerEntity.class));
    }

    @Test
    void aCaveOriginBringsLurkersFromTheFirstDay() {
        // CAVE is 24 blocks below SURFACE with the same day-1 data, so the lower origin alone is
        // what allows a lurker.
        assertTrue(count(dayOf(1, ApocalypseLevel.OUTBREAK), CAVE, LurkerEntity.class) > 0);
    }

    @Test
    void runnersStopOnceTheLocalRunnerCapIsReached() {
        ApocalypseSavedData lateGame = dayOf(30, ApocalypseLevel.APOCALYPSE);
        assertTrue(count(lateGame, SURFACE, RunnerEntity.class) > 0);

        // Places exactly maxLocalRunners runners in a row starting at 10, 64, 10, near the origin,
        // so the cap is met without being passed.
        for (int i = 0; i < ApocalypseConfig.VALUES.maxLocalRunners.get(); i++) {
            RunnerEntity runner = ModEntities.RUNNER.get().m_20615_(level);
            runner.m_6034_(10.0D + i, 64.0D, 10.0D);
            level.m_7967_(runner);
        }
        // With the cap met, not one roll of the same late-game data may give a runner.
        assertEquals(0, count(lateGame, SURFACE, RunnerEntity.class));
    }
}
