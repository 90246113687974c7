/*
 * Turns local threat, infestation stage and hotspot pressure into an ash-particle Profile, then
 * offers helpers that scale particle counts for config and weather, adjust the pulse chance for
 * night and rain, and stagger per-player work across ticks. All methods are static and depend only
 * on their arguments. Callers build a Profile with profile and pass it to the other helpers.
 */
package com.obvalor.zombieapocalypse.atmosphere;

import com.obvalor.zombieapocalypse.infestation.HotspotPressureState;
import com.obvalor.zombieapocalypse.infestation.InfestationStage;

public final class AtmospherePolicy {
    private AtmospherePolicy() {}

    public enum Mood { CALM, UNEASY, HOSTILE, OVERRUN }

    /**
     * Particle counts, spreads and pulse chance are fixed per mood by profile; only intensity
     * varies continuously within a mood.
     */
    public record Profile(Mood mood, double intensity, int ashParticles,
                          int whiteAshParticles, double horizontalSpread,
                          double verticalSpread, double pulseChance) {}

    public static Profile profile(
        double threat,
        double maximumThreat,
        InfestationStage infestation,
        HotspotPressureState pressure
    ) {
        // Non-finite or negative threat counts as zero, and the maximum is at least 1, so the
        // division below never divides by zero.
        double safeThreat = Double.isFinite(threat) ? Math.max(0.0D, threat) : 0.0D;
        double safeMaximum = Double.isFinite(maximumThreat) ? Math.max(1.0D, maximumThreat) : 1.0D;
        double threatUnit = clamp01(safeThreat / safeMaximum);
        InfestationStage stage = infestation == null ? InfestationStage.DORMANT : infestation;
        HotspotPressureState pressureState =
            pressure == null ? HotspotPressureState.QUIET : pressure;
        double stageWeight = switch (stage) {
            case DORMANT -> 0.0D;
            case ACTIVE -> 0.18D;
            case ESTABLISHED -> 0.38D;
            case OVERRUN -> 0.62D;
        };
        double pressureWeight = switch (pressureState) {
            case QUIET -> 0.0D;
            case STIRRED -> 0.08D;
            case AGITATED -> 0.17D;
            case FRENZY -> 0.28D;
        };
        // Example: threat 50 of 100 gives 0.5*0.52 = 0.26; with ESTABLISHED (0.38) and QUIET (0)
        // intensity is 0.64, which the ladder below maps to HOSTILE. Threat alone tops out at
        // 0.52, so OVERRUN needs stage or pressure weight on top.
        double intensity = clamp01(threatUnit * 0.52D + stageWeight + pressureWeight);
        Mood mood = intensity >= 0.73D ? Mood.OVERRUN
            : intensity >= 0.43D ? Mood.HOSTILE
                : intensity >= 0.20D ? Mood.UNEASY : Mood.CALM;
        return switch (mood) {
            case CALM -> new Profile(mood, intensity, 0, 0, 0.0D, 0.0D, 0.0D);
            case UNEASY -> new Profile(mood, intensity, 2, 0, 4.5D, 1.8D, 0.40D);
            case HOSTILE -> new Profile(mood, intensity, 4, 1, 6.5D, 2.4D, 0.68D);
            case OVERRUN -> new Profile(mood, intensity, 7, 2, 8.0D, 3.0D, 0.88D);
        };
    }

    /** Scales and weather-attenuates a particle layer. */
    public static int scaledParticleCount(
        int baseCount,
        double scale,
        boolean exposedToSky,
        boolean raining
    ) {
        // Scale is clamped to 0..2 and falls back to 1 when non-finite; e.g. base 4, scale 1.5 and
        // rain give round(4*1.5*0.48) = round(2.88) = 3.
        if (baseCount <= 0 || !exposedToSky) return 0;
        double safeScale = Double.isFinite(scale) ? Math.max(0.0D, Math.min(2.0D, scale)) : 1.0D;
        double weather = raining ? 0.48D : 1.0D;
        return Math.max(0, (int) Math.round(baseCount * safeScale * weather));
    }

    /**
     * Example: HOSTILE's 0.68 at night in rain becomes 0.68*1.12*0.72 ≈ 0.548; the clamp keeps any
     * result at most 1.
     */
    public static double effectivePulseChance(Profile profile, boolean night, boolean raining) {
        if (profile == null || profile.mood() == Mood.CALM) return 0.0D;
        double chance = profile.pulseChance();
        // Night raises the pulse chance; rain lowers it.
        if (night) chance *= 1.12D;
        if (raining) chance *= 0.72D;
        return clamp01(chance);
    }

    /**
     * Each salt folds into a fixed offset in 0..interval-1, so players with different salts fire
     * on different ticks; with interval 40 and offset 7 the method is true at gameTime 33, 73, 113
     * and so on. A non-positive interval is treated as 1, making every tick due.
     */
    public static boolean due(long gameTime, int intervalTicks, long playerSalt) {
        int interval = Math.max(1, intervalTicks);
        int offset = Math.floorMod((int) (playerSalt ^ playerSalt >>> 32), interval);
        return Math.floorMod(gameTime + offset, interval) == 0L;
    }

    private static double clamp01(double value) {
        return Math.max(0.0D, Math.min(1.0D, value));
    }
}
