/*
 * Serves one in-memory JSON file under the zombieapocalypse namespace as a ResourceManager, so a
 * data reader can be reloaded against exactly one crafted entry. The factory builds the folder as
 * "zombieapocalypse/" plus the given folder, and the file id as that folder plus "/name.json".
 * Both lookup methods answer only for that id or that folder, and each answer wraps the same UTF-8
 * bytes in a new stream.
 */
package com.obvalor.zombieapocalypse.human.data;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** A resource manager holding one zombieapocalypse data file, for feeding a reader a malformed entry. */
public final class OneFileResources implements ResourceManager {
    /**
     * Kept with its prefix so listResources can compare it directly with the directory a reader
     * asks for.
     */
    private final String folder;
    private final ResourceLocation file;
    private final byte[] json;

    private OneFileResources(String folder, String name, String json) {
        this.folder = "zombieapocalypse/" + folder;
        // For example, of("human_factions", "far_sighted", ...) gives the path
        // "zombieapocalypse/human_factions/far_sighted.json" in the zombieapocalypse namespace.
        this.file = ResourceLocation.fromNamespaceAndPath("zombieapocalypse", this.folder + "/" + name + ".json");
        this.json = json.getBytes(StandardCharsets.UTF_8);
    }

    public static OneFileResources of(String folder, String name, String json) {
        return new OneFileResources(folder, name, json);
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        return file.equals(id) ? Optional.of(resource()) : Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, String suffix) {
        // The suffix is not checked, and only an exact folder match returns the file; any other
        // directory, a subfolder included, gets an empty map.
        return directory.equals(folder) ? Map.of(file, resource()) : Map.of();
    }

    private Resource resource() {
        // A fresh stream on each open, so a reader may open the resource more than once.
        return new Resource(() -> new ByteArrayInputStream(json));
    }
}
