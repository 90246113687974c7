/*
 * Tests the structure selector's request on one server shared by the class. Before each test the
 * player holds the selector, faces north and waits out its cooldown. request then sends the packet
 * through ModNetwork and captures the text printed back. The outcome is checked through
 * StructurePopulationSavedData, looking up jobs by origin for size and spawn count, and through
 * HumanNpcEntity positions after population passes. The world persists between tests, so the
 * refusal test compares site counts before and after rather than expecting a fixed number.
 */
package com.obvalor.zombieapocalypse.structure.test;

import com.obvalor.zombieapocalypse.StandInWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.network.ModNetwork;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationSavedData;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The structure selector's request on the server: the operator, id and size checks, and what the placed copy holds. */
class StructureTestPlacerTest {
    private static Main main;
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        main = Main.start("--dir=" + Files.createTempDirectory("za-placer"));
        level = main.server().m_129783_();
        player = main.player();
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    /** Each request starts with the selector in hand, past its cooldown, facing north (no rotation). */
    @BeforeEach
    void holdSelector() {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TEST_STRUCTURE_SELECTOR.get()));
        // A yaw of 180 is the north facing that places templates without rotation.
        player.m_146922_(180.0F);
        while (player.m_36335_().m_41519_(ModItems.TEST_STRUCTURE_SELECTOR.get())) main.tick();
    }

    @Test
    void theMedicalCampIsPlacedAheadAndItsSurvivorsTakeTheirBeds() {
        // Either the translated name or the raw id is accepted in the reply.
        String said = request("za_camp_03_medical");
        assertTrue(said.contains("Camp Medical") || said.contains("za_camp_03_medical"), said);
        // 32 x 26 facing north from 0,64,0: centred 25 blocks ahead, sunk 3 blocks.
        StructurePopulationSavedData.Job job = jobAt(-16, 61, -38);
        assertEquals(32, job.width());
        assertEquals(26, job.depth());

        tickCycle();
        // After one pass, no survivor has spawned because the camp has no beds yet.
        assertEquals(0, job(job).spawned(), "survivors wait for the camp's beds");

        // Four bed heads, 4 blocks apart along x, are placed on the floor 3 above the job origin.
        int[][] heads = {{6, 8}, {10, 8}, {14, 8}, {18, 8}};
        for (int[] head : heads)
            level.m_7731_(new BlockPos(job.x() + head[0], job.y() + 3, job.z() + head[1]),
                    Blocks.RED_BED.m_49966_().setValue(BedBlock.f_49440_, BedPart.HEAD), 3);
        tickCycle();
        // After the next pass, one survivor spawns for each bed.
        assertEquals(4, job(job).spawned());
        // The search box is exactly the job's footprint, from its origin out by width, height and
        // depth.
        List<HumanNpcEntity> survivors = level.m_6443_(HumanNpcEntity.class,
                new AABB(job.x(), job.y(), job.z(), job.x() + job.width(), job.y() + job.height(), job.z() + job.depth()), e -> true);
        assertEquals(4, survivors.size());
        for (int[] head : heads) {
            BlockPos bed = new BlockPos(job.x() + head[0], job.y() + 3, job.z() + head[1]);
            // Each bed needs at least one survivor whose m_20275_ to the bed block's centre is at
            // most 4.
            assertTrue(survivors.stream().anyMatch(npc -> npc.m_20275_(bed.m_123341_() + 0.5, bed.m_123342_(), bed.m_123343_() + 0.5) <= 4.0),
                    "a survivor next to the bed at " + bed);
        }
    }

    @Test
    void aTemplateOfAnotherSizeThanTheCatalogsIsRefused() {
        // Puts a 32 by 22 by 27 template under the catalog entry's templateId, a size the test
        // expects not to match the catalog.
        level.m_215082_().m_230407_(new StructureTestCatalog.Entry("za_pharmacy_abandoned_v2", StructureTestCatalog.Category.ABANDONED, 0, 0, 0).templateId())
                .orElseThrow().m_163802_(level, new BlockPos(0, 64, 0), new Vec3i(32, 22, 27), false, Blocks.AIR);
        // The site count taken before the request lets the check ignore sites left by other tests.
        int sites = StructurePopulationSavedData.get(level).allSites().size();
        String said = request("za_pharmacy_abandoned_v2");
        // Either the translation key or its translated text is accepted.
        assertTrue(said.contains("test_structure.invalid") || said.contains("Invalid"), said);
        assertEquals(sites, StructurePopulationSavedData.get(level).allSites().size());
    }

    @Test
    void withoutTheSelectorInHandOrForAnUnknownIdTheRequestIsDenied() {
        String unknown = request("za_not_in_catalog");
        // The hand is emptied, so this request for a catalogued id can only be denied because the
        // selector is missing.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        String empty = request("za_camp_01_roadside");
        for (String said : List.of(unknown, empty))
            assertTrue(said.contains("test_structure.denied") || said.contains("Denied"), said);
    }

    /** Sends the selector's packet as the client screen does and returns what the player was told. */
    private static String request(String id) {
        // printed captures what is output while the request runs and returns it as text.
        return StandInWorld.printed(() -> ModNetwork.requestTestStructure(id));
    }

    /** Ticks to the next population pass, which comes every 20 ticks. */
    private static void tickCycle() {
        // Always ticks at least once, then stops on the next multiple of 20.
        do main.tick(); while (level.m_46467_() % 20L != 0L);
    }

    private static StructurePopulationSavedData.Job jobAt(int x, int y, int z) {
        // Takes the first job with exactly this origin and fails the test if there is none.
        return StructurePopulationSavedData.get(level).allSites().stream().map(e -> e.getValue())
                .filter(job -> job.x() == x && job.y() == y && job.z() == z).findFirst().orElseThrow();
    }

    private static StructurePopulationSavedData.Job job(StructurePopulationSavedData.Job placed) {
        // Looks the job up again by origin, so values such as spawned come from the ledger as it
        // is now.
        return jobAt(placed.x(), placed.y(), placed.z());
    }
}
