/*
 * Checks two admin commands for infected on separate fresh servers. One test spawns runners near
 * the player and clears them again. The other sets a manual apocalypse level and hands control
 * back to automatic progression.
 */
package com.obvalor.zombieapocalypse.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class InfectedCommandsTest {
    @Test
    void spawnedRunnersStandAroundThePlayerUntilCleared() {
        Main main = ServerConsole.start();
        ServerLevel level = main.server().m_129783_();
        // Both the spawn count and the clear count use the player's box grown by 8 blocks, which
        // matches the clear radius typed below.
        AABB around = main.player().m_20191_().m_82400_(8.0D);
        assertTrue(ServerConsole.run(main, "/apocalypse spawn runner 3").contains("QA spawn: 3/3 runners"));
        assertEquals(3, level.m_6443_(RunnerEntity.class, around, e -> true).size());
        // The number removed equals the number spawned, so only those three were in range.
        assertTrue(ServerConsole.run(main, "/apocalypse clearinfected 8").contains("Removed 3 custom infected (within 8 blocks)"));
        // One tick runs before the recount, so the count happens after the server has processed
        // the removal.
        main.tick();
        // The recount uses the broader AbstractInfected class, so no infected of any kind may
        // remain in the box.
        assertEquals(0, level.m_6443_(AbstractInfected.class, around, e -> true).size());
        main.stop();
    }

    @Test
    void aManualLevelHoldsUntilAutoIsTyped() {
        Main main = ServerConsole.start();
        ServerConsole.run(main, "/apocalypse setlevel 4");
        assertTrue(ServerConsole.run(main, "/apocalypse status").contains("level 4 "));
        assertTrue(ServerConsole.run(main, "/apocalypse setlevel auto").contains("automatic progression restored"));
        // The loop uses <=, so with an interval of N it runs N + 1 ticks, which lets at least one
        // full director interval pass after auto is restored.
        for (int i = 0; i <= ApocalypseConfig.VALUES.directorTickInterval.get(); i++) main.tick();
        // The trailing space in "level 0 " keeps the check from matching a longer number such as
        // 10.
        assertTrue(ServerConsole.run(main, "/apocalypse status").contains("level 0 "));
        main.stop();
    }
}
