/*
 * Drives the wound and infection console commands on one server shared by both tests, then reads
 * the mod's effects back from the player after a tick. The server and player are started once in
 * start and stopped once in stop, so each test ends by removing the condition it set, leaving the
 * player as the other test expects it.
 */
package com.obvalor.zombieapocalypse.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.core.ModEffects;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's effects as the wound and infection systems put them on the player of the in-process server. */
class ApocalypseEffectTest {
    /**
     * Static because the directory must exist before the static BeforeAll start runs.
     */
    @TempDir
    static Path dir;
    private static Main main;
    private static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        main = Main.start("--dir=" + dir);
        player = main.player();
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    @Test
    void bleedingShowsItsSeverityTicksDownAndGoesWithTheWound() {
        main.console("/apocalypse wounds bleed Survivor 2");
        main.tick();
        MobEffectInstance bleeding = player.m_21124_(ModEffects.BLEEDING.get());
        assertNotNull(bleeding);
        // Severity 2 shows as amplifier 1, since effect amplifiers count from zero.
        assertEquals(1, bleeding.getAmplifier());
        int duration = bleeding.getDuration();
        main.tick();
        // One more tick must shorten the remaining duration, so the effect is not topped back up
        // on each tick.
        assertTrue(player.m_21124_(ModEffects.BLEEDING.get()).getDuration() < duration);

        // Severity 0 removes the wound, and the effect must be gone after the next tick.
        main.console("/apocalypse wounds bleed Survivor 0");
        main.tick();
        assertFalse(player.m_21023_(ModEffects.BLEEDING.get()));
    }

    @Test
    void infectionStageShowsAsInfectionAndFeverUntilCured() {
        main.console("/apocalypse infection set Survivor STAGE_2");
        main.tick();
        // STAGE_2 gives infection amplifier 1 but fever amplifier 0, so the two effects do not
        // share one scale.
        assertEquals(1, player.m_21124_(ModEffects.INFECTION.get()).getAmplifier());
        assertEquals(0, player.m_21124_(ModEffects.FEVER.get()).getAmplifier());

        main.console("/apocalypse infection cure Survivor");
        main.tick();
        assertFalse(player.m_21023_(ModEffects.INFECTION.get()));
        assertFalse(player.m_21023_(ModEffects.FEVER.get()));
    }
}
