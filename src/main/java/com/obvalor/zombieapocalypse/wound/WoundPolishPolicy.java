package com.obvalor.zombieapocalypse.wound;

/**
 * Damage thresholds and scaling factors for trauma (fractures and re-injury).
 */
public final class WoundPolishPolicy {
    private WoundPolishPolicy() {}

    /**
     * Categories of damage sources that can cause trauma.
     */
    public enum TraumaSource {
        INFECTED,
        EXPLOSION,
        FALL,
        BRUTE
    }

    /**
     * Whether the given damage from the given source is high enough to cause a fracture.
     */
    public static boolean fractureEligible(float damage, TraumaSource source) {
        // Zero or negative damage never fractures, whatever the source.
        if (damage <= 0.0F) return false;
        return switch (source) {
            case FALL -> damage >= 3.0F;
            case EXPLOSION -> damage >= 2.0F;
            case BRUTE -> damage >= 3.5F;
            case INFECTED -> damage >= 5.0F;
        };
    }

    /**
     * Source weighting for fracture probability.
     */
    public static double fractureSourceMultiplier(TraumaSource source) {
        return switch (source) {
            case FALL -> 2.6;
            case EXPLOSION -> 2.35;
            case BRUTE -> 2.1;
            case INFECTED -> 1.0;
        };
    }

    /**
     * Additional recovery needed for each refreshed trauma type; shock receives a smaller extension.
     */
    public static double reinjuryExtensionFraction(String label) {
        // An unknown or null label gets the default 20% extension.
        if (label == null) return 0.20;
        return switch (label) {
            case "fracture" -> 0.35;
            case "deep_wound" -> 0.30;
            case "shock" -> 0.16;
            default -> 0.20;
        };
    }

    /**
     * Cap factor limiting how far repeated re-injury can extend the recovery deadline.
     */
    public static double reinjuryDeadlineCapFactor() {
        return 1.35;
    }

    /**
     * Fracture severity (1-3) from damage amount, with a minimum of 2 for heavy brute, fall or explosion hits.
     */
    public static int fractureSeverity(float damage, TraumaSource source) {
        // Severity bands: 10 or more gives 3, 6 to under 10 gives 2, otherwise 1. The source rules
        // below can only raise the result to 2, e.g. FALL with 9.5 damage gives 2 where the bands
        // alone give 2 already, and BRUTE at 6 stays at 2.
        int severity = damage >= 10.0F ? 3 : damage >= 6.0F ? 2 : 1;
        if (source == TraumaSource.BRUTE && damage >= 6.0F) severity = Math.max(2, severity);
        if (source == TraumaSource.FALL && damage >= 9.0F) severity = Math.max(2, severity);
        if (source == TraumaSource.EXPLOSION && damage >= 8.0F) severity = Math.max(2, severity);
        // The final clamp keeps the result in 1..3 even if the bands above change.
        return Math.max(1, Math.min(3, severity));
    }
}
