/*
 * Holds fixed per-role tuning for squad behaviour: scavenging ranges, scan rates, shotgunner
 * protection, backpedal and advance distances, and suppression rules. Every method depends only on
 * its arguments and holds no state. For shotgunner protection, protectedRolePriority feeds
 * interceptScore, which takes its urgency limit from shotgunProtectionRadius.
 */
package com.obvalor.zombieapocalypse.human.role;

import com.obvalor.zombieapocalypse.human.squad.SquadRole;

public final class HumanRolePolicy {
    private HumanRolePolicy() {
    }

    public static boolean canScavenge(SquadRole role) {
        return role == SquadRole.SCAVENGER;
    }

    public static double scavengerSearchRange() {
        return 12.0D;
    }

    public static double scavengerPickupRange() {
        return 1.65D;
    }

    public static int scavengerScanIntervalTicks() {
        return 28;
    }

    public static int protectionScanIntervalTicks(SquadRole role) {
        return role == SquadRole.SHOTGUNNER ? 10 : 20;
    }

    public static double shotgunProtectionRange() {
        return 18.0D;
    }

    public static double shotgunProtectionRadius() {
        return 6.5D;
    }

    /**
     * A higher number means the ally is more worth guarding. A null role scores 0, the same as a
     * shotgunner.
     */
    public static int protectedRolePriority(SquadRole role) {
        if (role == null) {
            return 0;
        }
        return switch (role) {
            case MEDIC -> 5;
            case MARKSMAN -> 4;
            case SUPPORT, LEADER -> 3;
            case SCAVENGER -> 2;
            case RIFLEMAN -> 1;
            case SHOTGUNNER -> 0;
        };
    }

    /**
     * A closer ally and a higher priority raise the score, a farther shotgunner lowers it, and
     * negative distances are clamped to 0. Example: ally at 2.5, shotgunner at 10 and medic
     * priority 5 give (6.5-2.5)*5 + 5*2.75 - 10*0.18 = 20 + 13.75 - 1.8 = 31.95. An ally beyond
     * 6.5 adds no urgency.
     */
    public static double interceptScore(double distanceToProtectedAlly, double distanceToShotgunner, int protectedRolePriority) {
        double urgency = Math.max(0.0D, shotgunProtectionRadius() - Math.max(0.0D, distanceToProtectedAlly));
        return urgency * 5.0D + Math.max(0, protectedRolePriority) * 2.75D - Math.max(0.0D, distanceToShotgunner) * 0.18D;
    }

    public static double backpedalStartRange(SquadRole role, double configuredBase, double roleMinimumRange) {
        // Example: base 3 with role minimum 8 gives max(3, 6.4) = 6.4. A shotgunner is then capped
        // at 5 and a marksman raised to 10.5.
        double baseline = Math.max(configuredBase, roleMinimumRange * 0.8D);
        if (role == SquadRole.SHOTGUNNER) {
            return Math.min(baseline, 5.0D);
        }
        if (role == SquadRole.MARKSMAN) {
            return Math.max(baseline, 10.5D);
        }
        return baseline;
    }

    public static double advanceSlack(SquadRole role) {
        if (role == null) {
            return 4.0D;
        }
        return switch (role) {
            case MEDIC, MARKSMAN, SUPPORT -> 4.0D;
            case LEADER -> 3.5D;
            case SCAVENGER -> 3.0D;
            case RIFLEMAN -> 3.0D;
            case SHOTGUNNER -> 1.0D;
        };
    }

    public static int suppressionMinInfected(SquadRole role, int configuredMinimum) {
        // Config values below 2 become 2. Support needs one fewer infected but never fewer than 2,
        // so config 5 gives support 4 and config 2 stays 2.
        int base = Math.max(2, configuredMinimum);
        return role == SquadRole.SUPPORT ? Math.max(2, base - 1) : base;
    }

    public static int suppressionMinimumMagazine(SquadRole role) {
        return role == SquadRole.SUPPORT ? 3 : 4;
    }

    public static double suppressionMinimumRange(SquadRole role) {
        return role == SquadRole.SUPPORT ? 8.0D : 10.0D;
    }

    public static int suppressionDurationTicks(SquadRole role, int configuredDuration) {
        int base = Math.max(6, configuredDuration);
        if (role == SquadRole.SUPPORT) {
            // Config 40 gives support 60 and leader 36. Support is capped at 240 even when the
            // config is higher, and leader never drops below 6.
            return Math.min(240, Math.max(base, (int) Math.round(base * 1.5D)));
        }
        if (role == SquadRole.LEADER) {
            return Math.max(6, (int) Math.round(base * 0.9D));
        }
        return base;
    }

    public static int suppressionBurstFloor(SquadRole role) {
        if (role == null) {
            return 3;
        }
        return switch (role) {
            case SUPPORT -> 8;
            case LEADER -> 4;
            case RIFLEMAN -> 5;
            default -> 3;
        };
    }

    public static boolean canSuppress(SquadRole role) {
        return role == SquadRole.SUPPORT || role == SquadRole.RIFLEMAN || role == SquadRole.LEADER;
    }

    public static boolean prefersOverwatch(SquadRole role) {
        return role == SquadRole.MARKSMAN;
    }

    public static double marksmanOverwatchTriggerRange(double preferredRange) {
        // A preferred range of 30 triggers at 24, and anything under 22 triggers at the 16 floor.
        return Math.max(16.0D, preferredRange - 6.0D);
    }

    public static boolean opportunisticFlanker(SquadRole role) {
        return role == SquadRole.RIFLEMAN;
    }
}
