// Stand-in for the host's net.minecraftforge.event.level.ChunkEvent: a plain stand-in, not the real class.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

public class ChunkEvent extends Event {
    private final Level level;
    private final LevelChunk chunk;

    public ChunkEvent(Level level, LevelChunk chunk) {
        this.level = level;
        this.chunk = chunk;
    }

    public Level getLevel() { return level; }

    /**
     * Forge types these as ChunkAccess and LevelAccessor; this stub narrows them to LevelChunk and
     * Level.
     */
    public LevelChunk getChunk() { return chunk; }

    public static class Load extends ChunkEvent {
        public Load(Level level, LevelChunk chunk) { super(level, chunk); }
    }

    public static class Unload extends ChunkEvent {
        public Unload(Level level, LevelChunk chunk) { super(level, chunk); }
    }
}
