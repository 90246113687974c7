package com.obvalor.zombieapocalypse.performance;

/**
 * Pure timing gate for runtime maintenance work. It contains no Minecraft or Forge types.
 */
public final class RuntimeCadencePolicy {
    private RuntimeCadencePolicy() {
    }

    /**
     * @param gameTime current simulation time in ticks; negative times are handled by floor modulo
     * @return {@code true} exactly on cadence ticks
     * @throws IllegalArgumentException if {@code cadenceTicks} is not positive
     */
    public static boolean due(long gameTime, long cadenceTicks) {
        if (cadenceTicks <= 0L) {
            throw new IllegalArgumentException("cadenceTicks must be positive");
        }
        // floorMod keeps negative times aligned: gameTime -10 with cadence 5 is due.
        return Math.floorMod(gameTime, cadenceTicks) == 0L;
    }
}
