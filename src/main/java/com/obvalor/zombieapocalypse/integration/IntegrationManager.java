/*
 * Owns the fixed list of cross-mod bridges and activates them once at startup. initialize()
 * validates the registry, then hands each bridge's loaded check and activation to
 * IntegrationStartupProbe and acts on the result. A required bridge that is absent or fails aborts
 * startup with an exception, while optional failures are recorded in a shared map and logged. That
 * map feeds safeStatus(), so a bridge that failed activation reports "activation-failed:" instead
 * of its own status text. The safe accessors wrap bridge calls for diagnostics, turning runtime or
 * linkage errors into fallback values.
 */
package com.obvalor.zombieapocalypse.integration;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.integration.explosionoverhaul.ExplosionOverhaulIntegration;
import com.obvalor.zombieapocalypse.integration.gunfireoverhaul.GunfireOverhaulIntegration;
import com.obvalor.zombieapocalypse.integration.lrtactical.LrTacticalIntegration;
import com.obvalor.zombieapocalypse.integration.patchouli.PatchouliIntegration;
import com.obvalor.zombieapocalypse.integration.tacz.TaczIntegration;
import com.obvalor.zombieapocalypse.integration.taczadditions.TaczAdditionsIntegration;
import com.obvalor.zombieapocalypse.integration.taczgore.TaczVoxelGoreIntegration;
import com.obvalor.zombieapocalypse.integration.taczlights.TaczGunsLightsIntegration;
import com.obvalor.zombieapocalypse.integration.taczmagazines.TaczMagazinesIntegration;
import com.obvalor.zombieapocalypse.integration.tacztweaks.TaczTweaksIntegration;
import com.obvalor.zombieapocalypse.integration.turrettacz.TurretTaczIntegration;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Activates all cross-mod bridges in a fixed order and isolates optional failures. */
public final class IntegrationManager {
    // The required TaCZ bridge is registered first.
    private static final List<ModIntegration> BRIDGES = List.of(
            TaczIntegration.bridge(),
            ExplosionOverhaulIntegration.bridge(),
            GunfireOverhaulIntegration.bridge(),
            TaczVoxelGoreIntegration.bridge(),
            LrTacticalIntegration.bridge(),
            PatchouliIntegration.bridge(),
            TaczAdditionsIntegration.bridge(),
            TaczGunsLightsIntegration.bridge(),
            TaczMagazinesIntegration.bridge(),
            TaczTweaksIntegration.bridge(),
            TurretTaczIntegration.bridge()
    );

    /**
     * Maps mod id to the simple class name of the activation error; a concurrent map lets
     * safeStatus read it without taking the lock held by initialize.
     */
    private static final Map<String, String> ACTIVATION_FAILURES = new ConcurrentHashMap<>();
    /**
     * volatile so initialized() sees the flag set at the end of initialize without synchronizing.
     */
    private static volatile boolean initialized;

    private IntegrationManager() {}

    public static synchronized void initialize() {
        // Repeated calls do nothing once a full pass has completed; if a required bridge threw,
        // the flag stays false and a later call re-runs validation and every activation, including
        // bridges that already activated.
        if (initialized) return;
        validateBridgeRegistry();
        for (ModIntegration bridge : BRIDGES) {
            // The probe guards both loaded() and activate(), so a loaded() check that throws is
            // reported as FAILED, not ABSENT.
            IntegrationStartupProbe.Result result = IntegrationStartupProbe.tryActivate(bridge::loaded, bridge::activate);
            switch (result.status()) {
                case ABSENT -> {
                    if (bridge.required()) throw new IllegalStateException("Zombie Apocalypse requires " + bridge.displayName() + " (mod id: " + bridge.modId() + ")");
                    // Clearing the entry stops a failure recorded on an earlier pass from masking
                    // the bridge's current status.
                    ACTIVATION_FAILURES.remove(bridge.modId());
                    ZombieApocalypseMod.LOGGER.info("Optional integration {} not installed; bridge remains inactive", bridge.displayName());
                }
                case FAILED -> {
                    if (bridge.required()) throw new IllegalStateException("Required integration failed: " + bridge.displayName(), result.failure());
                    // Only the error's simple class name is kept for diagnostics; the full
                    // throwable goes only to the log.
                    ACTIVATION_FAILURES.put(bridge.modId(), result.failure().getClass().getSimpleName());
                    ZombieApocalypseMod.LOGGER.error("Optional integration failed safely: {}", bridge.displayName(), result.failure());
                }
                case ACTIVE -> {
                    ACTIVATION_FAILURES.remove(bridge.modId());
                    ZombieApocalypseMod.LOGGER.info("Integration active: {} {} [{}]", bridge.displayName(), safeDetectedVersion(bridge), safeStatus(bridge));
                }
            }
        }
        // Reached only after every bridge was handled without a required failure.
        initialized = true;
    }

    /**
     * Rejects null entries, blank or duplicate mod ids, and a registry lacking a "tacz" bridge
     * marked required; because BRIDGES is fixed, a failure here makes every initialize call throw.
     */
    private static void validateBridgeRegistry() {
        Set<String> seen = new HashSet<>();
        boolean requiredTacz = false;
        for (ModIntegration bridge : BRIDGES) {
            if (bridge == null) throw new IllegalStateException("Null integration bridge registered");
            String id = bridge.modId();
            if (id == null || id.isBlank()) throw new IllegalStateException("Integration bridge has blank mod id: " + bridge.getClass().getName());
            if (!seen.add(id)) throw new IllegalStateException("Duplicate integration bridge registered for mod id: " + id);
            if ("tacz".equals(id) && bridge.required()) requiredTacz = true;
        }
        if (!requiredTacz) throw new IllegalStateException("Mandatory TaCZ bridge missing from integration registry");
    }

    public static boolean initialized() { return initialized; }
    /**
     * Returns the immutable List.of list, so callers cannot add or reorder bridges.
     */
    public static List<ModIntegration> bridges() { return BRIDGES; }

    /** Diagnostic reads must stay read-only and must never make diagnostics itself fault-prone. */
    public static String safeStatus(ModIntegration bridge) {
        if (bridge == null) return "invalid-bridge";
        // A recorded activation failure takes precedence, and bridge.status() is not called in
        // that case.
        String failed = ACTIVATION_FAILURES.get(bridge.modId());
        if (failed != null) return "activation-failed:" + failed;
        try { return bridge.status(); }
        catch (RuntimeException | LinkageError error) { return "diagnostic-error:" + error.getClass().getSimpleName(); }
    }

    public static boolean safeLoaded(ModIntegration bridge) {
        if (bridge == null) return false;
        try { return bridge.loaded(); }
        catch (RuntimeException | LinkageError ignored) { return false; }
    }

    public static String safeDetectedVersion(ModIntegration bridge) {
        if (bridge == null) return "unknown";
        try { return bridge.detectedVersion(); }
        catch (RuntimeException | LinkageError error) { return "unreadable:" + error.getClass().getSimpleName(); }
    }

    /**
     * Each bridge is reset on its own; a failure in one is logged and the loop continues with the
     * rest.
     */
    public static void resetRuntimeState() {
        for (ModIntegration bridge : BRIDGES) {
            try { bridge.resetRuntimeState(); }
            catch (RuntimeException | LinkageError error) {
                ZombieApocalypseMod.LOGGER.warn("Could not clear runtime state for optional integration {}", bridge.displayName(), error);
            }
        }
    }
}
