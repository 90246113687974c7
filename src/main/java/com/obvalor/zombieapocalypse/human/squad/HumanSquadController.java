/*
 * Coordinates one human NPC's behaviour inside a squad. On every call it runs down a set of
 * cooldown and alarm clocks. At a staggered decision interval it refreshes the shared camp, the
 * pooled food and water, a camp needs assessment, contact sharing, leader focus orders, group
 * search roles, casualty rescue and regrouping. Each member owns a controller, but the leader's
 * controller is the source of logistics: members copy the leader's pool before assessing, and the
 * leader pushes its pool to the members at the end of its own pass. Movement code reads the
 * results as regroup and search destinations and acknowledges them, and only loss and logistics
 * state is written by save().
 */
package com.obvalor.zombieapocalypse.human.squad;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.camp.HumanCampAssessment;
import com.obvalor.zombieapocalypse.human.camp.HumanCampLogisticsPolicy;
import com.obvalor.zombieapocalypse.human.camp.HumanCampNeedsPolicy;
import com.obvalor.zombieapocalypse.human.camp.HumanCampPolicy;
import com.obvalor.zombieapocalypse.human.camp.HumanCampPosture;
import com.obvalor.zombieapocalypse.human.camp.HumanCampSupplyNeed;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.perception.HumanSearchCoordinationPolicy;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;
import com.obvalor.zombieapocalypse.human.routine.HumanRoutineState;
import com.obvalor.zombieapocalypse.human.social.HumanSpeechEvent;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class HumanSquadController {
    /**
     * Regroup target that movement code reads through regroupDestination(). It is cleared when
     * another controller owns movement, when the spot is within 2.4 blocks, or when
     * reachedRegroupDestination reports this exact position.
     */
    @Nullable private BlockPos regroupDestination;
    /**
     * Approximate position of the last shared threat, kept only while contactTicks is positive;
     * chooseRelocationPoint also scores candidate camps by their distance from it.
     */
    @Nullable private BlockPos lastContact;
    @Nullable private UUID lastContactSender;
    /**
     * Countdown for lastContact; when it reaches zero, the contact position and its sender are
     * cleared together.
     */
    private int contactTicks;
    private int broadcastCooldown;
    private int focusCooldown;
    /**
     * Calls left before the next full decision pass; setting it to zero makes the next call plan,
     * provided the performance manager grants a slot.
     */
    private int decisionTicks;
    /**
     * The counters from here to campNeedScans feed debugSummary; regroupOrders is also compared in
     * updateRescueRegroup to detect that a new order was issued.
     */
    private int contactsSent;
    private int focusOrders;
    private int contactsReceived;
    private int regroupOrders;
    /**
     * While positive, this pauses ammo sharing and camp station assignment, is passed to the
     * relocation policy, and makes the leader report camp defense.
     */
    private int campAlarmTicks;
    private int campAlarmsRaised;
    private int campAlarmsReceived;
    private int sharedCampSyncs;
    /**
     * Set by onSquadLoss and written by save(); it feeds both the needs assessment and the
     * relocation decision.
     */
    private int recentCampLossTicks;
    private int campNeedScans;
    /**
     * Abstract camp stock. The leader's copy is authoritative, and member copies are overwritten
     * from it on each leader pass.
     */
    private int pooledFoodUnits;
    private int pooledWaterUnits;
    /**
     * Calls left until the leader charges the next water ration; only the leader branch of tick
     * decrements it.
     */
    private int rationTicks;
    /**
     * Grows by one per leader call during a survival shortage, capped at twice
     * relocationPressureTicks(), and falls by two per call otherwise.
     */
    private int logisticsCrisisTicks;
    private int relocationCooldownTicks;
    private int ammoShareCooldownTicks;
    private int supplyCalloutCooldownTicks;
    private int campRelocations;
    /**
     * Reset at the start of every rescue evaluation; a non-null value is what rescueActive()
     * reports.
     */
    @Nullable private UUID rescueTargetId;
    private int rescueOrders;
    private int leaderRetreatTicks;
    private int leaderRetreatOrders;
    /**
     * The personal clue the current search plan was built from; the search getters only honour the
     * plan when they are asked with this same clue.
     */
    @Nullable private BlockPos searchSourceDestination;
    @Nullable private BlockPos searchBase;
    @Nullable private BlockPos coordinatedSearchDestination;
    private HumanSearchCoordinationPolicy.SearchRole searchRole = HumanSearchCoordinationPolicy.SearchRole.NONE;
    private int searchPlans;
    private int searchAborts;
    /**
     * False until initializeCampLogistics, a deposit, a copy from an initialized leader, or load
     * sets it. It gates rationing, syncing and whether logistics are saved.
     */
    private boolean logisticsInitialized;
    private HumanCampSupplyNeed lastAnnouncedNeed = HumanCampSupplyNeed.NONE;
    private HumanCampAssessment campAssessment = HumanCampAssessment.stableSolo();
    /**
     * Last human-readable decision reason; it is only shown through debugSummary.
     */
    private String detail = "solo";

    public void tick(HumanNpcEntity npc) {
        // Leaving the squad or disabling squads drops transient orders, contacts and search plans,
        // but keeps the pooled logistics and counters, so rejoining resumes the same stock.
        if (!ApocalypseConfig.VALUES.humanSquadEnabled.get() || !npc.inSquad()) {
            regroupDestination = null;
            lastContact = null;
            lastContactSender = null;
            contactTicks = 0;
            campAlarmTicks = 0;
            rescueTargetId = null;
            leaderRetreatTicks = 0;
            clearSearchCoordination();
            detail = npc.inSquad() ? "disabled" : "solo";
            return;
        }
        // These clocks count down on every call regardless of the decision interval, so a cooldown
        // such as 80 means 80 calls, not 80 decision passes.
        if (broadcastCooldown > 0) broadcastCooldown--;
        if (focusCooldown > 0) focusCooldown--;
        if (campAlarmTicks > 0) campAlarmTicks--;
        if (recentCampLossTicks > 0) recentCampLossTicks--;
        if (relocationCooldownTicks > 0) relocationCooldownTicks--;
        if (ammoShareCooldownTicks > 0) ammoShareCooldownTicks--;
        if (supplyCalloutCooldownTicks > 0) supplyCalloutCooldownTicks--;
        if (leaderRetreatTicks > 0) leaderRetreatTicks--;
        // Only the squad leader advances the shared ration and crisis clocks.
        if (npc.squadLeaderId() != null && npc.m_20148_().equals(npc.squadLeaderId())) {
            if (rationTicks > 0) rationTicks--;
            // If relocationPressureTicks() were 100, a shortage would push the crisis clock up one
            // per call to a ceiling of 200, and after the shortage ends it would drain two per
            // call, reaching zero after 100 calls.
            if (HumanCampLogisticsPolicy.survivalShortage(campAssessment)) {
                logisticsCrisisTicks = Math.min(HumanCampLogisticsPolicy.relocationPressureTicks() * 2,
                        logisticsCrisisTicks + 1);
            } else if (logisticsCrisisTicks > 0) logisticsCrisisTicks = Math.max(0, logisticsCrisisTicks - 2);
        }
        // Uses pre-decrement, so a contact whose countdown hits zero on this call is cleared
        // immediately instead of lingering one more call.
        if (contactTicks > 0 && --contactTicks == 0) { lastContact = null; lastContactSender = null; }
        // The gate comes after the clocks so that cooldowns, alarms and the leader's ration and
        // crisis clocks keep advancing between decision passes.
        if (decisionTicks > 0) { decisionTicks--; return; }
        int interval = Math.max(2, ApocalypseConfig.VALUES.humanSquadCoordinationIntervalTicks.get());
        // When the slot is refused, decisionTicks stays zero, so the request repeats on the next
        // call instead of waiting a full interval.
        if (!HumanAiPerformanceManager.allowScheduled(npc, HumanAiPerformanceManager.WorkType.SQUAD, 1)) return;
        // Adds a per-entity stagger so squad members do not all plan on the same call. With an
        // interval of 20 the modulus is 11, so an m_19879_() value of 37 gives 37 mod 11 = 4 and a
        // wait of 24 calls.
        decisionTicks = interval + Math.floorMod(npc.m_19879_(), Math.max(1, interval / 2 + 1));
        List<HumanNpcEntity> members = HumanSquadService.loadedMembers(npc);
        HumanNpcEntity leader = HumanSquadService.ensureLoadedLeader(npc);
        // Runs first so the leader and this member agree on a home before logistics, assessment,
        // ammo sharing and regroup logic read it.
        syncSharedCamp(npc, leader);
        if (leader == npc) {
            // Initializes the pool at most once, sized from the members loaded at that moment; a
            // count of zero is treated as one.
            ensureLogisticsInitialized(Math.max(1, members.size()));
            tickCampRations(members.size());
        } else if (leader != null) {
            // Members pull the leader's pool before assessing, so their assessment uses the
            // leader's latest numbers rather than a stale local copy.
            syncLogisticsFromLeader(leader);
        }
        // Every member computes its own assessment from its own pool copy, the loaded members and
        // its own recent-loss clock.
        campAssessment = HumanCampNeedsPolicy.assess(members, recentCampLossTicks, pooledFoodUnits, pooledWaterUnits);
        campNeedScans++;
        if (leader == npc) {
            // The leader then shares ammo, announces needs and possibly relocates; the push to
            // members comes last so that a crisis reset or a new relocation cooldown reaches them
            // in the same pass.
            maybeShareFiniteAmmo(npc, members);
            maybeAnnounceSupplyNeed(npc);
            maybeRelocateCamp(npc, members);
            syncLogisticsToMembers(members);
        }
        // Any member may broadcast a contact it sees, but only the leader hands out focus-fire
        // orders.
        shareVisibleContact(npc, members);
        if (leader == npc) directVisibleFocus(npc, members);
        updateSearchCoordination(npc, members, leader);
        // A rescue assignment overrides ordinary regrouping; updateRegroup runs only when
        // updateRescueRegroup returns false.
        if (!updateRescueRegroup(npc, members, leader)) updateRegroup(npc, leader);
    }

    /** Initializes the shared finite camp inventory. */
    public void initializeCampLogistics(int members) {
        // A member count of zero or below is treated as one, so the pool is never sized for an
        // empty camp.
        int count = Math.max(1, members);
        pooledFoodUnits = HumanCampLogisticsPolicy.initialFoodUnits(count);
        pooledWaterUnits = HumanCampLogisticsPolicy.initialWaterUnits(count);
        // The ration timer restarts at a full interval, so the first water charge comes one
        // interval after initialization; the crisis clock and the relocation cooldown restart at
        // zero.
        rationTicks = HumanCampLogisticsPolicy.rationIntervalTicks();
        logisticsCrisisTicks = 0;
        relocationCooldownTicks = 0;
        logisticsInitialized = true;
    }

    private void ensureLogisticsInitialized(int members) {
        // Only the first call initializes; later changes in squad size do not refill or resize the
        // stock.
        if (!logisticsInitialized) initializeCampLogistics(members);
    }

    private void tickCampRations(int loadedMembers) {
        // Only water is charged here, with the cost based on loaded members only, and the stock is
        // floored at zero; food falls only through consumeFoodUnits.
        if (!logisticsInitialized || rationTicks > 0) return;
        int cost = HumanCampLogisticsPolicy.rationCost(loadedMembers);
        pooledWaterUnits = Math.max(0, pooledWaterUnits - cost);
        rationTicks = HumanCampLogisticsPolicy.rationIntervalTicks();
        detail = "camp consumed abstract water ration";
    }

    private void syncLogisticsFromLeader(HumanNpcEntity leader) {
        if (leader == null) return;
        HumanSquadController source = leader.squadController();
        // Copies the five logistics fields only when the leader's pool is initialized; otherwise
        // this member keeps whatever values it already holds.
        if (source.logisticsInitialized) {
            pooledFoodUnits = source.pooledFoodUnits;
            pooledWaterUnits = source.pooledWaterUnits;
            rationTicks = source.rationTicks;
            logisticsCrisisTicks = source.logisticsCrisisTicks;
            relocationCooldownTicks = source.relocationCooldownTicks;
            logisticsInitialized = true;
        }
    }

    private void syncLogisticsToMembers(List<HumanNpcEntity> members) {
        // The loop overwrites every other living member's pool, so stock held in a member
        // controller is replaced by the leader's values on each leader pass.
        if (!logisticsInitialized || members == null) return;
        for (HumanNpcEntity member : members) {
            if (member == null || !member.m_6084_()) continue;
            HumanSquadController target = member.squadController();
            // Skips the leader's own controller, which is already the source.
            if (target == this) continue;
            target.pooledFoodUnits = pooledFoodUnits;
            target.pooledWaterUnits = pooledWaterUnits;
            target.rationTicks = rationTicks;
            target.logisticsCrisisTicks = logisticsCrisisTicks;
            target.relocationCooldownTicks = relocationCooldownTicks;
            target.logisticsInitialized = true;
        }
    }

    /** Deposits food units into the camp pool, capped at 4096. */
    public int depositFoodUnits(int units) {
        // Non-positive deposits are ignored. A deposit marks the pool initialized even without
        // initializeCampLogistics, and the stock is capped, so 4000 plus 200 stores 4096.
        if (units <= 0) return 0;
        logisticsInitialized = true;
        pooledFoodUnits = Math.min(4096, pooledFoodUnits + units);
        return units;
    }

    /** Deposits water units into the camp pool, capped at 4096. */
    public int depositWaterUnits(int units) {
        // Same rules as depositFoodUnits: non-positive amounts are ignored and the stored water is
        // capped at 4096.
        if (units <= 0) return 0;
        logisticsInitialized = true;
        pooledWaterUnits = Math.min(4096, pooledWaterUnits + units);
        return units;
    }

    /** Consumes food units from the camp pool if enough are stored. */
    public boolean consumeFoodUnits(int units) {
        // All or nothing: with 5 units stored, a request for 6 returns false and removes nothing;
        // an uninitialized pool always refuses.
        if (units <= 0 || !logisticsInitialized || pooledFoodUnits < units) return false;
        pooledFoodUnits -= units;
        detail = "served " + units + " personal food ration";
        return true;
    }

    private void maybeShareFiniteAmmo(HumanNpcEntity leader, List<HumanNpcEntity> members) {
        // Needs at least two members, and skips the whole pass while the camp alarm runs or while
        // the leader has an m_5448_() target or a perception clue.
        if (ammoShareCooldownTicks > 0 || members == null || members.size() < 2) return;
        if (campAlarmTicks > 0 || leader.m_5448_() != null || leader.perceptionDestination() != null) return;
        HumanNpcEntity recipient = null;
        double worstRatio = Double.POSITIVE_INFINITY;
        // Picks the neediest member: its current stock must be below max(3, desired/4), and the
        // lowest current/desired ratio wins. Desired 40 and current 8 gives a threshold of 10 and
        // a ratio of 0.2, while current 12 does not qualify at all.
        for (HumanNpcEntity member : members) {
            if (member == null || !member.m_6084_()) continue;
            int desired = HumanLoadoutManager.desiredAmmoStock(member);
            if (desired <= 0) continue;
            int current = HumanLoadoutManager.ammoReserveCount(member);
            double ratio = (double) current / Math.max(1, desired);
            if (current < Math.max(3, desired / 4) && ratio < worstRatio) {
                recipient = member; worstRatio = ratio;
            }
        }
        if (recipient == null) return;
        // With no leader home, the camp-distance test below is skipped entirely.
        BlockPos home = leader.routineController().home();
        for (HumanNpcEntity donor : members) {
            if (donor == null || donor == recipient || !donor.m_6084_()) continue;
            // m_20280_ is compared against 36.0, the square of 6, so donor and recipient must be
            // within 6 blocks of each other and m_142582_ must hold from the donor's side.
            if (donor.m_20280_(recipient) > 36.0D || !donor.m_142582_(recipient)) continue;
            // When a home exists, both donor and recipient must pass the 10.0 test against it, so
            // sharing happens only inside the camp.
            if (home != null && (!home.m_203195_(donor.m_20182_(), 10.0D)
                    || !home.m_203195_(recipient.m_20182_(), 10.0D))) continue;
            int donorDesired = HumanLoadoutManager.desiredAmmoStock(donor);
            // Non-scavenger donors keep at least max(3, desired/3) rounds, so a desired stock of
            // 30 keeps 10; scavengers may give everything. At most 8 rounds move per transfer.
            int donorFloor = donor.squadRole() == SquadRole.SCAVENGER ? 0 : Math.max(3, donorDesired / 3);
            int moved = HumanLoadoutManager.transferCompatibleAmmo(donor, recipient, 8, donorFloor);
            if (moved > 0) {
                // The first donor that moves any rounds ends the pass with an 80-call cooldown; if
                // no donor moved rounds, a shorter 20-call cooldown allows an earlier retry.
                ammoShareCooldownTicks = 80;
                detail = "shared " + moved + " finite ammo with " + shortId(recipient.m_20148_());
                return;
            }
        }
        ammoShareCooldownTicks = 20;
    }

    private void maybeAnnounceSupplyNeed(HumanNpcEntity leader) {
        HumanCampSupplyNeed need = campAssessment.priorityNeed();
        // A NONE need resets the memory, so when a need clears and later returns, it is announced
        // again even if the cooldown is still running.
        if (need == HumanCampSupplyNeed.NONE) { lastAnnouncedNeed = HumanCampSupplyNeed.NONE; return; }
        // The 900-call cooldown only suppresses repeats of the same need; a different need is
        // announced at once.
        if (supplyCalloutCooldownTicks > 0 && need == lastAnnouncedNeed) return;
        HumanSpeechEvent event = switch (need) {
            case FOOD -> HumanSpeechEvent.CAMP_FOOD_LOW;
            case WATER -> HumanSpeechEvent.CAMP_WATER_LOW;
            case AMMO -> HumanSpeechEvent.CAMP_AMMO_LOW;
            // Needs other than FOOD, WATER and AMMO map to no speech event and are never spoken.
            default -> null;
        };
        // The need is remembered and the cooldown starts only when say() reports success, so a
        // refused line is retried on the next decision pass.
        if (event != null && leader.socialController().say(leader, event, false)) {
            lastAnnouncedNeed = need;
            supplyCalloutCooldownTicks = 900;
        }
    }

    private void maybeRelocateCamp(HumanNpcEntity leader, List<HumanNpcEntity> members) {
        // The policy weighs the assessment together with the loss, alarm, crisis and cooldown
        // clocks; relocation proceeds only when it returns true and a loaded candidate exists.
        if (!HumanCampLogisticsPolicy.shouldRelocate(campAssessment, recentCampLossTicks, campAlarmTicks,
                logisticsCrisisTicks, relocationCooldownTicks)) return;
        BlockPos next = chooseRelocationPoint(leader);
        if (next == null) return;
        // The leader sets the new home itself and each living member adopts it. The crisis clock
        // is zeroed and a cooldown starts, which then reaches members through the push at the end
        // of the leader's pass.
        leader.routineController().setHome(leader, next);
        for (HumanNpcEntity member : members) {
            if (member != null && member != leader && member.m_6084_()) {
                member.routineController().adoptSharedHome(next);
            }
        }
        logisticsCrisisTicks = 0;
        relocationCooldownTicks = HumanCampLogisticsPolicy.relocationCooldownTicks();
        campRelocations++;
        regroupDestination = null;
        detail = "abandoning depleted/unsafe camp for " + next.m_123344_();
    }

    @Nullable
    private BlockPos chooseRelocationPoint(HumanNpcEntity leader) {
        // Outside a ServerLevel no candidate is produced, so relocation is skipped.
        if (!(leader.m_9236_() instanceof ServerLevel level)) return null;
        BlockPos home = leader.routineController().home();
        if (home == null) home = leader.m_20183_();
        BlockPos best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        // The seed mixes the leader's UUID high bits with the level's m_46467_() value; only its
        // low 32 bits survive the int cast, and they rotate which sector is probed first.
        long seed = leader.m_20148_().getMostSignificantBits() ^ level.m_46467_();
        // Eight probes, one per 45-degree sector, because (i + offset) mod 8 visits each sector
        // once; the radius is 24 on even i and 32 on odd i. With an offset of 3, i=0 probes sector
        // 3 at radius 24 and i=1 probes sector 4 at radius 32.
        for (int i = 0; i < 8; i++) {
            int sector = Math.floorMod(i + (int) seed, 8);
            double angle = sector * (Math.PI / 4.0D);
            double radius = 24.0D + (i & 1) * 8.0D;
            int x = home.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
            int z = home.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
            BlockPos probe = new BlockPos(x, home.m_123342_(), z);
            // An unloaded column is skipped before the heightmap query is made.
            if (!level.m_46805_(probe)) continue;
            int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The surface height is used only when it is within 12 of the home height. With home
            // at y 64, a surface of 70 gives 70, while a surface of 90 keeps 64.
            int y = Math.abs(surfaceY - home.m_123342_()) <= 12 ? surfaceY : home.m_123342_();
            BlockPos candidate = new BlockPos(x, y, z);
            if (!level.m_46805_(candidate)) continue;
            // The farthest candidate wins: the score is the squared distance from home plus 1.75
            // times the squared distance from the last contact, so sites away from both the old
            // camp and the threat are preferred.
            double score = candidate.m_123331_(home);
            if (lastContact != null) score += candidate.m_123331_(lastContact) * 1.75D;
            if (score > bestScore) { bestScore = score; best = candidate; }
        }
        return best;
    }

    private void shareVisibleContact(HumanNpcEntity npc, List<HumanNpcEntity> members) {
        // A squad of one has nobody to tell; the broadcast cooldown also spaces repeated reports.
        if (broadcastCooldown > 0 || members.size() <= 1) return;
        LivingEntity target = npc.m_5448_();
        if (target == null || !target.m_6084_() || !npc.m_142582_(target)) return;
        // Infected targets are always shareable, while any other target must first pass the
        // faction combat check.
        if (!(target instanceof AbstractInfected)
                && !HumanFactionService.validCombatTarget(npc, target)) return;
        double range = ApocalypseConfig.VALUES.humanSquadCommunicationRange.get();
        // The configured memory in seconds is converted to calls at 20 per second, so 30 seconds
        // becomes 600.
        int memory = ApocalypseConfig.VALUES.humanSquadContactMemorySeconds.get() * 20;
        boolean campThreat = threatInsideSharedCamp(npc, target);
        // A threat inside the shared camp uses the policy's camp-alarm memory and the camp-alarm
        // receiver instead of a plain contact.
        int sharedMemory = campThreat ? HumanCampPolicy.campAlarmMemoryTicks(memory) : memory;
        for (HumanNpcEntity recipient : members) {
            // Skips the sender itself, members for which m_6084_ is false, and members that
            // already have an m_5448_() target; the next line compares squared distance against
            // the squared range.
            if (recipient == npc || !recipient.m_6084_() || recipient.m_5448_() != null) continue;
            if (npc.m_20280_(recipient) > range * range) continue;
            // Each recipient gets its own approximation, based on its own distance to the target
            // rather than the sender's.
            BlockPos approximate = approximateContact(recipient, target.m_20183_(), Math.sqrt(recipient.m_20280_(target)));
            boolean accepted = campThreat
                    ? recipient.squadController().receiveCampAlarm(recipient, npc.m_20148_(), approximate, sharedMemory)
                    : recipient.squadController().receiveContact(recipient, npc.m_20148_(), approximate, sharedMemory);
            // Only reports that the recipient actually accepted are counted as sent.
            if (accepted) contactsSent++;
        }
        if (campThreat) {
            // The sender raises its own camp alarm too, keeping the longer of its current and the
            // new duration.
            campAlarmTicks = Math.max(campAlarmTicks, sharedMemory);
            campAlarmsRaised++;
            detail = "camp alarm: visible threat";
        }
        // The cooldown is set whether or not anyone accepted, with a floor of 10 calls.
        broadcastCooldown = Math.max(10, ApocalypseConfig.VALUES.humanSquadContactBroadcastCooldownTicks.get());
    }

    // Error grows with distance and is seeded by the recipient, so farther
    // members get a coarser position instead of the exact one.
    private static BlockPos approximateContact(HumanNpcEntity recipient, BlockPos exact, double distance) {
        int maxError = ApocalypseConfig.VALUES.humanSquadContactMaxErrorBlocks.get();
        // The error is floor(distance / 18), clamped to the configured maximum. Under 18 blocks
        // the exact position is returned; at 40 blocks with a maximum of 4, the error is 2.
        int error = Mth.m_14045_((int) Math.floor(distance / 18.0D), 0, maxError);
        if (error <= 0) return exact.m_7949_();
        // The hash mixes the recipient's UUID with the exact position, so the same recipient
        // always gets the same offset for the same spot while different recipients get different
        // ones.
        long hash = recipient.m_20148_().getMostSignificantBits()
                ^ Long.rotateLeft(recipient.m_20148_().getLeastSignificantBits(), 17)
                ^ Long.rotateLeft(exact.m_121878_(), 31);
        // With an error of 2 the diameter is 5, so dx and dz each fall in -2..2; dz uses bits
        // shifted right by 24 so the two axes do not move together. Height is never offset.
        int diameter = error * 2 + 1;
        int dx = Math.floorMod(hash, diameter) - error;
        int dz = Math.floorMod(hash >>> 24, diameter) - error;
        return exact.m_7918_(dx, 0, dz);
    }

    private void directVisibleFocus(HumanNpcEntity leader, List<HumanNpcEntity> members) {
        // A squad of one gets no focus orders, and the cooldown spaces repeated orders.
        if (focusCooldown > 0 || members.size() <= 1) return;
        LivingEntity target = leader.m_5448_();
        if (target == null || !target.m_6084_() || !leader.m_142582_(target)) return;
        // The leader's own faction check must pass before any member is ordered.
        if (!HumanFactionService.validCombatTarget(leader, target)) return;
        double range = ApocalypseConfig.VALUES.humanSquadCommunicationRange.get();
        int issued = 0;
        for (HumanNpcEntity recipient : members) {
            if (recipient == leader || !recipient.m_6084_() || recipient.m_5448_() != null) continue;
            // Members busy with medical aid are not pulled into the fight.
            if (recipient.medicalController().isBusy()) continue;
            // Each recipient must be within the squared range, pass its own faction and engagement
            // checks, and pass m_142582_ toward the target, so an order never targets something
            // the member cannot see.
            if (leader.m_20280_(recipient) > range * range) continue;
            if (!HumanFactionService.validCombatTarget(recipient, target)) continue;
            if (!recipient.allyController().allowsEngagement(recipient, target)) continue;
            if (!recipient.m_142582_(target)) continue;
            // Sets the target, records the sighting in the matching memory, points the member at
            // the target, and forces a tactical replan so its combat logic reacts on the same
            // call.
            recipient.m_6710_(target);
            if (target instanceof AbstractInfected infected) recipient.rememberSeenInfected(infected);
            else recipient.rememberSeenHostile(target);
            recipient.m_21563_().m_24960_(target, 38.0F, 38.0F);
            recipient.combatController().forceTacticalReplan(recipient);
            issued++;
        }
        if (issued > 0) {
            focusOrders += issued;
            // The cooldown starts only when at least one order was issued: at least 12 calls, or
            // half the broadcast cooldown, so a cooldown of 40 gives 20.
            focusCooldown = Math.max(12, ApocalypseConfig.VALUES.humanSquadContactBroadcastCooldownTicks.get() / 2);
            detail = "leader focus x" + issued;
        }
    }

    public boolean receiveContact(HumanNpcEntity npc,
                                  UUID sender,
                                  BlockPos approximate,
                                  int durationTicks) {
        // A member that already has an m_5448_() target ignores contacts. The report is passed on
        // as a suspicious noise with a duration of at least 40 calls, and contact state changes
        // only if that noise is accepted.
        if (npc == null || approximate == null || npc.m_5448_() != null) return false;
        boolean accepted = npc.hearSuspiciousNoise(
                approximate, NoiseEvent.Source.EXTERNAL, 155.0D, Math.max(40, durationTicks));
        if (!accepted) return false;
        lastContact = approximate.m_7949_();
        lastContactSender = sender;
        // Keeps the longer memory, so a shorter later report cannot cut an existing contact short.
        contactTicks = Math.max(contactTicks, durationTicks);
        contactsReceived++;
        detail = "contact " + approximate.m_123344_();
        return true;
    }

    public boolean receiveCampAlarm(HumanNpcEntity npc,
                                    UUID sender,
                                    BlockPos approximate,
                                    int durationTicks) {
        // A camp alarm is a contact plus an alarm: if the contact is refused, the alarm clock and
        // its counter stay unchanged.
        boolean accepted = receiveContact(npc, sender, approximate, durationTicks);
        if (!accepted) return false;
        campAlarmTicks = Math.max(campAlarmTicks, durationTicks);
        campAlarmsReceived++;
        detail = "camp alarm " + approximate.m_123344_();
        return true;
    }

    /** Accepts a leader retreat order for this squad member. */
    public boolean receiveLeaderRetreat(HumanNpcEntity npc, int durationTicks) {
        // Refused outside a squad. The duration has a floor of 40 calls and keeps the longer of
        // the old and new values.
        if (npc == null || !npc.inSquad()) return false;
        leaderRetreatTicks = Math.max(leaderRetreatTicks, Math.max(40, durationTicks));
        leaderRetreatOrders++;
        // Zeroing the decision countdown lets the next call re-plan, so updateRegroup can route
        // this member toward the retreat point at once.
        decisionTicks = 0;
        detail = "leader retreat order";
        return true;
    }

    private void syncSharedCamp(HumanNpcEntity npc, @Nullable HumanNpcEntity leader) {
        // Does nothing when routines are disabled or no leader is loaded.
        if (npc == null || leader == null || !ApocalypseConfig.VALUES.humanNpcRoutinesEnabled.get()) return;
        BlockPos shared = leader.routineController().home();
        // A leader without a home takes its current block as home, so whichever member syncs first
        // fixes the camp for the whole squad.
        if (shared == null) {
            shared = leader.m_20183_().m_7949_();
            leader.routineController().setHome(leader, shared);
        }
        // Counted only when adoptSharedHome reports that it took the shared home.
        if (npc.routineController().adoptSharedHome(shared)) sharedCampSyncs++;
    }

    private boolean threatInsideSharedCamp(HumanNpcEntity witness, LivingEntity target) {
        BlockPos home = witness.routineController().home();
        if (home == null || target == null) return false;
        // Uses the witness's own home, which syncSharedCamp keeps equal to the leader's, with a
        // radius derived from the configured home return radius.
        double radius = HumanCampPolicy.defenseRadius(ApocalypseConfig.VALUES.humanNpcHomeReturnRadius.get());
        return home.m_203195_(target.m_20182_(), radius);
    }

    private void updateSearchCoordination(HumanNpcEntity npc,
                                          List<HumanNpcEntity> members,
                                          @Nullable HumanNpcEntity leader) {
        if (!ApocalypseConfig.VALUES.humanSquadSearchCoordinationEnabled.get()) {
            clearSearchCoordination();
            return;
        }
        BlockPos personalClue = npc.perceptionDestination();
        // Coordination needs a personal clue, no current target and at least two squad members;
        // anything else drops the plan.
        if (personalClue == null || npc.m_5448_() != null || members == null || members.size() < 2) {
            clearSearchCoordination();
            return;
        }
        if (!npc.m_9236_().m_46805_(personalClue)) {
            clearSearchCoordination();
            return;
        }
        // The anchor is this member's home if loaded, otherwise the leader's position, otherwise
        // its own.
        BlockPos anchor = searchAnchor(npc, leader);
        double npcAnchorDistance = Math.sqrt(npc.m_20183_().m_123331_(anchor));
        double clueAnchorDistance = Math.sqrt(personalClue.m_123331_(anchor));
        // The allowed search reach is the configured distance scaled by a multiplier built from
        // temperament, squad role and camp posture.
        double maxSearchDistance = ApocalypseConfig.VALUES.humanSquadSearchMaxAnchorDistance.get()
                * HumanSearchCoordinationPolicy.searchDistanceMultiplier(
                npc.temperament(), npc.squadRole(), campAssessment.posture());
        // The health fraction divides by at least 1.0. An abort abandons the clue itself, not only
        // the group plan, and counts the abort.
        double healthFraction = npc.m_21223_() / Math.max(1.0F, npc.m_21233_());
        if (HumanSearchCoordinationPolicy.shouldAbort(
                healthFraction, npc.lifecycleController().bleedingSeverity(),
                npc.lifecycleController().traumaLevel(), npc.moraleController().state(),
                campAssessment.posture(), npcAnchorDistance, clueAnchorDistance, maxSearchDistance)) {
            npc.abandonPerceptionDestination(personalClue);
            searchAborts++;
            clearSearchCoordination();
            detail = "search aborted: unsafe/outward clue";
            return;
        }
        // The cluster radius is 2.5 times the spread with a floor of 6, so a spread of 4 gives 10
        // and a spread of 2 gives 6.
        double clusterRadius = Math.max(6.0D,
                ApocalypseConfig.VALUES.humanSquadSearchSpreadBlocks.get() * 2.5D);
        // Every member derives the same canonical base, so they agree on which clues belong to one
        // search.
        BlockPos canonical = participantBase(personalClue, members, leader, clusterRadius);
        if (canonical == null || !npc.m_9236_().m_46805_(canonical)) {
            clearSearchCoordination();
            return;
        }
        java.util.ArrayList<HumanNpcEntity> participants = new java.util.ArrayList<>();
        // Participants are living members with no target whose clue falls in the same search as
        // the base; this member counts only if its own clue does.
        for (HumanNpcEntity member : members) {
            if (member == null || !member.m_6084_() || member.m_5448_() != null) continue;
            BlockPos clue = member.perceptionDestination();
            if (clue != null && HumanSearchCoordinationPolicy.sameSearch(canonical, clue, clusterRadius)) {
                participants.add(member);
            }
        }
        // A lone searcher keeps its personal clue and no group plan is stored.
        if (participants.size() < 2) {
            clearSearchCoordination();
            return;
        }
        // A rear guard is named only when there are at least three participants.
        HumanNpcEntity rearGuard = participants.size() >= 3 ? selectRearGuard(participants) : null;
        // Reserve is decided by role and participant count; the rear guard is never also a
        // reserve.
        boolean reserve = npc != rearGuard && HumanSearchCoordinationPolicy.prefersReserve(
                npc.squadRole(), participants.size());
        HumanSearchCoordinationPolicy.SearchRole nextRole;
        int lane = 0;
        if (npc == rearGuard) {
            nextRole = HumanSearchCoordinationPolicy.SearchRole.REAR_GUARD;
        } else if (reserve) {
            nextRole = HumanSearchCoordinationPolicy.SearchRole.RESERVE;
        } else {
            java.util.ArrayList<HumanNpcEntity> advancing = new java.util.ArrayList<>();
            for (HumanNpcEntity member : participants) {
                if (member == rearGuard || HumanSearchCoordinationPolicy.prefersReserve(
                        member.squadRole(), participants.size())) continue;
                advancing.add(member);
            }
            // Sorted by point priority, highest first, then by ascending UUID. Every member sorts
            // the same list the same way, so each gets a distinct index; two members of equal
            // priority are ordered by the lower UUID taking index 0.
            advancing.sort((a, b) -> {
                int priority = Integer.compare(HumanSearchCoordinationPolicy.pointPriority(b.squadRole()),
                        HumanSearchCoordinationPolicy.pointPriority(a.squadRole()));
                if (priority != 0) return priority;
                return a.m_20148_().compareTo(b.m_20148_());
            });
            // If this member is absent from the advancing list, indexOf gives -1, which is clamped
            // to index 0.
            int index = Math.max(0, advancing.indexOf(npc));
            nextRole = HumanSearchCoordinationPolicy.advancingRole(index);
            lane = HumanSearchCoordinationPolicy.lateralLane(index);
        }
        // The formation is laid out from the leader's live position when m_6084_ holds for the
        // leader, otherwise from the search anchor.
        BlockPos formationAnchor = leader != null && leader.m_6084_() ? leader.m_20183_() : anchor;
        BlockPos desired = HumanSearchCoordinationPolicy.assignedPoint(formationAnchor, canonical,
                nextRole, lane, ApocalypseConfig.VALUES.humanSquadSearchSpreadBlocks.get());
        // Falls back to the personal clue when no point is assigned or the assigned point is
        // unloaded.
        if (desired == null || !npc.m_9236_().m_46805_(desired)) desired = personalClue;
        if (!npc.m_9236_().m_46805_(desired)) {
            clearSearchCoordination();
            return;
        }
        // The comparison runs before the fields are overwritten, so searchPlans counts only
        // genuinely new or changed plans.
        boolean changed = searchRole != nextRole || coordinatedSearchDestination == null
                || !coordinatedSearchDestination.equals(desired) || searchSourceDestination == null
                || !searchSourceDestination.equals(personalClue);
        searchSourceDestination = personalClue.m_7949_();
        searchBase = canonical.m_7949_();
        coordinatedSearchDestination = desired.m_7949_();
        searchRole = nextRole;
        if (changed) searchPlans++;
        detail = "search " + nextRole.name().toLowerCase(java.util.Locale.ROOT) + " -> "
                + desired.m_123344_();
    }

    private BlockPos searchAnchor(HumanNpcEntity npc, @Nullable HumanNpcEntity leader) {
        // Anchor priority: own home, then the leader's block, then own block; only loaded
        // positions are accepted at each step.
        BlockPos home = npc.routineController().home();
        if (home != null && npc.m_9236_().m_46805_(home)) return home;
        if (leader != null && leader.m_6084_() && npc.m_9236_().m_46805_(leader.m_20183_())) {
            return leader.m_20183_().m_7949_();
        }
        return npc.m_20183_().m_7949_();
    }

    @Nullable
    private static BlockPos participantBase(BlockPos personalClue,
                                            List<HumanNpcEntity> members,
                                            @Nullable HumanNpcEntity leader,
                                            double clusterRadius) {
        // The leader's clue wins when the leader is alive, has no target and its clue is in the
        // same search.
        if (leader != null && leader.m_6084_() && leader.m_5448_() == null) {
            BlockPos leaderClue = leader.perceptionDestination();
            if (leaderClue != null && HumanSearchCoordinationPolicy.sameSearch(
                    personalClue, leaderClue, clusterRadius)) {
                return leaderClue.m_7949_();
            }
        }
        HumanNpcEntity selected = null;
        BlockPos selectedClue = null;
        // Otherwise the clue of the living, untargeted member with the lowest UUID in the same
        // search wins, which may be this member; with no match the personal clue is used.
        for (HumanNpcEntity member : members) {
            if (member == null || !member.m_6084_() || member.m_5448_() != null) continue;
            BlockPos clue = member.perceptionDestination();
            if (clue == null || !HumanSearchCoordinationPolicy.sameSearch(personalClue, clue, clusterRadius)) continue;
            if (selected == null || member.m_20148_().compareTo(selected.m_20148_()) < 0) {
                selected = member;
                selectedClue = clue;
            }
        }
        return selectedClue == null ? personalClue.m_7949_() : selectedClue.m_7949_();
    }

    @Nullable
    private static HumanNpcEntity selectRearGuard(List<HumanNpcEntity> participants) {
        HumanNpcEntity best = null;
        int bestPriority = Integer.MIN_VALUE;
        // The highest rearGuardPriority wins, and ties go to the lower UUID, so every member picks
        // the same rear guard.
        for (HumanNpcEntity member : participants) {
            int priority = HumanSearchCoordinationPolicy.rearGuardPriority(member.squadRole());
            if (best == null || priority > bestPriority
                    || priority == bestPriority
                    && member.m_20148_().compareTo(best.m_20148_()) < 0) {
                best = member;
                bestPriority = priority;
            }
        }
        return best;
    }

    private void clearSearchCoordination() {
        searchSourceDestination = null;
        searchBase = null;
        coordinatedSearchDestination = null;
        searchRole = HumanSearchCoordinationPolicy.SearchRole.NONE;
    }

    private boolean updateRescueRegroup(HumanNpcEntity npc,
                                        List<HumanNpcEntity> members,
                                        @Nullable HumanNpcEntity leader) {
        // Cleared on every pass, so a rescue lasts only as long as each evaluation keeps choosing
        // it.
        rescueTargetId = null;
        if (!ApocalypseConfig.VALUES.humanSquadRescueEnabled.get()
                || members == null || members.size() < 2) return false;
        HumanNpcEntity casualty = selectCriticalCasualty(npc, members);
        if (casualty == null) return false;
        // The camp is the leader's home when a leader is loaded, otherwise this member's own home.
        BlockPos home = leader != null
                ? leader.routineController().home()
                : npc.routineController().home();
        // The camp radius is the rest radius plus 2 with a floor of 3, so a rest radius of 4 gives
        // 6.
        double campRadius = Math.max(3.0D,
                ApocalypseConfig.VALUES.humanNpcHomeRestRadius.get() + 2.0D);
        boolean casualtyAtCamp = home != null
                && home.m_203195_(casualty.m_20182_(), campRadius);
        // A member that is itself the casualty heads home only when idle, away from camp and with
        // a loaded home; returning true blocks ordinary regrouping.
        if (casualty == npc) {
            if (npc.roleBehaviorController().ownsMovement()) return false;
            if (npc.m_5448_() != null || npc.perceptionDestination() != null
                    || home == null || casualtyAtCamp || !npc.m_9236_().m_46805_(home)) return false;
            rescueTargetId = casualty.m_20148_();
            setRegroupDestination(npc, home, "critical casualty retreat to camp");
            return true;
        }
        // Only rescue-mover roles that also win the rescuer assignment continue; everyone else
        // falls through to ordinary regrouping.
        if (!HumanRescuePolicy.rescueMover(npc.squadRole())
                || !assignedRescuer(npc, casualty, members)) return false;
        // A rescuer that is fighting, searching, treating, busy with its role
        // or under command does not move to the casualty.
        if (npc.m_5448_() != null || npc.perceptionDestination() != null
                || npc.medicalController().isBusy() || npc.roleBehaviorController().ownsMovement()
                || npc.allyController().hasCommander()) return false;
        // Only medics still go to a casualty who is already at camp.
        if (npc.squadRole() != SquadRole.MEDIC && casualtyAtCamp) return false;
        // The range has a floor of 8 blocks, and the casualty's block must be loaded.
        double rescueRange = Math.max(8.0D, ApocalypseConfig.VALUES.humanSquadRescueRange.get());
        if (npc.m_20280_(casualty) > rescueRange * rescueRange) return false;
        BlockPos casualtyPos = casualty.m_20183_().m_7949_();
        if (!npc.m_9236_().m_46805_(casualtyPos)) return false;
        rescueTargetId = casualty.m_20148_();
        // Medics hold within 2.8 blocks and others within 4.0. Inside that distance the member
        // stops moving but still returns true, so it does not drift back into formation.
        double holdRange = npc.squadRole() == SquadRole.MEDIC ? 2.8D : 4.0D;
        if (npc.m_20280_(casualty) <= holdRange * holdRange) {
            regroupDestination = null;
            detail = npc.squadRole() == SquadRole.MEDIC
                    ? "standing by critical casualty"
                    : "covering critical casualty";
            return true;
        }
        // A rescue order is counted only when setRegroupDestination registered a new destination,
        // which shows up as a change in regroupOrders.
        int before = regroupOrders;
        setRegroupDestination(npc, casualtyPos,
                npc.squadRole() == SquadRole.MEDIC
                        ? "moving to critical casualty"
                        : "moving to casualty cover");
        if (regroupOrders > before) rescueOrders++;
        return true;
    }

    /**
     * Picks the highest-scoring critical member within rescue range; the
     * observer itself is always considered.
     */
    @Nullable
    private HumanNpcEntity selectCriticalCasualty(HumanNpcEntity observer,
                                                  List<HumanNpcEntity> members) {
        // The range has a floor of 8 blocks; the observer skips the range test and is scored with
        // a distance of 0.
        double rescueRange = Math.max(8.0D, ApocalypseConfig.VALUES.humanSquadRescueRange.get());
        double rescueRangeSqr = rescueRange * rescueRange;
        double threshold = ApocalypseConfig.VALUES.humanSquadRescueCriticalHealthFraction.get();
        HumanNpcEntity best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (HumanNpcEntity member : members) {
            if (member == null || !member.m_6084_()) continue;
            if (member != observer && observer.m_20280_(member) > rescueRangeSqr) continue;
            double healthFraction = member.m_21223_() / Math.max(1.0F, member.m_21233_());
            int bleeding = member.lifecycleController().bleedingSeverity();
            int trauma = member.lifecycleController().traumaLevel();
            // Members that do not pass the critical test are ignored however close they are.
            if (!HumanRescuePolicy.critical(healthFraction, bleeding, trauma, threshold)) continue;
            double score = HumanRescuePolicy.casualtyScore(healthFraction, bleeding, trauma,
                    member == observer ? 0.0D : observer.m_20270_(member));
            if (score > bestScore) { bestScore = score; best = member; }
        }
        return best;
    }

    private static boolean assignedRescuer(HumanNpcEntity npc,
                                           HumanNpcEntity casualty,
                                           List<HumanNpcEntity> members) {
        // Medics compete only against medics, while any other role compares only shotgunners and
        // supports; a member outside its own eligible set can never win.
        if (npc == null || casualty == null || members == null) return false;
        SquadRole role = npc.squadRole();
        HumanNpcEntity best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (HumanNpcEntity member : members) {
            if (member == null || member == casualty || !member.m_6084_()) continue;
            SquadRole candidateRole = member.squadRole();
            boolean eligible = role == SquadRole.MEDIC
                    ? candidateRole == SquadRole.MEDIC
                    : candidateRole == SquadRole.SHOTGUNNER || candidateRole == SquadRole.SUPPORT;
            if (!eligible) continue;
            // Role priority times 100 dominates distance. Priorities 2 and 1 at distances 30 and 5
            // score 170 against 95.
            double score = HumanRescuePolicy.rescuePriority(candidateRole) * 100.0D
                    - member.m_20270_(casualty);
            if (score > bestScore) { bestScore = score; best = member; }
        }
        // True only when this member is itself the top-scoring candidate, so exactly one eligible
        // member moves per casualty.
        return best == npc;
    }

    private void updateRegroup(HumanNpcEntity npc, @Nullable HumanNpcEntity leader) {
        // Controllers that own movement take precedence over regrouping.
        if (npc.allyController().hasCommander()) {
            regroupDestination = null; detail = "ally command owns movement"; return;
        }
        if (npc.medicalController().isBusy()) {
            regroupDestination = null; detail = "medical aid owns movement"; return;
        }
        if (npc.nutritionController().ownsMovement()) {
            regroupDestination = null; detail = "food return owns movement"; return;
        }
        if (npc.fatigueController().ownsMovement() || npc.fatigueController().resting()) {
            regroupDestination = null;
            detail = npc.fatigueController().resting()
                    ? "fatigue rest owns posture"
                    : "fatigue return owns movement";
            return;
        }
        if (npc.equipmentReadinessController().ownsMovement()) {
            regroupDestination = null; detail = "equipment readiness owns movement"; return;
        }
        if (npc.roleBehaviorController().ownsMovement()) {
            regroupDestination = null; detail = "role behavior owns movement"; return;
        }
        // A member with no target or clue goes to the leader's home if loaded, otherwise to the
        // leader's block; if neither is loaded, it falls through to normal regrouping.
        if (leaderRetreatTicks > 0 && leader != null && leader != npc
                && npc.m_5448_() == null && npc.perceptionDestination() == null) {
            BlockPos retreatPoint = leader.routineController().home();
            if (retreatPoint == null || !npc.m_9236_().m_46805_(retreatPoint)) {
                retreatPoint = leader.m_20183_().m_7949_();
            }
            if (npc.m_9236_().m_46805_(retreatPoint)) {
                setRegroupDestination(npc, retreatPoint, "leader retreat regroup");
                return;
            }
        }
        if (leader != null && leader != npc && npc.m_5448_() == null
                && npc.perceptionDestination() == null) {
            BlockPos home = leader.routineController().home();
            HumanRoutineState leaderRoutine = leader.routineController().state();
            // Camp placement applies only when the leader has a home, no camp alarm runs, and the
            // leader has neither a target nor a clue.
            if (home != null && campAlarmTicks <= 0 && leader.m_5448_() == null
                    && leader.perceptionDestination() == null) {
                // While the leader guards, rests or idles, members take camp stations rather than
                // formation slots.
                boolean stationedLeader = leaderRoutine == HumanRoutineState.GUARD
                        || leaderRoutine == HumanRoutineState.REST
                        || leaderRoutine == HumanRoutineState.IDLE;
                if (stationedLeader) {
                    BlockPos station = campStation(npc, home);
                    if (station != null) {
                        setRegroupDestination(npc, station, "camp station");
                        return;
                    }
                }
                // During a leader patrol, a member stays back as camp reserve if fatigue or
                // equipment prefers that, if this is not its patrol shift, or if the camp posture
                // forbids its patrol hash.
                if (leaderRoutine == HumanRoutineState.PATROL
                        && (npc.fatigueController().prefersCampReserve()
                        || npc.equipmentReadinessController().prefersCampReserve()
                        || !HumanCampPolicy.activePatrolShift(npc.squadRole(), npc.m_20148_(),
                        npc.m_9236_().m_46467_())
                        || !HumanCampNeedsPolicy.patrolAllowed(
                        campAssessment.posture(), patrolPressureHash(npc)))) {
                    BlockPos reserve = campStation(npc, home);
                    if (reserve != null) {
                        setRegroupDestination(npc, reserve, "camp reserve shift");
                        return;
                    }
                }
            }
            // Within the cohesion range no move is needed. Beyond the hard range the member heads
            // straight for the leader; in between it takes a formation slot. With cohesion 6 and
            // hard range 24, a distance of 10 gives a formation slot and 30 sends it to the
            // leader.
            double distance = npc.m_20270_(leader);
            double cohesion = ApocalypseConfig.VALUES.humanSquadCohesionRange.get();
            if (distance <= cohesion) {
                regroupDestination = null;
                detail = leaderRoutine == HumanRoutineState.PATROL
                        ? "patrol shift formation"
                        : "in formation";
                return;
            }
            double hardRegroup = ApocalypseConfig.VALUES.humanSquadRegroupRange.get();
            Vec3 desired = distance > hardRegroup ? leader.m_20182_() : formationPoint(npc, leader);
            setRegroupDestination(npc, BlockPos.m_274446_(desired),
                    distance > hardRegroup ? "hard regroup" : "formation regroup");
            return;
        }
        // Reached by the leader, when no leader is loaded, or when the member has a target or a
        // clue.
        regroupDestination = null;
        if (leader == npc) detail = campAlarmTicks > 0 ? "leading camp defense" : "leading";
    }

    /**
     * Hash of this member's id and the current patrol shift, used to decide
     * whether the member may patrol under the camp's posture.
     */
    private long patrolPressureHash(HumanNpcEntity npc) {
        // The shift index changes the hash, so whether a member may patrol is re-decided each
        // shift rather than fixed for its lifetime.
        long shift = HumanCampPolicy.shiftIndex(npc.m_9236_().m_46467_());
        UUID id = npc.m_20148_();
        return id.getMostSignificantBits()
                ^ Long.rotateLeft(id.getLeastSignificantBits(), 19)
                ^ shift * -3372029247567499371L;
    }

    @Nullable
    private BlockPos campStation(HumanNpcEntity npc, BlockPos home) {
        if (!(npc.m_9236_() instanceof ServerLevel level)) return null;
        // The radius comes from the role and the configured patrol radius, then is tightened by
        // the camp posture.
        double radius = HumanCampNeedsPolicy.tightenStationRadius(HumanCampPolicy.stationRadius(
                npc.squadRole(), ApocalypseConfig.VALUES.humanNpcPatrolRadius.get()), campAssessment.posture());
        // Twelve sectors 30 degrees apart; the sector is picked from the UUID and the level's
        // m_46467_() value.
        int sector = HumanCampPolicy.stationSector(npc.m_20148_(), level.m_46467_(), 12);
        double angle = sector * (Math.PI * 2.0D / 12.0D);
        int x = home.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
        int z = home.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
        BlockPos probe = new BlockPos(x, home.m_123342_(), z);
        // An unloaded probe falls back to home itself if that is loaded, otherwise to null.
        if (!level.m_46805_(probe)) return level.m_46805_(home) ? home : null;
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // The surface height is only used when it is within 8 blocks of the
        // camp height; otherwise the camp height is kept.
        int y = Math.abs(surfaceY - home.m_123342_()) <= 8 ? surfaceY : home.m_123342_();
        BlockPos station = new BlockPos(x, y, z);
        // Returns null when the final block is unloaded, so callers fall through to the next
        // regroup rule.
        return level.m_46805_(station) ? station : null;
    }

    private void setRegroupDestination(HumanNpcEntity npc, BlockPos next, String reason) {
        if (next == null) { regroupDestination = null; return; }
        // Within 2.4 blocks the spot counts as reached and the destination is cleared, so no new
        // movement is requested.
        if (next.m_203195_(npc.m_20182_(), 2.4D)) {
            regroupDestination = null;
            detail = reason + " reached";
            return;
        }
        // Only a different destination counts as a new order; refreshing the same spot each pass
        // does not inflate regroupOrders.
        if (!next.equals(regroupDestination)) regroupOrders++;
        regroupDestination = next.m_7949_();
        detail = reason;
    }

    private static Vec3 formationPoint(HumanNpcEntity npc, HumanNpcEntity leader) {
        double spacing = ApocalypseConfig.VALUES.humanSquadFormationSpacing.get();
        // The leader's heading from m_146908_() is flattened to the horizontal plane and
        // normalized; a near-zero vector falls back to +z.
        Vec3 forward = Vec3.m_82498_(0.0F, leader.m_146908_());
        forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        if (forward.m_82556_() < 1.0E-4D) forward = new Vec3(0.0D, 0.0D, 1.0D);
        else forward = forward.m_82541_();
        // The perpendicular (-z, 0, x) gives the sideways axis.
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // Bit 0 of the UUID hash chooses the side and bit 1 stretches the lane to 1.65. A salt of
        // 3 gives side +1 and lane 1.65, so a rifleman sits at 1.98 to the side.
        int salt = Math.floorMod(npc.m_20148_().hashCode(), 4);
        double sideSign = (salt & 1) == 0 ? -1.0D : 1.0D;
        double lane = 1.0D + ((salt >>> 1) & 1) * 0.65D;
        double side;
        double forwardOffset;
        switch (npc.squadRole()) {
            case RIFLEMAN -> { side = sideSign * 1.2D * lane; forwardOffset = -0.25D; }
            case SHOTGUNNER -> { side = sideSign * 0.8D; forwardOffset = 1.25D; }
            case MEDIC -> { side = sideSign * 0.95D; forwardOffset = -1.75D; }
            case MARKSMAN -> { side = sideSign * 1.6D; forwardOffset = -2.2D; }
            case SUPPORT -> { side = sideSign * 1.35D; forwardOffset = -1.35D; }
            case SCAVENGER -> { side = sideSign * 1.1D * lane; forwardOffset = -1.2D; }
            case LEADER -> { side = 0.0D; forwardOffset = 0.0D; }
            default -> { side = sideSign; forwardOffset = -1.0D; }
        }
        // With a spacing of 2, that rifleman ends up 3.96 blocks to the side and 0.5 blocks behind
        // the leader; the leader role's offset is zero.
        return leader.m_20182_()
                .m_82549_(right.m_82490_(side * spacing))
                .m_82549_(forward.m_82490_(forwardOffset * spacing));
    }

    @Nullable
    public BlockPos coordinatedSearchDestination(BlockPos sourceDestination) {
        // Returns the caller's destination unchanged unless the stored plan was built from that
        // same clue.
        if (sourceDestination == null || searchSourceDestination == null
                || !searchSourceDestination.equals(sourceDestination)
                || coordinatedSearchDestination == null) return sourceDestination;
        return coordinatedSearchDestination;
    }

    public HumanSearchCoordinationPolicy.SearchRole coordinatedSearchRole(BlockPos sourceDestination) {
        // Any other clue reports NONE, so a stale plan never assigns a role to a new search.
        return sourceDestination != null && sourceDestination.equals(searchSourceDestination)
                ? searchRole
                : HumanSearchCoordinationPolicy.SearchRole.NONE;
    }

    public int searchHoldTicks(BlockPos sourceDestination) {
        HumanSearchCoordinationPolicy.SearchRole role = coordinatedSearchRole(sourceDestination);
        // The hold time comes from the role and the configured base; NONE is passed for an
        // unmatched clue.
        return HumanSearchCoordinationPolicy.holdTicks(
                role, ApocalypseConfig.VALUES.humanSquadSearchHoldTicks.get()
        );
    }

    public void completeSearch(BlockPos sourceDestination) {
        // Clears the plan only when the finished clue is the one the plan was built from.
        if (sourceDestination == null || !sourceDestination.equals(searchSourceDestination)) return;
        clearSearchCoordination();
    }

    @Nullable public BlockPos regroupDestination() { return regroupDestination; }
    public void reachedRegroupDestination(BlockPos destination) {
        // Only the exact current destination is cleared, so a late arrival report for an older
        // spot cannot cancel a newer order.
        if (destination != null && destination.equals(regroupDestination)) regroupDestination = null;
    }
    public void forceReplan() {
        // The next call re-plans from scratch, with no regroup target or search plan carried over.
        decisionTicks = 0;
        regroupDestination = null;
        clearSearchCoordination();
    }

    /** A fatal member event raises the camp alarm and forces an immediate re-plan. */
    public void onSquadLoss(HumanNpcEntity survivor, BlockPos deathPosition) {
        // A loss keeps the longer of the current and the policy's recovery period, and holds the
        // camp alarm for at least 160 calls.
        recentCampLossTicks = Math.max(recentCampLossTicks,
                HumanCampNeedsPolicy.lossRecoveryTicks());
        campAlarmTicks = Math.max(campAlarmTicks, 160);
        decisionTicks = 0;
        // The death spot becomes the last contact for at least 120 calls only for an idle survivor
        // with a loaded position; the sender is left unchanged.
        if (survivor != null && deathPosition != null && survivor.m_5448_() == null
                && survivor.perceptionDestination() == null
                && survivor.m_9236_().m_46805_(deathPosition)) {
            lastContact = deathPosition.m_7949_();
            contactTicks = Math.max(contactTicks, 120);
        }
        detail = "recovering after squad loss";
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Only loss and logistics state is written; a zero loss clock is omitted and reads back as
        // 0.
        if (recentCampLossTicks > 0) tag.m_128405_("RecentLossTicks", recentCampLossTicks);
        if (logisticsInitialized) {
            tag.m_128379_("LogisticsInitialized", true);
            tag.m_128405_("FoodUnits", pooledFoodUnits);
            tag.m_128405_("WaterUnits", pooledWaterUnits);
            tag.m_128405_("RationTicks", rationTicks);
            tag.m_128405_("LogisticsCrisisTicks", logisticsCrisisTicks);
            tag.m_128405_("RelocationCooldownTicks", relocationCooldownTicks);
            tag.m_128405_("CampRelocations", campRelocations);
        }
        return tag;
    }

    public void load(CompoundTag tag) {
        // Tolerates a null tag and clamps negative stored values to zero; without the initialized
        // flag, all logistics fields load as zero.
        recentCampLossTicks = tag == null ? 0 : Math.max(0, tag.m_128451_("RecentLossTicks"));
        logisticsInitialized = tag != null && tag.m_128471_("LogisticsInitialized");
        pooledFoodUnits = logisticsInitialized ? Math.max(0, tag.m_128451_("FoodUnits")) : 0;
        pooledWaterUnits = logisticsInitialized ? Math.max(0, tag.m_128451_("WaterUnits")) : 0;
        rationTicks = logisticsInitialized ? Math.max(0, tag.m_128451_("RationTicks")) : 0;
        logisticsCrisisTicks = logisticsInitialized
                ? Math.max(0, tag.m_128451_("LogisticsCrisisTicks")) : 0;
        relocationCooldownTicks = logisticsInitialized
                ? Math.max(0, tag.m_128451_("RelocationCooldownTicks")) : 0;
        campRelocations = logisticsInitialized ? Math.max(0, tag.m_128451_("CampRelocations")) : 0;
        // The assessment restarts as stableSolo, and a countdown of 1 makes the first call after
        // loading skip planning and the second call plan.
        campAssessment = HumanCampAssessment.stableSolo();
        decisionTicks = 1;
    }

    /** True while this member is assigned to a rescue. */
    public boolean rescueActive() { return rescueTargetId != null; }
    /** True while a leader retreat order is active. */
    public boolean leaderRetreatActive() { return leaderRetreatTicks > 0; }
    public int leaderRetreatTicks() { return leaderRetreatTicks; }
    public HumanCampAssessment campAssessment() { return campAssessment; }
    /**
     * Posture of the last assessment, which until the first decision pass is the stableSolo
     * default.
     */
    public HumanCampPosture campPosture() { return campAssessment.posture(); }
    public HumanCampSupplyNeed prioritySupplyNeed() { return campAssessment.priorityNeed(); }
    public int recentCampLossTicks() { return recentCampLossTicks; }
    public int campFoodUnits() { return pooledFoodUnits; }
    public int campWaterUnits() { return pooledWaterUnits; }
    public int logisticsCrisisTicks() { return logisticsCrisisTicks; }

    public String debugSummary(HumanNpcEntity npc) {
        // Builds one line of squad, search, contact, camp and rescue state together with the last
        // decision reason.
        UUID squad = npc.squadId(); UUID leader = npc.squadLeaderId();
        return "squad=" + (squad == null ? "none" : shortId(squad))
                + " leader=" + (leader == null ? "none" : shortId(leader))
                + " role=" + npc.squadRole().name().toLowerCase(java.util.Locale.ROOT)
                + " loaded=" + HumanSquadService.loadedCount(npc)
                + " regroup=" + (regroupDestination == null ? "none" : regroupDestination.m_123344_())
                + " search=" + searchRole.name().toLowerCase(java.util.Locale.ROOT) + ":"
                + (coordinatedSearchDestination == null ? "none"
                : coordinatedSearchDestination.m_123344_())
                + "/plans=" + searchPlans + "/aborts=" + searchAborts
                + " contact=" + (lastContact == null ? "none" : lastContact.m_123344_() + "/" + contactTicks + "t")
                + " sent=" + contactsSent
                + " recv=" + contactsReceived
                + " focusOrders=" + focusOrders
                + " regroupOrders=" + regroupOrders
                + " campAlarm=" + campAlarmTicks + "t"
                + " alarmRaised=" + campAlarmsRaised
                + " alarmRecv=" + campAlarmsReceived
                + " campSync=" + sharedCampSyncs
                + " posture=" + campAssessment.posture().name().toLowerCase(java.util.Locale.ROOT)
                + " need=" + campAssessment.priorityNeed().name().toLowerCase(java.util.Locale.ROOT)
                + " wounded=" + campAssessment.wounded() + "/" + campAssessment.members()
                + " food=" + pooledFoodUnits
                + " water=" + pooledWaterUnits
                + " ammo=" + campAssessment.ammoRounds()
                + " criticalAmmo=" + campAssessment.ammoCriticalMembers()
                + " crisis=" + logisticsCrisisTicks + "t"
                + " relocations=" + campRelocations
                + " rescue=" + (rescueTargetId == null ? "none" : shortId(rescueTargetId))
                + " rescueOrders=" + rescueOrders
                + " leaderRetreat=" + leaderRetreatTicks + "t/orders=" + leaderRetreatOrders
                + " recentLoss=" + recentCampLossTicks + "t"
                + " needScans=" + campNeedScans
                + " detail=" + detail;
    }

    /**
     * Shortens a UUID to the first eight characters of its string form for debug output.
     */
    private static String shortId(UUID id) { String value = id.toString(); return value.substring(0, Math.min(8, value.length())); }
}
