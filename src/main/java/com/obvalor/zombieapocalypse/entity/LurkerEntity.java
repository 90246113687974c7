/*
 * Implements a zombie-derived infected mob that spends most of its life dormant and is woken by
 * nearby players, noises, visual stimuli or damage. While dormant, alertTo, acceptVisualStimulus
 * and alertToNoise do not move it: they store a pending alert position and turn it toward the cue
 * through enterDormantAlert. m_8107_ polls for participating players on a cadence, then holds it
 * still through a WAKE_TICKS waking window, then runs a short ambush burst and replays any pending
 * alert through super.alertTo. The dormant flag, wake and alert start ticks, and alert yaw sit in
 * SynchedEntityData, while deadlines use level time from m_46467_ and are saved as remaining
 * durations. The multiplier overrides vary only by dormancy, visualVariant or noise source.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.entity.ai.InfectedPerformanceManager;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.visual.VisualStimulus;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class LurkerEntity extends AbstractInfected {
    /**
     * Length of the waking window counted from DATA_WAKE_START against f_19797_. While isWaking is
     * true, navigation, custom goals and combat spacing are all blocked.
     */
    public static final int WAKE_TICKS = 26;
    /**
     * The two start accessors hold f_19797_ values, so ages come from subtraction.
     * DATA_ALERT_START defaults to -1000, which puts the alert start far in the past.
     */
    private static final EntityDataAccessor<Boolean> DATA_DORMANT =
        SynchedEntityData.m_135353_(LurkerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_WAKE_START =
        SynchedEntityData.m_135353_(LurkerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_ALERTED =
        SynchedEntityData.m_135353_(LurkerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_ALERT_START =
        SynchedEntityData.m_135353_(LurkerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_ALERT_YAW =
        SynchedEntityData.m_135353_(LurkerEntity.class, EntityDataSerializers.f_135029_);

    /**
     * pendingAlertTicks counts down on every update, even while dormant, so an alert that expires
     * before waking is never replayed.
     */
    @Nullable private BlockPos pendingAlert;
    private int pendingAlertTicks;
    /**
     * The block where dormancy began; isGoodHide checks it instead of the current position, so
     * drifting does not change the hide verdict.
     */
    @Nullable private BlockPos dormantAnchor;
    /**
     * Both deadlines are absolute m_46467_ values; m_7380_ converts them to remaining durations.
     */
    private long hideCommitmentUntil;
    private long alertUntil;
    /**
     * Ranges from 0 to 8. Noise raises it, and it decays by one whenever customAiDue(80) passes.
     */
    private int dormantSuspicion;
    /**
     * Set to 60 only when wakeUp has a live stimulus. It counts down only once the waking window
     * is over.
     */
    private int ambushBurstTicks;

    public LurkerEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 7;
    }

    /**
     * Starts from Zombie's builder and overrides five attribute values.
     */
    public static AttributeSupplier.Builder attributes() {
        return Zombie.m_34328_()
            .m_22268_(Attributes.f_22276_, 21.0)
            .m_22268_(Attributes.f_22279_, 0.20)
            .m_22268_(Attributes.f_22281_, 4.5)
            .m_22268_(Attributes.f_22287_, 0.0)
            .m_22268_(Attributes.f_22277_, 34.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_DORMANT, true);
        f_19804_.m_135372_(DATA_WAKE_START, 0);
        f_19804_.m_135372_(DATA_ALERTED, false);
        f_19804_.m_135372_(DATA_ALERT_START, -1000);
        f_19804_.m_135372_(DATA_ALERT_YAW, 0F);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(
        ServerLevelAccessor level,
        DifficultyInstance difficulty,
        MobSpawnType reason,
        @Nullable SpawnGroupData spawnData,
        @Nullable CompoundTag dataTag
    ) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        // Any spawn reason other than CONVERSION starts dormant. setDormant(true) then records the
        // anchor and a fresh hide commitment.
        setDormant(reason != MobSpawnType.CONVERSION);
        return result;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Everything below runs only when the level's f_46443_ flag is false.
        if (m_9236_().f_46443_) return;
        if (pendingAlertTicks > 0) pendingAlertTicks--;
        long now = m_9236_().m_46467_();
        // Expires a dormant alert once level time passes alertUntil. clearDormantAlert keeps a
        // pending alert that still has ticks left.
        if (isAlerted() && now >= alertUntil) clearDormantAlert();
        if (dormantSuspicion > 0 && customAiDue(80)) dormantSuspicion--;

        // Dormant branch: stops navigation, drops the target through super (bypassing the
        // override's guard) and keeps only 8% of horizontal motion, so it stays put.
        if (isDormant()) {
            m_21573_().m_26573_();
            super.m_6710_(null);
            m_21561_(false);
            m_6858_(false);
            Vec3 m = m_20184_();
            m_20334_(m.f_82479_ * 0.08, m.f_82480_, m.f_82481_ * 0.08);
            // Alerted lurkers check for players more often, every 6 ticks instead of 10, as far as
            // customAiDue reports.
            int baseCadence = isAlerted() ? 6 : 10;
            if (!customAiDue(baseCadence) || !(m_9236_() instanceof ServerLevel serverLevel)) return;
            double wakeDistance = ApocalypseConfig.VALUES.lurkerWakeDistance.get();
            // Example: with a wake distance of 10, awareness is 15.5 while alerted and 10
            // otherwise.
            double awareness = isAlerted() ? wakeDistance * 1.55 : wakeDistance;
            Player nearest = InfectedPerformanceManager.nearestPlayer(serverLevel, this, awareness);
            if (nearest == null || !PlayerApocalypseRules.participates(nearest)) return;
            double d = m_20280_(nearest);
            double closeDistance = Math.min(2.75, wakeDistance);
            // d is compared with squared radii. With a wake distance of 10, a player within 2.75
            // wakes it even unseen, a visible player within 10 wakes it, and an alerted lurker
            // also wakes for a visible player within 15.5.
            boolean veryClose = d <= closeDistance * closeDistance;
            boolean visibleInWakeBand = d <= wakeDistance * wakeDistance && m_142582_(nearest);
            boolean alertedVisible = isAlerted() && d <= awareness * awareness && m_142582_(nearest);
            if (veryClose || visibleInWakeBand || alertedVisible) wakeUp(nearest);
            else if (isAlerted()) orientDormantAlert(nearest.m_20183_());
            return;
        }

        // The waking branch returns before the ambush and pending-alert code, so both wait until
        // the window ends.
        if (isWaking()) {
            m_21573_().m_26573_();
            m_6858_(false);
            Vec3 m = m_20184_();
            m_20334_(m.f_82479_ * 0.18, m.f_82480_, m.f_82481_ * 0.18);
            return;
        }

        if (ambushBurstTicks > 0) {
            ambushBurstTicks--;
            LivingEntity target = m_5448_();
            if (target != null && target.m_6084_() && !isBallisticallyStaggered()) {
                m_6858_(true);
                // Every 8 ticks, it re-paths toward the target only if the target is more than 2
                // blocks away (squared distance 4).
                if (ambushBurstTicks % 8 == 0 && m_20280_(target) > 4.0) m_21573_().m_5624_(target, 1.0);
            }
            if (ambushBurstTicks == 0) m_6858_(false);
        }
        // Replays the alert heard while dormant, but only once no target has been picked, so an
        // ambush target takes priority.
        if (pendingAlert != null && pendingAlertTicks > 0 && m_5448_() == null) {
            super.alertTo(pendingAlert, pendingAlertTicks);
            pendingAlert = null;
            pendingAlertTicks = 0;
        }
    }

    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Refuses new targets while dormant. Clearing with null still passes through.
        if (isDormant() && target != null) return;
        super.m_6710_(target);
    }

    @Override
    public void alertTo(BlockPos position, int durationTicks) {
        if (isDormant()) {
            pendingAlert = position.m_7949_();
            // Keeps the longer of the existing and new pending durations. The dormant alert lasts
            // at least lurkerAlertSeconds, so 100 ticks with a 15-second setting becomes 300.
            pendingAlertTicks = Math.max(pendingAlertTicks, durationTicks);
            enterDormantAlert(position, Math.max(durationTicks, ApocalypseConfig.VALUES.lurkerAlertSeconds.get() * 20));
            return;
        }
        super.alertTo(position, durationTicks);
    }

    @Override
    public boolean acceptVisualStimulus(VisualStimulus stimulus, @Nullable LivingEntity visibleTarget) {
        // Any stimulus alerts a dormant lurker and returns true, but never wakes it by itself.
        if (isDormant()) {
            alertTo(
                stimulus.position(),
                Math.max(stimulus.memoryTicks(), ApocalypseConfig.VALUES.lurkerAlertSeconds.get() * 20)
            );
            return true;
        }
        return super.acceptVisualStimulus(stimulus, visibleTarget);
    }

    @Override
    public double visualAwarenessMultiplier(VisualStimulus.Type type) {
        return switch (type) {
            case MOVEMENT -> 1.02;
            case LIGHT -> 1.14;
            case SURVIVOR -> 0.95;
        };
    }

    @Override
    public boolean alertToNoise(
        BlockPos sourcePosition,
        NoiseEvent.Source source,
        double salience,
        int durationTicks,
        int requestedSpread
    ) {
        // Noises below the alert salience are refused. Louder ones always alert and build
        // suspicion, and only close cues can wake.
        if (isDormant()) {
            double alertThreshold = ApocalypseConfig.VALUES.lurkerNoiseAlertSalience.get();
            if (salience < alertThreshold) return false;
            pendingAlert = sourcePosition.m_7949_();
            pendingAlertTicks = Math.max(pendingAlertTicks, durationTicks);
            enterDormantAlert(sourcePosition, Math.max(durationTicks, ApocalypseConfig.VALUES.lurkerAlertSeconds.get() * 20));
            double wakeThreshold = Math.max(alertThreshold, ApocalypseConfig.VALUES.lurkerNoiseWakeSalience.get());
            double immediateDistance = ApocalypseConfig.VALUES.lurkerNoiseImmediateWakeDistance.get();
            // Compares the squared block distance to the squared immediate-wake radius.
            boolean closeCue = m_20183_().m_123331_(sourcePosition) <= immediateDistance * immediateDistance;
            boolean violentCue = source == NoiseEvent.Source.EXPLOSION
                || source == NoiseEvent.Source.GUNSHOT
                || source == NoiseEvent.Source.SCREAM;
            boolean committedHide = m_9236_().m_46467_() < hideCommitmentUntil && isGoodHide();
            // While committed to a good hide, distant cues build suspicion slowly and cap it low.
            int suspicionGain = salience >= wakeThreshold ? 2 : 1;
            if (committedHide && !closeCue) suspicionGain = 1;
            // The cap is 2 for a distant cue during a committed hide and 8 otherwise. A committed
            // lurker already at 5 drops to 2 on such a cue.
            dormantSuspicion = Math.min(
                committedHide && !closeCue ? 2 : 8,
                dormantSuspicion + suspicionGain
            );
            // Example: alert 0.4, wake 0.7, salience 0.8, close, non-violent, not committed.
            // Suspicion goes 0 to 2, and 0.8 is below 1.05, so it stays asleep. A second such
            // noise raises suspicion to 4 and wakes it. A committed hide can only wake through a
            // violent source or 1.5 times the wake salience.
            if (closeCue && salience >= wakeThreshold
                && (violentCue || (!committedHide && dormantSuspicion >= 3) || salience >= wakeThreshold * 1.5)) {
                wakeUp(null);
                // The lurker is no longer dormant here, so super handles the noise as it would for
                // an awake mob.
                return super.alertToNoise(sourcePosition, source, salience, durationTicks, requestedSpread);
            }
            return true;
        }
        return super.alertToNoise(sourcePosition, source, salience, durationTicks, requestedSpread);
    }

    private void enterDormantAlert(BlockPos source, int durationTicks) {
        if (!isDormant()) return;
        f_19804_.m_135381_(DATA_ALERTED, true);
        f_19804_.m_135381_(DATA_ALERT_START, f_19797_);
        // alertUntil is only ever extended, never shortened, and lasts at least 20 ticks.
        alertUntil = Math.max(alertUntil, m_9236_().m_46467_() + Math.max(20, durationTicks));
        orientDormantAlert(source);
        // A good hide extends the commitment, which makes later distant noises less able to build
        // suspicion.
        if (isGoodHide()) {
            hideCommitmentUntil = Math.max(
                hideCommitmentUntil,
                m_9236_().m_46467_() + ApocalypseConfig.VALUES.lurkerHideCommitmentSeconds.get() * 20L
            );
        }
    }

    private void orientDormantAlert(BlockPos source) {
        double dx = source.m_123341_() + 0.5 - m_20185_();
        double dz = source.m_123343_() + 0.5 - m_20189_();
        // Turns the dz, dx angle to the block centre from radians into degrees and subtracts 90.
        // The difference from m_146908_ is then put through m_14177_ and limited to between -70
        // and 70.
        float absoluteYaw = (float)(Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90F;
        float relative = Mth.m_14177_(absoluteYaw - m_146908_());
        f_19804_.m_135381_(DATA_ALERT_YAW, Mth.m_14036_(relative, -70F, 70F));
    }

    private void clearDormantAlert() {
        f_19804_.m_135381_(DATA_ALERTED, false);
        f_19804_.m_135381_(DATA_ALERT_START, -1000);
        f_19804_.m_135381_(DATA_ALERT_YAW, 0F);
        alertUntil = 0L;
        // Keeps a pending alert that still has ticks left, because wakeUp calls this before the
        // alert is replayed.
        if (pendingAlertTicks <= 0) pendingAlert = null;
    }

    private boolean isGoodHide() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return false;
        BlockPos pos = dormantAnchor != null ? dormantAnchor : m_20183_();
        // Checks the block above the anchor with m_45527_ and the anchor's m_46803_ value. Outside
        // a ServerLevel it always returns false.
        return !serverLevel.m_45527_(pos.m_7494_()) || serverLevel.m_46803_(pos) <= 5;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any positive damage wakes a dormant lurker. It targets the source's m_7639_ entity when
        // that is living.
        if (amount > 0F && isDormant()) {
            wakeUp(source.m_7639_() instanceof LivingEntity living ? living : null);
        }
        return super.m_6469_(source, amount);
    }

    public void wakeUp(@Nullable LivingEntity stimulus) {
        // An awake lurker only adopts the stimulus as a target when it has none; no burst or wake
        // window is started.
        if (!isDormant()) {
            if (stimulus != null && m_5448_() == null) super.m_6710_(stimulus);
            return;
        }
        clearDormantAlert();
        setDormant(false);
        // Restarting DATA_WAKE_START opens the WAKE_TICKS waking window.
        f_19804_.m_135381_(DATA_WAKE_START, f_19797_);
        if (stimulus != null && stimulus.m_6084_()) {
            super.m_6710_(stimulus);
            rememberTarget(stimulus);
            // The 60-tick burst counts down only after isWaking turns false, so it follows the
            // waking window instead of overlapping it.
            ambushBurstTicks = 60;
        }
    }

    private void setDormant(boolean dormant) {
        f_19804_.m_135381_(DATA_DORMANT, dormant);
        // Only entering dormancy resets the anchor, hide commitment, suspicion, alert and
        // navigation. Waking just flips the flag.
        if (dormant) {
            f_19804_.m_135381_(DATA_WAKE_START, f_19797_);
            dormantAnchor = m_20183_().m_7949_();
            hideCommitmentUntil = m_9236_().m_46467_()
                + ApocalypseConfig.VALUES.lurkerHideCommitmentSeconds.get() * 20L;
            dormantSuspicion = 0;
            clearDormantAlert();
            m_21573_().m_26573_();
        }
    }

    public boolean isDormant() {
        return f_19804_.m_135370_(DATA_DORMANT);
    }

    public boolean isAlerted() {
        // An alert counts only while dormant, so a stale DATA_ALERTED flag on an awake lurker
        // reads as false.
        return isDormant() && f_19804_.m_135370_(DATA_ALERTED);
    }

    /**
     * Ages are measured from the start tick and clamped at 0; the client counts from its own tick
     * when the synced start arrived.
     */
    public float alertAge(float ageInTicks) {
        return syncedStartAge(DATA_ALERT_START, ageInTicks);
    }

    public float alertYawOffset() {
        return f_19804_.m_135370_(DATA_ALERT_YAW);
    }

    /**
     * Uses the same start-based age as alertAge, measured from DATA_WAKE_START.
     */
    public float wakeAge(float ageInTicks) {
        return syncedStartAge(DATA_WAKE_START, ageInTicks);
    }

    public boolean isWaking() {
        // True for f_19797_ values 0 to 25 ticks after the wake start, and never while dormant.
        return !isDormant() && f_19797_ - f_19804_.m_135370_(DATA_WAKE_START) < WAKE_TICKS;
    }

    @Override
    public boolean canUseCombatSpacing() {
        return !isDormant() && !isWaking();
    }

    @Override
    public double hearingMultiplier() {
        double base = isDormant() ? 1.18 : 1.08;
        // Example: dormant variant 1 gives 1.18 × 1.06 = 1.2508. Awake variant 2 gives 1.08 × 0.97
        // = 1.0476.
        return base * switch (visualVariant()) {
            case 1, 4 -> 1.06;
            case 2, 5 -> 0.97;
            case 3 -> 1.02;
            default -> 1.0;
        };
    }

    @Override
    public double infectionMultiplier() {
        // Variants 2 and 5 get the largest value, variant 3 the next, and all others the default.
        // The bleeding and bite-chance switches below follow the same order.
        return switch (visualVariant()) {
            case 2, 5 -> 1.13;
            case 3 -> 1.10;
            default -> 1.07;
        };
    }

    @Override
    public double bleedingMultiplier() {
        return switch (visualVariant()) {
            case 2, 5 -> 1.18;
            case 3 -> 1.14;
            default -> 1.10;
        };
    }

    @Override
    public double biteChanceMultiplier() {
        return switch (visualVariant()) {
            case 2, 5 -> 1.10;
            case 3 -> 1.07;
            default -> 1.03;
        };
    }

    @Override
    public double searchSpeed() {
        // Variants 1 and 4 move fastest here and in investigationSpeed, and variant 3 comes next.
        return switch (visualVariant()) {
            case 1, 4 -> 0.96;
            case 3 -> 0.94;
            default -> 0.92;
        };
    }

    @Override
    public double investigationSpeed() {
        return switch (visualVariant()) {
            case 1, 4 -> 0.95;
            case 3 -> 0.92;
            default -> 0.90;
        };
    }

    @Override
    public double hordeMigrationSpeed() {
        return switch (visualVariant()) {
            case 2, 5 -> 0.95;
            case 3 -> 0.94;
            default -> 0.93;
        };
    }

    @Override
    public boolean canNavigateForCustomGoals() {
        return !isDormant() && !isWaking();
    }

    @Override
    public double noiseInterestMultiplier(NoiseEvent.Source source) {
        // Awake lurkers use the inherited weighting. Dormant ones weight violent sources up and
        // routine noises down.
        if (!isDormant()) return super.noiseInterestMultiplier(source);
        return switch (source) {
            case EXPLOSION, GUNSHOT, SCREAM -> 1.28;
            case NOISE_MAKER -> 1.18;
            case SUPPRESSED_GUNSHOT -> 1.05;
            case MELEE -> 0.78;
            case BLOCK_BREAK -> 0.65;
            // Quiet everyday noises barely interest a dormant lurker.
            case FOOTSTEP, JUMP, BLOCK_PLACE, PLAYER_ACTIVITY -> 0.35;
            case DEBUG_COMMAND, EXTERNAL -> 1.0;
        };
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("ZALurkerDormant", isDormant());
        // Ages are clamped at 0 so a start tick ahead of f_19797_ never saves as a negative value.
        tag.m_128405_("ZALurkerWakeAge", Math.max(0, f_19797_ - f_19804_.m_135370_(DATA_WAKE_START)));
        // isAlerted is false unless dormant, so an awake lurker never saves an alert.
        tag.m_128379_("ZALurkerAlerted", isAlerted());
        tag.m_128405_("ZALurkerAlertAge", Math.max(0, f_19797_ - f_19804_.m_135370_(DATA_ALERT_START)));
        tag.m_128350_("ZALurkerAlertYaw", f_19804_.m_135370_(DATA_ALERT_YAW));
        // Remaining durations are stored rather than absolute game times.
        tag.m_128356_("ZALurkerAlertRemaining", Math.max(0L, alertUntil - m_9236_().m_46467_()));
        if (pendingAlert != null) tag.m_128356_("ZALurkerPendingAlert", pendingAlert.m_121878_());
        if (pendingAlertTicks > 0) tag.m_128405_("ZALurkerPendingAlertTicks", pendingAlertTicks);
        if (dormantAnchor != null) tag.m_128356_("ZALurkerDormantAnchor", dormantAnchor.m_121878_());
        tag.m_128356_("ZALurkerHideRemaining", Math.max(0L, hideCommitmentUntil - m_9236_().m_46467_()));
        tag.m_128405_("ZALurkerSuspicion", dormantSuspicion);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without the dormant key loads as dormant.
        f_19804_.m_135381_(DATA_DORMANT, !tag.m_128441_("ZALurkerDormant") || tag.m_128471_("ZALurkerDormant"));
        // Saved ages are limited to 0 through 12000 and rebased on the current f_19797_, so the
        // client-facing ages continue where they left off.
        int savedWakeAge = Mth.m_14045_(tag.m_128451_("ZALurkerWakeAge"), 0, 12000);
        f_19804_.m_135381_(DATA_WAKE_START, f_19797_ - savedWakeAge);
        // The alert is restored only for a dormant lurker; otherwise the start goes back to -1000
        // and the yaw to 0.
        boolean alerted = tag.m_128471_("ZALurkerAlerted") && f_19804_.m_135370_(DATA_DORMANT);
        f_19804_.m_135381_(DATA_ALERTED, alerted);
        int savedAlertAge = Mth.m_14045_(tag.m_128451_("ZALurkerAlertAge"), 0, 12000);
        f_19804_.m_135381_(DATA_ALERT_START, alerted ? f_19797_ - savedAlertAge : -1000);
        float savedAlertYaw = tag.m_128457_("ZALurkerAlertYaw");
        // A non-finite yaw falls back to 0 before the ±70 bound.
        if (!Float.isFinite(savedAlertYaw)) savedAlertYaw = 0F;
        f_19804_.m_135381_(DATA_ALERT_YAW, alerted ? Mth.m_14036_(savedAlertYaw, -70F, 70F) : 0F);
        // Remaining durations are capped, alerts at 12000 ticks and hide commitment at 36000
        // below, and then added to the current level time.
        long savedAlertRemaining = Math.max(0L, Math.min(12_000L, tag.m_128454_("ZALurkerAlertRemaining")));
        alertUntil = m_9236_().m_46467_() + savedAlertRemaining;
        if (tag.m_128441_("ZALurkerPendingAlert")) {
            pendingAlert = BlockPos.m_122022_(tag.m_128454_("ZALurkerPendingAlert"));
        }
        pendingAlertTicks = Mth.m_14045_(tag.m_128451_("ZALurkerPendingAlertTicks"), 0, 12000);
        // Without a saved anchor, the current block becomes the hide anchor.
        dormantAnchor = tag.m_128441_("ZALurkerDormantAnchor")
            ? BlockPos.m_122022_(tag.m_128454_("ZALurkerDormantAnchor"))
            : m_20183_().m_7949_();
        long savedHideRemaining = Math.max(0L, Math.min(36_000L, tag.m_128454_("ZALurkerHideRemaining")));
        hideCommitmentUntil = m_9236_().m_46467_() + savedHideRemaining;
        // Suspicion is limited to the same 0 to 8 range that alertToNoise keeps.
        dormantSuspicion = Mth.m_14045_(tag.m_128451_("ZALurkerSuspicion"), 0, 8);
    }

}
