/*
 * Runs one NPC's camp routine. Each tick it checks that the NPC may run a routine, counts down its
 * rest, guard or idle timers, and then makes a weighted random choice between rest, guard, patrol
 * and idle. A chosen point is placed in destination, and HumanRoutineGoal walks the NPC there and
 * then calls reachedDestination or onMovementFailed. While destination is set, tick makes no new
 * decision, so the controller and the goal take turns through that one field. Only home, the camp
 * box and patrolStep are saved; load resets the rest of the state.
 */
package com.obvalor.zombieapocalypse.human.routine;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.camp.HumanCampNeedsPolicy;
import com.obvalor.zombieapocalypse.human.camp.HumanCampPosture;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jetbrains.annotations.Nullable;

public final class HumanRoutineController {
    private static final String NBT_HOME = "Home";
    private static final String NBT_PATROL_STEP = "PatrolStep";
    private static final String NBT_CAMP_MIN = "SiteMin";
    private static final String NBT_CAMP_MAX = "SiteMax";

    /**
     * Anchor for every routine; ensureHome fills it on the first tick if nothing was loaded or
     * set, so the choosing methods return early only before that.
     */
    @Nullable
    private BlockPos home;
    /**
     * campMin and campMax are set together by bindCamp or load; when both are present, patrols
     * follow the camp perimeter instead of a circle.
     */
    @Nullable
    private BlockPos campMin;
    @Nullable
    private BlockPos campMax;
    private HumanRoutineState state = HumanRoutineState.IDLE;
    @Nullable
    private BlockPos destination;
    /**
     * Ticks left in the current state while no destination is set; tick counts it down for rest,
     * guard and idle alike.
     */
    private int stateTicks;
    /**
     * Ticks until the next chooseNext call.
     */
    private int decisionTicks;
    /**
     * Index of the next patrol station, kept in 0..7; both patrolPoint and sitePerimeterPoint use
     * eight stations, so one value serves either mode.
     */
    private int patrolStep;
    /**
     * The four counters and detail are only reported by debugSummary.
     */
    private int completedPatrols;
    private int returnsHome;
    private int restCycles;
    private int sharedHomeUpdates;
    private String detail = "uninitialized";

    public void tick(HumanNpcEntity npc) {
        if (npc == null || !npc.m_6084_() || npc.m_9236_().f_46443_) {
            return;
        }
        ensureHome(npc);
        // ensureHome runs before these gates, so a home is anchored even while routines are off or
        // suspended.
        if (!ApocalypseConfig.VALUES.humanNpcRoutinesEnabled.get()) {
            suspend(npc, "routines disabled");
            return;
        }
        if (!eligibleOwner(npc)) {
            suspend(npc, "formation member");
            return;
        }
        if (!safeForRoutine(npc)) {
            suspend(npc, "higher-priority activity");
            return;
        }
        // REST counts down even with no destination, and calls onRestPulse whenever the counter
        // lands on a multiple of 20; for example, 100 ticks gives pulses at 80, 60, 40, 20 and 0.
        if (state == HumanRoutineState.REST) {
            if (stateTicks > 0) {
                stateTicks--;
                if (stateTicks % 20 == 0) npc.socialMemoryController().onRestPulse(npc);
                detail = "resting at camp";
                return;
            }
            // When rest ends, a decision is forced on the next tick.
            state = HumanRoutineState.IDLE;
            decisionTicks = 1;
        } else if (destination == null && stateTicks > 0) {
            stateTicks--;
            return;
        }
        // A walk is in progress, so the goal must report arrival or failure first.
        if (destination != null) return;
        if (decisionTicks > 0) {
            decisionTicks--;
            return;
        }
        if (!HumanAiPerformanceManager.allowScheduled(npc, HumanAiPerformanceManager.WorkType.TACTICS, 4)) {
            // If the performance manager refuses, retry in 4 ticks instead of waiting a full
            // interval.
            decisionTicks = 4;
            return;
        }
        // The interval is at least 20, plus a 0..16 offset from m_19879_ to spread NPCs over
        // ticks; with a configured 100 and m_19879_ of 40, floorMod gives 6 and the wait is 106.
        decisionTicks = Math.max(20, ApocalypseConfig.VALUES.humanNpcRoutineDecisionIntervalTicks.get()) + Math.floorMod(npc.m_19879_(), 17);
        chooseNext(npc);
    }

