// Stand-in for the host's net.minecraft.world.entity.monster.Enemy: a plain stand-in, not the real class.
package net.minecraft.world.entity.monster;

/** Marker for hostile mobs. */
public interface Enemy {
}
