/*
 * Decides on each combat tick whether a human NPC should engage, suppress, or walk to a chosen
 * block: retreat, backpedal, clear a friend's firing lane, screen an ally, take cover while
 * reloading, overwatch, flank, advance or sidestep. tick first counts down its timers and advances
 * any active move. Only when a decision is due does it run a fixed chain of checks, and because
 * each later check requires moveTarget == null, the first one that starts a move wins. Candidate
 * blocks come from finder methods that sample standable spots around a desired point and score
 * them by distance, line of sight and penalties for visible hostiles and allied firing lanes. The
 * allies and visible hostiles gathered in a decision tick are kept in fields so those scoring
 * methods can read them. noteFriendlyFireHold and noteSuccessfulShot feed a hold streak that can
 * force a flank, and debugSummary reports the counters and the last danger reading.
 */
package com.obvalor.zombieapocalypse.human.combat;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;
import com.obvalor.zombieapocalypse.human.role.HumanRolePolicy;
import com.obvalor.zombieapocalypse.human.squad.HumanCombatCooperationPolicy;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Every field is mutable state that tick reads and writes across calls, so one instance sharing
 * two NPCs would mix their move targets and timers.
 */
public final class HumanTacticalController {
    /**
     * Squared arrival radius of 1.5 blocks, compared with a squared distance so no square root is
     * needed.
     */
    private static final double REACHED_SQR = 1.5 * 1.5;

    /**
     * Block currently being walked to; null means no tactical move is held, which is the condition
     * every later decision step in tick checks before starting its own move.
     */
    @Nullable
    private BlockPos moveTarget;
    /**
     * Kind of the active move; it picks the path speed in tacticalSpeed and goes back to ENGAGE
     * whenever a move ends.
     */
    private HumanCombatState movementState = HumanCombatState.ENGAGE;
    /**
     * Remaining ticks before the active move is abandoned; beginMove sets it to at least 10.
     */
    private int moveTicks;
    /**
     * Countdown to the next path request; beginMove leaves it at 0 so the countdown in tick
     * re-requests on the very next tick.
     */
    private int repathTicks;
    /**
     * Cooldown before another decision; a decision also needs the performance manager to grant a
     * TACTICS slot.
     */
    private int decisionTicks;
    /**
     * Window opened by noteFriendlyFireHold during which tick tries a flank to get a clear shot.
     */
    private int forceFlankTicks;
    /**
     * Remaining ticks of suppression, counted down every call whether or not a decision is due.
     */
    private int suppressionTicks;
    /**
     * Minimum gap between suppression eligibility checks, so the cluster query does not run every
     * decision.
     */
    private int suppressionCheckTicks;
    /**
     * Streak of shots held back for friendly fire, raised by holds and lowered by successful
     * shots.
     */
    private int consecutiveFriendlyHolds;

    /**
     * These counters only ever increase, survive reset, and are read only by debugSummary.
     */
    private int coverScans;
    private int coverMoves;
    private int flankMoves;
    private int retreatMoves;
    private int repositionMoves;
    private int backpedalMoves;
    private int laneAvoidMoves;
    private int overwatchMoves;
    private int roleFlankMoves;
    private int cooperativeCoverMoves;
    private int cooperativeSuppressions;
    private int cohesiveRetreatMoves;
    private int dangerScans;
    private int dangerRetreats;
    private int encirclementBreaks;
    private int pursuitBreaks;
    /**
     * Reading from the most recent decision's danger scan; the escape count starts at 8 to match
     * DangerAssessment.safe().
     */
    private int lastVisibleHostiles;
    private int lastThreatSectors;
    private int lastEscapeDirections = 8;
    private double lastDangerPressure;
    /**
     * Friendly NPCs within 20 blocks, rebuilt each tick but filled only on decision ticks when
     * lane avoidance or squad cooperation is on; an empty list switches off the ally parts of the
     * scoring penalties.
     */
    private List<HumanNpcEntity> planningAllies = List.of();
    /**
     * Visible threats from this tick's decision scan, empty on other ticks, used by
     * dangerExposurePenalty.
     */
    private List<LivingEntity> planningDangerHostiles = List.of();
    /**
     * Readable reason for the current stance, copied into every directive and kept until a later
     * step overwrites it.
     */
    private String detail = "idle";

