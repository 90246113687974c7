/*
 * Opens a client-side structure test screen through StructureTestClient. It is usable only by a
 * player who passes either the m_150110_().f_35937_ check or m_20310_(2); anyone else gets the
 * stack back through m_19100_ with nothing done. The tooltip shows a yellow description followed
 * by a red warning.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.client.test.StructureTestClient;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

public final class StructureTestSelectorItem extends Item {
    public StructureTestSelectorItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Either check alone is enough, and the same gate runs on both sides before anything else.
        if (!player.m_150110_().f_35937_ && !player.m_20310_(2)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (level.f_46443_) {
            // DistExecutor runs the supplier only on the client dist, so StructureTestClient is
            // not touched on a dedicated server, and server calls do nothing beyond returning the
            // result.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> StructureTestClient::open);
        }

        // The stack is never consumed or changed; only the result passes f_46443_ through.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flags) {
        // The yellow description line comes before the red warning, and super's lines follow both.
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.structure_test_selector")
                .m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.structure_test_selector.warning")
                .m_130940_(ChatFormatting.RED));
        super.m_7373_(stack, level, tooltip, flags);
    }
}
