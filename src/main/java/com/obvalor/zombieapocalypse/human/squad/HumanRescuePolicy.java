package com.obvalor.zombieapocalypse.human.squad;

/**
 * Shared criteria for deciding when an injured NPC is in critical condition, when it is unfit to
 * leave on an expedition and who should rescue it.
 */
public final class HumanRescuePolicy {
    private HumanRescuePolicy() {
    }

    /** Low health, any bleeding, heavy trauma or a remembered threat make an expedition departure unsafe. */
    public static boolean expeditionUnsafe(double healthFraction, int bleedingSeverity,
                                           int traumaLevel, boolean rememberedThreat) {
        // Bleeding of any severity is enough here, while critical needs severity 2 or more.
        return rememberedThreat
            || healthFraction < 0.55
            || bleedingSeverity > 0
            || traumaLevel >= 2;
    }

    public static boolean critical(double healthFraction, int bleedingSeverity,
                                   int traumaLevel, double configuredHealthFraction) {
        // Configured fraction is clamped to 0.15..0.75, so a bad setting can neither disable nor
        // always trigger the health check.
        double threshold = Math.max(0.15, Math.min(0.75, configuredHealthFraction));
        return healthFraction <= threshold || bleedingSeverity >= 2 || traumaLevel >= 2;
    }

    /** Roles allowed to leave formation to carry or treat a critical casualty. */
    public static boolean rescueMover(SquadRole role) {
        if (role == null) {
            return false;
        }
        // Must stay consistent with rescuePriority, which gives these three roles the only
        // non-zero values.
        return role == SquadRole.MEDIC || role == SquadRole.SHOTGUNNER || role == SquadRole.SUPPORT;
    }

    /** Higher value is a better rescuer when several candidates are available. */
    public static int rescuePriority(SquadRole role) {
        if (role == null) {
            return 0;
        }
        return switch (role) {
            case MEDIC -> 3;
            case SHOTGUNNER -> 2;
            case SUPPORT -> 1;
            case RIFLEMAN, MARKSMAN, SCAVENGER, LEADER -> 0;
        };
    }

    /** Higher is more urgent. Bleeding and trauma dominate health differences; distance lowers it slightly. */
    public static double casualtyScore(double healthFraction, int bleedingSeverity,
                                       int traumaLevel, double distance) {
        // Health is clamped to 0..1 so overheal or negative values do not skew the score; negative
        // distance counts as 0.
        double healthDanger = (1.0 - Math.max(0.0, Math.min(1.0, healthFraction))) * 120.0;
        // Example: bleeding 1, trauma 0, health 0.5, distance 10 gives 55 + 60 - 5.5 = 109.5. The
        // score can go negative at large distance.
        return bleedingSeverity * 55.0 + traumaLevel * 35.0 + healthDanger - Math.max(0.0, distance) * 0.55;
    }
}
