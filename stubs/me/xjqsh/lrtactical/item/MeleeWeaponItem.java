// Stand-in for LR Tactical's melee weapon item: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Optional;

import me.xjqsh.lrtactical.api.item.IMeleeWeapon;
import me.xjqsh.lrtactical.item.index.MeleeWeaponIndex;
import me.xjqsh.lrtactical.item.melee.AttributeData;
import me.xjqsh.lrtactical.item.melee.MeleeWeaponData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** A melee weapon whose data gives an attack-damage and an attack-speed modifier, applied in the main hand. */
public class MeleeWeaponItem extends Item implements IMeleeWeapon {
    private final Multimap<Attribute, AttributeModifier> modifiers;
    private final MeleeWeaponIndex index;

    public MeleeWeaponItem(Properties properties, double attackDamage, double attackSpeed) {
        super(properties.m_41487_(1));
        this.modifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier", attackDamage, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
        this.index = new MeleeWeaponIndex(new MeleeWeaponData(new AttributeData(List.of(
                new AttributeData.AttributeInfo(new ResourceLocation("minecraft", "generic.attack_damage"), attackDamage),
                new AttributeData.AttributeInfo(new ResourceLocation("minecraft", "generic.attack_speed"), attackSpeed)))));
    }

    @Override
    public ResourceLocation getId(ItemStack stack) {
        return ForgeRegistries.ITEMS.getKey(this);
    }

    @Override
    public Optional<MeleeWeaponIndex> getMeleeIndex(ItemStack stack) {
        return Optional.of(index);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }
}
