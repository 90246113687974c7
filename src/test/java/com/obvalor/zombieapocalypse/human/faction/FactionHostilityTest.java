/*
 * Runs a live server scene and checks whom spawned NPCs target as ticks pass. Each test starts a
 * fresh server in a temporary directory and stops it afterwards. within() ticks until a condition
 * holds or its budget runs out. One test lowers the player's stored standing with raiders and
 * waits for the raider to target the player. The other shows that two soldiers ignore each other,
 * then adds a raider and waits for both sides to pick targets.
 */
package com.obvalor.zombieapocalypse.human.faction;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Faction hostility and the player's reputation decide whom a live NPC attacks. */
class FactionHostilityTest {
    @TempDir
    Path dir;
    private Main main;

    @BeforeEach
    void start() {
        // A new server for each test, so entities and saved standings do not carry over between
        // tests.
        main = NpcScene.start(dir);
    }

    @AfterEach
    void stop() {
        main.stop();
    }

    /**
     * Checks before each tick and once after the last tick, so ticks=40 means up to 40 ticks and
     * 41 checks; it stops ticking as soon as the condition holds.
     */
    private boolean within(int ticks, BooleanSupplier condition) {
        for (int i = 0; i < ticks; i++) {
            if (condition.getAsBoolean()) return true;
            main.tick();
        }
        return condition.getAsBoolean();
    }

    @Test
    void reputationDecidesWhetherRaidersAttackThePlayer() {
        HumanNpcEntity raider = NpcScene.spawn(main, "zombieapocalypse:raiders", 5.5D, 0.5D);
        // The data's default standing with raiders (-40) is only suspicious: watched, not attacked.
        NpcScene.tick(main, 40);
        // assertNotSame still passes when the target is null or some other entity.
        assertNotSame(main.player(), raider.m_5448_());

        // Writes the standing straight into the server's saved reputation data; -80 is below the
        // -60 that FactionRelationsTest maps to HOSTILE.
        HumanReputationSavedData.get(main.server()).set(main.player().m_20148_(), new ResourceLocation("zombieapocalypse", "raiders"), -80);
        assertTrue(within(40, () -> raider.m_5448_() == main.player()), "a hostile standing makes the raider target the player");
    }

    @Test
    void hostileFactionsTargetEachOther() {
        HumanNpcEntity soldier = NpcScene.spawn(main, "zombieapocalypse:military", 36.5D, 30.5D);
        HumanNpcEntity comrade = NpcScene.spawn(main, "zombieapocalypse:military", 36.5D, 36.5D);
        // The same faction is never a target.
        NpcScene.tick(main, 40);
        assertNull(soldier.m_5448_());
        assertNull(comrade.m_5448_());

        // Spawned 6 blocks from the first soldier and about 8.5 from the second, so both are close
        // by.
        HumanNpcEntity raider = NpcScene.spawn(main, "zombieapocalypse:raiders", 30.5D, 30.5D);
        // Either soldier counts, because which one the raider picks is not fixed.
        assertTrue(within(60, () -> raider.m_5448_() == soldier || raider.m_5448_() == comrade), "the raider attacks the soldiers");
        assertTrue(within(60, () -> soldier.m_5448_() == raider || comrade.m_5448_() == raider), "the soldiers fight back");
    }
}
