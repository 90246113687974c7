/*
 * Checks the reputation command against HumanReputationSavedData. It sets and adjusts a value with
 * the faction id written in quotes, shows that values are capped at the top, lists the result, and
 * shows that a faction named without its namespace is unknown.
 */
package com.obvalor.zombieapocalypse.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.faction.HumanReputationSavedData;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;

class ReputationCommandsTest {
    private static final ResourceLocation RAIDERS = new ResourceLocation("zombieapocalypse", "raiders");

    @Test
    void aFactionIdIsTypedQuotedAndItsReputationSetAndAdjustedWithinBounds() {
        Main main = ServerConsole.start();
        HumanReputationSavedData data = HumanReputationSavedData.get(main.server());
        // The faction id is quoted, so its colon is read as part of a single argument.
        assertTrue(ServerConsole.run(main, "/apocalypse reputation Survivor set \"zombieapocalypse:raiders\" 20").contains("to 20 (neutral)"));
        // Adding 5 to 20 gives 25, and that value prints as friendly where 20 printed as neutral.
        assertTrue(ServerConsole.run(main, "/apocalypse reputation Survivor add \"zombieapocalypse:raiders\" 5").contains("-> 25 (friendly)"));
        assertEquals(25, data.get(main.player().m_20148_(), RAIDERS));
        ServerConsole.run(main, "/apocalypse reputation Survivor set \"zombieapocalypse:raiders\" 90");
        ServerConsole.run(main, "/apocalypse reputation Survivor add \"zombieapocalypse:raiders\" 50");
        // 90 + 50 = 140, which is capped at 100.
        assertEquals(100, data.get(main.player().m_20148_(), RAIDERS));
        assertTrue(ServerConsole.run(main, "/apocalypse reputation Survivor list").contains("- zombieapocalypse:raiders = 100"));
        // The bare name "raiders" without the namespace does not resolve to a faction.
        assertTrue(ServerConsole.run(main, "/apocalypse reputation Survivor get raiders").contains("[error] Unknown faction: raiders"));
        main.stop();
    }
}
