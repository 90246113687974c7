// Stand-in for the host's net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: a plain stand-in, not the real class.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private static final String SUFFIX = ".json";

    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    public String directory() {
        return directory;
    }

    // Reads every data/<namespace>/<directory>/**/*.json, keyed by namespace:path without the directory and extension.
    protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> result = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> entry : manager.listResources(directory, SUFFIX).entrySet()) {
            ResourceLocation file = entry.getKey();
            String path = file.m_135815_();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.m_135827_(),
                    path.substring(directory.length() + 1, path.length() - SUFFIX.length()));
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                JsonElement json = gson.fromJson(reader, JsonElement.class);
                if (json == null) continue;
                if (result.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
            } catch (IOException | JsonParseException error) {
                org.slf4j.LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class)
                        .error("Couldn't parse data file {} from {}", id, file, error);
            }
        }
        return result;
    }

    // The reload's apply step; subclasses override this or m_5787_.
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
    }

    protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller profiler) {
        apply(prepared, manager, profiler);
    }

    @Override
    public void reload(ResourceManager manager) {
        // Prepare and apply run back to back on the calling thread with a profiler that does
        // nothing, unlike Minecraft, where a reload prepares on a background executor and applies
        // later on the main one.
        m_5787_(prepare(manager), manager, new ProfilerFiller() { });
    }
}
