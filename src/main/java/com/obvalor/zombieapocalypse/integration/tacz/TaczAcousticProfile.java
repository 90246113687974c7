package com.obvalor.zombieapocalypse.integration.tacz;

/**
 * Carries one gun's acoustic result: its id, raw and emitted sound radius, intensity, suppression,
 * fire rate and strategic weight multiplier, plus how the values were resolved; exactRange() is
 * true only for EVALUATED_CACHE.
 */
public record TaczAcousticProfile(
        String gunId,
        double rawSoundDistance,
        double emittedRadius,
        float emittedIntensity,
        boolean suppressed,
        int roundsPerMinute,
        double strategicWeightMultiplier,
        Resolution resolution) {

    public enum Resolution {
        EVALUATED_CACHE,
        LEGACY_FALLBACK
    }

    public boolean exactRange() {
        return resolution == Resolution.EVALUATED_CACHE;
    }
}
