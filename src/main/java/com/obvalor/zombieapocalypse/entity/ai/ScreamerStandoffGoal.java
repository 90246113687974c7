/*
 * Moves a screamer to a standoff spot around its target when it is at the wrong range, crowded by
 * other bodies, or has no line of sight. m_8036_ chooses the spot through findBestPoint, which
 * samples a ring around the target, keeps only standable points with a clear line to the target's
 * eyes and scores them by travel distance and crowding. m_8056_ starts the path and a 36-tick
 * budget, m_8037_ keeps facing the target and reissues the path, and m_8045_ ends the goal when
 * the budget runs out, the target dies, a scream animation starts or the spot is reached.
 */
package com.obvalor.zombieapocalypse.entity.ai;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ScreamerStandoffGoal extends Goal {
    private final ScreamerEntity screamer;
    /**
     * Chosen in m_8036_ and read by m_8056_ and m_8037_; null after m_8041_.
     */
    private Vec3 repositionPoint;
    private int ticks;

    public ScreamerStandoffGoal(ScreamerEntity screamer) {
        this.screamer = screamer;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (screamer.isScreamAnimating()) return false;
        if (!screamer.customAiDue(8)) return false;
        LivingEntity target = screamer.m_5448_();
        if (target == null || !target.m_6084_() || !(screamer.m_9236_() instanceof ServerLevel level)) return false;

        // A ready scream pulls the standoff inside scream range: with a range of 10 the preferred
        // distance is 8.6, never below 2.5.
        double preferred = screamer.isScreamReady()
            ? Math.max(2.5, ApocalypseConfig.VALUES.screamerScreamRange.get() * 0.86)
            : ApocalypseConfig.VALUES.screamerPreferredDistance.get();
        double distance = screamer.m_20270_(target);
        int nearbyBodies = CombatCrowdCoordinator.crowdNear(level, screamer.m_20182_(), 2.8, screamer);
        // Tolerance band around the preferred distance: for 8.6 anything from about 6.19 to 12.73
        // counts as right.
        boolean wrongDistance = distance < preferred * 0.72 || distance > preferred * 1.48;
        boolean crowded = nearbyBodies > 2;
        // Stay put while the distance is right, the spot is not crowded and the target is in sight.
        if (!wrongDistance && !crowded && screamer.m_142582_(target)) return false;

        repositionPoint = findBestPoint(level, target, preferred);
        return repositionPoint != null;
    }

    @Override
    public boolean m_8045_() {
        if (screamer.isScreamAnimating()) return false;
        LivingEntity target = screamer.m_5448_();
        return ticks > 0 && target != null && target.m_6084_() && repositionPoint != null
            && screamer.m_20238_(repositionPoint) > 2.0;
    }

    @Override
    public void m_8056_() {
        ticks = 36;
        screamer.m_21573_().m_26519_(repositionPoint.f_82479_, repositionPoint.f_82480_, repositionPoint.f_82481_, 0.96);
    }

    @Override
    public void m_8041_() {
        ticks = 0;
        repositionPoint = null;
        screamer.m_21573_().m_26573_();
    }

    @Override
    public void m_8037_() {
        ticks--;
        LivingEntity target = screamer.m_5448_();
        if (target != null) screamer.m_21563_().m_24960_(target, 40f, 40f);
        // Starting from 36, this reissues the path at 30, 20 and 10 so it is refreshed while the
        // goal is still running.
        if (ticks % 10 == 0 && repositionPoint != null) {
            screamer.m_21573_().m_26519_(repositionPoint.f_82479_, repositionPoint.f_82480_, repositionPoint.f_82481_, 0.96);
        }
    }

    private Vec3 findBestPoint(ServerLevel level, LivingEntity target, double preferred) {
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        // The phase is always a multiple of 30 degrees, so the same twelve directions are sampled;
        // it only shifts which direction gets which of the three radii, varying per screamer
        // through its m_20148_ hash.
        double phase = Math.floorMod(screamer.m_20148_().hashCode(), 12) * (Math.PI / 6.0);
        for (int i = 0; i < 12; i++) {
            double angle = phase + Math.PI * 2.0 * i / 12.0;
            // Radii cycle 1.12, 0.92 and 1.0 times preferred, so candidates sit on three rings.
            double radius = preferred * (i % 3 == 0 ? 1.12 : i % 3 == 1 ? 0.92 : 1.0);
            int x = (int)Math.floor(target.m_20185_() + Math.cos(angle) * radius);
            int z = (int)Math.floor(target.m_20189_() + Math.sin(angle) * radius);
            BlockPos pos = findStandable(level, x, target.m_146904_(), z);
            if (pos == null) continue;
            Vec3 point = Vec3.m_82539_(pos);
            Vec3 eye = point.m_82520_(0.0, screamer.m_20192_(), 0.0);
            // COLLIDER clip with fluids ignored: only a MISS, nothing hit between the candidate's
            // eye height and the target's eyes, keeps the point.
            boolean hasLine = level.m_45547_(new ClipContext(eye, target.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, screamer)).m_6662_() == HitResult.Type.MISS;
            if (!hasLine) continue;
            int crowd = CombatCrowdCoordinator.crowdNear(level, point, 3.0, screamer);
            double path = screamer.m_20182_().m_82557_(point) * 0.035;
            // Each nearby body costs 7.0, as much as 200 units of the m_82557_ distance term; on
            // equal scores the earlier candidate is kept.
            double score = path + crowd * 7.0;
            if (score < bestScore) {
                bestScore = score;
                best = point;
            }
        }
        return best;
    }

    private static BlockPos findStandable(ServerLevel level, int x, int baseY, int z) {
        // Checks the target's block height first, then alternates one and two blocks up and down,
        // returning the first height with a supporting floor and two clear blocks above it.
        for (int dy : new int[]{0, 1, -1, 2, -2}) {
            BlockPos feet = new BlockPos(x, baseY + dy, z);
            if (!level.m_46805_(feet)) continue;
            if (!level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(), Direction.UP)) continue;
            if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) continue;
            if (!level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()) continue;
            return feet;
        }
        return null;
    }
}
