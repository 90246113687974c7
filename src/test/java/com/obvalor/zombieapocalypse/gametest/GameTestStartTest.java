/*
 * Runs every game test against an in-process server while capturing standard output, then restores
 * the output and stops the server. It checks both the failure count returned by runAll and the
 * printed summary, which must report 19 passes.
 */
package com.obvalor.zombieapocalypse.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's --gametest start, in-process: every game test of the mod runs in the stand-in server and passes. */
class GameTestStartTest {
    @Test
    void everyGameTestPasses(@TempDir Path dir) throws Exception {
        Main main = Main.start("--dir=" + dir);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        int failed;
        // Output is swapped only around runAll and restored in finally, so a run that throws still
        // leaves System.out as it was.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            failed = GameTestRunner.runAll(main);
        } finally {
            System.setOut(console);
            main.stop();
        }
        String output = printed.toString(StandardCharsets.UTF_8);
        assertEquals(0, failed, output);
        // The exact 19 has to change here whenever a game test is added or removed.
        assertTrue(output.contains("19 passed, 0 failed"), output);
    }
}
