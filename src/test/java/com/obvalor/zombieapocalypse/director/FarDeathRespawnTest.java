/*
 * Runs a whole server in-process: the player is moved far out and killed, and after enough ticks
 * is replaced by a new player object. DirectorSpawnLocator is then asked for spawn positions
 * around the old and the new player.
 */
package com.obvalor.zombieapocalypse.director;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A player who dies far from spawn and respawns there finds the director able to spawn around them again. */
class FarDeathRespawnTest {
    @TempDir Path dir;

    @Test
    void theDirectorFindsSpawnSpotsAroundARespawnAfterAFarDeath() throws Exception {
        Main main = Main.start("--dir=" + dir);
        ServerLevel level = main.server().m_129783_();
        ServerPlayer dead = main.player();
        main.console("goto 2000 64 2000");
        dead.m_6074_();
        // Twenty-one ticks give the server time to replace the dead player, which the
        // assertNotSame below depends on.
        for (int i = 0; i < 21; i++) main.tick();

        ServerPlayer respawned = main.player();
        assertNotSame(dead, respawned);
        // 2000 >> 4 is 125, the 16-block section holding the death spot; the level reports true
        // for section 0, 0 and false there.
        assertTrue(level.m_7232_(0, 0));
        assertFalse(level.m_7232_(2000 >> 4, 2000 >> 4));
        // The old player object still stands by the death spot, so no spot is found for it, while
        // the respawned one near the origin gets one with the same 24 and 48 arguments.
        assertNull(DirectorSpawnLocator.findSpawnPosition(level, dead, 24, 48));
        assertNotNull(DirectorSpawnLocator.findSpawnPosition(level, respawned, 24, 48));
        main.stop();
    }
}
