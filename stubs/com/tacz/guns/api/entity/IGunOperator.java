// Stand-in for TaCZ's com.tacz.guns.api.entity.IGunOperator: a plain stand-in, not the real interface.
package com.tacz.guns.api.entity;

import com.tacz.guns.entity.shooter.LivingEntityShooter;
import com.tacz.guns.entity.shooter.ShooterDataHolder;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;

import java.util.function.Supplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** What a living entity does with the gun in its main hand; the Syn getters read its state for others. */
public interface IGunOperator {
    /** The one operator of that entity. */
    static IGunOperator fromLivingEntity(LivingEntity entity) {
        return LivingEntityShooter.of(entity);
    }

    void initialData();

    void draw(Supplier<ItemStack> gunItemSupplier);

    void aim(boolean isAim);

    void reload();

    void cancelReload();

    void bolt();

    void fireSelect();

    ShootResult shoot(Supplier<Float> pitch, Supplier<Float> yaw);

    long getSynShootCoolDown();

    long getSynDrawCoolDown();

    ReloadState getSynReloadState();

    float getSynAimingProgress();

    boolean getSynIsAiming();

    boolean getSynIsBolting();

    AttachmentCacheProperty getCacheProperty();

    ShooterDataHolder getDataHolder();
}
