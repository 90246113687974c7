/*
 * A fast zombie variant that is always an adult, adds vault and flank goals, and tunes its senses
 * and infection stats by visual variant. Flank side and start tick live in synced entity data, so
 * clients can read both; beginFlank, endFlank and interruptFlankFromBallistics change them, and
 * resumeChaseAfterManeuver repaths to the target afterwards. On the server, a chase watchdog runs
 * after the base update, samples horizontal progress and forces a repath when the runner stalls. A
 * crowd-boost elevation lock remembers the Y at which a boost began and clears once the runner is
 * back near that height; it is saved only while set.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.entity.ai.NavigationAssist;
import com.obvalor.zombieapocalypse.entity.ai.RunnerFlankGoal;
import com.obvalor.zombieapocalypse.entity.ai.RunnerVaultGoal;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.visual.VisualStimulus;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public final class RunnerEntity extends AbstractInfected {
    /**
     * Values stored in DATA_FLANK_STATE; zero means the runner is not flanking.
     */
    public static final int FLANK_NONE = 0;
    public static final int FLANK_LEFT = 1;
    public static final int FLANK_RIGHT = 2;
    /**
     * Both entries are registered in m_8097_; DATA_FLANK_START holds the tick count at which the
     * flank state last changed.
     */
    private static final EntityDataAccessor<Integer> DATA_FLANK_STATE = SynchedEntityData.m_135353_(RunnerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_FLANK_START = SynchedEntityData.m_135353_(RunnerEntity.class, EntityDataSerializers.f_135028_);
    /**
     * NaN means no lock; a finite value is the Y recorded when the lock began.
     */
    private double crowdBoostOriginY = Double.NaN;
    /**
     * NaN makes the watchdog record a fresh sample before it measures any movement.
     */
    private double chaseSampleX = Double.NaN;
    private double chaseSampleZ = Double.NaN;
    /**
     * Grows by 5 per stalled sample, so the threshold of 10 means two stalled samples in a row.
     */
    private int chaseStallTicks;
    /**
     * Earliest tick count at which another forced repath may happen.
     */
    private int nextChaseRecoveryTick;

    public RunnerEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 8;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_FLANK_STATE, FLANK_NONE);
        this.f_19804_.m_135372_(DATA_FLANK_START, 0);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Both goals are added at the same priority, 1.
        this.f_21345_.m_25352_(1, new RunnerVaultGoal(this));
        this.f_21345_.m_25352_(1, new RunnerFlankGoal(this));
    }

    public static AttributeSupplier.Builder attributes() {
        // Starts from the base zombie attributes and overrides five of them.
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 16.0D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22281_, 3.5D)
                .m_22268_(Attributes.f_22287_, 0.0D)
                .m_22268_(Attributes.f_22277_, 42.0D);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        // Forces adult after the base spawn logic has run.
        m_6863_(false);
        return result;
    }

    @Override
    public void m_6863_(boolean baby) {
        // The argument is ignored; every call sets the runner to adult.
        super.m_6863_(false);
    }

    public void beginFlank(boolean left) {
        this.f_19804_.m_135381_(DATA_FLANK_STATE, left ? FLANK_LEFT : FLANK_RIGHT);
        // Stamping the current tick count makes runnerFlankAge measure from the start of this
        // flank.
        this.f_19804_.m_135381_(DATA_FLANK_START, this.f_19797_);
        m_6858_(true);
    }

    public void endFlank() {
        this.f_19804_.m_135381_(DATA_FLANK_STATE, FLANK_NONE);
        // The start tick is stamped on ending too, so the age afterwards counts time since the
        // flank ended.
        this.f_19804_.m_135381_(DATA_FLANK_START, this.f_19797_);
        m_6858_(false);
    }

    public void interruptFlankFromBallistics() {
        if (runnerFlankState() != FLANK_NONE) {
            endFlank();
        }
        // Navigation is stopped even when no flank was active.
        this.m_21573_().m_26573_();
        m_6858_(false);
    }

    public void resumeChaseAfterManeuver() {
        LivingEntity target = m_5448_();
        // Repaths at 1.05 only for a living target while the runner is neither staggered nor
        // retreating; otherwise the flag is cleared only when no flank is active, so a running
        // flank keeps its setting.
        if (target != null && target.m_6084_() && !isBallisticallyStaggered() && !isHordeRetreating()) {
            this.m_21573_().m_5624_(target, 1.05D);
            m_6858_(false);
        } else if (runnerFlankState() == FLANK_NONE) {
            m_6858_(false);
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // The watchdog runs only on the server, after the base update.
        tickChaseWatchdog();
    }

    // Samples position every 5 ticks (staggered by entity id) and repaths when the chase stops making progress.
    private void tickChaseWatchdog() {
        LivingEntity target = m_5448_();
        // Chasing counts only on the ground, out of vehicles and fluids, not flanking, and more
        // than 3 blocks away (squared distance 9).
        boolean eligible = target != null
                && target.m_6084_()
                && target.m_9236_() == this.m_9236_()
                && !isBallisticallyStaggered()
                && !isHordeRetreating()
                && runnerFlankState() == FLANK_NONE
                && this.m_20096_()
                && !this.m_20159_()
                && !this.m_20072_()
                && !this.m_20077_()
                && this.m_20280_(target) > 9.0D;
        if (!eligible) {
            // While ineligible, the counter resets and the sample follows the runner, so
            // measurement starts again from the current position.
            chaseStallTicks = 0;
            chaseSampleX = this.m_20185_();
            chaseSampleZ = this.m_20189_();
            return;
        }
        // Staggered by entity id: id 12 samples when the tick count % 5 is 2; floorMod keeps
        // negative ids in the range 0 to 4.
        if (f_19797_ % 5 != Math.floorMod(m_19879_(), 5)) {
            return;
        }
        // After the NaN start state, the first eligible sample only records the position.
        if (!Double.isFinite(chaseSampleX) || !Double.isFinite(chaseSampleZ)) {
            chaseSampleX = this.m_20185_();
            chaseSampleZ = this.m_20189_();
            return;
        }
        double dx = this.m_20185_() - chaseSampleX;
        double dz = this.m_20189_() - chaseSampleZ;
        double movedSqr = dx * dx + dz * dz;
        chaseSampleX = this.m_20185_();
        chaseSampleZ = this.m_20189_();
        // 0.0064 is 0.08 squared, so moving less than 0.08 blocks horizontally across 5 ticks
        // counts as a stall.
        if (movedSqr < 0.0064D) {
            chaseStallTicks += 5;
        } else {
            chaseStallTicks = 0;
        }
        // At least two stalled samples are needed, and at most one forced repath happens every 20
        // ticks.
        if (chaseStallTicks < 10 || f_19797_ < nextChaseRecoveryTick) {
            return;
        }
        nextChaseRecoveryTick = f_19797_ + 20;
        chaseStallTicks = 0;
        this.m_21573_().m_26573_();
        // If pathing to the target entity fails, NavigationAssist moves toward the target's block
        // position at the same speed.
        if (!this.m_21573_().m_5624_(target, 1.08D)) {
            NavigationAssist.move(this, target.m_20183_(), 1.08D, true, 1);
        }
    }

    public int runnerFlankState() {
        return this.f_19804_.m_135370_(DATA_FLANK_STATE);
    }

    public float runnerFlankAge(float ageInTicks) {
        // The client measures from its own tick when the flank data arrived, since its tick count
        // differs from the server's. Clamped at zero so the age is never negative.
        return this.syncedStartAge(DATA_FLANK_START, ageInTicks);
    }

    public boolean hasCrowdBoostElevationLock() {
        return Double.isFinite(crowdBoostOriginY);
    }

    public void refreshCrowdBoostElevationLock() {
        if (!Double.isFinite(crowdBoostOriginY)) return;
        // Clears once Y is at most 0.35 above the origin; with an origin of 64.0, the lock clears
        // at 64.35 or lower.
        if (this.m_20186_() <= crowdBoostOriginY + 0.35D) crowdBoostOriginY = Double.NaN;
    }

    public void beginCrowdBoostElevationLock() {
        // Only the first call records the origin; later calls keep the original Y while the lock
        // holds.
        if (!Double.isFinite(crowdBoostOriginY)) crowdBoostOriginY = this.m_20186_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Written only while the lock is set; an absent key loads as NaN.
        if (Double.isFinite(crowdBoostOriginY)) tag.m_128347_("ZACrowdBoostOriginY", crowdBoostOriginY);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Reasserts adult after the base load.
        m_6863_(false);
        if (tag.m_128441_("ZACrowdBoostOriginY")) {
            double saved = tag.m_128459_("ZACrowdBoostOriginY");
            // A non-finite saved value loads as unlocked.
            crowdBoostOriginY = Double.isFinite(saved) ? saved : Double.NaN;
        } else {
            crowdBoostOriginY = Double.NaN;
        }
    }

    @Override
    public boolean canUseCombatSpacing() {
        // Combat spacing is turned off while a flank is in progress.
        return runnerFlankState() == FLANK_NONE;
    }

    @Override
    public double hearingMultiplier() {
        // Variants 1 and 4 share values, as do 2 and 5; any other id, 0 included, takes the
        // default. Variants 1 and 4 hear best, at 1.34.
        return switch (visualVariant()) {
            case 1, 4 -> 1.34D;
            case 2, 5 -> 1.13D;
            case 3 -> 1.26D;
            default -> 1.20D;
        };
    }

    @Override
    public double infectionMultiplier() {
        return switch (visualVariant()) {
            case 2, 5 -> 1.22D;
            case 3 -> 1.18D;
            default -> 1.15D;
        };
    }

    @Override
    public double bleedingMultiplier() {
        return switch (visualVariant()) {
            case 2, 5 -> 1.28D;
            case 3 -> 1.24D;
            default -> 1.20D;
        };
    }

    @Override
    public double biteChanceMultiplier() {
        return switch (visualVariant()) {
            case 2, 5 -> 0.90D;
            case 3 -> 0.84D;
            default -> 0.78D;
        };
    }

    @Override
    public double searchSpeed() {
        return switch (visualVariant()) {
            case 1, 4 -> 1.18D;
            case 3 -> 1.15D;
            default -> 1.12D;
        };
    }

    @Override
    public double investigationSpeed() {
        return switch (visualVariant()) {
            case 1, 4 -> 1.16D;
            case 3 -> 1.12D;
            default -> 1.08D;
        };
    }

    @Override
    public double hordeMigrationSpeed() {
        return 1.08D;
    }

    @Override
    public double noiseInterestMultiplier(NoiseEvent.Source source) {
        return switch (source) {
            // Footstep interest follows the same variant grouping as hearing: 1.25, then 1.14,
            // then 1.05.
            case FOOTSTEP -> visualVariant() == 1 || visualVariant() == 4 ? 1.25D : visualVariant() == 3 ? 1.14D : 1.05D;
            case PLAYER_ACTIVITY, BLOCK_BREAK, BLOCK_PLACE, JUMP -> 1.18D;
            case MELEE -> 1.18D;
            case GUNSHOT -> 1.08D;
            // Suppressed gunshots fall below 1, while the other listed sources rise above it.
            case SUPPRESSED_GUNSHOT -> 0.82D;
            default -> super.noiseInterestMultiplier(source);
        };
    }

    @Override
    public double visualAwarenessMultiplier(VisualStimulus.Type type) {
        // The switch expression names the three stimulus types with no default branch.
        return switch (type) {
            case MOVEMENT -> 1.26D;
            case SURVIVOR -> 1.12D;
            case LIGHT -> 1.06D;
        };
    }
}
