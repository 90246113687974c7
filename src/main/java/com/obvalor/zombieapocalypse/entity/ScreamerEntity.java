/*
 * Implements an infected that stops, winds up and screams at a player, which calls in
 * reinforcements and emits noise, then recovers before it can try again. On the server, m_8107_
 * starts a sequence through beginScream, and tickScreamSequence then moves it through the windup,
 * active and recovery phases. The phase and the tick it began are synced data, so the client side
 * can read screamPhase and screamPhaseAge. Damage, sensory and ballistic interrupts each cut a
 * windup short and send it to recovery. fireScream runs only at the end of an unbroken windup and
 * reaches the director, atmosphere, noise and horde systems. Cooldown, phase, phase age, windup
 * damage and target are saved and restored with the entity.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.ai.CombatCrowdCoordinator;
import com.obvalor.zombieapocalypse.entity.ai.InfectedVarietyPolicy;
import com.obvalor.zombieapocalypse.entity.ai.ScreamerStandoffGoal;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.sound.HordeAtmosphereManager;
import com.obvalor.zombieapocalypse.visual.VisualStimulus;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ScreamerEntity extends AbstractInfected {

    /**
     * Phase codes held in DATA_SCREAM_PHASE; only values 1 to 3 count as animating, and m_7378_
     * restores only that range.
     */
    public static final int SCREAM_NONE = 0;
    public static final int SCREAM_WINDUP = 1;
    public static final int SCREAM_ACTIVE = 2;
    public static final int SCREAM_RECOVERY = 3;
    /**
     * Phase lengths in ticks, checked against screamPhaseAgeTicks; an uninterrupted scream lasts
     * 24 + 12 + 18 = 54 ticks before it returns to SCREAM_NONE.
     */
    public static final int WINDUP_TICKS = 24;
    public static final int ACTIVE_TICKS = 12;
    public static final int RECOVERY_TICKS = 18;
    /**
     * The synced phase and the f_19797_ value at which it began; setScreamPhase and m_7378_ write
     * both together, so the derived age belongs to the current phase.
     */
    private static final EntityDataAccessor<Integer> DATA_SCREAM_PHASE = SynchedEntityData.m_135353_(ScreamerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_SCREAM_PHASE_START = SynchedEntityData.m_135353_(ScreamerEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Ticks left before another scream may begin; it is set in beginScream and counted down in
     * m_8107_ on the server.
     */
    private int screamCooldown;
    /**
     * Damage summed during the current windup; it is reset at each scream start and each interrupt
     * and compared with screamerInterruptDamage in m_6469_.
     */
    private float windupDamageTaken;
    /**
     * The player chosen when the scream started, kept by UUID so resolveScreamTarget can find them
     * again; it is cleared whenever a sequence ends or is interrupted.
     */
    @Nullable
    private UUID screamTargetId;

    public ScreamerEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 10;
    }


    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Both values start at zero, so a new entity is idle.
        f_19804_.m_135372_(DATA_SCREAM_PHASE, SCREAM_NONE);
        f_19804_.m_135372_(DATA_SCREAM_PHASE_START, 0);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21345_.m_25352_(1, new ScreamerStandoffGoal(this));
    }

    public static AttributeSupplier.Builder attributes() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 14.0)
                .m_22268_(Attributes.f_22279_, 0.19)
                .m_22268_(Attributes.f_22281_, 2.0)
                .m_22268_(Attributes.f_22287_, 0.0)
                .m_22268_(Attributes.f_22277_, 46.0);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // All scream logic runs only on the server; client copies only read the synced phase.
        if (m_9236_().f_46443_) {
            return;
        }
        if (screamCooldown > 0) {
            screamCooldown--;
        }

        // While a sequence runs, the start checks below are skipped, so a new scream waits for
        // SCREAM_NONE. The cooldown above keeps counting during the sequence, so a cooldown
        // shorter than 54 ticks can expire before recovery ends.
        if (isScreamAnimating()) {
            tickScreamSequence((ServerLevel) m_9236_());
            return;
        }

        // 每秒检测一次是否开始尖啸
        if (f_19797_ % 20 == 0 && screamCooldown == 0
                && m_5448_() instanceof ServerPlayer player && player.m_6084_()
                && isWithinScreamRange(player) && m_142582_(player)
                && isReasonableScreamPosition(player)) {
            beginScream(player);
        }
    }

    /**
     * Extra start test. It defers to InfectedVarietyPolicy with the squared distance and squared
     * configured range, then refuses when crowdNear reports more than 3 within 2.8 of this
     * position: a count of 4 blocks the scream and 3 allows it.
     */
    private boolean isReasonableScreamPosition(ServerPlayer player) {
        double maxRange = ApocalypseConfig.VALUES.screamerScreamRange.get();
        if (!InfectedVarietyPolicy.screamerCanCommit(m_20280_(player), maxRange * maxRange)) {
            return false;
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            int crowd = CombatCrowdCoordinator.crowdNear(serverLevel, m_20182_(), 2.8D, this);
            if (crowd > 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares squared values, so with a configured range of 16 the limit is 256.
     */
    private boolean isWithinScreamRange(LivingEntity target) {
        double range = ApocalypseConfig.VALUES.screamerScreamRange.get();
        return m_20280_(target) <= range * range;
    }

    /**
     * True only when the cooldown has run out and no phase is running; m_8107_ applies the target
     * and position tests on top of this.
     */
    public boolean isScreamReady() {
        return screamCooldown <= 0 && !isScreamAnimating();
    }

    /**
     * The cooldown starts with the windup rather than when the scream fires, so an interrupted
     * windup still uses the full cooldown; for example, 30 seconds gives 600 ticks.
     */
    private void beginScream(ServerPlayer player) {
        screamCooldown = ApocalypseConfig.VALUES.screamerCooldownSeconds.get() * 20;
        windupDamageTaken = 0F;
        screamTargetId = player.m_20148_();
        setScreamPhase(SCREAM_WINDUP);
        m_21573_().m_26573_();
    }

    /**
     * Runs on each server call while a phase is active. It halts navigation, faces the target and
     * scales horizontal motion to 35% on every call to hold the screamer nearly in place, then
     * advances the phase by its age.
     */
    private void tickScreamSequence(ServerLevel level) {
        m_21573_().m_26573_();
        LivingEntity target = resolveScreamTarget(level);
        if (target != null && target.m_6084_()) {
            m_21563_().m_24960_(target, 55.0F, 55.0F);
        }
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ * 0.35D, motion.f_82480_, motion.f_82481_ * 0.35D);

        int age = screamPhaseAgeTicks();
        switch (screamPhase()) {
            case SCREAM_WINDUP -> {
                // Losing the target during windup (dead, unresolved, out of range or out of sight)
                // goes to recovery rather than idle, so the recovery delay still applies.
                if (target == null || !target.m_6084_() || !isWithinScreamRange(target) || !m_142582_(target)) {
                    setScreamPhase(SCREAM_RECOVERY);
                    screamTargetId = null;
                    windupDamageTaken = 0F;
                    return;
                }
                // fireScream runs once per sequence, on the call that moves windup to active.
                if (age >= WINDUP_TICKS) {
                    setScreamPhase(SCREAM_ACTIVE);
                    fireScream(level);
                }
            }
            case SCREAM_ACTIVE -> {
                if (age >= ACTIVE_TICKS) {
                    setScreamPhase(SCREAM_RECOVERY);
                }
            }
            case SCREAM_RECOVERY -> {
                if (age >= RECOVERY_TICKS) {
                    setScreamPhase(SCREAM_NONE);
                    screamTargetId = null;
                }
            }
            // Any unknown phase value resets to idle.
            default -> {
                setScreamPhase(SCREAM_NONE);
                screamTargetId = null;
            }
        }
    }

    @Nullable
    private LivingEntity resolveScreamTarget(ServerLevel level) {
        if (screamTargetId != null) {
            ServerPlayer stored = level.m_7654_().m_6846_().m_11259_(screamTargetId);
            if (stored != null && PlayerApocalypseRules.participates(stored) && stored.m_9236_() == level) {
                return stored;
            }
        }
        LivingEntity fallback = m_5448_();
        if (fallback instanceof ServerPlayer player && PlayerApocalypseRules.isHarmless(player)) {
            return null;
        }
        return fallback;
    }

    /**
     * Sound, particles, the noise event and the horde coordination signal fire on every scream.
     * The message, reinforcement request and atmosphere hook fire only when the target resolves to
     * a ServerPlayer.
     */
    private void fireScream(ServerLevel level) {
        LivingEntity target = resolveScreamTarget(level);
        level.m_5594_(null, m_20183_(), SoundEvents.f_12598_, SoundSource.HOSTILE, 2.4F, 1.65F);
        level.m_8767_(ParticleTypes.f_123792_, m_20185_(), m_20188_(), m_20189_(), 10, 0.35D, 0.35D, 0.35D, 0.03D);

        if (target instanceof ServerPlayer player) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.screamer"), true);
            ZombieDirector.get(level.m_7654_()).requestScreamerReinforcement(level, this, player);
            HordeAtmosphereManager.onScreamerScream(level, this, player);
        }
        NoiseApi.emit(level, new NoiseEvent(m_20183_(), 1.0F, 56.0D,
                NoiseEvent.Source.SCREAM, 200, 8, m_20148_()));
        RoamingHordeManager.recordCoordinationSignal(level, this);
    }

    /**
     * 感知触发的打断：仅在前摇阶段生效，转入收尾阶段。
     */
    public boolean interruptScreamFromSensory() {
        // Returns false with no side effects on the client or outside windup; the cooldown set in
        // beginScream stays as it is.
        if (m_9236_().f_46443_ || screamPhase() != SCREAM_WINDUP) {
            return false;
        }
        setScreamPhase(SCREAM_RECOVERY);
        screamTargetId = null;
        windupDamageTaken = 0F;
        m_21573_().m_26573_();
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_12608_,
                    SoundSource.HOSTILE, 0.8F, 1.55F);
            serverLevel.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20188_(), m_20189_(), 5, 0.2D, 0.2D, 0.2D, 0.012D);
        }
        return true;
    }

    /**
     * 弹道触发的打断：仅在前摇阶段生效，转入收尾阶段。
     */
    public boolean interruptScreamFromBallistics() {
        // Matches interruptScreamFromSensory except for the sound volume and pitch and one more
        // particle.
        if (m_9236_().f_46443_ || screamPhase() != SCREAM_WINDUP) {
            return false;
        }
        setScreamPhase(SCREAM_RECOVERY);
        screamTargetId = null;
        windupDamageTaken = 0F;
        m_21573_().m_26573_();
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_12608_,
                    SoundSource.HOSTILE, 0.95F, 1.45F);
            serverLevel.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20188_(), m_20189_(), 6, 0.22D, 0.22D, 0.22D, 0.015D);
        }
        return true;
    }

    /**
     * Each phase change stamps the current f_19797_ as the start, so the new phase's age begins at
     * 0.
     */
    private void setScreamPhase(int phase) {
        f_19804_.m_135381_(DATA_SCREAM_PHASE, phase);
        f_19804_.m_135381_(DATA_SCREAM_PHASE_START, f_19797_);
    }

    public int screamPhase() {
        return f_19804_.m_135370_(DATA_SCREAM_PHASE);
    }

    public boolean isScreamAnimating() {
        return screamPhase() != SCREAM_NONE;
    }

    /**
     * Clamped at 0, so the reported age is never negative.
     */
    public int screamPhaseAgeTicks() {
        return Math.max(0, f_19797_ - f_19804_.m_135370_(DATA_SCREAM_PHASE_START));
    }

    /** 渲染用：给定的 ageInTicks 相对当前时相起点已过的 tick。 */
    public float screamPhaseAge(float ageInTicks) {
        return syncedStartAge(DATA_SCREAM_PHASE_START, ageInTicks);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only damage that landed counts, and negative amounts add nothing.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && m_6084_() && !m_9236_().f_46443_ && screamPhase() == SCREAM_WINDUP) {
            windupDamageTaken += Math.max(0F, amount);
            double threshold = ApocalypseConfig.VALUES.screamerInterruptDamage.get();
            // 带该标签的伤害直接打断前摇，其余来源累计达阈值才打断
            if (source.m_269533_(DamageTypeTags.f_268524_)
                    || (threshold > 0D && windupDamageTaken >= threshold)) {
                setScreamPhase(SCREAM_RECOVERY);
                screamTargetId = null;
                windupDamageTaken = 0F;
                m_21573_().m_26573_();
                if (m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_12608_,
                            SoundSource.HOSTILE, 1.1F, 1.35F);
                    serverLevel.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20188_(), m_20189_(), 8, 0.25D, 0.25D, 0.25D, 0.02D);
                }
                // The interrupt message goes only to a ServerPlayer behind the damage source.
                if (source.m_7639_() instanceof ServerPlayer player) {
                    player.m_5661_(Component.m_237115_("message.zombieapocalypse.screamer_interrupted"), true);
                }
            }
        }
        return hurt;
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // m_7327_ is refused during every scream phase, recovery included.
        if (isScreamAnimating()) {
            return false;
        }
        return super.m_7327_(entity);
    }

    /**
     * Saves the phase age rather than the raw start tick, so it can be rebased on load; windup
     * damage and target are written only when present.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("ZAScreamCooldown", screamCooldown);
        tag.m_128405_("ZAScreamPhase", screamPhase());
        tag.m_128405_("ZAScreamPhaseAge", screamPhaseAgeTicks());
        if (windupDamageTaken > 0F) {
            tag.m_128350_("ZAScreamWindupDamage", windupDamageTaken);
        }
        if (screamTargetId != null) {
            tag.m_128362_("ZAScreamTarget", screamTargetId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Cooldown and age are clamped to 0..12000 whatever the saved values.
        screamCooldown = Mth.m_14045_(tag.m_128451_("ZAScreamCooldown"), 0, 12_000);
        float savedWindupDamage = tag.m_128457_("ZAScreamWindupDamage");
        // Non-finite or negative saved damage becomes 0.
        windupDamageTaken = Float.isFinite(savedWindupDamage) ? Math.max(0F, savedWindupDamage) : 0F;
        int savedPhase = tag.m_128451_("ZAScreamPhase");
        int savedAge = Mth.m_14045_(tag.m_128451_("ZAScreamPhaseAge"), 0, 12_000);
        // A valid phase is restored with its start rebased to f_19797_ minus the saved age, so a
        // windup saved 10 ticks in fires 14 ticks after loading; any other value resets to idle.
        if (savedPhase >= SCREAM_WINDUP && savedPhase <= SCREAM_RECOVERY) {
            f_19804_.m_135381_(DATA_SCREAM_PHASE, savedPhase);
            f_19804_.m_135381_(DATA_SCREAM_PHASE_START, f_19797_ - savedAge);
        } else {
            setScreamPhase(SCREAM_NONE);
        }
        // The target is set only when the key exists; otherwise the current value stays.
        if (tag.m_128403_("ZAScreamTarget")) {
            screamTargetId = tag.m_128342_("ZAScreamTarget");
        }
    }

    @Override
    public boolean canUseCombatSpacing() {
        return false;
    }

    @Override
    public double hearingMultiplier() {
        // Varies by visualVariant: variants 1 and 4 hear best and 3 next, while 2 and 5 sit below
        // the default of 1.35 that the other variants get.
        return switch (visualVariant()) {
            case 1, 4 -> 1.48;
            case 3 -> 1.4;
            case 2, 5 -> 1.27;
            default -> 1.35;
        };
    }

    @Override
    public double infectionMultiplier() {
        return 0.85D;
    }

    @Override
    public double bleedingMultiplier() {
        return 0.75D;
    }

    @Override
    public double biteChanceMultiplier() {
        return 0.62D;
    }

    @Override
    public double searchSpeed() {
        // The same variant ranking applies here and in investigationSpeed: 1 and 4 highest, 3
        // next, and all other variants lowest.
        return switch (visualVariant()) {
            case 1, 4 -> 0.98D;
            case 3 -> 0.95D;
            default -> 0.92D;
        };
    }

    @Override
    public double investigationSpeed() {
        return switch (visualVariant()) {
            case 1, 4 -> 1.0D;
            case 3 -> 0.97D;
            default -> 0.94D;
        };
    }

    @Override
    public double hordeMigrationSpeed() {
        return 0.9D;
    }

    @Override
    public double noiseInterestMultiplier(NoiseEvent.Source source) {
        // Loud sources, including other screams, get 1.22. Footsteps follow the variant ranking,
        // for example 0.9 for variant 4 and 0.68 for variant 0. Sources not listed fall back to
        // the superclass.
        return switch (source) {
            case SCREAM, GUNSHOT, EXPLOSION -> 1.22D;
            case SUPPRESSED_GUNSHOT -> 0.78D;
            case MELEE, JUMP, BLOCK_BREAK -> 0.7D;
            case FOOTSTEP -> visualVariant() == 1 || visualVariant() == 4 ? 0.9D
                    : visualVariant() == 3 ? 0.78D : 0.68D;
            default -> super.noiseInterestMultiplier(source);
        };
    }

    @Override
    public double visualAwarenessMultiplier(VisualStimulus.Type type) {
        // The switch has no default, so it has to cover every VisualStimulus.Type; adding a
        // constant to that enum stops this from compiling until a case is added.
        return switch (type) {
            case MOVEMENT -> 1.14D;
            case LIGHT -> 1.1D;
            case SURVIVOR -> 1.08D;
        };
    }
}
