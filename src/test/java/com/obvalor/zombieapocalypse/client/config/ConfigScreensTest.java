/*
 * Drives the mod's config screens through console clicks and typing on the client, then checks
 * both the printed screen text and the TOML files written to disk. Each test gets its own
 * temporary directory, so what is saved never leaks between the two tests. Both tests start, stop
 * and start again, because they prove that a saved value is read back by the next start. Config
 * values are static, so the first test resets its toggle in memory and on disk before it finishes.
 */
package com.obvalor.zombieapocalypse.client.config;

import com.obvalor.zombieapocalypse.StandInWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.config.HudClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import net.minecraft.server.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's config screens driven through the --client start's console, as a user clicks them. */
class ConfigScreensTest {
    /**
     * This is an instance field, so JUnit creates a new directory for each test method.
     */
    @TempDir
    Path dir;

    @Test
    void accessibilityToggleIsSavedAndReadByTheNextStart() throws Exception {
        Main main = Main.start("Tinkerer", "--client", "--dir=" + dir);
        // The path runs from the config screen into the HUD and Accessibility page, then toggles
        // the option and saves.
        String out = run(main, "config", "click HUD and Accessibility", "click High Contrast", "click Save");
        assertTrue(out.contains("[button] High Contrast: ON"), out);
        main.stop();
        // The file is read only after stop(), and it has to contain the new value by then.
        assertTrue(Files.readString(dir.resolve("config/zombieapocalypse-client.toml")).contains("highContrast = true"));

        // The in-memory value is set back to false first, so that a true value after the next
        // start can only have come from the file.
        HudClientConfig.VALUES.highContrast.set(false);
        Main next = Main.start("Tinkerer", "--client", "--dir=" + dir);
        try {
            assertTrue(HudClientConfig.VALUES.highContrast.get());
        } finally {
            // The value is reset and saved so that the static config holds false again for
            // whatever runs after this test.
            HudClientConfig.VALUES.highContrast.set(false);
            HudClientConfig.save();
            next.stop();
        }
    }

    @Test
    void worldSettingsBoxRefusesTextAndSavesClampedNumbersForTheNextWorld() throws Exception {
        Main main = Main.start("Creator", "--client", "--dir=" + dir);
        // The text "lots" and the out-of-range number 999 are typed into two boxes before Save as
        // Defaults is clicked.
        String out = run(main, "createworld", "click Zombie Apocalypse Settings...",
                "type Infected Spawn Multiplier lots", "type Special Spawn Frequency Multiplier 999", "click Save as Defaults");
        main.stop();
        assertTrue(out.contains("The box refused \"lots\" and keeps \"1.0\""), out);
        String defaults = Files.readString(dir.resolve("defaultconfigs/zombieapocalypse-server.toml"));
        assertTrue(defaults.contains("infectedSpawnMultiplier = 1.0"), defaults);
        // The value 999 must not reach the defaults file unchanged.
        assertFalse(defaults.contains("specialSpawnFrequencyMultiplier = 999"), defaults);

        // A new world starts from those defaults.
        Files.walk(dir.resolve("world")).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        // This start leaves out --client, so the new world is created from the saved defaults file
        // with no screen involved.
        Main next = Main.start("Creator", "--dir=" + dir);
        try {
            // 999 was clamped to the option's top of 10 when saved.
            assertEquals(10.0D, ApocalypseConfig.VALUES.specialSpawnFrequencyMultiplier.get(), 1.0E-9);
        } finally {
            next.stop();
        }
    }

    /**
     * Runs each console line in turn and returns all the printed output from the whole run as one
     * string.
     */
    private static String run(Main main, String... lines) {
        return StandInWorld.printed(() -> {
            for (String line : lines) main.console(line);
        });
    }
}
