// Stand-in for the host's net.minecraftforge.event.entity.living.LivingDestroyBlockEvent: a plain stand-in, not the real class.
package net.minecraftforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Posted when a living entity is about to destroy a block; cancelling keeps the block. */
public class LivingDestroyBlockEvent extends LivingEvent {
    private final BlockPos pos;
    private final BlockState state;

    public LivingDestroyBlockEvent(LivingEntity entity, BlockPos pos, BlockState state) {
        super(entity);
        this.pos = pos;
        this.state = state;
    }

    public BlockPos getPos() { return pos; }

    public BlockState getState() { return state; }

    @Override
    public boolean isCancelable() { return true; }
}
