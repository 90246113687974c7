/*
 * Spawns three military NPCs, forms a squad from the console, and checks that roles follow
 * distance from the leader. It then moves one member away from the shared camp and ticks the
 * server until that member comes back. npcs() rebuilds its list from
 * main.server().m_129783_().m_8583_() on every call. The leader and the ranked members are both
 * derived from that one snapshot.
 */
package com.obvalor.zombieapocalypse.human.squad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** `/apocalypse npc squad create` hands out roles by rank; a straggler regroups to the squad's camp. */
class SquadRolesAndRegroupTest {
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

    /**
     * Builds a new list on each call, keeping only HumanNpcEntity instances, so it reflects the
     * entities present at that moment.
     */
    private List<HumanNpcEntity> npcs() {
        List<HumanNpcEntity> found = new ArrayList<>();
        for (Entity entity : main.server().m_129783_().m_8583_()) {
            if (entity instanceof HumanNpcEntity npc) found.add(npc);
        }
        return found;
    }

    @Test
    void aSquadGetsALeaderAndRanksAndAStragglerRegroups() {
        NpcScene.console(main, "/apocalypse npc spawnfaction \"zombieapocalypse:military\" 3");
        String created = NpcScene.console(main, "/apocalypse npc squad create");
        assertTrue(created.contains("Created squad"), created);

        List<HumanNpcEntity> squad = npcs();
        assertEquals(3, squad.size());
        // A single distinct squadId shows that all three NPCs joined the same squad.
        assertEquals(1, squad.stream().map(HumanNpcEntity::squadId).distinct().count());
        HumanNpcEntity leader = squad.stream().filter(npc -> npc.squadRole() == SquadRole.LEADER).findFirst().orElseThrow();
        // The nearest recruit ranks first (rifleman), the next one is the medic.
        List<HumanNpcEntity> ranks = squad.stream().filter(npc -> npc != leader).sorted(Comparator.comparingDouble(leader::m_20280_)).toList();
        assertEquals(List.of(SquadRole.RIFLEMAN, SquadRole.MEDIC), ranks.stream().map(HumanNpcEntity::squadRole).toList());

        // The squad shares the leader's camp; a member carried 20 blocks off walks back to its station there.
        BlockPos camp = leader.routineController().home();
        // The second in rank order, which the line above requires to be the MEDIC.
        HumanNpcEntity straggler = ranks.get(1);
        assertEquals(camp, straggler.routineController().home());
        straggler.m_6034_(camp.m_123341_() + 20.5D, 64.0D, camp.m_123343_() + 0.5D);
        // Runs at most 300 ticks and stops early once the radius-8.0 check against camp passes.
        // The assertion repeats the check so that a timeout reports the last position.
        for (int i = 0; i < 300 && !camp.m_203195_(straggler.m_20182_(), 8.0D); i++) main.tick();
        assertTrue(camp.m_203195_(straggler.m_20182_(), 8.0D), "the straggler regrouped at camp: " + straggler.m_20182_() + " camp " + camp);
        assertTrue(NpcScene.console(main, "/apocalypse npc squad").contains("squad="), "the squad status prints");
    }
}
