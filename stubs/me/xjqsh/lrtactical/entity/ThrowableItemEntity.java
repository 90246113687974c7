// Stand-in for LR Tactical's ThrowableItemEntity: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A thrown LR Tactical item (getItem is the stack it carries); it acts once, on the server, where it lands. */
public abstract class ThrowableItemEntity extends ThrowableItemProjectile {
    private boolean landed;

    protected ThrowableItemEntity(EntityType<? extends ThrowableItemEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_6532_(HitResult result) {
        if (landed || m_9236_().f_46443_) {
            return;
        }
        landed = true;
        Vec3 at = result.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        m_20242_(true);
        land(at);
    }

    protected boolean landed() {
        return landed;
    }

    /** What this kind does where it lands. */
    protected abstract void land(Vec3 at);
}
