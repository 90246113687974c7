package com.obvalor.zombieapocalypse.human.morale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;
import com.obvalor.zombieapocalypse.human.fatigue.HumanFatiguePolicy.FatigueNeed;
import com.obvalor.zombieapocalypse.human.social.HumanTemperament;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Live NPCs cross the morale and fatigue thresholds on their own ticks. */
class MoraleAndFatigueThresholdsTest {
    /**
     * Pressures convert to ticks against this cycle: 0.5 is 12 000 ticks, 0.95 is 22 800.
     */
    private static final int CYCLE = 24000;

    @TempDir
    Path dir;
    private Main main;

    @BeforeEach
    void start() {
        main = NpcScene.start(dir);
    }

    @AfterEach
    void stop() {
        main.stop();
    }

    @Test
    void aBadlyHurtCautiousLonerRoutsWhileAHealthyOneHolds() {
        HumanNpcEntity hurt = NpcScene.spawn(main, "zombieapocalypse:independent", 20.5D, 20.5D);
        // Opposite sides of the origin, about 58 blocks apart.
        HumanNpcEntity healthy = NpcScene.spawn(main, "zombieapocalypse:independent", -20.5D, -20.5D);
        hurt.setTemperament(HumanTemperament.CAUTIOUS);
        healthy.setTemperament(HumanTemperament.CALM);
        // 10% health: 58 - 21 - 8 (cautious) and at most +4 for the role stays under the cautious retreat line of 40.
        hurt.m_21153_(2.0F);
        NpcScene.tick(main, 40);
        assertEquals(HumanMoraleState.ROUTED, hurt.moraleController().state(), hurt.moraleController().debugSummary());
        assertTrue(hurt.moraleController().shouldRetreat());
        assertEquals(HumanMoraleState.STEADY, healthy.moraleController().state(), healthy.moraleController().debugSummary());

        // Turning morale off ends the rout at once, its timer included.
        ApocalypseConfig.VALUES.humanMoraleEnabled.set(false);
        // The config value is global, so it is restored in finally or morale would stay off for
        // later tests.
        try {
            NpcScene.tick(main, 1);
            assertFalse(hurt.moraleController().shouldRetreat(), hurt.moraleController().debugSummary());
        } finally {
            ApocalypseConfig.VALUES.humanMoraleEnabled.set(true);
        }
    }

    private static void tire(HumanNpcEntity npc, double pressure) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("Initialized", true);
        // 0.85 of the cycle is 20 400 ticks.
        tag.m_128405_("FatigueTicks", (int) (pressure * CYCLE));
        npc.fatigueController().load(tag);
    }

    @Test
    void fatigueSendsNpcsHomeAndToRestOnlyPastItsThresholds() {
        HumanNpcEntity tired = NpcScene.spawn(main, "zombieapocalypse:independent", 20.5D, -20.5D);
        HumanNpcEntity spent = NpcScene.spawn(main, "zombieapocalypse:community", -20.5D, 20.5D);
        HumanNpcEntity away = NpcScene.spawn(main, "zombieapocalypse:military", 40.5D, 0.5D);
        // Each NPC settles its camp on its first ticks.
        NpcScene.tick(main, 5);
        assertNotNull(away.routineController().home());
        // 12 blocks east of its spawn point, outside the 5-block radius that counts as home.
        away.m_6034_(52.5D, 64.0D, 0.5D);
        tire(tired, 0.5D);
        tire(spent, 0.95D);
        tire(away, 0.85D);
        NpcScene.tick(main, 40);

        // 0.5 is tired, below the 0.82 return and 0.88 rest lines: it carries on.
        assertEquals(FatigueNeed.TIRED, tired.fatigueController().need());
        assertFalse(tired.fatigueController().resting());
        assertNull(tired.fatigueController().returnDestination());
        // Past the rest line at its own camp: it rests and the clock runs back.
        assertTrue(spent.fatigueController().resting(), spent.fatigueController().debugSummary());
        // Pressure below its loaded 0.95 shows the clock ran back during the 40 ticks.
        assertTrue(spent.fatigueController().pressure() < 0.95D);
        // Past the return line away from camp: it heads home (one return trip) and walks there.
        assertTrue(away.fatigueController().debugSummary().contains("returns=1"), away.fatigueController().debugSummary());
        NpcScene.tick(main, 60);
        // Within 5 blocks of home after 60 more ticks counts as arrived.
        assertTrue(away.routineController().home().m_203195_(away.m_20182_(), 5.0D), "back at camp: " + away.m_20182_());
    }
}
