/*
 * Checks the diagnostic subcommands on one server console that both tests share. The trace test
 * walks through the full cycle: enable for a set number of minutes, record a test entry, list
 * recent entries, clear, and then check the status. The compat test checks that asking for a page
 * past the end is refused with the valid range.
 */
package com.obvalor.zombieapocalypse.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DiagnosticsCommandsTest {
    private static Main main;

    @BeforeAll
    static void start() {
        main = ServerConsole.start();
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    @Test
    void traceRecordsForTheTypedMinutesAndShowsTheTestedArea() {
        // The number of minutes typed is echoed back in the reply.
        assertTrue(ServerConsole.run(main, "/apocalypse trace on 5").contains("enabled for 5 minute(s)"));
        ServerConsole.run(main, "/apocalypse trace test medic");
        // The test entry is recorded at the spawn area, 0,64,0, and "recent 1" shows that latest
        // entry.
        assertTrue(ServerConsole.run(main, "/apocalypse trace recent 1").contains("medic/synthetic_test_reason @0,64,0"));
        assertTrue(ServerConsole.run(main, "/apocalypse trace clear").contains("cleared and disabled"));
        assertTrue(ServerConsole.run(main, "/apocalypse trace").contains("ZA trace: OFF"));
    }

    @Test
    void aPageBeyondTheInstalledModsIsRefusedWithTheAvailableRange() {
        // There are two pages of installed mods, so page 3 is refused with a message that names
        // the range.
        assertTrue(ServerConsole.run(main, "/apocalypse compat installed 3").contains("[error] Invalid page. Available pages: 1..2"));
    }
}
