// Stand-in for TaCZ's gun index (the gun pack's data of each gun): a plain stand-in with a small table.
package com.tacz.guns.resource;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * One gun of the default pack: its ammunition, magazine size, rounds per minute, damage per hit, range in blocks,
 * the distance its report carries, whether each round is chambered by hand (bolt or pump), and whether it fires automatic.
 */
public record GunData(ResourceLocation ammoId, int magazineSize, int rpm, float damage, double range,
                      int soundDistance, boolean manualAction, boolean automatic) {
    private static final Map<String, GunData> GUNS = Map.of(
            "m4a1", new GunData(ammo("556x45"), 30, 750, 6.0F, 96.0D, 96, false, true),
            "hk416d", new GunData(ammo("556x45"), 30, 800, 6.0F, 96.0D, 96, false, true),
            "m249", new GunData(ammo("556x45"), 100, 750, 6.0F, 96.0D, 112, false, true),
            "glock_17", new GunData(ammo("9mm"), 17, 450, 4.5F, 48.0D, 64, false, false),
            "p320", new GunData(ammo("9mm"), 17, 400, 5.0F, 48.0D, 64, false, false),
            "ump45", new GunData(ammo("45acp"), 25, 600, 5.0F, 56.0D, 72, false, true),
            "m870", new GunData(ammo("12g"), 5, 70, 14.0F, 24.0D, 112, true, false),
            "m700", new GunData(ammo("308"), 5, 40, 18.0F, 160.0D, 160, true, false));

    private static ResourceLocation ammo(String path) {
        return ResourceLocation.fromNamespaceAndPath("tacz", path);
    }

    /** The gun of that id, or null for an id the pack does not have. */
    public static GunData of(ResourceLocation gunId) {
        return gunId != null && "tacz".equals(gunId.m_135827_()) ? GUNS.get(gunId.m_135815_()) : null;
    }
}
