/*
 * Launches a runner over an obstacle in front of it, toward a live target or a recently observed
 * siege target, either as a one-block low vault or as a crowd boost onto a two-block wall. m_8036_
 * probes the blocks ahead, picks the kind and stores kind, launchDirection and landing, which
 * m_8056_ needs to set the launch velocity. m_8056_ also sets activeTicks, m_8037_ counts it down
 * and m_8045_ holds the goal only while it stays positive. m_8041_ clears all per-vault state and
 * sets the cooldown that the f_19797_ gate in m_8036_ reads.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.HordeRole;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.siege.SiegeSnapshot;
import com.obvalor.zombieapocalypse.siege.SiegeState;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RunnerVaultGoal extends Goal {
    /**
     * LOW_VAULT lands 1.85 blocks ahead at feet height; CROWD_BOOST lands on top of the two-block
     * wall and gets more ticks and its own upward impulse.
     */
    private enum Kind { LOW_VAULT, CROWD_BOOST }

    private final RunnerEntity runner;
    /**
     * Value of runner.f_19797_ before which m_8036_ refuses; set only in m_8041_.
     */
    private int nextAttemptTick;
    /**
     * Set to 9 or 12 in m_8056_ and decremented once per m_8037_; the goal continues while
     * positive.
     */
    private int activeTicks;
    private Kind kind;
    private Vec3 launchDirection;
    private Vec3 landing;

    public RunnerVaultGoal(RunnerEntity runner) {
        this.runner = runner;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!ApocalypseConfig.VALUES.runnerVaultEnabled.get()) return false;
        if (runner.f_19797_ < nextAttemptTick) return false;
        if (!runner.m_20096_() || runner.m_20159_() || runner.m_20072_() || runner.m_20077_()
            || runner.isBallisticallyStaggered() || runner.isHordeRetreating()) return false;
        // Staggers checks across runners by m_19879_: with m_19879_ = 14 the test passes only when
        // f_19797_ mod 6 is 2, e.g. 2, 8, 14.
        if (Math.floorMod(runner.f_19797_, 6) != Math.floorMod(runner.m_19879_(), 6)) return false;
        if (!(runner.m_9236_() instanceof ServerLevel level)) return false;
        // Runs on every evaluation that gets past the cheap gates above, before any objective or
        // block lookup.
        runner.refreshCrowdBoostElevationLock();

        Vec3 knownObjective = resolveKnownObjective(level);
        if (knownObjective == null) return false;

        // Y is zeroed so the direction stays horizontal and the launch below gets its height only
        // from the impulse.
        Vec3 toTarget = new Vec3(knownObjective.f_82479_ - runner.m_20185_(), 0.0, knownObjective.f_82481_ - runner.m_20189_());
        double distance = toTarget.m_82556_();
        // Outside this band of the horizontal offset from m_82556_ the runner is either on top of
        // the objective or too far for a vault to matter.
        if (distance < 0.64 || distance > 49.0) return false;
        Vec3 direction = toTarget.m_82541_();

        // Probes the block 0.90 along the direction at foot height; the 0.08 lift keeps the sample
        // inside the runner's own block layer.
        BlockPos obstacle = BlockPos.m_274561_(
            runner.m_20185_() + direction.f_82479_ * 0.90,
            runner.m_20186_() + 0.08,
            runner.m_20189_() + direction.f_82481_ * 0.90);
        // No vault unless the probed block is loaded and has collision, i.e. something actually
        // stands in the way.
        if (!level.m_46805_(obstacle) || level.m_8055_(obstacle).m_60812_(level, obstacle).m_83281_()) return false;
        // Low-vault landing probe 1.85 ahead, one block beyond the obstacle.
        BlockPos landing = BlockPos.m_274561_(
            runner.m_20185_() + direction.f_82479_ * 1.85,
            runner.m_20186_() + 0.08,
            runner.m_20189_() + direction.f_82481_ * 1.85);
        // A blocked space above the obstacle rules out a low vault; only a crowd boost can clear it.
        if (!level.m_8055_(obstacle.m_7494_()).m_60812_(level, obstacle.m_7494_()).m_83281_()) {
            if (!canCrowdBoost(level, obstacle)) return false;
            // Feet position on top of a two-block wall, supported by the obstacle's upper block.
            BlockPos top = obstacle.m_6630_(2);
            if (!isStandableOn(level, top, obstacle.m_7494_())) return false;
            kind = Kind.CROWD_BOOST;
            launchDirection = direction;
            this.landing = Vec3.m_82539_(top);
            return true;
        }
        if (!isStandable(level, landing)) return false;
        kind = Kind.LOW_VAULT;
        launchDirection = direction;
        this.landing = Vec3.m_82539_(landing);
        return true;
    }

    @Override
    public boolean m_8045_() {
        return activeTicks > 0 && landing != null && launchDirection != null;
    }

    @Override
    public void m_8056_() {
        // Crowd boosts get three extra ticks of goal time to reach the higher landing.
        activeTicks = kind == Kind.CROWD_BOOST ? 12 : 9;
        // Stops current navigation so the path does not steer against the launch velocity.
        runner.m_21573_().m_26573_();
        runner.m_6858_(true);
        double forward = ApocalypseConfig.VALUES.runnerVaultForwardImpulse.get();
        double up = ApocalypseConfig.VALUES.runnerVaultUpwardImpulse.get();
        if (kind == Kind.CROWD_BOOST) {
            up = ApocalypseConfig.VALUES.runnerCrowdBoostUpwardImpulse.get();
            // Crowd boost trades 10% of forward speed for its own upward impulse, e.g. a forward
            // impulse of 0.5 becomes 0.45.
            forward *= 0.90;
            runner.beginCrowdBoostElevationLock();
        }
        Vec3 velocity = runner.m_20184_();
        // Vertical speed takes the larger of the current value and the impulse, so a runner
        // already rising faster keeps its speed.
        runner.m_20334_(
            launchDirection.f_82479_ * forward,
            Math.max(velocity.f_82480_, up),
            launchDirection.f_82481_ * forward);
    }

    @Override
    public void m_8037_() {
        activeTicks--;
        if (landing != null) {
            runner.m_21563_().m_24950_(landing.f_82479_, landing.f_82480_, landing.f_82481_, 40f, 30f);
        }
    }

    @Override
    public void m_8041_() {
        // Cooldown counts from when the goal stops, not from the launch.
        nextAttemptTick = runner.f_19797_ + ApocalypseConfig.VALUES.runnerVaultCooldownTicks.get();
        activeTicks = 0;
        kind = null;
        launchDirection = null;
        landing = null;
        // The m_6858_ flag set in m_8056_ is cleared only when no flank state is active, so a
        // flanking runner keeps it.
        if (runner.runnerFlankState() == RunnerEntity.FLANK_NONE) runner.m_6858_(false);
        runner.resumeChaseAfterManeuver();
    }

    /**
     * Prefers the live target's position; otherwise falls back to the horde's siege target, only
     * while the siege is in SIEGE state and its observation is younger than the configured seconds
     * converted at 20 per second (e.g. 10 s gives 200).
     */
    private Vec3 resolveKnownObjective(ServerLevel level) {
        LivingEntity target = runner.m_5448_();
        if (target != null && target.m_6084_()) return target.m_20182_();
        UUID hordeId = runner.hordeId();
        if (hordeId == null) return null;
        SiegeSnapshot snapshot = ZombieDirector.get(level.m_7654_()).siegeSnapshot(hordeId);
        if (snapshot == null || snapshot.state() != SiegeState.SIEGE || snapshot.target() == null) return null;
        long ttl = ApocalypseConfig.VALUES.siegeTargetEvidenceSeconds.get() * 20L;
        if (!snapshot.hasFreshObservedTarget(level.m_46467_(), ttl)) return null;
        return Vec3.m_82539_(snapshot.target());
    }

    /**
     * Allowed only for flank-role runners in a horde with a fresh siege observation, against a
     * wall exactly two blocks high: the block above the base must have collision and the two above
     * that must not. It then counts living same-horde infected within the configured radius
     * horizontally and 0.85 vertically, returning true as soon as the count reaches the configured
     * minimum.
     */
    private boolean canCrowdBoost(ServerLevel level, BlockPos wallBase) {
        if (!ApocalypseConfig.VALUES.runnerCrowdBoostEnabled.get() || runner.hasCrowdBoostElevationLock()) return false;
        UUID hordeId = runner.hordeId();
        if (hordeId == null) return false;
        HordeRole role = runner.effectiveHordeRole();
        if (role != HordeRole.FLANK_LEFT && role != HordeRole.FLANK_RIGHT) return false;
        SiegeSnapshot snapshot = ZombieDirector.get(level.m_7654_()).siegeSnapshot(hordeId);
        if (snapshot == null || snapshot.state() != SiegeState.SIEGE || snapshot.target() == null) return false;
        long ttl = ApocalypseConfig.VALUES.siegeTargetEvidenceSeconds.get() * 20L;
        if (!snapshot.hasFreshObservedTarget(level.m_46467_(), ttl)) return false;
        if (level.m_8055_(wallBase.m_7494_()).m_60812_(level, wallBase.m_7494_()).m_83281_()) return false;
        if (!level.m_8055_(wallBase.m_6630_(2)).m_60812_(level, wallBase.m_6630_(2)).m_83281_()) return false;
        if (!level.m_8055_(wallBase.m_6630_(3)).m_60812_(level, wallBase.m_6630_(3)).m_83281_()) return false;

        double radius = ApocalypseConfig.VALUES.runnerCrowdBoostRadius.get();
        AABB box = runner.m_20191_().m_82377_(radius, 0.85, radius);
        int supports = 0;
        int required = ApocalypseConfig.VALUES.runnerCrowdBoostMinimumAllies.get();
        for (AbstractInfected ally : level.m_6443_(AbstractInfected.class, box, candidate ->
            candidate != runner && candidate.m_6084_() && hordeId.equals(candidate.hordeId())
                && Math.abs(candidate.m_20186_() - runner.m_20186_()) <= 0.85)) {
            supports++;
            if (supports >= required) return true;
        }
        return false;
    }

    private static boolean isStandable(ServerLevel level, BlockPos feet) {
        return isStandableOn(level, feet, feet.m_7495_());
    }

    /**
     * Requires both positions loaded, the support's m_60783_ test for its UP face to pass, and no
     * collision at feet or head height, giving two clear blocks for the body.
     */
    private static boolean isStandableOn(ServerLevel level, BlockPos feet, BlockPos support) {
        if (!level.m_46805_(feet) || !level.m_46805_(support)) return false;
        BlockState floor = level.m_8055_(support);
        if (!floor.m_60783_(level, support, Direction.UP)) return false;
        return isCollisionEmpty(level, feet) && isCollisionEmpty(level, feet.m_7494_());
    }

    private static boolean isCollisionEmpty(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }
}
