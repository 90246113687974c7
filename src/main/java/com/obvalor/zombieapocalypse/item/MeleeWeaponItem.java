/*
 * Defines a melee item whose stats all come from one MeleeWeaponBalance.Profile. The constructor
 * feeds the profile's durability into the item properties and freezes two additive modifiers into
 * an immutable map, which the slot query returns only for the main hand. Later overrides read the
 * same profile for the enchantability value and the tooltip category, and repair matching tests
 * the stored ingredient before deferring to super. All state is fixed at construction, so one
 * instance serves every stack of the item.
 */
package com.obvalor.zombieapocalypse.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class MeleeWeaponItem extends Item {
    private final MeleeWeaponBalance.Profile profile;
    private final Ingredient repairIngredient;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;

    public MeleeWeaponItem(MeleeWeaponBalance.Profile profile, Ingredient repairIngredient,
                           Item.Properties properties) {
        // requireNonNull sits inside the super argument because no statement may run before super;
        // a null profile therefore throws NullPointerException with the message "profile" before
        // durability() is reached.
        super(properties.m_41503_(Objects.requireNonNull(profile, "profile").durability()));
        this.profile = profile;
        this.repairIngredient = Objects.requireNonNull(repairIngredient, "repairIngredient");

        // Both entries use ADDITION, so each profile value is added to the holder's base value;
        // for example, an attackDamageModifier of 5.0 adds 5.0. The map is immutable, so the
        // single shared instance that m_7167_ returns cannot be altered by callers.
        ImmutableMultimap.Builder<Attribute, AttributeModifier> modifiers = ImmutableMultimap.builder();
        modifiers.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier",
                profile.attackDamageModifier(), AttributeModifier.Operation.ADDITION));
        modifiers.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier",
                profile.attackSpeedModifier(), AttributeModifier.Operation.ADDITION));
        this.defaultModifiers = modifiers.build();
    }

    public MeleeWeaponBalance.Profile profile() {
        return profile;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Passes 1 to m_41622_ per hit, against 2 on the block path below; the lambda calls
        // m_21166_ with MAINHAND on the entity it is given.
        stack.m_41622_(1, attacker, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // The stack is charged 2 only when f_46443_ is false and m_60800_ for this block is not
        // exactly 0.0F; otherwise nothing is charged, and in every case the method returns true.
        if (!level.f_46443_ && state.m_60800_(level, pos) != 0.0F) {
            stack.m_41622_(2, miner, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
        }
        return true;
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repairCandidate) {
        // The configured ingredient is tested first, and if it rejects the candidate, super's
        // check still runs, so either one can allow the repair.
        return this.repairIngredient.test(repairCandidate) || super.m_6832_(stack, repairCandidate);
    }

    @Override
    public int m_6473_() {
        return this.profile.enchantability();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Every other slot falls through to super, so the damage and speed modifiers apply only
        // from the main hand.
        return slot == EquipmentSlot.MAINHAND ? this.defaultModifiers : super.m_7167_(slot);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The key is built from the category id, so an id of "axe" gives
        // tooltip.zombieapocalypse.melee.category.axe; the category line comes first, then the
        // repair hint, then whatever super adds.
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.melee.category."
                        + this.profile.category().id())
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.melee.repair")
                .m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
