/*
 * Base behaviour for infected mobs built on the zombie class. Damage becomes synced hit-reaction
 * poses and ballistic staggers, and target memory, noise and light investigation, shared aggro,
 * horde membership and combat-slot bookkeeping sit on top of the inherited AI. The server-side
 * per-tick step m_8107_ is the hub: it counts down stagger, investigation, horde, aggro and memory
 * timers, lets visual awareness and direct pursuit adjust the target, then senses the target and
 * drives obstacle handling, sounds, crowd slots and distance despawn. Outside callers feed stimuli
 * through alertTo, alertToNoise, acceptVisualStimulus and receiveSharedAggro, and the accessors
 * expose the resulting state. Investigation, memory, horde and former-survivor state is written to
 * the saved tag and restored with loaded values clamped.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.combat.ballistics.BallisticReactionTier;
import com.obvalor.zombieapocalypse.combat.sensory.SensoryWarfareManager;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.director.HordeRole;
import com.obvalor.zombieapocalypse.entity.ai.AggroBroadcastLimiter;
import com.obvalor.zombieapocalypse.entity.ai.CombatCrowdCoordinator;
import com.obvalor.zombieapocalypse.entity.ai.HordeMigrationGoal;
import com.obvalor.zombieapocalypse.entity.ai.InfectedPerformanceManager;
import com.obvalor.zombieapocalypse.entity.ai.InvestigateNoiseGoal;
import com.obvalor.zombieapocalypse.entity.ai.SearchLastKnownGoal;
import com.obvalor.zombieapocalypse.entity.ai.SwarmClimbGoal;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.performance.PerformanceProfiler;
import com.obvalor.zombieapocalypse.sound.InfectedSoundManager;
import com.obvalor.zombieapocalypse.survivor.SurvivorTargetResolver;
import com.obvalor.zombieapocalypse.visual.VisualAwarenessManager;
import com.obvalor.zombieapocalypse.visual.VisualStimulus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Damage, ballistic and AI-step handling return early when f_46443_ is set, so those paths change
 * state on the server only. The setters and accessors near the end carry no such check.
 */
public abstract class AbstractInfected extends Zombie {
    /**
     * Hit-reaction codes carried by DATA_HIT_REACTION. HIT_NONE (0) means no reaction has been
     * recorded, and hasActiveHitReaction treats any other code as active.
     */
    public static final int HIT_NONE = 0;
    public static final int HIT_HEAD_FRONT = 1;
    public static final int HIT_HEAD_LEFT = 2;
    public static final int HIT_HEAD_RIGHT = 3;
    public static final int HIT_TORSO_FRONT = 4;
    public static final int HIT_TORSO_BACK = 5;
    public static final int HIT_ARM_LEFT = 6;
    public static final int HIT_ARM_RIGHT = 7;
    public static final int HIT_LEG_LEFT = 8;
    public static final int HIT_LEG_RIGHT = 9;
    /**
     * Window in ticks during which a recorded reaction counts as active. hasActiveHitReaction
     * compares against it inclusively, so an age of exactly 11 is still active.
     */
    public static final int HIT_REACTION_TICKS = 11;
    /**
     * Synced reaction code, one of the HIT_ constants, set by recordContextualHit or by an exact
     * headshot in applyBallisticReaction.
     */
    private static final EntityDataAccessor<Integer> DATA_HIT_REACTION =
            SynchedEntityData.m_135353_(AbstractInfected.class, EntityDataSerializers.f_135028_);
    /**
     * Level game time, cast to int, at which the current reaction began. The default of -1000
     * makes a fresh entity's reaction age far beyond the window.
     */
    private static final EntityDataAccessor<Integer> DATA_HIT_REACTION_START =
            SynchedEntityData.m_135353_(AbstractInfected.class, EntityDataSerializers.f_135028_);
    /**
     * Visual strength of the reaction. applyBallisticReaction clamps it to 0.60 to 1.60, and
     * ordinary hits reset it to 1.0.
     */
    private static final EntityDataAccessor<Float> DATA_HIT_REACTION_STRENGTH =
            SynchedEntityData.m_135353_(AbstractInfected.class, EntityDataSerializers.f_135029_);
    /**
     * Synced flag that mirrors whether an investigation is running. Every shown path that sets or
     * clears investigationTarget updates it alongside.
     */
    private static final EntityDataAccessor<Boolean> DATA_INVESTIGATING =
            SynchedEntityData.m_135353_(AbstractInfected.class, EntityDataSerializers.f_135035_);

    /**
     * Current investigation point. For noise it can sit off investigationOrigin by up to
     * investigationUncertaintyRadius blocks on each horizontal axis.
     */
    private BlockPos investigationTarget;
    private BlockPos investigationOrigin;
    /**
     * Remaining investigation time. It is counted down once per server AI step, and reaching zero
     * clears the whole investigation.
     */
    private int investigationTicks;
    /**
     * Salience of the accepted stimulus. It decays by a factor of 0.996 each tick and is the bar a
     * later stimulus must clear, with hysteresis, to take over.
     */
    private double investigationScore;
    private NoiseEvent.Source investigationSource;
    @Nullable
    private VisualStimulus.Type investigationVisualType;
    private int investigationUncertaintyRadius;
    /**
     * Extra search points advanceNoiseSearchPoint may still visit. investigationSearchSalt is
     * bumped on each attempt so each hashed point differs.
     */
    private int investigationSearchStepsRemaining;
    private int investigationSearchSalt;
    /**
     * Game time of the last accepted or refreshed stimulus. It holds off a weaker retarget to a
     * different area for a short time.
     */
    private long lastInvestigationAcceptedAt;

    /**
     * Block position where the target was last sensed, or the position passed in by a shared-aggro
     * sender.
     */
    private BlockPos lastKnownTargetPos;
    private UUID rememberedTargetId;
    /**
     * Remaining target memory in ticks. While the target is out of sight it is recomputed from
     * targetMemoryEvidenceGameTime rather than only counted down.
     */
    private int targetMemoryTicks;
    /**
     * Game time of the last rememberTarget call. Long.MIN_VALUE means no evidence is held.
     */
    private long targetMemoryEvidenceGameTime = Long.MIN_VALUE;
    private BlockPos activeSearchPoint;
    private UUID lastBroadcastTargetId;
    /**
     * Cooldown after this infected broadcasts aggro. sharedAggroSuppressionTicks is the matching
     * block after receiving a broadcast, so a recipient does not relay straight away.
     */
    private int sharedAggroCooldownTicks;
    private int sharedAggroSuppressionTicks;
    private int unseenTargetTicks;
    private UUID observedTargetId;
    /**
     * Game time the current target was last seen. It stays at Long.MIN_VALUE until the first sense
     * check for that target.
     */
    private long lastTargetSeenAt = Long.MIN_VALUE;
    /**
     * Target last pursued with line of sight, and when it was seen. This lets a lost target be
     * picked up again while the memory window is still open.
     */
    private UUID directPursuitTargetId;
    private long directPursuitSeenAt = Long.MIN_VALUE;
    /**
     * Combat ring slot state written through the setters below. A combatSlotKey of -1 means no
     * slot is held, and the AI step releases a held slot once there is no live target.
     */
    private UUID combatSlotTarget;
    private int combatSlotKey = -1;
    private Vec3 combatLastSamplePosition;
    private int combatStallSamples;

    /**
     * Target that last triggered the alert cue, and the tick counts at which the next idle and
     * chase cues fall due.
     */
    private UUID audioTargetId;
    private int nextIdleAudioTick;
    private int nextChaseAudioTick;
    /**
     * Horde membership. A hordeExpiresAt of 0 means no expiry, and hordeRetreatUntil is the game
     * time up to which the member retreats.
     */
    private UUID hordeId;
    private BlockPos hordeTarget;
    private boolean hordeLeader;
    private HordeRole hordeRole = HordeRole.CORE;
    /**
     * Role that, when set, takes precedence over hordeRole in effectiveHordeRole.
     */
    @Nullable private HordeRole cooperativeHordeRole;
    private long hordeExpiresAt;
    private long hordeRetreatUntil;
    /**
     * Y position where a swarm climb began; NaN while no elevation lock is held.
     */
    private double swarmClimbOriginY = Double.NaN;
    /**
     * Set while a swarm climb is under way. It is never saved, so a loaded entity always starts
     * outside a climb.
     */
    private boolean swarmClimbing;
    /**
     * Identity of the survivor this infected once was. Either non-null id makes isFormerSurvivor
     * true, which switches the attributes to the former-survivor profile and exempts the entity
     * from distance despawn.
     */
    private UUID formerPlayerId;
    private String formerPlayerName;
    private UUID formerHumanNpcId;
    private String formerHumanNpcName;
    private String formerHumanFaction;
    private int formerHumanAppearance = -1;
    /**
     * Whether this body was drawn from regional population data. On distance despawn one body is
     * handed back and the flag cleared.
     */
    private boolean regionalPopulationBody;
    /**
     * Ticks of stagger left, and a longer cooldown that blocks a new stagger until it has also run
     * out.
     */
    private int ballisticStaggerTicks;
    private int ballisticControlCooldownTicks;
    /**
     * Damage actually applied by the last server-side hurt call, and the game time of that call.
     * The defaults -1 and Long.MIN_VALUE mean nothing has been recorded.
     */
    private float lastResolvedDamage = -1.0F;
    private long lastResolvedDamageAt = Long.MIN_VALUE;
    /**
     * Obstacle handling runs each AI step with the current target and is cleared when the entity
     * is removed.
     */
    private final InfectedObstacleController obstacleController = new InfectedObstacleController();

    public float m_6143_() {
        return 0.05F;
    }

