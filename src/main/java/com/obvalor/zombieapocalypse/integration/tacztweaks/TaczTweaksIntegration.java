/*
 * Checks through reflection whether TaCZ Tweaks has reloadDiscardsMagazine turned on while TaCZ:
 * Magazines is loaded, and only reports the result; it never changes either mod. activate binds
 * the gun config singleton and two accessor methods, then registers a server-started listener. On
 * each server start, evaluateMagazineOverlap reads the synced value and updates conflictDetected
 * and state. Every failure path falls back to a pass-through state instead of throwing.
 */
package com.obvalor.zombieapocalypse.integration.tacztweaks;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.integration.ModIntegration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.ModList;

public final class TaczTweaksIntegration implements ModIntegration {

    /**
     * Single shared instance handed out by bridge(); the private constructor keeps it the only
     * one.
     */
    private static final TaczTweaksIntegration INSTANCE = new TaczTweaksIntegration();
    private static final String GUN_CONFIG_CLASS = "me.muksc.tacztweaks.config.Config$Gun";
    /**
     * Counts evaluations that passed the active and config check, including ones that then stop
     * because a method is unbound or taczmagazines is absent.
     */
    private final AtomicLong diagnostics = new AtomicLong();
    /**
     * These three stay null if activate fails, and evaluateMagazineOverlap checks for that before
     * invoking them.
     */
    private volatile Object gunConfig;
    private volatile Method reloadDiscardsMagazineMethod;
    private volatile Method syncedValueMethod;
    private volatile boolean active;
    private volatile boolean conflictDetected;
    private volatile String state = "not-initialized";

    private TaczTweaksIntegration() {
    }

    public static TaczTweaksIntegration bridge() {
        return INSTANCE;
    }

    @Override
    public String modId() {
        return "tacztweaks";
    }

    @Override
    public String displayName() {
        return "TaCZ Tweaks";
    }

    @Override
    public boolean required() {
        return false;
    }

    @Override
    public synchronized void activate() {
        // Both the success and failure paths set active, so a second call returns here either way.
        if (active) {
            return;
        }

        try {
            // Passing false loads the class without initializing it; the later getField/get then
            // triggers initialization.
            Class<?> gunConfigClass = Class.forName(GUN_CONFIG_CLASS, false, getClass().getClassLoader());
            Field instance = gunConfigClass.getField("INSTANCE");
            gunConfig = instance.get(null);
            reloadDiscardsMagazineMethod = gunConfigClass.getMethod("getReloadDiscardsMagazine");

            Class<?> entryClass = Class.forName("me.muksc.tacztweaks.config.sync.SyncableConfigEntry", false,
                    getClass().getClassLoader());
            syncedValueMethod = entryClass.getMethod("getSyncedValue");

            // The listener is registered only after every lookup succeeds, so a failed activate
            // never schedules an evaluation and diagnostics stays 0.
            MinecraftForge.EVENT_BUS.addListener(this::onServerStarted);
            active = true;
            // This reflects the config at activation time only; evaluateMagazineOverlap re-reads
            // the live value.
            state = ApocalypseConfig.VALUES.taczTweaksIntegrationEnabled.get()
                    ? "post-modifier-pass-through" : "pass-through-bound/disabled";
        } catch (Exception | LinkageError error) {
            // The integration stays active as a pass-through even when the reflective surface is missing.
            active = true;
            state = "pass-through/surface-unavailable:" + error.getClass().getSimpleName();
            ZombieApocalypseMod.LOGGER.warn(
                    "TaCZ Tweaks detected; compatibility remains pass-through but reload diagnostics are unavailable", error);
        }
    }

    private void onServerStarted(ServerStartedEvent event) {
        evaluateMagazineOverlap();
    }

    private void evaluateMagazineOverlap() {
        // When disabled, the flag is cleared without touching the diagnostics count.
        if (!active || !ApocalypseConfig.VALUES.taczTweaksIntegrationEnabled.get()) {
            conflictDetected = false;
            return;
        }
        diagnostics.incrementAndGet();
        if (reloadDiscardsMagazineMethod == null || syncedValueMethod == null || gunConfig == null
                || !ModList.get().isLoaded("taczmagazines")) {
            conflictDetected = false;
            return;
        }
        try {
            // The getter returns an entry object, and getSyncedValue on that entry yields the
            // actual value.
            Object entry = reloadDiscardsMagazineMethod.invoke(gunConfig);
            Object value = entry == null ? null : syncedValueMethod.invoke(entry);
            // Only a Boolean is accepted; a null entry or any other type falls through to the
            // unreadable state.
            if (value instanceof Boolean enabled) {
                conflictDetected = enabled;
                state = "post-modifier-pass-through";
                // The warning is repeated on every server start while the overlap persists and the
                // warn option is on.
                if (conflictDetected && ApocalypseConfig.VALUES.taczTweaksWarnMagazineConflict.get()) {
                    ZombieApocalypseMod.LOGGER.warn(
                            "Compatibility notice: TaCZ Tweaks reloadDiscardsMagazine=true while TaCZ: Magazines is installed. "
                                    + "Zombie Apocalypse will not change either mod; verify the desired physical-magazine reload behavior in your pack.");
                }
            } else {
                conflictDetected = false;
                state = "pass-through/diagnostic-unreadable";
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            // Read errors are logged only at debug level and leave the overlap reported as false.
            conflictDetected = false;
            state = "pass-through/diagnostic-read-error:" + error.getClass().getSimpleName();
            ZombieApocalypseMod.LOGGER.debug("Could not evaluate TaCZ Tweaks magazine overlap", error);
        }
    }

    public boolean conflictDetected() {
        return conflictDetected;
    }

    @Override
    public String status() {
        if (!loaded()) {
            return "not-installed";
        }
        // Example output: "post-modifier-pass-through diagnostics=1 magazine-overlap=true".
        return String.format(Locale.ROOT, "%s diagnostics=%d magazine-overlap=%s", state,
                diagnostics.get(), conflictDetected);
    }
}
