// Stand-in for the host's net.minecraft.world.level.chunk.LevelChunk: a plain stand-in, not the real class.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Holds only block entities in this stub; the game's chunk also stores its block sections.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }
}