    /**
     * Registers the four synced values with their defaults: no reaction, start -1000, strength
     * 1.0, not investigating. super runs first to register the inherited values.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_HIT_REACTION, HIT_NONE);
        this.f_19804_.m_135372_(DATA_HIT_REACTION_START, -1000);
        this.f_19804_.m_135372_(DATA_HIT_REACTION_STRENGTH, 1.0F);
        this.f_19804_.m_135372_(DATA_INVESTIGATING, false);
    }

    /**
     * Every server-side call stamps lastResolvedDamageAt, even when super rejects the hit, so a
     * rejected hit reads as 0 in resolvedDamageThisTick for that tick. For example, a drop in the
     * beforeHealth reading from 20 to 14.5 records 5.5.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Read before super applies the hit, so the real loss can be measured. That loss can
        // differ from amount.
        float beforeHealth = this.m_21223_();
        boolean accepted = super.m_6469_(source, amount);
        if (!this.m_9236_().f_46443_) {
            this.lastResolvedDamageAt = this.m_9236_().m_46467_();
            // Clamped at zero, so a reading that ends higher than it began records 0 instead of a
            // negative value.
            this.lastResolvedDamage = accepted ? Math.max(0.0F, beforeHealth - this.m_21223_()) : 0.0F;
        }
        // The pose and hurt cue happen only for an accepted, positive hit on a living entity on
        // the server side.
        if (accepted && amount > 0.0F && !this.m_9236_().f_46443_ && this.m_6084_()) {
            this.recordContextualHit(source);
            InfectedSoundManager.play(this, InfectedSoundManager.Cue.HURT);
        }
        return accepted;
    }

    /**
     * Picks a reaction code from where the hit came from relative to this body. The sample is the
     * direct entity if there is one, otherwise the attacker, otherwise this entity itself. Height
     * is taken as 0.56 of body height unless a projectile supplies its own centre. Example: body
     * height 1.95 and a projectile centre 1.6 above the feet gives relativeY 0.82, a head hit.
     */
    private void recordContextualHit(DamageSource source) {
        Entity direct = source.m_7640_();
        Entity attacker = source.m_7639_();
        boolean projectile = source.m_269533_(DamageTypeTags.f_268524_);
        // A direct entity equal to this would place the sample at our own position, so the
        // attacker is used instead.
        Entity sample = direct != null && direct != this ? direct : attacker;
        double sx = sample != null ? sample.m_20185_() : this.m_20185_();
        double sz = sample != null ? sample.m_20189_() : this.m_20189_();
        double sy = this.m_20186_() + this.m_20206_() * 0.56D;
        // Without a projectile, relativeY is always 0.56, so melee hits always land on a torso
        // code.
        if (projectile && direct != null) {
            sy = direct.m_20186_() + direct.m_20206_() * 0.50D;
        }
        // Fraction of body height. The 0.01 floor avoids dividing by zero for a zero-height box.
        double relativeY = (sy - this.m_20186_()) / Math.max(0.01D, this.m_20206_());
        double dx = sx - this.m_20185_();
        double dz = sz - this.m_20189_();
        // Rotates the world offset into this body's frame: right is the component along (cos yaw,
        // sin yaw), forward the component along (-sin yaw, cos yaw). With yaw 0, a source at dx 1,
        // dz 0 gives right 1 and forward 0.
        double yaw = Math.toRadians(this.m_146908_());
        double right = dx * Math.cos(yaw) + dz * Math.sin(yaw);
        double forward = dx * -Math.sin(yaw) + dz * Math.cos(yaw);
        boolean sourceOnRight = right >= 0.0D;
        boolean sourceInFront = forward >= 0.0D;
        int reaction;
        // Above 0.72 of height is a head hit. It turns sideways only when the side offset beats
        // 0.35 of the forward offset by more than 0.02; right 0.5 with forward 1.0 gives 0.15, a
        // side hit.
        if (relativeY >= 0.72D) {
            double sideBias = Math.abs(right) - Math.abs(forward) * 0.35D;
            if (sideBias > 0.02D) {
                reaction = sourceOnRight ? HIT_HEAD_RIGHT : HIT_HEAD_LEFT;
            } else {
                reaction = HIT_HEAD_FRONT;
            }
        } else if (relativeY <= 0.34D) {
            reaction = sourceOnRight ? HIT_LEG_RIGHT : HIT_LEG_LEFT;
        } else if (projectile && Math.abs(right) >= Math.max(0.16D, this.m_20205_() * 0.30D)) {
            reaction = sourceOnRight ? HIT_ARM_RIGHT : HIT_ARM_LEFT;
        } else {
            reaction = sourceInFront ? HIT_TORSO_FRONT : HIT_TORSO_BACK;
        }
        this.f_19804_.m_135381_(DATA_HIT_REACTION, reaction);
        // The start is stamped with level game time cast to int, the same clock hitReactionAge
        // reads.
        this.f_19804_.m_135381_(DATA_HIT_REACTION_START, (int) this.m_9236_().m_46467_());
        // Ordinary hits reset strength to 1.0, overwriting any earlier ballistic strength.
        this.f_19804_.m_135381_(DATA_HIT_REACTION_STRENGTH, 1.0F);
    }

    public int lastHitReaction() {
        return this.f_19804_.m_135370_(DATA_HIT_REACTION);
    }

    /**
     * Client-side tick count when each synced value last changed. The server's tick count differs
     * from the client's, so a synced start tick is measured from here on the client.
     */
    private final Map<EntityDataAccessor<?>, Integer> clientChangeTicks = new HashMap<>();

    /**
     * Every synced key is stamped, not only start ticks. syncedStartAge reads these entries back.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        // The map is still null while the host's constructors set the first values.
        if (this.clientChangeTicks != null && this.m_9236_().f_46443_) {
            this.clientChangeTicks.put(key, this.f_19797_);
        }
    }

    /**
     * Ticks since a synced start tick, clamped at zero. The client counts from its own tick when the
     * start last changed; until then it uses the synced default.
     */
    protected float syncedStartAge(EntityDataAccessor<Integer> start, float ageInTicks) {
        Integer clientTick = this.m_9236_().f_46443_ ? this.clientChangeTicks.get(start) : null;
        // Example: client change recorded at tick 100 and ageInTicks 104.5 gives 4.5. On the
        // server the lookup is skipped, so the synced value itself serves as the start.
        return Math.max(0.0F, ageInTicks - (clientTick != null ? clientTick : this.f_19804_.m_135370_(start)));
    }

    /**
     * Never negative. Example: game time 5000, start 4996, ageInTicks 120.25 and f_19797_ 120 give
     * 4 + 0.25 = 4.25.
     */
    public float hitReactionAge(float ageInTicks) {
        // The start is stamped with level game time, which both sides share; the fractional part of
        // ageInTicks supplies the partial tick.
        float partial = ageInTicks - this.f_19797_;
        int elapsed = (int) this.m_9236_().m_46467_() - this.f_19804_.m_135370_(DATA_HIT_REACTION_START);
        return Math.max(0.0F, elapsed + partial);
    }

    /**
     * Active while a non-zero code is set and its age is at most HIT_REACTION_TICKS. Nothing here
     * writes HIT_NONE back after a hit, so the age alone ends a reaction.
     */
    public boolean hasActiveHitReaction(float ageInTicks) {
        return this.lastHitReaction() != HIT_NONE
                && this.hitReactionAge(ageInTicks) <= HIT_REACTION_TICKS;
    }

    public float hitReactionStrength() {
        return this.f_19804_.m_135370_(DATA_HIT_REACTION_STRENGTH);
    }

