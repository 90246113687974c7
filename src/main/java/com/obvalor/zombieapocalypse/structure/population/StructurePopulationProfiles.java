/*
 * Rebuilds structure population profiles from JSON data files on each resource reload. Each file
 * is checked into an immutable Profile, and a bad file is rejected alone with a warning. The new
 * profiles replace the old ones as one immutable map in a volatile field, so get sees either the
 * whole old set or the whole new set. A Profile records whether its site is human or infected, its
 * inhabitant range, roles, weighted entity pool and any bed count or floor offsets, and it picks
 * entity types by weight.
 */
package com.obvalor.zombieapocalypse.structure.population;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Data-driven capacities and weighted entity pools for structure populations. */
public final class StructurePopulationProfiles extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    public static final StructurePopulationProfiles INSTANCE = new StructurePopulationProfiles();
    /**
     * Swapped as a whole on reload and never changed in place.
     */
    private static volatile Map<ResourceLocation, Profile> profiles = Map.of();
    private static volatile int rejected;

    private StructurePopulationProfiles() { super(GSON, "zombieapocalypse/structure_population"); }

    protected void apply(Map<ResourceLocation, JsonElement> prepared,
                         ResourceManager resourceManager,
                         ProfilerFiller profiler) {
        // Any RuntimeException while parsing a file, such as a missing field or a wrong JSON type,
        // drops only that file and adds one to the rejected count.
        Map<ResourceLocation, Profile> next = new HashMap<>(); int failures = 0;
        for (Map.Entry<ResourceLocation, JsonElement> entry : prepared.entrySet()) {
            try { next.put(entry.getKey(), parse(entry.getKey(), entry.getValue().getAsJsonObject())); }
            catch (RuntimeException ex) {
                failures++; ZombieApocalypseMod.LOGGER.warn(
                        "Rejected structure population {}: {}",
                        entry.getKey(), ex.getMessage());
            }
        }
        // Published only after every file has been parsed, so a reload never exposes a half-filled
        // map.
        profiles = Map.copyOf(next); rejected = failures;
        ZombieApocalypseMod.LOGGER.info(
                "ZA 60.29 loaded {} structure population profile(s) ({} rejected)",
                next.size(), failures);
    }

    private static Profile parse(ResourceLocation id, JsonObject root) {
        boolean human = switch (root.get("kind").getAsString()) {
            case "human" -> true; case "infected" -> false; default -> throw
            new IllegalArgumentException("kind must be human or infected");
        };
        int min = root.get("min").getAsInt(), max = root.get("max").getAsInt();
        // Inhabitant counts must satisfy 0 <= min <= max <= 192.
        if (min < 0 || max < min || max > 192)
            throw new IllegalArgumentException("invalid inhabitant range");

        ResourceLocation faction = null;
        if (human) {
            // Human sites need a faction ID that parses, and a null result rejects the profile.
            faction = ResourceLocation.m_135820_(root.get("faction").getAsString());
            if (faction == null) throw new IllegalArgumentException("invalid faction ID");
        }
        List<SquadRole> roles = new ArrayList<>();
        // Roles are optional. Each name is upper-cased to match an enum constant, and an unknown
        // name makes valueOf throw, which rejects the file.
        if (root.has("roles") && root.get("roles").isJsonArray())
            for (JsonElement e : root.getAsJsonArray("roles"))
                roles.add(SquadRole.valueOf(
                        e.getAsString().toUpperCase(Locale.ROOT)));

        List<WeightedType> entities = new ArrayList<>(); int totalWeight = 0;
        Set<String> infectedTypes = Set.of(
                "walker", "runner", "screamer", "brute", "lurker",
                "armored_infected", "tracker");
        // Each entity needs an ID in this mod's namespace and a weight from 1 to 1000. Human sites
        // may use only human_npc, and infected sites only the listed infected types.
        for (JsonElement e : root.getAsJsonArray("entities")) {
            JsonObject value = e.getAsJsonObject();
            ResourceLocation entity = ResourceLocation.m_135820_(value.get("id").getAsString());
            int weight = value.get("weight").getAsInt();
            if (entity == null || weight < 1 || weight > 1000)
                throw new IllegalArgumentException("invalid entity/weight");
            boolean compatible = entity.m_135827_().equals("zombieapocalypse")
                    && (!human || entity.m_135815_().equals("human_npc"))
                    && (human || infectedTypes.contains(entity.m_135815_()));
            if (!compatible) throw new IllegalArgumentException("unsupported site entity " + entity);
            entities.add(new WeightedType(entity, weight));
            totalWeight += weight;
        }
        // The summed weight must fall in 1..4000, which also rejects an empty entities array.
        if (totalWeight < 1 || totalWeight > 4000)
            throw new IllegalArgumentException("empty/oversized entity pool");
        int beds = root.has("beds") ? root.get("beds").getAsInt() : -1;
        // When a human site gives beds, its range collapses to exactly that count, so beds 6
        // requires min 6 and max 6.
        if (human && beds >= 0 && (min != beds || max != beds))
            throw new IllegalArgumentException("human site population must equal full-bed count");
        if (!human && beds >= 0)
            throw new IllegalArgumentException("infected site cannot declare beds");
        // Human camps are capped at 64 occupants.
        if (human && max > 64) throw new IllegalArgumentException("human camp exceeds safe occupancy");
        List<Integer> floors = new ArrayList<>();
        // Only infected sites may give floor offsets: 1 to 32 strictly increasing values in
        // 1..320, so [4, 8, 12] passes and [4, 4] fails.
        if (root.has("floor_offsets")) {
            if (human) throw new IllegalArgumentException(
                    "human camps cannot use infected floor offsets");
            for (JsonElement element : root.getAsJsonArray("floor_offsets")) {
                int offset = element.getAsInt();
                if (offset < 1 || offset > 320 || !floors.isEmpty()
                        && offset <= floors.get(floors.size() - 1))
                    throw new IllegalArgumentException(
                            "floor offsets must be sorted, unique and positive");
                floors.add(offset);
            }
            if (floors.isEmpty() || floors.size() > 32)
                throw new IllegalArgumentException("invalid floor count");
        }
        // The lists are copied as immutable lists, so a loaded profile cannot be changed
        // afterwards.
        return new Profile(id, human, faction, min, max, List.copyOf(roles), List.copyOf(entities), totalWeight, beds, List.copyOf(floors));
    }

    public static Profile get(ResourceLocation id) { return profiles.get(id); }
    public static int loadedCount() { return profiles.size(); }
    public static int rejectedCount() { return rejected; }

    /**
     * Reload hook called by the platform, which forwards to apply.
     */
    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager,
                                     ProfilerFiller filler) {
        apply(prepared, manager, filler);
    }

    public record WeightedType(ResourceLocation id, int weight) {}
    public record Profile(ResourceLocation id, boolean human, ResourceLocation faction,
            int min, int max, List<SquadRole> roles, List<WeightedType> entities, int totalWeight, int beds, List<Integer> floorOffsets) {
        public ResourceLocation select(Random random) {
            // Draws a number in 0..totalWeight-1 and subtracts weights in order until the result
            // goes negative. With weights 3 and 1, draws 0 to 2 give the first type and 3 gives
            // the second. The last-entry fallback is reached only if totalWeight exceeds the sum
            // of the entity weights.
            int offset = random.nextInt(totalWeight);
            for (WeightedType type : entities) if ((offset -= type.weight()) < 0) return type.id();
            return entities.get(entities.size() - 1).id();
        }
    }
}
