// Stand-in for the host's net.minecraft.world.level.chunk.ChunkGenerator: a plain stand-in, not the real class.
package net.minecraft.world.level.chunk;

// The stand-in world is flat and pre-made; the generator only stands for it where features ask for one.
public class ChunkGenerator {
}
