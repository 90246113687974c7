/*
 * Checks ScentManager's blood trails on a fresh world for each test. WoundManager makes a player
 * named Bleeder bleed, ScentManager.tickAll lays scent at the game time set just before it, and
 * findBest, findNext and debug read the trail back within 16 blocks of spawn. tickAt both sets the
 * clock and ticks. A bare setGameTime only moves the clock, which lets a test read a trail's
 * age-based score or expiry without laying new scent.
 */
package com.obvalor.zombieapocalypse.scent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScentDecayTest {
    private static final long START = 1_000L;
    private static final BlockPos SPAWN = new BlockPos(0, 64, 0);

    @TempDir
    Path dir;
    private MinecraftServer server;
    private ServerLevel level;
    private ServerPlayer player;
    private ScentManager scent;
    /**
     * The configured trail lifetime in ticks, at 20 ticks per second.
     */
    private long lifetime;

    @BeforeEach
    void openWorld() {
        server = StandInWorld.server(dir);
        level = server.m_129783_();
        // Loads chunk 0,0, which holds SPAWN and every player position used below.
        level.loadChunk(0, 0);
        level.setGameTime(START);
        player = StandInWorld.player(server, "Bleeder");
        scent = ScentManager.get(level);
        lifetime = ApocalypseConfig.VALUES.bloodTrailLifetimeSeconds.get() * 20L;
    }

    private void tickAt(long time) {
        level.setGameTime(time);
        ScentManager.tickAll(server);
    }

    @Test
    void bloodFadesWithAgeAndIsGoneAfterItsLifetime() {
        WoundManager.setBleedingForTest(player, 2);
        tickAt(START);
        // This is the score at age zero, which later readings are compared to.
        double fresh = scent.findBest(level, SPAWN, 16.0D).score();

        level.setGameTime(START + lifetime / 2L);
        // The fade is linear: at half the lifetime, for example 3000 of 6000 ticks, the score is
        // half of fresh, within 1e-6.
        assertEquals(fresh / 2.0D, scent.findBest(level, SPAWN, 16.0D).score(), 1.0E-6);

        // Bleeding stops before the last tick so no fresh node replaces the one that is expiring.
        WoundManager.setBleedingForTest(player, 0);
        tickAt(START + lifetime);
        assertNull(scent.findBest(level, SPAWN, 16.0D));
        // At exactly the lifetime, both lookup and debug count agree that the node is gone.
        assertEquals(0, scent.debug(level, SPAWN, 16.0D).bloodNodes());
    }

    @Test
    void rainWashesAnExistingTrailOutSooner() {
        WoundManager.setBleedingForTest(player, 2);
        tickAt(START);
        WoundManager.setBleedingForTest(player, 0);

        level.setRaining(true);
        tickAt(START + 20L);
        // The rain lifetime is the normal one times the multiplier, rounded and at least 20 ticks;
        // for example, 6000 times 0.25 gives 1500. It is counted from the rainy tick at START +
        // 20.
        long rainy = Math.max(20L, Math.round(lifetime * ApocalypseConfig.VALUES.rainBloodTrailLifetimeMultiplier.get()));

        // One tick before the rain lifetime ends the trail is still found, and at that tick it is
        // not.
        level.setGameTime(START + 20L + rainy - 1L);
        assertNotNull(scent.findBest(level, SPAWN, 16.0D));
        level.setGameTime(START + 20L + rainy);
        assertNull(scent.findBest(level, SPAWN, 16.0D));
    }

    @Test
    void aBleedThatStopsAndRestartsLeavesASeparateTrail() {
        WoundManager.setBleedingForTest(player, 2);
        tickAt(START);
        ScentManager.ScentTarget first = scent.findBest(level, SPAWN, 16.0D);

        WoundManager.setBleedingForTest(player, 0);
        // One tick without bleeding ends the current segment before bleeding starts again.
        tickAt(START + 1L);
        WoundManager.setBleedingForTest(player, 2);
        // The player moves 4 blocks east so the second drop lands at a different block from the
        // first.
        player.m_6034_(4.5D, 64.0D, 0.5D);
        tickAt(START + 2L);

        assertEquals(2, scent.debug(level, SPAWN, 16.0D).bloodNodes());
        // findNext from the first node's segment finds nothing, so the restarted bleed is not
        // linked to the earlier trail.
        assertNull(scent.findNext(level, SPAWN, 16.0D, player.m_20148_(), first.segment(), first.createdAt()));
    }

    @Test
    void aContinuingBleedExtendsTheSameTrail() {
        WoundManager.setBleedingForTest(player, 2);
        tickAt(START);
        ScentManager.ScentTarget first = scent.findBest(level, SPAWN, 16.0D);

        player.m_6034_(4.5D, 64.0D, 0.5D);
        // The clock advances by exactly one drop interval, so this tick lays the next node of the
        // same bleed.
        tickAt(START + ApocalypseConfig.VALUES.bloodTrailDropIntervalTicks.get());

        ScentManager.ScentTarget next = scent.findNext(level, SPAWN, 16.0D, player.m_20148_(), first.segment(), first.createdAt());
        assertNotNull(next);
        // 4.5, 64, 0.5 lies in block 4,64,0, which is where the next node is expected.
        assertEquals(new BlockPos(4, 64, 0), next.position());
    }
}
