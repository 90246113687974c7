// Stand-in for the host's net.minecraft.world.level.WorldGenLevel: a plain stand-in, not the real class.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
