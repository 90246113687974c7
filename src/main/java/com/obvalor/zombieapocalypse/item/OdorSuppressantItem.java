/*
 * Applies scent suppression to a player after a held use. m_7203_ starts the use if the config
 * allows it, the use lasts USE_TICKS with the bow animation, and m_5922_ then hands the server
 * player to ScentSuppressionManager. If apply returns false, the player gets a still-active
 * message with the remaining seconds and nothing is spent. On success a sound plays, a message
 * shows the configured duration, a cooldown starts, and one item is used unless
 * m_150110_().f_35937_ is set. The tooltip converts the configured scent multiplier into a percent
 * reduction.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.scent.ScentSuppressionManager;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class OdorSuppressantItem extends Item {
    /**
     * Sets the use duration and also the cooldown after a successful use, which is two ticks
     * longer.
     */
    private static final int USE_TICKS = 28;

    public OdorSuppressantItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!ApocalypseConfig.VALUES.odorSuppressantEnabled.get()) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // m_6672_ begins the hold; the suppression itself is applied in m_5922_, not here.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return USE_TICKS;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity user) {
        // Client-side calls and users that are not a ServerPlayer get the stack back untouched, so
        // ScentSuppressionManager only receives server players.
        if (level.f_46443_ || !(user instanceof ServerPlayer player)) {
            return stack;
        }

        // A false result is reported as suppression still being active: the stack is kept and no
        // cooldown is set.
        if (!ScentSuppressionManager.apply(player)) {
            player.m_5661_(Component.m_237110_(
                            "message.zombieapocalypse.odor_suppressant_still_active",
                            ScentSuppressionManager.remainingSeconds(player)),
                    true);
            return stack;
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS,
                0.48F, 1.62F);
        player.m_5661_(Component.m_237110_("message.zombieapocalypse.odor_suppressant_applied",
                ApocalypseConfig.VALUES.odorSuppressantDurationSeconds.get()), true);
        // USE_TICKS + 2 gives a cooldown of 30 ticks, set only on success.
        player.m_36335_().m_41524_(this, USE_TICKS + 2);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        // For example, a multiplier of 0.35 gives (1 - 0.35) * 100 = 65, and a multiplier of 1.0
        // gives 0.
        int reductionPercent = (int) Math.round((1.0D
                - ApocalypseConfig.VALUES.odorSuppressantScentMultiplier.get()) * 100.0D);
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.odor_suppressant")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.zombieapocalypse.odor_suppressant.stats",
                        ApocalypseConfig.VALUES.odorSuppressantDurationSeconds.get(),
                        reductionPercent)
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.odor_suppressant.reapply")
                .m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
