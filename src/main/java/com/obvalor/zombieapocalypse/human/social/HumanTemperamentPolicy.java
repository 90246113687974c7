/*
 * Maps each temperament to fixed numbers for memory length, regard changes, stress, anger, grief,
 * recovery rates and emergency aid. Every lookup passes the temperament through safe first, so a
 * null temperament behaves as CALM. The damage- and pressure-based results are rounded and clamped
 * to small ranges, so callers can add them to emotion counters directly. No state is held, and the
 * methods share only the safe and clamp helpers.
 */
package com.obvalor.zombieapocalypse.human.social;

/** Numeric rules for how temperament shapes emotional responses. */
public final class HumanTemperamentPolicy {
    private HumanTemperamentPolicy() {
    }

    /**
     * Base hostile-memory length grows with boldness, from 140 ticks for CAUTIOUS to 220 for
     * AGGRESSIVE.
     */
    public static int hostileMemoryBaseTicks(HumanTemperament temperament) {
        return switch (safe(temperament)) {
            case CAUTIOUS -> 140;
            case CALM -> 160;
            case BRAVE -> 180;
            case LOYAL -> 200;
            case AGGRESSIVE -> 220;
        };
    }

    public static int harmRegardPenalty(HumanTemperament temperament, float damage) {
        // Damage below 1 counts as 1, so even a scratch costs regard. A CALM npc hit for 0.5 gets
        // 1.8, which rounds to 2. An AGGRESSIVE npc hit for 10 gets 28, which is clamped to 24.
        double byDamage = Math.max(1.0, damage) * switch (safe(temperament)) {
            case CAUTIOUS -> 2.20;
            case CALM -> 1.80;
            case BRAVE -> 2.00;
            case LOYAL -> 2.40;
            case AGGRESSIVE -> 2.80;
        };
        return clamp((int) Math.round(byDamage), 2, 24);
    }

    public static int aidRegardGain(HumanTemperament temperament, int severity) {
        // Severity is capped to 1..8 before scaling. LOYAL at severity 8 gives round(11.6) = 12,
        // the top of the range. AGGRESSIVE at severity 1 gives round(0.75) = 1.
        int base = clamp(severity, 1, 8);
        double scale = switch (safe(temperament)) {
            case CAUTIOUS -> 1.15;
            case CALM -> 1.00;
            case BRAVE -> 0.95;
            case LOYAL -> 1.45;
            case AGGRESSIVE -> 0.75;
        };
        return clamp((int) Math.round(base * scale), 1, 12);
    }

    public static int hurtStress(HumanTemperament temperament, float damage) {
        double scale = switch (safe(temperament)) {
            case CAUTIOUS -> 1.55;
            case CALM -> 1.00;
            case BRAVE -> 0.70;
            case LOYAL -> 0.90;
            case AGGRESSIVE -> 0.75;
        };
        // Damage is floored at 1 and doubled before the temperament scale. CAUTIOUS hit for 5
        // gives 5 * 2 * 1.55 = 15.5, which rounds to 16. Anything above 24 is capped.
        return clamp((int) Math.round(Math.max(1.0, damage) * 2.0 * scale), 1, 24);
    }

    public static int hurtAnger(HumanTemperament temperament, float damage) {
        double scale = switch (safe(temperament)) {
            case CAUTIOUS -> 0.35;
            case CALM -> 0.55;
            case BRAVE -> 0.85;
            case LOYAL -> 1.05;
            case AGGRESSIVE -> 1.55;
        };
        // Here the factor is 1.45 instead of 2, and the lower bound is 0 instead of 1. AGGRESSIVE
        // hit for 8 gives 8 * 1.45 * 1.55 = 17.98, which rounds to 18.
        return clamp((int) Math.round(Math.max(1.0, damage) * 1.45 * scale), 0, 24);
    }

    public static int allyLossStress(HumanTemperament temperament) {
        return switch (safe(temperament)) {
            case CAUTIOUS -> 28;
            case CALM -> 14;
            case BRAVE -> 10;
            case LOYAL -> 22;
            case AGGRESSIVE -> 12;
        };
    }

    public static int allyLossAnger(HumanTemperament temperament) {
        return switch (safe(temperament)) {
            case CAUTIOUS -> 5;
            case CALM -> 8;
            case BRAVE -> 16;
            case LOYAL -> 26;
            case AGGRESSIVE -> 30;
        };
    }

    public static int allyLossGriefTicks(HumanTemperament temperament) {
        return switch (safe(temperament)) {
            case CAUTIOUS -> 360;
            case CALM -> 240;
            case BRAVE -> 200;
            case LOYAL -> 480;
            case AGGRESSIVE -> 240;
        };
    }

