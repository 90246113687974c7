// Stand-in for TaCZ's com.tacz.guns.entity.shooter.ShooterDataHolder: a plain stand-in, not the real class.
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.entity.ReloadState;

import net.minecraft.world.item.ItemStack;

/** One shooter's gun state: the stack drawn, the ticks left in drawing, bolting and reloading, aim and the last shot. */
public final class ShooterDataHolder {
    ItemStack drawnStack = ItemStack.f_41583_;
    int drawTicks;
    int boltTicks;
    ReloadState.StateType reloadState = ReloadState.StateType.NOT_RELOADING;
    int reloadTicks;
    boolean aiming;
    float aimingProgress;
    long lastShootMillis = Long.MIN_VALUE / 2;
}
