/*
 * Loads infestation profiles from JSON under its directory on each resource reload and serves them
 * by id. The reload hook passes the prepared JSON to apply, which parses each file into a
 * StructureInfestationProfile, logs and counts failures, then swaps in the new table in one write.
 * Lookups read that table through static methods, so they see the previous set until a reload
 * finishes.
 */
package com.obvalor.zombieapocalypse.structure.infestation;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class StructureInfestationProfileManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final String DIRECTORY = "zombieapocalypse/structure_infestation_profiles";
    public static final StructureInfestationProfileManager INSTANCE = new StructureInfestationProfileManager();
    /**
     * Replaced as a whole and never modified, so readers get either the old or the new table.
     */
    private static volatile Map<ResourceLocation, StructureInfestationProfile> profiles = Map.of();
    /**
     * Number of files rejected in the latest reload.
     */
    private static volatile int rejected;

    private StructureInfestationProfileManager() { super(GSON, DIRECTORY); }

    protected void apply(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager,
            ProfilerFiller profiler) {
        Map<ResourceLocation, StructureInfestationProfile> next = new LinkedHashMap<>();
        int failures = 0;
        List<Map.Entry<ResourceLocation, JsonElement>> ordered = new ArrayList<>(prepared.entrySet());
        // Sorting by id string fixes the order in which files are parsed and warnings are logged.
        ordered.sort(Comparator.comparing(e -> e.getKey().toString()));
        for (Map.Entry<ResourceLocation, JsonElement> entry : ordered) {
            try {
                if (!entry.getValue().isJsonObject()) throw new IllegalArgumentException("root must be an object");
                next.put(entry.getKey(), parse(entry.getKey(), entry.getValue().getAsJsonObject()));
            } catch (RuntimeException error) {
                failures++;
                ZombieApocalypseMod.LOGGER.warn("Rejected structure infestation profile {}: {}",
                        entry.getKey(), error.getMessage());
            }
        }
        // The table is published only after the loop, so a lookup during parsing still sees the
        // last complete set.
        profiles = Map.copyOf(next);
        rejected = failures;
        ZombieApocalypseMod.LOGGER.info("Loaded {} structure infestation profile(s) ({} rejected).",
                profiles.size(), rejected);
    }

    private static StructureInfestationProfile parse(ResourceLocation id, JsonObject root) {
        // tier is the one required field; others fall back to defaults, and out-of-range values
        // reject the whole profile rather than being clamped.
        StructureInfestationTier tier = enumValue(requiredString(root, "tier"),
                StructureInfestationTier.class, "tier");
        double placement = number(root, "placement_pressure", 0, 0, 40);
        double occupied = number(root, "occupied_pulse", 0, 0, 20);
        double activity = number(root, "activity_pulse", 0, 0, 10);
        double cleared = number(root, "clear_reduction", 0, 0, 30);
        long delay = longValue(root, "reoccupation_delay_ticks", 24_000, 6_000, 240_000);
        // reoccupation_pulse defaults to the parsed occupied_pulse, so occupied_pulse 6 with no
        // reoccupation_pulse gives 6.
        double reoccupation = number(root, "reoccupation_pulse", occupied, 0, 20);
        return new StructureInfestationProfile(id, tier, placement, occupied, activity, cleared,
                delay, reoccupation);
    }

    public static Optional<StructureInfestationProfile> get(ResourceLocation id) {
        return Optional.ofNullable(profiles.get(id));
    }

    public static List<StructureInfestationProfile> all() { return List.copyOf(profiles.values()); }

    public static int loadedCount() { return profiles.size(); }

    public static int rejectedCount() { return rejected; }

    /**
     * Any JSON primitive passes, so a numeric tier is read as its text and then fails the enum
     * lookup.
     */
    private static String requiredString(JsonObject root, String field) {
        if (!root.has(field) || !root.get(field).isJsonPrimitive())
            throw new IllegalArgumentException(field + " is required");
        String v = root.get(field).getAsString();
        if (v.isBlank()) throw new IllegalArgumentException(field + " cannot be blank");
        return v;
    }

    private static double number(JsonObject root, String field, double fallback, double min, double max) {
        // The fallback is range-checked too; e.g. clear_reduction 35 throws because the limit is
        // 30.
        double v = root.has(field) ? root.get(field).getAsDouble() : fallback;
        if (!Double.isFinite(v) || v < min || v > max)
            throw new IllegalArgumentException(field + " must be in [" + min + "," + max + "]");
        return v;
    }

    private static long longValue(JsonObject root, String field, long fallback, long min, long max) {
        long v = root.has(field) ? root.get(field).getAsLong() : fallback;
        if (v < min || v > max)
            throw new IllegalArgumentException(field + " must be in [" + min + "," + max + "]");
        return v;
    }

    private static <E extends Enum<E>> E enumValue(String raw, Class<E> type, String field) {
        try {
            // Trimming and upper-casing let " heavy " match HEAVY; any failure is rethrown naming
            // the field and raw text.
            return Enum.valueOf(type, raw.trim().toUpperCase(Locale.ROOT));
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException(field + " has unsupported value '" + raw + "'");
        }
    }

    // Reload hook; hands the prepared JSON over to apply.
    @Override
    protected void m_5787_(Map<ResourceLocation, JsonElement> prepared, ResourceManager manager,
            ProfilerFiller profiler) {
        apply(prepared, manager, profiler);
    }
}
