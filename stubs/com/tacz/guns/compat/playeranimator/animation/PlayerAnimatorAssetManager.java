// Stand-in for TaCZ's com.tacz.guns.compat.playeranimator.animation.PlayerAnimatorAssetManager: a plain stand-in.
package com.tacz.guns.compat.playeranimator.animation;

import net.minecraft.resources.ResourceLocation;

/** The player animations loaded from gun packs; the stand-in loads none. */
public final class PlayerAnimatorAssetManager {
    private static final PlayerAnimatorAssetManager INSTANCE = new PlayerAnimatorAssetManager();

    public static PlayerAnimatorAssetManager get() {
        return INSTANCE;
    }

    public boolean containsKey(ResourceLocation id) {
        return false;
    }
}
