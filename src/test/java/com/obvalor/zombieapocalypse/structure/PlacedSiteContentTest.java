/*
 * Starts a server and sends the player near the candidate site of generation cell -1,-1. It then
 * waits for a pharmacy there to be placed and populated and checks three saved-data views of that
 * site. StructurePopulationSavedData supplies the job's origin, size, goal and key, and
 * StructureSiteSavedData and RegionalInfestationSavedData are then read at that origin. Each wait
 * ticks until its condition holds rather than for a fixed count, and finally stops the server even
 * when an assertion fails.
 */
package com.obvalor.zombieapocalypse.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationSavedData;
import com.obvalor.zombieapocalypse.structure.infestation.StructureSiteSavedData;
import com.obvalor.zombieapocalypse.structure.infestation.StructureSiteState;
import com.obvalor.zombieapocalypse.structure.population.StructureOccupantIdentity;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationSavedData;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** What a naturally placed abandoned site holds once the player walks up to it: infestation, occupants, threat state. */
class PlacedSiteContentTest {
    private static final ResourceLocation PHARMACY = new ResourceLocation("zombieapocalypse", "za_pharmacy_abandoned_v2");

    @Test
    void aPharmacyPlacedNearThePlayerIsInfestedAndFilledWithItsInfected() throws Exception {
        Main main = Main.start("--dir=" + Files.createTempDirectory("za-site"));
        try {
            ServerLevel level = main.server().m_129783_();
            // This is the candidate chunk of cell -1,-1; adding 8 to each chunk coordinate times
            // 16 gives the block at the chunk's middle.
            int[] chunk = SmallStructureNaturalGeneration.candidateChunk(level.m_7328_(), -1, -1);
            int x = chunk[0] * 16 + 8, z = chunk[1] * 16 + 8;
            // The player goes 52 blocks before the centre on each axis, rounded down to a chunk
            // edge; for example, x -200 gives floorDiv(-252, 16) = -16, which is -256.
            main.console("goto " + Math.floorDiv(x - 52, 16) * 16 + " 64 " + Math.floorDiv(z - 52, 16) * 16);
            // The do-while ticks at least once and then until a site exists.
            do main.tick(); while (StructurePopulationSavedData.get(level).allSites().isEmpty());

            // The first site is taken as the pharmacy, which the next assertions confirm.
            Map.Entry<Long, StructurePopulationSavedData.Job> site = StructurePopulationSavedData.get(level).allSites().get(0);
            StructurePopulationSavedData.Job job = site.getValue();
            BlockPos origin = new BlockPos(job.x(), job.y(), job.z());
            assertEquals(PHARMACY, job.profile());
            assertEquals(PHARMACY, StructureSiteSavedData.get(level).snapshot(origin).orElseThrow().definitionId());
            // The commercial_medium profile puts 6 pressure on the site's region when it is placed.
            assertEquals(6.0, RegionalInfestationSavedData.get(level).get(level, origin), 1e-6);

            while (!StructurePopulationSavedData.get(level).allSites().get(0).getValue().done()) main.tick();
            // Occupants are the entities whose persistent data under SITE_KEY equals this site's
            // ledger key.
            List<Entity> occupants = level.entityList().stream()
                    .filter(e -> e.getPersistentData().m_128454_(StructureOccupantIdentity.SITE_KEY) == site.getKey()).toList();
            // The occupant count must equal the job's goal once the job reports done.
            assertEquals(StructurePopulationSavedData.get(level).allSites().get(0).getValue().goal(), occupants.size());
            for (Entity occupant : occupants) {
                assertTrue(occupant instanceof AbstractInfected);
                // The profile's ground floor is 3 above the sunk origin, inside the footprint's one-block margin.
                assertEquals(job.y() + 3, (int) Math.floor(occupant.m_20186_()));
                // The bounds are strict, so for a job at x 100 with width 20 an occupant must be
                // between 101 and 119.
                assertTrue(occupant.m_20185_() > job.x() + 1 && occupant.m_20185_() < job.x() + job.width() - 1);
                assertTrue(occupant.m_20189_() > job.z() + 1 && occupant.m_20189_() < job.z() + job.depth() - 1);
            }

            // Ticks at least once, and until the game time is a multiple of 100, before reading
            // the site state.
            do main.tick(); while (level.m_46467_() % 100L != 0L);
            assertEquals(StructureSiteState.OCCUPIED, StructureSiteSavedData.get(level).snapshot(origin).orElseThrow().state());
        } finally {
            main.stop();
        }
    }
}
