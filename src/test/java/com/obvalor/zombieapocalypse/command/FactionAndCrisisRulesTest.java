/*
 * Checks three rules in one run on a fresh server. A faction id that cannot be parsed spawns
 * nobody. Only the second of two hits on a faction member costs reputation. A crisis cannot be
 * started twice in the same place. Reputation is read from HumanReputationSavedData before and
 * after the hits, so the change can be compared with the faction's attackPenalty.
 */
package com.obvalor.zombieapocalypse.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionManager;
import com.obvalor.zombieapocalypse.human.faction.HumanReputationSavedData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class FactionAndCrisisRulesTest {
    /**
     * This id is the faction that the spawn command and the reputation lookups use.
     */
    private static final ResourceLocation MILITARY = new ResourceLocation("zombieapocalypse", "military");

    @Test
    void aMalformedFactionSpawnsNobodyADeliberateHitCostsTheAttackPenaltyAndASecondCrisisStartIsRefused() {
        Main main = ServerConsole.start();
        // The search box is the player's bounding box grown by 16 blocks on every side.
        AABB around = main.player().m_20191_().m_82400_(16.0);
        assertTrue(ServerConsole.run(main, "/apocalypse npc spawnfaction \"Bad Faction!\" 2").contains("[error] Unknown faction: Bad Faction!"));
        // Besides the error message, there must be no human NPC anywhere in the box.
        assertTrue(main.server().m_129783_().m_6443_(HumanNpcEntity.class, around, npc -> true).isEmpty());

        ServerConsole.run(main, "/apocalypse npc spawnfaction \"zombieapocalypse:military\" 1");
        HumanReputationSavedData reputation = HumanReputationSavedData.get(main.server());
        // The baseline is read after the spawn and before any hit, so any change can only come
        // from the attacks.
        int before = reputation.get(main.player().m_20148_(), MILITARY);
        assertTrue(ServerConsole.run(main, "attack zombieapocalypse:sledgehammer").contains("faction.accidental_hit_warning"));
        // The first hit prints a warning and leaves the reputation unchanged.
        assertEquals(before, reputation.get(main.player().m_20148_(), MILITARY));
        // The second attack comes 20 ticks after the first.
        for (int i = 0; i < 20; i++) main.tick();
        assertTrue(ServerConsole.run(main, "attack zombieapocalypse:sledgehammer").contains("faction.provoked[faction.zombieapocalypse.military"));
        // The second hit provokes the faction, and the reputation drops by exactly that faction's
        // attackPenalty from the baseline.
        assertEquals(before + HumanFactionManager.get(MILITARY).attackPenalty(), reputation.get(main.player().m_20148_(), MILITARY));

        assertTrue(ServerConsole.run(main, "/apocalypse crisis start").contains("crisis started"));
        // A second start at the same spot is refused while the first crisis exists.
        assertTrue(ServerConsole.run(main, "/apocalypse crisis start").contains("[error] Could not start a crisis here"));
        main.stop();
    }
}
