/*
 * Decides when a horde member under siege should leap up a wall exactly two blocks high, launches
 * it, and keeps it facing the landing for a short timed window. m_8036_ first runs cheap config,
 * type, state and role checks. It then asks ZombieDirector for a fresh siege snapshot and a
 * pressure point, probes the blocks ahead, and counts allies behind it and climbers nearby. Only
 * when every check passes does it store launchDirection and landing, which m_8056_ and m_8037_ use
 * and m_8041_ clears while starting the cooldown.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.director.HordeRole;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.siege.SiegeSnapshot;
import com.obvalor.zombieapocalypse.siege.SiegeState;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SwarmClimbGoal extends Goal {
    private final AbstractInfected infected;
    /**
     * Value of f_19797_ below which m_8036_ refuses to try; m_8041_ sets it, and it starts at 0 so
     * the first attempt is not delayed.
     */
    private int nextAttemptTick;
    /**
     * Countdown set to 13 by m_8056_ and lowered by each m_8037_; m_8045_ keeps the goal only
     * while it stays above zero.
     */
    private int activeTicks;
    private Vec3 launchDirection;
    private Vec3 landing;

    public SwarmClimbGoal(AbstractInfected infected) {
        this.infected = infected;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!ApocalypseConfig.VALUES.swarmClimbEnabled.get()
                || infected instanceof RunnerEntity
                || infected instanceof BruteEntity
                || infected instanceof ScreamerEntity
                || infected.f_19797_ < nextAttemptTick
                || !infected.m_20096_()
                || infected.m_20159_()
                || infected.m_20072_()
                || infected.m_20077_()
                || infected.isBallisticallyStaggered()
                || infected.isHordeRetreating()) {
            return false;
        }
        HordeRole role = infected.effectiveHordeRole();
        // Only CORE and VANGUARD members climb; any other role, including null, fails here.
        if (role != HordeRole.CORE && role != HordeRole.VANGUARD) return false;
        // Spread attempts over ticks by entity id
        if (Math.floorMod(infected.f_19797_, 8) != Math.floorMod(infected.m_19879_(), 8)) return false;
        if (!(infected.m_9236_() instanceof ServerLevel level)) return false;
        UUID hordeId = infected.hordeId();
        if (hordeId == null) return false;
        // The lock is refreshed before it is read, so the check sees its current state rather than
        // a stale one set by an earlier m_8056_.
        infected.refreshSwarmClimbElevationLock();
        if (infected.hasSwarmClimbElevationLock()) return false;

        ZombieDirector director = ZombieDirector.get(level.m_7654_());
        SiegeSnapshot snapshot = director.siegeSnapshot(hordeId);
        // The setting is in seconds and times 20 gives game ticks, so 15 seconds allows evidence
        // up to 300 ticks old.
        long maxEvidenceAge = ApocalypseConfig.VALUES.siegeTargetEvidenceSeconds.get() * 20L;
        if (snapshot == null || snapshot.state() != SiegeState.SIEGE || snapshot.target() == null
                || !snapshot.hasFreshObservedTarget(level.m_46467_(), maxEvidenceAge)) {
            return false;
        }

        BlockPos pressurePoint = director.siegePressurePoint(hordeId, infected.m_20148_(), role);
        // Aims at this member's assigned pressure point when the director has one, otherwise at
        // the siege target itself.
        Vec3 objective = pressurePoint != null ? Vec3.m_82539_(pressurePoint) : Vec3.m_82539_(snapshot.target());
        Vec3 horizontal = new Vec3(objective.f_82479_ - infected.m_20185_(), 0.0D,
                objective.f_82481_ - infected.m_20189_());
        double distanceSqr = horizontal.m_82556_();
        // Requires the objective to be between 0.8 and 8 blocks away horizontally; at 3 blocks the
        // squared distance is 9.0 and passes.
        if (distanceSqr < 0.64D || distanceSqr > 64.0D) return false;
        Vec3 dir = horizontal.m_82541_();
        // Probes the block 0.9 blocks ahead along the direction and 0.08 above the feet, as the
        // base of the wall.
        BlockPos front = BlockPos.m_274561_(
                infected.m_20185_() + dir.f_82479_ * 0.9D,
                infected.m_20186_() + 0.08D,
                infected.m_20189_() + dir.f_82481_ * 0.9D
        );
        if (!level.m_46805_(front) || !isExactTwoBlockBarrier(level, front)) return false;

        // topLanding is two blocks above the wall's base; the wall's upper block must be standable
        // and topLanding plus the block above it clear.
        BlockPos topLanding = front.m_6630_(2);
        if (!isStandableOn(level, topLanding, front.m_7494_())) return false;
        if (!hasSupportingMass(level, hordeId, dir)) return false;
        // Too many same-horde climbers close by already blocks a new climb.
        if (nearbyActiveClimbers(level, hordeId) >= ApocalypseConfig.VALUES.swarmClimbMaxConcurrentNearby.get()) {
            return false;
        }
        // Stored only after every check has passed, for m_8056_ and m_8037_ to use.
        this.launchDirection = dir;
        this.landing = Vec3.m_82539_(topLanding);
        return true;
    }

    @Override
    public boolean m_8045_() {
        return activeTicks > 0 && launchDirection != null && landing != null
                && !infected.isBallisticallyStaggered() && !infected.isHordeRetreating();
    }

    @Override
    public void m_8056_() {
        activeTicks = 13;
        infected.m_21573_().m_26573_();
        infected.beginSwarmClimb();
        infected.beginSwarmClimbElevationLock();
        double forward = ApocalypseConfig.VALUES.swarmClimbForwardImpulse.get();
        double upward = ApocalypseConfig.VALUES.swarmClimbUpwardImpulse.get();
        Vec3 current = infected.m_20184_();
        // Horizontal speed becomes the launch direction times the forward impulse, while vertical
        // speed keeps the larger of the current value and the configured upward impulse, so an
        // entity already rising is not slowed.
        infected.m_20334_(
                launchDirection.f_82479_ * forward,
                Math.max(current.f_82480_, upward),
                launchDirection.f_82481_ * forward
        );
    }

    @Override
    public void m_8037_() {
        activeTicks--;
        if (landing != null) {
            infected.m_21563_().m_24950_(landing.f_82479_, landing.f_82480_, landing.f_82481_, 28.0F, 24.0F);
        }
    }

    @Override
    public void m_8041_() {
        // The cooldown starts on every stop, whether the 13-tick window ran out or the climb was
        // cut short.
        nextAttemptTick = infected.f_19797_ + ApocalypseConfig.VALUES.swarmClimbCooldownTicks.get();
        activeTicks = 0;
        launchDirection = null;
        landing = null;
        infected.endSwarmClimb();
    }

    /**
     * Counts living same-horde allies inside the configured radius, within 0.9 blocks of height,
     * whose offset projected onto the launch direction is at most 1.15. It returns true once the
     * count reaches the minimum. With direction (1,0,0), an ally at relX 2.0 is ignored and one at
     * relX -1.0 counts. A minimum of zero still needs one ally in the box, because the test runs
     * only inside the loop.
     */
    private boolean hasSupportingMass(ServerLevel level, UUID hordeId, Vec3 direction) {
        double radius = ApocalypseConfig.VALUES.swarmClimbRadius.get();
        AABB box = infected.m_20191_().m_82377_(radius, 0.95D, radius);
        int allies = 0;
        int needed = ApocalypseConfig.VALUES.swarmClimbMinimumAllies.get();
        for (AbstractInfected other : level.m_6443_(AbstractInfected.class, box,
                candidate -> candidate != infected
                        && candidate.m_6084_()
                        && hordeId.equals(candidate.hordeId())
                        && !candidate.isHordeRetreating()
                        && Math.abs(candidate.m_20186_() - infected.m_20186_()) <= 0.9D
        )) {
            double relX = other.m_20185_() - infected.m_20185_();
            double relZ = other.m_20189_() - infected.m_20189_();
            double forward = relX * direction.f_82479_ + relZ * direction.f_82481_;
            if (forward <= 1.15D && ++allies >= needed) return true;
        }
        return false;
    }

    /**
     * Counts same-horde climbers within 1.6 times the climb radius and 1.8 blocks of height. It
     * stops early at the configured cap, since the caller compares only against that cap.
     */
    private int nearbyActiveClimbers(ServerLevel level, UUID hordeId) {
        double radius = ApocalypseConfig.VALUES.swarmClimbRadius.get() * 1.6D;
        AABB box = infected.m_20191_().m_82377_(radius, 1.8D, radius);
        int active = 0;
        for (AbstractInfected other : level.m_6443_(AbstractInfected.class, box,
                candidate -> candidate != infected
                        && candidate.m_6084_()
                        && hordeId.equals(candidate.hordeId())
                        && candidate.isSwarmClimbing()
        )) {
            active++;
            if (active >= ApocalypseConfig.VALUES.swarmClimbMaxConcurrentNearby.get()) {
                return active;
            }
        }
        return active;
    }

    /**
     * The column must be solid at front and front plus one and clear at plus two and plus three;
     * m_46805_ is tested at both ends of the four-block column.
     */
    private static boolean isExactTwoBlockBarrier(ServerLevel level, BlockPos front) {
        if (!level.m_46805_(front) || !level.m_46805_(front.m_6630_(3))) {
            return false;
        }
        return !isCollisionEmpty(level, front)
                && !isCollisionEmpty(level, front.m_7494_())
                && isCollisionEmpty(level, front.m_6630_(2))
                && isCollisionEmpty(level, front.m_6630_(3));
    }

    /**
     * floor must pass m_60783_ for its upward face, and feet plus the block above it must have no
     * collision.
     */
    private static boolean isStandableOn(ServerLevel level, BlockPos feet, BlockPos floor) {
        if (!level.m_46805_(feet) || !level.m_46805_(floor)) return false;
        BlockState support = level.m_8055_(floor);
        if (!support.m_60783_(level, floor, Direction.UP)) return false;
        return isCollisionEmpty(level, feet) && isCollisionEmpty(level, feet.m_7494_());
    }

    /**
     * A block counts as clear when its collision shape at pos is empty, whatever the block type.
     */
    private static boolean isCollisionEmpty(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }
}
