// Stand-in for the host's net.minecraftforge.event.level.PistonEvent: a plain stand-in, not the real class.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;

/** A piston at pos (with its state) moving blocks in a direction, as resolved by the structure helper. */
public class PistonEvent extends BlockEvent {
    private final Direction direction;
    private final PistonStructureResolver structureHelper;
    private final PistonMoveType moveType;

    public PistonEvent(Level level, BlockPos pos, BlockState pistonState, Direction direction, PistonStructureResolver structureHelper,
                       PistonMoveType moveType) {
        super(level, pos, pistonState);
        this.direction = direction;
        this.structureHelper = structureHelper;
        this.moveType = moveType;
    }

    /** Whether the piston extends (pushing along its facing) or retracts (pulling back). */
    public enum PistonMoveType { EXTEND, RETRACT }

    public PistonMoveType getPistonMoveType() { return moveType; }

    public Direction getDirection() { return direction; }

    public PistonStructureResolver getStructureHelper() { return structureHelper; }

    /** Posted before the piston moves; cancelling stops the move. */
    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, BlockState pistonState, Direction direction, PistonStructureResolver structureHelper,
                   PistonMoveType moveType) {
            super(level, pos, pistonState, direction, structureHelper, moveType);
        }

        @Override
        public boolean isCancelable() { return true; }
    }
}
