/*
 * Keeps a per-NPC fatigue counter that rises each tick with activity and falls while resting near
 * the home position, and turns it into rest and return-to-camp decisions. tick drives everything.
 * It seeds the counter from the NPC's UUID on first use. It then either runs an ongoing rest until
 * the rest is interrupted or recovered, or adds activity gain and, every decision interval, starts
 * a rest at camp, publishes a return destination or drops a stale one. HumanFatiguePolicy supplies
 * the arithmetic and thresholds, and HumanFatigueGoal reads returnDestination and resting and
 * reports back through reachedDestination and onMovementFailed. Only the initialized flag and the
 * counter go through save and load; all other state is rebuilt.
 */
package com.obvalor.zombieapocalypse.human.fatigue;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public final class HumanFatigueController {
    private static final String NBT_FATIGUE_TICKS = "FatigueTicks";
    private static final String NBT_INITIALIZED = "Initialized";

    /**
     * Accumulated fatigue compared against the cycle length as pressure; tick keeps it between 0
     * and two cycles.
     */
    private int fatigueTicks;
    /**
     * Countdown to the next decision: 20 after recovery or load, 0 on arrival at camp, at least 30
     * after a failed path.
     */
    private int decisionTicks;
    @Nullable
    private BlockPos returnDestination;
    private boolean initialized;

    private boolean resting;
    private int restTicks;
    /**
     * completedRests, returnTrips and guardDeferrals are counters that only debugSummary reads.
     */
    private int completedRests;
    private int returnTrips;
    private int guardDeferrals;
    private String detail = "uninitialized";

    public void tick(HumanNpcEntity npc) {
        if (npc == null || !npc.m_6084_() || npc.m_9236_().f_46443_) return;
        // While disabled, every tick clears rest and any return, but fatigueTicks and initialized
        // are kept for when it is re-enabled.
        if (!ApocalypseConfig.VALUES.humanNpcFatigueEnabled.get()) {
            clear(npc, "fatigue disabled");
            return;
        }

        int cycle = cycleTicks();
        // load restores initialized from the tag, so saved NPCs keep their counter and only new
        // ones get the staggered seed.
        if (!initialized) {
            fatigueTicks = HumanFatiguePolicy.initialFatigueAge(npc.m_20148_(), cycle);
            initialized = true;
        }

        // A successful rest tick returns early, so no activity gain or decision happens while
        // resting; an interrupted rest falls through to the normal path in the same tick.
        if (resting) {
            if (!safeToRest(npc) || !atCamp(npc)) {
                resting = false;
                detail = "rest interrupted";
            } else {
                // The floor of 1 keeps a zero config from stalling recovery; for example, with
                // recovery 4 a counter of 900 reaches 896 after one tick.
                int recovery = Math.max(1, ApocalypseConfig.VALUES.humanNpcFatigueRecoveryPerTick.get());
                fatigueTicks = Math.max(0, fatigueTicks - recovery);
                restTicks++;
                npc.m_21573_().m_26573_();
                // restTicks restarts at 0 in startRest, so the social pulse fires on every 20th
                // tick of each rest.
                if (restTicks % 20 == 0) npc.socialMemoryController().onRestPulse(npc);
                if (HumanFatiguePolicy.recoveredEnough(
                        fatigueTicks,
                        cycle,
                        ApocalypseConfig.VALUES.humanNpcFatigueRecoveryThreshold.get())) {
                    resting = false;
                    completedRests++;
                    decisionTicks = 20;
                    detail = "recovered at camp";
                } else {
                    detail = "resting at camp";
                }
                return;
            }
        }

        // Danger adds the most gain (+2); any one of the four signals counts.
        boolean activeDanger = npc.m_5448_() != null
                || npc.perceptionDestination() != null
                || npc.threatMemoryTicks() > 0
                || npc.hostileThreatMemoryTicks() > 0;
        boolean moving = npc.m_20184_().m_165925_() > 0.0025D
                || !npc.m_21573_().m_26571_();
        boolean activeTask = npc.medicalController().isBusy()
                || npc.roleBehaviorController().ownsMovement()
                || npc.squadController().rescueActive();
        // Gain accrues every tick, even between decisions; with a 1200-tick cycle the counter is
        // capped at 2400, pressure 2.0.
        fatigueTicks = Math.min(
                HumanFatiguePolicy.maxTrackedTicks(cycle),
                fatigueTicks + HumanFatiguePolicy.activityGain(activeDanger, moving, activeTask));

        if (decisionTicks > 0) {
            decisionTicks--;
            return;
        }
        // The interval is at least 10 ticks plus 0 to 12 from the entity id, so NPCs in one camp
        // do not all decide on the same tick.
        decisionTicks = Math.max(10, ApocalypseConfig.VALUES.humanNpcFatigueDecisionIntervalTicks.get())
                + Math.floorMod(npc.m_19879_(), 13);

        double restThreshold = ApocalypseConfig.VALUES.humanNpcFatigueRestThreshold.get();
        // A squad member that fails either the safety or guard check is counted as a deferral and
        // then still goes through the return check below.
        if (atCamp(npc) && HumanFatiguePolicy.shouldStartRest(fatigueTicks, cycle, restThreshold)) {
            if (safeToRest(npc) && guardCoverageAllowsRest(npc)) {
                startRest(npc);
                return;
            }
            if (npc.inSquad()) {
                guardDeferrals++;
                detail = "fatigued; holding camp watch";
            }
        }

        double returnThreshold = ApocalypseConfig.VALUES.humanNpcFatigueReturnThreshold.get();
        // The return floor (0.55) is below the rest floor (0.65), so an NPC usually heads home
        // before it qualifies to rest; at camp, requestCampReturn leaves no destination and a
        // later decision starts the rest.
        if (HumanFatiguePolicy.shouldReturnToCamp(fatigueTicks, cycle, returnThreshold)) {
            requestCampReturn(npc);
        } else if (returnDestination != null) {
            clearReturn(npc, "fatigue manageable");
        }
    }

    /**
     * Clearing the destination makes the goal switch from walking to holding still.
     */
    private void startRest(HumanNpcEntity npc) {
        returnDestination = null;
        resting = true;
        restTicks = 0;
        npc.m_21573_().m_26573_();
        detail = "resting at camp";
    }

    /**
     * Counts loaded, living squad members, including this NPC, for the required number and needs
     * enough other members that are not resting, surrendered or medically busy and whose m_21223_
     * is at least 35% of m_21233_; for example, a pair whose other member is resting returns
     * false.
     */
    private boolean guardCoverageAllowsRest(HumanNpcEntity npc) {
        if (!npc.inSquad()) return true;
        List<HumanNpcEntity> members = HumanSquadService.loadedMembers(npc).stream()
                .filter(member -> member != null && member.m_6084_())
                .toList();
        int required = HumanFatiguePolicy.minimumAwakeGuards(members.size());
        if (required <= 0) return true;
        int viableAwake = 0;
        for (HumanNpcEntity member : members) {
            // Skipping self keeps an NPC from counting as its own guard.
            if (member == npc) continue;
            if (member.fatigueController().resting()
                    || member.moraleController().surrendered()
                    || member.medicalController().isBusy()
                    || member.m_21223_() < member.m_21233_() * 0.35F) {
                continue;
            }
            viableAwake++;
            if (viableAwake >= required) return true;
        }
        return false;
    }

    /**
     * Checks run in order: safety and nutrition, home present and passing m_46805_, then already
     * within reach; each failure clears the destination and records why.
     */
    private void requestCampReturn(HumanNpcEntity npc) {
        if (!safeToReturn(npc)) {
            returnDestination = null;
            detail = "fatigued; higher priority activity";
            return;
        }
        BlockPos home = npc.routineController().home();
        if (home == null || !npc.m_9236_().m_46805_(home)) {
            returnDestination = null;
            detail = "fatigued; camp unavailable";
            return;
        }
        double reach = restReach();
        // Within reach no destination is set; the rest itself starts only in tick's decision step.
        if (home.m_203195_(npc.m_20182_(), reach)) {
            returnDestination = null;
            detail = guardCoverageAllowsRest(npc) ? "fatigued at camp" : "fatigued; camp watch required";
            return;
        }
        // A trip is counted only when the destination goes from none or a different position to
        // home, not on each repeated decision.
        if (returnDestination == null || !returnDestination.equals(home)) returnTrips++;
        returnDestination = home.m_7949_();
        detail = "returning to camp to rest";
    }

    public void reachedDestination(HumanNpcEntity npc) {
        BlockPos destination = returnDestination;
        if (destination == null) return;
        // Uses the same reach as atCamp, so arrival agrees with the later rest check.
        if (destination.m_203195_(npc.m_20182_(), restReach())) {
            returnDestination = null;
            npc.m_21573_().m_26573_();
            // Zero lets the next tick decide at once, normally starting rest.
            decisionTicks = 0;
            detail = "reached camp to rest";
        }
    }

    public void onMovementFailed(HumanNpcEntity npc) {
        returnDestination = null;
        // The next decision waits at least 30 ticks; if the NPC is still fatigued, that decision
        // issues the return again.
        decisionTicks = Math.max(decisionTicks, 30);
        if (npc != null) npc.m_21573_().m_26573_();
        detail = "fatigue return path failed";
    }

    /**
     * Every condition must hold; tick also re-checks this each rest tick to interrupt a rest.
     */
    private boolean safeToRest(HumanNpcEntity npc) {
        return npc.m_5448_() == null
                && npc.perceptionDestination() == null
                && npc.threatMemoryTicks() <= 0
                && npc.hostileThreatMemoryTicks() <= 0
                && !npc.medicalController().isBusy()
                && !npc.squadController().rescueActive()
                && !npc.moraleController().surrendered()
                && !npc.allyController().commandGoalActive(npc)
                && !npc.allyController().combatSuppressed();
    }

    private boolean safeToReturn(HumanNpcEntity npc) {
        if (!safeToRest(npc)) return false;
        // Returning also yields to nutrition movement, which the goal's start test likewise
        // respects.
        return !npc.nutritionController().ownsMovement();
    }

    private boolean atCamp(HumanNpcEntity npc) {
        var home = npc.routineController().home();
        return home != null && home.m_203195_(npc.m_20182_(), restReach());
    }

    private double restReach() {
        // Radius plus 0.75 with a 2.4 floor: a radius of 1 gives 2.4 and a radius of 3 gives 3.75.
        return Math.max(2.4D, ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 0.75D);
    }

    private int cycleTicks() {
        // Cycle lengths below 1200 ticks are raised to 1200.
        return Math.max(1200, ApocalypseConfig.VALUES.humanNpcFatigueCycleTicks.get());
    }

    private void clearReturn(HumanNpcEntity npc, String reason) {
        // The m_26573_ call is made only if a return was active and no target or perception
        // destination exists, so it leaves movement owned by those alone.
        if (returnDestination != null && npc != null
                && npc.m_5448_() == null
                && npc.perceptionDestination() == null) {
            npc.m_21573_().m_26573_();
        }
        returnDestination = null;
        detail = reason;
    }

    private void clear(HumanNpcEntity npc, String reason) {
        clearReturn(npc, reason);
        resting = false;
        restTicks = 0;
    }

    /**
     * need, pressure and needsRecovery read the current config each call, so config changes show
     * up immediately.
     */
    public HumanFatiguePolicy.FatigueNeed need() {
        return HumanFatiguePolicy.need(fatigueTicks, cycleTicks());
    }

    public double pressure() {
        return HumanFatiguePolicy.pressure(fatigueTicks, cycleTicks());
    }

    public boolean needsRecovery() {
        return HumanFatiguePolicy.shouldReturnToCamp(
                fatigueTicks,
                cycleTicks(),
                ApocalypseConfig.VALUES.humanNpcFatigueReturnThreshold.get());
    }
    public boolean prefersCampReserve() { return needsRecovery() || resting; }

    public @Nullable BlockPos returnDestination() {
        return returnDestination;
    }

    /**
     * Only a pending return counts as owning movement; resting does not.
     */
    public boolean ownsMovement() {
        return returnDestination != null;
    }

    public boolean resting() {
        return resting;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(NBT_INITIALIZED, initialized);
        // An uninitialized controller writes no tick value, and load then seeds it again on the
        // next tick.
        if (initialized) tag.m_128405_(NBT_FATIGUE_TICKS, Math.max(0, fatigueTicks));
        return tag;
    }

    public void load(CompoundTag tag) {
        // A null tag loads as uninitialized; rest and return are never restored, and the first
        // decision waits 20 ticks.
        initialized = tag != null && tag.m_128471_(NBT_INITIALIZED);
        fatigueTicks = initialized ? Math.max(0, tag.m_128451_(NBT_FATIGUE_TICKS)) : 0;
        decisionTicks = 20;
        returnDestination = null;
        resting = false;
        restTicks = 0;
        detail = initialized ? "loaded fatigue clock" : "awaiting fatigue clock";
    }

    public String debugSummary() {
        return "need=" + need().name().toLowerCase(Locale.ROOT)
                + " pressure=" + String.format(Locale.ROOT, "%.2f", pressure())
                + " rest=" + (resting ? "yes" : "no")
                + " return=" + (returnDestination == null ? "none" : returnDestination.m_123344_())
                + " rests=" + completedRests
                + " returns=" + returnTrips
                + " guardDeferrals=" + guardDeferrals
                + " detail=" + detail;
    }
}
