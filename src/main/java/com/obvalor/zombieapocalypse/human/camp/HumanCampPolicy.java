/*
 * Decides from role, member id and game time which residents patrol in a shift, how far from camp
 * each stands and in which sector, and supplies fixed radii for defence and foraging. shiftIndex
 * cuts time into 1200-tick shifts, and both the patrol rotation and the sector rotation derive
 * from it, so duty and sector change together at shift boundaries. All methods are static and keep
 * no state.
 */
package com.obvalor.zombieapocalypse.human.camp;

import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.UUID;

/** Pure, stateless camp rules. */
public final class HumanCampPolicy {
    private static final int DEFAULT_SHIFT_TICKS = 20 * 60;

    private HumanCampPolicy() {}

    public static int patrolShiftTicks() {
        return DEFAULT_SHIFT_TICKS;
    }

    public static long shiftIndex(long gameTime) {
        // Negative time counts as shift 0; time 2500 gives shift 2.
        return Math.floorDiv(Math.max(0L, gameTime), (long) patrolShiftTicks());
    }

    /**
     * Decides whether a resident is on active patrol during the current shift.
     * Medics and scavengers never are, leaders always are; the rest rotate by hash.
     */
    public static boolean activePatrolShift(SquadRole role, UUID memberId, long gameTime) {
        // A null role is treated as RIFLEMAN.
        SquadRole safe = role == null ? SquadRole.RIFLEMAN : role;
        if (safe == SquadRole.MEDIC || safe == SquadRole.SCAVENGER) {
            return false;
        }
        if (safe == SquadRole.LEADER) {
            return true;
        }
        long shift = shiftIndex(gameTime);
        // A null id falls back to the role's ordinal, so all residents of one role without an id
        // share a single schedule.
        long hash = memberId == null ? safe.ordinal() * 31L : memberId.getMostSignificantBits() ^ Long.rotateLeft(memberId.getLeastSignificantBits(), 21);
        // Mixing in the shift index reshuffles which residents are on duty from shift to shift.
        hash ^= shift * -7046029254386353131L;
        int bucket = Math.floorMod((int) (hash ^ (hash >>> 32)), 6);
        return switch (safe) {
            case RIFLEMAN, MARKSMAN -> bucket < 3; // about half of these residents per shift
            case SUPPORT, SHOTGUNNER -> bucket < 4; // about two thirds of these residents per shift
            default -> false;
        };
    }

    public static double stationRadius(SquadRole role, double patrolRadius) {
        // The base is at least 4; leaders stand closest at 12% and marksmen furthest at 72%, so
        // radius 20 gives 2.4 and 14.4.
        double base = Math.max(4.0D, patrolRadius);
        return switch (role == null ? SquadRole.RIFLEMAN : role) {
            case SUPPORT -> base * 0.45D;
            case SHOTGUNNER -> base * 0.52D;
            case RIFLEMAN -> base * 0.60D;
            case MARKSMAN -> base * 0.72D;
            case MEDIC -> base * 0.18D;
            case SCAVENGER -> base * 0.30D;
            case LEADER -> base * 0.12D;
        };
    }

    public static int stationSector(UUID memberId, long gameTime, int sectors) {
        // Fewer than 4 sectors are raised to 4, and a null id always starts from sector 0.
        int safeSectors = Math.max(4, sectors);
        long hash = memberId == null ? 0L : memberId.getMostSignificantBits() ^ Long.rotateLeft(memberId.getLeastSignificantBits(), 13);
        int base = Math.floorMod((int) (hash ^ (hash >>> 32)), safeSectors);
        // Stations move on by one sector each patrol shift.
        int rotation = Math.floorMod((int) shiftIndex(gameTime), safeSectors);
        return Math.floorMod(base + rotation, safeSectors);
    }

    public static double defenseRadius(double homeReturnRadius) {
        // Return radius 30 gives 24.6, 5 is raised to 10, and 60 is capped at 42.
        return clamp(homeReturnRadius * 0.82D, 10.0D, 42.0D);
    }

    public static int campAlarmMemoryTicks(int ordinaryContactMemoryTicks) {
        // Never shorter than 240 ticks.
        return Math.max(ordinaryContactMemoryTicks, 20 * 12);
    }

    public static double scavengerForageRadius(double configuredScavengeRange, double homeReturnRadius) {
        // For a positive range this is 1.65 times the range, capped at 82% of the return radius
        // but never below the range itself: range 10 with return 15 gives 12.3.
        double desired = Math.max(configuredScavengeRange, configuredScavengeRange * 1.65D);
        return clamp(desired, configuredScavengeRange, Math.max(configuredScavengeRange, homeReturnRadius * 0.82D));
    }

    public static double supplyHandoffRange() {
        return 3.25D;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
