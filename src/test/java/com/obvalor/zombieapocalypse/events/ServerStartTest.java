/*
 * Ticks a fresh server until a living infected appears within 96 blocks of the player and checks
 * the director's last target, then stops and starts again on the same directory. The saved-data
 * and config files must exist after the stop, and after the restart the level's game time and the
 * saved start time must both match what the first run left.
 */
package com.obvalor.zombieapocalypse.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.apocalypse.ApocalypseSavedData;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The stand-in server started as the README starts it: the director's first infected, then a stop and a restart. */
class ServerStartTest {
    @Test
    void directorSpawnsInfectedNearThePlayerAndSavedDataSurvivesARestart(@TempDir Path dir) throws Exception {
        Main main = Main.start("--dir=" + dir);
        ServerLevel level = main.server().m_129783_();
        List<AbstractInfected> near = List.of();
        int ticks = 0;
        try {
            // 3,600 ticks cap the wait, so a director that never spawns fails the test rather than
            // hanging it.
            while (near.isEmpty() && ticks < 3600) {
                main.tick();
                ticks++;
                near = level.m_6443_(AbstractInfected.class, main.player().m_20191_().m_82400_(96.0D), AbstractInfected::m_6084_);
            }
            assertFalse(near.isEmpty(), "no infected near the player after " + ticks + " ticks");
            assertEquals("Survivor", ZombieDirector.get(main.server()).lastTargetPlayer());
        } finally {
            // Stopping in finally keeps the server from running on after a failed assertion; the
            // files below are checked only after this stop.
            main.stop();
        }
        // Read from the first server after it has stopped, for comparison with the restarted one
        // below.
        long started = ApocalypseSavedData.get(main.server()).startGameTime();
        assertTrue(Files.exists(dir.resolve("world/data/zombieapocalypse_global_state.dat")));
        assertTrue(Files.exists(dir.resolve("world/serverconfig/zombieapocalypse-server.toml")));
        assertTrue(Files.exists(dir.resolve("config/zombieapocalypse-client.toml")));

        Main restarted = Main.start("--dir=" + dir);
        try {
            // Equality with the ticks counted means the restart resumes the saved clock with no
            // ticks added or lost between runs.
            assertEquals(ticks, restarted.server().m_129783_().m_46467_());
            assertEquals(started, ApocalypseSavedData.get(restarted.server()).startGameTime());
        } finally {
            restarted.stop();
        }
    }
}
