/*
 * Loads a small server TOML file straight into ApocalypseConfig.SPEC and reads the results through
 * VALUES, checking that each value lands within its bounds.
 */
package com.obvalor.zombieapocalypse.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApocalypseConfigTest {
    @Test
    void valuesFromEveryLinkOfTheChainLoadWithinTheirBounds(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("zombieapocalypse-server.toml");
        Files.writeString(file, String.join("\n",
                "[world_rules]",
                "infectedSpawnMultiplier = 99.0",
                "[infection]",
                "infectionChance = 0.25",
                "stage1DurationSeconds = 5",
                ""));

        // The spec loads the file at this path, and the values read below reflect that load.
        ApocalypseConfig.SPEC.load(file);

        // The first and the last class of the chain both answer through VALUES.
        assertEquals(ApocalypseConfig.VALUES.infectedSpawnMultiplier.getDefault(), ApocalypseConfig.VALUES.infectedSpawnMultiplier.get());
        assertEquals(0.25D, ApocalypseConfig.VALUES.infectionChance.get());
        // The 5 written under stage1DurationSeconds does not show through, and
        // infectionStageOneSeconds reads 960.
        assertEquals(960, ApocalypseConfig.VALUES.infectionStageOneSeconds.get());
    }
}
