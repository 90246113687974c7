// Stand-in for TaCZ's com.tacz.guns.api.TimelessAPI: a plain stand-in, not the real class.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.GunDisplayInstance;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;

/** TaCZ's entry points; on the client, a gun's display (models and animations), which the stand-in does not render. */
public final class TimelessAPI {
    private TimelessAPI() {}

    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        // Always empty here, whereas TaCZ gives the display of a gun the client has loaded.
        return Optional.empty();
    }
}