    private void chooseNext(HumanNpcEntity npc) {
        if (home == null) return;
        // The radius has a floor of 8, and the distance value is compared with its square.
        double returnRadius = Math.max(8.0D, ApocalypseConfig.VALUES.humanNpcHomeReturnRadius.get());
        // Being far from home overrides the weighted choice: walk back if m_46805_ accepts home,
        // otherwise idle for a while.
        if (npc.m_20275_(home.m_123341_() + 0.5D, home.m_123342_() + 0.5D, home.m_123343_() + 0.5D) > returnRadius * returnRadius) {
            if (npc.m_9236_().m_46805_(home)) {
                state = HumanRoutineState.RETURN_HOME;
                destination = home;
                detail = "returning to camp";
                returnsHome++;
            } else {
                state = HumanRoutineState.IDLE;
                stateTicks = HumanRoutinePolicy.idleDurationTicks();
                detail = "home chunk unloaded";
            }
            return;
        }
        boolean night = npc.m_9236_().m_46462_();
        int guard = HumanRoutinePolicy.guardWeight(npc.squadRole());
        int patrol = HumanRoutinePolicy.patrolWeight(npc.squadRole());
        int rest = HumanRoutinePolicy.restWeight(npc.squadRole(), npc.temperament(), night, npc.socialMemoryController().stress());
        // Squad camp posture adjusts the role and temperament weights before the reserve overrides
        // below.
        if (npc.inSquad()) {
            HumanCampPosture posture = npc.squadController().campPosture();
            guard = HumanCampNeedsPolicy.guardWeight(guard, posture);
            patrol = HumanCampNeedsPolicy.patrolWeight(patrol, posture);
            rest = HumanCampNeedsPolicy.restWeight(rest, posture);
        }
        // In reserve, patrols are ruled out and guard and rest gain weight.
        if (npc.fatigueController().prefersCampReserve()) {
            patrol = 0;
            guard += 4;
            rest += 6;
        }
        // A poorly equipped NPC also drops patrols and leans toward guarding.
        if (npc.equipmentReadinessController().prefersCampReserve() || !npc.equipmentReadinessController().expeditionReady()) {
            patrol = 0;
            guard += 5;
        }
        // A fixed idle weight of 3 keeps total at least 3, so the random range is never empty.
        int idle = 3;
        int total = guard + patrol + rest + idle;
        // The roll falls through bands in the order rest, guard, patrol, idle. With rest 2, guard
        // 3, patrol 4 and idle 3 (total 12), a roll of 6 is 4 after rest, 1 after guard, and that
        // is below 4, so the NPC patrols.
        int roll = npc.m_217043_().m_188503_(Math.max(1, total));
        if (roll < rest) {
            startRestOrReturn(npc, night);
            return;
        }
        roll -= rest;
        if (roll < guard) {
            startGuard(npc);
            return;
        }
        roll -= guard;
        if (roll < patrol) {
            startPatrol(npc);
            return;
        }
        state = HumanRoutineState.IDLE;
        stateTicks = HumanRoutinePolicy.idleDurationTicks();
        detail = "idle near camp";
    }

    private void startRestOrReturn(HumanNpcEntity npc, boolean night) {
        if (home == null) return;
        double restRadius = Math.max(1.5D, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get());
        // Inside the rest radius (at least 1.5), rest starts right away for at least 40 ticks and
        // movement stops; otherwise it walks home first.
        if (home.m_203195_(npc.m_20182_(), restRadius)) {
            state = HumanRoutineState.REST;
            stateTicks = Math.max(40, HumanRoutinePolicy.restDurationTicks(npc.temperament(), night));
            destination = null;
            npc.m_21573_().m_26573_();
            restCycles++;
            detail = "resting at camp";
        } else if (npc.m_9236_().m_46805_(home)) {
            state = HumanRoutineState.RETURN_HOME;
            destination = home;
            detail = "returning home to rest";
            returnsHome++;
        }
    }

    private void startGuard(HumanNpcEntity npc) {
        if (home == null) return;
        // The guard post sits near home: the patrol radius is scaled by 0.42 and capped at 5. A
        // patrol radius of 10 gives 4.2, and 20 gives 8.4, capped to 5.
        BlockPos guardPoint = patrolPoint(npc, Math.min(5.0D, HumanRoutinePolicy.patrolRadius(npc.squadRole(), npc.temperament(), ApocalypseConfig.VALUES.humanNpcPatrolRadius.get()) * 0.42D));
        state = HumanRoutineState.GUARD;
        // Already within 1.8 of the post, or with no post found, it guards in place on a timer;
        // otherwise it walks there first and the timer is set on arrival.
        if (guardPoint == null || guardPoint.m_203195_(npc.m_20182_(), 1.8D)) {
            destination = null;
            stateTicks = HumanRoutinePolicy.guardDurationTicks(npc.squadRole());
            detail = "guarding camp";
        } else {
            destination = guardPoint;
            detail = "taking guard position";
        }
    }

