// Stand-in for the host's net.minecraft.server.level.ServerChunkCache: a plain stand-in, not the real class.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    // The chunk when it is loaded, otherwise null; nothing is loaded by this call.
    public LevelChunk m_7131_(int x, int z) {
        return level.m_7232_(x, z) ? level.getChunk(x, z) : null;
    }

    public ChunkGenerator m_8481_() {
        return generator;
    }
}
