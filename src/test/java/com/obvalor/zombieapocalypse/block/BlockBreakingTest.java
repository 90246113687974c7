package com.obvalor.zombieapocalypse.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.fortification.FortificationManager;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.noise.NoiseManager;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Blocks the player breaks: the break event's handlers and the block's loot. */
class BlockBreakingTest {
    @TempDir
    static Path dir;
    private static Main main;
    private static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        // One server serves every test in the class, in the temporary directory JUnit provides.
        main = Main.start("--dir=" + dir);
        level = main.server().m_129783_();
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    @BeforeEach
    void survival() {
        // Runs before every test because the creative-mode test changes the shared player's game
        // mode.
        main.player().setGameMode(false, false);
    }

    @Test
    void eachOreDropsWhatItsItemsImply() {
        // Six ores with the item and count each must drop.
        Map<String, String> drops = Map.of("zinc_ore", "1 zombieapocalypse:raw_zinc", "deepslate_zinc_ore", "1 zombieapocalypse:raw_zinc",
                "bauxite_ore", "1 zombieapocalypse:raw_bauxite", "deepslate_bauxite_ore", "1 zombieapocalypse:raw_bauxite",
                "gunpowder_ore", "2 minecraft:gunpowder", "deepslate_gunpowder_ore", "2 minecraft:gunpowder");
        // Each ore gets its own column, x = -8, -10 and so on, so the unordered Map.of iteration
        // cannot place two ores on one spot.
        int next = -8;
        for (Map.Entry<String, String> ore : drops.entrySet()) {
            int x = next;
            next -= 2;
            main.console("use zombieapocalypse:" + ore.getKey() + " " + x + " 63 -8");
            String printed = StandInWorld.printed(() -> main.console("break " + x + " 64 -8"));
            // The printed report is passed as the failure message, so a mismatch shows what was
            // dropped.
            assertTrue(printed.contains("Broke zombieapocalypse:" + ore.getKey() + " at " + x + ", 64, -8, dropping " + ore.getValue()), printed);
        }
    }

    @Test
    void aFortifiedBlockIsInspectedWhileSneakingAndBreakingItEndsTheFortificationWithNoise() {
        BlockPos planks = new BlockPos(6, 64, -6);
        // The planks land at 64 on top of the block at 63, and the kit is then used on them.
        main.console("use minecraft:oak_planks 6 63 -6");
        main.console("use zombieapocalypse:barricade_kit 6 64 -6");
        // The first "sneak" turns sneaking on for the inspect use; the second turns it off before
        // the break.
        main.console("sneak");
        assertTrue(StandInWorld.printed(() -> main.console("use zombieapocalypse:barricade_kit 6 64 -6")).contains("fortification.inspect["));
        main.console("sneak");
        NoiseManager noise = NoiseManager.get(level);
        // Processing first settles the queue, so the count taken next is the baseline.
        noise.process(level);
        int queued = noise.debugSnapshot().queued();

        main.console("break 6 64 -6");

        assertFalse(FortificationManager.snapshot(level, planks).fortified());
        // Exactly one noise is expected to be queued by the break.
        assertEquals(queued + 1, noise.debugSnapshot().queued());
        noise.process(level);
        assertEquals(NoiseEvent.Source.BLOCK_BREAK, noise.debugSnapshot().lastSource());
    }

    @Test
    void aCreativePlayerBreaksWithoutDrops() {
        // The ore lands at 64, the height broken below.
        main.console("use zombieapocalypse:zinc_ore 10 63 10");
        main.console("/gamemode creative");

        main.console("break 10 64 10");

        assertTrue(level.m_8055_(new BlockPos(10, 64, 10)).m_60795_());
        // Neither the block nor any item entity within one block is expected to remain.
        assertTrue(level.m_45976_(ItemEntity.class, new AABB(new BlockPos(10, 64, 10)).m_82400_(1.0D)).isEmpty());
    }
}
