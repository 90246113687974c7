/*
 * Stateless rules for splitting a group search around one clue. They rank squad roles for point
 * and rear guard, fan advancing members into left and right lanes, and scale how far an NPC
 * ranges. They also decide when it gives up, how long each role holds, and where each role stands
 * relative to the anchor and clue.
 */
package com.obvalor.zombieapocalypse.human.perception;

import com.obvalor.zombieapocalypse.human.camp.HumanCampPosture;
import com.obvalor.zombieapocalypse.human.morale.HumanMoraleState;
import com.obvalor.zombieapocalypse.human.social.HumanTemperament;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import net.minecraft.core.BlockPos;

/**
 * Pure decision model for group investigation: search roles, lanes, distances and per-role search points.
 */
public final class HumanSearchCoordinationPolicy {
    /**
     * NONE marks an uncoordinated searcher, which the investigate goal treats as a solo search.
     */
    public enum SearchRole {
        NONE,
        POINT,
        LEFT,
        RIGHT,
        REAR_GUARD,
        RESERVE
    }

    private HumanSearchCoordinationPolicy() {}

    public static boolean sameSearch(BlockPos first, BlockPos second, double radius) {
        if (first == null || second == null) return false;
        // The radius is floored at 1 block and compared squared; a null position never matches.
        double r = Math.max(1.0D, radius);
        return first.m_123331_(second) <= r * r;
    }

    public static int rearGuardPriority(SquadRole role) {
        // A higher value ranks first, and null ranks below every role; marksmen lead rear guard
        // here but come last for point.
        if (role == null) return 0;
        return switch (role) {
            case MARKSMAN -> 7;
            case SUPPORT -> 6;
            case RIFLEMAN -> 5;
            case LEADER -> 4;
            case SHOTGUNNER -> 3;
            case MEDIC -> 2;
            case SCAVENGER -> 1;
        };
    }

    public static int pointPriority(SquadRole role) {
        if (role == null) return 0;
        return switch (role) {
            case RIFLEMAN -> 6;
            case LEADER -> 7;
            case SHOTGUNNER -> 5;
            case SUPPORT -> 4;
            case SCAVENGER -> 3;
            case MEDIC -> 2;
            case MARKSMAN -> 1;
        };
    }

    public static boolean prefersReserve(SquadRole role, int participantCount) {
        // Only groups of five or more pull medics and scavengers back into reserve.
        return participantCount >= 5 && (role == SquadRole.MEDIC || role == SquadRole.SCAVENGER);
    }

    /** Index 0 advances in the center; every pair widens left/right rather than all units walking the exact clue. */
    public static SearchRole advancingRole(int advancingIndex) {
        if (advancingIndex <= 0) return SearchRole.POINT;
        return (advancingIndex & 1) == 1 ? SearchRole.LEFT : SearchRole.RIGHT;
    }

    public static int lateralLane(int advancingIndex) {
        if (advancingIndex <= 0) return 0;
        // Lanes count pairs outward: index 1 or 2 gives lane 1, index 3 or 4 gives lane 2.
        return 1 + ((advancingIndex - 1) / 2);
    }

    public static double searchDistanceMultiplier(HumanTemperament temperament, SquadRole role, HumanCampPosture posture) {
        // A null temperament counts as CALM. Example: a cautious medic in a critical camp gives
        // 0.82 * 0.84 * 0.78 ≈ 0.537, which is raised to the 0.55 floor.
        double multiplier = switch (temperament == null ? HumanTemperament.CALM : temperament) {
            case AGGRESSIVE -> 1.14D;
            case BRAVE -> 1.10D;
            case LOYAL -> 1.02D;
            case CALM -> 1.00D;
            case CAUTIOUS -> 0.82D;
        };
        if (role == SquadRole.MEDIC) multiplier *= 0.84D;
        else if (role == SquadRole.SCAVENGER) multiplier *= 0.88D;
        else if (role == SquadRole.MARKSMAN) multiplier *= 0.94D;
        if (posture == HumanCampPosture.RECOVERY) multiplier *= 0.90D;
        else if (posture == HumanCampPosture.CRITICAL) multiplier *= 0.78D;
        return Math.max(0.55D, Math.min(1.25D, multiplier));
    }