    /**
     * Must be called once per tick with the current target; weapon may be null and is then treated
     * as no firearm. The result's ownsMovement is true exactly when a move target is still held
     * after this call.
     */
    public TacticalDirective tick(HumanNpcEntity npc, LivingEntity target, boolean visibleTarget, NpcWeaponSnapshot weapon) {
        // With tactics disabled any move is dropped and plain engage is returned; the timers are
        // not counted down on this path.
        if (!ApocalypseConfig.VALUES.humanTacticalEnabled.get()) {
            clearMovement(npc, "tactics disabled");
            return TacticalDirective.engage(detail);
        }
        // Cooldowns fall by one per call and stop at zero.
        if (decisionTicks > 0) decisionTicks--;
        if (forceFlankTicks > 0) forceFlankTicks--;
        if (suppressionTicks > 0) suppressionTicks--;
        if (suppressionCheckTicks > 0) suppressionCheckTicks--;
        // The existing move is advanced before any new decision, so the steps below see whether it
        // is still active.
        if (moveTarget != null) {
            // A destination in an unloaded area cannot be walked to, so the move is dropped and
            // the reason recorded.
            if (!npc.m_9236_().m_46805_(moveTarget)) {
                clearMovement(npc, "tactical destination unloaded");
            } else if (!target.m_6084_() || npc.m_20238_(Vec3.m_82512_(moveTarget)) <= REACHED_SQR) {
                npc.m_21573_().m_26573_();
                moveTarget = null;
                moveTicks = 0;
                repathTicks = 0;
                movementState = HumanCombatState.ENGAGE;
            } else if (moveTicks > 0) {
                moveTicks--;
                if (--repathTicks <= 0) {
                    if (HumanAiPerformanceManager.allowPath(npc, 1)) {
                        repathTicks = 10 + Math.floorMod(npc.m_19879_(), 5);
                        npc.m_21573_().m_26519_(moveTarget.m_123341_() + 0.5D, moveTarget.m_123342_(), moveTarget.m_123343_() + 0.5D, tacticalSpeed(movementState));
                    } else repathTicks = 2;
                }
            } else {
                npc.m_21573_().m_26573_();
                moveTarget = null;
                moveTicks = 0;
                repathTicks = 0;
                movementState = HumanCombatState.ENGAGE;
            }
        }

        double distance = npc.m_20270_(target);
        // Role ranges drive the later checks; for example a RIFLEMAN prefers 20 blocks and has a
        // minimum range of 9.
        double preferred = preferredRange(npc.squadRole());
        // Threshold is the configured fraction plus temperament and social-memory offsets, clamped
        // to 0.05..0.95; e.g. 0.30 + 0.10 - 0.05 = 0.35, so an NPC with 20 max health counts as
        // low at 7 health or less.
        double retreatHealth = Mth.m_14008_(ApocalypseConfig.VALUES.humanTacticalRetreatHealthFraction.get() + npc.temperament().retreatHealthOffset() + npc.socialMemoryController().retreatHealthOffset(npc), 0.05D, 0.95D);
        // Maximum health is floored at 1 so a zero value cannot divide by zero.
        boolean lowHealth = npc.m_21223_() / Math.max(1.0F, npc.m_21233_()) <= retreatHealth;
        boolean moraleRetreat = npc.moraleController().shouldRetreat();
        boolean emergencyReloading = weapon != null && weapon.reloadState().reloading();
        // Every step that picks a new move requires this flag, so between decisions only the
        // active move and suppression timer act.
        boolean decisionDue = decisionTicks <= 0 && HumanAiPerformanceManager.allowScheduled(npc, HumanAiPerformanceManager.WorkType.TACTICS, 1);
        boolean squadCooperation = ApocalypseConfig.VALUES.humanSquadCombatCooperationEnabled.get() && npc.inSquad();
        boolean leaderRetreat = ApocalypseConfig.VALUES.humanSquadTacticalCommunicationEnabled.get() && npc.inSquad() && npc.squadController().leaderRetreatActive();
        // Refreshed before the ally selections below, which both read planningAllies and would
        // otherwise see the previous decision's list.
        planningAllies = decisionDue && (ApocalypseConfig.VALUES.humanTacticalFriendlyLaneAvoidanceEnabled.get() || squadCooperation) ? nearbyMovementAllies(npc) : List.of();
        HumanNpcEntity protectedAlly = squadCooperation && decisionDue ? selectProtectedAlly(npc, target) : null;
        HumanNpcEntity retreatCompanion = squadCooperation && decisionDue ? selectRetreatCompanion(npc) : null;
        boolean protectedAllyRetreating = protectedAlly != null && needsRetreatCover(protectedAlly);
        boolean protectedAllyMedicThreatened = protectedAlly != null && protectedAlly.squadRole() == SquadRole.MEDIC && protectedAlly.isPriorityAttacker(target);
        // The scan runs only on decision ticks; other ticks use safe(), with zero pressure and all
        // 8 escapes open.
        DangerAssessment danger = decisionDue && ApocalypseConfig.VALUES.humanDangerAwarenessEnabled.get()
                ? assessVisibleDanger(npc, weapon, lowHealth)
                : DangerAssessment.safe();
        planningDangerHostiles = decisionDue ? danger.visibleThreats() : List.of();
        // The last* readings change only on decisions, so debugSummary keeps the most recent real
        // scan.
        if (decisionDue) {
            lastVisibleHostiles = danger.visibleHostiles();
            lastThreatSectors = danger.occupiedSectors();
            lastEscapeDirections = danger.safeEscapeDirections();
            lastDangerPressure = danger.pressure();
        }
        // When set, the optional overwatch, flank, advance and sidestep steps are skipped.
        boolean maneuverUnsafe = HumanDangerAwarenessPolicy.shouldAvoidOptionalManeuver(danger.encircled(), danger.overwhelmed(), danger.pressure(), danger.safeEscapeDirections());
        boolean preemptivePursuitBreak = decisionDue && ApocalypseConfig.VALUES.humanPursuitDisciplineEnabled.get() && shouldBreakPursuit(npc, target, visibleTarget, danger.pressure());
        double minimumRange = minimumRange(npc.squadRole());
        boolean infectedThreat = target instanceof AbstractInfected;
        // A firearm counts as loaded only when the bridge is ready, a gun is held and there is a
        // round in the magazine or the barrel.
        boolean hasLoadedFirearm = weapon != null && weapon.bridgeReady() && weapon.holdingGun() && (weapon.magazineAmmo() > 0 || weapon.bulletInBarrel());
        // Counting stops at 4, enough for the swarm test below, which needs 3.
        int nearbyInfected = infectedThreat && decisionDue ? nearbyInfectedCount(npc, 7.5D, 4) : 0;
        // Applies to any target: closer than 3.75 blocks for infected, 2.75 for others.
        boolean infectedInterceptUnsafe = distance < (infectedThreat ? 3.75D : 2.75D);
        // E.g. a SHOTGUNNER (minimum 4.5) without a loaded gun is pressed below max(8, 3.825) = 8
        // blocks, a MARKSMAN (minimum 13) below max(8, 11.05) = 11.05.
        boolean infectedArmedPressure = infectedThreat && !hasLoadedFirearm && distance < Math.max(8.0D, minimumRange * 0.85D);
        boolean infectedSwarmPressure = infectedThreat && nearbyInfected >= 3 && distance < Math.max(10.0D, minimumRange);
        boolean mandatoryRetreat = infectedInterceptUnsafe || infectedArmedPressure || infectedSwarmPressure;
        boolean localDangerRetreat = danger.encircled() || danger.overwhelmed();
        // A safety retreat may replace any active move except another retreat, but only on a
        // decision tick; this step does not set decisionTicks, and the later steps are kept out by
        // their moveTarget == null guards once a retreat starts.
        if ((localDangerRetreat || preemptivePursuitBreak || lowHealth || mandatoryRetreat || moraleRetreat || leaderRetreat) && movementState != HumanCombatState.RETREAT && decisionDue) {
            if (moveTarget != null) clearMovement(npc, "preempted by safety retreat");
            // A pursuit break without local danger heads back toward home; every other trigger
            // uses findRetreat, which takes the shorter 5.5-block step only when the close-range
            // intercept is the sole cause.
            BlockPos retreat = preemptivePursuitBreak && !localDangerRetreat
                    ? findReturnTowardAnchor(npc, target)
                    : findRetreat(npc, target, preferred, localDangerRetreat || lowHealth || infectedArmedPressure || infectedSwarmPressure || moraleRetreat || leaderRetreat, retreatCompanion);
            // Mandatory retreats fall back to a short backpedal when no retreat spot is found.
            if (retreat == null && mandatoryRetreat) retreat = findBackpedal(npc, target);
            // The detail text follows a fixed priority: local danger, pursuit break, leader order,
            // morale, low health, then the infected causes.
            if (retreat != null) { beginMove(npc, retreat, HumanCombatState.RETREAT, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get()); retreatMoves++; if (retreatCompanion != null) cohesiveRetreatMoves++; if (localDangerRetreat) { dangerRetreats++; if (danger.encircled()) encirclementBreaks++; } if (preemptivePursuitBreak) pursuitBreaks++; detail = localDangerRetreat ? (danger.encircled() ? "retreating: visible encirclement risk" : "retreating: overwhelming visible pressure") : preemptivePursuitBreak ? "breaking pursuit: camp leash" : leaderRetreat ? "retreating: leader order" : moraleRetreat ? "retreating: morale collapse" : lowHealth ? "retreating: low health" : infectedArmedPressure ? "retreating: infected pressure without firearm" : infectedSwarmPressure ? "retreating: infected swarm pressure" : "retreating: infected inside emergency range"; }
        }

        double backpedalStart = HumanRolePolicy.backpedalStartRange(npc.squadRole(), ApocalypseConfig.VALUES.humanTacticalBackpedalStartRange.get(), minimumRange);
        // Backpedal needs no retreat cause and no active move; whether or not a spot is found, the
        // cooldown becomes half the interval but at least 6 ticks, e.g. 20 gives 10 and 8 gives 6.
        if (!lowHealth && !mandatoryRetreat && !moraleRetreat && !leaderRetreat && moveTarget == null && ApocalypseConfig.VALUES.humanTacticalBackpedalEnabled.get() && distance < backpedalStart && decisionDue) {
            BlockPos backpedal = findBackpedal(npc, target);
            decisionTicks = Math.max(6, ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get() / 2);
            // The move timeout is half the configured one, at least 20 ticks.
            if (backpedal != null) { beginMove(npc, backpedal, HumanCombatState.BACKPEDAL, Math.max(20, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get() / 2)); backpedalMoves++; detail = "backpedaling from close hostile"; }
        }

        // Only runs when allies were gathered this decision and this NPC stands in the middle part
        // of some ally's firing line.
        if (moveTarget == null && visibleTarget && decisionDue && !planningAllies.isEmpty() && isBlockingFriendlyLane(npc)) {
            BlockPos laneEscape = findFriendlyLaneEscape(npc, target);
            decisionTicks = Math.max(6, ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get() / 2);
            if (laneEscape != null) { beginMove(npc, laneEscape, HumanCombatState.REPOSITION, Math.max(22, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get() / 2)); laneAvoidMoves++; detail = "clearing friendly firing lane"; }
        }

        // Screening needs a protected ally and a role the cooperation policy allows to give cover;
        // no move is started when the NPC is already within 1.5 blocks of the screen spot.
        if (moveTarget == null && visibleTarget && decisionDue && !lowHealth && !moraleRetreat && !leaderRetreat && !emergencyReloading && protectedAlly != null && HumanCombatCooperationPolicy.canProvideRetreatCover(npc.squadRole())) {
            BlockPos screen = findProtectivePosition(npc, target, protectedAlly);
            decisionTicks = Math.max(6, ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get() / 2);
            if (screen != null && npc.m_20238_(Vec3.m_82512_(screen)) > REACHED_SQR) {
                beginMove(npc, screen, HumanCombatState.REPOSITION, Math.max(24, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get() / 2));
                cooperativeCoverMoves++;
                detail = protectedAllyMedicThreatened ? "screening threatened medic" : "covering ally withdrawal";
            }
        }

        // Unlike most steps, reload cover does not need the target in view, and it sets the full
        // decision interval.
        if (emergencyReloading && moveTarget == null && ApocalypseConfig.VALUES.humanTacticalCoverEnabled.get() && decisionDue) {
            BlockPos cover = findCover(npc, target, true);
            decisionTicks = ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get();
            if (cover != null) { beginMove(npc, cover, HumanCombatState.SEEK_COVER, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get()); coverMoves++; detail = "seeking cover while reloading"; }
        }

        // Overwatch roles move when closer than their trigger range, or at medium range without
        // partial cover on a 22% roll each decision.
        if (moveTarget == null && visibleTarget && decisionDue && !maneuverUnsafe && !lowHealth && !mandatoryRetreat && !moraleRetreat && HumanRolePolicy.prefersOverwatch(npc.squadRole())) {
            double overwatchMin = HumanRolePolicy.marksmanOverwatchTriggerRange(preferred);
            boolean tooClose = distance < overwatchMin;
            boolean mediumExposure = distance <= preferred + 5.0D && distance >= overwatchMin && !hasPartialCoverAtCurrent(npc, target) && npc.m_217043_().m_188501_() < 0.22F;
            if (tooClose || mediumExposure) {
                BlockPos overwatch = findOverwatch(npc, target, preferred);
                // Cooldown is the interval plus 0 to 8 random ticks.
                decisionTicks = ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get() + npc.m_217043_().m_188503_(9);
                if (overwatch != null) { beginMove(npc, overwatch, HumanCombatState.REPOSITION, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get()); overwatchMoves++; detail = "seeking marksman overwatch"; }
            }
        }

        // Opportunistic flanks run between 11 blocks and preferred + 6, e.g. 11..26 for a
        // RIFLEMAN, on a 24% roll.
        if (moveTarget == null && visibleTarget && decisionDue && !maneuverUnsafe && !lowHealth && !mandatoryRetreat && !moraleRetreat && HumanRolePolicy.opportunisticFlanker(npc.squadRole()) && distance >= 11.0D && distance <= preferred + 6.0D && npc.m_217043_().m_188501_() < 0.24F) {
            BlockPos roleFlank = findFlank(npc, target, preferred);
            decisionTicks = ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get() + npc.m_217043_().m_188503_(8);
            if (roleFlank != null) { beginMove(npc, roleFlank, HumanCombatState.FLANK, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get()); flankMoves++; roleFlankMoves++; detail = "rifleman maneuver flank"; }
        }

        // The forced flank has no role or health condition; it only needs the window opened by the
        // friendly-fire hold streak.
        if (forceFlankTicks > 0 && moveTarget == null && decisionDue && visibleTarget && !maneuverUnsafe) {
            BlockPos flank = findFlank(npc, target, preferred);
            decisionTicks = ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get();
            if (flank != null) { beginMove(npc, flank, HumanCombatState.FLANK, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get()); flankMoves++; detail = "flanking blocked firing lane"; }
        }

        double advanceSlack = HumanRolePolicy.advanceSlack(npc.squadRole());
        // Advancing starts only beyond preferred range plus the role's slack.
        if (moveTarget == null && decisionDue && visibleTarget && !maneuverUnsafe && distance > preferred + advanceSlack) {
            BlockPos advance = findAdvance(npc, target, preferred);
            decisionTicks = ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get();
            if (advance != null) { beginMove(npc, advance, HumanCombatState.REPOSITION, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get()); repositionMoves++; detail = npc.squadRole() == SquadRole.SHOTGUNNER ? "shotgunner closing interception range" : "advancing to effective range"; }
        }

        // With the target visible and manoeuvres safe, this step sets the cooldown (interval plus
        // 0 to 10 ticks) even when no sidestep is rolled.
        if (moveTarget == null && decisionDue && visibleTarget && !maneuverUnsafe) {
            // True only within 5 blocks of preferred range, then by a role chance of 35%, 20% or
            // 12%.
            boolean shouldReposition = shouldReposition(npc, distance, preferred);
            decisionTicks = ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get() + npc.m_217043_().m_188503_(11);
            if (shouldReposition) {
                BlockPos reposition = findLateralReposition(npc, target, preferred);
                if (reposition != null) { beginMove(npc, reposition, HumanCombatState.REPOSITION, Math.max(24, ApocalypseConfig.VALUES.humanTacticalMoveTimeoutTicks.get() / 2)); repositionMoves++; detail = "lateral reposition"; }
            }
        }

        boolean suppressing = false;
        if (visibleTarget && moveTarget == null && ApocalypseConfig.VALUES.humanTacticalSuppressionEnabled.get()) {
            // Eligibility is checked only when no suppression is running, the check gap has
            // elapsed and a decision is due; the gap is at least 6 ticks.
            if (suppressionTicks <= 0 && suppressionCheckTicks <= 0 && decisionDue) {
                suppressionCheckTicks = Math.max(6, ApocalypseConfig.VALUES.humanTacticalDecisionIntervalTicks.get());
                // Protective suppression needs a protected ally and a weapon; the policy weighs
                // role, the ally's state and magazine ammo.
                boolean cooperativeSuppression = protectedAlly != null
                        && weapon != null
                        && HumanCombatCooperationPolicy.protectiveSuppression(
                        npc.squadRole(),
                        protectedAllyRetreating,
                        protectedAllyMedicThreatened,
                        weapon.magazineAmmo());
                if (cooperativeSuppression || suppressionEligible(npc, target, weapon)) {
                    // Duration comes from the role policy, scaled from the configured ticks.
                    suppressionTicks = HumanRolePolicy.suppressionDurationTicks(npc.squadRole(), ApocalypseConfig.VALUES.humanTacticalSuppressionDurationTicks.get());
                    if (cooperativeSuppression) cooperativeSuppressions++;
                }
            }
            // Suppression stays on for its whole duration on every tick while the target is
            // visible and no move is active; a move hides it from the result but the timer keeps
            // running.
            suppressing = suppressionTicks > 0;
            if (suppressing) detail = protectedAlly != null ? "suppressing to protect squadmate" : "suppressing infected cluster";
        }
        // While moving, the move kind is reported; otherwise SUPPRESS or ENGAGE.
        HumanCombatState state = moveTarget == null ? (suppressing ? HumanCombatState.SUPPRESS : HumanCombatState.ENGAGE) : movementState;
        return new TacticalDirective(state, moveTarget != null, suppressing, detail);
    }

