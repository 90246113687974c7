// Stand-in for TaCZ's com.tacz.guns.compat.playeranimator.PlayerAnimatorCompat: a plain stand-in, not the real class.
package com.tacz.guns.compat.playeranimator;

import net.minecraft.resources.ResourceLocation;

/** The ids of the animation layers TaCZ plays on a player through Player Animator. */
public final class PlayerAnimatorCompat {
    public static final ResourceLocation LOWER_ANIMATION = ResourceLocation.fromNamespaceAndPath("tacz", "lower_animation");
    public static final ResourceLocation LOOP_UPPER_ANIMATION = ResourceLocation.fromNamespaceAndPath("tacz", "loop_upper_animation");
    public static final ResourceLocation ONCE_UPPER_ANIMATION = ResourceLocation.fromNamespaceAndPath("tacz", "once_upper_animation");

    private PlayerAnimatorCompat() {}
}
