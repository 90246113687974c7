/*
 * Detects whether the gore add-on's wound class can be loaded and combines that with this mod's
 * config flag. activate probes the class by name without initializing it, then either marks the
 * bridge active or records the error and rethrows. activeAndEnabled needs both the probe and the
 * current flag, and status shows the probe result with the flag's live value.
 */
package com.obvalor.zombieapocalypse.integration.taczgore;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.integration.ModIntegration;

public final class TaczVoxelGoreIntegration implements ModIntegration {
    private static final TaczVoxelGoreIntegration INSTANCE = new TaczVoxelGoreIntegration();
    private volatile boolean active;
    private volatile String status = "inactive";

    private TaczVoxelGoreIntegration() {}

    public static TaczVoxelGoreIntegration bridge() { return INSTANCE; }

    @Override public String modId() { return "taczgore"; }
    @Override public String displayName() { return "TaCZ Voxel Gore"; }
    @Override public boolean required() { return false; }

    @Override
    public void activate() {
        // Unlike the other bridges, there is no early return, so each call probes the class again.
        try {
            Class.forName(
                    "com.posche.taczgore.gore.WoundBook",
                    false,
                    getClass().getClassLoader());
            active = true;
            status = "wound-data-active";
        } catch (Exception | LinkageError error) {
            // Clearing active here means a failed re-probe also turns off activeAndEnabled.
            active = false;
            status = "api-unavailable:" + error.getClass().getSimpleName();
            throw new IllegalStateException(
                    "TaCZ Voxel Gore wound API unavailable", error);
        }
    }

    /**
     * The config flag is read on every call, so toggling it takes effect without re-activation.
     */
    public boolean activeAndEnabled() {
        return active
                && ApocalypseConfig.VALUES.taczVoxelGoreIntegrationEnabled.get();
    }

    @Override
    public String status() {
        return status + ", enabled="
                + ApocalypseConfig.VALUES.taczVoxelGoreIntegrationEnabled.get();
    }
}
