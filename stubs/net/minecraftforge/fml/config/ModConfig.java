// Stand-in for the host's net.minecraftforge.fml.config.ModConfig: a plain stand-in, not the real class.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public ForgeConfigSpec getSpec() { return spec; }

    public String getModId() { return modId; }

    public String getFileName() { return fileName; }

    /** The file the values were loaded from, or null before loading. */
    public Path getFullPath() { return spec.getFile(); }

    /** Plain entry for the launcher: loads (and writes defaults/corrections to) fileName inside the directory. */
    public void load(Path directory) { spec.load(directory.resolve(fileName)); }

    public void save() { spec.save(); }
}
