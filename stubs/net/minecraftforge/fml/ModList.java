// Stand-in for the host's net.minecraftforge.fml.ModList: a plain stand-in, not the real class.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IModInfo;

/** The loaded mods: the game, Forge and each @Mod class that the stand-in server constructed. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
        // Fixed ids and versions; Forge fills this list from the mod files it actually loaded.
        add("minecraft", "1.20.1");
        add("forge", "47.2.0");
    }

    /** Called by the stand-in server for each mod it constructs, with the version from the mod's metadata. */
    public void add(String id, String version) {
        containers.put(id, new ModContainer(new IModInfo() {
            @Override public String getModId() { return id; }
            @Override public String getVersion() { return version; }
        }));
    }

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return containers.containsKey(modId); }

    public List<IModInfo> getMods() {
        List<IModInfo> mods = new ArrayList<>();
        for (ModContainer container : containers.values()) mods.add(container.getModInfo());
        return mods;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
