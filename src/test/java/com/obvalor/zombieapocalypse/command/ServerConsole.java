package com.obvalor.zombieapocalypse.command;

import com.obvalor.zombieapocalypse.StandInWorld;

import java.nio.file.Files;

import net.minecraft.server.Main;

/** Test fixture, not a test: the stand-in server started as the README does, and one console line run with its printed lines captured. */
final class ServerConsole {
    private ServerConsole() {}

    static Main start() {
        try {
            // Every call makes a new temporary directory, so every server starts in a new world.
            return Main.start("--dir=" + Files.createTempDirectory("za-cmd"));
        } catch (Exception error) {
            // The checked exception is wrapped so that callers, including @BeforeAll methods, need
            // no throws clause.
            throw new IllegalStateException(error);
        }
    }

    static String run(Main main, String line) {
        return StandInWorld.printed(() -> main.console(line));
    }
}
