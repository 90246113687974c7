// Stand-in for the host's net.minecraft.core.RegistryAccess: a plain stand-in, not the real class.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

// The server's view of all registries: the worldgen features loaded from the server's data, the rest from BuiltInRegistries.
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> dataRegistries = new HashMap<>();

    // Reads data/<ns>/worldgen/configured_feature/*.json, then the placed features that name them (their placement is not rebuilt).
    public RegistryAccess(ResourceManager resources) {
        MappedRegistry<ConfiguredFeature<?, ?>> configured = new MappedRegistry<>(Registries.f_256911_, null);
        for (Map.Entry<ResourceLocation, JsonObject> entry : read(resources, "worldgen/configured_feature").entrySet()) {
            configured.register(entry.getKey(), ConfiguredFeature.fromJson(entry.getValue()));
        }
        MappedRegistry<PlacedFeature> placed = new MappedRegistry<>(Registries.f_256988_, null);
        for (Map.Entry<ResourceLocation, JsonObject> entry : read(resources, "worldgen/placed_feature").entrySet()) {
            ResourceLocation featureId = ResourceLocation.m_135820_(entry.getValue().get("feature").getAsString());
            ConfiguredFeature<?, ?> feature = configured.m_7745_(featureId);
            if (feature == null) throw new IllegalStateException("Placed feature " + entry.getKey() + " names unknown configured feature " + featureId);
            placed.register(entry.getKey(), new PlacedFeature(feature));
        }
        // These two are the only registries read from data here; other data registries, such as
        // biomes, are served by BuiltInRegistries and stay empty unless code registers into them.
        dataRegistries.put(Registries.f_256911_, configured);
        dataRegistries.put(Registries.f_256988_, placed);
    }

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> loaded = dataRegistries.get(key);
        if (loaded != null) return (Registry<E>) loaded;
        ResourceKey<? extends Registry<E>> typed = (ResourceKey<? extends Registry<E>>) key;
        // A key with no registry gives a new empty registry here, unlike the host's registry
        // access, which throws for a missing registry.
        return BuiltInRegistries.registry(typed);
    }

    // Every JSON file under data/<ns>/<directory>/, by id without the directory and suffix.
    private static Map<ResourceLocation, JsonObject> read(ResourceManager resources, String directory) {
        Map<ResourceLocation, JsonObject> files = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> entry : resources.listResources(directory, ".json").entrySet()) {
            String path = entry.getKey().m_135815_();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(entry.getKey().m_135827_(),
                    path.substring(directory.length() + 1, path.length() - ".json".length()));
            try (Reader reader = new InputStreamReader(entry.getValue().m_215507_(), StandardCharsets.UTF_8)) {
                files.put(id, JsonParser.parseReader(reader).getAsJsonObject());
            } catch (IOException | RuntimeException error) {
                throw new IllegalStateException("Could not read " + entry.getKey(), error);
            }
        }
        return files;
    }
}
