package com.obvalor.zombieapocalypse;

import com.mojang.authlib.GameProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Test fixture, not a test: loads the mod once per JVM through the stand-in server and opens a flat stand-in world. */
public final class StandInWorld {
    private StandInWorld() {}

    /** Loads the mod through the stand-in server's own loading, once per JVM, with configs in a scratch directory. */
    public static synchronized void loadMod() {
        try {
            Main.loadMod(false, Files.createTempDirectory("za-run"));
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    /** Runs the action and returns what it printed, which is still shown on the console. */
    public static String printed(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // System.out is process-wide, so output from other threads during the action is captured
        // as well.
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a throwing action still leaves the console in place. The
            // text captured so far is not printed then.
            System.setOut(console);
        }
        String text = bytes.toString(StandardCharsets.UTF_8);
        console.print(text);
        return text;
    }

    /** A fresh server with its overworld, made the current server. */
    public static MinecraftServer server(Path directory) {
        loadMod();
        MinecraftServer server = new MinecraftServer(directory, 0L);
        // Registered as current so code that looks up the server through ServerLifecycleHooks
        // finds this one.
        ServerLifecycleHooks.setCurrentServer(server);
        return server;
    }

    /** A survival player who has joined the server and stands at spawn in the overworld. */
    public static ServerPlayer player(MinecraftServer server, String name) {
        ServerLevel level = server.m_129783_();
        // The UUID is derived from the name, so the same name gives the same player identity on
        // every run.
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        server.m_6846_().addPlayer(player);
        level.m_7967_(player);
        return player;
    }
}
