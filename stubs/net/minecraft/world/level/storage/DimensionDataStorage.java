// Stand-in for the host's net.minecraft.world.level.storage.DimensionDataStorage: a plain stand-in, not the real class.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

// Keeps saved data by name; each is read from <dataFolder>/<name>.dat on first use and written back by save().
public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    public Path getDataFolder() {
        return dataFolder;
    }

    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T existing = get(load, name);
        if (existing != null) return existing;
        T created = create.get();
        cache.put(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(Function<CompoundTag, T> load, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag root = read(name);
            if (root == null) return null;
            data = load.apply(root.m_128469_("data"));
            cache.put(name, data);
        }
        return (T) data;
    }

    public synchronized void set(String name, SavedData data) {
        cache.put(name, data);
    }

    private CompoundTag read(String name) {
        try {
            return CompoundTag.readFromFile(file(name));
        } catch (IOException error) {
            // A read error throws here, unlike Minecraft, which logs it and treats the data as
            // absent.
            throw new UncheckedIOException("Could not read saved data " + name, error);
        }
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    // Writes every dirty saved data to its file.
    public synchronized void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            try {
                entry.getValue().save(file(entry.getKey()));
            } catch (IOException error) {
                // A write error stops the loop and throws, whereas Minecraft logs it and goes on
                // saving the rest.
                throw new UncheckedIOException("Could not save data " + entry.getKey(), error);
            }
        }
    }
}
