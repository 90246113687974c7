/*
 * Checks the infection admin commands against PlayerInfectionData on separate fresh servers. One
 * test sets a stage, shows that a roll and an exposure are both refused while the player is
 * infected, and then cures. The other shows that unknown names are refused and leave the stage
 * unchanged.
 */
package com.obvalor.zombieapocalypse.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.infection.InfectionStage;
import com.obvalor.zombieapocalypse.infection.PlayerInfectionData;

import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;

class InfectionCommandsTest {
    @Test
    void aSetStageHoldsRefusesARollAndIsCured() {
        Main main = ServerConsole.start();
        // The stage is typed in lowercase and is still accepted.
        ServerConsole.run(main, "/apocalypse infection set Survivor stage_2");
        assertEquals(InfectionStage.STAGE_2, PlayerInfectionData.read(main.player()).stage());
        assertTrue(ServerConsole.run(main, "/apocalypse infection get @s").contains("Survivor: STAGE_2"));
        // Once the player is infected, both a roll and an exposure are refused with the same
        // error.
        assertTrue(ServerConsole.run(main, "/apocalypse infection roll Survivor").contains("[error] The player is already infected"));
        assertTrue(ServerConsole.run(main, "/apocalypse infection expose Survivor BITE").contains("[error] The player is already infected"));
        ServerConsole.run(main, "/apocalypse infection cure Survivor");
        // A cure brings the stage back to STAGE_0.
        assertEquals(InfectionStage.STAGE_0, PlayerInfectionData.read(main.player()).stage());
        main.stop();
    }

    @Test
    void unknownExposureAndStageNamesAreRefused() {
        Main main = ServerConsole.start();
        // The refusal lists the accepted exposure types.
        assertTrue(ServerConsole.run(main, "/apocalypse infection expose Survivor NIBBLE").contains("[error] Invalid type. Use SCRATCH, BITE, or DEEP_BITE."));
        assertTrue(ServerConsole.run(main, "/apocalypse infection set Survivor STAGE_9").contains("[error] Invalid stage."));
        // Both refusals leave the player uninfected.
        assertEquals(InfectionStage.STAGE_0, PlayerInfectionData.read(main.player()).stage());
        main.stop();
    }
}
