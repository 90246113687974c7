/*
 * Runs one NPC's medical behaviour as a per-tick state machine. tick counts down its timers, then
 * continues the active job, starts self-treatment, or (for medics and emergency-aid temperaments)
 * scans nearby humans for the best patient. A job is the pair patientId and treatment. While a job
 * is set, continueTreatment walks the doctor into treatment position, counts treatmentTicks down,
 * then takes one supply item and applies it. A job ends through cancel or the completion path,
 * which both clear it, and a completion or penalised cancel sets a cooldown that holds off new
 * jobs. Patients that could not be reached go into blockedPatients so that scans skip them.
 */
package com.obvalor.zombieapocalypse.human.medical;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.camp.HumanCampSupplyNeed;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.inventory.HumanInventory;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;
import com.obvalor.zombieapocalypse.human.social.HumanSpeechEvent;
import com.obvalor.zombieapocalypse.human.social.HumanTemperamentPolicy;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class HumanMedicalController {
    /**
     * The three job kinds; each maps to one item in findSupply, one apply call and one aid score.
     */
    private enum Treatment { GAUZE, BANDAGE, MEDKIT }

    /**
     * Set together with treatment by begin and cleared together by clearActive; isBusy needs both
     * to be non-null.
     */
    @Nullable private UUID patientId;
    @Nullable private Treatment treatment;
    /**
     * When true the patient is the doctor itself, which skips the approach phase and never adds to
     * the blocked-patient list.
     */
    private boolean selfTreatment;
    /**
     * Counts down only while the doctor is in treatment position; the job completes on the tick it
     * reaches zero.
     */
    private int treatmentTicks;
    /**
     * Blocks any new job while positive; set after a completion or a penalised cancel and not
     * reset by clearActive.
     */
    private int cooldownTicks;
    /**
     * Delay before the next patient scan; it includes a per-entity offset so that nearby NPCs scan
     * on different ticks.
     */
    private int scanTicks;
    /**
     * Total ticks spent out of treatment position in the current job; unlike stuckTicks it is not
     * reset by progress.
     */
    private int approachTicks;
    private int supplyRequestCooldownTicks;
    private int supplyRequests;
    private int treatmentsCompleted;
    private int suppliesConsumed;
    /**
     * Ticked on every call to tick and filled by rememberBlockedPatient; selectPatient skips any
     * UUID it contains.
     */
    private final MedicalPatientBackoff blockedPatients = new MedicalPatientBackoff();
    /**
     * Out-of-position ticks since the last progress; reaching 60 also allows a new navigation
     * request.
     */
    private int stuckTicks;
    private int navigationRetryTicks;
    /**
     * Consecutive rejected navigation requests; reset by an accepted request or by progress.
     */
    private int failedNavigationRequests;
    /**
     * Distance at the last tick that counted as progress, so several small moves can add up to the
     * 0.35 threshold.
     */
    private double lastProgressDistance;
    private String detail = "idle";

    /**
     * Returns true on a tick that starts a job or keeps one running, and false when idle, blocked,
     * cancelled or just completed. Timers are decremented before any early return, so they keep
     * running while the feature is disabled or the NPC is in danger.
     */
    public boolean tick(HumanNpcEntity npc) {
        if (cooldownTicks > 0) cooldownTicks--;
        if (scanTicks > 0) scanTicks--;
        if (supplyRequestCooldownTicks > 0) supplyRequestCooldownTicks--;
        blockedPatients.tick();
        if (navigationRetryTicks > 0) navigationRetryTicks--;
        // While disabled this calls cancel on every tick; with no job active it only rewrites
        // detail.
        if (!enabled() || !npc.m_6084_()) {
            cancel(npc, "disabled", false);
            return false;
        }
        // Danger cancels with a penalty only if a job is active; with no job it just skips this
        // tick's work.
        if (immediateDanger(npc)) {
            if (isBusy()) cancel(npc, "combat interrupted treatment", true);
            return false;
        }
        // An active job takes priority over the cooldown, self-treatment and scanning.
        if (isBusy()) return continueTreatment(npc);
        if (cooldownTicks > 0) return false;
        // Self-treatment is tried before aid to others; if no supply fits, a medic still goes on
        // to scan.
        if (ApocalypseConfig.VALUES.humanNpcSelfTreatmentEnabled.get() && shouldSelfTreat(npc)) {
            Treatment possible = chooseTreatment(npc, npc, false);
            if (possible != null) {
                begin(npc, npc, possible, true);
                return true;
            }
        }
        boolean dedicatedDoctor = npc.squadRole() == SquadRole.MEDIC;
        // Supply requests run before the scan-timer check, so they are tried on every eligible
        // tick.
        if (dedicatedDoctor) tickCampSupplyRequest(npc);
        // A non-medic takes part only if its temperament offers emergency aid; that limits it to
        // bleeding squad mates and rules out medkits.
        boolean emergencyOnly = !dedicatedDoctor
                && HumanTemperamentPolicy.offersEmergencySquadAid(npc.temperament());
        // Reads as (neither role applies) or (scan timer still running).
        if (!dedicatedDoctor && !emergencyOnly || scanTicks > 0) return false;
        // The interval is at least 5 ticks before the emergency multiplier is applied.
        int interval = Math.max(5, ApocalypseConfig.VALUES.humanNpcMedicalScanIntervalTicks.get());
        if (emergencyOnly) interval *= HumanTemperamentPolicy.emergencyAidScanMultiplier();
        if (!HumanAiPerformanceManager.allowScheduled(npc, HumanAiPerformanceManager.WorkType.SQUAD, interval)) return false;
        // Adds a stagger of floorMod(m_19879_(), interval / 2 + 1); e.g. interval 20 and value 37
        // give 37 mod 11 = 4, so the next scan is 24 ticks away. It is set before the search, so a
        // failed scan also waits.
        scanTicks = interval + Math.floorMod(npc.m_19879_(), Math.max(1, interval / 2 + 1));
        HumanNpcEntity patient = selectPatient(npc, emergencyOnly);
        if (patient == null) {
            if (npc.m_9236_() instanceof net.minecraft.server.level.ServerLevel diagnostic)
                ZaTrace.event(diagnostic, ZaTrace.Area.MEDIC, "no_eligible_patient", npc.m_20183_());
            return false;
        }
        // Called again for the chosen patient; selectPatient already skipped any candidate for
        // which it returned null.
        Treatment possible = chooseTreatment(npc, patient, emergencyOnly);
        if (possible == null) {
            if (npc.m_9236_() instanceof net.minecraft.server.level.ServerLevel diagnostic)
                ZaTrace.event(diagnostic, ZaTrace.Area.MEDIC, "patient_no_usable_supply", npc.m_20183_());
            return false;
        }
        begin(npc, patient, possible, false);
        return true;
    }

    /**
     * Danger means a live m_5448_ target whose m_20280_ value is within 64 (8 squared), or within
     * 324 (18 squared) when m_142582_ also holds.
     */
    private static boolean immediateDanger(HumanNpcEntity npc) {
        LivingEntity target = npc.m_5448_();
        if (target == null || !target.m_6084_()) return false;
        double distanceSq = npc.m_20280_(target);
        return distanceSq <= 64.0D || distanceSq <= 324.0D && npc.m_142582_(target);
    }

    /**
     * Both the config switch and the game rule must allow medicine.
     */
    private static boolean enabled() {
        return ApocalypseConfig.VALUES.humanNpcMedicalAiEnabled.get()
                && ApocalypseGameRules.injuriesMedicineEnabled();
    }

    /**
     * A stage id of 2 or higher forces self-treatment; otherwise HumanMedicalPolicy decides from
     * bleeding, trauma, health fraction and whether perceptionDestination is set.
     */
    private boolean shouldSelfTreat(HumanNpcEntity npc) {
        double health = healthFraction(npc);
        boolean knownThreat = npc.perceptionDestination() != null;
        return npc.lifecycleController().stage().id() >= 2 || HumanMedicalPolicy.maySelfTreat(
                npc.lifecycleController().bleedingSeverity(),
                npc.lifecycleController().traumaLevel(),
                health,
                false,
                knownThreat);
    }

    /**
     * Resets every approach counter so a new job never inherits stall or failure counts;
     * lastProgressDistance starts at the current distance, so progress is measured from here.
     */
    private void begin(HumanNpcEntity doctor, HumanNpcEntity patient, Treatment chosen,
                        boolean self) {
        if (doctor.m_9236_() instanceof net.minecraft.server.level.ServerLevel diagnostic)
            ZaTrace.event(diagnostic, ZaTrace.Area.MEDIC, self ? "self_treatment_started" : "aid_started", doctor.m_20183_());
        patientId = patient.m_20148_();
        treatment = chosen;
        selfTreatment = self;
        // At least 8 ticks, whatever the config says.
        treatmentTicks = Math.max(8, ApocalypseConfig.VALUES.humanNpcMedicalTreatmentTicks.get());
        approachTicks = 0;
        stuckTicks = 0;
        navigationRetryTicks = 0;
        failedNavigationRequests = 0;
        lastProgressDistance = doctor.m_20270_(patient);
        detail = self
                ? "starting self " + chosen.name().toLowerCase(Locale.ROOT)
                : "responding to " + shortName(patient) + " with "
                        + chosen.name().toLowerCase(Locale.ROOT);
        // Self-treatment stops navigation at once because continueTreatment skips the approach
        // branch for it.
        if (self) {
            doctor.m_21573_().m_26573_();
            doctor.m_6858_(false);
        }
    }

    /**
     * On each tick it rechecks, in order, that the patient resolves and may be aided, still needs
     * the treatment, and that the doctor still holds a supply. It then handles the approach and
     * finally the countdown. Only the patient-unavailable case marks a non-self patient as
     * blocked.
     */
    private boolean continueTreatment(HumanNpcEntity doctor) {
        HumanNpcEntity patient = resolvePatient(doctor);
        if (patient == null || !patient.m_6084_() || !canAid(doctor, patient, selfTreatment)) {
            if (!selfTreatment) rememberBlockedPatient(patientId);
            cancel(doctor, "patient unavailable", true);
            return false;
        }
        // Stopping because the need has gone carries no cooldown penalty.
        if (!stillNeeds(patient, treatment)) {
            cancel(doctor, "treatment no longer useful", false);
            return false;
        }
        if (findSupply(doctor, treatment) < 0) {
            cancel(doctor, "treatment supply exhausted", true);
            return false;
        }
        if (!selfTreatment) {
            // Non-medics use the enlarged emergency range here as well, matching selectPatient.
            double range = ApocalypseConfig.VALUES.humanNpcMedicAidRange.get();
            if (doctor.squadRole() != SquadRole.MEDIC) range *= HumanTemperamentPolicy.emergencyAidRangeMultiplier();
            if (doctor.m_20280_(patient) > range * range) {
                cancel(doctor, "patient left aid range", true);
                return false;
            }
            double treatmentRange = ApocalypseConfig.VALUES.humanNpcMedicTreatmentDistance.get();
            // Treatment needs both the treatment distance and m_142582_; failing either keeps the
            // doctor in the approach branch.
            boolean line = doctor.m_20280_(patient) <= treatmentRange * treatmentRange
                    && doctor.m_142582_(patient);
            if (!line) {
                approachTicks++;
                double currentDistance = doctor.m_20270_(patient);
                // Progress resets the stall and navigation-failure counts but not approachTicks.
                if (HumanMedicalApproachPolicy.madeProgress(lastProgressDistance, currentDistance)) {
                    lastProgressDistance = currentDistance;
                    stuckTicks = 0;
                    failedNavigationRequests = 0;
                } else stuckTicks++;
                doctor.m_21563_().m_24960_(patient, 30.0F, 30.0F);
                // Checked after this tick is counted, so e.g. the 160th stalled tick aborts; the
                // patient is blocked so the next scan picks someone else.
                if (HumanMedicalApproachPolicy.shouldAbort(approachTicks, stuckTicks,
                        failedNavigationRequests)) {
                    rememberBlockedPatient(patient.m_20148_());
                    if (doctor.m_9236_() instanceof net.minecraft.server.level.ServerLevel diagnostic)
                        ZaTrace.event(diagnostic, ZaTrace.Area.MEDIC,
                                failedNavigationRequests >= HumanMedicalApproachPolicy.MAX_FAILED_NAVIGATION_REQUESTS
                                        ? "patient_path_not_found" : "patient_approach_stalled", doctor.m_20183_());
                    cancel(doctor, "could not reach patient", true);
                    return false;
                }
                // A new path is requested at most every 16 ticks, and only when navigation reports
                // m_26571_ or the doctor has stalled for 60 ticks, subject to the performance
                // budget.
                if (navigationRetryTicks == 0
                        && (doctor.m_21573_().m_26571_() || stuckTicks >= 60)
                        && HumanAiPerformanceManager.allowPath(doctor, 8)) {
                    boolean accepted = doctor.m_21573_().m_5624_(
                            patient, ApocalypseConfig.VALUES.humanNpcMedicalMoveSpeed.get());
                    // Four rejections in a row trip the navigation limit in shouldAbort on a later
                    // tick.
                    if (!accepted) failedNavigationRequests++; else failedNavigationRequests = 0;
                    navigationRetryTicks = HumanMedicalApproachPolicy.NAVIGATION_RETRY_TICKS;
                }
                detail = "approaching " + shortName(patient) + " "
                        + String.format(Locale.ROOT, "%.1fm", currentDistance)
                        + " stalled=" + stuckTicks + "t";
                return true;
            }
            // Being in position clears the stall count; approachTicks keeps its total.
            stuckTicks = 0;
        }
        // Stops movement on each treatment tick so the doctor holds position while the countdown
        // runs.
        doctor.m_21573_().m_26573_();
        doctor.m_6858_(false);
        doctor.m_21563_().m_24960_(patient, 30.0F, 30.0F);
        // With the minimum of 8 ticks, the item is used on the eighth in-position tick.
        treatmentTicks--;
        detail = (selfTreatment ? "self treating" : "treating " + shortName(patient)) + ' '
                + treatment.name().toLowerCase(Locale.ROOT) + ' ' + treatmentTicks + "t";
        if (treatmentTicks > 0) return true;
        // The slot is searched again because the inventory may have changed during the countdown.
        int supplySlot = findSupply(doctor, treatment);
        if (supplySlot < 0) {
            cancel(doctor, "supply vanished", true);
            return false;
        }
        // Called with true and only checked for emptiness, so the patient is not changed when no
        // item can be taken; the item is taken with false only after apply succeeds.
        net.minecraft.world.item.ItemStack simulated = doctor.survivorInventory()
                .extractItem(supplySlot, 1, true);
        if (simulated.m_41619_()) {
            cancel(doctor, "supply unavailable", true);
            return false;
        }
        boolean applied = apply(patient, treatment);
        // When apply returns false no item is spent and no cooldown penalty applies.
        if (!applied) { cancel(doctor, "treatment no longer needed", false); return false; }
        doctor.survivorInventory().extractItem(supplySlot, 1, false);
        doctor.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        if (!selfTreatment) {
            // The aid score given to the patient's social memory grows with the item used;
            // self-treatment records nothing.
            int score = switch (treatment) {
                case GAUZE -> 2;
                case BANDAGE -> 4;
                case MEDKIT -> 7;
            };
            patient.socialMemoryController().rememberAid(patient, doctor, score);
        }
        if (doctor.m_9236_() instanceof net.minecraft.server.level.ServerLevel diagnostic)
            ZaTrace.event(diagnostic, ZaTrace.Area.MEDIC, selfTreatment ? "self_treatment_completed" : "aid_completed", doctor.m_20183_());
        treatmentsCompleted++; suppliesConsumed++;
        doctor.socialController().say(doctor, selfTreatment
                ? HumanSpeechEvent.SELF_TREATMENT : HumanSpeechEvent.MEDIC_AID, false);
        // The cooldown after completion is at least 20 ticks.
        cooldownTicks = Math.max(20, ApocalypseConfig.VALUES.humanNpcMedicalCooldownTicks.get());
        detail = (selfTreatment ? "completed self " : "treated " + shortName(patient) + " with ")
                + treatment.name().toLowerCase(Locale.ROOT);
        // Completion counters, cooldown and detail survive clearActive.
        clearActive();
        // Returns false on completion, so tick reports no activity on the finishing tick.
        return false;
    }

    /**
     * Runs only for a medic in a squad with no current m_5448_ target. A spoken request waits 900
     * ticks before the next one; if say returns false it retries after 160.
     */
    private void tickCampSupplyRequest(HumanNpcEntity medic) {
        if (!medic.inSquad() || supplyRequestCooldownTicks > 0 || medic.m_5448_() != null) return;
        HumanCampSupplyNeed need = medic.squadController().prioritySupplyNeed();
        if (need == null || need == HumanCampSupplyNeed.NONE) return;
        if (medic.socialController().say(medic, HumanSpeechEvent.MEDIC_SUPPLIES_LOW, false)) {
            supplyRequestCooldownTicks = 900;
            supplyRequests++;
            detail = "requesting camp supply " + need.name().toLowerCase(Locale.ROOT);
        } else supplyRequestCooldownTicks = 160;
    }

    @Nullable
    private HumanNpcEntity selectPatient(HumanNpcEntity medic, boolean emergencyOnly) {
        // Only a ServerLevel can be searched, so elsewhere no patient is found.
        if (!(medic.m_9236_() instanceof ServerLevel serverLevel)) return null;
        double range = ApocalypseConfig.VALUES.humanNpcMedicAidRange.get();
        if (emergencyOnly) range *= HumanTemperamentPolicy.emergencyAidRangeMultiplier();
        // The box grows by range horizontally but by at most 8 vertically; e.g. range 24 gives 24,
        // 8, 24.
        AABB box = medic.m_20191_().m_82377_(range, Math.min(8.0D, range), range);
        HumanNpcEntity best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (HumanNpcEntity other : serverLevel.m_6443_(HumanNpcEntity.class, box,
                other -> other != medic && other.m_6084_())) {
            // A candidate is dropped if it is blocked or not aidable, or, in emergency mode, if it
            // is outside the squad or bleeding below the emergency minimum.
            if (temporarilyBlocked(other.m_20148_())
                    || !canAid(medic, other, false)
                    || emergencyOnly && (!medic.inSameSquad(other)
                    || other.lifecycleController().bleedingSeverity()
                    < HumanTemperamentPolicy.emergencyAidMinimumBleeding())) continue;
            // Only patients for whom the doctor holds a usable supply are scored.
            Treatment possible = chooseTreatment(medic, other, emergencyOnly);
            if (possible == null) continue;
            double distance = medic.m_20270_(other);
            double score = HumanMedicalPolicy.patientScore(
                    other.lifecycleController().bleedingSeverity(),
                    other.lifecycleController().traumaLevel(),
                    healthFraction(other), distance, medic.inSameSquad(other),
                    other.lifecycleController().stage().id());
            // The strict comparison keeps the first candidate when scores are equal.
            if (score > bestScore) { bestScore = score; best = other; }
        }
        return best;
    }

    private boolean temporarilyBlocked(java.util.UUID candidateId) {
        return blockedPatients.contains(candidateId);
    }

    private void rememberBlockedPatient(@Nullable java.util.UUID candidateId) {
        blockedPatients.remember(candidateId);
    }

    /**
     * Self mode accepts only the doctor itself. For others, hostility is checked in both
     * directions and reported to ZaTrace. The final decision goes to HumanMedicalPolicy with the
     * medic flag, the hostility result, and whether the two share a squad, a faction id or
     * friendly standing.
     */
    private static boolean canAid(HumanNpcEntity doctor,
                                   HumanNpcEntity patient,
                                   boolean self) {
        // The patient must pass m_6084_ and share the doctor's m_9236_.
        if (doctor == null || patient == null || !patient.m_6084_()
                || patient.m_9236_() != doctor.m_9236_()) return false;
        if (self) return doctor == patient;
        if (doctor == patient) return false;
        boolean hostile = HumanFactionService.hostile(doctor, patient)
                || HumanFactionService.hostile(patient, doctor);
        if (hostile && doctor.m_9236_() instanceof net.minecraft.server.level.ServerLevel diagnostic)
            ZaTrace.event(diagnostic, ZaTrace.Area.MEDIC, "patient_hostile_faction", patient.m_20183_());
        boolean establishedAlly = doctor.inSameSquad(patient)
                || doctor.factionId().equals(patient.factionId())
                || HumanFactionService.friendly(doctor, patient);
        return HumanMedicalPolicy.canTreatNonHostile(
                doctor.squadRole() == SquadRole.MEDIC, hostile, establishedAlly);
    }

    /**
     * Bleeding that needs a bandage prefers BANDAGE, then GAUZE; if neither is carried, the medkit
     * check still runs. Emergency aid never picks MEDKIT, so an emergency helper carrying only
     * medkits gets null.
     */
    @Nullable
    private static Treatment chooseTreatment(HumanNpcEntity doctor,
                                              HumanNpcEntity patient,
                                              boolean emergencyOnly) {
        int bleeding = patient.lifecycleController().bleedingSeverity();
        int trauma = patient.lifecycleController().traumaLevel();
        double health = healthFraction(patient);
        if (HumanMedicalPolicy.needsBandage(bleeding)) {
            if (findSupply(doctor, Treatment.BANDAGE) >= 0) return Treatment.BANDAGE;
            if (findSupply(doctor, Treatment.GAUZE) >= 0) return Treatment.GAUZE;
        }
        if (!emergencyOnly && HumanMedicalPolicy.needsMedkit(
                bleeding, trauma, health, patient.lifecycleController().stage().id() >= 2)
                && findSupply(doctor, Treatment.MEDKIT) >= 0) return Treatment.MEDKIT;
        return null;
    }

    /**
     * Bandage and gauze stop mattering once bleeding is 0. A medkit stays useful for trauma, for
     * stage 2 or higher, or while m_21223_ is more than 0.05 below m_21233_.
     */
    private static boolean stillNeeds(HumanNpcEntity patient, Treatment selected) {
        if (patient == null || selected == null) return false;
        return switch (selected) {
            case GAUZE, BANDAGE -> patient.lifecycleController().bleedingSeverity() > 0;
            case MEDKIT -> patient.lifecycleController().bleedingSeverity() > 0
                    || patient.lifecycleController().traumaLevel() > 0
                    || patient.m_21223_() < patient.m_21233_() - 0.05F
                    || patient.lifecycleController().stage().id() >= 2;
        };
    }

    /**
     * The result decides whether an item is spent; false leaves the inventory untouched.
     */
    private static boolean apply(HumanNpcEntity patient, Treatment selected) {
        return switch (selected) {
            case GAUZE -> patient.lifecycleController().applyGauze();
            case BANDAGE -> patient.lifecycleController().applyBandage();
            case MEDKIT -> patient.lifecycleController().applyMedkit(patient);
        };
    }

    /**
     * Returns the first matching slot index, or -1 when none matches; callers test for a value
     * below 0.
     */
    private static int findSupply(HumanNpcEntity npc, Treatment selected) {
        if (npc == null || selected == null) return -1;
        net.minecraft.world.item.Item expected = switch (selected) {
            case GAUZE -> ModItems.MEDICAL_GAUZE.get();
            case BANDAGE -> ModItems.BANDAGE.get();
            case MEDKIT -> ModItems.MEDKIT.get();
        };
        HumanInventory inventory = npc.survivorInventory();
        // Searches slots 1 through 15; slot 0 is skipped.
        for (int slot = HumanInventory.AMMO_START; slot <= HumanInventory.UTILITY_END; slot++) {
            net.minecraft.world.item.ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.m_41619_() && stack.m_150930_(expected)) return slot;
        }
        return -1;
    }

    /**
     * A patient UUID equal to the doctor's returns the doctor without a lookup. Otherwise a failed
     * lookup or an entity that is not a HumanNpcEntity gives null, which continueTreatment treats
     * as unavailable.
     */
    @Nullable
    private HumanNpcEntity resolvePatient(HumanNpcEntity doctor) {
        if (patientId == null) return null;
        if (patientId.equals(doctor.m_20148_())) return doctor;
        if (!(doctor.m_9236_() instanceof ServerLevel serverLevel)) return null;
        var entity = serverLevel.m_8791_(patientId);
        return entity instanceof HumanNpcEntity npc ? npc : null;
    }

    /**
     * With no active job only detail changes. Otherwise it stops navigation, may raise the
     * cooldown, emits a ZaTrace event named from the reason with spaces turned into underscores,
     * and clears the job.
     */
    private void cancel(HumanNpcEntity npc, String reason, boolean penalty) {
        if (!isBusy()) { detail = reason; return; }
        npc.m_21573_().m_26573_();
        if (penalty) {
            // A penalty keeps any longer cooldown already set; e.g. config 90 gives max(20, 30) =
            // 30, and config 30 gives 20.
            cooldownTicks = Math.max(cooldownTicks, Math.max(20,
                    ApocalypseConfig.VALUES.humanNpcMedicalCooldownTicks.get() / 3));
        }
        if (npc.m_9236_() instanceof net.minecraft.server.level.ServerLevel diagnostic
                && ZaTrace.active(diagnostic))
            ZaTrace.event(diagnostic, ZaTrace.Area.MEDIC,
                    "cancel_" + reason.replace(' ', '_'), npc.m_20183_());
        detail = reason;
        clearActive();
    }

    /**
     * Clears only job state; cooldowns, the scan timer, blocked patients and statistics remain.
     */
    private void clearActive() {
        patientId = null; treatment = null; selfTreatment = false; treatmentTicks = 0;
        approachTicks = 0; stuckTicks = 0; navigationRetryTicks = 0;
        failedNavigationRequests = 0; lastProgressDistance = 0.0D;
    }

    private static double healthFraction(HumanNpcEntity npc) {
        // A divisor of at least 1 avoids division by zero; e.g. 10 of 20 gives 0.5 before clamp01.
        return HumanMedicalPolicy.clamp01(npc.m_21223_() / Math.max(1.0F, npc.m_21233_()));
    }

    /**
     * Falls back to the first 8 characters of the UUID string when m_7770_ is null.
     */
    private static String shortName(HumanNpcEntity npc) {
        if (npc.m_7770_() != null) return npc.m_7770_().getString();
        String value = npc.m_20148_().toString();
        return value.substring(0, Math.min(8, value.length()));
    }

    private int activeBlockedPatients() { return blockedPatients.size(); }
    public boolean isBusy() { return patientId != null && treatment != null; }

    /**
     * A UUID string is always 36 characters long, so substring(0, 8) stays in range.
     */
    public String debugSummary() {
        return "busy=" + isBusy() + " patient="
                + (patientId == null ? "none" : patientId.toString().substring(0, 8))
                + " treatment=" + (treatment == null ? "none" : treatment.name().toLowerCase(Locale.ROOT))
                + " treatmentTicks=" + treatmentTicks + " cooldown=" + cooldownTicks
                + " completed=" + treatmentsCompleted + " consumed=" + suppliesConsumed
                + " supplyRequests=" + supplyRequests + " approach=" + approachTicks
                + " stalled=" + stuckTicks + " blockedPatients=" + activeBlockedPatients()
                + " detail=" + detail;
    }
}
