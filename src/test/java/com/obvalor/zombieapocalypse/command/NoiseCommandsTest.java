/*
 * Checks that a test gunshot is reported with its radius and raises the local threat at spawn
 * within a few ticks, and that a noise can also be made with a plain number as its radius.
 */
package com.obvalor.zombieapocalypse.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.threat.LocalThreatManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.Test;

class NoiseCommandsTest {
    @Test
    void aTestGunshotIsHeardAndRaisesTheLocalThreat() {
        Main main = ServerConsole.start();
        ServerLevel level = main.server().m_129783_();
        BlockPos spawn = new BlockPos(0, 64, 0);
        // The threat is cleared first, so the baseline does not depend on anything from server
        // start.
        ServerConsole.run(main, "/apocalypse threat clear");
        double before = LocalThreatManager.get(level).getThreat(level, spawn);
        assertTrue(ServerConsole.run(main, "/apocalypse noise gunshot").contains("GUNSHOT radius=96.0"));
        // The threat is measured again only after five ticks, so the noise has time to take
        // effect.
        for (int i = 0; i < 5; i++) main.tick();
        assertTrue(LocalThreatManager.get(level).getThreat(level, spawn) > before);
        assertTrue(ServerConsole.run(main, "/apocalypse noise 64").contains("with radius 64.0"));
        main.stop();
    }
}
