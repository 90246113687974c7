/*
 * Exercises two server-side handlers through ordinary game actions on a fresh server per test:
 * damage between faction NPCs, and noise from a block broken by the player. npc places a faction
 * NPC at a given x on one row, so attacker and victim stand side by side. The noise test compares
 * the queued count before and after each break to see whether the handler queued a noise.
 */
package com.obvalor.zombieapocalypse.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.noise.NoiseManager;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server handlers whose branches decide what the player meets, reached through the host's events. */
class ServerEventHandlersTest {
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

    private HumanNpcEntity npc(String faction, double x) {
        HumanNpcEntity npc = ModEntities.HUMAN_NPC.get().m_20615_(level);
        npc.setFactionId(faction);
        npc.m_6034_(x, 64.0D, 8.0D);
        level.m_7967_(npc);
        return npc;
    }

    @Test
    void alliedNpcHitNeverKillsButAnEnemyHitDoes() {
        HumanNpcEntity victim = npc("zombieapocalypse:military", 8.0D);
        HumanNpcEntity ally = npc("zombieapocalypse:military", 9.0D);
        HumanNpcEntity bandit = npc("zombieapocalypse:bandits", 10.0D);
        victim.m_21153_(5.0F);

        victim.m_6469_(victim.m_269291_().m_269333_(ally), 40.0F);
        // After the ally's 40-point hit the victim must read exactly 4 and still be alive, so an
        // allied hit is reduced rather than passed on in full.
        assertEquals(4.0F, victim.m_21223_(), 1.0E-4F);
        assertTrue(victim.m_6084_());

        // Set to 0 before the second hit so its outcome depends on the attacker's faction, not on
        // what the first hit left behind.
        victim.f_19802_ = 0;
        victim.m_6469_(victim.m_269291_().m_269333_(bandit), 40.0F);
        assertFalse(victim.m_6084_());
    }

    @Test
    void blockBrokenByAPlayerMakesNoiseUnlessThePlayerIsHarmless() {
        NoiseManager noise = NoiseManager.get(level);
        BlockPos stone = new BlockPos(3, 62, 3);
        int queued = noise.debugSnapshot().queued();
        assertTrue(level.m_7740_(stone, false, main.player(), 512));
        // The break adds one queued noise before process runs, and processing it shows BLOCK_BREAK
        // as the last source.
        assertEquals(queued + 1, noise.debugSnapshot().queued());
        noise.process(level);
        assertEquals(NoiseEvent.Source.BLOCK_BREAK, noise.debugSnapshot().lastSource());

        // After this game-mode change, breaking the block below must queue nothing yet still leave
        // air, so the handler drops only the noise, not the break.
        main.player().setGameMode(false, true);
        int before = noise.debugSnapshot().queued();
        assertTrue(level.m_7740_(stone.m_7495_(), false, main.player(), 512));
        assertEquals(before, noise.debugSnapshot().queued());
        assertEquals(Blocks.AIR, level.m_8055_(stone.m_7495_()).m_60734_());
    }
}
