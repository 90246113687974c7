/*
 * Sends several invalid arguments in a row on one server. It checks each error text, then shows
 * that the server still ticks and answers a status command through the short /za alias.
 */
package com.obvalor.zombieapocalypse.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;

class RefusedArgumentCommandsTest {
    @Test
    void refusedArgumentsPrintTheirErrorAndTheServerGoesOn() {
        Main main = ServerConsole.start();
        // The range limit is enforced before the command runs: 10 is the top, so 11 is rejected.
        assertTrue(ServerConsole.run(main, "/apocalypse setlevel 11").contains("[error] Integer must not be more than 10, found 11"));
        assertTrue(ServerConsole.run(main, "/apocalypse threat add 0").contains("[error] Double must not be less than 0.1, found 0"));
        assertTrue(ServerConsole.run(main, "/apocalypse infection get Nobody").contains("[error] No player was found"));
        assertTrue(ServerConsole.run(main, "/apocalypse hotspot set bogus").contains("[error] Unknown hotspot stage: bogus"));
        assertTrue(ServerConsole.run(main, "/apocalypse spawn dragon").contains("[error] Unknown type: dragon"));
        main.tick();
        // Level 0 here also shows that the refused setlevel did not change anything.
        assertTrue(ServerConsole.run(main, "/za status").contains("level 0 "));
        main.stop();
    }
}
