/*
 * Exercises small-structure natural generation on one server shared by the class. Each test picks
 * a generation cell and gets its candidate centre from
 * SmallStructureNaturalGeneration.candidateChunk. It sets up loaded chunks, blocks,
 * large-structure work or the player's position, then ticks to the next 20-tick pass. The outcome
 * is read from SmallStructurePlacementSavedData and StructurePopulationSavedData. Each test uses
 * its own cell, because the world and both ledgers persist across tests.
 */
package com.obvalor.zombieapocalypse.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.structure.population.StructurePopulationSavedData;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Small natural generation: which candidate site a cell gets, and when the placement policies refuse or defer it. */
class SmallStructureSiteChoiceTest {
    private static Main main;
    private static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        main = Main.start("--dir=" + Files.createTempDirectory("za-struct"));
        level = main.server().m_129783_();
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    @Test
    void aCellWhoseSiteIsLoadedGetsItsTemplateCentredOnTheCandidate() {
        int[] centre = centre(1, 0);
        // Loads an 11 by 11 chunk square around the centre so the whole site can be placed in this
        // pass.
        loadAround(centre, 5);
        attempt();
        assertTrue(ledger().wasProcessed(SmallStructureNaturalGeneration.cellKey(1, 0)));
        assertTrue(siteCentredOn(centre[0], centre[1]));
    }

    @Test
    void aBuiltUpCentreSendsTheSiteToTheNextCandidate() {
        int[] centre = centre(1, -1);
        loadAround(centre, 5);
        // A plank at the candidate centre at y 63 is expected to move the site 24 blocks east to
        // the next candidate.
        level.m_7731_(new BlockPos(centre[0], 63, centre[1]), Blocks.f_50705_.m_49966_(), 3);
        attempt();
        assertFalse(siteCentredOn(centre[0], centre[1]));
        assertTrue(siteCentredOn(centre[0] + 24, centre[1]));
    }

    @Test
    void aCellWhoseEverySiteOverlapsALargeStructureIsRecordedAsRefused() {
        int[] centre = centre(1, 1);
        // Records a large placement as begun, with its corner 24 and 20 blocks before the
        // candidate centre, before any chunks load.
        LargeStructurePlacementSavedData.get(level).begin(new LargeStructurePlacementSavedData.Work(-1L,
                new ResourceLocation("za_remaster", "za_police_station_large_abandoned_v2"), centre[0] - 24, 61, centre[1] - 20, 48, 32, 40, 0));
        loadAround(centre, 5);
        attempt();
        // The cell is marked processed even though the next check finds no site, which is how a
        // refusal is recorded.
        assertTrue(ledger().wasProcessed(SmallStructureNaturalGeneration.cellKey(1, 1)));
        // No small site may have been placed anywhere within 96 blocks of the centre.
        assertFalse(ledger().hasPlacedNear(centre[0], centre[1], 96));
    }

    @Test
    void aPlayerNearTheSiteDefersItUntilTheyMoveAway() {
        int[] centre = centre(0, 0);
        long cell = SmallStructureNaturalGeneration.cellKey(0, 0);
        main.console("goto " + centre[0] + " 64 " + centre[1]);
        attempt();
        // A player standing on the centre defers the cell, so it is not yet processed.
        assertFalse(ledger().wasProcessed(cell));
        // Standing diagonally 56 blocks off keeps every footprint loaded and the centre more than 72 blocks away.
        main.console("goto " + (centre[0] - 56) + " 64 " + (centre[1] - 56));
        // Up to 200 passes, stopping at the first that processes the cell; 56 blocks off on each
        // axis puts the player about 79 blocks from the centre.
        for (int i = 0; i < 200 && !ledger().wasProcessed(cell); i++) attempt();
        assertTrue(siteCentredOn(centre[0], centre[1]));
    }

    private static int[] centre(int cellX, int cellZ) {
        int[] chunk = SmallStructureNaturalGeneration.candidateChunk(level.m_7328_(), cellX, cellZ);
        // Chunk coordinates times 16 plus 8 give the chunk's middle block; for example, chunk 5,-3
        // gives 88,-40.
        return new int[]{chunk[0] * 16 + 8, chunk[1] * 16 + 8};
    }

    /** Loads the chunks around a block as another chunk loader would, posting their load events. */
    private static void loadAround(int[] block, int radius) {
        // >> 4 floors for negatives too, so block -1 maps to chunk -1.
        int cx = block[0] >> 4, cz = block[1] >> 4;
        // The load event is posted only when loadChunk returns true.
        for (int x = cx - radius; x <= cx + radius; x++) for (int z = cz - radius; z <= cz + radius; z++)
            if (level.loadChunk(x, z)) MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level, level.getChunk(x, z)));
    }

    /** Ticks to the next generation pass, which comes every 20 ticks. */
    private static void attempt() {
        // The do-while always ticks first, so calling it on a multiple of 20 still advances to the
        // next one.
        do main.tick(); while (level.m_46467_() % 20L != 0L);
    }

    private static SmallStructurePlacementSavedData ledger() {
        return SmallStructurePlacementSavedData.get(level);
    }

    /** Whether a placed site, handed to population, has its footprint centred on the block. */
    private static boolean siteCentredOn(int x, int z) {
        List<Map.Entry<Long, StructurePopulationSavedData.Job>> sites = StructurePopulationSavedData.get(level).allSites();
        // The centre uses integer division, so a job at x 80 with width 31 is centred on 95.
        return sites.stream().map(Map.Entry::getValue)
                .anyMatch(job -> job.x() + job.width() / 2 == x && job.z() + job.depth() / 2 == z);
    }
}
