// Stand-in for the host's net.minecraftforge.fml.loading.FMLPaths: a plain stand-in, not the real class.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(Paths.get("run")),
    CONFIGDIR(Paths.get("run", "config"));

    private Path path;

    FMLPaths(Path path) { this.path = path; }

    /** Plain helper for the launcher: the game directory (--dir), with its config directory inside. */
    public static void setGameDir(Path dir) {
        GAMEDIR.path = dir;
        CONFIGDIR.path = dir.resolve("config");
    }

    public Path get() { return path.toAbsolutePath().normalize(); }
}
