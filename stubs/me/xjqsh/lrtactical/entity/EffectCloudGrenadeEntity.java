// Stand-in for LR Tactical's EffectCloudGrenadeEntity: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.entity;

import me.xjqsh.lrtactical.LrTactical;
import me.xjqsh.lrtactical.item.throwable.area.EffectCloudThrowableData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A Molotov: where it lands it breaks, leaving a burning cloud of radius 3 for 10 s, and is gone.
 * The cloud's fire is not rebuilt.
 */
public class EffectCloudGrenadeEntity extends ThrowableItemEntity {
    private static final EffectCloudThrowableData.CloudData CLOUD = new EffectCloudThrowableData.CloudData(3.0F, true, 200);

    public EffectCloudGrenadeEntity(EntityType<? extends EffectCloudGrenadeEntity> type, Level level) {
        super(type, level);
    }

    public EffectCloudThrowableData.CloudData getCloudData() {
        return CLOUD;
    }

    @Override
    protected Item m_7881_() {
        return LrTactical.MOLOTOV.get();
    }

    @Override
    protected void land(Vec3 at) {
        m_146870_();
    }
}
