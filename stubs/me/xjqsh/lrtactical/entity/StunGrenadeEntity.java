// Stand-in for LR Tactical's StunGrenadeEntity: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.entity;

import me.xjqsh.lrtactical.LrTactical;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A stun grenade: where it lands, living entities within 8 blocks are blinded for 5 s and deafened for 8 s; then it is gone. */
public class StunGrenadeEntity extends ThrowableItemEntity {
    private static final double RADIUS = 8.0D;

    public StunGrenadeEntity(EntityType<? extends StunGrenadeEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item m_7881_() {
        return LrTactical.STUN_GRENADE.get();
    }

    @Override
    protected void land(Vec3 at) {
        for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(RADIUS),
                entity -> entity.m_6084_() && entity.m_20182_().m_82554_(at) <= RADIUS)) {
            living.m_7292_(new MobEffectInstance(LrTactical.BLINDED.get(), 100));
            living.m_7292_(new MobEffectInstance(LrTactical.DEAFENED.get(), 160));
        }
        m_146870_();
    }
}
