// Stand-in for LR Tactical's SmokeGrenadeEntity: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.entity;

import me.xjqsh.lrtactical.LrTactical;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A smoke grenade: it rests where it lands and smokes for 20 seconds, then is gone. The smoke itself is rendering, not rebuilt. */
public class SmokeGrenadeEntity extends ThrowableItemEntity {
    private static final int SMOKE_TICKS = 400;
    private int landedAt;

    public SmokeGrenadeEntity(EntityType<? extends SmokeGrenadeEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected Item m_7881_() {
        return LrTactical.SMOKE_GRENADE.get();
    }

    @Override
    protected void land(Vec3 at) {
        landedAt = f_19797_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (landed() && f_19797_ - landedAt >= SMOKE_TICKS) {
            m_146870_();
        }
    }
}