    private void startPatrol(HumanNpcEntity npc) {
        double radius = HumanRoutinePolicy.patrolRadius(npc.squadRole(), npc.temperament(), ApocalypseConfig.VALUES.humanNpcPatrolRadius.get());
        BlockPos point = patrolPoint(npc, radius);
        if (point == null) {
            state = HumanRoutineState.IDLE;
            stateTicks = HumanRoutinePolicy.idleDurationTicks();
            detail = "no loaded patrol point";
            return;
        }
        state = HumanRoutineState.PATROL;
        destination = point;
        detail = "patrolling camp perimeter";
    }

    /**
     * Returns a patrol point on the camp box perimeter if one is set, else on a circle around
     * home, or null.
     */
    @Nullable
    private BlockPos patrolPoint(HumanNpcEntity npc, double radius) {
        if (home == null || !(npc.m_9236_() instanceof ServerLevel level)) return null;
        if (campMin != null && campMax != null) return sitePerimeterPoint(npc, level);
        int sectors = 8;
        // Up to four of eight 45-degree sectors are tried, stepping 3 sectors each time; from
        // patrolStep 2 the order is 2, 5, 0, 3.
        for (int attempt = 0; attempt < 4; attempt++) {
            int sector = Math.floorMod(patrolStep + attempt * 3, sectors);
            double angle = sector * (Math.PI * 2.0D / sectors);
            // Scaling the radius by at least 0.78 varies the distance within a sector.
            double jitter = 0.78D + npc.m_217043_().m_188500_() * 0.22D;
            int x = home.m_123341_() + (int) Math.round(Math.cos(angle) * radius * jitter);
            int z = home.m_123343_() + (int) Math.round(Math.sin(angle) * radius * jitter);
            BlockPos probe = new BlockPos(x, home.m_123342_(), z);
            if (!level.m_46805_(probe)) continue;
            // The column's heightmap top is used as the y value instead of home's y.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos candidate = new BlockPos(x, y, z);
            if (!level.m_46805_(candidate)) continue;
            // On success the next patrol starts one sector further on; after four failures
            // patrolStep still moves one step, so the next call tries other sectors.
            patrolStep = Math.floorMod(sector + 1, sectors);
            return candidate;
        }
        patrolStep = Math.floorMod(patrolStep + 1, sectors);
        return null;
    }

    /**
     * Picks one of eight stations (corners and edge midpoints) on a ring set in 2 blocks from the
     * camp box. For a box from x 0 to 20, the ring runs from 2 to 18 with its middle at 10.
     */
    @Nullable
    private BlockPos sitePerimeterPoint(HumanNpcEntity npc, ServerLevel level) {
        int x0 = campMin.m_123341_() + 2;
        int x1 = campMax.m_123341_() - 2;
        int z0 = campMin.m_123343_() + 2;
        int z1 = campMax.m_123343_() - 2;
        // A box 4 blocks or less across on x or z has no ring, so null is returned.
        if (x1 <= x0 || z1 <= z0) return null;
        int xm = x0 + (x1 - x0) / 2;
        int zm = z0 + (z1 - z0) / 2;
        int[][] stations = {{xm, z0}, {x1, z0}, {x1, zm}, {x1, z1}, {xm, z1}, {x0, z1}, {x0, zm}, {x0, z0}};
        // The hash of m_20148_ shifts the first station, so NPCs with different values start at
        // different stations.
        int first = Math.floorMod(patrolStep + Math.floorMod(npc.m_20148_().hashCode(), stations.length), stations.length);
        for (int offset = 0; offset < stations.length; offset++) {
            int sector = (first + offset) % stations.length;
            int x = stations[sector][0], z = stations[sector][1];
            // Each station is tried moved 0 to 2 blocks toward the ring's middle, and at heights
            // from 2 below to 2 above home.
            for (int inset = 0; inset <= 2; inset++) {
                int px = x + Integer.signum(xm - x) * inset;
                int pz = z + Integer.signum(zm - z) * inset;
                for (int dy = -2; dy <= 2; dy++) {
                    BlockPos candidate = new BlockPos(px, home.m_123342_() + dy, pz);
                    if (!level.m_46805_(candidate)) continue;
                    // A candidate needs the block and the block above to pass m_60795_, the block
                    // below to pass m_280555_, and its fluid state to pass m_76178_.
                    if (!level.m_8055_(candidate).m_60795_() || !level.m_8055_(candidate.m_7494_()).m_60795_()) continue;
                    if (!level.m_8055_(candidate.m_7495_()).m_280555_()) continue;
                    if (!level.m_6425_(candidate).m_76178_()) continue;
                    patrolStep = Math.floorMod(sector + 1, stations.length);
                    return candidate;
                }
            }
        }
        return null;
    }

