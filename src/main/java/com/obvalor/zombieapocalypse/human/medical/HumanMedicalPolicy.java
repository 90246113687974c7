package com.obvalor.zombieapocalypse.human.medical;

/** Pure medical-triage predicates. */
public final class HumanMedicalPolicy {
    private HumanMedicalPolicy() {}

    /** Non-hostiles may be treated only by medics or established allies. */
    public static boolean canTreatNonHostile(boolean medic, boolean hostileEitherDirection, boolean establishedAlly) {
        return !hostileEitherDirection && (medic || establishedAlly);
    }

    /**
     * Any positive severity needs a bandage; zero or negative never does.
     */
    public static boolean needsBandage(int bleedingSeverity) {
        return bleedingSeverity > 0;
    }

    /**
     * Moderate bleeds (severity 2+), any trauma or health below 90% call for a medkit, so a medkit
     * case may also pass the bandage check.
     */
    public static boolean needsMedkit(int bleedingSeverity, int traumaLevel, double healthFraction) {
        return bleedingSeverity >= 2 || traumaLevel > 0 || healthFraction < 0.9D;
    }

    public static boolean needsMedkit(int bleedingSeverity, int traumaLevel, double healthFraction, boolean severeInfection) {
        return severeInfection || needsMedkit(bleedingSeverity, traumaLevel, healthFraction);
    }

    /**
     * Self-treatment is a survival fallback. Any live hostile suppresses it;
     * a remembered threat suppresses it unless the bleed is severe.
     */
    public static boolean maySelfTreat(int bleedingSeverity, int traumaLevel, double healthFraction, boolean liveHostileInRange, boolean rememberedThreatNearby) {
        if (liveHostileInRange) return false;

        // A severe bleed is treated even while a remembered threat is nearby.
        if (bleedingSeverity >= 2) return true;

        if (rememberedThreatNearby) return false;

        return needsBandage(bleedingSeverity) || traumaLevel > 0 || healthFraction < 0.58D;
    }

    /**
     * Higher is more urgent. Example: severity 1, trauma 1, health 0.5, distance 8, same squad
     * gives 100+42+42.5+18-10 = 192.5.
     */
    public static double patientScore(int bleedingSeverity, int traumaLevel, double healthFraction, double distance, boolean sameSquad) {
        double score = bleedingSeverity * 100.0D + traumaLevel * 42.0D;
        score += Math.max(0.0D, 1.0D - clamp01(healthFraction)) * 85.0D;
        if (sameSquad) score += 18.0D;
        // Negative distances count as zero so they never raise the score.
        score -= Math.max(0.0D, distance) * 1.25D;
        return score;
    }

    /**
     * Disease level 3 and above adds 220, level 2 adds 105, lower levels add nothing.
     */
    public static double patientScore(int bleedingSeverity, int traumaLevel, double healthFraction, double distance, boolean sameSquad, int disease) {
        return patientScore(bleedingSeverity, traumaLevel, healthFraction, distance, sameSquad)
                + (disease >= 3 ? 220D : disease >= 2 ? 105D : 0D);
    }

    /**
     * Non-finite input maps to 1.0 (full health), so NaN adds no health urgency.
     */
    public static double clamp01(double v) {
        if (!Double.isFinite(v)) return 1.0D;
        return Math.max(0.0D, Math.min(1.0D, v));
    }
}
