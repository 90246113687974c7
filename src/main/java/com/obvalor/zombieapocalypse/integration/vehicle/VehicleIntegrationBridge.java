package com.obvalor.zombieapocalypse.integration.vehicle;

/**
 * Tiny adapter boundary for candidate vehicle mods.
 */
public interface VehicleIntegrationBridge {
    /**
     * Identifier of the external mod this bridge adapts.
     */
    String externalModId();
    boolean isAvailable();
}
