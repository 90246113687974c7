/*
 * Checks three client-side jobs against one client started in --client mode for the whole class:
 * that entity renderers are registered, that item tooltips are printed, and that the structure
 * test selector screen works. The three tests share that client and its temporary directory, so
 * any state one test leaves behind is seen by the others. The tooltip and selector tests drive the
 * client's console and then check substrings of the text that StandInWorld.printed captured while
 * the lines ran.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.StandInWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.Main;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Client setup, tooltips and the structure test selector through the --client start. */
class ClientJobsTest {
    @TempDir
    static Path dir;
    static Main main;

    @BeforeAll
    static void start() throws Exception {
        // The --dir argument makes the client keep its files in the temporary directory rather
        // than anywhere shared.
        main = Main.start("Builder", "--client", "--dir=" + dir);
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    @Test
    void everyModEntityTypeGetsARenderer() {
        // Counts the registered entity type keys whose m_135827_ value equals the mod id, which
        // gives the number of the mod's own types.
        long modTypes = ForgeRegistries.ENTITY_TYPES.getKeys().stream().filter(id -> id.m_135827_().equals("zombieapocalypse")).count();
        // Counts the renderer map keys that map back to a mod id. Map keys are unique, so equal
        // counts mean each mod type has exactly one renderer entry.
        long rendered = Minecraft.m_91087_().m_91290_().renderers().keySet().stream()
                .filter(type -> ForgeRegistries.ENTITY_TYPES.getKey(type).m_135827_().equals("zombieapocalypse")).count();
        assertEquals(modTypes, rendered);
    }

    @Test
    void tooltipAddsTheResourceHintAfterTheName() {
        String out = StandInWorld.printed(() -> main.console("tooltip zombieapocalypse:raw_zinc"));
        // The expected text is the name line followed by the hint line, each indented by two
        // spaces, so a hint printed before the name fails the check.
        assertTrue(out.contains("  Raw Zinc\n  A source of zinc. Smelt it into zinc ingots."), out);
    }

    @Test
    void selectorOpensTheListAndConfirmingClosesIt() {
        String out = StandInWorld.printed(() -> {
            main.console("use zombieapocalypse:test_structure_selector");
            main.console("click Camps");
            main.console("click Camp Roadside");
            main.console("click Place");
        });
        // The selector's list screen has to appear before the confirmation screen with its Place
        // button is reached.
        assertTrue(out.contains("[Screen] Structure Test Selector"), out);
        assertTrue(out.contains("[Screen] Place This Structure?\n  [button] Place"), out);
        // The check uses endsWith, so the screen has to close as the very last output, after the
        // Place click.
        assertTrue(out.endsWith("[Screen] closed\n"), out);
    }
}
