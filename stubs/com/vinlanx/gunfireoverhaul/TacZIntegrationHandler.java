// Stand-in for Gunfire Overhaul's com.vinlanx.gunfireoverhaul.TacZIntegrationHandler: a plain stand-in.
package com.vinlanx.gunfireoverhaul;

import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.GunData;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Reads a TaCZ gun's round and names its caliber. */
public final class TacZIntegrationHandler {
    private static final Map<String, String> CALIBERS = Map.of(
            "tacz:556x45", "5.56x45mm", "tacz:9mm", "9x19mm", "tacz:45acp", ".45 ACP",
            "tacz:12g", "12 gauge", "tacz:308", ".308 Winchester");

    private TacZIntegrationHandler() {}

    /** The round the gun fires, or null for a stack that is not a TaCZ gun the pack has. */
    static ResourceLocation getAmmoId(ItemStack gun) {
        IGun iGun = IGun.getIGunOrNull(gun);
        GunData data = iGun == null ? null : GunData.of(iGun.getGunId(gun));
        return data == null ? null : data.ammoId();
    }

    /** The caliber of a round, or null for one it does not know. */
    static String mapAmmoToCaliber(ResourceLocation ammoId) {
        return ammoId == null ? null : CALIBERS.get(ammoId.toString());
    }
}
