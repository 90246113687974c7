package com.obvalor.zombieapocalypse.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.core.ModBlocks;
import com.obvalor.zombieapocalypse.core.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's plants placed, grown and broken in the in-process stand-in server. */
class PlantBlockTest {
    @TempDir
    static Path dir;
    private static Main main;
    private static ServerLevel level;

    @BeforeAll
    static void start() throws Exception {
        main = Main.start("--dir=" + dir);
        level = main.server().m_129783_();
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    @Test
    void cottonSeedsGrowThroughTheAgesAndTheRipeCropDropsFiber() {
        // Seeds used on the block at 63 plant the crop at 64.
        main.console("use zombieapocalypse:cotton_seeds 5 63 5");
        BlockPos crop = new BlockPos(5, 64, 5);
        assertTrue(level.m_8055_(crop).m_60713_(ModBlocks.COTTON_CROP.get()));
        assertEquals(0, level.m_8055_(crop).m_61143_(CropBlock.AGE));

        GameRules.IntegerValue speed = main.server().m_129900_().getRule(GameRules.RANDOM_TICK_SPEED);
        // A very high random tick speed makes each server tick advance the crop many times.
        speed.set(4096);
        // Stops as soon as the crop reaches age 7, or after 200 ticks at most.
        for (int i = 0; i < 200 && level.m_8055_(crop).m_61143_(CropBlock.AGE) < 7; i++) main.tick();
        // The game rule goes back to 3 before the assertion, so a failed growth does not leave the
        // fast rule for the next test.
        speed.set(3);
        assertEquals(7, level.m_8055_(crop).m_61143_(CropBlock.AGE));

        main.console("break 5 64 5");

        assertTrue(level.m_8055_(crop).m_60795_());
        // A ripe crop is expected to drop two cotton fiber and one seed.
        assertEquals(2, dropped(crop, ModItems.COTTON_FIBER.get()));
        assertEquals(1, dropped(crop, ModItems.COTTON_SEEDS.get()));
    }

    @Test
    void aloeVeraStandsOnlyOnTheGroundItsBlockLists() {
        main.console("use zombieapocalypse:aloe_vera 7 63 7");
        // On the world's own ground the aloe is placed.
        assertTrue(level.m_8055_(new BlockPos(7, 64, 7)).m_60713_(ModBlocks.ALOE_VERA.get()));

        main.console("use minecraft:stone 9 63 9");
        // Stone first lands at 64; the aloe is then used on it, aiming for 65.
        main.console("use zombieapocalypse:aloe_vera 9 64 9");
        // Position 65 staying empty shows the aloe refused to stand on stone.
        assertTrue(level.m_8055_(new BlockPos(9, 65, 9)).m_60795_());
    }

    private static int dropped(BlockPos pos, Item item) {
        // Sums stack counts of matching item entities within one block of the position, so split
        // stacks still add up.
        return level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1.0D)).stream()
                .filter(drop -> drop.m_32055_().m_41720_() == item).mapToInt(drop -> drop.m_32055_().m_41613_()).sum();
    }
}
