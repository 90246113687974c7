/*
 * Drives a heavy zombie whose special moves run as a server-side state machine held in two synced
 * values: the current action id and the tick count when it began. beginHeavyAttack and beginCharge
 * recheck their canStart conditions, stamp an action and arm a cooldown. Each server tick m_8107_
 * then advances the action through tickBruteAction until finishBruteAction returns it to
 * ACTION_NONE. A charge runs windup, charge, then impact or stagger, and
 * interruptForBallisticStagger can force a stagger from outside. While idle, the brute may hand
 * breaching to ZombieDirector and shoulders smaller infected aside; action, age, cooldowns and
 * target survive save and load.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.HordeRole;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.ai.BruteHeavyAttackGoal;
import com.obvalor.zombieapocalypse.entity.ai.BruteRushGoal;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.visual.VisualStimulus;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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

/**
 * Brute with a synced action state machine. Only the server advances actions; clients read the
 * synced action and time its changes on their own tick count to animate it.
 */
public final class BruteEntity extends AbstractInfected {
    /**
     * Action ids stored in DATA_BRUTE_ACTION and in saved data; load accepts only the contiguous
     * range ACTION_HEAVY_ATTACK to ACTION_STAGGER (1 to 5), so any new action id must keep that
     * range contiguous or widen that check.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_HEAVY_ATTACK = 1;
    public static final int ACTION_CHARGE_WINDUP = 2;
    public static final int ACTION_CHARGE = 3;
    public static final int ACTION_CHARGE_IMPACT = 4;
    public static final int ACTION_STAGGER = 5;

    /**
     * Durations in entity ticks, compared with bruteActionAgeTicks; HEAVY_HIT_TICK is the single
     * age at which the heavy blow is tested, 13 ticks into a 24-tick swing.
     */
    public static final int HEAVY_ATTACK_TICKS = 24;
    public static final int HEAVY_HIT_TICK = 13;
    public static final int CHARGE_WINDUP_TICKS = 18;
    public static final int CHARGE_TICKS = 30;
    public static final int CHARGE_IMPACT_TICKS = 11;
    public static final int STAGGER_TICKS = 22;

    /**
     * Current action id, synced so clients can animate it; written only by setBruteAction,
     * finishBruteAction and load.
     */
    private static final EntityDataAccessor<Integer> DATA_BRUTE_ACTION =
            SynchedEntityData.m_135353_(BruteEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Server entity tick count when the current action began. The server derives age from it
     * rather than counting; clients note their own tick count when it changes.
     */
    private static final EntityDataAccessor<Integer> DATA_BRUTE_ACTION_START =
            SynchedEntityData.m_135353_(BruteEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Target locked when an action begins, so the action keeps following it even if m_5448_()
     * changes; cleared on finish and on a ballistic stagger.
     */
    @Nullable
    private UUID actionTargetId;

    /**
     * Both cooldowns drop by one on every server tick, including while an action runs.
     */
    private int chargeCooldownTicks;
    private int heavyAttackCooldownTicks;
    /**
     * True only during a stagger forced by interruptForBallisticStagger; it exempts that stagger
     * from the damage multiplier in m_6469_, and setBruteAction clears it whenever any other
     * action starts.
     */
    private boolean ballisticStaggerAction;

    public BruteEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 15;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_BRUTE_ACTION, ACTION_NONE);
        this.f_19804_.m_135372_(DATA_BRUTE_ACTION_START, 0);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_25352_(1, new BruteHeavyAttackGoal(this));
        this.f_21345_.m_25352_(1, new BruteRushGoal(this));
    }

