// Stand-in for the host's net.minecraft.world.level.block.piston.PistonStructureResolver: a plain stand-in, not the real class.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Moves only a straight line, judged by hardness and collision alone; the game's resolver also
 * drags blocks stuck to slime or honey and checks each block's push reaction.
 */
public class PistonStructureResolver {
    private static final int MAX_PUSH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final Direction direction;
    private final boolean extending;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction direction, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.direction = direction;
        this.extending = extending;
    }

    // Works out which blocks in the piston's line move and which break; false when the line is too long or blocked.
    public boolean m_60422_() {
        toPush.clear();
        toDestroy.clear();
        BlockPos cursor = pistonPos.m_121945_(direction);
        if (!extending) {
            BlockState pulled = level.m_8055_(cursor.m_121945_(direction));
            if (pulled.m_280555_() && pulled.m_60734_().properties().destroyTime() >= 0.0F) toPush.add(cursor.m_121945_(direction));
            return true;
        }
        while (true) {
            BlockState state = level.m_8055_(cursor);
            if (state.m_60795_()) return true;
            if (state.m_60734_().properties().destroyTime() < 0.0F) return false;
            if (!state.m_280555_()) {
                toDestroy.add(cursor);
                return true;
            }
            toPush.add(cursor);
            if (toPush.size() > MAX_PUSH) return false;
            cursor = cursor.m_121945_(direction);
        }
    }

    public List<BlockPos> m_60436_() {
        return toPush;
    }

    public List<BlockPos> m_60437_() {
        return toDestroy;
    }
}
