/*
 * Spawns one community NPC and checks HumanAllyService: allied authority follows the stored
 * reputation, an order while commands are parked is counted as skipped, and a command loaded into
 * the NPC's ally controller is cleared within two ticks. The reputation is written straight into
 * HumanReputationSavedData, so the test needs no play to earn it.
 */
package com.obvalor.zombieapocalypse.human.ally;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;
import com.obvalor.zombieapocalypse.human.faction.HumanReputationSavedData;

import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Ally orders need an allied standing, and the mod ships with player commands parked
 * (HumanAllyService.PLAYER_COMMANDS_AVAILABLE): an order is skipped and a stored command is released.
 */
class AllyOrdersTest {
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
    void ordersNeedAlliesAndParkedCommandsReleaseTheirNpcs() {
        HumanNpcEntity settler = NpcScene.spawn(main, "zombieapocalypse:community", 3.5D, 0.5D);
        assertFalse(HumanAllyService.hasAlliedAuthority(main.player(), settler), "the data's +10 is no alliance");
        // 70 crosses the threshold that the starting standing does not.
        HumanReputationSavedData.get(main.server()).set(main.player().m_20148_(), new ResourceLocation("zombieapocalypse", "community"), 70);
        assertTrue(HumanAllyService.hasAlliedAuthority(main.player(), settler));

        // The single NPC is ordered with false and no extra target; the result counts it once, as
        // skipped, and no commander is set.
        HumanAllyService.CommandResult result = HumanAllyService.order(main.player(), settler, false, AllyOrder.FOLLOW, null);
        assertEquals(0, result.affected());
        assertEquals(1, result.skipped());
        assertNull(settler.allyController().commanderId());

        // A command saved while commands were available is dropped on the NPC's next tick.
        CompoundTag saved = new CompoundTag();
        // Commander and Order are the keys load reads, so loading them sets the commander, as
        // checked next.
        saved.m_128362_("Commander", main.player().m_20148_());
        saved.m_128359_("Order", "FOLLOW");
        settler.allyController().load(saved);
        assertEquals(main.player().m_20148_(), settler.allyController().commanderId());
        // Two ticks let the NPC run its own update, which drops the loaded commander and leaves no
        // command goal active.
        NpcScene.tick(main, 2);
        assertNull(settler.allyController().commanderId());
        assertFalse(settler.allyController().commandGoalActive(settler));
    }
}
