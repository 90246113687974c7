// Stand-in for the host's net.minecraftforge.fml.config.ConfigTracker: a plain stand-in, not the real class.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

/** Every registered config, by file name. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final Map<String, ModConfig> fileMap = new ConcurrentHashMap<>();
    private final List<ModConfig> ordered = new ArrayList<>();

    private ConfigTracker() {}

    public synchronized void trackConfig(ModConfig config) {
        if (fileMap.containsKey(config.getFileName())) {
            throw new IllegalStateException("Duplicate config file name " + config.getFileName());
        }
        fileMap.put(config.getFileName(), config);
        ordered.add(config);
    }

    public Map<String, ModConfig> fileMap() { return fileMap; }

    /** Plain helper for the launcher: the configs of one type, in registration order. */
    public synchronized List<ModConfig> configs(ModConfig.Type type) {
        List<ModConfig> out = new ArrayList<>();
        for (ModConfig config : ordered) if (config.getType() == type) out.add(config);
        return out;
    }

    /**
     * Loads each config of the type from the directory and posts ModConfigEvent.Loading on the mod bus.
     * A server config the world lacks starts as a copy of the game's defaultconfigs file, where one exists.
     */
    public void loadConfigs(ModConfig.Type type, Path directory) {
        for (ModConfig config : configs(type)) {
            Path defaults = FMLPaths.GAMEDIR.get().resolve("defaultconfigs").resolve(config.getFileName());
            Path file = directory.resolve(config.getFileName());
            if (type == ModConfig.Type.SERVER && !Files.exists(file) && Files.isRegularFile(defaults)) {
                try {
                    Files.createDirectories(directory);
                    Files.copy(defaults, file);
                } catch (IOException error) {
                    throw new UncheckedIOException("Cannot copy " + defaults + " to " + file, error);
                }
            }
            // Loaded once on the calling thread; Forge also watches the file and reloads it when
            // it changes.
            config.load(directory);
            FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Loading(config));
        }
    }

    /** Reloads one config from its file and posts ModConfigEvent.Reloading on the mod bus. */
    public void reloadConfig(ModConfig config) {
        if (config.getFullPath() == null) return;
        config.getSpec().load(config.getFullPath());
        FMLJavaModLoadingContext.get().getModEventBus().post(new ModConfigEvent.Reloading(config));
    }
}
