/*
 * Builds a read-only report of cross-mod compatibility for diagnostics. entries() walks the
 * bridges registered with IntegrationManager and reads each one through its safe accessors. It
 * then adds a fixed row for the playeranimator render library and grades every row with assess().
 * installedMods() marks which loaded mods have a row, and problemCount() and summary() condense a
 * list of entries into counts. Each Forge mod-list read catches runtime and linkage errors and
 * falls back to a placeholder, and every result is sorted by mod id and returned as an
 * unmodifiable copy.
 */
package com.obvalor.zombieapocalypse.integration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

/** Read-only compatibility audit. It never mutates bridge state or gameplay rules. */
public final class IntegrationCompatibilityAudit {
    public record Entry(String id, String name, String version, String status,
                        boolean required, boolean installed, String assessment) {}
    public record Installed(String id, String version, boolean bridged) {}

    private IntegrationCompatibilityAudit() {}

    public static List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        for (ModIntegration bridge : IntegrationManager.bridges()) {
            boolean installed = IntegrationManager.safeLoaded(bridge);
            String status = IntegrationManager.safeStatus(bridge);
            out.add(new Entry(bridge.modId(), bridge.displayName(), IntegrationManager.safeDetectedVersion(bridge),
                    status, bridge.required(), installed,
                    assess(bridge.required(), installed, IntegrationManager.initialized(), status)));
        }
        // playeranimator has no bridge, so its row is built by hand with required set to true; its
        // status text holds none of the error markers, so once installed it can only grade as
        // pending or present.
        boolean animatorInstalled = isLoaded("playeranimator");
        out.add(new Entry("playeranimator", "Player Animator (required render library)", version("playeranimator"),
                "client-render-library/no-server-bridge", true, animatorInstalled,
                assess(true, animatorInstalled, IntegrationManager.initialized(), "render-library")));
        out.sort(Comparator.comparing(Entry::id));
        return List.copyOf(out);
    }

    public static List<Installed> installedMods() {
        Set<String> bridged = new HashSet<>();
        // Calls entries() again, which re-reads every bridge; the set also holds playeranimator,
        // so that library is reported as bridged.
        for (Entry entry : entries()) bridged.add(entry.id());
        List<Installed> mods = new ArrayList<>();
        try {
            for (IModInfo info : ModList.get().getMods()) {
                String id = info.getModId();
                if (id != null && !id.isBlank()) mods.add(new Installed(id, info.getVersion().toString(), bridged.contains(id)));
            }
        } catch (RuntimeException | LinkageError ignored) {
            // Any failure while walking the mod list drops the partial results and yields an empty
            // list rather than a truncated one.
            return List.of();
        }
        mods.sort(Comparator.comparing(Installed::id));
        return List.copyOf(mods);
    }

    /**
     * Checks run in priority order: absence, then error markers in the status, then
     * initialization. Example: an installed optional bridge with status
     * "activation-failed:NoClassDefFoundError" returns OPTIONAL_WARNING even after initialization.
     * A null status skips the marker checks entirely.
     */
    public static String assess(boolean required, boolean installed, boolean initialized, String status) {
        if (!installed) return required ? "MISSING_REQUIRED" : "OPTIONAL_ABSENT";
        if (status != null && (status.startsWith("activation-failed:")
                || status.startsWith("diagnostic-error:")
                || status.contains("circuit=OPEN")
                || status.contains("surface-error:")
                || status.contains("surface-unavailable:")
                || status.contains("api-unavailable:")
                || status.contains("runtime-read-error:")
                || status.contains("runtime-error:")
                || status.contains("diagnostic-read-error:")
                || status.contains("diagnostic-unreadable")))
            return required ? "REQUIRED_ERROR" : "OPTIONAL_WARNING";
        if (!initialized) return "INITIALIZATION_PENDING";
        return "PRESENT_API_NOT_VERIFIED";
    }

    public static boolean isLoaded(String id) {
        try { return ModList.get().isLoaded(id); }
        catch (RuntimeException | LinkageError ignored) { return false; }
    }

    public static String version(String id) {
        try {
            return ModList.get().getModContainerById(id)
                    .map(container -> container.getModInfo().getVersion().toString())
                    .orElse("not-installed");
        } catch (RuntimeException | LinkageError error) {
            // Uses the same "unreadable:" fallback form as IntegrationManager.safeDetectedVersion.
            return "unreadable:" + error.getClass().getSimpleName();
        }
    }

    /**
     * Only problem grades are counted; OPTIONAL_ABSENT, INITIALIZATION_PENDING and
     * PRESENT_API_NOT_VERIFIED add nothing.
     */
    public static int problemCount(List<Entry> entries) {
        int count = 0;
        for (Entry entry : entries) {
            if (entry.assessment().equals("MISSING_REQUIRED") || entry.assessment().equals("REQUIRED_ERROR")
                    || entry.assessment().equals("OPTIONAL_WARNING")) count++;
        }
        return count;
    }

    public static String summary(List<Entry> entries) {
        long required = entries.stream().filter(Entry::required).count();
        long installed = entries.stream().filter(Entry::installed).count();
        // The warnings field is problemCount, so it also includes missing-required and
        // required-error rows, not only optional warnings.
        return String.format(Locale.ROOT, "bridges/libraries=%d required=%d present=%d warnings=%d",
                entries.size(), required, installed, problemCount(entries));
    }
}
