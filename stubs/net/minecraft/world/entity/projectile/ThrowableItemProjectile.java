// Stand-in for the host's net.minecraft.world.entity.projectile.ThrowableItemProjectile: a plain stand-in, not the real class.
package net.minecraft.world.entity.projectile;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown item: each tick it moves by its motion, loses 0.03 per tick to gravity and 1% to drag,
 * and calls onHit when its path meets a block of the level or a living entity's box.
 */
public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level) {
        this(type, level);
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1D, owner.m_20189_());
        setOwner(owner);
    }

    protected abstract Item m_7881_();

    public void m_37446_(ItemStack stack) {
        // Kept as the very stack passed in; Minecraft stores a one-item copy in the entity's
        // synced data instead.
        this.item = stack;
    }

    public ItemStack getItem() {
        return item.m_41619_() ? new ItemStack(m_7881_()) : item;
    }

    @Override
    public void m_8119_() {
        baseTick();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            to = hit.m_82450_();
        }
        EntityHitResult entityHit = findEntityHit(from, to);
        if (entityHit != null) {
            hit = entityHit;
        }
        if (hit.m_6662_() != HitResult.Type.MISS) {
            m_6532_(hit);
            if (m_213877_()) {
                return;
            }
        }
        moveByDeltaMovement();
        // Drag is 0.99 in every medium in this stub, while Minecraft uses 0.8 for a thrown
        // projectile that is in water.
        Vec3 motion = m_20184_().m_82490_(0.99D);
        if (!isNoGravity()) {
            motion = motion.m_82520_(0.0D, -0.03D, 0.0D);
        }
        m_20256_(motion);
    }

    /** The nearest living entity (other than the owner) whose box the segment passes through. */
    private EntityHitResult findEntityHit(Vec3 from, Vec3 to) {
        AABB sweep = new AABB(from, to).m_82400_(1.0D);
        Entity owner = m_19749_();
        // Only living entities are candidates here; Minecraft's projectile hit test takes any
        // pickable entity, such as a boat.
        Optional<EntityHitResult> nearest = m_9236_().m_6443_(LivingEntity.class, sweep,
                        e -> e.m_6084_() && (e != owner || f_19797_ > 5))
                .stream()
                .map(e -> segmentHit(e, from, to))
                .filter(h -> h != null)
                .min(Comparator.comparingDouble(h -> h.m_82450_().m_82557_(from)));
        return nearest.orElse(null);
    }

    private static EntityHitResult segmentHit(Entity entity, Vec3 from, Vec3 to) {
        AABB box = entity.m_20191_().m_82400_(0.3D);
        double tMin = 0.0D;
        double tMax = 1.0D;
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double[] min = {box.f_82288_, box.f_82289_, box.f_82290_};
        double[] max = {box.f_82291_, box.f_82292_, box.f_82293_};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9D) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return null;
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis];
            double t2 = (max[axis] - start[axis]) / delta[axis];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return null;
        }
        Vec3 at = new Vec3(start[0] + delta[0] * tMin, start[1] + delta[1] * tMin, start[2] + delta[2] * tMin);
        return new EntityHitResult(entity, at);
    }
}
