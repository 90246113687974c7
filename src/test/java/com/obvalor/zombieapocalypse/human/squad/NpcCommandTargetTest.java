/*
 * Starts a scene in a fresh temporary directory for each test and stops it afterwards. The single
 * test spawns one independent NPC and issues squad commands from the console. It then checks that
 * each command prints its refusal and that the NPC is still not in a squad.
 */
package com.obvalor.zombieapocalypse.human.squad;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;

import java.nio.file.Path;

import net.minecraft.server.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An npc command aimed at the wrong NPC is refused and changes nothing. */
class NpcCommandTargetTest {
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
    void squadCommandsRefuseANpcOutsideASquad() {
        // This independent NPC is the only one in the scene, so the later create finds no
        // same-faction companions to group with it.
        HumanNpcEntity loner = NpcScene.spawn(main, "zombieapocalypse:independent", 2.5D, 0.5D);
        String printed = NpcScene.console(main, "/apocalypse npc squad disband");
        assertTrue(printed.contains("[error]") && printed.contains("is not in a squad"), printed);
        // Too few same-faction NPCs nearby: no squad is formed.
        printed = NpcScene.console(main, "/apocalypse npc squad create");
        assertTrue(printed.contains("Could not create squad"), printed);
        assertFalse(loner.inSquad());
    }
}
