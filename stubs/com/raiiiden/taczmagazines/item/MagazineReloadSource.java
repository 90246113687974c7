// Stand-in for TaCZ: Magazines' com.raiiiden.taczmagazines.item.MagazineReloadSource: a plain stand-in.
package com.raiiiden.taczmagazines.item;

import com.raiiiden.taczmagazines.TaczMagazinesMod;
import com.raiiiden.taczmagazines.magazine.SplitReloadGuns;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.GunData;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/** Where a gun's reload takes a magazine from. */
public final class MagazineReloadSource {
    private MagazineReloadSource() {}

    /** A full magazine made for the gun; the empty stack for a gun that loads round by round or that has no magazine. */
    public static ItemStack createFullMagazineForGun(ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        GunData data = iGun == null ? null : GunData.of(iGun.getGunId(gun));
        if (data == null || SplitReloadGuns.isSplitReload(gun)) return ItemStack.f_41583_;
        ItemStack magazine = new ItemStack(TaczMagazinesMod.MAGAZINE.get());
        magazine.m_41784_().m_128359_(MagazineItem.AMMO_ID, data.ammoId().toString());
        magazine.m_41784_().m_128405_(MagazineItem.MAX_CAPACITY, data.magazineSize());
        TaczMagazinesMod.MAGAZINE.get().setAmmoCount(magazine, data.magazineSize());
        return magazine;
    }

    /** Whether the inventory holds a magazine of the gun with rounds in it. */
    public static boolean hasUsableMagazine(IItemHandler inventory, ItemStack gun) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.m_41720_() instanceof MagazineItem magazine && magazine.isAmmoBoxOfGun(gun, stack)
                    && magazine.getAmmoCount(stack) > 0) return true;
        }
        return false;
    }
}
