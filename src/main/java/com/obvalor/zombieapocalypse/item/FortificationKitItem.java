/*
 * Block-use item whose behaviour depends on a Mode fixed at construction: BARRICADE calls
 * FortificationManager.reinforce and REPAIR calls FortificationManager.repair at the clicked
 * position. When SurvivalUtilityPolicy.inspectFortification accepts player.m_6144_(), either mode
 * only reports the block's fortification snapshot. Only FORTIFIED, UPGRADED or REPAIRED outcomes
 * remove one item and return CONSUME; every other outcome just sends a message and returns FAIL.
 * The tooltip keys come from the mode's name.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.fortification.FortificationManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class FortificationKitItem extends Item {
    public enum Mode {
        BARRICADE, REPAIR
    }

    /**
     * Chooses between the reinforce and repair paths in m_6225_ and builds the tooltip key prefix.
     */
    private final Mode mode;

    public FortificationKitItem(Mode mode, Properties properties) {
        super(properties);
        this.mode = mode;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // When f_46443_ is true the method returns SUCCESS at once, so no fortification logic runs
        // on that side.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel serverLevel) || !(context.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }
        // Inspection comes before either mode's action, so an inspect-style use never changes the
        // block or the stack.
        if (SurvivalUtilityPolicy.inspectFortification(player.m_6144_())) {
            FortificationManager.Snapshot snapshot = FortificationManager.snapshot(serverLevel, context.m_8083_());
            if (snapshot.fortified()) {
                player.m_5661_(Component.m_237110_("message.zombieapocalypse.fortification.inspect",
                    new Object[]{snapshot.tier(), snapshot.integrityPercent(),
                    Math.max(0, (int) Math.round(snapshot.integrity())),
                    Math.max(1, (int) Math.round(snapshot.maxIntegrity()))}), true);
            } else {
                player.m_5661_(Component.m_237115_("message.zombieapocalypse.fortification.inspect_none"), true);
            }
            return InteractionResult.CONSUME;
        }
        boolean consume = false;
        if (mode == Mode.BARRICADE) {
            FortificationManager.ActionResult result =
                FortificationManager.reinforce(serverLevel, context.m_8083_());
            // The snapshot is taken after reinforce so the applied message shows the new tier and
            // percentage.
            FortificationManager.Snapshot snapshot =
                FortificationManager.snapshot(serverLevel, context.m_8083_());
            // Only FORTIFIED and UPGRADED set consume; MAX_TIER, INVALID_TARGET and DISABLED send
            // a message and leave the method to return FAIL.
            switch (result) {
                case FORTIFIED, UPGRADED -> {
                    consume = true;
                    player.m_5661_(Component.m_237110_(
                        "message.zombieapocalypse.fortification.applied",
                        new Object[]{snapshot.tier(), snapshot.integrityPercent()}), true);
                }
                case MAX_TIER -> player.m_5661_(Component.m_237110_(
                    "message.zombieapocalypse.fortification.max_tier",
                    new Object[]{FortificationManager.MAX_TIER}), true);
                case INVALID_TARGET -> player.m_5661_(Component.m_237115_(
                    "message.zombieapocalypse.fortification.invalid_target"), true);
                case DISABLED -> player.m_5661_(Component.m_237115_(
                    "message.zombieapocalypse.fortification.disabled"), true);
            }
        } else {
            // Repair returns its outcome together with a snapshot, so the repaired message reads
            // the percentage from that snapshot without a second lookup.
            FortificationManager.RepairResult repaired =
                FortificationManager.repair(serverLevel, context.m_8083_());
            switch (repaired.result()) {
                case DISABLED -> player.m_5661_(Component.m_237115_(
                    "message.zombieapocalypse.fortification.disabled"), true);
                case REPAIRED -> {
                    consume = true;
                    player.m_5661_(Component.m_237110_(
                        "message.zombieapocalypse.fortification.repaired",
                        new Object[]{repaired.snapshot().integrityPercent()}), true);
                }
                case NOT_FORTIFIED -> player.m_5661_(Component.m_237115_(
                    "message.zombieapocalypse.fortification.not_fortified"), true);
                case ALREADY_FULL -> player.m_5661_(Component.m_237115_(
                    "message.zombieapocalypse.fortification.already_full"), true);
            }
        }
        // One item is removed only on success, and not when f_35937_ is set on the player's
        // m_150110_().
        if (consume && !player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return consume ? InteractionResult.CONSUME : InteractionResult.FAIL;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // For REPAIR the key is "repair", which gives "tooltip.zombieapocalypse.repair_kit" and
        // its ".detail" line.
        String key = mode.name().toLowerCase(Locale.ROOT);
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse." + key + "_kit")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse." + key + "_kit.detail")
            .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.fortification.inspect_hint")
            .m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
