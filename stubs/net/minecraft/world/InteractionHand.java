// Stand-in for the host's net.minecraft.world.InteractionHand: a plain stand-in, not the real class.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
