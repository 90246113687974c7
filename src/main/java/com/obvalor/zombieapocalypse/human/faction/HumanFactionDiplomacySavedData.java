/*
 * Keeps per-world overrides of faction-to-faction relations, stored in the server's data storage
 * and shared through a per-server cache. get loads or creates the record, caches it against the
 * server, then calls ensureInitialized. On first use, ensureInitialized derives a fingerprint from
 * the world seed and, when random diplomacy is enabled in config, rolls relations for survivor
 * pairs and the raider/bandit pair among loaded factions. Overrides use an order-independent pair
 * key, so resolve answers the same whichever faction asks and falls back to the caller's relation
 * where no override exists. load and the save override convert the map to and from a list of
 * A/B/Relation tags.
 */
package com.obvalor.zombieapocalypse.human.faction;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class HumanFactionDiplomacySavedData extends SavedData {
    private static final String DATA_NAME = "zombieapocalypse_human_diplomacy";
    private static final long SALT = 6503584083792120911L;
    private static final ResourceLocation COMMUNITY = id("community");
    private static final ResourceLocation MILITARY = id("military");
    private static final ResourceLocation INDEPENDENT = id("independent");
    private static final ResourceLocation RAIDERS = id("raiders");
    private static final ResourceLocation BANDITS = id("bandits");

    /**
     * Weak keys let an entry go once its server object is no longer referenced elsewhere; the
     * synchronized wrapper guards each single get or put.
     */
    private static final Map<MinecraftServer, HumanFactionDiplomacySavedData> SERVER_CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Keyed by pairKey strings such as "zombieapocalypse:bandits|zombieapocalypse:raiders";
     * insertion order is kept, and the save override writes entries in that order.
     */
    private final Map<String, FactionRelation> overrides = new LinkedHashMap<>();
    /**
     * Persisted, so the random rolls happen once per world rather than on every server start.
     */
    private boolean initialized;
    private long seedFingerprint;

    /**
     * Only the first call for a server touches data storage; later calls return the cached
     * instance.
     */
    public static HumanFactionDiplomacySavedData get(MinecraftServer server) {
        HumanFactionDiplomacySavedData data = SERVER_CACHE.get(server);
        if (data == null) {
            DimensionDataStorage storage = server.m_129783_().m_8895_();
            data = storage.m_164861_(HumanFactionDiplomacySavedData::load, HumanFactionDiplomacySavedData::new, DATA_NAME);
            SERVER_CACHE.put(server, data);
        }
        // Runs on every call but returns at once after the first initialization, so records loaded
        // from disk with Initialized=false still get rolled.
        data.ensureInitialized(server);
        return data;
    }

    public static HumanFactionDiplomacySavedData load(CompoundTag tag) {
        HumanFactionDiplomacySavedData data = new HumanFactionDiplomacySavedData();
        data.initialized = tag.m_128471_("Initialized");
        data.seedFingerprint = tag.m_128454_("SeedFingerprint");
        ListTag list = tag.m_128437_("Relations", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation a = ResourceLocation.m_135820_(entry.m_128461_("A"));
            ResourceLocation b = ResourceLocation.m_135820_(entry.m_128461_("B"));
            // Entries whose ids fail to parse, or that pair a faction with itself, are dropped
            // because resolve never consults self-pairs.
            if (a == null || b == null || a.equals(b)) {
                continue;
            }
            try {
                FactionRelation relation = FactionRelation.valueOf(entry.m_128461_("Relation"));
                // Re-keying through pairKey makes the stored A/B order irrelevant, so a reversed
                // entry lands on the same key.
                data.overrides.put(pairKey(a, b), relation);
            } catch (IllegalArgumentException ignored) {
                // Malformed stored relation; skip it and keep the baseline diplomacy intact.
            }
        }
        return data;
    }

    /**
     * Writes the flag, the fingerprint and the relation list under the same keys load reads back.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Initialized", initialized);
        tag.m_128356_("SeedFingerprint", seedFingerprint);
        ListTag list = new ListTag();
        for (Map.Entry<String, FactionRelation> relation : overrides.entrySet()) {
            // Splits the key at its first '|' back into the two ids pairKey joined; a key with no
            // '|' produces no entry.
            String[] split = relation.getKey().split("\\|", 2);
            if (split.length != 2) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("A", split[0]);
            entry.m_128359_("B", split[1]);
            entry.m_128359_("Relation", relation.getValue().name());
            list.add(entry);
        }
        tag.m_128365_("Relations", list);
        tag.m_128405_("DataVersion", 1);
        return tag;
    }

    public void ensureInitialized(MinecraftServer server) {
        // A null server leaves the data uninitialized, so a later call with a real server can
        // still roll.
        if (initialized || server == null) {
            return;
        }
        // Set before the config check, so a world first started with random diplomacy disabled
        // stays baseline-only even if the option is enabled later.
        initialized = true;
        long seed = server.m_129783_().m_7328_();
        // The seed is mixed with a fixed constant so this generator does not run on the raw world
        // seed.
        seedFingerprint = mix64(seed ^ 0x5a415f4449504c4fL);

        if (!ApocalypseConfig.VALUES.humanFactionRandomDiplomacyEnabled.get()) {
            m_77762_();
            return;
        }

        // Seeding from the fingerprint makes the same world seed with the same loaded factions
        // produce the same diplomacy.
        RandomSource random = RandomSource.m_216335_(seedFingerprint);
        List<Pair> survivorPairs = new ArrayList<>();
        addIfLoaded(survivorPairs, COMMUNITY, MILITARY);
        addIfLoaded(survivorPairs, COMMUNITY, INDEPENDENT);
        addIfLoaded(survivorPairs, MILITARY, INDEPENDENT);
        if (!survivorPairs.isEmpty()) {
            // Draw order matters: the rival pick comes first, then one draw per non-rival pair,
            // then the raider roll. Adding, removing or reordering pairs shifts every later result
            // for a given seed.
            int rivalIndex = random.m_188503_(survivorPairs.size());
            for (int i = 0; i < survivorPairs.size(); i++) {
                Pair pair = survivorPairs.get(i);
                // The pair at rivalIndex is forced HOSTILE; every other survivor pair gets its own
                // roll.
                FactionRelation relation = i == rivalIndex
                        ? FactionRelation.HOSTILE
                        : rollSurvivorRelation(random.m_188503_(100));
                overrides.put(pairKey(pair.a(), pair.b()), relation);
            }
        }

        if (loaded(RAIDERS) && loaded(BANDITS)) {
            int roll = random.m_188503_(100);
            // Thresholds trace as roll 10 → ALLIED, 20 → FRIENDLY, 30 → NEUTRAL, 40 → SUSPICIOUS,
            // 60 → HOSTILE.
            FactionRelation relation = roll < 15 ? FactionRelation.ALLIED
                    : roll < 25 ? FactionRelation.FRIENDLY
                    : roll < 35 ? FactionRelation.NEUTRAL
                    : roll < 45 ? FactionRelation.SUSPICIOUS
                    : FactionRelation.HOSTILE;
            overrides.put(pairKey(RAIDERS, BANDITS), relation);
        }
        m_77762_();
    }

    /**
     * pairKey sorts the two ids, so resolve(a, b) equals resolve(b, a). A null id returns the
     * caller's fallback, and a faction paired with itself returns ALLIED.
     */
    public FactionRelation resolve(ResourceLocation source, ResourceLocation target, FactionRelation fallback) {
        if (source == null || target == null) {
            return fallback;
        }
        if (source.equals(target)) {
            return FactionRelation.ALLIED;
        }
        return overrides.getOrDefault(pairKey(source, target), fallback);
    }

    /**
     * Returns an unmodifiable copy, so later rolls or loads do not show in it and callers cannot
     * change the overrides through it.
     */
    public Map<String, FactionRelation> snapshot() {
        return Map.copyOf(overrides);
    }

    /**
     * Entries are sorted by key, with '/' in place of '|', for example
     * "zombieapocalypse:bandits/zombieapocalypse:raiders=hostile".
     */
    public String summary() {
        if (!initialized) {
            return "uninitialized";
        }
        if (overrides.isEmpty()) {
            return "baseline-only";
        }
        return overrides.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey().replace('|', '/') + "=" + entry.getValue().name().toLowerCase())
                .reduce((a, b) -> a + ", " + b)
                .orElse("baseline-only");
    }

    /**
     * Example: roll 20 gives FRIENDLY, 50 gives NEUTRAL, 80 gives SUSPICIOUS; no survivor pair
     * reaches ALLIED or HOSTILE here.
     */
    private static FactionRelation rollSurvivorRelation(int roll) {
        if (roll < 35) {
            return FactionRelation.FRIENDLY;
        }
        if (roll < 75) {
            return FactionRelation.NEUTRAL;
        }
        return FactionRelation.SUSPICIOUS;
    }

    private static void addIfLoaded(List<Pair> pairs, ResourceLocation a, ResourceLocation b) {
        if (loaded(a) && loaded(b)) {
            pairs.add(new Pair(a, b));
        }
    }

    /**
     * A faction counts as loaded when HumanFactionManager.get returns a definition for it.
     */
    private static boolean loaded(ResourceLocation id) {
        return HumanFactionManager.get(id) != null;
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("zombieapocalypse", path);
    }

    /**
     * Ordering by the ids' "namespace:path" strings makes the key symmetric: (raiders, bandits)
     * and (bandits, raiders) both give "zombieapocalypse:bandits|zombieapocalypse:raiders".
     */
    private static String pairKey(ResourceLocation a, ResourceLocation b) {
        List<ResourceLocation> ids = new ArrayList<>(List.of(a, b));
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        return ids.get(0) + "|" + ids.get(1);
    }

    /**
     * Alternating xor-shifts and multiplications spread every input bit across the result, so
     * nearby seeds give unrelated fingerprints.
     */
    private static long mix64(long value) {
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        value *= 0xc4ceb9fe1a85ec53L;
        value ^= value >>> 33;
        return value;
    }

    private record Pair(ResourceLocation a, ResourceLocation b) {
    }
}
