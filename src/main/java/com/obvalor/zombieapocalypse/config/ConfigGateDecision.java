/*
 * Combines a config-file switch and a gamerule switch into one active flag with a short reason
 * code, under either an AND rule or an OR rule.
 */
package com.obvalor.zombieapocalypse.config;

public final class ConfigGateDecision {
    private ConfigGateDecision() {
    }

    public record Result(boolean config, boolean gamerule, boolean active, String reason) { }

    public static Result both(boolean configEnabled, boolean gameruleEnabled) {
        // The config flag is tested first, so with both switches off the reason is TOML_OFF rather
        // than GAMERULE_OFF.
        String reason = !configEnabled ? "TOML_OFF"
                : !gameruleEnabled ? "GAMERULE_OFF"
                : "ON";
        boolean active = configEnabled && gameruleEnabled;
        return new Result(configEnabled, gameruleEnabled, active, reason);
    }

    public static Result either(boolean configEnabled, boolean gameruleEnabled) {
        // The config flag again takes precedence, so with both switches on the reason is TOML_ON.
        // BOTH_OFF is the only result where active is false.
        String reason = configEnabled ? "TOML_ON"
                : gameruleEnabled ? "GAMERULE_ON"
                : "BOTH_OFF";
        boolean active = configEnabled || gameruleEnabled;
        return new Result(configEnabled, gameruleEnabled, active, reason);
    }
}
