package com.obvalor.zombieapocalypse.integration.override;

import net.minecraft.resources.ResourceLocation;

/** Bounded combat override for one target id, with the data pack entry it came from. */
public record CombatOverrideProfile(
        ResourceLocation target,
        ChannelOverride firearm,
        ChannelOverride throwable,
        ChannelOverride melee,
        MedicalOverride medical,
        ResourceLocation source
) {
    /**
     * Parsed from medical.mode after trimming and uppercasing, so " bleed_treatment " matches
     * BLEED_TREATMENT.
     */
    public enum MedicalMode { ANTIBIOTIC_SUPPORT, SYMPTOM_RELIEF, BLEED_TREATMENT, BLOOD_SUPPORT, NATIVE_ONLY }
    /**
     * A value of 1.0 leaves the channel unchanged, and every value stays within the configured
     * maximum.
     */
    public record ChannelOverride(double acousticMultiplier, double strategicMultiplier, double reactionMultiplier) {}
    public record MedicalOverride(MedicalMode mode, int amount, int durationSeconds) {}
}
