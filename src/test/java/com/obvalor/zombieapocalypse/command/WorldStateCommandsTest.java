/*
 * Checks world-state admin commands on one server shared by the class, reading the results back
 * through the saved-data managers at a single spawn position. The tests share that server, so the
 * infestation, population and horde state that one test leaves behind is there for the next. The
 * infestation value at SPAWN is set by two tests. The horde test changes a static config value and
 * restores it in a finally block.
 */
package com.obvalor.zombieapocalypse.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.InfestationStage;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WorldStateCommandsTest {
    /**
     * The commands act on the player's region, and reading the data at this position measures that
     * same region.
     */
    private static final BlockPos SPAWN = new BlockPos(0, 64, 0);
    private static Main main;
    private static ServerLevel level;

    @BeforeAll
    static void start() {
        main = ServerConsole.start();
        // The level is fetched once and used both for data lookups and for hotspot snapshots.
        level = main.server().m_129783_();
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    @Test
    void infestationIsSetAndAdjustedInThePlayersRegion() {
        assertTrue(ServerConsole.run(main, "/apocalypse infestation set 40").contains("set to 40.0/100"));
        // Starting from 40, adding -15 gives 25. The command accepts a negative amount here.
        assertTrue(ServerConsole.run(main, "/apocalypse infestation add -15").contains("-> 25.0/100"));
        assertEquals(25.0, RegionalInfestationSavedData.get(level).get(level, SPAWN), 1e-6);
    }

    @Test
    void aHotspotStageIsReachedByPlacingInfestationJustAboveItsThreshold() {
        ServerConsole.run(main, "/apocalypse hotspot set overrun");
        // Setting a hotspot stage places the infestation exactly 1.0 above that stage's threshold.
        assertEquals(ApocalypseConfig.VALUES.hotspotOverrunThreshold.get() + 1.0, RegionalInfestationSavedData.get(level).get(level, SPAWN), 1e-6);
        assertEquals(InfestationStage.OVERRUN, InfestationHotspotManager.snapshot(level, SPAWN).stage());
    }

    @Test
    void populationSetStopsAtTheRegionsCapacity() {
        RegionalPopulationSavedData data = RegionalPopulationSavedData.get(level);
        // The capacity is read first, so the test can ask for 50 more than the region can hold.
        double capacity = data.snapshot(level, SPAWN).capacity();
        ServerConsole.run(main, "/apocalypse population set " + (capacity + 50));
        // The reserve stops at the capacity rather than at capacity + 50.
        assertEquals(capacity, data.snapshot(level, SPAWN).reserve(), 1e-6);
    }

    @Test
    void aHordeSizeMultiplierBelowOneStillSeedsARoamingHorde() {
        // The multiplier is static config shared with other tests, so the old value is saved here
        // and put back in the finally block.
        double size = ApocalypseConfig.VALUES.hordeSizeMultiplier.get();
        ApocalypseConfig.VALUES.hordeSizeMultiplier.set(0.5D);
        try {
            // With a multiplier of 0.5, the forced horde is still scheduled.
            assertTrue(ServerConsole.run(main, "/apocalypse forcehorde").contains("Migration horde scheduled."));
        } finally {
            ApocalypseConfig.VALUES.hordeSizeMultiplier.set(size);
        }
    }

    @Test
    void aCreatedHordeIsListedWithItsPopulation() {
        assertTrue(ServerConsole.run(main, "/apocalypse horde create 30").contains("pop=30"));
        // The listing shows the created population as abstractPop.
        assertTrue(ServerConsole.run(main, "/apocalypse horde list").contains("abstractPop=30"));
    }
}
