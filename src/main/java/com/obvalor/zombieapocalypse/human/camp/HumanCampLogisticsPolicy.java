/*
 * Turns camp size into food and water targets and ration costs, recognises food and water stacks,
 * scores stacks against the camp's current supply need, and decides when a starved, hurting camp
 * should relocate. All methods are static and keep no state, and the tick constants are exposed
 * through getters so callers drive the timing. The desired-unit targets feed the needs
 * assessment's WATER and FOOD checks, and shouldRelocate reuses survivalShortage on that
 * assessment.
 */
package com.obvalor.zombieapocalypse.human.camp;

import com.obvalor.zombieapocalypse.core.ModItemTags;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;

/** Food, water and relocation rules for a camp. */
public final class HumanCampLogisticsPolicy {
    private static final int RATION_INTERVAL_TICKS = 6000;
    /**
     * A crisis must last at least these 2400 ticks before relocation is considered.
     */
    private static final int RELOCATION_PRESSURE_TICKS = 20 * 120;
    private static final int RELOCATION_COOLDOWN_TICKS = 20 * 480;

    private HumanCampLogisticsPolicy() {}

    /** Starting food pool, scaled by member count with a minimum. */
    public static int initialFoodUnits(int members) {
        // Members are floored at 1 and the pool at 4: 0 or 1 member gives 4, and 3 members give 9.
        return Math.max(4, Math.max(1, members) * 3);
    }

    public static int initialWaterUnits(int members) {
        // Same shape as food with a floor of 5: 1 member gives 5, and 3 members give 12.
        return Math.max(5, Math.max(1, members) * 4);
    }

    public static int rationIntervalTicks() { return RATION_INTERVAL_TICKS; }

    public static int rationCost(int loadedMembers) {
        // Half the loaded members rounded up, at least 1: 0 or 1 member cost 1, 4 cost 2, and 5
        // cost 3.
        return Math.max(1, (Math.max(1, loadedMembers) + 1) / 2);
    }

    public static int relocationPressureTicks() { return RELOCATION_PRESSURE_TICKS; }

    public static int relocationCooldownTicks() { return RELOCATION_COOLDOWN_TICKS; }

    public static boolean isFood(ItemStack stack) {
        return stack != null && !stack.m_41619_()
                && (stack.m_41614_() || stack.m_204117_(ModItemTags.CAMP_FOOD_SUPPLIES));
    }

    public static boolean isWater(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_150930_(Items.f_42589_)) {
            return false;
        }
        // Only the plain water potion counts as camp water.
        return PotionUtils.m_43579_(stack) == Potions.f_43599_;
    }

    /**
     * A matching stack is worth its m_41613_ value, never below 1; any non-matching stack is worth
     * 0.
     */
    public static int foodUnits(ItemStack stack) { return isFood(stack) ? Math.max(1, stack.m_41613_()) : 0; }

    public static int waterUnits(ItemStack stack) { return isWater(stack) ? Math.max(1, stack.m_41613_()) : 0; }

    public static int desiredFoodUnits(int members) {
        // The needs assessment flags FOOD below half this target; for example, 4 members want 8,
        // so fewer than 4 units triggers it.
        return Math.max(3, Math.max(1, members) * 2);
    }

    public static int desiredWaterUnits(int members) {
        // For example, 4 members want 12, so WATER is flagged below 6 units.
        return Math.max(4, Math.max(1, members) * 3);
    }

    /** Bonus for a stack that covers the camp's current food or water need. */
    public static double needBonus(HumanCampSupplyNeed need, ItemStack stack) {
        if (need == null || stack == null || stack.m_41619_()) {
            return 0.0D;
        }
        // Water outranks food, 110 against 92; medical needs score 0 here and are scored by the
        // Item overload in the needs policy.
        return switch (need) {
            case FOOD -> isFood(stack) ? 92.0D : 0.0D;
            case WATER -> isWater(stack) ? 110.0D : 0.0D;
            default -> 0.0D;
        };
    }

    public static boolean survivalShortage(HumanCampAssessment assessment) {
        if (assessment == null) {
            return false;
        }
        return assessment.foodUnits() <= 0 || assessment.waterUnits() <= 0;
    }

    public static boolean shouldRelocate(HumanCampAssessment assessment,
                                         int recentLossTicks,
                                         int campAlarmTicks,
                                         int crisisTicks,
                                         int cooldownTicks) {
        // No assessment, an active cooldown or a crisis shorter than the pressure threshold each
        // refuses before supplies are checked.
        if (assessment == null || cooldownTicks > 0 || crisisTicks < RELOCATION_PRESSURE_TICKS) {
            return false;
        }
        // Relocation is only considered while food or water has run out.
        if (!survivalShortage(assessment)) {
            return false;
        }
        // The loss or alarm timer must still be above zero, and then only RECOVERY or CRITICAL
        // allows the move; for example, crisis 2400, cooldown 0, water 0, alarm 5 and RECOVERY
        // give true.
        boolean fresh = recentLossTicks > 0 || campAlarmTicks > 0;
        return fresh && (assessment.posture() == HumanCampPosture.RECOVERY
                || assessment.posture() == HumanCampPosture.CRITICAL);
    }
}
