package com.obvalor.zombieapocalypse.command;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.server.Main;

/** Test fixture, not a test: the stand-in server started as the README does, and one console line run with its printed lines captured. */
final class ServerConsole {
    private ServerConsole() {}

    static Main start() {
        try {
            return Main.start("--dir=" + Files.createTempDirectory("za-cmd"));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    static String run(Main main, String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            main.console(line);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        out.print(text);
        return text;
    }
}
