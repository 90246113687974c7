// Stand-in for the host's net.minecraft.world.entity.projectile.Projectile: a plain stand-in, not the real class.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** An entity shot or thrown by an owner. */
public abstract class Projectile extends Entity {
    @Nullable private UUID ownerId;
    @Nullable private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerId = owner == null ? null : owner.m_20148_();
    }

    @Nullable
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) {
            return cachedOwner;
        }
        if (ownerId != null && m_9236_() instanceof ServerLevel serverLevel) {
            cachedOwner = serverLevel.m_8791_(ownerId);
            return cachedOwner;
        }
        return null;
    }

    /** Sets the motion toward (x, y, z) at the given speed, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).m_82541_();
        Vec3 spread = new Vec3(
                m_217043_().m_188583_() * 0.0075D * inaccuracy,
                m_217043_().m_188583_() * 0.0075D * inaccuracy,
                m_217043_().m_188583_() * 0.0075D * inaccuracy);
        Vec3 motion = direction.m_82549_(spread).m_82490_(velocity);
        m_20256_(motion);
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        m_146922_((float) Math.toDegrees(Math.atan2(motion.f_82479_, motion.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(motion.f_82480_, horizontal)));
    }

    /** Throws from the shooter's rotation, adding the shooter's own motion. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double rx = Math.toRadians(xRot);
        double ry = Math.toRadians(yRot);
        double x = -Math.sin(ry) * Math.cos(rx);
        double y = -Math.sin(Math.toRadians(xRot + zOffset));
        double z = Math.cos(ry) * Math.cos(rx);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 own = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(own.f_82479_, shooter.m_20096_() ? 0.0D : own.f_82480_, own.f_82481_));
    }

    /** Dispatches to the block or entity hit. */
    protected void m_6532_(HitResult result) {
        if (result.m_6662_() == HitResult.Type.ENTITY) {
            onHitEntity((EntityHitResult) result);
        } else if (result.m_6662_() == HitResult.Type.BLOCK) {
            onHitBlock((BlockHitResult) result);
        }
    }

    /**
     * Empty in this stub; in Minecraft the base onHitBlock calls the struck block state's
     * onProjectileHit, so blocks that react to projectiles do nothing here.
     */
    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Only the owner id is written here; Minecraft also saves the projectile's LeftOwner and
        // HasBeenShot flags, and this stub has no such state to keep across a save.
        if (ownerId != null) {
            tag.m_128362_("Owner", ownerId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerId = tag.m_128342_("Owner");
            cachedOwner = null;
        }
    }
}
