// Stand-in for the host's net.minecraft.world.entity.ai.navigation.PathNavigation: a plain stand-in, not the real class.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps a destination (a point or an entity) and each tick has the mob's move control step straight
 * toward it; paths around obstacles are not computed. As the host's path finder does for a place it
 * cannot reach, a route that has not brought the mob closer for a second ends, and a new move to that
 * place answers false while the mob is no closer than that route got it.
 */
public class PathNavigation {
    private static final int STALL_TICKS = 20;
    private static final double PROGRESS = 0.1D;

    protected final Mob mob;
    protected final Level level;
    @Nullable private Vec3 targetPos;
    @Nullable private Entity targetEntity;
    private double speedModifier;
    @Nullable private Vec3 routePlace;
    private double closest;
    private int ticksWithoutProgress;
    @Nullable private Vec3 failedPos;
    private double failedDistance;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        return moveTo(new Vec3(x, y, z), null, speed);
    }

    public boolean m_5624_(Entity entity, double speed) {
        return moveTo(entity.m_20182_(), entity, speed);
    }

    /** A move to within a block of the route's place keeps the route's progress; a new place starts afresh. */
    private boolean moveTo(Vec3 dest, @Nullable Entity entity, double speed) {
        double distance = mob.m_20182_().m_82554_(dest);
        if (failedPos != null && failedPos.m_82557_(dest) <= 1.0D) {
            if (distance > failedDistance - PROGRESS) {
                m_26573_();
                return false;
            }
            failedPos = null;
        }
        if (m_26571_() || routePlace.m_82557_(dest) > 1.0D) {
            newPlace(dest, distance);
        }
        this.targetEntity = entity;
        this.targetPos = entity == null ? dest : null;
        this.speedModifier = speed;
        return true;
    }

    /** Progress is measured toward one place; a target entity that moves more than a block away from it starts afresh. */
    private void newPlace(Vec3 place, double distance) {
        routePlace = place;
        closest = distance;
        ticksWithoutProgress = 0;
    }

    public boolean m_26571_() {
        return targetPos == null && targetEntity == null;
    }

    public void m_26573_() {
        targetPos = null;
        targetEntity = null;
    }

    @Nullable
    public Vec3 getTargetPos() {
        return targetEntity != null ? targetEntity.m_20182_() : targetPos;
    }

    public void tick() {
        if (targetEntity != null && targetEntity.m_213877_()) {
            m_26573_();
        }
        Vec3 dest = getTargetPos();
        if (dest == null) {
            return;
        }
        double dx = dest.f_82479_ - mob.m_20185_();
        double dz = dest.f_82481_ - mob.m_20189_();
        double reach = targetEntity != null ? (mob.m_20205_() + targetEntity.m_20205_()) / 2.0D + 0.5D : 0.5D;
        if (dx * dx + dz * dz <= reach * reach) {
            m_26573_();
            return;
        }
        double distance = mob.m_20182_().m_82554_(dest);
        if (routePlace.m_82557_(dest) > 1.0D) {
            newPlace(dest, distance);
        } else if (distance < closest - PROGRESS) {
            closest = distance;
            ticksWithoutProgress = 0;
        } else if (++ticksWithoutProgress >= STALL_TICKS) {
            failedPos = dest;
            failedDistance = closest;
            m_26573_();
            return;
        }
        mob.m_21566_().m_6849_(dest.f_82479_, dest.f_82480_, dest.f_82481_, speedModifier);
    }
}