    public void reachedDestination(HumanNpcEntity npc, BlockPos reached) {
        // Only an arrival at the current destination counts; a stale point reported by the goal is
        // ignored.
        if (reached == null || destination == null || !destination.equals(reached)) return;
        destination = null;
        switch (state) {
            case RETURN_HOME -> {
                state = HumanRoutineState.IDLE;
                stateTicks = 60;
                detail = "back at camp";
            }
            // A finished patrol leads to watching that point for half the guard duration, with a
            // floor of 40 ticks.
            case PATROL -> {
                completedPatrols++;
                state = HumanRoutineState.GUARD;
                stateTicks = Math.max(40, HumanRoutinePolicy.guardDurationTicks(npc.squadRole()) / 2);
                detail = "watching patrol point";
            }
            case GUARD -> {
                stateTicks = HumanRoutinePolicy.guardDurationTicks(npc.squadRole());
                detail = "guarding camp";
            }
            default -> {
                state = HumanRoutineState.IDLE;
                stateTicks = HumanRoutinePolicy.idleDurationTicks();
            }
        }
    }

    /**
     * Drops the walk and idles for 40 ticks, so the next attempt waits until the timer runs out
     * and then for the decision countdown.
     */
    public void onMovementFailed(HumanNpcEntity npc) {
        destination = null;
        state = HumanRoutineState.IDLE;
        stateTicks = 40;
        detail = "routine path failed";
        if (npc != null) npc.m_21573_().m_26573_();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Positions are stored in their packed long form; the camp box is written only when both
        // corners exist.
        if (home != null) tag.m_128356_(NBT_HOME, home.m_121878_());
        if (campMin != null && campMax != null) {
            tag.m_128356_(NBT_CAMP_MIN, campMin.m_121878_());
            tag.m_128356_(NBT_CAMP_MAX, campMax.m_121878_());
        }
        tag.m_128405_(NBT_PATROL_STEP, patrolStep);
        return tag;
    }

    public void load(CompoundTag tag) {
        home = tag != null && tag.m_128441_(NBT_HOME) ? BlockPos.m_122022_(tag.m_128454_(NBT_HOME)) : null;
        campMin = tag != null && tag.m_128441_(NBT_CAMP_MIN)
                ? BlockPos.m_122022_(tag.m_128454_(NBT_CAMP_MIN)) : null;
        campMax = tag != null && tag.m_128441_(NBT_CAMP_MAX)
                ? BlockPos.m_122022_(tag.m_128454_(NBT_CAMP_MAX)) : null;
        // patrolStep is folded into 0..7 in case the saved value is out of range.
        patrolStep = tag == null ? 0 : Math.floorMod(tag.m_128451_(NBT_PATROL_STEP), 8);
        state = HumanRoutineState.IDLE;
        destination = null;
        stateTicks = 0;
        // State is not saved; a loaded NPC starts idle and waits 20 ticks before its first
        // decision.
        decisionTicks = 20;
        detail = home == null ? "awaiting home anchor" : "loaded home anchor";
    }

    public void bindCamp(HumanNpcEntity npc, BlockPos min, BlockPos max, BlockPos bedSide) {
        // Rejects null corners and any box whose max is below its min on any axis.
        if (min == null || max == null || bedSide == null || max.m_123341_() < min.m_123341_()
                || max.m_123343_() < min.m_123343_() || max.m_123342_() < min.m_123342_()) return;
        campMin = min.m_7949_();
        campMax = max.m_7949_();
        setHome(npc, bedSide);
    }

    /**
     * Resets the routine and stops navigation, so a decision follows on the next tick at the new
     * home.
     */
    public void setHome(HumanNpcEntity npc, BlockPos nextHome) {
        if (nextHome == null) return;
        home = nextHome.m_7949_();
        destination = null;
        state = HumanRoutineState.IDLE;
        stateTicks = 0;
        decisionTicks = 1;
        if (npc != null) npc.m_21573_().m_26573_();
        detail = "home anchor updated";
    }

