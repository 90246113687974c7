/*
 * Checks the wound commands against PlayerWoundData on a fresh server. It sets bleeding and a
 * fracture, reads them back both from the data and from the printed summary, shows that an unknown
 * trauma type is refused, and then clears everything.
 */
package com.obvalor.zombieapocalypse.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.wound.PlayerWoundData;

import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;

class WoundsCommandsTest {
    @Test
    void bleedingAndTraumaAreSetShownAndCleared() {
        Main main = ServerConsole.start();
        ServerConsole.run(main, "/apocalypse wounds bleed Survivor 2");
        ServerConsole.run(main, "/apocalypse wounds trauma Survivor fracture 2");
        PlayerWoundData data = PlayerWoundData.read(main.player());
        assertEquals(2, data.bleedingSeverity());
        assertEquals(2, data.fractureSeverity());
        // The trauma part of the summary follows the L/D/F/S order, so the fracture severity of 2
        // appears in the third slot.
        assertTrue(ServerConsole.run(main, "/apocalypse wounds get Survivor").contains("bleeding=2 | trauma L/D/F/S=0/0/2/0"));
        // BURN is not a trauma type, so it is refused.
        assertTrue(ServerConsole.run(main, "/apocalypse wounds trauma Survivor BURN 1").contains("[error] Invalid trauma type."));
        ServerConsole.run(main, "/apocalypse wounds clear Survivor");
        // After a clear, both the bleeding and the fracture severity read 0.
        assertEquals(0, PlayerWoundData.read(main.player()).bleedingSeverity());
        assertEquals(0, PlayerWoundData.read(main.player()).fractureSeverity());
        main.stop();
    }
}