    /**
     * Each hold raises the streak; on reaching the configured threshold the streak restarts at 0
     * and the flank window is raised without cutting a longer one short, e.g. with threshold 3 the
     * third hold opens it.
     */
    public void noteFriendlyFireHold() { consecutiveFriendlyHolds++; int threshold = ApocalypseConfig.VALUES.humanTacticalFriendlyHoldFlankThreshold.get(); if (consecutiveFriendlyHolds >= threshold) { consecutiveFriendlyHolds = 0; forceFlankTicks = Math.max(forceFlankTicks, ApocalypseConfig.VALUES.humanTacticalForceFlankTicks.get()); } }
    /**
     * A successful shot lowers the streak by one rather than clearing it, e.g. 2 becomes 1.
     */
    public void noteSuccessfulShot() { consecutiveFriendlyHolds = Math.max(0, consecutiveFriendlyHolds - 1); }
    /**
     * Clears the move, timers and danger readings; planningAllies and the cumulative counters are
     * kept.
     */
    public void reset(HumanNpcEntity npc) { clearMovement(npc, "reset"); decisionTicks = 0; forceFlankTicks = 0; suppressionTicks = 0; suppressionCheckTicks = 0; consecutiveFriendlyHolds = 0; planningDangerHostiles = List.of(); lastVisibleHostiles = 0; lastThreatSectors = 0; lastEscapeDirections = 8; lastDangerPressure = 0.0D; }

