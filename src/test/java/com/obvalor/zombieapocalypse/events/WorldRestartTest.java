/*
 * Runs two stop-and-start scenarios through NpcScene and console commands. The first sets up a
 * squad of three NPCs and an infected, bleeding player, records the NPC nearest the player,
 * restarts on the same directory and checks the login output, that NPC's saved fields and the
 * player's saved data, then walks away and back to unload and reload the NPC. The second checks
 * that clearing infected brings the status population to 0 with no tick in between.
 */
package com.obvalor.zombieapocalypse.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;
import com.obvalor.zombieapocalypse.infection.InfectionStage;
import com.obvalor.zombieapocalypse.infection.PlayerInfectionData;
import com.obvalor.zombieapocalypse.wound.PlayerWoundData;

import java.nio.file.Path;
import java.util.Comparator;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A stop and a new start as the README runs them: an NPC of a squad and an infected, bleeding player come back. */
class WorldRestartTest {
    @Test
    void npcAndPlayerComeBackAfterAStopAndANewStart(@TempDir Path dir) {
        Main main = NpcScene.start(dir);
        main.console("/apocalypse npc spawnfaction \"zombieapocalypse:military\" 3");
        main.console("/apocalypse npc squad create");
        main.console("/apocalypse infection set Survivor stage_2");
        main.console("/apocalypse wounds bleed Survivor 2");
        // Picks the NPC closest to the player within 16 blocks; its UUID is how the same entity is
        // found after the restart.
        HumanNpcEntity before = main.server().m_129783_().m_45976_(HumanNpcEntity.class, main.player().m_20191_().m_82400_(16.0D)).stream()
                .min(Comparator.comparingDouble(main.player()::m_20280_)).orElseThrow();
        Vec3 at = before.m_20182_();
        main.stop();

        // A one-slot array lets the lambda hand back the started server while printed captures
        // what the start prints.
        Main[] started = new Main[1];
        String login = StandInWorld.printed(() -> started[0] = NpcScene.start(dir));
        Main restarted = started[0];
        try {
            // The stage was given in lower case above, yet the login line shows STAGE_2.
            assertTrue(login.contains("login_infection[STAGE_2"), login);
            assertTrue(login.contains("login_wounds[bleeding=2"), login);
            ServerLevel level = restarted.server().m_129783_();
            HumanNpcEntity after = (HumanNpcEntity) level.m_8791_(before.m_20148_());
            // An equal position shows the NPC was saved and loaded where it stood, not spawned
            // afresh.
            assertEquals(at, after.m_20182_());
            assertEquals("zombieapocalypse:military", after.factionId());
            assertEquals(before.squadRole(), after.squadRole());
            assertEquals(before.loadoutId(), after.loadoutId());
            assertEquals(before.squadId(), after.squadId());
            // loaded=3 shows all three squad members are back, not only the one looked up.
            assertTrue(StandInWorld.printed(() -> restarted.console("/apocalypse npc squad")).contains("loaded=3"));
            assertEquals(InfectionStage.STAGE_2, PlayerInfectionData.read(restarted.player()).stage());
            assertEquals(2, PlayerWoundData.read(restarted.player()).bleedingSeverity());

            // Walking away unloads the squad's chunk, and walking back brings it back where it was.
            restarted.console("goto 400 64 400");
            // At 400, 64, 400 the lookup by UUID returns null, so moving away really unloads the
            // NPC.
            assertNull(level.m_8791_(before.m_20148_()));
            restarted.console("goto 0.5 64 0.5");
            // Back at the origin the same UUID resolves again, at the position saved before the
            // restart.
            assertEquals(at, level.m_8791_(before.m_20148_()).m_20182_());
        } finally {
            restarted.stop();
        }
    }

    @Test
    void removedInfectedLeaveTheCountAtOnce(@TempDir Path dir) {
        Main main = NpcScene.start(dir);
        try {
            main.console("/apocalypse spawn walker 3");
            main.console("/apocalypse clearinfected");
            // No tick runs between clearinfected and status, so the population must drop at the
            // moment of removal.
            assertTrue(StandInWorld.printed(() -> main.console("/apocalypse status")).contains("| population 0 |"));
        } finally {
            main.stop();
        }
    }
}
