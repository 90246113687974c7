// Stand-in for Turret TaCZ's com.core.turrettacz.entity.AbstractTurretEntity: a plain stand-in, not the real class.
package com.core.turrettacz.entity;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.GunData;

import java.util.Comparator;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A turret: a living entity that holds a TaCZ gun and, on the gun's cadence, shoots the nearest enemy in sight within
 * the gun's range, counting its shots. It does not post TaCZ's fire event: other mods see its shots by the count.
 */
public abstract class AbstractTurretEntity extends LivingEntity {
    private int shotSequence;
    private int cooldown;

    protected AbstractTurretEntity(EntityType<? extends AbstractTurretEntity> type, Level level) {
        super(type, level);
    }

    /** How many shots the turret has fired. */
    public int getShotSequence() {
        return shotSequence;
    }

    public abstract ItemStack getGun();

    @Override
    protected void serverAiStep() {
        IGun gun = IGun.getIGunOrNull(getGun());
        GunData data = gun == null ? null : GunData.of(gun.getGunId(getGun()));
        if (data == null || --cooldown > 0) return;
        double range = data.range();
        LivingEntity target = m_9236_().m_6443_(LivingEntity.class, m_20191_().m_82400_(range),
                        candidate -> candidate instanceof Enemy && candidate.m_6084_() && candidate.m_20280_(this) <= range * range
                                && m_142582_(candidate))
                .stream().min(Comparator.comparingDouble(candidate -> candidate.m_20280_(this))).orElse(null);
        if (target == null) return;
        cooldown = Math.max(1, 1200 / Math.max(1, data.rpm()));
        shotSequence++;
        target.f_19802_ = 0;
        target.m_6469_(m_269291_().m_269333_(this), data.damage());
    }
}
