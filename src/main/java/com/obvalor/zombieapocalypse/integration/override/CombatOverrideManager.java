/*
 * Builds the set of packmaker combat overrides from data pack JSON on each resource reload and
 * serves lookups from it. Each file is checked and turned into a CombatOverrideProfile keyed by
 * its target id string. The finished map is published with a single volatile write, so readers see
 * either the previous set or the new one and never a half-built map. The lookup methods read that
 * map and count how many lookups returned an override. debugSnapshot reports those counters
 * together with the tallies from the last reload.
 */
package com.obvalor.zombieapocalypse.integration.override;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/** Atomically reloadable, bounded combat overrides from source-attributed data packs. */
public final class CombatOverrideManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String DIRECTORY = "zombieapocalypse/combat_overrides";
    public static final CombatOverrideManager INSTANCE = new CombatOverrideManager();
    /**
     * Never changed in place; each reload swaps in a new unmodifiable map, and clear swaps in an
     * empty one.
     */
    private static volatile Map<String, CombatOverrideProfile> profiles = Map.of();
    private static volatile int loadedProfiles;
    private static volatile int rejectedProfiles;
    private static volatile int duplicateTargets;
    private static volatile long reloadGeneration;
    private static volatile String lastError = "none";
    /**
     * After a reload this holds the last accepted source in sorted order, or "none" if nothing was
     * accepted.
     */
    private static volatile String lastSource = "none";
    /**
     * These counters are not reset by apply, so they add up across reloads; only clear zeroes
     * them.
     */
    private static final AtomicLong FIREARM_HITS = new AtomicLong();
    private static final AtomicLong THROWABLE_HITS = new AtomicLong();
    private static final AtomicLong MELEE_HITS = new AtomicLong();
    private static final AtomicLong MEDICAL_HITS = new AtomicLong();

    private CombatOverrideManager() { super(GSON, DIRECTORY); }

    /**
     * The config flags are read here on each reload, so turning overrides on or off only takes
     * effect at the next reload.
     */
    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager resourceManager, ProfilerFiller profiler) {
        // This is bumped even when overrides are disabled, so every reload can be told apart in
        // the debug output.
        reloadGeneration++;
        lastError = "none";
        lastSource = "none";
        if (!ApocalypseConfig.VALUES.packmakerOverridesEnabled.get()) {
            // The disabled path empties the profiles but leaves the hit counters as they were.
            profiles = Map.of();
            loadedProfiles = 0;
            rejectedProfiles = 0;
            duplicateTargets = 0;
            ZombieApocalypseMod.LOGGER.info("Packmaker combat overrides disabled; cleared loaded profiles");
            return;
        }
        Map<String, CombatOverrideProfile> next = new HashMap<>();
        int rejected = 0;
        int duplicates = 0;
        List<Map.Entry<ResourceLocation, JsonElement>> ordered = new ArrayList<>(prepared.entrySet());
        // Sorting by source id makes duplicate handling repeatable: if a:x and b:x both target
        // foo:bar, a:x is processed first and kept.
        ordered.sort(Comparator.comparing(entry -> entry.getKey().toString()));
        for (Map.Entry<ResourceLocation, JsonElement> entry : ordered) {
            ResourceLocation source = entry.getKey();
            try {
                if (!entry.getValue().isJsonObject()) throw new IllegalArgumentException("root must be an object");
                JsonObject root = entry.getValue().getAsJsonObject();
                String targetRaw = requiredString(root, "target");
                ResourceLocation target = ResourceLocation.m_135820_(targetRaw);
                // A target string that can't be parsed here rejects the whole file through the
                // catch below.
                if (target == null) throw new IllegalArgumentException("invalid target ResourceLocation: " + targetRaw);
                // Only the firearm section accepts reaction_multiplier; for throwable and melee,
                // parseChannel ignores that key and uses 1.0.
                var firearm = parseChannel(root, "firearm", true);
                var throwable = parseChannel(root, "throwable", false);
                var melee = parseChannel(root, "melee", false);
                var medical = parseMedical(root);
                // A file needs at least one section; a file with only a target is rejected rather
                // than stored as an empty profile.
                if (firearm == null && throwable == null && melee == null && medical == null) {
                    throw new IllegalArgumentException("override has no firearm/throwable/melee/medical section");
                }
                CombatOverrideProfile profile = new CombatOverrideProfile(target, firearm, throwable, melee, medical, source);
                String key = target.toString();
                if (next.containsKey(key)) {
                    duplicates++;
                    ZombieApocalypseMod.LOGGER.warn("Duplicate combat override target {} in {}; keeping first deterministic entry from {}", key, source, next.get(key).source());
                    continue;
                }
                next.put(key, profile);
                lastSource = source.toString();
            } catch (RuntimeException error) {
                rejected++;
                lastError = source + ": " + error.getMessage();
                if (ApocalypseConfig.VALUES.packmakerLogInvalidOverrides.get()) {
                    ZombieApocalypseMod.LOGGER.warn("Rejected combat override {}: {}", source, error.getMessage());
                }
            }
        }
        // The map is copied once and published only after the loop ends, so a failed file never
        // leaves the live map half updated.
        profiles = Map.copyOf(next);
        loadedProfiles = next.size();
        rejectedProfiles = rejected;
        duplicateTargets = duplicates;
        ZombieApocalypseMod.LOGGER.info("Loaded {} packmaker combat overrides ({} rejected, {} duplicate targets)", loadedProfiles, rejectedProfiles, duplicateTargets);
    }

    /**
     * Returns null when the section is absent and throws when it is present but malformed. With a
     * configured max of 4.0, acoustic_multiplier 0.02 is rejected (floor 0.05) and
     * strategic_multiplier 0 is accepted.
     */
    private static CombatOverrideProfile.ChannelOverride parseChannel(JsonObject root, String key, boolean allowReaction) {
        if (!root.has(key)) return null;
        JsonElement element = root.get(key);
        if (!element.isJsonObject()) throw new IllegalArgumentException(key + " must be an object");
        JsonObject object = element.getAsJsonObject();
        double max = ApocalypseConfig.VALUES.packmakerOverrideMaxMultiplier.get();
        double acoustic = boundedDouble(object, "acoustic_multiplier", 1.0D, 0.05D, max);
        double strategic = boundedDouble(object, "strategic_multiplier", 1.0D, 0.0D, max);
        double reaction = allowReaction ? boundedDouble(object, "reaction_multiplier", 1.0D, 0.1D, max) : 1.0D;
        return new CombatOverrideProfile.ChannelOverride(acoustic, strategic, reaction);
    }

    private static CombatOverrideProfile.MedicalOverride parseMedical(JsonObject root) {
        if (!root.has("medical")) return null;
        JsonElement element = root.get("medical");
        if (!element.isJsonObject()) throw new IllegalArgumentException("medical must be an object");
        JsonObject object = element.getAsJsonObject();
        // The mode is matched case-insensitively after trimming, so " bleed_treatment " resolves
        // to BLEED_TREATMENT.
        String raw = requiredString(object, "mode").trim().toUpperCase(Locale.ROOT);
        CombatOverrideProfile.MedicalMode mode;
        try { mode = CombatOverrideProfile.MedicalMode.valueOf(raw); }
        catch (IllegalArgumentException error) { throw new IllegalArgumentException("unknown medical.mode: " + raw); }
        // amount defaults to 1 for BLEED_TREATMENT and to 0 for every other mode, and it must lie
        // between 0 and 3.
        int amount = boundedInt(object, "amount", mode == CombatOverrideProfile.MedicalMode.BLEED_TREATMENT ? 1 : 0, 0, 3);
        int duration = boundedInt(object, "duration_seconds", 0, 0, ApocalypseConfig.VALUES.packmakerMedicalMaxSeconds.get());
        return new CombatOverrideProfile.MedicalOverride(mode, amount, duration);
    }

    private static String requiredString(JsonObject object, String key) {
        // A numeric or boolean primitive passes this check and comes back in its string form; only
        // a missing key, an object, an array or JSON null fail here.
        if (!object.has(key) || !object.get(key).isJsonPrimitive()) throw new IllegalArgumentException("missing string field '" + key + "'");
        String value = object.get(key).getAsString();
        if (value == null || value.isBlank()) throw new IllegalArgumentException("blank field '" + key + "'");
        return value;
    }

    private static double boundedDouble(JsonObject object, String key, double fallback, double min, double max) {
        // A missing key returns the fallback without a range check, so the fallbacks must already
        // lie inside their ranges.
        if (!object.has(key)) return fallback;
        double value = object.get(key).getAsDouble();
        // The explicit finiteness check is needed because NaN fails both comparisons and would
        // otherwise slip through.
        if (!Double.isFinite(value) || value < min || value > max) {
            throw new IllegalArgumentException(key + " outside safe range " + min + ".." + max);
        }
        return value;
    }

    private static int boundedInt(JsonObject object, String key, int fallback, int min, int max) {
        if (!object.has(key)) return fallback;
        int value = object.get(key).getAsInt();
        if (value < min || value > max) throw new IllegalArgumentException(key + " outside safe range " + min + ".." + max);
        return value;
    }

    /**
     * The counter goes up only when the target has a firearm section, not on every lookup.
     */
    public static CombatOverrideProfile.ChannelOverride firearm(String id) {
        CombatOverrideProfile p = find(id); CombatOverrideProfile.ChannelOverride v = p == null ? null : p.firearm();
        if (v != null) FIREARM_HITS.incrementAndGet(); return v;
    }
    public static CombatOverrideProfile.ChannelOverride throwable(String id) {
        CombatOverrideProfile p = find(id); CombatOverrideProfile.ChannelOverride v = p == null ? null : p.throwable();
        if (v != null) THROWABLE_HITS.incrementAndGet(); return v;
    }
    public static CombatOverrideProfile.ChannelOverride melee(String id) {
        CombatOverrideProfile p = find(id); CombatOverrideProfile.ChannelOverride v = p == null ? null : p.melee();
        if (v != null) MELEE_HITS.incrementAndGet(); return v;
    }
    /**
     * Unlike the three channel lookups, this one takes a ResourceLocation and skips find, so the
     * blank and "unknown" filters don't apply.
     */
    public static CombatOverrideProfile.MedicalOverride medical(ResourceLocation id) {
        CombatOverrideProfile p = id == null ? null : profiles.get(id.toString()); CombatOverrideProfile.MedicalOverride v = p == null ? null : p.medical();
        if (v != null) MEDICAL_HITS.incrementAndGet(); return v;
    }
    /**
     * A null, blank or "unknown" id counts as having no override and never reaches the map.
     */
    private static CombatOverrideProfile find(String id) { return id == null || id.isBlank() || "unknown".equals(id) ? null : profiles.get(id); }

    /**
     * Resets everything apply resets, plus the hit counters and the reload generation, which apply
     * never zeroes.
     */
    public static void clear() {
        profiles=Map.of(); loadedProfiles=0; rejectedProfiles=0; duplicateTargets=0; lastError="none"; lastSource="none"; reloadGeneration=0;
        FIREARM_HITS.set(0); THROWABLE_HITS.set(0); MELEE_HITS.set(0); MEDICAL_HITS.set(0);
    }

    public static DebugSnapshot debugSnapshot() {
        return new DebugSnapshot(loadedProfiles, rejectedProfiles, duplicateTargets, reloadGeneration, FIREARM_HITS.get(), THROWABLE_HITS.get(), MELEE_HITS.get(), MEDICAL_HITS.get(), lastSource, lastError);
    }

    /**
     * Hands the reload callback to apply, so the data is handled the same way whichever entry
     * point is called.
     */
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager, ProfilerFiller filler) {
        apply(prepared, manager, filler);
    }

    public record DebugSnapshot(int profiles,int rejected,int duplicates,long generation,long firearmHits,long throwableHits,long meleeHits,long medicalHits,String lastSource,String lastError){
        /**
         * Locale.ROOT keeps the number formatting the same whatever the server's locale.
         */
        public String compact(){return String.format(Locale.ROOT, "profiles=%d rejected=%d duplicates=%d generation=%d applied[gun=%d throwable=%d melee=%d medical=%d] lastSource=%s lastError=%s", profiles, rejected, duplicates, generation, firearmHits, throwableHits, meleeHits, medicalHits, lastSource, lastError);}
    }
}
