// Stand-in for the host's net.minecraft.world.item.BlockItem: a plain stand-in, not the real class.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return descriptionId("block");
    }

    /** Places the block against the clicked face, where the spot is free and the block may stand, and uses one item. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Always the neighbour of the clicked face; the real item places into a replaceable
        // clicked block itself.
        BlockPos target = context.m_8083_().m_121945_(context.getClickedFace());
        BlockState previous = level.m_8055_(target);
        if (!previous.m_247087_() || !block.canSurvive(block.m_49966_(), level, target)
                || !level.m_7731_(target, block.m_49966_(), 3)) {
            return InteractionResult.FAIL;
        }
        Player player = context.m_43723_();
        // The placing entity's event; cancelling it puts the previous block back.
        if (!level.f_46443_ && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(player, level, target, block.m_49966_()))) {
            level.m_7731_(target, previous, 3);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