    /**
     * CAUTIOUS and CALM get a retaliation window of 0 ticks after an ally loss.
     */
    public static int allyLossRetaliationTicks(HumanTemperament temperament) {
        return switch (safe(temperament)) {
            case BRAVE -> 160;
            case LOYAL -> 240;
            case AGGRESSIVE -> 280;
            case CAUTIOUS, CALM -> 0;
        };
    }

    public static int grudgeMemoryBonusTicks(HumanTemperament temperament, int negativeRegard) {
        // Regard is clamped to 0..100, so the bonus tops out at round(100 * 2 * 1.45) = 290 ticks
        // for AGGRESSIVE. LOYAL with 40 negative regard gets 40 * 2 * 1.25 = 100 ticks.
        int negative = clamp(negativeRegard, 0, 100);
        double scale = switch (safe(temperament)) {
            case CAUTIOUS -> 0.80;
            case CALM -> 0.65;
            case BRAVE -> 1.00;
            case LOYAL -> 1.25;
            case AGGRESSIVE -> 1.45;
        };
        return (int) Math.round(negative * 2.0 * scale);
    }

    /**
     * Stress pushes the offset up, anger pushes it down. Values are small and clamped so emotion
     * shifts posture rather than replacing squad movement.
     */
    public static double emotionalRetreatOffset(HumanTemperament temperament, int stress, int anger, boolean grieving) {
        double stressPressure = clamp(stress, 0, 100) / 100.0;
        double angerPressure = clamp(anger, 0, 100) / 100.0;
        double stressScale = switch (safe(temperament)) {
            case CAUTIOUS -> 0.130;
            case CALM -> 0.055;
            case BRAVE -> 0.035;
            case LOYAL -> 0.045;
            case AGGRESSIVE -> 0.025;
        };
        double angerScale = switch (safe(temperament)) {
            case CAUTIOUS -> 0.010;
            case CALM -> 0.020;
            case BRAVE -> 0.045;
            case LOYAL -> 0.065;
            case AGGRESSIVE -> 0.085;
        };
        // Grief only counts while grieving, and only for three temperaments: CAUTIOUS pulls
        // further back, while LOYAL and AGGRESSIVE push slightly forward. All other temperaments
        // add 0.
        double grief = !grieving ? 0.0 : switch (safe(temperament)) {
            case CAUTIOUS -> 0.025;
            case LOYAL -> -0.018;
            case AGGRESSIVE -> -0.012;
            default -> 0.0;
        };
        // Example: CAUTIOUS with stress 80, anger 20 and grieving gives 0.8 * 0.13 - 0.2 * 0.01 +
        // 0.025 = 0.127. That falls inside the -0.12..0.16 bounds.
        return clampDouble(stressPressure * stressScale - angerPressure * angerScale + grief, -0.120, 0.160);
    }

    /** Stress raises the result and anger lowers it; clamped to a few ticks either way. */
    public static int emotionalReactionTicks(HumanTemperament temperament, int stress, int anger) {
        double stressWeight = switch (safe(temperament)) {
            case CAUTIOUS -> 3.0;
            default -> 2.0;
        };
        double angerWeight = switch (safe(temperament)) {
            case AGGRESSIVE -> 3.0;
            default -> 2.0;
        };
        // Each pressure is 0..1 times a weight of 2 or 3. CAUTIOUS with stress 50 and no anger
        // gives round(1.5) = 2, since Math.round rounds halves up.
        int delta = (int) Math.round(clamp(stress, 0, 100) / 100.0 * stressWeight
                - clamp(anger, 0, 100) / 100.0 * angerWeight);
        return clamp(delta, -3, 4);
    }

    public static int stressRecoveryPerSecond(HumanTemperament temperament) {
        return switch (safe(temperament)) {
            case CAUTIOUS -> 1;
            case CALM, BRAVE -> 3;
            case LOYAL, AGGRESSIVE -> 2;
        };
    }

    public static int angerRecoveryPerSecond(HumanTemperament temperament) {
        return switch (safe(temperament)) {
            case CAUTIOUS, CALM -> 3;
            case BRAVE -> 2;
            case LOYAL, AGGRESSIVE -> 1;
        };
    }

    /**
     * Only LOYAL offers emergency aid; a null temperament becomes CALM and so does not.
     */
    public static boolean offersEmergencySquadAid(HumanTemperament temperament) {
        return safe(temperament) == HumanTemperament.LOYAL;
    }

    /** Minimum bleeding severity that triggers emergency aid. */
    public static int emergencyAidMinimumBleeding() {
        return 2;
    }

    public static int emergencyAidScanMultiplier() {
        return 2;
    }

    public static double emergencyAidRangeMultiplier() {
        return 0.62;
    }

    /**
     * Used by every lookup so that a null temperament picks the CALM branch of each switch.
     */
    private static HumanTemperament safe(HumanTemperament temperament) {
        return temperament == null ? HumanTemperament.CALM : temperament;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clampDouble(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