    /**
     * Runs on the server only, for a non-null tier on a living entity. It sets the synced
     * strength, overrides the pose for exact headshots, and for tiers other than FLINCH with
     * positive staggerTicks may start a stagger with a horizontal shove. A new stagger starts only
     * once both the stagger and its cooldown have run out, so staggers cannot chain back to back.
     */
    public void applyBallisticReaction(BallisticReactionTier tier, Vec3 travelDirection,
            float visualStrength, int staggerTicks, double impulse, boolean exactHeadshot) {
        if (tier == null || this.m_9236_().f_46443_ || !this.m_6084_()) {
            return;
        }
        // Non-finite strength falls back to 1.0. Finite values are clamped to 0.60 to 1.60, so 2.0
        // becomes 1.60.
        float safeVisual = Float.isFinite(visualStrength)
                ? Mth.m_14036_(visualStrength, 0.60F, 1.60F) : 1.0F;
        this.f_19804_.m_135381_(DATA_HIT_REACTION_STRENGTH, safeVisual);
        if (exactHeadshot) {
            int reaction = HIT_HEAD_FRONT;
            // Incoming is the reverse of travel, pointing back toward where the shot came from. If
            // the fallback vector has no horizontal length, the front head pose stays.
            Vec3 incoming = travelDirection == null ? Vec3.f_82478_ : travelDirection.m_82490_(-1.0D);
            Vec3 horizontal = new Vec3(incoming.f_82479_, 0.0D, incoming.f_82481_);
            if (horizontal.m_82556_() > 1.0E-6D) {
                horizontal = horizontal.m_82541_();
                double yaw = Math.toRadians(this.m_146908_());
                Vec3 right = new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw));
                // Dot product with the body's right axis, the same axis recordContextualHit uses.
                // A magnitude above 0.48 turns the pose sideways: a shot from directly right gives
                // side 1 and HIT_HEAD_RIGHT, while 0.3 stays front.
                double side = horizontal.m_82526_(right);
                if (Math.abs(side) > 0.48D) {
                    reaction = side >= 0.0D ? HIT_HEAD_RIGHT : HIT_HEAD_LEFT;
                }
            }
            this.f_19804_.m_135381_(DATA_HIT_REACTION, reaction);
            this.f_19804_.m_135381_(DATA_HIT_REACTION_START, (int) this.m_9236_().m_46467_());
        }

        if (tier != BallisticReactionTier.FLINCH && staggerTicks > 0) {
            if (this.ballisticStaggerTicks <= 0 && this.ballisticControlCooldownTicks <= 0) {
                this.ballisticStaggerTicks = staggerTicks;
                // The cooldown covers the stagger plus the configured recovery, and the AI step
                // counts it down alongside the stagger.
                this.ballisticControlCooldownTicks = staggerTicks
                        + ApocalypseConfig.VALUES.ballisticRecoveryTicks.get();
                this.m_21573_().m_26573_();
                this.m_6858_(false);
                if (travelDirection != null && travelDirection.m_82556_() > 1.0E-6D && impulse > 0.0D) {
                    Vec3 horizontal = new Vec3(travelDirection.f_82479_, 0.0D, travelDirection.f_82481_);
                    if (horizontal.m_82556_() > 1.0E-6D) {
                        horizontal = horizontal.m_82541_().m_82490_(impulse);
                        // Horizontal shove of length impulse along travel, with a lift of impulse
                        // times 0.35 capped at 0.08. Impulse 0.4 gives 0.14 before the cap, so the
                        // lift is 0.08.
                        this.m_5997_(horizontal.f_82479_, Math.min(0.08D, impulse * 0.35D),
                                horizontal.f_82481_);
                        this.f_19812_ = true;
                    }
                }
            }
        }
    }

    /**
     * tickClimbableAssist and the AI step read this to suspend climbing help and damp motion.
     */
    public boolean isBallisticallyStaggered() {
        return this.ballisticStaggerTicks > 0;
    }

    /**
     * Server-side damage actually applied during the current game tick. When none was
     * recorded this tick, the given fallback (never below zero) is returned.
     */
    public float resolvedDamageThisTick(float fallback) {
        if (!this.m_9236_().f_46443_
                && this.lastResolvedDamageAt == this.m_9236_().m_46467_()
                && !(this.lastResolvedDamage < 0.0F)) {
            return this.lastResolvedDamage;
        }
        return Math.max(0.0F, fallback);
    }


    /**
     * Block breaking is read from config at construction, and the global multipliers are applied
     * once to the base attribute values. A former-survivor profile later sets those bases
     * outright.
     */
    protected AbstractInfected(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.m_34336_(ApocalypseConfig.VALUES.zombieBlockBreaking.get());
        applyGlobalAttributeMultipliers();
    }

    /**
     * Vanilla distance despawning is disabled; despawning is handled in the AI step.
     */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Each multiplier scales the current base, so a second call would compound it; the constructor
     * is the only caller shown.
     */
    private void applyGlobalAttributeMultipliers() {
        AttributeInstance health = this.m_21051_(Attributes.f_22276_);
        AttributeInstance damage = this.m_21051_(Attributes.f_22281_);
        AttributeInstance speed = this.m_21051_(Attributes.f_22279_);

        if (health != null) {
            health.m_22100_(health.m_22115_() * ApocalypseConfig.VALUES.infectedHealthMultiplier.get());
            this.m_21153_(this.m_21233_());
        }
        if (damage != null) {
            damage.m_22100_(damage.m_22115_() * ApocalypseConfig.VALUES.infectedDamageMultiplier.get());
        }
        if (speed != null) {
            speed.m_22100_(speed.m_22115_() * ApocalypseConfig.VALUES.infectedSpeedMultiplier.get());
        }
    }

    /**
     * Adds the custom goals after the inherited ones at priorities 1, 3, 4 and 5. Speeds come from
     * the overridable hooks at the moment the goals are built.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_25352_(1, new SwarmClimbGoal(this));
        this.f_21345_.m_25352_(3, new SearchLastKnownGoal(this, this.searchSpeed()));
        this.f_21345_.m_25352_(4, new HordeMigrationGoal(this, this.hordeMigrationSpeed()));
        this.f_21345_.m_25352_(5, new InvestigateNoiseGoal(this, this.investigationSpeed()));
        // Also targets human NPCs that pass SurvivorTargetResolver::isSurvivor.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, HumanNpcEntity.class, 10, true, false, SurvivorTargetResolver::isSurvivor));
    }

    /**
     * Blindness rules out sight before the inherited check. The smoke test runs only after plain
     * sight has succeeded.
     */
    @Override
    public boolean m_142582_(Entity target) {
        if (target == null) {
            return false;
        }
        if (SensoryWarfareManager.isBlinded(this)) {
            return false;
        }
        if (!super.m_142582_(target)) {
            return false;
        }
        return !SensoryWarfareManager.smokeBlocksVision(this, target);
    }

    /**
     * Every target change goes through here. Harmless players become a null target, a retreating
     * horde member refuses any new non-null target, and gaining a target on the server drops any
     * running investigation.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        if (target instanceof Player player && PlayerApocalypseRules.isHarmless(player)) {
            target = null;
        }
        if (target != null && this.isHordeRetreating()) {
            return;
        }
        if (target != null && !this.m_9236_().f_46443_ && this.investigationTarget != null) {
            this.clearInvestigation();
        }
        super.m_6710_(target);
    }

    /**
     * Server-side per-tick AI step, in a fixed order. Timers count down first, retreat and visual
     * updates may change the target, then the target is sensed, and only then do obstacle, sound
     * and crowd logic run. try/finally records a sampled tick's elapsed time even if a step
     * throws.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Sampling depends on game time and entity id, so only some ticks pay for the nanoTime
        // calls.
        boolean perfSample = PerformanceProfiler.shouldSampleInfectedAi(this.m_9236_().m_46467_(), this.m_19879_());
        long perfStart = perfSample ? System.nanoTime() : 0L;
        try {
        if (this.ballisticControlCooldownTicks > 0) {
            this.ballisticControlCooldownTicks--;
        }
        // While staggered, horizontal velocity is damped to 58% every tick, so a shove of 0.4
        // falls to about 0.23 the next tick.
        if (this.ballisticStaggerTicks > 0) {
            this.ballisticStaggerTicks--;
            this.m_21573_().m_26573_();
            this.m_6858_(false);
            Vec3 motion = this.m_20184_();
            this.m_20334_(motion.f_82479_ * 0.58D, motion.f_82480_, motion.f_82481_ * 0.58D);
        }

        tickClimbableAssist();

        // The score decays 0.4% per tick, so 600 falls to about 538 after 27 ticks, letting weaker
        // new stimuli win as the old one fades.
        if (this.investigationTicks > 0) {
            this.investigationTicks--;
            this.investigationScore *= 0.996D;
            if (this.investigationTicks == 0) {
                this.clearInvestigation();
            }
        }

        // An expiry of 0 means none. Otherwise membership ends once game time reaches it.
        if (this.hordeId != null && this.hordeExpiresAt > 0L && this.m_9236_().m_46467_() >= this.hordeExpiresAt) {
            this.clearHorde();
        }

        // A retreating member drops its target, memory and investigation on every tick of the
        // window, not only at its start.
        if (this.isHordeRetreating()) {
            if (this.m_5448_() != null) {
                this.m_6710_(null);
            }
            if (this.rememberedTargetId != null || this.lastKnownTargetPos != null) {
                this.clearTargetMemory();
            }
            this.clearInvestigation();
        } else if (this.hordeRetreatUntil > 0L) {
            // The retreat window has passed; drop the stale timestamp.
            this.hordeRetreatUntil = 0L;
        }

        if (this.sharedAggroCooldownTicks > 0) {
            this.sharedAggroCooldownTicks--;
        }
        if (this.sharedAggroSuppressionTicks > 0) {
            this.sharedAggroSuppressionTicks--;
        }
        // Visual awareness runs before the pursuit check, and the pursuit check may reacquire a
        // remembered target when none is set.
        VisualAwarenessManager.tick(this);
        this.tryResumeDirectPursuit();

        LivingEntity target = this.m_5448_();
        // Re-checked every tick because a player can become harmless after being targeted.
        if (target instanceof Player player && PlayerApocalypseRules.isHarmless(player)) {
            this.m_6710_(null);
            target = null;
        }
        // With no live target, sight tracking resets and memory counts down one per tick. The
        // remembered position is cleared when it reaches zero.
        if (target != null && target.m_6084_()) {
            this.tickObservedTarget(target);
        } else {
            this.unseenTargetTicks = 0;
            this.observedTargetId = null;
            this.lastTargetSeenAt = Long.MIN_VALUE;
            if (target != null && !target.m_6084_()) {
                this.m_6710_(null);
            }
            if (this.targetMemoryTicks > 0) {
                this.targetMemoryTicks--;
                if (this.targetMemoryTicks == 0) {
                    this.clearTargetMemory();
                }
            }
        }

        this.obstacleController.tick(this, target);
        // Sounds and crowd slots reread the target, because sensing may have dropped it this tick.
        this.tickSoundProfile(this.m_5448_());
        LivingEntity combatTarget = this.m_5448_();
        if (combatTarget != null && combatTarget.m_6084_()) {
            CombatCrowdCoordinator.tick(this, combatTarget);
        } else if (this.combatSlotKey >= 0) {
            CombatCrowdCoordinator.release(this);
        }

        // The despawn check runs once every 200 ticks per entity, staggered by id: id 205 checks
        // whenever the tick count mod 200 is 5. Horde members, former survivors and entities
        // younger than the configured age are skipped.
        if (this.f_19797_ % 200 == Math.floorMod(this.m_19879_(), 200)
                && this.hordeId == null && !this.isFormerSurvivor()
                && this.f_19797_ >= ApocalypseConfig.VALUES.directorDespawnAgeSeconds.get() * 20) {
            double distance = ApocalypseConfig.VALUES.directorDespawnDistance.get();
            double distanceSqr = distance * distance;
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                // Only living, non-harmless players inside the distance keep the entity. Distance
                // 64 compares squared distance against 4096.
                boolean playerNearby = serverLevel.m_6907_().stream()
                        .anyMatch(nearbyPlayer -> !PlayerApocalypseRules.isHarmless(nearbyPlayer)
                                && nearbyPlayer.m_6084_()
                                && nearbyPlayer.m_20280_(this) <= distanceSqr);
                if (!playerNearby) {
                    // The body goes back to regional data before removal, and the flag is cleared
                    // so it cannot be returned twice.
                    if (this.regionalPopulationBody) {
                        RegionalPopulationSavedData.get(serverLevel)
                                .returnBodies(serverLevel, this.m_20183_(), 1);
                        this.regionalPopulationBody = false;
                    }
                    this.m_146870_();
                }
            }
        }
        } finally {
            if (perfSample) {
                PerformanceProfiler.record("infected.ai_step", System.nanoTime() - perfStart);
            }
        }
    }

    /**
     * Helps toward an objective more than 0.70 above the body. The objective is the live target,
     * else a remembered position with memory left, else an active investigation point. Inside a
     * climbable block it forces upward speed of at least 0.205; otherwise, every sixth tick it
     * steers toward the first loaded horizontal neighbour with a climbable block at feet or body
     * height.
     */
    private void tickClimbableAssist() {
        if (this.isBallisticallyStaggered() || this.m_20159_() || this.m_20072_() || this.m_20077_()) {
            return;
        }
        BlockPos objective = null;
        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            objective = target.m_20183_();
        } else if (this.lastKnownTargetPos != null && this.targetMemoryTicks > 0) {
            objective = this.lastKnownTargetPos;
        } else if (this.investigationTarget != null && this.investigationTicks > 0) {
            objective = this.investigationTarget;
        }
        // Compares the block Y against body Y plus 0.70. Standing at 64.0, an objective at block Y
        // 65 qualifies and one at 64 does not.
        if (objective == null || objective.m_123342_() <= this.m_20186_() + 0.70D) {
            return;
        }

        BlockPos feet = this.m_20183_();
        boolean feetClimbable = this.m_9236_().m_8055_(feet).m_204336_(BlockTags.f_13082_);
        boolean bodyClimbable = this.m_9236_().m_8055_(feet.m_7494_()).m_204336_(BlockTags.f_13082_);
        if (feetClimbable || bodyClimbable) {
            // Already in a climbable block below the objective: add a small capped upward nudge.
            Vec3 motion = this.m_20184_();
            // Keeps the existing upward speed if it is faster, and cuts horizontal motion to 72%.
            double upward = Math.max(motion.f_82480_, 0.205D);
            this.m_20334_(motion.f_82479_ * 0.72D, upward, motion.f_82481_ * 0.72D);
            this.m_6862_(true);
            return;
        }
        // The neighbour scan is spread over ticks: each entity scans once every 6 ticks, offset by
        // its id.
        if (Math.floorMod(this.f_19797_ + this.m_19879_(), 6) != 0) {
            return;
        }
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            BlockPos adjacent = feet.m_121945_(direction);
            if (!this.m_9236_().m_46805_(adjacent)) {
                continue;
            }
            if (this.m_9236_().m_8055_(adjacent).m_204336_(BlockTags.f_13082_)
                    || this.m_9236_().m_8055_(adjacent.m_7494_()).m_204336_(BlockTags.f_13082_)) {
                Vec3 center = Vec3.m_82539_(adjacent);
                // Steers to the neighbour's centre, 0.20 above the current height, at speed 1.08,
                // and stops after the first match.
                this.m_21566_().m_6849_(center.f_82479_, this.m_20186_() + 0.20D, center.f_82481_, 1.08D);
                return;
            }
        }
    }

    /**
     * Obstacle state is cleared through the server level before the inherited removal runs.
     */
    @Override
    public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            this.obstacleController.clear(this, serverLevel);
        }
        super.m_142687_(reason);
    }

    public boolean isObstacleBreaching() {
        return this.obstacleController.isBreaching();
    }

    /**
     * Senses the target on a staggered schedule, or at once when the target has changed. A seen
     * target refreshes memory and direct pursuit and may share aggro. An unseen one ages
     * unseenTargetTicks and recomputes memory from the last evidence time, and past the lose-sight
     * limit it is dropped unless direct pursuit still holds.
     */
    private void tickObservedTarget(LivingEntity target) {
        long now = this.m_9236_().m_46467_();
        // The interval is floored at 1 so the modulo below never divides by zero.
        int senseInterval = Math.max(1, ApocalypseConfig.VALUES.targetSenseIntervalTicks.get());
        boolean changedTarget = this.observedTargetId == null
                || !this.observedTargetId.equals(target.m_20148_());
        boolean scheduledSense = Math.floorMod(this.f_19797_ + this.m_19879_(), senseInterval) == 0;
        if (!changedTarget && !scheduledSense) {
            return;
        }
        if (changedTarget) {
            // A new target starts with no sight history, and pursuit data held for another target
            // is dropped.
            this.lastTargetSeenAt = Long.MIN_VALUE;
            this.unseenTargetTicks = 0;
            if (this.directPursuitTargetId != null
                    && !this.directPursuitTargetId.equals(target.m_20148_())) {
                this.directPursuitTargetId = null;
                this.directPursuitSeenAt = Long.MIN_VALUE;
            }
        }
        this.observedTargetId = target.m_20148_();

        if (this.m_142582_(target)) {
            this.lastTargetSeenAt = now;
            this.unseenTargetTicks = 0;
            this.directPursuitTargetId = target.m_20148_();
            this.directPursuitSeenAt = now;
            this.rememberTarget(target);
            maybeShareAggro(target);
            return;
        }
        // The first miss for a target counts as one full interval unseen, so with interval 5 it
        // reports 5 unseen ticks at once.
        if (this.lastTargetSeenAt == Long.MIN_VALUE) {
            this.lastTargetSeenAt = now - senseInterval;
        }
        long unseenFor = Math.max(0L, now - this.lastTargetSeenAt);
        this.unseenTargetTicks = (int) Math.min(Integer.MAX_VALUE, unseenFor);
        // Memory left is the full window minus the time since the last evidence. With 30 seconds
        // (600 ticks) and evidence 150 ticks ago, 450 ticks remain.
        if (this.targetMemoryEvidenceGameTime != Long.MIN_VALUE) {
            long elapsedMemory = Math.max(0L,
                    now - this.targetMemoryEvidenceGameTime);
            int fullMemory = Math.max(1,
                    ApocalypseConfig.VALUES.targetMemorySeconds.get() * 20);
            this.targetMemoryTicks = (int) Math.max(0L, fullMemory - elapsedMemory);
        }
        // With a lose-sight time of 5 seconds, the target is dropped once it has been unseen for
        // 100 ticks.
        if (unseenFor >= ApocalypseConfig.VALUES.targetLoseSightSeconds.get() * 20L) {
            if (canContinueDirectPursuit(target, now)) {
                // A recently pursued target still near its last known position keeps the chase
                // alive even without line of sight.
                return;
            }
            this.m_6710_(null);
            this.observedTargetId = null;
            this.lastTargetSeenAt = Long.MIN_VALUE;
            this.unseenTargetTicks = 0;
            // The remembered position is kept while memory ticks remain, so it stays available
            // after the target itself is dropped.
            if (this.targetMemoryTicks <= 0) {
                this.clearTargetMemory();
            }
        }
    }

    /**
     * Reacquires the last directly pursued target while the pursuit memory is still fresh
     * and the target remains near its last known position.
     */
    private void tryResumeDirectPursuit() {
        if (this.m_5448_() != null || this.isHordeRetreating() || this.directPursuitTargetId == null
                || this.lastKnownTargetPos == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        long now = serverLevel.m_46467_();
        // Missing, future-dated or expired pursuit stamps clear the pursuit state. A future stamp
        // arises when game time moves backwards.
        if (this.directPursuitSeenAt == Long.MIN_VALUE
                || this.directPursuitSeenAt > now
                || now - this.directPursuitSeenAt
                > ApocalypseConfig.VALUES.targetMemorySeconds.get() * 20L) {
            this.directPursuitTargetId = null;
            this.directPursuitSeenAt = Long.MIN_VALUE;
            return;
        }
        Entity entity = serverLevel.m_8791_(this.directPursuitTargetId);
        // A missing or dead entity leaves the pursuit state in place, so the time window alone
        // decides when it is forgotten.
        if (!(entity instanceof LivingEntity remembered) || !remembered.m_6084_()) {
            return;
        }
        if (remembered instanceof Player player && PlayerApocalypseRules.isHarmless(player)) {
            return;
        }
        if (!canContinueDirectPursuit(remembered, now)) {
            return;
        }
        // Set through m_6710_, so its harmless and retreat checks still apply.
        this.m_6710_(remembered);
    }

    /**
     * True only for the same target, seen within the memory window, and now within the reacquire
     * radius of lastKnownTargetPos. Radius 8 allows a squared block distance of up to 64.
     */
    private boolean canContinueDirectPursuit(LivingEntity target, long gameTime) {
        if (this.directPursuitTargetId == null || !this.directPursuitTargetId.equals(target.m_20148_())
                || this.directPursuitSeenAt == Long.MIN_VALUE || this.lastKnownTargetPos == null) {
            return false;
        }
        long age = gameTime - this.directPursuitSeenAt;
        if (age < 0L || age > ApocalypseConfig.VALUES.targetMemorySeconds.get() * 20L) {
            return false;
        }
        double radius = ApocalypseConfig.VALUES.pursuitReacquireRadius.get();
        return this.lastKnownTargetPos.m_123331_(target.m_20183_()) <= radius * radius;
    }

    /**
     * Plays the alert, chase and idle cues on per-entity schedules when sound polish is enabled.
     * Dormant lurkers stay silent, and idle entities at a non-zero LOD tier run only on due ticks.
     * Id offsets spread entities apart: id 10 gets its first chase cue 80 ticks after the alert
     * (70 + 10 mod 45).
     */
    private void tickSoundProfile(@Nullable LivingEntity target) {
        if (!ApocalypseConfig.VALUES.infectedSoundPolishEnabled.get()) {
            return;
        }
        if (this instanceof LurkerEntity lurker && lurker.isDormant()) {
            return;
        }
        if (target == null && ApocalypseConfig.VALUES.aiDistanceLodEnabled.get()
                && this.customAiLodTier() > 0 && !this.customAiDue(4)) {
            return;
        }
        if (target != null && target.m_6084_()) {
            UUID id = target.m_20148_();
            if (!id.equals(this.audioTargetId)) {
                this.audioTargetId = id;
                InfectedSoundManager.play(this, InfectedSoundManager.Cue.ALERT);
                this.nextChaseAudioTick = this.f_19797_ + 70 + Math.floorMod(this.m_19879_(), 45);
            } else if (this.f_19797_ >= this.nextChaseAudioTick) {
                InfectedSoundManager.play(this, InfectedSoundManager.Cue.CHASE);
                // Later chase cues come every 90 to 179 ticks; id 10 gives 90 + (130 mod 90) =
                // 130.
                this.nextChaseAudioTick = this.f_19797_ + 90 + Math.floorMod(this.m_19879_() * 13, 90);
            }
            return;
        }
        // Leaving combat clears audioTargetId, so the same target acquired again later triggers a
        // fresh alert.
        this.audioTargetId = null;
        // An unset schedule first gets a delay of 120 to 279 ticks rather than playing at once.
        if (this.nextIdleAudioTick <= 0) {
            this.nextIdleAudioTick = this.f_19797_ + 120 + Math.floorMod(this.m_19879_() * 17, 160);
        } else if (this.f_19797_ >= this.nextIdleAudioTick) {
            InfectedSoundManager.play(this, InfectedSoundManager.Cue.IDLE);
            this.nextIdleAudioTick = this.f_19797_ + 220 + Math.floorMod(this.m_19879_() * 29, 220);
        }
    }

    /**
     * The attack cue plays only for a landed hit on the server side.
     */
    @Override
    public boolean m_7327_(Entity entity) {
        boolean hit = super.m_7327_(entity);
        if (hit && !this.m_9236_().f_46443_) {
            InfectedSoundManager.play(this, InfectedSoundManager.Cue.ATTACK);
        }
        return hit;
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Played only while f_20919_ is zero, before the inherited handling runs.
        if (!this.m_9236_().f_46443_ && this.f_20919_ == 0) {
            InfectedSoundManager.play(this, InfectedSoundManager.Cue.DEATH);
        }
        super.m_6667_(source);
    }

    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        // With sound polish on, this and the two getters below return null, leaving the cues
        // played through InfectedSoundManager.
        return ApocalypseConfig.VALUES.infectedSoundPolishEnabled.get() ? null : super.m_7515_();
    }

    @Override
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return ApocalypseConfig.VALUES.infectedSoundPolishEnabled.get() ? null : super.m_7975_(source);
    }

    @Override
    @Nullable
    protected SoundEvent m_5592_() {
        return ApocalypseConfig.VALUES.infectedSoundPolishEnabled.get() ? null : super.m_5592_();
    }

    protected boolean m_5884_() { return false; }

    /**
     * Points an idle infected at a position with no uncertainty, and is ignored while a target is
     * set. Time and score only grow: a running 200-tick investigation given 50 keeps 200, and the
     * score is raised to at least 1.0. Unlike alertToNoise, it applies no retreat or hysteresis
     * check.
     */
    public void alertTo(BlockPos position, int durationTicks) {
        if (this.m_5448_() == null) {
            this.investigationTarget = position.m_7949_();
            this.f_19804_.m_135381_(DATA_INVESTIGATING, true);
            this.investigationOrigin = position.m_7949_();
            this.investigationTicks = Math.max(this.investigationTicks, Math.max(1, durationTicks));
            this.investigationScore = Math.max(this.investigationScore, 1.0D);
            this.investigationSource = null;
            this.investigationVisualType = null;
            this.investigationUncertaintyRadius = 0;
            this.investigationSearchStepsRemaining = 0;
            this.investigationSearchSalt = 0;
            this.lastInvestigationAcceptedAt = this.m_9236_().m_46467_();
        }
    }

    /**
     * Applies a noise event with deterministic arrival uncertainty.
     * <p>
     * Returns {@code true} when a new investigation target was accepted.
     */
    public boolean alertToNoise(BlockPos sourcePosition, NoiseEvent.Source source,
                                double salience, int durationTicks, int requestedSpread) {
        if (this.isHordeRetreating() || this.m_5448_() != null || salience <= 0.0D) {
            return false;
        }
        // Remembered target evidence beats any sound within searchRadius of the last known
        // position.
        if (this.lastKnownTargetPos != null && this.targetMemoryTicks > 0) {
            int searchRadius = ApocalypseConfig.VALUES.searchRadius.get();
            if (this.lastKnownTargetPos.m_123331_(sourcePosition)
                    <= (double) searchRadius * searchRadius) {
                return false;
            }
            // A distant sound only overrides remembered target evidence when it is loud enough;
            // the fresher the memory, the higher the bar.
            int fullMemory = Math.max(1, ApocalypseConfig.VALUES.targetMemorySeconds.get() * 20);
            double memoryFraction = Math.min(1.0D, (double) this.targetMemoryTicks / fullMemory);
            // The threshold runs from 520 with no memory left to 760 with full memory; half the
            // memory left needs salience 640.
            double overrideThreshold = 520.0D + 240.0D * memoryFraction;
            if (salience < overrideThreshold) {
                return false;
            }
            this.clearTargetMemory();
        }
        long now = this.m_9236_().m_46467_();
        if (this.lastInvestigationAcceptedAt > now) {
            // Game time went backwards; forget the stale timestamp.
            this.lastInvestigationAcceptedAt = Long.MIN_VALUE;
        }
        double current = this.investigationTicks > 0 ? this.investigationScore : 0.0D;
        double hysteresis = ApocalypseConfig.VALUES.noiseRetargetHysteresis.get();
        // Same area means within 4 blocks, compared as a squared distance of 16.
        boolean sameArea = this.investigationOrigin != null
                && this.investigationOrigin.m_123331_(sourcePosition) <= 16.0D;
        boolean sameSource = this.investigationSource == source;
        // A same-area, same-source sound no stronger than score times hysteresis only extends time
        // and score. With score 300 and hysteresis 1.25 it absorbs anything up to 375, and returns
        // false since no new point was set.
        if (sameArea && sameSource && current > 0.0D && salience <= current * hysteresis) {
            this.investigationTicks = Math.max(this.investigationTicks, durationTicks);
            this.investigationScore = Math.max(this.investigationScore, salience);
            this.lastInvestigationAcceptedAt = now;
            return false;
        }
        // A weaker sound elsewhere is ignored while the last acceptance is recent: within half the
        // remaining time, and never less than 10 ticks.
        if (!sameArea && current > 0.0D && salience < current * hysteresis
                && now - this.lastInvestigationAcceptedAt < Math.max(10, this.investigationTicks / 2)) {
            return false;
        }
        int configuredSpread = ApocalypseConfig.VALUES.noiseArrivalSpreadRadius.get();
        // Spread is the smaller of the configured and requested values, and never negative.
        int spread = Math.max(0, Math.min(configuredSpread, requestedSpread));
        this.investigationTarget = spreadNoiseTarget(sourcePosition, source, spread, 0);
        this.f_19804_.m_135381_(DATA_INVESTIGATING, true);
        this.investigationOrigin = sourcePosition.m_7949_();
        this.investigationTicks = Math.max(1, durationTicks);
        this.investigationScore = salience;
        this.investigationSource = source;
        this.investigationVisualType = null;
        this.investigationUncertaintyRadius = spread;
        // A spread below 2 gives no extra search points; spread 2 gives 1, spreads 3 to 5 give 2,
        // and 6 or more give 3.
        this.investigationSearchStepsRemaining = spread >= 2 ? Math.min(3, 1 + Math.max(1, spread) / 3) : 0;
        // Salt 0 produced the first point, so later searches continue from salt 1.
        this.investigationSearchSalt = 1;
        this.lastInvestigationAcceptedAt = now;
        return true;
    }

    /**
     * Handles a visual stimulus: a visible target is acquired directly, otherwise the
     * stimulus is treated as investigation evidence.
     */
    public boolean acceptVisualStimulus(VisualStimulus stimulus, @Nullable LivingEntity visibleTarget) {
        if (stimulus == null || this.isHordeRetreating() || stimulus.salience() <= 0.0D) {
            return false;
        }
        if (visibleTarget != null) {
            // A visible target is rejected if it is dead, a harmless player, or different from a
            // target already held.
            if (!visibleTarget.m_6084_() || visibleTarget instanceof Player player
                    && PlayerApocalypseRules.isHarmless(player)
                    || this.m_5448_() != null && this.m_5448_() != visibleTarget) {
                return false;
            }
            this.rememberTarget(visibleTarget);
            this.m_6710_(visibleTarget);
            // Returns whether the held target is now the visible one.
            return this.m_5448_() == visibleTarget;
        }
        return alertToVisual(stimulus);
    }

    /**
     * Turns a light stimulus into an investigation target at its exact position, without
     * arrival uncertainty. A marginally brighter light nearby does not take over an
     * investigation that is already under way.
     */
    public boolean alertToVisual(VisualStimulus stimulus) {
        // Only LIGHT stimuli are handled; any other type returns false.
        if (stimulus == null || stimulus.type() != VisualStimulus.Type.LIGHT
                || this.isHordeRetreating() || this.m_5448_() != null) {
            return false;
        }
        long now = this.m_9236_().m_46467_();
        if (this.lastInvestigationAcceptedAt > now) {
            this.lastInvestigationAcceptedAt = Long.MIN_VALUE;
        }
        double current = this.investigationTicks > 0 ? this.investigationScore : 0.0D;
        double hysteresis = ApocalypseConfig.VALUES.visualRetargetHysteresis.get();
        boolean sameArea = this.investigationOrigin != null
                && this.investigationOrigin.m_123331_(stimulus.position()) <= 16.0D;
        // Hysteresis applies only against an investigation begun by the same visual type. Noise
        // investigations store a null visual type, so a light never merely refreshes one.
        boolean sameVisualSource = this.investigationVisualType == stimulus.type();
        if (sameArea && sameVisualSource && current > 0.0D
                && stimulus.salience() <= current * hysteresis) {
            this.investigationTicks = Math.max(this.investigationTicks, stimulus.memoryTicks());
            this.investigationScore = Math.max(this.investigationScore, stimulus.salience());
            this.lastInvestigationAcceptedAt = now;
            return false;
        }
        if (!sameArea && current > 0.0D && stimulus.salience() < current * hysteresis
                && now - this.lastInvestigationAcceptedAt < Math.max(10, this.investigationTicks / 2)) {
            return false;
        }
        this.investigationTarget = stimulus.position().m_7949_();
        this.f_19804_.m_135381_(DATA_INVESTIGATING, true);
        this.investigationOrigin = stimulus.position().m_7949_();
        // Time is set from the stimulus outright, not raised, so a new light can shorten the
        // investigation.
        this.investigationTicks = stimulus.memoryTicks();
        this.investigationScore = stimulus.salience();
        this.investigationSource = null;
        this.investigationVisualType = stimulus.type();
        this.investigationUncertaintyRadius = 0;
        this.investigationSearchStepsRemaining = 0;
        this.investigationSearchSalt = 0;
        this.lastInvestigationAcceptedAt = now;
        return true;
    }

    /**
     * Neutral 1.0 for every visual type; subclasses can override it.
     */
    public double visualAwarenessMultiplier(VisualStimulus.Type type) {
        return 1.0D;
    }

    /** Moves to the next deterministic search point around the noise origin. */
    public boolean advanceNoiseSearchPoint() {
        // Ends the investigation and returns false when a target is held, when the investigation
        // did not come from noise, or when no steps or radius remain.
        if (this.m_5448_() != null || this.investigationOrigin == null
                || this.investigationSource == null || this.investigationSearchStepsRemaining <= 0
                || this.investigationUncertaintyRadius <= 0) {
            this.clearInvestigation();
            return false;
        }
        BlockPos previous = this.investigationTarget;
        BlockPos next = null;
        // Try a few salts so the next point differs from the previous one;
        // the last attempt is always taken.
        for (int attempt = 0; attempt < 4; attempt++) {
            BlockPos candidate = this.spreadNoiseTarget(this.investigationOrigin, this.investigationSource,
                    Math.max(2, this.investigationUncertaintyRadius), this.investigationSearchSalt++);
            // A candidate within 2 blocks of the previous point (squared distance under 4) is
            // passed over unless this is the last try.
            if (previous == null || previous.m_123331_(candidate) >= 4.0D || attempt == 3) {
                next = candidate;
                break;
            }
        }
        if (next == null) {
            this.clearInvestigation();
            return false;
        }
        this.investigationTarget = next;
        this.f_19804_.m_135381_(DATA_INVESTIGATING, true);
        this.investigationSearchStepsRemaining--;
        // Each step guarantees at least 50 ticks plus four per block of radius, so radius 6
        // guarantees 74.
        this.investigationTicks = Math.max(this.investigationTicks,
                50 + this.investigationUncertaintyRadius * 4);
        return true;
    }

    /**
     * Deterministic offset around center on the same Y. This entity's UUID, the center's packed
     * position, the source and the salt are mixed into one hash, then dx and dz are taken from
     * separate bit ranges. The same inputs always give the same point.
     */
    private BlockPos spreadNoiseTarget(BlockPos center, NoiseEvent.Source source, int radius,
                                       int salt) {
        if (radius <= 0) {
            return center.m_7949_();
        }
        long hash = this.m_20148_().getMostSignificantBits()
                ^ Long.rotateLeft(this.m_20148_().getLeastSignificantBits(), 17)
                ^ Long.rotateLeft(center.m_121878_(), 31)
                ^ ((long) source.ordinal() << 48)
                ^ Long.rotateLeft(salt * -7046029254386353131L, 11);
        hash ^= hash >>> 33;
        hash *= -49064778989728563L;
        hash ^= hash >>> 33;
        hash *= -4265267296055464877L;
        hash ^= hash >>> 33;
        // Radius 3 gives diameter 7, so each offset lies in -3 to 3.
        int diameter = radius * 2 + 1;
        int dx = Math.floorMod(hash, diameter) - radius;
        int dz = Math.floorMod(hash >>> 24, diameter) - radius;
        // With a radius above 1, the point never lands on center itself. dx becomes +1 or -1
        // depending on the parity of id plus salt.
        if (dx == 0 && dz == 0 && radius > 1) {
            dx = (this.m_19879_() + salt & 1) == 0 ? 1 : -1;
        }
        return center.m_7918_(dx, 0, dz);
    }

    /**
     * Resets every investigation field and the synced flag; lastInvestigationAcceptedAt is left as
     * it is.
     */
    public void clearInvestigation() {
        this.investigationTarget = null;
        this.f_19804_.m_135381_(DATA_INVESTIGATING, false);
        this.investigationOrigin = null;
        this.investigationTicks = 0;
        this.investigationScore = 0.0D;
        this.investigationSource = null;
        this.investigationVisualType = null;
        this.investigationUncertaintyRadius = 0;
        this.investigationSearchStepsRemaining = 0;
        this.investigationSearchSalt = 0;
    }

    /**
     * Stores the target's id and block position and stamps the evidence time. Memory ticks are
     * raised to the full window but never lowered, so 30 seconds gives at least 600.
     */
    public void rememberTarget(LivingEntity target) {
        this.rememberedTargetId = target.m_20148_();
        this.lastKnownTargetPos = target.m_20183_().m_7949_();
        this.targetMemoryTicks = Math.max(this.targetMemoryTicks,
                ApocalypseConfig.VALUES.targetMemorySeconds.get() * 20);
        this.targetMemoryEvidenceGameTime = this.m_9236_().m_46467_();
    }

    /**
     * Broadcasts a sighted target to nearby idle infected, at most once per cooldown and once per
     * target, and only when AggroBroadcastLimiter grants it. Recipients are taken in query order
     * until the maximum is reached, and busy ones are skipped without counting. The cooldown
     * starts even when nobody received the broadcast.
     */
    private void maybeShareAggro(LivingEntity target) {
        if (!ApocalypseConfig.VALUES.sharedAggroEnabled.get()) {
            return;
        }
        if (this.sharedAggroSuppressionTicks > 0 || this.sharedAggroCooldownTicks > 0) {
            return;
        }
        if (target.m_20148_().equals(this.lastBroadcastTargetId)) {
            return;
        }
        if (!AggroBroadcastLimiter.tryAcquire(this, target)) {
            return;
        }

        double radius = ApocalypseConfig.VALUES.sharedAggroRadius.get();
        int maxRecipients = ApocalypseConfig.VALUES.sharedAggroMaxRecipients.get();
        AABB box = this.m_20191_().m_82400_(radius);
        List<AbstractInfected> nearby = this.m_9236_().m_6443_(AbstractInfected.class, box,
                candidate -> candidate != this && candidate.m_6084_());

        int sent = 0;
        for (AbstractInfected other : nearby) {
            if (sent >= maxRecipients) {
                break;
            }
            if (other.m_5448_() != null) {
                continue;
            }

            // Recipients get this infected's remembered position, set by the rememberTarget call
            // just before, not the target's live position.
            other.receiveSharedAggro(target, this.lastKnownTargetPos);
            sent++;
        }

        this.lastBroadcastTargetId = target.m_20148_();
        this.sharedAggroCooldownTicks = ApocalypseConfig.VALUES.sharedAggroCooldownSeconds.get() * 20;
    }

    /**
     * A recipient remembers the target and adopts the sender's position when one is given. It
     * marks the target as broadcast and starts suppression, so it will not relay the same target.
     * It takes the target directly only if it can see it itself.
     */
    public void receiveSharedAggro(LivingEntity target, @Nullable BlockPos sourcePos) {
        if (this.isHordeRetreating() || !target.m_6084_() || this.m_5448_() != null) {
            return;
        }
        this.rememberTarget(target);
        if (sourcePos != null) {
            this.lastKnownTargetPos = sourcePos.m_7949_();
        }
        this.lastBroadcastTargetId = target.m_20148_();
        this.sharedAggroSuppressionTicks = ApocalypseConfig.VALUES.sharedAggroCooldownSeconds.get() * 20;

        if (this.m_142582_(target)) {
            this.m_6710_(target);
        }
    }

    /**
     * Also clears direct pursuit and the last broadcast id, so the same target can be broadcast
     * again once memory is lost.
     */
    public void clearTargetMemory() {
        this.rememberedTargetId = null;
        this.lastKnownTargetPos = null;
        this.activeSearchPoint = null;
        this.targetMemoryTicks = 0;
        this.targetMemoryEvidenceGameTime = Long.MIN_VALUE;
        this.lastBroadcastTargetId = null;
        this.directPursuitTargetId = null;
        this.directPursuitSeenAt = Long.MIN_VALUE;
    }

    public void setActiveSearchPoint(@Nullable BlockPos point) {
        this.activeSearchPoint = point == null ? null : point.m_7949_();
    }

    /**
     * The two-argument form assigns with no expiry (0).
     */
    public void assignHorde(UUID id, BlockPos target) {
        this.assignHorde(id, target, 0L);
    }

    public void assignHorde(UUID id, BlockPos target, long expiresAt) {
        this.hordeId = id;
        this.hordeTarget = target.m_7949_();
        // A negative expiry becomes 0, which the AI step treats as no expiry.
        this.hordeExpiresAt = Math.max(0L, expiresAt);
    }

    public void updateHordeTarget(BlockPos target) {
        if (this.hordeId != null) {
            this.hordeTarget = target.m_7949_();
        }
    }

    public void updateHordeExpiry(long expiresAt) {
        if (this.hordeId != null) {
            // Expiry only moves later, and the update is ignored for an infected outside a horde.
            this.hordeExpiresAt = Math.max(this.hordeExpiresAt, expiresAt);
        }
    }

    public void setHordeLeader(boolean value) {
        this.hordeLeader = value;
    }

    public void setHordeRole(HordeRole role) {
        // Null falls back to CORE.
        this.hordeRole = role == null ? HordeRole.CORE : role;
    }

    public void setCooperativeHordeRole(@Nullable HordeRole role) {
        this.cooperativeHordeRole = role;
    }

    @Nullable
    public HordeRole cooperativeHordeRole() {
        return this.cooperativeHordeRole;
    }

    public HordeRole effectiveHordeRole() {
        return this.cooperativeHordeRole == null ? this.hordeRole : this.cooperativeHordeRole;
    }

    /**
     * Only horde members retreat. The window only extends, and target, memory and investigation
     * are dropped at once; the AI step keeps them clear until the window ends.
     */
    public void beginHordeRetreat(BlockPos target, long untilGameTime) {
        if (this.hordeId == null) {
            return;
        }
        this.hordeTarget = target.m_7949_();
        this.hordeRetreatUntil = Math.max(this.hordeRetreatUntil, untilGameTime);
        this.m_6710_(null);
        this.clearTargetMemory();
        this.clearInvestigation();
        this.m_21573_().m_26573_();
    }

    public boolean isHordeRetreating() {
        // Requires horde membership and a retreat end strictly after the current game time.
        return this.hordeId != null && this.hordeRetreatUntil > this.m_9236_().m_46467_();
    }

    /**
     * Leaving a horde also resets role and leader status and ends any retreat.
     */
    public void clearHorde() {
        this.hordeId = null;
        this.hordeTarget = null;
        this.hordeLeader = false;
        this.hordeRole = HordeRole.CORE;
        this.cooperativeHordeRole = null;
        this.hordeExpiresAt = 0L;
        this.hordeRetreatUntil = 0L;
    }

    /**
     * Records the former player, then applies the former-survivor profile, which sets the
     * attribute bases outright.
     */
    public void markFormerPlayer(UUID playerId, String playerName) {
        this.formerPlayerId = playerId;
        this.formerPlayerName = playerName;
        this.m_21530_();
        this.applyFormerSurvivorProfile();
        this.m_21153_(this.m_21233_());
    }

    public void markFormerHumanNpc(UUID npcId, String npcName, String factionId, int appearance) {
        this.formerHumanNpcId = npcId;
        this.formerHumanNpcName = npcName;
        this.formerHumanFaction = factionId;
        // Negative indexes are stored as 0, since -1 is the unset value that save skips.
        this.formerHumanAppearance = Math.max(0, appearance);
        this.m_21530_();
        this.applyFormerSurvivorProfile();
        this.m_21153_(this.m_21233_());
    }

    /**
     * Sets the bases outright from the former-survivor config times the global multipliers,
     * replacing what the constructor set, so repeated calls do not compound. Former health 30 with
     * multiplier 1.5 gives base 45.
     */
    private void applyFormerSurvivorProfile() {
        if (!this.isFormerSurvivor()) {
            return;
        }
        AttributeInstance health = this.m_21051_(Attributes.f_22276_);
        AttributeInstance damage = this.m_21051_(Attributes.f_22281_);
        AttributeInstance speed = this.m_21051_(Attributes.f_22279_);
        if (health != null) {
            health.m_22100_(ApocalypseConfig.VALUES.formerSurvivorHealth.get()
                    * ApocalypseConfig.VALUES.infectedHealthMultiplier.get());
        }
        if (damage != null) {
            damage.m_22100_(ApocalypseConfig.VALUES.formerSurvivorDamage.get()
                    * ApocalypseConfig.VALUES.infectedDamageMultiplier.get());
        }
        if (speed != null) {
            speed.m_22100_(ApocalypseConfig.VALUES.formerSurvivorSpeed.get()
                    * ApocalypseConfig.VALUES.infectedSpeedMultiplier.get());
        }
        if (this.m_21223_() > this.m_21233_() || this.m_21223_() <= 0.0F) {
            this.m_21153_(this.m_21233_());
        }
    }

    public boolean isFormerPlayer() {
        return this.formerPlayerId != null;
    }

    public boolean isFormerHumanNpc() {
        return this.formerHumanNpcId != null;
    }

    public boolean isFormerSurvivor() {
        return this.formerPlayerId != null || this.formerHumanNpcId != null;
    }

    @Nullable
    public UUID formerPlayerId() {
        return this.formerPlayerId;
    }

    @Nullable
    public String formerPlayerName() {
        return this.formerPlayerName;
    }

    @Nullable
    public UUID formerHumanNpcId() {
        return this.formerHumanNpcId;
    }

    @Nullable
    public String formerHumanNpcName() {
        return this.formerHumanNpcName;
    }

    @Nullable
    public String formerHumanFaction() {
        return this.formerHumanFaction;
    }

    public int formerHumanAppearance() {
        return this.formerHumanAppearance;
    }

    /**
     * Stable variant 0 to 5 from the UUID hash. floorMod keeps negative hashes in range: a hash of
     * -7 gives 5.
     */
    public int visualVariant() {
        return Math.floorMod(this.m_20148_().hashCode(), 6);
    }

    /**
     * Base hearing multiplier scaled by the temperament of this infected's visual variant.
     */
    public double effectiveHearingMultiplier() {
        return this.hearingMultiplier() * InfectedCorePolicy.temperamentHearingMultiplier(this.visualVariant());
    }

    public double noiseInterestMultiplier(NoiseEvent.Source source) {
        return InfectedCorePolicy.noiseInterestMultiplier(source);
    }

    /**
     * The base, at least 1, is stretched by the performance manager only for idle infected on the
     * server with path LOD enabled. The max keeps it from dropping below base.
     */
    public int pathCadence(int baseTicks) {
        int base = Math.max(1, baseTicks);
        if (!ApocalypseConfig.VALUES.pathLodEnabled.get() || this.m_5448_() != null
                || !(this.m_9236_() instanceof ServerLevel)) {
            return base;
        }
        return Math.max(base, base * InfectedPerformanceManager.cadenceMultiplier(this));
    }

    public int customAiLodTier() {
        // Tier 0 whenever LOD is off or a target is held.
        if (!ApocalypseConfig.VALUES.aiDistanceLodEnabled.get() || this.m_5448_() != null) {
            return 0;
        }
        return InfectedPerformanceManager.tier(this);
    }

    public int customAiInterval(int baseIntervalTicks) {
        int base = Math.max(1, baseIntervalTicks);
        if (!ApocalypseConfig.VALUES.aiDistanceLodEnabled.get() || this.m_5448_() != null) {
            return base;
        }
        return InfectedPerformanceManager.interval(this, base);
    }

    /**
     * Without LOD, or with a target, it is due on a fixed schedule offset by seven times the id.
     * Interval 4 with id 1 is due whenever the tick count mod 4 is 1.
     */
    public boolean customAiDue(int baseIntervalTicks) {
        if (!ApocalypseConfig.VALUES.aiDistanceLodEnabled.get() || this.m_5448_() != null) {
            int interval = Math.max(1, baseIntervalTicks);
            return Math.floorMod(this.f_19797_ + this.m_19879_() * 7, interval) == 0;
        }
        return InfectedPerformanceManager.due(this, Math.max(1, baseIntervalTicks));
    }

    public boolean canUseCombatSpacing() {
        return true;
    }

    @Nullable public UUID combatSlotTarget() { return this.combatSlotTarget; }
    public int combatSlotKey() { return this.combatSlotKey; }
    public void setCombatSlotState(UUID target, int key) { this.combatSlotTarget = target; this.combatSlotKey = key; }
    public void clearCombatSlotState() { this.combatSlotTarget = null; this.combatSlotKey = -1; this.combatLastSamplePosition = null; this.combatStallSamples = 0; }
    @Nullable public Vec3 combatLastSamplePosition() { return this.combatLastSamplePosition; }
    public void setCombatLastSamplePosition(Vec3 position) { this.combatLastSamplePosition = position; }
    public int combatStallSamples() { return this.combatStallSamples; }
    /**
     * The stall count is capped at 1000 and never goes below zero.
     */
    public void incrementCombatStallSamples() { this.combatStallSamples = Math.min(1_000, this.combatStallSamples + 1); }
    public void decayCombatStallSamples() { this.combatStallSamples = Math.max(0, this.combatStallSamples - 1); }
    public void resetCombatStallSamples() { this.combatStallSamples = 0; }

    /**
     * Moves the slot around its ring by delta, wrapping within slotsPerRing, and clamps the ring
     * below maxRings; slotsPerRing must not be zero. Key 13 with 8 per ring and delta -6 gives
     * ring 1, slot 5, new slot 7, key 15.
     */
    public void rotateCombatSlot(int delta, int slotsPerRing, int maxRings) {
        if (this.combatSlotKey < 0) {
            return;
        }
        int ring = Math.min(maxRings - 1, this.combatSlotKey / slotsPerRing);
        int slot = Math.floorMod(this.combatSlotKey, slotsPerRing);
        this.combatSlotKey = ring * slotsPerRing + Math.floorMod(slot + delta, slotsPerRing);
    }

    /**
     * Neutral defaults for the tuning hooks below. effectiveHearingMultiplier and the goals built
     * in m_8099_ read these values.
     */
    public double hearingMultiplier() {
        return 1.0D;
    }

    public double searchSpeed() {
        return 0.95D;
    }

    public double investigationSpeed() {
        return 0.95D;
    }

    public double hordeMigrationSpeed() {
        return 1.0D;
    }

    public boolean canNavigateForCustomGoals() {
        return true;
    }

    public double infectionMultiplier() {
        return 1.0D;
    }

    public double bleedingMultiplier() {
        return 1.0D;
    }

    public double biteChanceMultiplier() {
        return 1.0D;
    }

    @Nullable
    public BlockPos investigationTarget() {
        return this.investigationTarget;
    }

    /**
     * Reads the synced flag rather than investigationTarget, so it gives a value on the client
     * too.
     */
    public boolean isInvestigating() {
        return this.f_19804_.m_135370_(DATA_INVESTIGATING);
    }

    @Nullable
    public BlockPos investigationOrigin() {
        return this.investigationOrigin;
    }

    @Nullable
    public NoiseEvent.Source investigationSource() {
        return this.investigationSource;
    }

    @Nullable
    public VisualStimulus.Type investigationVisualType() {
        return this.investigationVisualType;
    }

    public double investigationScore() {
        return this.investigationScore;
    }

    public int investigationUncertaintyRadius() {
        return this.investigationUncertaintyRadius;
    }

    public int investigationSearchStepsRemaining() {
        return this.investigationSearchStepsRemaining;
    }

    @Nullable
    public BlockPos lastKnownTargetPos() {
        return this.lastKnownTargetPos;
    }

    @Nullable
    public UUID rememberedTargetId() {
        return this.rememberedTargetId;
    }

    public int targetMemoryTicks() {
        return this.targetMemoryTicks;
    }

    public long targetMemoryEvidenceGameTime() {
        return this.targetMemoryEvidenceGameTime;
    }

    @Nullable
    public BlockPos activeSearchPoint() {
        return this.activeSearchPoint;
    }

    public boolean isSwarmClimbing() {
        return this.swarmClimbing;
    }

    public void beginSwarmClimb() {
        this.swarmClimbing = true;
    }

    public void endSwarmClimb() {
        this.swarmClimbing = false;
    }

    /**
     * The lock is held while swarmClimbOriginY is finite.
     */
    public boolean hasSwarmClimbElevationLock() {
        return Double.isFinite(this.swarmClimbOriginY);
    }

    /**
     * Keeps the first origin; a later call while locked does nothing.
     */
    public void beginSwarmClimbElevationLock() {
        if (!Double.isFinite(this.swarmClimbOriginY)) {
            this.swarmClimbOriginY = this.m_20186_();
        }
    }

    /**
     * With an origin of 64.0, the lock is released once Y is 64.35 or lower.
     */
    public void refreshSwarmClimbElevationLock() {
        // Release the lock once the infected is back near the height where the climb began.
        if (Double.isFinite(this.swarmClimbOriginY)
                && this.m_20186_() <= this.swarmClimbOriginY + 0.35D) {
            this.swarmClimbOriginY = Double.NaN;
        }
    }

    @Nullable
    public UUID hordeId() {
        return this.hordeId;
    }

    @Nullable
    public BlockPos hordeTarget() {
        return this.hordeTarget;
    }

    public boolean isHordeLeader() {
        return this.hordeLeader;
    }

    public HordeRole hordeRole() {
        return this.hordeRole;
    }

    public long hordeExpiresAt() {
        return this.hordeExpiresAt;
    }

    public long hordeRetreatUntil() {
        return this.hordeRetreatUntil;
    }

    public boolean isRegionalPopulationBody() {
        return this.regionalPopulationBody;
    }

    public void setRegionalPopulationBody(boolean value) {
        this.regionalPopulationBody = value;
    }

    /**
     * Writes state under ZA-prefixed keys, with positions packed as longs and enums stored by
     * name. Optional values are written only when set, so an absent key loads as unset.
     * Investigation ticks, memory ticks, leader and role are always written.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (this.investigationTarget != null) {
            tag.m_128356_("ZAInvestigation", this.investigationTarget.m_121878_());
        }
        if (this.investigationOrigin != null) {
            tag.m_128356_("ZAInvestigationOrigin", this.investigationOrigin.m_121878_());
        }
        tag.m_128405_("ZAInvestigationTicks", this.investigationTicks);
        if (this.investigationScore > 0.0D) {
            tag.m_128347_("ZAInvestigationScore", this.investigationScore);
        }
        if (this.investigationSource != null) {
            tag.m_128359_("ZAInvestigationSource", this.investigationSource.name());
        }
        if (this.investigationVisualType != null) {
            tag.m_128359_("ZAInvestigationVisual", this.investigationVisualType.name());
        }
        if (this.investigationUncertaintyRadius > 0) {
            tag.m_128405_("ZAInvestigationUncertainty", this.investigationUncertaintyRadius);
        }
        if (this.investigationSearchStepsRemaining > 0) {
            tag.m_128405_("ZAInvestigationSearchSteps", this.investigationSearchStepsRemaining);
        }
        if (this.investigationSearchSalt > 0) {
            tag.m_128405_("ZAInvestigationSearchSalt", this.investigationSearchSalt);
        }
        if (this.lastKnownTargetPos != null) {
            tag.m_128356_("ZALastKnownTarget", this.lastKnownTargetPos.m_121878_());
        }
        if (this.rememberedTargetId != null) {
            tag.m_128362_("ZARememberedTarget", this.rememberedTargetId);
        }
        tag.m_128405_("ZATargetMemoryTicks", this.targetMemoryTicks);
        if (this.targetMemoryEvidenceGameTime != Long.MIN_VALUE) {
            tag.m_128356_("ZATargetMemoryEvidenceAt", this.targetMemoryEvidenceGameTime);
        }
        if (this.hordeId != null) {
            tag.m_128362_("ZAHordeId", this.hordeId);
        }
        if (this.hordeTarget != null) {
            tag.m_128356_("ZAHordeTarget", this.hordeTarget.m_121878_());
        }
        tag.m_128379_("ZAHordeLeader", this.hordeLeader);
        tag.m_128359_("ZAHordeRole", this.hordeRole.name());
        if (this.hordeExpiresAt > 0L) {
            tag.m_128356_("ZAHordeExpiresAt", this.hordeExpiresAt);
        }
        if (this.hordeRetreatUntil > 0L) {
            tag.m_128356_("ZAHordeRetreatUntil", this.hordeRetreatUntil);
        }
        // A NaN origin is simply not written.
        if (Double.isFinite(this.swarmClimbOriginY)) {
            tag.m_128347_("ZASwarmClimbOriginY", this.swarmClimbOriginY);
        }
        if (this.formerPlayerId != null) {
            tag.m_128362_("ZAFormerPlayerId", this.formerPlayerId);
        }
        // Blank names are skipped.
        if (this.formerPlayerName != null && !this.formerPlayerName.isBlank()) {
            tag.m_128359_("ZAFormerPlayerName", this.formerPlayerName);
        }
        if (this.formerHumanNpcId != null) {
            tag.m_128362_("ZAFormerHumanNpcId", this.formerHumanNpcId);
        }
        if (this.formerHumanNpcName != null && !this.formerHumanNpcName.isBlank()) {
            tag.m_128359_("ZAFormerHumanNpcName", this.formerHumanNpcName);
        }
        if (this.formerHumanFaction != null && !this.formerHumanFaction.isBlank()) {
            tag.m_128359_("ZAFormerHumanFaction", this.formerHumanFaction);
        }
        if (this.formerHumanAppearance >= 0) {
            tag.m_128405_("ZAFormerHumanAppearance", this.formerHumanAppearance);
        }
        if (this.regionalPopulationBody) {
            tag.m_128379_("ZARegionalPopulationBody", true);
        }
    }

    /**
     * Restores saved state with range clamps: investigation and memory ticks to 0 to 12000, score
     * to 0 to 100000, radius to 0 to 256 and steps to 0 to 128. Unknown enum names load as null
     * instead of failing. Former survivors get their attribute profile reapplied afterwards.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("ZAInvestigation")) {
            this.investigationTarget = BlockPos.m_122022_(tag.m_128454_("ZAInvestigation"));
        }
        // Without a saved origin, the target position serves as the origin.
        this.investigationOrigin = tag.m_128441_("ZAInvestigationOrigin")
                ? BlockPos.m_122022_(tag.m_128454_("ZAInvestigationOrigin")) : this.investigationTarget;
        this.investigationTicks = Mth.m_14045_(tag.m_128451_("ZAInvestigationTicks"), 0, 12_000);
        // The flag is set from the restored state, so it turns on only when both a target and time
        // remain.
        this.f_19804_.m_135381_(DATA_INVESTIGATING, this.investigationTarget != null && this.investigationTicks > 0);
        double savedInvestigationScore = tag.m_128441_("ZAInvestigationScore")
                ? tag.m_128459_("ZAInvestigationScore") : 0.0D;
        // Non-finite scores load as 0.
        this.investigationScore = Double.isFinite(savedInvestigationScore)
                ? Math.max(0.0D, Math.min(100_000.0D, savedInvestigationScore)) : 0.0D;
        if (tag.m_128441_("ZAInvestigationSource")) {
            try {
                this.investigationSource = NoiseEvent.Source.valueOf(tag.m_128461_("ZAInvestigationSource"));
            } catch (IllegalArgumentException ignored) {
                this.investigationSource = null;
            }
        }
        if (tag.m_128441_("ZAInvestigationVisual")) {
            try {
                this.investigationVisualType = VisualStimulus.Type.valueOf(
                        tag.m_128461_("ZAInvestigationVisual"));
            } catch (IllegalArgumentException ignored) {
                this.investigationVisualType = null;
            }
        }
        this.investigationUncertaintyRadius = tag.m_128441_("ZAInvestigationUncertainty")
                ? Mth.m_14045_(tag.m_128451_("ZAInvestigationUncertainty"), 0, 256) : 0;
        this.investigationSearchStepsRemaining = tag.m_128441_("ZAInvestigationSearchSteps")
                ? Mth.m_14045_(tag.m_128451_("ZAInvestigationSearchSteps"), 0, 128) : 0;
        this.investigationSearchSalt = tag.m_128441_("ZAInvestigationSearchSalt")
                ? Math.max(0, tag.m_128451_("ZAInvestigationSearchSalt")) : 0;
        if (tag.m_128441_("ZALastKnownTarget")) {
            this.lastKnownTargetPos = BlockPos.m_122022_(tag.m_128454_("ZALastKnownTarget"));
        }
        if (tag.m_128403_("ZARememberedTarget")) {
            this.rememberedTargetId = tag.m_128342_("ZARememberedTarget");
        }
        this.targetMemoryTicks = Mth.m_14045_(tag.m_128451_("ZATargetMemoryTicks"), 0, 12_000);
        this.targetMemoryEvidenceGameTime = tag.m_128441_("ZATargetMemoryEvidenceAt")
                ? tag.m_128454_("ZATargetMemoryEvidenceAt") : Long.MIN_VALUE;
        if (tag.m_128403_("ZAHordeId")) {
            this.hordeId = tag.m_128342_("ZAHordeId");
        }
        if (tag.m_128441_("ZAHordeTarget")) {
            this.hordeTarget = BlockPos.m_122022_(tag.m_128454_("ZAHordeTarget"));
        }
        this.hordeLeader = tag.m_128471_("ZAHordeLeader");
        // The role is parsed through HordeRole.byName, and a missing key gives CORE.
        this.hordeRole = tag.m_128441_("ZAHordeRole")
                ? HordeRole.byName(tag.m_128461_("ZAHordeRole")) : HordeRole.CORE;
        this.hordeExpiresAt = tag.m_128441_("ZAHordeExpiresAt") ? Math.max(0L, tag.m_128454_("ZAHordeExpiresAt")) : 0L;
        this.hordeRetreatUntil = tag.m_128441_("ZAHordeRetreatUntil") ? Math.max(0L, tag.m_128454_("ZAHordeRetreatUntil")) : 0L;
        if (tag.m_128441_("ZASwarmClimbOriginY")) {
            double saved = tag.m_128459_("ZASwarmClimbOriginY");
            this.swarmClimbOriginY = Double.isFinite(saved) ? saved : Double.NaN;
        } else {
            this.swarmClimbOriginY = Double.NaN;
        }
        // A climb in progress is never resumed from a save.
        this.swarmClimbing = false;
        if (tag.m_128403_("ZAFormerPlayerId")) {
            this.formerPlayerId = tag.m_128342_("ZAFormerPlayerId");
        }
        if (tag.m_128441_("ZAFormerPlayerName")) {
            this.formerPlayerName = tag.m_128461_("ZAFormerPlayerName");
        }
        if (tag.m_128403_("ZAFormerHumanNpcId")) {
            this.formerHumanNpcId = tag.m_128342_("ZAFormerHumanNpcId");
        }
        if (tag.m_128441_("ZAFormerHumanNpcName")) {
            this.formerHumanNpcName = tag.m_128461_("ZAFormerHumanNpcName");
        }
        if (tag.m_128441_("ZAFormerHumanFaction")) {
            this.formerHumanFaction = tag.m_128461_("ZAFormerHumanFaction");
        }
        this.formerHumanAppearance = tag.m_128441_("ZAFormerHumanAppearance")
                ? Math.max(0, tag.m_128451_("ZAFormerHumanAppearance")) : -1;
        this.regionalPopulationBody = tag.m_128471_("ZARegionalPopulationBody");
        if (this.isFormerSurvivor()) {
            this.m_21530_();
            this.applyFormerSurvivorProfile();
        }
    }

    protected boolean m_7593_() {
        return false;
    }
}
