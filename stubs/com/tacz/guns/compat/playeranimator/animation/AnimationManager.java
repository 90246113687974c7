// Stand-in for TaCZ's com.tacz.guns.compat.playeranimator.animation.AnimationManager: a plain stand-in.
package com.tacz.guns.compat.playeranimator.animation;

import com.tacz.guns.client.resource.GunDisplayInstance;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

/** Plays a gun's player animations on a layer; animation is not rebuilt, so these do nothing. */
public final class AnimationManager {
    private AnimationManager() {}

    public static void playLoopAnimation(AbstractClientPlayer player, GunDisplayInstance display, ResourceLocation layer, String name) {
    }

    public static void playOnceAnimation(AbstractClientPlayer player, GunDisplayInstance display, ResourceLocation layer, String name) {
    }

    public static void stopAllAnimation(AbstractClientPlayer player) {
    }
}