    public static AttributeSupplier.Builder attributes() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 70.0D)
                .m_22268_(Attributes.f_22279_, 0.16D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22278_, 0.75D)
                .m_22268_(Attributes.f_22287_, 0.0D)
                .m_22268_(Attributes.f_22277_, 38.0D);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // Cooldowns and actions advance only on the server; the ServerLevel casts below rely on
        // this early return.
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (this.chargeCooldownTicks > 0) {
            this.chargeCooldownTicks--;
        }
        if (this.heavyAttackCooldownTicks > 0) {
            this.heavyAttackCooldownTicks--;
        }

        // A running action takes over the tick; breaching and crowd pushing resume only once the
        // action is back to ACTION_NONE.
        if (this.isBruteActionAnimating()) {
            this.tickBruteAction((ServerLevel) this.m_9236_());
        } else {
            // Breaching is delegated to ZombieDirector only for a BREACHER that is not already
            // breaching an obstacle.
            if (!isObstacleBreaching() && effectiveHordeRole() == HordeRole.BREACHER) {
                ZombieDirector.get(((ServerLevel) this.m_9236_()).m_7654_())
                        .tickBruteBreaching((ServerLevel) this.m_9236_(), this);
            }
            // Runs every 6 ticks with a phase set by entity id, spreading brutes across ticks; id
            // 14 gives phase 2, so it fires at tick counts 2, 8, 14 and so on.
            if (this.f_19797_ % 6 == Math.floorMod(this.m_19879_(), 6)) {
                this.shoulderThroughCrowd();
            }
        }
    }

    /**
     * Pushes up to three nearby non-brute infected sideways out of the path toward a live target,
     * or toward the horde target for a non-retreating BREACHER or VANGUARD; with neither it does
     * nothing.
     */
    private void shoulderThroughCrowd() {
        LivingEntity target = this.m_5448_();
        Vec3 pressureTarget;
        if (target != null && target.m_6084_()) {
            pressureTarget = target.m_20182_();
        } else if ((effectiveHordeRole() == HordeRole.BREACHER || effectiveHordeRole() == HordeRole.VANGUARD)
                && hordeTarget() != null && !isHordeRetreating()) {
            pressureTarget = Vec3.m_82512_(hordeTarget());
        } else {
            return;
        }

        Vec3 forward = pressureTarget.m_82546_(this.m_20182_());
        forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        // Under 0.1 blocks of horizontal distance there is no usable heading, so no push; this
        // also keeps a zero vector from being normalized.
        if (forward.m_82556_() < 0.01D) {
            return;
        }
        forward = forward.m_82541_();
        double strength = ApocalypseConfig.VALUES.bruteCrowdPushStrength.get();
        // A configured strength of zero or less disables pushing.
        if (strength <= 0.0D) {
            return;
        }

        // Searches the bounding box grown 1.6 blocks sideways and 0.4 vertically, leaving out
        // itself, dead entities and other brutes.
        List<AbstractInfected> nearby = this.m_9236_().m_6443_(
                AbstractInfected.class,
                this.m_20191_().m_82377_(1.6D, 0.4D, 1.6D),
                candidate -> candidate != this
                        && candidate.m_6084_()
                        && !(candidate instanceof BruteEntity)
        );

        int moved = 0;
        for (AbstractInfected other : nearby) {
            Vec3 toOther = other.m_20182_().m_82546_(this.m_20182_());
            Vec3 horizontal = new Vec3(toOther.f_82479_, 0.0D, toOther.f_82481_);
            if (horizontal.m_82556_() < 0.01D) {
                continue;
            }
            Vec3 dir = horizontal.m_82541_();
            // Only neighbours ahead count: a dot product of at least 0.32 with forward keeps those
            // within roughly 71 degrees of the heading.
            if (dir.m_82526_(forward) < 0.32D) {
                continue;
            }
            // The sign of this 2D cross product tells which side of the heading the neighbour
            // stands on, and side is forward turned 90 degrees toward it. Example: forward (1,0,0)
            // and dir (0.6,0,0.8) give dot 0.6 and cross 0.8, so sign 1 and side (0,0,1), pushing
            // it further along +z.
            double cross = forward.f_82479_ * dir.f_82481_ - forward.f_82481_ * dir.f_82479_;
            // Neighbours almost dead ahead, with |cross| under 0.05, take a side from the parity
            // of the two ids XORed, so the same pair always splits the same way.
            double sign = Math.abs(cross) < 0.05D
                    ? ((other.m_19879_() ^ this.m_19879_()) & 1) == 0 ? 1.0D : -1.0D
                    : Math.signum(cross);
            Vec3 side = new Vec3(-forward.f_82481_ * sign, 0.0D, forward.f_82479_ * sign);
            other.m_5997_(side.f_82479_ * strength, 0.02D, side.f_82481_ * strength);
            moved++;
            if (moved >= 3) {
                break;
            }
        }
    }

    /**
     * Refuses on cooldown or during any action; otherwise needs the m_142582_ check and a squared
     * distance within 3.35 squared, 11.2225.
     */
    public boolean canStartHeavyAttack(@Nullable LivingEntity target) {
        if (target == null || !target.m_6084_() || this.heavyAttackCooldownTicks > 0 || this.isBruteActionAnimating()) {
            return false;
        }
        return this.m_142582_(target) && this.m_20280_(target) <= 3.35D * 3.35D;
    }

    public boolean beginHeavyAttack(@Nullable LivingEntity target) {
        if (!this.canStartHeavyAttack(target)) {
            return false;
        }
        // target is non-null here because canStartHeavyAttack already rejected null.
        this.actionTargetId = target.m_20148_();
        // 64-tick cooldown, 40 ticks longer than the 24-tick swing.
        this.heavyAttackCooldownTicks = 64;
        this.setBruteAction(ACTION_HEAVY_ATTACK);
        this.m_21573_().m_26573_();
        this.m_6858_(false);
        return true;
    }

    /**
     * Needs the rush option on, no cooldown, no running action, a live target passing m_142582_,
     * and a squared distance from 36 to 400, that is 6 to 20 blocks.
     */
    public boolean canStartCharge(@Nullable LivingEntity target) {
        if (!ApocalypseConfig.VALUES.bruteRushEnabled.get() || target == null || !target.m_6084_()
                || this.chargeCooldownTicks > 0 || this.isBruteActionAnimating()) {
            return false;
        }
        if (!this.m_142582_(target)) {
            return false;
        }
        double distance = this.m_20280_(target);
        return distance >= 6.0D * 6.0D && distance <= 20.0D * 20.0D;
    }

    public boolean beginCharge(@Nullable LivingEntity target) {
        if (!this.canStartCharge(target)) {
            return false;
        }
        this.actionTargetId = target.m_20148_();
        // Cooldown starts with the windup, in ticks: 10 configured seconds give 200, whether or
        // not the charge later connects.
        this.chargeCooldownTicks = ApocalypseConfig.VALUES.bruteRushCooldownSeconds.get() * 20;
        this.setBruteAction(ACTION_CHARGE_WINDUP);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, this.m_20183_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 0.9F, 0.78F);
        }
        this.m_21573_().m_26573_();
        this.m_6858_(false);
        return true;
    }

    /**
     * Advances the current action by its age from the synced start tick; each branch continues,
     * moves on through setBruteAction, which restarts the age at 0, or ends with
     * finishBruteAction.
     */
    private void tickBruteAction(ServerLevel level) {
        LivingEntity target = this.resolveActionTarget(level);
        int action = this.bruteAction();
        int age = this.bruteActionAgeTicks();

        if (target != null && target.m_6084_()) {
            this.m_21563_().m_24960_(target, 45.0F, 35.0F);
        }

        switch (action) {
            case ACTION_HEAVY_ATTACK -> {
                this.m_21573_().m_26573_();
                this.dampHorizontalMotion(0.28D);
                // Losing the target ends a heavy attack outright, with no stagger.
                if (target == null || !target.m_6084_()) {
                    this.finishBruteAction();
                    return;
                }
                // The blow is tested only at age 13 and reaches 4 blocks, farther than the 3.35
                // needed to start, so a target that stepped back slightly is still hit; failing
                // that tick means no hit this swing.
                if (age == HEAVY_HIT_TICK && this.m_20280_(target) <= 4.0D * 4.0D && this.m_142582_(target)) {
                    this.performHeavyImpact(target);
                }
                if (age >= HEAVY_ATTACK_TICKS) {
                    this.finishBruteAction();
                }
            }
            case ACTION_CHARGE_WINDUP -> {
                this.m_21573_().m_26573_();
                this.m_6858_(false);
                this.dampHorizontalMotion(0.18D);
                // A windup whose target dies or leaves sight turns into a stagger rather than a
                // clean finish.
                if (target == null || !target.m_6084_() || !this.m_142582_(target)) {
                    this.setBruteAction(ACTION_STAGGER);
                    return;
                }
                if (age >= CHARGE_WINDUP_TICKS) {
                    this.setBruteAction(ACTION_CHARGE);
                    this.m_6858_(true);
                }
            }
            case ACTION_CHARGE -> {
                if (target == null || !target.m_6084_()) {
                    this.setBruteAction(ACTION_STAGGER);
                    return;
                }
                // The first 4 ticks of the charge tolerate lost sight; after that, losing sight
                // aborts into a stagger.
                if (age > 4 && !this.m_142582_(target)) {
                    this.setBruteAction(ACTION_STAGGER);
                    this.m_6858_(false);
                    this.m_21573_().m_26573_();
                    return;
                }
                this.m_6858_(true);
                this.m_21573_().m_5624_(target, 1.48D);
                // Closing to 2.75 blocks lands the impact and switches to the 11-tick recovery; a
                // charge that never connects staggers at 30 ticks, so a full miss runs about 18 +
                // 30 + 22 = 70 ticks.
                if (this.m_20280_(target) <= 2.75D * 2.75D) {
                    this.performChargeImpact(target);
                    this.setBruteAction(ACTION_CHARGE_IMPACT);
                    this.m_6858_(false);
                    this.m_21573_().m_26573_();
                    return;
                }
                if (age >= CHARGE_TICKS) {
                    this.setBruteAction(ACTION_STAGGER);
                    this.m_6858_(false);
                    this.m_21573_().m_26573_();
                }
            }
            case ACTION_CHARGE_IMPACT -> {
                this.m_21573_().m_26573_();
                this.m_6858_(false);
                this.dampHorizontalMotion(0.22D);
                if (age >= CHARGE_IMPACT_TICKS) {
                    this.finishBruteAction();
                }
            }
            case ACTION_STAGGER -> {
                if (age == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(),
                            7, 0.35D, 0.1D, 0.35D, 0.02D);
                }
                this.m_21573_().m_26573_();
                this.m_6858_(false);
                this.dampHorizontalMotion(0.16D);
                if (age >= STAGGER_TICKS) {
                    this.finishBruteAction();
                }
            }
            // Any unknown action id resets to ACTION_NONE.
            default -> this.finishBruteAction();
        }
    }

    /**
     * Calls super.m_7327_ directly because this class's override refuses every attack while an
     * action runs; the 0.75 knockback follows only when that call reports success.
     */
    private void performHeavyImpact(LivingEntity target) {
        if (super.m_7327_(target)) {
            target.m_147240_(0.75D, this.m_20185_() - target.m_20185_(), this.m_20189_() - target.m_20189_());
        }
    }

    /**
     * Same path as performHeavyImpact with a stronger 1.45 knockback.
     */
    private void performChargeImpact(LivingEntity target) {
        if (super.m_7327_(target)) {
            target.m_147240_(1.45D, this.m_20185_() - target.m_20185_(), this.m_20189_() - target.m_20189_());
        }
    }

    /**
     * Scales only horizontal velocity and keeps the vertical part; a factor of 0.28 leaves 28
     * percent of the horizontal speed each tick it is applied.
     */
    private void dampHorizontalMotion(double factor) {
        Vec3 motion = this.m_20184_();
        this.m_20334_(motion.f_82479_ * factor, motion.f_82480_, motion.f_82481_ * factor);
    }

    /**
     * Prefers the locked UUID while that entity is alive in this level, otherwise falls back to
     * m_5448_(), which may be null.
     */
    @Nullable
    private LivingEntity resolveActionTarget(ServerLevel level) {
        if (this.actionTargetId != null) {
            Entity entity = level.m_8791_(this.actionTargetId);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                return living;
            }
        }
        return this.m_5448_();
    }

    /**
     * Forces a stagger from outside the action flow and drops the locked target; returns false on
     * the client, when dead, or when already staggering, so an existing stagger keeps its start
     * tick and its damage rule.
     */
    public boolean interruptForBallisticStagger() {
        if (this.m_9236_().f_46443_ || !this.m_6084_() || this.bruteAction() == ACTION_STAGGER) {
            return false;
        }
        this.actionTargetId = null;
        this.ballisticStaggerAction = true;
        this.setBruteAction(ACTION_STAGGER);
        this.m_21573_().m_26573_();
        this.m_6858_(false);
        return true;
    }

    /**
     * Stamps the current tick count as start, so age restarts at 0 for every action set, even the
     * same one again.
     */
    private void setBruteAction(int action) {
        if (action != ACTION_STAGGER) {
            this.ballisticStaggerAction = false;
        }
        this.f_19804_.m_135381_(DATA_BRUTE_ACTION, action);
        this.f_19804_.m_135381_(DATA_BRUTE_ACTION_START, this.f_19797_);
    }

    /**
     * Stamping the start on return to ACTION_NONE gives clients a change they can time as well.
     */
    private void finishBruteAction() {
        this.m_6858_(false);
        this.ballisticStaggerAction = false;
        this.f_19804_.m_135381_(DATA_BRUTE_ACTION, ACTION_NONE);
        this.f_19804_.m_135381_(DATA_BRUTE_ACTION_START, this.f_19797_);
        this.actionTargetId = null;
    }

    public int bruteAction() {
        return this.f_19804_.m_135370_(DATA_BRUTE_ACTION);
    }

    public boolean isBruteActionAnimating() {
        return this.bruteAction() != ACTION_NONE;
    }

    @Override
    public boolean canUseCombatSpacing() {
        return !this.isBruteActionAnimating();
    }

    /**
     * Covers every stagger, ballistic ones included, since only the action id is checked.
     */
    public boolean isChargeSequence() {
        int action = this.bruteAction();
        return action == ACTION_CHARGE_WINDUP || action == ACTION_CHARGE
                || action == ACTION_CHARGE_IMPACT || action == ACTION_STAGGER;
    }

    /**
     * Clamped at 0 so a start stamp ahead of the current tick count never yields a negative age.
     */
    public int bruteActionAgeTicks() {
        return Math.max(0, this.f_19797_ - this.f_19804_.m_135370_(DATA_BRUTE_ACTION_START));
    }

    public float bruteActionAge(float ageInTicks) {
        return this.syncedStartAge(DATA_BRUTE_ACTION_START, ageInTicks);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Stagger damage is scaled by the configured multiplier, so 1.5 turns 10 damage into 15,
        // except in a ballistic stagger or for amounts of zero or less.
        if (this.bruteAction() == ACTION_STAGGER && !this.ballisticStaggerAction && amount > 0.0F) {
            amount *= ApocalypseConfig.VALUES.bruteStaggerDamageMultiplier.get().floatValue();
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // Ordinary melee is blocked during any action, so hits then come only from
        // performHeavyImpact and performChargeImpact.
        if (this.isBruteActionAnimating()) {
            return false;
        }
        return super.m_7327_(entity);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("ZABruteAction", this.bruteAction());
        // Saves the age rather than the start stamp so load can re-anchor it to the tick count at
        // that time.
        tag.m_128405_("ZABruteActionAge", this.bruteActionAgeTicks());
        tag.m_128405_("ZABruteChargeCooldown", this.chargeCooldownTicks);
        tag.m_128405_("ZABruteHeavyCooldown", this.heavyAttackCooldownTicks);
        if (this.actionTargetId != null) {
            tag.m_128362_("ZABruteActionTarget", this.actionTargetId);
        }
        if (this.ballisticStaggerAction) {
            tag.m_128379_("ZABruteBallisticStagger", true);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Cooldowns and age are clamped to 0 through 12000; a missing key reads as 0.
        this.chargeCooldownTicks = Mth.m_14045_(tag.m_128451_("ZABruteChargeCooldown"), 0, 12_000);
        this.heavyAttackCooldownTicks = Mth.m_14045_(tag.m_128451_("ZABruteHeavyCooldown"), 0, 12_000);
        int savedAction = tag.m_128451_("ZABruteAction");
        int savedAge = Mth.m_14045_(tag.m_128451_("ZABruteActionAge"), 0, 12_000);
        // Start is set to tick count minus savedAge, so age resumes where it was: saved age 10 at
        // tick count 0 gives start -10; other ids, ACTION_NONE included, go through
        // finishBruteAction.
        if (savedAction >= ACTION_HEAVY_ATTACK && savedAction <= ACTION_STAGGER) {
            this.f_19804_.m_135381_(DATA_BRUTE_ACTION, savedAction);
            this.f_19804_.m_135381_(DATA_BRUTE_ACTION_START, this.f_19797_ - savedAge);
        } else {
            this.finishBruteAction();
        }
        if (tag.m_128403_("ZABruteActionTarget")) {
            this.actionTargetId = tag.m_128342_("ZABruteActionTarget");
        }
        // The ballistic flag is restored only when the restored action is a stagger.
        this.ballisticStaggerAction = this.bruteAction() == ACTION_STAGGER
                && tag.m_128471_("ZABruteBallisticStagger");
    }

    /**
     * Per-variant factors; any variant value not listed takes the default.
     */
    @Override
    public double hearingMultiplier() {
        return switch (this.visualVariant()) {
            case 1, 4 -> 0.86D;
            case 2, 5 -> 0.72D;
            case 3 -> 0.82D;
            default -> 0.78D;
        };
    }

    @Override
    public double infectionMultiplier() {
        return switch (this.visualVariant()) {
            case 2, 5 -> 1.42D;
            case 3 -> 1.38D;
            default -> 1.35D;
        };
    }

    @Override
    public double bleedingMultiplier() {
        return switch (this.visualVariant()) {
            case 2, 5 -> 1.98D;
            case 3 -> 1.92D;
            default -> 1.85D;
        };
    }

    @Override
    public double biteChanceMultiplier() {
        return switch (this.visualVariant()) {
            case 2, 5 -> 1.55D;
            case 3 -> 1.50D;
            default -> 1.45D;
        };
    }

    @Override
    public double searchSpeed() {
        return 0.88D;
    }

    @Override
    public double investigationSpeed() {
        return switch (this.visualVariant()) {
            case 1, 4 -> 0.88D;
            case 3 -> 0.85D;
            default -> 0.82D;
        };
    }

    @Override
    public double hordeMigrationSpeed() {
        return 0.92D;
    }

    /**
     * Sources not listed here defer to the superclass.
     */
    @Override
    public double noiseInterestMultiplier(NoiseEvent.Source source) {
        return switch (source) {
            case EXPLOSION -> 1.30D;
            case GUNSHOT -> 1.12D;
            case SUPPRESSED_GUNSHOT -> 0.58D;
            case MELEE, PLAYER_ACTIVITY, BLOCK_BREAK -> 0.62D;
            case JUMP, BLOCK_PLACE -> 0.50D;
            case FOOTSTEP -> 0.38D;
            default -> super.noiseInterestMultiplier(source);
        };
    }

    /**
     * No default branch is needed because a switch expression on an enum must list every
     * VisualStimulus.Type constant to compile.
     */
    @Override
    public double visualAwarenessMultiplier(VisualStimulus.Type type) {
        return switch (type) {
            case LIGHT -> 0.78D;
            case MOVEMENT -> 0.82D;
            case SURVIVOR -> 0.88D;
        };
    }
}
