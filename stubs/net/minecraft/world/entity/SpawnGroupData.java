// Stand-in for the host's net.minecraft.world.entity.SpawnGroupData: a plain stand-in, not the real class.
package net.minecraft.world.entity;

/** Data shared between mobs spawned as one group. */
public interface SpawnGroupData {
}
