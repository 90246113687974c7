// Stand-in for the host's net.minecraftforge.fml.loading.FMLPaths: a plain stand-in, not the real class.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(Paths.get("run")),
    CONFIGDIR(Paths.get("run", "config"));

    private final Path path;

    FMLPaths(Path path) { this.path = path; }

    public Path get() { return path.toAbsolutePath().normalize(); }
}
