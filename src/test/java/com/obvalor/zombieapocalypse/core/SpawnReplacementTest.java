/*
 * Checks how vanilla zombies are replaced, both from natural night spawning and from a zombie
 * spawner, under the zaReplaceVanillaZombies game rule. Each test gets its own server and
 * temporary directory, so the rule always starts at its default. The tests tick the server in
 * batches and then check either a count of entities or the id stored in the spawner. The spawner
 * test builds the SpawnData tag itself, and spawnedId reads back the same nested path, SpawnData,
 * then entity, then id.
 */
package com.obvalor.zombieapocalypse.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vanilla zombies the host makes, from the night's natural spawning and from spawners, as the game rules decide. */
class SpawnReplacementTest {
    @TempDir Path dir;
    private Main main;
    private ServerLevel level;

    @BeforeEach
    void start() throws Exception {
        main = Main.start("--dir=" + dir);
        level = main.server().m_129783_();
    }

    @AfterEach
    void stop() {
        main.stop();
    }

    /**
     * Counts the entities in the level whose type is exactly the vanilla zombie type.
     */
    private long vanillaZombies() {
        return level.entityList().stream().filter(e -> e.m_6095_() == EntityType.ZOMBIE).count();
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) main.tick();
    }

    @Test
    void naturalVanillaZombiesAreSuppressedUntilTheRuleIsOff() {
        main.console("/time set night");
        tick(200);
        // With the rule at its default, 200 ticks of night produce no vanilla zombies.
        assertEquals(0L, vanillaZombies());

        main.console("/gamerule zaReplaceVanillaZombies false");
        tick(200);
        // The same 200 ticks produce vanilla zombies once the rule is turned off.
        assertTrue(vanillaZombies() > 0L);
    }

    @Test
    void zombieSpawnerBecomesAWalkerSpawnerAndComesBackWhenTheRuleIsOff() {
        BlockPos pos = new BlockPos(5, 64, 5);
        // A spawner block is placed first, so that a spawner block entity exists at this position.
        level.setBlockAndUpdate(pos, Blocks.f_50085_.m_49966_());
        BaseSpawner spawner = ((SpawnerBlockEntity) level.m_7702_(pos)).m_59801_();
        CompoundTag entity = new CompoundTag();
        // The tag is built with the nesting SpawnData, then entity, then id, and it is loaded into
        // the spawner below. spawnedId reads that same path back.
        entity.m_128359_("id", SpawnerMobIdRule.VANILLA_ZOMBIE);
        CompoundTag spawnData = new CompoundTag();
        spawnData.m_128365_("entity", entity);
        CompoundTag definition = new CompoundTag();
        definition.m_128365_("SpawnData", spawnData);
        spawner.m_151328_(level, pos, definition);

        tick(101);
        // After 101 ticks with the rule on, the stored id has been changed to the walker.
        assertEquals(SpawnerMobIdRule.WALKER, spawnedId(spawner));

        // Here the rule is set directly on the server's game rules rather than through a console
        // command.
        main.server().m_129900_().getRule(ApocalypseGameRules.REPLACE_VANILLA_ZOMBIES).set(false);
        tick(101);
        // After another 101 ticks with the rule off, the stored id is the vanilla zombie again.
        assertEquals(SpawnerMobIdRule.VANILLA_ZOMBIE, spawnedId(spawner));
    }

    private static String spawnedId(BaseSpawner spawner) {
        // The spawner is saved into a new tag, and the id is read back from SpawnData, then
        // entity, then id.
        return spawner.m_186381_(new CompoundTag()).m_128469_("SpawnData").m_128469_("entity").m_128461_("id");
    }
}
