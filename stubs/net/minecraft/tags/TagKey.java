// Stand-in for the host's net.minecraft.tags.TagKey: a plain stand-in, not the real class.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named tag of one registry. Membership is read from data/<ns>/tags/<kind>/<path>.json files on the
 * classpath (every copy is merged; '#ns:path' values include another tag of the same kind).
 */
public final class TagKey<T> {
    private static final Map<String, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();
    // The host's own (vanilla) tag contents, which its built-in data pack supplies; data files add to them.
    private static final Map<String, Set<ResourceLocation>> HOST = new ConcurrentHashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = Objects.requireNonNull(registry);
        this.location = Objects.requireNonNull(location);
    }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Plain helper: the key of the registry this tag belongs to. */
    public ResourceKey<? extends Registry<T>> registry() {
        return registry;
    }

    /** Plain helper: the tag's id. */
    public ResourceLocation location() {
        return location;
    }

    /** Plain helper: whether the entry with this id is in the tag. */
    public boolean contains(ResourceLocation id) {
        return id != null && members().contains(id);
    }

    /** Plain helper: the ids of every entry in the tag (empty when no data file defines it). */
    public Set<ResourceLocation> members() {
        return resolve(kind(registry.m_135782_()), location, new HashSet<>());
    }

    /** Plain helper: declares the entries the host's own data puts in this tag (namespace minecraft where none is given). */
    public TagKey<T> withHostMembers(String... ids) {
        Set<ResourceLocation> members = new HashSet<>();
        for (String id : ids) members.add(parse(id));
        HOST.put(kind(registry.m_135782_()) + "|" + location, Collections.unmodifiableSet(members));
        CACHE.clear();
        return this;
    }

    /** Plain helper: forgets every loaded tag so the next query reads the data files again. */
    public static void clearCache() {
        CACHE.clear();
    }

    // The tag folder for a registry: the classic plural names, otherwise the registry path.
    private static String kind(ResourceLocation registryId) {
        return switch (registryId.m_135815_()) {
            case "block" -> "blocks";
            case "item" -> "items";
            case "entity_type" -> "entity_types";
            case "fluid" -> "fluids";
            case "game_event" -> "game_events";
            default -> registryId.m_135815_();
        };
    }

    private static Set<ResourceLocation> resolve(String kind, ResourceLocation tag, Set<String> visiting) {
        String cacheKey = kind + "|" + tag;
        Set<ResourceLocation> cached = CACHE.get(cacheKey);
        if (cached != null) return cached;
        // A reference cycle adds nothing here; Minecraft's loader reports it as an error.
        if (!visiting.add(cacheKey)) return Collections.emptySet();
        Set<ResourceLocation> result = new HashSet<>(HOST.getOrDefault(cacheKey, Set.of()));
        String path = "data/" + tag.m_135827_() + "/tags/" + kind + "/" + tag.m_135815_() + ".json";
        try {
            ClassLoader loader = TagKey.class.getClassLoader();
            Enumeration<URL> files = loader.getResources(path);
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    if (root.has("replace") && root.get("replace").getAsBoolean()) result.clear();
                    if (!root.has("values")) continue;
                    for (JsonElement value : root.getAsJsonArray("values")) {
                        // The required flag of object entries is ignored, so every entry counts;
                        // Minecraft drops an optional entry that does not exist.
                        String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (entry.startsWith("#")) {
                            // A referenced tag that no data file defines adds nothing here;
                            // Minecraft leaves the referring tag unloaded.
                            result.addAll(resolve(kind, parse(entry.substring(1)), visiting));
                        } else {
                            result.add(parse(entry));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Could not read tag " + tag + " (" + path + ")", e);
        }
        visiting.remove(cacheKey);
        Set<ResourceLocation> frozen = Collections.unmodifiableSet(result);
        CACHE.put(cacheKey, frozen);
        return frozen;
    }

    private static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? ResourceLocation.fromNamespaceAndPath("minecraft", id)
                : ResourceLocation.fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