    public static boolean shouldAbort(double healthFraction,
                                      int bleedingSeverity,
                                      int traumaLevel,
                                      HumanMoraleState moraleState,
                                      HumanCampPosture posture,
                                      double npcAnchorDistance,
                                      double clueAnchorDistance,
                                      double maxSearchDistance) {
        // Morale collapse or serious injury aborts regardless of distance.
        if (moraleState == HumanMoraleState.ROUTED || moraleState == HumanMoraleState.SURRENDERED) return true;
        if (healthFraction <= 0.30D || bleedingSeverity >= 2 || traumaLevel >= 2) return true;
        // Otherwise a search aborts only when the clue is over 4 blocks farther from the anchor
        // than the NPC and past the limit (at least 8), e.g. NPC at 10, clue at 20, limit 16; a
        // critical camp aborts for any clue beyond 12.
        double max = Math.max(8.0D, maxSearchDistance);
        boolean outward = clueAnchorDistance > npcAnchorDistance + 4.0D;
        boolean campEmergency = posture == HumanCampPosture.CRITICAL && clueAnchorDistance > 12.0D;
        return campEmergency || (outward && clueAnchorDistance > max);
    }

    public static int holdTicks(SearchRole role, int baseTicks) {
        // The base is floored at 8; rear guard waits 20 extra ticks and reserve 10, so a base of 5
        // gives 28 for rear guard.
        int base = Math.max(8, baseTicks);
        if (role == SearchRole.REAR_GUARD) return base + 20;
        if (role == SearchRole.RESERVE) return base + 10;
        return base;
    }

    /**
     * Converts a clue into a per-role search point. Left/right roles are offset sideways from the clue by lane,
     * while rear guard and reserve stop partway along the line from the anchor to the clue.
     */
    public static BlockPos assignedPoint(BlockPos anchor,
                                         BlockPos clue,
                                         SearchRole role,
                                         int lane,
                                         double spreadBlocks) {
        // A null clue returns the anchor itself, which may also be null; a missing anchor, a null
        // role or NONE searches the clue directly.
        if (clue == null) return anchor;
        if (anchor == null || role == null || role == SearchRole.NONE) return clue.m_7949_();
        double dx = clue.m_123341_() - anchor.m_123341_();
        double dz = clue.m_123343_() - anchor.m_123343_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Unit horizontal direction from anchor to clue, defaulting to +x when both share a
        // column; (lx, lz) is that direction turned a quarter turn.
        double ux = horizontal < .001D ? 1.0D : dx / horizontal;
        double uz = horizontal < .001D ? 0.0D : dz / horizontal;
        double lx = -uz;
        double lz = ux;
        // The spread is at least 1.5 blocks per lane, and lane 0 counts as 1.
        double spread = Math.max(1.5D, spreadBlocks) * Math.max(1, lane);

        if (role == SearchRole.LEFT || role == SearchRole.RIGHT) {
            // Example: anchor (0,64,0), clue (10,64,0), spread 3 and lane 1 give (10,64,3) for
            // LEFT and (10,64,-3) for RIGHT.
            double sign = role == SearchRole.LEFT ? 1.0D : -1.0D;
            return new BlockPos(clue.m_123341_() + (int) Math.round(lx * spread * sign),
                    clue.m_123342_(),
                    clue.m_123343_() + (int) Math.round(lz * spread * sign));
        }
        if (role == SearchRole.REAR_GUARD || role == SearchRole.RESERVE) {
            // Rear guard stops 55% of the way from anchor to clue and reserve 32%, with height
            // interpolated the same way; in the example above rear guard lands at x = round(5.5) =
            // 6 and reserve at 3.
            double fraction = role == SearchRole.REAR_GUARD ? .55D : .32D;
            double travel = horizontal * fraction;
            int x = anchor.m_123341_() + (int) Math.round(ux * travel);
            int z = anchor.m_123343_() + (int) Math.round(uz * travel);
            int y = anchor.m_123342_() + (int) Math.round((clue.m_123342_() - anchor.m_123342_()) * fraction);
            return new BlockPos(x, y, z);
        }
        // POINT reaches this line and takes the clue itself.
        return clue.m_7949_();
    }
}
