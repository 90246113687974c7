/*
 * Maps identity bits and emission seeds to small, repeatable pitch and volume offsets by hashing
 * them into fixed buckets, and holds per-cue minimum gaps and pitch and volume clamp ranges.
 */
package com.obvalor.zombieapocalypse.sound;

public final class AudioVariationPolicy {
    private AudioVariationPolicy() {}

    public static float stableVoiceOffset(long identityBits) {
        // Nine buckets centred on 4 give offsets from -0.056 to +0.056 in steps of 0.014; bucket 6
        // gives +0.028.
        int bucket = Math.floorMod((int) (identityBits ^ (identityBits >>> 32)), nineBuckets());
        return (bucket - 4) * 0.014f;
    }

    public static float emissionPitchJitter(long seed) {
        int bucket = Math.floorMod((int) (seed ^ (seed >>> 29)), 7);
        // Seven buckets give jitter from -0.027 to +0.027.
        return (bucket - 3) * 0.009f;
    }

    public static float emissionVolumeMultiplier(long seed) {
        int bucket = Math.floorMod((int) (seed ^ (seed >>> 27)), 7);
        // Gives multipliers from 0.97 up to 1.03.
        return 0.97f + bucket * 0.01f;
    }

    public static int minimumCueGapTicks(InfectedSoundManager.Cue cue) {
        return switch (cue) {
            case ALERT -> 8;
            case HURT -> 4;
            case ATTACK -> 3;
            case IDLE, CHASE, DEATH -> 0;
        };
    }

    public static float clampPitch(float value) {
        return Math.max(0.45f, Math.min(1.80f, value));
    }

    public static float clampVolume(float value) {
        return Math.max(0.0f, Math.min(2.0f, value));
    }

    private static int nineBuckets() {
        return 9;
    }
}
