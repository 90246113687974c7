// Stand-in for the host's net.minecraft.world.entity.Pose: a plain stand-in, not the real class.
package net.minecraft.world.entity;

/**
 * Vanilla has more poses, such as SPIN_ATTACK.
 */
public enum Pose {
    STANDING,
    FALL_FLYING,
    SLEEPING,
    SWIMMING,
    CROUCHING,
    DYING
}