    /**
     * The path is stopped only when a move was held; detail always takes the given reason.
     */
    private void clearMovement(HumanNpcEntity npc, String reason) {
        if (moveTarget != null) npc.m_21573_().m_26573_();
        moveTarget = null;
        moveTicks = 0;
        repathTicks = 0;
        movementState = HumanCombatState.ENGAGE;
        detail = reason;
    }

    /**
     * Timeout is floored at 10 ticks; if the performance manager refuses the first path request,
     * the zero repath countdown makes tick request on the next call.
     */
    private void beginMove(HumanNpcEntity npc, BlockPos target, HumanCombatState state, int timeout) {
        moveTarget = target.m_7949_();
        movementState = state;
        moveTicks = Math.max(10, timeout);
        repathTicks = 0;
        if (HumanAiPerformanceManager.allowPath(npc, 1)) npc.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, tacticalSpeed(state));
    }

    @Nullable
    private BlockPos findBackpedal(HumanNpcEntity npc, LivingEntity target) {
        Vec3 away = npc.m_20182_().m_82546_(target.m_20182_());
        // A target at the NPC's position gives no direction, so +X is used instead.
        if (away.m_165925_() < 1.0E-4D) away = new Vec3(1.0D, 0.0D, 0.0D);
        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
        // Horizontal perpendicular to the away direction, used for the sideways spread.
        Vec3 lateral = new Vec3(-away.f_82481_, 0.0D, away.f_82479_);
        double distance = ApocalypseConfig.VALUES.humanTacticalBackpedalStep.get();
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int side = -2; side <= 2; side++) {
            Vec3 desired = npc.m_20182_().m_82549_(away.m_82490_(distance)).m_82549_(lateral.m_82490_(side * 0.85D));
            BlockPos pos = standableNear(npc, desired);
            if (pos == null) continue;
            double score = Vec3.m_82512_(pos).m_82554_(target.m_20182_()) * 1.35D;
            score -= Math.abs(side) * 0.35D;
            score -= movementSafetyPenalty(npc, pos);
            if (score > bestScore) { bestScore = score; best = pos; }
        }
        return best;
    }

    @Nullable
    private BlockPos findFriendlyLaneEscape(HumanNpcEntity npc, LivingEntity target) {
        Vec3 radial = npc.m_20182_().m_82546_(target.m_20182_());
        if (radial.m_165925_() < 1.0E-4D) radial = new Vec3(1.0D, 0.0D, 0.0D);
        radial = new Vec3(radial.f_82479_, 0.0D, radial.f_82481_).m_82541_();
        Vec3 lateral = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_);
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int side : new int[]{-1, 1}) {
            for (double step : new double[]{2.5D, 4.0D, 5.5D}) {
                BlockPos pos = standableNear(npc, npc.m_20182_().m_82549_(lateral.m_82490_(side * step)));
                if (pos == null) continue;
                double score = -movementSafetyPenalty(npc, pos) - step * 0.08D;
                if (!lineBlocked(npc.m_9236_(), eyeAt(npc, pos), target.m_146892_(), npc)) score += 2.0D;
                if (score > bestScore) { bestScore = score; best = pos; }
            }
        }
        return best;
    }

    @Nullable
    private HumanNpcEntity selectProtectedAlly(HumanNpcEntity npc, LivingEntity target) {
        if (!npc.inSquad() || planningAllies.isEmpty()) return null;
        double range = Math.max(8.0D, ApocalypseConfig.VALUES.humanSquadCombatCooperationRange.get());
        double rangeSquared = range * range;
        HumanNpcEntity best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (HumanNpcEntity ally : planningAllies) {
            if (!npc.inSameSquad(ally) || npc.m_20280_(ally) > rangeSquared) continue;
            boolean retreating = needsRetreatCover(ally);
            boolean medicThreatened = ally.squadRole() == SquadRole.MEDIC && ally.isPriorityAttacker(target);
            if (!retreating && !medicThreatened) continue;
            double healthFraction = ally.m_21223_() / Math.max(1.0F, ally.m_21233_());
            double score = (medicThreatened ? 180.0D : 0.0D)
                    + (retreating ? 90.0D : 0.0D)
                    + ally.lifecycleController().bleedingSeverity() * 22.0D
                    + ally.lifecycleController().traumaLevel() * 14.0D
                    + (1.0D - healthFraction) * 65.0D
                    - npc.m_20270_(ally);
            if (score > bestScore) { bestScore = score; best = ally; }
        }
        return best;
    }

    @Nullable
    private HumanNpcEntity selectRetreatCompanion(HumanNpcEntity npc) {
        if (!npc.inSquad() || planningAllies.isEmpty()) return null;
        double range = Math.min(18.0D, Math.max(8.0D, ApocalypseConfig.VALUES.humanSquadCombatCooperationRange.get()));
        double rangeSquared = range * range;
        HumanNpcEntity best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (HumanNpcEntity ally : planningAllies) {
            if (!npc.inSameSquad(ally) || npc.m_20280_(ally) > rangeSquared) continue;
            if (!needsRetreatCover(ally)) continue;
            double healthFraction = ally.m_21223_() / Math.max(1.0F, ally.m_21233_());
            double score = ally.lifecycleController().bleedingSeverity() * 30.0D
                    + ally.lifecycleController().traumaLevel() * 18.0D
                    + (1.0D - healthFraction) * 70.0D
                    - npc.m_20270_(ally);
            if (score > bestScore) { bestScore = score; best = ally; }
        }
        return best;
    }

    private boolean needsRetreatCover(HumanNpcEntity ally) {
        // Maximum health is floored at 1 before the fraction goes to the cooperation policy.
        double healthFraction = ally.m_21223_() / Math.max(1.0F, ally.m_21233_());
        return HumanCombatCooperationPolicy.needsRetreatCover(
                ally.combatState(),
                healthFraction,
                ally.lifecycleController().bleedingSeverity(),
                ally.lifecycleController().traumaLevel(),
                ApocalypseConfig.VALUES.humanSquadRescueCriticalHealthFraction.get());
    }

    @Nullable
    private BlockPos findProtectivePosition(HumanNpcEntity npc, LivingEntity target, HumanNpcEntity ally) {
        Vec3 threatToAlly = ally.m_20182_().m_82546_(target.m_20182_());
        // An ally at the target's position gives no direction, so no screen spot is returned.
        if (threatToAlly.m_165925_() < 1.0E-4D) return null;
        threatToAlly = new Vec3(threatToAlly.f_82479_, 0.0D, threatToAlly.f_82481_).m_82541_();
        Vec3 lateral = new Vec3(-threatToAlly.f_82481_, 0.0D, threatToAlly.f_82479_);
        if ((npc.m_20148_().getLeastSignificantBits() & 1L) == 0L) lateral = lateral.m_82490_(-1.0D);
        Vec3 desired = ally.m_20182_()
                .m_82546_(threatToAlly.m_82490_(2.75D))
                .m_82549_(lateral.m_82490_(2.4D));
        BlockPos best = bestNear(npc, target, desired, false, 3.0D);
        if (best == null) return null;
        double allySeparation = Vec3.m_82512_(best).m_82554_(ally.m_20182_());
        return allySeparation >= 2.0D && allySeparation <= 7.5D ? best : null;
    }

    private double coverCrowdingPenalty(HumanNpcEntity npc, BlockPos candidate) {
        // Sums the policy's crowding penalty by distance to each living gathered ally; zero when
        // no allies were gathered.
        if (planningAllies.isEmpty()) return 0.0D;
        Vec3 candidatePosition = Vec3.m_82539_(candidate);
        double penalty = 0.0D;
        for (HumanNpcEntity ally : planningAllies) {
            if (!ally.m_6084_()) continue;
            penalty += HumanCombatCooperationPolicy.coverCrowdingPenalty(candidatePosition.m_82554_(ally.m_20182_()));
        }
        return penalty;
    }

    private List<HumanNpcEntity> nearbyMovementAllies(HumanNpcEntity npc) {
        double radius = 20.0D;
        // The query box is the NPC's box widened by 20 blocks; self and dead NPCs are excluded,
        // and an ally qualifies by matching squad id or by faction friendliness.
        return npc.m_9236_().m_6443_(HumanNpcEntity.class, npc.m_20191_().m_82400_(radius), other ->
                other != npc
                        && other.m_6084_()
                        && (npc.squadId() != null && npc.squadId().equals(other.squadId()) || HumanFactionService.friendly(npc, other)));
    }

    /**
     * True when the NPC's eye lies within the avoidance radius of the middle part of any ally's
     * line to its living target in the same level.
     */
    private boolean isBlockingFriendlyLane(HumanNpcEntity npc) {
        double radius = ApocalypseConfig.VALUES.humanTacticalFriendlyLaneAvoidanceRadius.get();
        Vec3 muzzle = npc.m_146892_();
        for (HumanNpcEntity ally : planningAllies) {
            LivingEntity allyTarget = ally.m_5448_();
            if (allyTarget == null || !allyTarget.m_6084_() || allyTarget.m_9236_() != npc.m_9236_()) continue;
            double distance = distanceToActiveSegment(muzzle, ally.m_146892_(), allyTarget.m_146892_());
            if (distance < radius) return true;
        }
        return false;
    }

    /**
     * Adds to the danger exposure, for each gathered ally, 4 per block closer than 1.8 blocks, and
     * 10 plus up to 16 when the spot's eye or the midpoint of the walk crosses that ally's firing
     * lane; e.g. radius 2 and distance 0.5 add 10 + 1.5 / 2 × 16 = 22.
     */
    private double movementSafetyPenalty(HumanNpcEntity npc, BlockPos candidate) {
        Vec3 position = Vec3.m_82539_(candidate);
        Vec3 muzzle = position.m_82520_(0.0D, npc.m_20192_(), 0.0D);
        double penalty = dangerExposurePenalty(npc, candidate, position, muzzle);
        if (planningAllies.isEmpty()) return penalty;
        Vec3 requester = npc.m_146892_();
        Vec3 midpoint = requester.m_82549_(muzzle).m_82490_(0.5D);
        double radius = ApocalypseConfig.VALUES.humanTacticalFriendlyLaneAvoidanceRadius.get();
        for (HumanNpcEntity ally : planningAllies) {
            double nearField = position.m_82554_(ally.m_20182_());
            if (nearField < 1.8D) penalty += (1.8D - nearField) * 4.0D;
            LivingEntity allyTarget = ally.m_5448_();
            if (allyTarget == null || !allyTarget.m_6084_() || allyTarget.m_9236_() != npc.m_9236_()) continue;
            Vec3 start = ally.m_146892_();
            Vec3 end = allyTarget.m_146892_();
            double distance = Math.min(distanceToActiveSegment(muzzle, start, end), distanceToActiveSegment(midpoint, start, end));
            if (distance < radius) penalty += 10.0D + (radius - distance) / Math.max(0.1D, radius) * 16.0D;
        }
        return penalty;
    }

    /**
     * Uses only the hostiles seen in the latest decision scan: each adds 4.5 per block closer than
     * 4, plus 8 - 0.35 × distance (at least 1.5) when it has a clear line to the spot's eye; e.g.
     * a hostile 2 blocks away with a clear line adds 9 + 7.3 = 16.3, one 10 blocks away adds 4.5.
     */
    private double dangerExposurePenalty(HumanNpcEntity npc, BlockPos candidate, Vec3 feetPosition, Vec3 eyePosition) {
        if (planningDangerHostiles.isEmpty()) return 0.0D;
        double penalty = 0.0D;
        for (LivingEntity hostile : planningDangerHostiles) {
            if (hostile == null || !hostile.m_6084_() || hostile.m_9236_() != npc.m_9236_()) continue;
            double distance = feetPosition.m_82554_(hostile.m_20182_());
            if (distance < 4.0D) penalty += (4.0D - distance) * 4.5D;
            if (!lineBlocked(npc.m_9236_(), hostile.m_146892_(), eyePosition, npc)) {
                penalty += Math.max(1.5D, 8.0D - distance * 0.35D);
            }
        }
        return penalty;
    }

    // Distance to the middle part of a firing line; points near the shooter or the target end count as clear.
    private static double distanceToActiveSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.m_82546_(start);
        double lengthSquared = segment.m_82556_();
        // A zero-length line has no middle, so every point counts as clear.
        if (lengthSquared < 1.0E-5D) return Double.POSITIVE_INFINITY;
        // t is the fraction of the way along the line nearest the point; e.g. start (0,0,0), end
        // (10,0,0), point (5,0,1) gives t = 0.5 and distance 1, while point (0.5,0,0.3) gives t =
        // 0.05 and counts as clear.
        double t = point.m_82546_(start).m_82526_(segment) / lengthSquared;
        // The first 8% and the last 4% of the line are ignored.
        if (t <= 0.08D || t >= 0.96D) return Double.POSITIVE_INFINITY;
        Vec3 closest = start.m_82549_(segment.m_82490_(t));
        return Math.sqrt(point.m_82557_(closest));
    }

    /**
     * Gathers valid combat targets in a box of the assessment range horizontally and min(5, 0.4 ×
     * range) vertically, keeping those inside the spherical range and in line of sight, then hands
     * counts, sectors and escapes to the policy.
     */
    private DangerAssessment assessVisibleDanger(HumanNpcEntity npc, @Nullable NpcWeaponSnapshot weapon, boolean lowHealth) {
        // Counts every scan, including ones that find nothing.
        dangerScans++;
        double range = Math.max(6.0D, ApocalypseConfig.VALUES.humanDangerAssessmentRange.get());
        int configuredLimit = Math.max(3, ApocalypseConfig.VALUES.humanDangerVisibleHostileLimit.get());
        // E.g. a configured limit of 5 scans up to 9 hostiles, 20 is capped at 14, and 1 is raised
        // to 3 and gives 7.
        int scanLimit = Math.max(6, Math.min(14, configuredLimit + 4));
        AABB bounds = npc.m_20191_().m_82377_(range, Math.min(5.0D, range * 0.4D), range);
        List<LivingEntity> threats = new ArrayList<>();
        int close = 0;
        int sectors = 0;
        Vec3 centroid = Vec3.f_82478_;
        for (LivingEntity hostile : npc.m_9236_().m_6443_(LivingEntity.class, bounds, candidate ->
                candidate != npc
                        && candidate.m_6084_()
                        && !candidate.m_213877_()
                        && HumanFactionService.validCombatTarget(npc, candidate))) {
            // Box corners reach beyond the range, so a squared-distance check trims them.
            if (npc.m_20280_(hostile) > range * range || !npc.m_142582_(hostile)) continue;
            threats.add(hostile);
            centroid = centroid.m_82549_(hostile.m_20182_());
            // Close means within 6 blocks, 36 being the squared distance.
            if (npc.m_20280_(hostile) <= 36.0D) close++;
            Vec3 delta = hostile.m_20182_().m_82546_(npc.m_20182_());
            // Sectors are kept as a bitmask, so several hostiles in one direction count once in
            // the later bit count.
            sectors |= 1 << directionalSector(delta.f_82479_, delta.f_82481_);
            // Scanning stops at the limit, so every count in the result is capped by it.
            if (threats.size() >= scanLimit) break;
        }
        if (threats.isEmpty()) return DangerAssessment.safe();
        centroid = centroid.m_82490_(1.0D / threats.size());
        // Escapes are judged against the average hostile position.
        int safeEscapes = countSafeEscapeDirections(npc, centroid);
        int occupiedSectors = Integer.bitCount(sectors);
        boolean emptyFirearm = weapon != null && weapon.bridgeReady() && weapon.holdingGun() && weapon.magazineAmmo() <= 0 && !weapon.reloadState().reloading();
        double pressure = HumanDangerAwarenessPolicy.pressure(threats.size(), close, occupiedSectors, safeEscapes, lowHealth, emptyFirearm);
        boolean encircled = HumanDangerAwarenessPolicy.encirclementRisk(threats.size(), occupiedSectors, safeEscapes);
        boolean overwhelmed = HumanDangerAwarenessPolicy.overwhelmed(threats.size(), configuredLimit, pressure);
        return new DangerAssessment(List.copyOf(threats), threats.size(), close, occupiedSectors, safeEscapes, pressure, encircled, overwhelmed);
    }

    /**
     * Tests eight spots 4.5 blocks out at 45° steps; one counts when standable and no closer to
     * the centroid than now, with 0.25 slack, e.g. from 5 blocks away a spot 4.8 blocks from the
     * centroid still counts.
     */
    private int countSafeEscapeDirections(HumanNpcEntity npc, Vec3 centroid) {
        double currentDistance = npc.m_20182_().m_82554_(centroid);
        int safe = 0;
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0D * i / 8.0D;
            BlockPos pos = standableNear(npc, npc.m_20182_().m_82520_(Math.cos(angle) * 4.5D, 0.0D, Math.sin(angle) * 4.5D));
            if (pos != null && Vec3.m_82539_(pos).m_82554_(centroid) + 0.25D >= currentDistance) safe++;
        }
        return safe;
    }

    // Maps a horizontal offset to one of eight equal compass sectors.
    private static int directionalSector(double x, double z) {
        // A zero offset has no angle and is put in sector 0.
        if (Math.abs(x) < 1.0E-5D && Math.abs(z) < 1.0E-5D) return 0;
        double angle = Math.atan2(z, x);
        // The angle is shifted to 0..2π and cut into 45° slices; offset (1, 0) gives 4, and (-1,
        // 0) gives 8, which the modulo folds into 0.
        int sector = (int) Math.floor((angle + Math.PI) / (Math.PI * 2.0D) * 8.0D);
        return Math.floorMod(sector, 8);
    }

    /**
     * Without a home there is no leash, so pursuit never breaks; otherwise distances and config
     * limits go to the danger policy.
     */
    private boolean shouldBreakPursuit(HumanNpcEntity npc, LivingEntity target, boolean visibleTarget, double dangerPressure) {
        BlockPos anchor = npc.routineController().home();
        if (anchor == null) return false;
        Vec3 anchorPosition = Vec3.m_82512_(anchor);
        double anchorDistance = npc.m_20182_().m_82554_(anchorPosition);
        double targetAnchorDistance = target.m_20182_().m_82554_(anchorPosition);
        return HumanDangerAwarenessPolicy.shouldBreakPursuit(
                visibleTarget,
                anchorDistance,
                targetAnchorDistance,
                npc.m_20270_(target),
                ApocalypseConfig.VALUES.humanPursuitMaxAnchorDistance.get(),
                ApocalypseConfig.VALUES.humanPursuitHardAnchorDistance.get(),
                npc.temperament(),
                npc.squadRole(),
                dangerPressure);
    }

    @Nullable
    private BlockPos findReturnTowardAnchor(HumanNpcEntity npc, LivingEntity target) {
        BlockPos anchor = npc.routineController().home();
        if (anchor == null) return null;
        Vec3 toward = Vec3.m_82512_(anchor).m_82546_(npc.m_20182_());
        // With home at or directly above or below the NPC there is no direction, so no spot is
        // returned.
        if (toward.m_165925_() < 1.0E-4D) return null;
        toward = new Vec3(toward.f_82479_, 0.0D, toward.f_82481_).m_82541_();
        Vec3 side = new Vec3(-toward.f_82481_, 0.0D, toward.f_82479_);
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int lateral = -2; lateral <= 2; lateral++) {
            Vec3 desired = npc.m_20182_().m_82549_(toward.m_82490_(6.0D)).m_82549_(side.m_82490_(lateral * 1.25D));
            BlockPos candidate = standableNear(npc, desired);
            if (candidate == null) continue;
            double anchorDistance = npc.m_20182_().m_82554_(Vec3.m_82512_(anchor));
            double candidateAnchorDistance = Vec3.m_82512_(candidate).m_82554_(Vec3.m_82512_(anchor));
            double score = (anchorDistance - candidateAnchorDistance) * 4.0D
                    - movementSafetyPenalty(npc, candidate);
            if (lineBlocked(npc.m_9236_(), target.m_146892_(), eyeAt(npc, candidate), npc)) score += 3.0D;
            if (score > bestScore) { bestScore = score; best = candidate; }
        }
        return best;
    }

    /**
     * Counts living infected in a box of radius blocks horizontally and 3 vertically, stopping at
     * cap.
     */
    private int nearbyInfectedCount(HumanNpcEntity npc, double radius, int cap) {
        AABB area = npc.m_20191_().m_82377_(radius, 3.0D, radius);
        int count = 0;
        for (AbstractInfected infected : npc.m_9236_().m_6443_(AbstractInfected.class, area, entity -> entity.m_6084_() && !entity.m_213877_())) {
            count++;
            if (count >= cap) break;
        }
        return count;
    }

    @Nullable
    private BlockPos findRetreat(HumanNpcEntity npc, LivingEntity target, double preferred, boolean urgent, @Nullable HumanNpcEntity retreatCompanion) {
        Vec3 away = npc.m_20182_().m_82546_(target.m_20182_());
        if (away.m_165925_() < 1.0E-4D) away = new Vec3(1.0D, 0.0D, 0.0D);
        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
        Vec3 lateral = new Vec3(-away.f_82481_, 0.0D, away.f_82479_);
        double distance = urgent ? 8.0D : 5.5D;
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        int samples = Math.max(4, ApocalypseConfig.VALUES.humanTacticalCandidateLimit.get() / 2);
        for (int i = 0; i < samples; i++) {
            double fanOffset = ((i - (samples - 1) * 0.5D) * 1.7D);
            Vec3 desired = npc.m_20182_().m_82549_(away.m_82490_(distance)).m_82549_(lateral.m_82490_(fanOffset));
            BlockPos candidate = standableNear(npc, desired);
            if (candidate == null) continue;
            double targetDistance = Vec3.m_82512_(candidate).m_82554_(target.m_20182_());
            double score = targetDistance - Math.abs(targetDistance - preferred) * 0.30D;
            score -= movementSafetyPenalty(npc, candidate);
            if (retreatCompanion != null) {
                score -= HumanCombatCooperationPolicy.retreatCohesionPenalty(
                        Vec3.m_82512_(candidate).m_82554_(retreatCompanion.m_20182_()),
                        9.0D);
            }
            if (lineBlocked(npc.m_9236_(), target.m_146892_(), eyeAt(npc, candidate), npc)) score += 4.0D;
            if (score > bestScore) { bestScore = score; best = candidate; }
        }
        return best;
    }

    @Nullable
    private BlockPos findAdvance(HumanNpcEntity npc, LivingEntity target, double preferred) {
        Vec3 away = npc.m_20182_().m_82546_(target.m_20182_());
        if (away.m_165925_() < 1.0E-4D) return null;
        away = new Vec3(away.f_82479_, 0.0D, away.f_82481_).m_82541_();
        Vec3 desired = target.m_20182_().m_82549_(away.m_82490_(preferred));
        return bestNear(npc, target, desired, false, 3.5D);
    }

    @Nullable
    private BlockPos findLateralReposition(HumanNpcEntity npc, LivingEntity target, double preferred) {
        Vec3 radial = npc.m_20182_().m_82546_(target.m_20182_());
        if (radial.m_165925_() < 1.0E-4D) return null;
        radial = new Vec3(radial.f_82479_, 0.0D, radial.f_82481_).m_82541_();
        Vec3 lateral = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_).m_82490_(npc.m_217043_().m_188499_() ? 1.0D : -1.0D);
        Vec3 desired = target.m_20182_()
                .m_82549_(radial.m_82490_(Mth.m_14008_(npc.m_20270_(target), preferred - 3.0D, preferred + 3.0D)))
                .m_82549_(lateral.m_82490_(4.0D + npc.m_217043_().m_188500_() * 3.0D));
        return bestNear(npc, target, desired, false, 4.0D);
    }

    /**
     * Partial cover means the eye sees the target while a torso point at max(0.65, 45% of height)
     * is blocked.
     */
    private boolean hasPartialCoverAtCurrent(HumanNpcEntity npc, LivingEntity target) {
        Vec3 eye = npc.m_146892_();
        Vec3 torso = npc.m_20182_().m_82520_(0.0D, Math.max(0.65D, npc.m_20206_() * 0.45D), 0.0D);
        boolean eyeBlocked = lineBlocked(npc.m_9236_(), target.m_146892_(), eye, npc);
        boolean torsoBlocked = lineBlocked(npc.m_9236_(), target.m_146892_(), torso, npc);
        return !eyeBlocked && torsoBlocked;
    }

    @Nullable
    private BlockPos findOverwatch(HumanNpcEntity npc, LivingEntity target, double preferred) {
        Vec3 radial = npc.m_20182_().m_82546_(target.m_20182_());
        if (radial.m_165925_() < 1.0E-4D) radial = new Vec3(1.0D, 0.0D, 0.0D);
        radial = new Vec3(radial.f_82479_, 0.0D, radial.f_82481_).m_82541_();
        Vec3 side = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_);
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        int samples = Math.max(6, ApocalypseConfig.VALUES.humanTacticalCandidateLimit.get());
        for (int i = 0; i < samples; i++) {
            double lateral = ((i % 5) - 2) * 2.2D;
            double depth = (((i / 5) % 3) - 1) * 2.0D;
            Vec3 radialDelta = radial.m_82490_(preferred + depth);
            Vec3 desired = target.m_20182_().m_82549_(radialDelta).m_82549_(side.m_82490_(lateral));
            BlockPos candidate = standableNear(npc, desired);
            if (candidate == null) continue;
            Vec3 eye = eyeAt(npc, candidate);
            if (lineBlocked(npc.m_9236_(), eye, target.m_146892_(), npc)) continue;
            Vec3 torso = Vec3.m_82512_(candidate).m_82520_(0.0D, 0.30D, 0.0D);
            boolean protectedTorso = lineBlocked(npc.m_9236_(), target.m_146892_(), torso, npc);
            double targetDistance = Vec3.m_82512_(candidate).m_82554_(target.m_20182_());
            double score = -Math.abs(targetDistance - preferred) * 1.25D;
            score -= Vec3.m_82512_(candidate).m_82554_(npc.m_20182_()) * 0.08D;
            score -= movementSafetyPenalty(npc, candidate);
            score -= coverCrowdingPenalty(npc, candidate);
            if (protectedTorso) score += 7.5D;
            if (score > bestScore) { bestScore = score; best = candidate; }
        }
        return best;
    }

    @Nullable
    private BlockPos findFlank(HumanNpcEntity npc, LivingEntity target, double preferred) {
        Vec3 radial = npc.m_20182_().m_82546_(target.m_20182_());
        if (radial.m_165925_() < 1.0E-4D) radial = new Vec3(1.0D, 0.0D, 0.0D);
        radial = new Vec3(radial.f_82479_, 0.0D, radial.f_82481_).m_82541_();
        Vec3 side = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_);
        if (npc.m_217043_().m_188499_()) side = side.m_82490_(-1.0D);
        double sideDistance = ApocalypseConfig.VALUES.humanTacticalFlankDistance.get();
        Vec3 desired = target.m_20182_().m_82549_(radial.m_82490_(Math.max(8.0D, preferred))).m_82549_(side.m_82490_(sideDistance));
        return bestNear(npc, target, desired, false, 5.0D);
    }

    @Nullable
    private BlockPos findCover(HumanNpcEntity npc, LivingEntity target, boolean emergency) {
        coverScans++;
        int samples = ApocalypseConfig.VALUES.humanTacticalCandidateLimit.get();
        double maxDistance = ApocalypseConfig.VALUES.humanTacticalCoverSearchRadius.get();
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        Vec3 origin = npc.m_20182_();
        for (int i = 0; i < samples; i++) {
            double angle = Math.PI * 2.0D * i / Math.max(1, samples) + npc.m_217043_().m_188500_() * 0.35D;
            double distance = 2.5D + maxDistance * (0.35D + 0.65D * npc.m_217043_().m_188500_());
            Vec3 desired = origin.m_82520_(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
            BlockPos candidate = standableNear(npc, desired);
            if (candidate == null) continue;
            Vec3 eye = eyeAt(npc, candidate);
            Vec3 torso = Vec3.m_82512_(candidate).m_82520_(0.0D, 0.35D, 0.0D);
            boolean eyeBlocked = lineBlocked(npc.m_9236_(), target.m_146892_(), eye, npc);
            boolean torsoBlocked = lineBlocked(npc.m_9236_(), target.m_146892_(), torso, npc);
            if (!torsoBlocked && !eyeBlocked) continue;
            if (!emergency && eyeBlocked) continue;
            double score = torsoBlocked ? 7.0D : 0.0D;
            if (eyeBlocked) score += emergency ? 5.0D : -6.0D;
            else if (torsoBlocked) score += 5.0D;
            score -= Vec3.m_82512_(candidate).m_82554_(origin) * 0.18D;
            score -= movementSafetyPenalty(npc, candidate);
            score -= coverCrowdingPenalty(npc, candidate);
            score += Vec3.m_82512_(candidate).m_82554_(target.m_20182_()) * 0.04D;
            if (score > bestScore) { bestScore = score; best = candidate; }
        }
        return best;
    }

    @Nullable
    private BlockPos bestNear(HumanNpcEntity npc, LivingEntity target, Vec3 desired, boolean requireCover, double searchRadius) {
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        int samples = Math.max(4, ApocalypseConfig.VALUES.humanTacticalCandidateLimit.get() / 2);
        for (int i = 0; i < samples; i++) {
            double angle = Math.PI * 2.0D * i / samples;
            double distance = i == 0 ? 0.0D : searchRadius * (0.45D + 0.55D * ((double) i / samples));
            Vec3 candidatePos = desired.m_82520_(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
            BlockPos candidate = standableNear(npc, candidatePos);
            if (candidate == null) continue;
            Vec3 eye = eyeAt(npc, candidate);
            boolean seesTarget = !lineBlocked(npc.m_9236_(), eye, target.m_146892_(), npc);
            if (!seesTarget && !requireCover) continue;
            double score = -Vec3.m_82512_(candidate).m_82554_(desired);
            score -= movementSafetyPenalty(npc, candidate);
            if (seesTarget) score += 4.0D;
            if (requireCover && lineBlocked(npc.m_9236_(), target.m_146892_(), Vec3.m_82512_(candidate).m_82520_(0.0D, 0.35D, 0.0D), npc)) score += 5.0D;
            if (score > bestScore) { bestScore = score; best = candidate; }
        }
        return best;
    }

    @Nullable
    private static BlockPos standableNear(HumanNpcEntity npc, Vec3 desired) {
        BlockPos column = BlockPos.m_274446_(desired);
        for (int yOffset : new int[]{0, 1, -1, 2, -2}) {
            BlockPos pos = column.m_7918_(0, yOffset, 0);
            if (canStandAt(npc, pos)) return pos;
        }
        return null;
    }

    /**
     * Rejects unloaded spots, then checks the feet and head blocks and the block below, and
     * finally tests the NPC's box shifted onto the candidate and adjusted by 0.04 for a
     * collision-free fit.
     */
    private static boolean canStandAt(HumanNpcEntity npc, BlockPos pos) {
        Level level = npc.m_9236_();
        if (!level.m_46805_(pos)) return false;
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()) return false;
        if (level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) return false;
        Vec3 offset = Vec3.m_82539_(pos).m_82546_(npc.m_20182_());
        AABB box = npc.m_20191_().m_82383_(offset).m_82406_(0.04D);
        return level.m_45756_(npc, box);
    }

    /**
     * Traces block colliders only, ignoring fluids; any hit other than MISS counts as blocked.
     */
    private static boolean lineBlocked(Level level, Vec3 from, Vec3 to, HumanNpcEntity npc) {
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc)).m_6662_() != HitResult.Type.MISS;
    }

    /**
     * Eye point for a candidate spot, raised from the block by npc.m_20192_().
     */
    private static Vec3 eyeAt(HumanNpcEntity npc, BlockPos pos) {
        return Vec3.m_82539_(pos).m_82520_(0.0D, npc.m_20192_(), 0.0D);
    }

    /**
     * Only NPCs within 5 blocks of preferred range roll; the chance is 35% for RIFLEMAN and
     * LEADER, 20% for MARKSMAN and SUPPORT, 12% for the rest.
     */
    private static boolean shouldReposition(HumanNpcEntity npc, double distance, double preferred) {
        if (Math.abs(distance - preferred) > 5.0D) return false;
        return switch (npc.squadRole()) {
            case RIFLEMAN, LEADER -> npc.m_217043_().m_188501_() < 0.35F;
            case MARKSMAN, SUPPORT -> npc.m_217043_().m_188501_() < 0.20F;
            case SHOTGUNNER, MEDIC, SCAVENGER -> npc.m_217043_().m_188501_() < 0.12F;
        };
    }

    /**
     * Needs a held gun, a role that can suppress, enough magazine ammo and at least the role's
     * minimum range; only infected targets then qualify, by the count of living infected around
     * the target's box, which includes the target itself while it is alive.
     */
    private static boolean suppressionEligible(HumanNpcEntity npc, LivingEntity target, NpcWeaponSnapshot weapon) {
        SquadRole role = npc.squadRole();
        if (!ApocalypseConfig.VALUES.humanTacticalSuppressionEnabled.get()
                || weapon == null
                || !weapon.holdingGun()
                || !HumanRolePolicy.canSuppress(role)
                || weapon.magazineAmmo() < HumanRolePolicy.suppressionMinimumMagazine(role)) return false;
        if (npc.m_20270_(target) < HumanRolePolicy.suppressionMinimumRange(role)) return false;
        if (target instanceof AbstractInfected infected) {
            double radius = ApocalypseConfig.VALUES.humanTacticalSuppressionClusterRadius.get();
            var cluster = npc.m_9236_().m_6443_(AbstractInfected.class, infected.m_20191_().m_82400_(radius), e -> e.m_6084_());
            int required = HumanRolePolicy.suppressionMinInfected(role, ApocalypseConfig.VALUES.humanTacticalSuppressionMinInfected.get());
            return cluster.size() >= required;
        }
        return false;
    }

    /**
     * Retreat is fastest at 1.08 and backpedal slowest at 0.72; ENGAGE, SUPPRESS and any other
     * state use 0.86.
     */
    private static double tacticalSpeed(HumanCombatState state) {
        return switch (state) {
            case RETREAT -> 1.08D;
            case FLANK -> 1.00D;
            case SEEK_COVER -> 1.02D;
            case REPOSITION -> 0.90D;
            case BACKPEDAL -> 0.72D;
            default -> 0.86D;
        };
    }

    /**
     * Closest range a role tolerates before infected pressure applies, e.g. 4.5 for SHOTGUNNER and
     * 13 for MARKSMAN.
     */
    private static double minimumRange(SquadRole role) {
        return switch (role) {
            case SHOTGUNNER -> 4.5D;
            case SCAVENGER -> 6.0D;
            case MEDIC -> 8.0D;
            case RIFLEMAN, LEADER -> 9.0D;
            case SUPPORT -> 10.0D;
            case MARKSMAN -> 13.0D;
        };
    }

    /**
     * Range each role tries to hold; the advance, overwatch, flank and retreat scoring all measure
     * against it.
     */
    private static double preferredRange(SquadRole role) {
        return switch (role) {
            case SHOTGUNNER -> 10.0D;
            case SCAVENGER -> 14.0D;
            case MEDIC -> 17.0D;
            case RIFLEMAN, LEADER -> 20.0D;
            case SUPPORT -> 22.0D;
            case MARKSMAN -> 28.0D;
        };
    }

    public int suppressionBurstFloor(HumanNpcEntity npc) {
        return HumanRolePolicy.suppressionBurstFloor(npc.squadRole());
    }

    /**
     * Single line for debugging; danger pressure is rounded to a whole number, and the move
     * counters are cumulative over the instance's life.
     */
    public String debugSummary() {
        return "state=" + movementState.name().toLowerCase(Locale.ROOT)
                + " move=" + (moveTarget == null ? "none" : moveTarget.m_123344_())
                + " moveTicks=" + moveTicks
                + " decision=" + decisionTicks
                + " forceFlank=" + forceFlankTicks
                + " suppress=" + suppressionTicks
                + " suppressCheck=" + suppressionCheckTicks
                + " ffStreak=" + consecutiveFriendlyHolds
                + " coverScans=" + coverScans
                + " coverMoves=" + coverMoves
                + " flankMoves=" + flankMoves
                + " retreatMoves=" + retreatMoves
                + " backpedalMoves=" + backpedalMoves
                + " laneAvoidMoves=" + laneAvoidMoves
                + " repositionMoves=" + repositionMoves
                + " overwatchMoves=" + overwatchMoves
                + " roleFlanks=" + roleFlankMoves
                + " coopCover=" + cooperativeCoverMoves
                + " coopSuppress=" + cooperativeSuppressions
                + " cohesiveRetreat=" + cohesiveRetreatMoves
                + " danger=" + String.format(Locale.ROOT, "%.0f", lastDangerPressure)
                + "/hostiles=" + lastVisibleHostiles
                + "/sectors=" + lastThreatSectors
                + "/escapes=" + lastEscapeDirections
                + " scans=" + dangerScans
                + " dangerRetreats=" + dangerRetreats
                + " encirclementBreaks=" + encirclementBreaks
                + " pursuitBreaks=" + pursuitBreaks
                + " detail=" + detail;
    }
    /**
     * Result of one danger scan; safe() stands for no visible hostile, with no pressure and all 8
     * escape directions open.
     */
    private record DangerAssessment(
            List<LivingEntity> visibleThreats,
            int visibleHostiles,
            int closeHostiles,
            int occupiedSectors,
            int safeEscapeDirections,
            double pressure,
            boolean encircled,
            boolean overwhelmed
    ) {
        private static DangerAssessment safe() {
            return new DangerAssessment(List.of(), 0, 0, 0, 8, 0.0D, false, false);
        }
    }

    /**
     * Stance returned by tick; engage() builds the plain variant used when tactics are disabled.
     */
    public record TacticalDirective(HumanCombatState state, boolean ownsMovement, boolean suppressing, String detail) {
        static TacticalDirective engage(String detail) {
            return new TacticalDirective(HumanCombatState.ENGAGE, false, false, detail);
        }
    }
}
