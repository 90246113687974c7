/*
 * A scent-following infected that, on reaching trail nodes, alerts nearby idle infected and shows
 * short synced action states. Three synced values (scent flag, current action code, action start
 * tick) are written only on the server and read by clients. The action clears itself in the
 * per-tick update once its duration has passed. TrackScentGoal drives setTrackingScent and
 * onScentNodeReached. The per-variant switches tune speeds, senses and wound odds from
 * visualVariant().
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.ai.TrackScentGoal;
import com.obvalor.zombieapocalypse.visual.VisualStimulus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class TrackerEntity extends AbstractInfected {
    /**
     * Action codes stored in DATA_TRACKER_ACTION; the two durations below are in ticks, one for
     * action 1 and one for action 2.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_SCENT_ACQUIRED = 1;
    public static final int ACTION_PACK_SIGNAL = 2;
    public static final int SCENT_ACQUIRED_TICKS = 18;
    public static final int PACK_SIGNAL_TICKS = 22;

    private static final EntityDataAccessor<Boolean> DATA_TRACKING_SCENT =
            SynchedEntityData.m_135353_(TrackerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_TRACKER_ACTION =
            SynchedEntityData.m_135353_(TrackerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TRACKER_ACTION_START =
            SynchedEntityData.m_135353_(TrackerEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Game time before which no further pack signal is sent; it is not synced and starts at 0, so
     * the first node reached can signal.
     */
    private long nextPackSignalAt;

    public TrackerEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
    }

    /**
     * Starts from the base zombie attribute set and overrides five of its values with this
     * variant's numbers.
     */
    public static AttributeSupplier.Builder attributes() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 27.0D)
                .m_22268_(Attributes.f_22279_, 0.20D)
                .m_22268_(Attributes.f_22281_, 4.5D)
                .m_22268_(Attributes.f_22287_, 0.0D)
                .m_22268_(Attributes.f_22277_, 38.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TRACKING_SCENT, false);
        this.f_19804_.m_135372_(DATA_TRACKER_ACTION, ACTION_NONE);
        // A start tick of -1000 puts the initial action age far in the past, so a client reading
        // trackerActionAge before any action sees a long-finished action rather than a fresh one.
        this.f_19804_.m_135372_(DATA_TRACKER_ACTION_START, -1000);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Adds the scent goal at priority 3 alongside the goals registered by the superclass.
        this.f_21345_.m_25352_(3, new TrackScentGoal(this));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Only the server clears the action, and clients see the reset through the synced value; a
        // pack signal begun at tick 100 is cleared on the first update where the tick count
        // reaches 122.
        if (!this.m_9236_().f_46443_ && this.trackerAction() != ACTION_NONE) {
            int duration = this.trackerAction() == ACTION_PACK_SIGNAL ? PACK_SIGNAL_TICKS : SCENT_ACQUIRED_TICKS;
            if (this.f_19797_ - this.f_19804_.m_135370_(DATA_TRACKER_ACTION_START) >= duration) {
                this.f_19804_.m_135381_(DATA_TRACKER_ACTION, ACTION_NONE);
            }
        }
    }

    public boolean isTrackingScent() {
        return this.f_19804_.m_135370_(DATA_TRACKING_SCENT);
    }

    public void setTrackingScent(boolean tracking) {
        // The old flag is read before writing so only changes act: false to true starts the
        // scent-acquired action at the current tick, while true to false clears the action only if
        // it is still scent-acquired, so a running pack signal finishes on its own timer.
        boolean wasTracking = this.f_19804_.m_135370_(DATA_TRACKING_SCENT);
        this.f_19804_.m_135381_(DATA_TRACKING_SCENT, tracking);
        if (!this.m_9236_().f_46443_ && tracking && !wasTracking) {
            beginTrackerAction(ACTION_SCENT_ACQUIRED);
        } else if (!this.m_9236_().f_46443_ && !tracking && wasTracking && this.trackerAction() == ACTION_SCENT_ACQUIRED) {
            this.f_19804_.m_135381_(DATA_TRACKER_ACTION, ACTION_NONE);
        }
    }

    public int trackerAction() {
        return this.f_19804_.m_135370_(DATA_TRACKER_ACTION);
    }

    /**
     * Elapsed action time comes from the inherited syncedStartAge, using the synced start tick and
     * the caller's ageInTicks.
     */
    public float trackerActionAge(float ageInTicks) {
        return this.syncedStartAge(DATA_TRACKER_ACTION_START, ageInTicks);
    }

    private void beginTrackerAction(int action) {
        this.f_19804_.m_135381_(DATA_TRACKER_ACTION, action);
        this.f_19804_.m_135381_(DATA_TRACKER_ACTION_START, this.f_19797_);
    }

    /**
     * Variants 1 and 4 follow scent fastest at 1.08; unlisted variants use 1.03.
     */
    public double scentTrackingSpeed() {
        return switch (this.visualVariant()) {
            case 3 -> 1.05D;
            case 1, 4 -> 1.08D;
            case 2, 5 -> 1.01D;
            default -> 1.03D;
        };
    }

    /**
     * Returns early on the client, when the configured radius is zero or below (which turns
     * signalling off), or while the cooldown runs; the cooldown is armed before the search, so a
     * node with no eligible allies still uses it up.
     */
    public void onScentNodeReached(BlockPos node) {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        int radius = ApocalypseConfig.VALUES.trackerPackSignalRadius.get();
        if (radius <= 0) {
            return;
        }
        long now = level.m_46467_();
        if (now < this.nextPackSignalAt) {
            return;
        }
        // With variant 2 at game time 1000, the next signal is allowed from 1086.
        long cooldown = switch (this.visualVariant()) {
            case 3 -> 74L;
            case 1, 4 -> 68L;
            case 2, 5 -> 86L;
            default -> 80L;
        };
        this.nextPackSignalAt = now + cooldown;
        int shareLimit = this.visualVariant() == 1 || this.visualVariant() == 4 ? 6 : 5;
        // The box is the node's block grown by radius on every side, so a radius of 12 covers a
        // cube 25 blocks wide.
        AABB area = new AABB(node).m_82400_(radius);
        int shared = 0;
        // Only living infected other than this one and with no current target get alertTo with
        // 240. The loop stops at the share limit, taking them in whatever order the level returns.
        for (AbstractInfected infected : level.m_6443_(AbstractInfected.class, area,
                candidate -> candidate != this && candidate.m_6084_() && candidate.m_5448_() == null)) {
            infected.alertTo(node, 240);
            if (++shared >= shareLimit) {
                break;
            }
        }
        // The action and sound happen only when at least one ally was alerted.
        if (shared > 0) {
            beginTrackerAction(ACTION_PACK_SIGNAL);
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_12598_, SoundSource.HOSTILE, 0.65F, 1.25F);
        }
    }

    /**
     * These overrides scale inherited perception, movement and wound values per variant: 1 and 4
     * lean faster and keener, while 2 and 5 lean toward stronger infection, bleeding and bite
     * odds.
     */
    @Override public double hearingMultiplier() {
        return switch (this.visualVariant()) {
            case 3 -> 1.08D;
            case 1, 4 -> 1.12D;
            case 2, 5 -> 1.02D;
            default -> 1.05D;
        };
    }

    @Override public double searchSpeed() {
        return switch (this.visualVariant()) {
            case 3 -> 1.04D;
            case 1, 4 -> 1.07D;
            case 2, 5 -> 0.99D;
            default -> 1.02D;
        };
    }

    @Override public double investigationSpeed() {
        return switch (this.visualVariant()) {
            case 3 -> 1.05D;
            case 1, 4 -> 1.08D;
            case 2, 5 -> 1.00D;
            default -> 1.02D;
        };
    }

    /**
     * Variants 2 and 5 fall through to the default 1.03 here.
     */
    @Override public double hordeMigrationSpeed() {
        return switch (this.visualVariant()) {
            case 3 -> 1.05D;
            case 1, 4 -> 1.07D;
            default -> 1.03D;
        };
    }

    @Override public double infectionMultiplier() {
        return switch (this.visualVariant()) {
            case 3 -> 1.03D;
            case 2, 5 -> 1.06D;
            default -> 1.0D;
        };
    }

    @Override public double bleedingMultiplier() {
        return switch (this.visualVariant()) {
            case 3 -> 1.05D;
            case 2, 5 -> 1.10D;
            default -> 1.0D;
        };
    }

    @Override public double biteChanceMultiplier() {
        return switch (this.visualVariant()) {
            case 3 -> 1.10D;
            case 2, 5 -> 1.14D;
            default -> 1.06D;
        };
    }

    /**
     * A per-stimulus base is multiplied by a variant factor; LIGHT for variant 1 gives 0.74 × 1.07
     * ≈ 0.79.
     */
    @Override public double visualAwarenessMultiplier(VisualStimulus.Type type) {
        double base = switch (type) {
            case LIGHT -> 0.74D;
            case MOVEMENT -> 0.86D;
            case SURVIVOR -> 0.9D;
        };
        return base * switch (this.visualVariant()) {
            case 3 -> 1.03D;
            case 1, 4 -> 1.07D;
            case 2, 5 -> 0.96D;
            default -> 1.0D;
        };
    }
}
