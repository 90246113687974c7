/*
 * Records whether an optional guns-lights add-on exposes its API class and gates this mod's visual
 * flash pulse on that. activate is synchronized and runs once on success: it loads the class by
 * name without initializing it, sets active, and writes a state text that reflects the config flag
 * at that moment. visualPulseEnabled combines active with the live config flag, and status reports
 * the state or "not-installed".
 */
package com.obvalor.zombieapocalypse.integration.taczlights;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.integration.ModIntegration;

/** Optional TaCZ x Guns Lights Addon 2.9.x muzzle-flash compatibility. */
public final class TaczGunsLightsIntegration implements ModIntegration {
    private static final TaczGunsLightsIntegration INSTANCE = new TaczGunsLightsIntegration();
    private static final String API_CLASS =
            "starlight_lnk.tacz_x_guns_lights_addon.api.GunsLightsAPI";
    private volatile boolean active;
    private volatile String state = "not-initialized";

    private TaczGunsLightsIntegration() {}

    public static TaczGunsLightsIntegration bridge() { return INSTANCE; }

    @Override public String modId() { return "tacz_x_guns_lights_addon"; }
    @Override public String displayName() { return "TaCZ x Guns Lights Addon"; }
    @Override public boolean required() { return false; }

    @Override
    public synchronized void activate() {
        // After one successful activation, later calls do nothing.
        if (active) {
            return;
        }
        try {
            // Only the class's presence is checked; nothing from it is called, and with initialize
            // set to false its static code does not run.
            Class.forName(
                    API_CLASS,
                    false,
                    getClass().getClassLoader());
            active = true;
            state = ApocalypseConfig.VALUES.taczGunsLightsIntegrationEnabled.get()
                    ? "server-semantic-flash-active"
                    : "server-semantic-flash-bound/disabled";
        } catch (Exception | LinkageError error) {
            // active is left unchanged here, so visualPulseEnabled stays false after a first
            // failed activation.
            state = "surface-error:" + error.getClass().getSimpleName();
            throw new IllegalStateException(
                    "TaCZ x Guns Lights Addon is present but its 2.9.x "
                            + "API class is unavailable",
                    error);
        }
    }

    /**
     * Reads the config flag on each call, so a toggle works immediately, while the state text
     * keeps its activation-time value.
     */
    public boolean visualPulseEnabled() {
        return active && ApocalypseConfig.VALUES.taczGunsLightsIntegrationEnabled.get();
    }

    @Override
    public String status() {
        // loaded() decides between the recorded state and "not-installed".
        return loaded() ? state : "not-installed";
    }
}
