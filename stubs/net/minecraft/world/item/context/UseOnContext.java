// Stand-in for the host's net.minecraft.world.item.context.UseOnContext: a plain stand-in, not the real class.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A right-click with an item on a block. */
public class UseOnContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos clickedPos;
    private final Direction clickedFace;

    /**
     * Unlike the real class, which reads position, face and click point from a BlockHitResult,
     * this one takes position and face directly and keeps no click location.
     */
    public UseOnContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack,
                        BlockPos clickedPos, Direction clickedFace) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.clickedPos = clickedPos;
        this.clickedFace = clickedFace;
    }

    /** The clicked block position. */
    public BlockPos m_8083_() {
        return clickedPos;
    }

    /** The stack being used. */
    public ItemStack m_43722_() {
        return stack;
    }

    @Nullable
    public Player m_43723_() {
        return player;
    }

    public Level m_43725_() {
        return level;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public Direction getClickedFace() {
        return clickedFace;
    }
}
