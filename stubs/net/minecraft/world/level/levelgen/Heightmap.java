// Stand-in for the host's net.minecraft.world.level.levelgen.Heightmap: a plain stand-in, not the real class.
package net.minecraft.world.level.levelgen;

/**
 * Only three of the game's six heightmap types exist here.
 */
public class Heightmap {
    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES
    }
}
