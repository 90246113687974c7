// Stand-in for TaCZ: Magazines' com.raiiiden.taczmagazines.magazine.SplitReloadGuns: a plain stand-in.
package com.raiiiden.taczmagazines.magazine;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.GunData;

import net.minecraft.world.item.ItemStack;

/** Guns whose rounds stay in the gun and load one at a time (tube and internal magazines): no detachable magazine. */
public final class SplitReloadGuns {
    private SplitReloadGuns() {}

    public static boolean isSplitReload(ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        GunData data = iGun == null ? null : GunData.of(iGun.getGunId(gun));
        return data != null && data.manualAction();
    }
}
