/*
 * Throws a scent bait entity when used, provided the config enables it. Each use plays a
 * lower-pitched sound at the player, and on the server it spawns a ScentBaitEntity that carries a
 * one-item copy of the held stack. It then records the stat, sets a fixed 8-tick cooldown and
 * spends one item unless m_150110_().f_35937_ is set. The tooltip shows the configured radius and
 * duration, followed by a weather note.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.ScentBaitEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ScentBaitItem extends Item {
    public ScentBaitItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.scent_bait")
                .m_130940_(ChatFormatting.GRAY));
        // Radius and duration seconds are read from ApocalypseConfig each time the tooltip is
        // built and passed to the stats key in that order.
        tooltip.add(Component.m_237110_("tooltip.zombieapocalypse.scent_bait.stats",
                        ApocalypseConfig.VALUES.scentBaitRadius.get(),
                        ApocalypseConfig.VALUES.scentBaitDurationSeconds.get())
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.scent_bait.weather")
                .m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When disabled, the stack is returned through m_19100_ with no sound, spawn, cooldown or
        // consumption.
        if (!ApocalypseConfig.VALUES.scentBaitEnabled.get()) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Pitch is 0.68 plus a random float times 0.12; for example, a draw of 0.5 gives 0.74.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12473_, SoundSource.PLAYERS, 0.42F,
                0.68F + level.m_213780_().m_188501_() * 0.12F);

        // Spawning happens only when f_46443_ is false on a ServerLevel; everything else in this
        // method runs on both sides.
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
            ScentBaitEntity bait = new ScentBaitEntity(serverLevel, player);
            bait.m_37446_(stack.m_255036_(1));
            bait.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 0.92F, 0.65F);
            serverLevel.m_7967_(bait);
        }

        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // The cooldown is a literal 8 here, not taken from SurvivalUtilityPolicy as the noise
        // maker's is, so changing one leaves the other as it is.
        player.m_36335_().m_41524_(this, 8);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // f_46443_ is passed through so both sides report the same stack with a side-dependent
        // result.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