    /**
     * Returns false when the position is null or already the home. An in-flight walk is kept only
     * if the state is not IDLE and the destination equals the new home, so a walk toward the old
     * home is dropped.
     */
    public boolean adoptSharedHome(BlockPos sharedHome) {
        if (sharedHome == null) return false;
        BlockPos next = sharedHome.m_7949_();
        if (next.equals(home)) return false;
        home = next;
        if (state == HumanRoutineState.IDLE || !eligibleHomeDestination(destination)) destination = null;
        sharedHomeUpdates++;
        detail = "adopted shared squad camp";
        return true;
    }

    private boolean eligibleHomeDestination(@Nullable BlockPos currentDestination) {
        return currentDestination != null && home != null && currentDestination.equals(home);
    }

    private void ensureHome(HumanNpcEntity npc) {
        if (home != null) return;
        home = npc.m_20183_().m_7949_();
        detail = "camp anchored at spawn";
    }

    /**
     * Any target, perception goal, remembered threat, or movement owned by another controller,
     * regroup, command or combat suppression blocks routines for this tick.
     */
    private boolean safeForRoutine(HumanNpcEntity npc) {
        if (npc.m_5448_() != null || npc.perceptionDestination() != null) return false;
        if (npc.threatMemoryTicks() > 0 || npc.hostileThreatMemoryTicks() > 0) return false;
        if (npc.medicalController().isBusy() || npc.nutritionController().ownsMovement()) return false;
        if (npc.fatigueController().ownsMovement() || npc.fatigueController().resting()) return false;
        if (npc.equipmentReadinessController().ownsMovement()) return false;
        if (npc.roleBehaviorController().ownsMovement()) return false;
        if (npc.squadController().regroupDestination() != null) return false;
        if (npc.allyController().commandGoalActive(npc)) return false;
        return !npc.allyController().combatSuppressed();
    }

    /**
     * Solo NPCs run their own routine; in a squad, only the NPC whose m_20148_ matches
     * squadLeaderId does.
     */
    public boolean eligibleOwner(HumanNpcEntity npc) {
        if (!npc.inSquad()) return true;
        return npc.squadLeaderId() != null && npc.m_20148_().equals(npc.squadLeaderId());
    }

    private void suspend(HumanNpcEntity npc, String reason) {
        // Navigation is stopped only when the routine was walking and no target or perception
        // destination has taken over.
        if (destination != null && npc != null && npc.m_5448_() == null && npc.perceptionDestination() == null) {
            npc.m_21573_().m_26573_();
        }
        destination = null;
        // REST is kept, so an interrupted rest resumes its countdown; decisions wait at least 10
        // ticks.
        if (state != HumanRoutineState.REST) state = HumanRoutineState.IDLE;
        decisionTicks = Math.max(decisionTicks, 10);
        detail = reason;
    }

    /**
     * Unlike tick, this ignores the higher-priority checks; it looks only at the config flag and
     * eligibleOwner.
     */
    public boolean suppressesRandomStroll(HumanNpcEntity npc) {
        return npc != null && ApocalypseConfig.VALUES.humanNpcRoutinesEnabled.get() && eligibleOwner(npc);
    }

    @Nullable public BlockPos home() { return home; }
    @Nullable public BlockPos campMin() { return campMin; }
    @Nullable public BlockPos campMax() { return campMax; }
    /**
     * The y range reaches one block above campMax, while x and z stop at the corners.
     */
    public boolean insideCamp(BlockPos pos) {
        return pos != null && campMin != null && campMax != null
                && pos.m_123341_() >= campMin.m_123341_() && pos.m_123341_() <= campMax.m_123341_()
                && pos.m_123342_() >= campMin.m_123342_() && pos.m_123342_() <= campMax.m_123342_() + 1
                && pos.m_123343_() >= campMin.m_123343_() && pos.m_123343_() <= campMax.m_123343_();
    }
    @Nullable public BlockPos destination() { return destination; }
    public HumanRoutineState state() { return state; }
    public boolean ownsMovement() { return destination != null; }

    public String debugSummary() {
        return "state=" + state.name().toLowerCase(Locale.ROOT)
                + " home=" + (home == null ? "none" : home.m_123344_())
                + " site=" + (campMin == null ? "none" : campMin.m_123344_())
                + " dest=" + (destination == null ? "none" : destination.m_123344_())
                + " patrols=" + completedPatrols
                + " returns=" + returnsHome
                + " rests=" + restCycles
                + " sharedHome=" + sharedHomeUpdates
                + " detail=" + detail;
    }
}
