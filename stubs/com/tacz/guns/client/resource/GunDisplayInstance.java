// Stand-in for TaCZ's com.tacz.guns.client.resource.GunDisplayInstance: a plain stand-in, not the real class.
package com.tacz.guns.client.resource;

import net.minecraft.resources.ResourceLocation;

/** A gun's client display; rendering is not rebuilt, so it names no third-person animation. */
public final class GunDisplayInstance {
    public ResourceLocation getPlayerAnimator3rd() {
        return null;
    }
}
