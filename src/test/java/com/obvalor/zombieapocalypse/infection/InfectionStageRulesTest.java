/*
 * Opens a world, sets its game time to START, adds a player, then drives InfectionManager by
 * moving the game time and calling tickAll or regressStage. Results are read back through
 * PlayerInfectionData. The tests cover: a stage advancing once its time has passed; time spent
 * under setGameMode(false, true) not counting; regression versus cure; and reading a saved tag
 * that has no stored progress.
 */
package com.obvalor.zombieapocalypse.infection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obvalor.zombieapocalypse.StandInWorld;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InfectionStageRulesTest {
    /**
     * START is nonzero, so a start time that has been kept can be told apart from the 0 a cure
     * writes.
     */
    private static final long START = 1_000L;

    @TempDir
    Path dir;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void openWorld() {
        server = StandInWorld.server(dir);
        level = server.m_129783_();
        level.setGameTime(START);
        player = StandInWorld.player(server, "Bitten");
    }

    @Test
    void aFilledStageAdvancesAndTheNextStageStartsFromZero() {
        InfectionManager.setStage(player, InfectionStage.STAGE_1, false);
        // Moves the clock by twenty times stageDurationTicks(STAGE_1). Even so, exactly one
        // advance is expected, with the new stage's progress at 0.
        level.setGameTime(START + InfectionManager.stageDurationTicks(InfectionStage.STAGE_1) * 20L);

        InfectionManager.tickAll(server);

        PlayerInfectionData data = PlayerInfectionData.read(player);
        assertEquals(InfectionStage.STAGE_2, data.stage());
        assertEquals(0.0D, data.stageProgressTicks(), 1.0E-9);
    }

    @Test
    void harmlessTimeDoesNotCountTowardTheNextStage() {
        InfectionManager.setStage(player, InfectionStage.STAGE_1, false);
        // The first tickAll covers the same twenty-duration jump under this game mode, yet the
        // stage must still be STAGE_1 afterwards.
        player.setGameMode(false, true);
        level.setGameTime(START + InfectionManager.stageDurationTicks(InfectionStage.STAGE_1) * 20L);
        InfectionManager.tickAll(server);

        player.setGameMode(false, false);
        // Only these 100 ticks come after switching back, so the expected progress is exactly
        // 100.0.
        level.setGameTime(level.m_46467_() + 100L);
        InfectionManager.tickAll(server);

        PlayerInfectionData data = PlayerInfectionData.read(player);
        assertEquals(InfectionStage.STAGE_1, data.stage());
        assertEquals(100.0D, data.stageProgressTicks(), 1.0E-9);
    }

    @Test
    void regressionKeepsTheOriginalInfectionWhileACureClearsIt() {
        InfectionManager.setStage(player, InfectionStage.STAGE_1, false);
        InfectionManager.setStage(player, InfectionStage.STAGE_2, false);
        // Regressing at START + 5000 must record 5000 ticks later as the new stage start while
        // keeping START as the infection start.
        level.setGameTime(START + 5_000L);

        InfectionManager.regressStage(player, InfectionStage.STAGE_1, false);
        PlayerInfectionData regressed = PlayerInfectionData.read(player);
        assertEquals(InfectionStage.STAGE_1, regressed.stage());
        assertEquals(START, regressed.infectionStartedGameTime());
        assertEquals(START + 5_000L, regressed.stageStartedGameTime());
        assertEquals(ExposureType.SCRATCH, regressed.originExposure());

        InfectionManager.regressStage(player, InfectionStage.STAGE_0, false);
        PlayerInfectionData cured = PlayerInfectionData.read(player);
        assertEquals(InfectionStage.STAGE_0, cured.stage());
        assertEquals(0L, cured.infectionStartedGameTime());
        assertEquals(ExposureType.NONE, cured.originExposure());
    }

    @Test
    void aSaveWithoutStoredProgressResumesFromTheStageStart() {
        CompoundTag old = new CompoundTag();
        // The tag carries only the keys Stage and StageStarted, stored under
        // zombieapocalypse:infection. The expected progress, 600.0, is the game time 1600 minus
        // the StageStarted value 1000.
        old.m_128405_("Stage", 2);
        old.m_128356_("StageStarted", START);
        player.getPersistentData().m_128365_("zombieapocalypse:infection", old);
        level.setGameTime(START + 600L);

        PlayerInfectionData data = PlayerInfectionData.read(player);

        assertEquals(InfectionStage.STAGE_2, data.stage());
        assertEquals(600.0D, data.stageProgressTicks(), 1.0E-9);
        assertEquals(START, data.infectionStartedGameTime());
        assertEquals(ExposureType.SCRATCH, data.originExposure());
    }
}
