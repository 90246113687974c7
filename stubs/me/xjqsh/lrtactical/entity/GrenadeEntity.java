// Stand-in for LR Tactical's GrenadeEntity: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.entity;

import me.xjqsh.lrtactical.LrTactical;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A fragmentation grenade: where it lands it explodes through the level, with itself as the exploder, and is gone. */
public class GrenadeEntity extends ThrowableItemEntity {
    private static final float RADIUS = 4.0F;
    private static final float DAMAGE = 25.0F;

    public GrenadeEntity(EntityType<? extends GrenadeEntity> type, Level level) {
        super(type, level);
    }

    public float getRadius() {
        return RADIUS;
    }

    public float getDamage() {
        return DAMAGE;
    }

    public boolean isDestroyBlocks() {
        return false;
    }

    @Override
    protected Item m_7881_() {
        return LrTactical.GRENADE.get();
    }

    @Override
    protected void land(Vec3 at) {
        m_9236_().explode(this, at.f_82479_, at.f_82480_, at.f_82481_, getRadius(), isDestroyBlocks());
        m_146870_();
    }
}
