/*
 * Per-NPC state for infection, bleeding and trauma, driven by tick on every server tick and by
 * onHurt when damage lands. Infection progress is measured from game time elapsed since
 * lastProgressGameTime, scaled by two config multipliers, and advances one stage whenever it
 * reaches InfectionManager.stageDurationTicks for the current stage. Completing STAGE_3 with fatal
 * infection sets conversionPending and calls npc.m_6074_(), and shouldConvertOnDeath reads that
 * flag. Injury timers count down once per tick, and applySymptoms periodically re-applies short
 * effects that match the current state. Medical methods lower or clear this state, and save and
 * load carry every field through a CompoundTag.
 */
package com.obvalor.zombieapocalypse.human.lifecycle;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.infection.ExposureType;
import com.obvalor.zombieapocalypse.infection.InfectionManager;
import com.obvalor.zombieapocalypse.infection.InfectionStage;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class HumanLifecycleController {
    private static final String KEY_STAGE = "InfectionStage";
    private static final String KEY_EXPOSURE = "InfectionExposure";
    private static final String KEY_PROGRESS = "InfectionProgress";
    private static final String KEY_STARTED = "InfectionStarted";
    private static final String KEY_LAST_PROGRESS = "InfectionLastProgress";
    private static final String KEY_BLEED = "BleedingSeverity";
    private static final String KEY_BLEED_TICKS = "BleedingTicks";
    private static final String KEY_TRAUMA = "TraumaLevel";
    private static final String KEY_TRAUMA_TICKS = "TraumaTicks";
    private static final String KEY_CONVERSION = "ConversionPending";

    private InfectionStage stage = InfectionStage.STAGE_0;
    private ExposureType exposure = ExposureType.NONE;
    /**
     * Progress within the current stage, in scaled ticks; it is reset to 0 on each stage change.
     */
    private double stageProgressTicks;
    private long infectionStartedGameTime;
    /**
     * Game time of the last progress update; a value of 0 or below is treated as unset and
     * replaced by the current time.
     */
    private long lastProgressGameTime;
    /**
     * Bleeding severity ranges from 0 to 3 and trauma level from 0 to 2; each *Ticks field is the
     * remaining duration, and the matching level is reset to 0 when it runs out.
     */
    private int bleedingSeverity;
    private int bleedingTicks;
    private int traumaLevel;
    private int traumaTicks;
    private boolean conversionPending;

    public void tick(HumanNpcEntity npc) {
        if (!(npc.m_9236_() instanceof ServerLevel level) || !npc.m_6084_()) return;

        tickInfection(npc, level);
        // tickInfection can end with npc.m_6074_(), so the m_6084_ check is repeated before
        // injuries are processed.
        if (!npc.m_6084_()) return;

        if (ApocalypseGameRules.injuriesMedicineEnabled()) {
            tickInjuries(npc);
        }
    }

    private void tickInfection(HumanNpcEntity npc, ServerLevel level) {
        long now = level.m_46467_();
        if (!ApocalypseGameRules.infectionEnabled()) {
            // Moving the timestamp forward while infection is off or inactive keeps a backlog of
            // elapsed time from being applied all at once later.
            lastProgressGameTime = now;
            return;
        }

        if (stage == InfectionStage.STAGE_0) {
            lastProgressGameTime = now;
            return;
        }

        if (lastProgressGameTime <= 0L) {
            lastProgressGameTime = now;
        }

        // Time that passes between calls, including gaps between loads, is counted in one step;
        // for example, 20 elapsed ticks at speeds 1.5 and 2.0 add 60 to the progress.
        long elapsed = Math.max(0L, now - lastProgressGameTime);
        double speed = ApocalypseConfig.VALUES.infectionProgressionSpeed.get()
                * ApocalypseConfig.VALUES.humanNpcInfectionProgressionMultiplier.get();
        stageProgressTicks += elapsed * Math.max(0.0D, speed);
        // Keeps an overflowing product from storing NaN or infinity.
        if (!Double.isFinite(stageProgressTicks)) stageProgressTicks = Double.MAX_VALUE;
        lastProgressGameTime = now;

        long duration = InfectionManager.stageDurationTicks(stage);
        if (stage != InfectionStage.STAGE_3 && stageProgressTicks >= duration) {
            // Overshoot past the duration is discarded rather than carried into the next stage.
            stage = InfectionStage.byId(stage.id() + 1);
            stageProgressTicks = 0.0D;
        } else if (stage == InfectionStage.STAGE_3 && stageProgressTicks >= duration && ApocalypseConfig.VALUES.infectionIsFatal.get()) {
            conversionPending = true;
            npc.m_6074_();
            return;
        }

        if (npc.f_19797_ % 80 == 0) applySymptoms(npc);
    }

    private void tickInjuries(HumanNpcEntity npc) {
        if (bleedingTicks > 0) {
            bleedingTicks--;
            // Damage pulses happen at most every 20 ticks whatever the config says; for example, a
            // per-severity damage of 0.5 at severity 2 gives 1.0 per pulse.
            if (npc.f_19797_ % Math.max(20, ApocalypseConfig.VALUES.humanNpcBleedPulseTicks.get()) == 0) {
                float damage = (float) (ApocalypseConfig.VALUES.humanNpcBleedDamagePerSeverity.get() * Math.max(1, bleedingSeverity));
                if (damage > 0.0F) {
                    npc.m_6469_(npc.m_269291_().m_269264_(), damage);
                    if (!npc.m_6084_()) return;
                }
            }
            if (bleedingTicks <= 0) bleedingSeverity = 0;
        }

        if (traumaTicks > 0) {
            traumaTicks--;
            if (traumaTicks <= 0) traumaLevel = 0;
        }

        if (npc.f_19797_ % 40 == 0) applySymptoms(npc);
    }

    private void applySymptoms(HumanNpcEntity npc) {
        // An amplifier of -1 means no slow effect; the highest source wins, so STAGE_3 gives 1 and
        // trauma level 2 also gives 1.
        int slowAmplifier = -1;
        if (stage == InfectionStage.STAGE_2) slowAmplifier = Math.max(slowAmplifier, 0);
        if (stage == InfectionStage.STAGE_3) slowAmplifier = Math.max(slowAmplifier, 1);
        if (ApocalypseGameRules.injuriesMedicineEnabled() && traumaLevel >= 1) {
            slowAmplifier = Math.max(slowAmplifier, traumaLevel - 1);
        }
        if (slowAmplifier >= 0) {
            // The 100-tick duration is longer than the 40- and 80-tick refresh intervals, so the
            // effect stays on while its cause lasts.
            npc.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, slowAmplifier, true, false, false));
        }
        if (stage == InfectionStage.STAGE_1 || stage == InfectionStage.STAGE_2 || stage == InfectionStage.STAGE_3) {
            npc.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, stage == InfectionStage.STAGE_3 ? 1 : 0, true, false, false));
        }
    }

    public void onHurt(HumanNpcEntity npc, DamageSource source, float amount) {
        if (amount <= 0.0F || !npc.m_6084_()) return;

        // Hits from infected attackers are classified, may start infection, and add a bite bonus
        // to the bleed chance; the return keeps them out of the generic path below.
        if (source.m_7639_() instanceof AbstractInfected attacker) {
            ExposureType hitExposure = classifyExposure(npc, attacker, amount);
            maybeInfect(npc, attacker, hitExposure);
            if (ApocalypseGameRules.injuriesMedicineEnabled()) {
                maybeBleed(npc, amount, hitExposure == ExposureType.BITE || hitExposure == ExposureType.DEEP_BITE);
                maybeTraumatize(npc, amount);
            }
            return;
        }

        if (!ApocalypseGameRules.injuriesMedicineEnabled()) return;
        // Hits from other sources can cause bleeding only if they carry the
        // DamageTypeTags.f_268524_ tag, while trauma is checked for every hit.
        if (source.m_269533_(DamageTypeTags.f_268524_)) {
            maybeBleed(npc, amount, false);
        }
        maybeTraumatize(npc, amount);
    }

    private ExposureType classifyExposure(HumanNpcEntity npc, AbstractInfected attacker, float amount) {
        // Bite chance is 0.08 + 0.018 per damage point, clamped to 0.35 (reached at 15 damage),
        // then scaled by the attacker's multiplier, which is floored at 0.25; 5 damage at
        // multiplier 1 gives 0.17.
        double biteChance = Mth.m_14008_(0.08D + amount * 0.018D, 0.08D, 0.35D) * Math.max(0.25D, attacker.biteChanceMultiplier());
        if (npc.m_217043_().m_188500_() >= biteChance) return ExposureType.SCRATCH;
        double deepChance = amount >= 7.0F ? 0.32D : amount >= 5.0F ? 0.15D : 0.05D;
        return npc.m_217043_().m_188500_() < deepChance ? ExposureType.DEEP_BITE : ExposureType.BITE;
    }

    private void maybeInfect(HumanNpcEntity npc, AbstractInfected attacker, ExposureType hitExposure) {
        // Only an uninfected NPC rolls, so further hits never restart or speed up an infection.
        if (!ApocalypseGameRules.infectionEnabled() || stage != InfectionStage.STAGE_0) return;
        double chance = InfectionManager.infectionChance(null, attacker, hitExposure)
                * ApocalypseConfig.VALUES.humanNpcInfectionChanceMultiplier.get();
        chance = Mth.m_14008_(chance, 0.0D, 1.0D);
        if (chance <= 0.0D || npc.m_217043_().m_188500_() >= chance) return;
        beginInfection(npc, hitExposure);
    }

    private void maybeBleed(HumanNpcEntity npc, float amount, boolean bite) {
        if (!ApocalypseConfig.VALUES.humanNpcBleedingEnabled.get()) return;
        // With a base of 0.1, 6 damage from a bite gives 0.1 + 0.14 + 0.18 = 0.42; the roll is
        // capped at 0.92.
        double chance = ApocalypseConfig.VALUES.humanNpcBleedingBaseChance.get()
                + Math.max(0.0D, amount - 2.0D) * 0.035D
                + (bite ? 0.18D : 0.0D);
        if (npc.m_217043_().m_188500_() >= Mth.m_14008_(chance, 0.0D, 0.92D)) return;
        int severity = amount >= 9.0F ? 3 : amount >= 5.0F ? 2 : 1;
        // Taking the maximum means a weaker or shorter new bleed never shortens an existing one.
        bleedingSeverity = Math.max(bleedingSeverity, severity);
        bleedingTicks = Math.max(bleedingTicks, ApocalypseConfig.VALUES.humanNpcBleedingSeconds.get() * 20);
    }

    private void maybeTraumatize(HumanNpcEntity npc, float amount) {
        float threshold = ApocalypseConfig.VALUES.humanNpcTraumaDamageThreshold.get().floatValue();
        if (amount < threshold) return;
        // Level 2 needs at least 1.8 times the threshold, for example 10.8 damage against a
        // threshold of 6.
        int level = amount >= threshold * 1.8F ? 2 : 1;
        traumaLevel = Math.max(traumaLevel, level);
        traumaTicks = Math.max(traumaTicks, ApocalypseConfig.VALUES.humanNpcTraumaSeconds.get() * 20);
    }

    public void beginInfection(HumanNpcEntity npc, ExposureType origin) {
        stage = InfectionStage.STAGE_1;
        // A null or NONE origin is recorded as SCRATCH, so an infected NPC always has a real
        // exposure.
        exposure = origin == null || origin == ExposureType.NONE ? ExposureType.SCRATCH : origin;
        // A deep bite starts partway through STAGE_1 by the configured head start, converted from
        // seconds to ticks.
        stageProgressTicks = exposure == ExposureType.DEEP_BITE
                ? ApocalypseConfig.VALUES.deepBiteHeadStartSeconds.get() * 20.0D
                : 0.0D;
        infectionStartedGameTime = npc.m_9236_().m_46467_();
        lastProgressGameTime = infectionStartedGameTime;
        conversionPending = false;
        applySymptoms(npc);
    }

    /**
     * A null value or STAGE_0 resets infection fields only and leaves bleeding and trauma
     * untouched; any other stage starts fresh at progress 0.
     */
    public void forceStage(HumanNpcEntity npc, InfectionStage value) {
        stage = value == null ? InfectionStage.STAGE_0 : value;
        if (stage == InfectionStage.STAGE_0) {
            exposure = ExposureType.NONE;
            stageProgressTicks = 0.0D;
            infectionStartedGameTime = 0L;
            lastProgressGameTime = npc.m_9236_().m_46467_();
            conversionPending = false;
            return;
        }
        if (exposure == ExposureType.NONE) exposure = ExposureType.SCRATCH;
        infectionStartedGameTime = npc.m_9236_().m_46467_();
        lastProgressGameTime = infectionStartedGameTime;
        stageProgressTicks = 0.0D;
        conversionPending = false;
        applySymptoms(npc);
    }

    public void setBleeding(int severity) {
        bleedingSeverity = Mth.m_14045_(severity, 0, 3);
        bleedingTicks = bleedingSeverity == 0 ? 0 : ApocalypseConfig.VALUES.humanNpcBleedingSeconds.get() * 20;
    }

    public void setTrauma(int level) {
        traumaLevel = Mth.m_14045_(level, 0, 2);
        traumaTicks = traumaLevel == 0 ? 0 : ApocalypseConfig.VALUES.humanNpcTraumaSeconds.get() * 20;
    }

    /**
     * Lowers severity by one; if bleeding continues, at least two pulse intervals remain. It
     * returns false without changes when the NPC is not bleeding.
     */
    public boolean applyGauze() {
        if (bleedingSeverity <= 0) return false;
        bleedingSeverity = Math.max(0, bleedingSeverity - 1);
        if (bleedingSeverity == 0) bleedingTicks = 0;
        else bleedingTicks = Math.max(bleedingTicks, ApocalypseConfig.VALUES.humanNpcBleedPulseTicks.get() * 2);
        return true;
    }

    public boolean applyBandage() {
        if (bleedingSeverity <= 0) return false;
        // The configured reduction is raised to at least 1, so a bandage always lowers severity.
        int reduction = Math.max(1, ApocalypseConfig.VALUES.bandageSeverityReduction.get());
        bleedingSeverity = Math.max(0, bleedingSeverity - reduction);
        if (bleedingSeverity == 0) bleedingTicks = 0;
        else bleedingTicks = Math.max(bleedingTicks, ApocalypseConfig.VALUES.humanNpcBleedPulseTicks.get() * 2);
        return true;
    }

    public boolean applyMedkit(HumanNpcEntity npc) {
        if (npc == null || !npc.m_6084_()) return false;
        boolean infected = stage != InfectionStage.STAGE_0;
        // The medkit is refused unless it would clear an injury, heal more than 0.05 of missing
        // health, or delay an infection.
        boolean useful = bleedingSeverity > 0
                || traumaLevel > 0
                || npc.m_21223_() < npc.m_21233_() - 0.05F
                || infected;
        if (!useful) return false;

        bleedingSeverity = 0;
        bleedingTicks = 0;
        traumaLevel = 0;
        traumaTicks = 0;
        npc.m_5634_(ApocalypseConfig.VALUES.medkitHealAmount.get().floatValue());
        if (infected) {
            long delay = ApocalypseConfig.VALUES.medkitInfectionDelaySeconds.get() * 20L;
            // Pushes progress back by the configured delay but never below 0 and never to an
            // earlier stage.
            stageProgressTicks = Math.max(0.0D, stageProgressTicks - Math.max(0L, delay));
        }
        // The slow effect is removed and then rebuilt by applySymptoms, so any slow still
        // justified by infection returns at once.
        npc.m_21195_(MobEffects.f_19597_);
        applySymptoms(npc);
        return true;
    }

    public void clear(HumanNpcEntity npc) {
        stage = InfectionStage.STAGE_0;
        exposure = ExposureType.NONE;
        stageProgressTicks = 0.0D;
        infectionStartedGameTime = 0L;
        lastProgressGameTime = npc.m_9236_().m_46467_();
        bleedingSeverity = 0;
        bleedingTicks = 0;
        traumaLevel = 0;
        traumaTicks = 0;
        conversionPending = false;
        npc.m_21195_(MobEffects.f_19597_);
        npc.m_21195_(MobEffects.f_19613_);
    }

    public void requestConversion() {
        conversionPending = true;
    }

    /**
     * Any infected stage counts, not only a completed STAGE_3, provided the config option allows
     * conversion.
     */
    public boolean shouldConvertOnDeath() {
        return ApocalypseConfig.VALUES.humanNpcTurnIntoInfectedOnDeath.get()
                && (conversionPending || stage != InfectionStage.STAGE_0);
    }

    public double accuracyPenaltyMultiplier() {
        // With infection stage id 2, trauma 2 and bleeding 3: 1 + 0.24 + 0.40 + 0.24 = 1.88,
        // clamped to the range 1.0 to 2.5.
        double multiplier = 1.0D + stage.id() * 0.12D;
        if (ApocalypseGameRules.injuriesMedicineEnabled()) {
            multiplier += traumaLevel * 0.20D + bleedingSeverity * 0.08D;
        }
        return Mth.m_14008_(multiplier, 1.0D, 2.5D);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(KEY_STAGE, stage.id());
        tag.m_128405_(KEY_EXPOSURE, exposure.id());
        tag.m_128347_(KEY_PROGRESS, stageProgressTicks);
        tag.m_128356_(KEY_STARTED, infectionStartedGameTime);
        tag.m_128356_(KEY_LAST_PROGRESS, lastProgressGameTime);
        tag.m_128405_(KEY_BLEED, bleedingSeverity);
        tag.m_128405_(KEY_BLEED_TICKS, bleedingTicks);
        tag.m_128405_(KEY_TRAUMA, traumaLevel);
        tag.m_128405_(KEY_TRAUMA_TICKS, traumaTicks);
        tag.m_128379_(KEY_CONVERSION, conversionPending);
        return tag;
    }

    /**
     * Sanitizes saved values: severities are clamped, durations are kept non-negative, non-finite
     * progress becomes 0, and an infected stage saved without exposure gets SCRATCH. A timestamp
     * loaded as 0 is later replaced by the current time in tickInfection.
     */
    public void load(CompoundTag tag) {
        stage = InfectionStage.byId(tag.m_128451_(KEY_STAGE));
        exposure = ExposureType.byId(tag.m_128451_(KEY_EXPOSURE));
        if (stage != InfectionStage.STAGE_0 && exposure == ExposureType.NONE) exposure = ExposureType.SCRATCH;
        double savedProgress = tag.m_128459_(KEY_PROGRESS);
        stageProgressTicks = Double.isFinite(savedProgress) ? Math.max(0.0D, savedProgress) : 0.0D;
        infectionStartedGameTime = Math.max(0L, tag.m_128454_(KEY_STARTED));
        lastProgressGameTime = Math.max(0L, tag.m_128454_(KEY_LAST_PROGRESS));
        bleedingSeverity = Mth.m_14045_(tag.m_128451_(KEY_BLEED), 0, 3);
        bleedingTicks = Math.max(0, tag.m_128451_(KEY_BLEED_TICKS));
        traumaLevel = Mth.m_14045_(tag.m_128451_(KEY_TRAUMA), 0, 2);
        traumaTicks = Math.max(0, tag.m_128451_(KEY_TRAUMA_TICKS));
        conversionPending = tag.m_128471_(KEY_CONVERSION);
    }

    public InfectionStage stage() { return stage; }
    public ExposureType exposure() { return exposure; }
    public int bleedingSeverity() { return bleedingSeverity; }
    public int bleedingTicks() { return bleedingTicks; }
    public int traumaLevel() { return traumaLevel; }
    public int traumaTicks() { return traumaTicks; }
    public boolean conversionPending() { return conversionPending; }

    public String summary() {
        return "infection=" + stage.name().toLowerCase(Locale.ROOT) + '/' + exposure.name().toLowerCase(Locale.ROOT)
                + " progress=" + Math.round(stageProgressTicks) + "t"
                + " | bleeding=" + bleedingSeverity + '/' + bleedingTicks + "t"
                + " | trauma=" + traumaLevel + '/' + traumaTicks + "t"
                + " | conversion=" + conversionPending;
    }
}
