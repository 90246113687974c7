/*
 * Implements an armoured infected with a synced integrity from 1 down to 0. Integrity scales the
 * configured reduction applied to projectile and melee hits, and each reduced hit wears it down.
 * m_6469_ sorts each hit by source and height, lowers the damage and reduces integrity in
 * proportion to the unreduced damage. When the parent accepts the hit, it starts a timed pressure
 * state and retargets the attacker. m_8107_ spends the pressure ticks, holding the target and
 * repathing toward it at a throttled rate. The last hit zone and its start tick are synced, and
 * integrity and pressure are saved and loaded with the entity.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.visual.VisualStimulus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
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

/**
 * Plated infected. While its armour has integrity, projectile hits to the head
 * or torso and direct melee hits are reduced, and each protected hit wears the
 * integrity down. Protected or ranged hits make it press the attacker.
 */
public final class ArmoredInfectedEntity extends AbstractInfected {

    /**
     * Integrity fraction, clamped to 0..1 by setArmorIntegrity; starts at 1.
     */
    private static final EntityDataAccessor<Float> DATA_ARMOR_INTEGRITY =
            SynchedEntityData.m_135353_(ArmoredInfectedEntity.class, EntityDataSerializers.f_135029_);
    /**
     * Zone of the last reduced hit: 2 for a head projectile, 1 for a torso projectile or melee;
     * stays 0 until the first reduced hit.
     */
    private static final EntityDataAccessor<Integer> DATA_LAST_ARMOR_HIT =
            SynchedEntityData.m_135353_(ArmoredInfectedEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Value of f_19797_ at the last reduced hit; the initial -1000 lies well before any real tick
     * count.
     */
    private static final EntityDataAccessor<Integer> DATA_LAST_ARMOR_HIT_START =
            SynchedEntityData.m_135353_(ArmoredInfectedEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Remaining ticks of forced pursuit, set by accepted hits, counted down in m_8107_ and saved
     * only while positive.
     */
    private int pressureTicks;
    /**
     * Target position at the last successful repath, used to decide whether the target has moved
     * far enough to repath again.
     */
    private BlockPos lastPressurePathTarget;

    public ArmoredInfectedEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder attributes() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.175D)
                .m_22268_(Attributes.f_22281_, 4.75D)
                .m_22268_(Attributes.f_22287_, 0.0D)
                .m_22268_(Attributes.f_22277_, 36.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ARMOR_INTEGRITY, 1.0F);
        this.f_19804_.m_135372_(DATA_LAST_ARMOR_HIT, 0);
        this.f_19804_.m_135372_(DATA_LAST_ARMOR_HIT_START, -1000);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // During a ballistic stagger, sprinting and navigation are stopped and the pressure
        // countdown pauses for that tick.
        if (this.isBallisticallyStaggered()) {
            this.m_6858_(false);
            this.m_21573_().m_26573_();
            return;
        }
        if (this.pressureTicks > 0) {
            this.pressureTicks--;
            LivingEntity target = this.m_5448_();
            // Losing the target ends pressure at once instead of letting the remaining ticks run
            // out.
            if (target == null || !target.m_6084_()) {
                this.pressureTicks = 0;
                this.lastPressurePathTarget = null;
                return;
            }
            this.m_21561_(true);
            this.m_6858_(true);
            // At 5.0 or less no new path is requested and the current navigation continues.
            double distance = this.m_20280_(target);
            if (distance > 5.0D) {
                var navigation = this.m_21573_();
                BlockPos targetPos = target.m_20183_();
                // The target counts as moved when no path has been recorded yet or when m_123331_
                // between the recorded and current positions exceeds 4.
                boolean targetMoved = this.lastPressurePathTarget == null
                        || this.lastPressurePathTarget.m_123331_(targetPos) > 4.0D;
                // Repath at once when idle; otherwise only on this entity's staggered tick
                if ((navigation.m_26571_()
                        || targetMoved && this.f_19797_ % 15 == Math.floorMod(this.m_19879_(), 15))
                        && navigation.m_5624_(target, 1.1D)) {
                    // floorMod keeps the 15-tick slot in 0..14 even for a negative m_19879_ (-7
                    // gives 8), which spreads repaths over ticks. The position is stored only when
                    // m_5624_ succeeds, so a failed request is retried on a later slot.
                    this.lastPressurePathTarget = targetPos.m_7949_();
                }
            }
        } else {
            // Outside pressure the stored path target is cleared, and m_6858_(false) is applied
            // when m_20142_ is true.
            this.lastPressurePathTarget = null;
            if (this.m_20142_()) {
                this.m_6858_(false);
            }
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Non-positive amounts skip the armour, so they neither wear integrity nor start pressure.
        if (amount <= 0.0F) {
            return super.m_6469_(source, amount);
        }

        boolean frontalMechanicalHit = false;

        // At 0 integrity nothing is reduced and the hit counts as unprotected, though a ranged hit
        // still starts the shorter pressure.
        float integrity = this.armorIntegrity();
        if (integrity > 0.0F) {
            float reduction = 0.0F;
            int hitZone = 0;

            if (source.m_269533_(DamageTypeTags.f_268524_)) {
                Entity direct = source.m_7640_();
                boolean entityImpact = direct != null && direct != source.m_7639_();
                // A distinct direct entity, such as a fired projectile, supplies its own height;
                // otherwise a point 58% up the body is assumed, which falls in the torso band.
                double impactHeight = entityImpact
                        ? direct.m_20186_()
                        : this.m_20186_() + this.m_20206_() * 0.58D;
                // Normalised to 0 at the feet and 1 at full height, with 0.01 guarding against
                // division by zero; an impact 1.6 above on a height of 1.95 gives 0.82, a head
                // hit.
                double relativeHeight = (impactHeight - this.m_20186_()) / Math.max(0.01D, this.m_20206_());
                if (relativeHeight >= 0.76D) {
                    reduction = ApocalypseConfig.VALUES.armoredHeadProjectileReduction.get().floatValue();
                    hitZone = 2;
                } else if (relativeHeight >= 0.34D) {
                    // From 0.34 up to 0.76 counts as torso; below 0.34 there is no reduction and
                    // no zone, so no wear and only the ranged pressure.
                    reduction = ApocalypseConfig.VALUES.armoredTorsoProjectileReduction.get().floatValue();
                    hitZone = 1;
                }
            } else if (source.m_7639_() != null && source.m_7640_() == source.m_7639_()) {
                // Melee means the direct and causing entities are the same non-null entity; any
                // other unclassified source gets no reduction.
                reduction = ApocalypseConfig.VALUES.armoredMeleeReduction.get().floatValue();
                hitZone = reduction > 0.0F ? 1 : 0;
            }

            if (reduction > 0.0F) {
                // Reaching this block marks the hit as protected, which later grants full-length
                // pressure.
                frontalMechanicalHit = true;
                this.f_19804_.m_135381_(DATA_LAST_ARMOR_HIT, hitZone);
                this.f_19804_.m_135381_(DATA_LAST_ARMOR_HIT_START, this.f_19797_);
                // The configured reduction is scaled from 35% near zero integrity to 100% at full
                // integrity and capped at 0.85; a reduction of 0.6 at integrity 0.5 gives 0.6 ×
                // 0.675 = 0.405, so 10 damage becomes 5.95.
                float effectiveReduction = reduction * (0.35F + integrity * 0.65F);
                effectiveReduction = Math.min(0.85F, effectiveReduction);
                float originalAmount = amount;
                amount *= 1.0F - effectiveReduction;

                // Wear is the unreduced damage divided by capacity, so 10 damage against a
                // capacity of 40 removes 0.25; a capacity of 0 or less turns wear off.
                float capacity = ApocalypseConfig.VALUES.armoredIntegrityDamageCapacity.get().floatValue();
                if (capacity > 0.0F) {
                    float loss = originalAmount / capacity;
                    float nextIntegrity = Math.max(0.0F, integrity - loss);
                    this.setArmorIntegrity(nextIntegrity);
                    // Sound and particles play once, on the hit that takes integrity to 0, and
                    // only on a ServerLevel.
                    if (integrity > 0.0F && nextIntegrity <= 0.0F && this.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_5594_(null, this.m_20183_(), SoundEvents.f_12058_,
                                SoundSource.HOSTILE, 0.9F, 1.35F);
                        serverLevel.m_8767_(ParticleTypes.f_123797_,
                                this.m_20185_(), this.m_20188_() - 0.35D, this.m_20189_(),
                                10, 0.28D, 0.32D, 0.28D, 0.08D);
                    }
                }
            }
        }

        // Pressure and retargeting follow only when the parent m_6469_ returns true.
        boolean acceptedDirectly = super.m_6469_(source, amount);
        if (acceptedDirectly && !this.m_9236_().f_46443_) {
            boolean ranged = source.m_269533_(DamageTypeTags.f_268524_);
            if (frontalMechanicalHit || ranged) {
                int persistenceTicks = ApocalypseConfig.VALUES.armoredPressureSeconds.get() * 20;
                if (persistenceTicks > 0) {
                    // Protected hits get the full time and unprotected ranged hits half, never
                    // below 1 tick: 8 seconds gives 160 or 80 ticks.
                    int effectiveTicks = frontalMechanicalHit
                            ? persistenceTicks
                            : Math.max(1, persistenceTicks / 2);
                    // A new hit can extend running pressure but never shorten it.
                    this.pressureTicks = Math.max(this.pressureTicks, effectiveTicks);
                    if (source.m_7639_() instanceof LivingEntity attacker && attacker.m_6084_()) {
                        this.m_6710_(attacker);
                        this.rememberTarget(attacker);
                    }
                }
            }
        }
        return acceptedDirectly;
    }

    public float armorIntegrity() {
        return this.f_19804_.m_135370_(DATA_ARMOR_INTEGRITY);
    }

    public int lastArmorHitZone() {
        return this.f_19804_.m_135370_(DATA_LAST_ARMOR_HIT);
    }

    public float armorHitAge(float ageInTicks) {
        return this.syncedStartAge(DATA_LAST_ARMOR_HIT_START, ageInTicks);
    }

    private void setArmorIntegrity(float value) {
        // A non-finite value resets to full integrity, and every result is clamped to 0..1.
        float safeValue = Float.isFinite(value) ? value : 1.0F;
        this.f_19804_.m_135381_(DATA_ARMOR_INTEGRITY, Math.max(0.0F, Math.min(1.0F, safeValue)));
    }

    @Override
    public double hearingMultiplier() {
        // This and the following multipliers depend on visualVariant, and variants not listed take
        // the default arm.
        return switch (this.visualVariant()) {
            case 1, 4 -> 0.97D;
            case 3 -> 0.94D;
            default -> 0.91D;
        };
    }

    @Override
    public double infectionMultiplier() {
        return switch (this.visualVariant()) {
            case 2, 5 -> 1.09D;
            case 3 -> 1.07D;
            default -> 1.04D;
        };
    }

    @Override
    public double bleedingMultiplier() {
        return switch (this.visualVariant()) {
            case 2, 5 -> 1.11D;
            case 3 -> 1.08D;
            default -> 1.04D;
        };
    }

    @Override
    public double biteChanceMultiplier() {
        return switch (this.visualVariant()) {
            case 2, 5 -> 1.02D;
            case 3 -> 1.00D;
            default -> 0.96D;
        };
    }

    @Override
    public double searchSpeed() {
        return switch (this.visualVariant()) {
            case 1, 4 -> 0.94D;
            case 3 -> 0.92D;
            default -> 0.89D;
        };
    }

    @Override
    public double investigationSpeed() {
        return switch (this.visualVariant()) {
            case 1, 4 -> 0.95D;
            case 3 -> 0.92D;
            default -> 0.89D;
        };
    }

    @Override
    public double hordeMigrationSpeed() {
        return switch (this.visualVariant()) {
            case 2, 5 -> 0.94D;
            case 3 -> 0.92D;
            default -> 0.90D;
        };
    }

    @Override
    public double noiseInterestMultiplier(NoiseEvent.Source source) {
        // Footstep and player-activity noise draws less interest, gunshots and explosions more,
        // and other sources use the inherited value.
        return switch (source) {
            case FOOTSTEP, PLAYER_ACTIVITY -> 0.72D;
            case GUNSHOT, EXPLOSION -> 1.08D;
            default -> super.noiseInterestMultiplier(source);
        };
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Integrity is always written, while pressure is written only when it is positive.
        tag.m_128350_("ZAArmorIntegrity", this.armorIntegrity());
        if (this.pressureTicks > 0) {
            tag.m_128405_("ZAArmoredPressureTicks", this.pressureTicks);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Saves without the integrity key load at full integrity.
        this.setArmorIntegrity(tag.m_128441_("ZAArmorIntegrity") ? tag.m_128457_("ZAArmorIntegrity") : 1.0F);
        // Pressure read back is clamped to 0..12000 ticks.
        this.pressureTicks = Mth.m_14045_(tag.m_128451_("ZAArmoredPressureTicks"), 0, 12000);
    }

    @Override
    public double visualAwarenessMultiplier(VisualStimulus.Type type) {
        double base = switch (type) {
            case MOVEMENT -> 0.90D;
            case LIGHT -> 0.88D;
            case SURVIVOR -> 0.94D;
        };
        // The type factor is multiplied by the variant factor: LIGHT with variant 1 gives 0.88 ×
        // 1.06 = 0.9328.
        double variant = switch (this.visualVariant()) {
            case 1, 4 -> 1.06D;
            case 2, 5 -> 0.97D;
            case 3 -> 1.02D;
            default -> 1.0D;
        };
        return base * variant;
    }
}
