/*
 * Defines a consumable kit that picks one worn armor piece and lowers its damage by a set share of
 * its maximum, never taking it past the tier's condition cap. The Tier given at construction sets
 * both the share and the cap. For STANDARD, it also limits which pieces qualify to a fixed list of
 * EquipmentArmorItem visual ids. canRepairArmor filters the slot search in m_7203_ and also guards
 * repairArmor itself, so both use one test for what counts as a target.
 */
package com.obvalor.zombieapocalypse.item;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class ArmorRepairKitItem extends Item {
    private final Tier tier;

    /**
     * repairFraction is the share of maximum damage removed per use. conditionCap is the highest
     * condition, meaning 1 minus the damage ratio, that a use can reach, so ADVANCED restores more
     * and further.
     */
    public enum Tier {
        STANDARD(0.20D, 0.75D),
        ADVANCED(0.25D, 0.90D);

        private final double repairFraction;
        private final double conditionCap;

        Tier(double repairFraction, double conditionCap) {
            this.repairFraction = repairFraction;
            this.conditionCap = conditionCap;
        }

        public double repairFraction() {
            return repairFraction;
        }

        public double conditionCap() {
            return conditionCap;
        }
    }

    public ArmorRepairKitItem(Tier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public Tier tier() {
        return tier;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Both tooltip lines come from one prefix chosen by tier, the second using the prefix plus
        // ".cap", so each tier needs both translation keys.
        String prefix = tier == Tier.ADVANCED
                ? "tooltip.zombieapocalypse.advanced_armor_repair_kit"
                : "tooltip.zombieapocalypse.armor_repair_kit";
        tooltip.add(Component.m_237115_(prefix).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(prefix + ".cap").m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack kitStack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(kitStack, true);
        }

        // Repair the most damaged eligible armor piece first
        Optional<ItemStack> candidate = Stream.of(
                        player.m_6844_(EquipmentSlot.CHEST),
                        player.m_6844_(EquipmentSlot.LEGS),
                        player.m_6844_(EquipmentSlot.HEAD),
                        player.m_6844_(EquipmentSlot.FEET)
                )
                .filter(this::canRepairArmor)
                .max(Comparator.comparingDouble(this::damageRatio));
        // Stream.max keeps the earlier element on a tie, so equal damage ratios fall to the order
        // CHEST, LEGS, HEAD, FEET; for example, chest and boots both at 0.5 means the chest is
        // repaired. An empty result means no slot passed canRepairArmor.
        if (candidate.isEmpty()) {
            player.m_5661_(Component.m_237115_(tier == Tier.ADVANCED
                    ? "message.zombieapocalypse.advanced_armor_repair_kit.no_target"
                    : "message.zombieapocalypse.armor_repair_kit.no_target"), true);
            return InteractionResultHolder.m_19100_(kitStack);
        }

        ItemStack equipped = candidate.get();
        int restored = repairArmor(equipped);
        // Passing canRepairArmor does not guarantee progress. With max damage 13 on STANDARD,
        // minimumDamage is ceil(3.25) = 4, and a piece at damage 4 still counts as improvable
        // (condition about 0.69). The target stays 4, so nothing is repaired and the kit is kept
        // with no message.
        if (restored <= 0) {
            return InteractionResultHolder.m_19100_(kitStack);
        }
        if (!player.m_150110_().f_35937_) {
            kitStack.m_41774_(1);
        }
        player.m_36335_().m_41524_(this, 10);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11671_,
                SoundSource.PLAYERS, 0.65F, 1.05F);
        player.m_5661_(Component.m_237110_("message.zombieapocalypse.armor_repair.success",
                equipped.m_41786_()), true);
        return InteractionResultHolder.m_19096_(kitStack);
    }

    public boolean canRepairArmor(ItemStack stack) {
        return isEligibleArmor(stack) && canImprove(stack);
    }

    /**
     * Returns the damage points removed, or 0 when nothing changed, and writes to the stack only
     * on a positive result.
     */
    public int repairArmor(ItemStack stack) {
        if (!canRepairArmor(stack)) {
            return 0;
        }

        int maxDamage = stack.m_41776_();
        // Damage may not drop below the level matching the tier's condition cap
        int minimumDamage = (int) Math.ceil(maxDamage * (1.0D - tier.conditionCap()));
        // STANDARD at max damage 200 gives minimumDamage ceil(200 × 0.25) = 50 and repairAmount
        // 40. Damage 120 drops to 80, while damage 70 is clamped to 50 (20 restored). The max(1,
        // ...) keeps tiny items moving: max damage 4 gives floor(0.8) = 0, raised to 1.
        int repairAmount = Math.max(1, (int) Math.floor(maxDamage * tier.repairFraction()));
        int targetDamage = Math.max(minimumDamage, stack.m_41773_() - repairAmount);
        int actualRepair = stack.m_41773_() - targetDamage;
        if (actualRepair <= 0) {
            return 0;
        }
        stack.m_41721_(targetDamage);
        return actualRepair;
    }

    /**
     * ADVANCED accepts any EquipmentArmorItem stack passing m_41763_. STANDARD accepts only the
     * listed visual ids, and any other id falls to default and is rejected.
     */
    public boolean isEligibleArmor(ItemStack stack) {
        if (!(stack.m_41720_() instanceof EquipmentArmorItem armor) || !stack.m_41763_()) {
            return false;
        }
        if (tier == Tier.ADVANCED) {
            return true;
        }

        return switch (armor.visualId()) {
            case "survivor", "riot", "hazmat", "gas_mask", "motorcyclist", "firefighter",
                    "welder", "hunter", "construction", "correctional", "paramedic",
                    "winter", "rescue_diver", "logger", "miner", "desert",
                    "mountain_rescue", "urban_warden", "coastal_fisher", "scrapworker",
                    "decon_technician", "rural_patrol", "industrial_operator" -> true;
            default -> false;
        };
    }

    /**
     * The 0.000001 margin keeps a piece sitting at the cap from counting as improvable through
     * rounding. For example, STANDARD at 50/200 damage gives condition 0.75, which is not below
     * 0.75.
     */
    public boolean canImprove(ItemStack stack) {
        if (!stack.m_41768_()) {
            return false;
        }
        double currentCondition = 1.0D - damageRatio(stack);
        return currentCondition + 0.000001D < tier.conditionCap();
    }

    private double damageRatio(ItemStack stack) {
        if (stack.m_41776_() <= 0) {
            return 0.0D;
        }
        return (double) stack.m_41773_() / (double) stack.m_41776_();
    }
}
