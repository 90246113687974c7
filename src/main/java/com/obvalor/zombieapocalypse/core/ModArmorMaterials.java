/*
 * Holds the stat table for eight armor tiers as enum constants and serves each value through the
 * ArmorMaterial interface methods. Per-piece values are chosen by a switch over ArmorItem.Type,
 * and one per-piece value is derived by multiplying a fixed base for each type by the tier's
 * multiplier. Repair ingredients are looked up from ModItems only when requested, through a stored
 * supplier.
 */
package com.obvalor.zombieapocalypse.core;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum ModArmorMaterials implements ArmorMaterial {
    /**
     * Arguments in order are name, multiplier, helmet, chest, leggings and boots defense,
     * enchantment value, equip sound, repair item supplier, toughness and knockback resistance.
     */
    SURVIVOR("survivor", 14, 2, 5, 4, 2, 12, SoundEvents.f_11678_, () -> Ingredient.m_43929_(ModItems.WOVEN_CLOTH.get()), 0.0F, 0.0F),
    WORKWEAR("workwear", 18, 2, 6, 5, 2, 10, SoundEvents.f_11677_, () -> Ingredient.m_43929_(ModItems.STEEL_PLATE.get()), 0.5F, 0.0F),
    RESCUE("rescue", 20, 2, 6, 5, 3, 11, SoundEvents.f_11678_, () -> Ingredient.m_43929_(ModItems.BALLISTIC_FABRIC.get()), 0.5F, 0.0F),
    RIOT("riot", 24, 3, 7, 6, 3, 9, SoundEvents.f_11677_, () -> Ingredient.m_43929_(ModItems.HARDENED_STEEL_PLATE.get()), 1.0F, 0.0F),
    MILITARY("military", 30, 3, 8, 6, 3, 10, SoundEvents.f_11677_, () -> Ingredient.m_43929_(ModItems.COMPOSITE_ARMOR_PLATE.get()), 2.0F, 0.0F),
    HAZMAT("hazmat", 18, 2, 4, 4, 2, 15, SoundEvents.f_11678_, () -> Ingredient.m_43929_(ModItems.HAZMAT_LINING.get()), 0.0F, 0.0F),
    /**
     * HEAVY is the only tier with non-zero knockback resistance (0.15F), and it has the highest
     * multiplier and toughness.
     */
    HEAVY("heavy", 42, 4, 9, 7, 4, 7, SoundEvents.f_11679_, () -> Ingredient.m_43929_(ModItems.HEAVY_ARMOR_PLATE.get()), 3.0F, 0.15F),
    /**
     * GAS_MASK gives 1 defense on the helmet and 0 on the other three pieces.
     */
    GAS_MASK("gas_mask", 12, 1, 0, 0, 0, 10, SoundEvents.f_11678_, () -> Ingredient.m_43929_(ModItems.FILTER_CARTRIDGE.get()), 0.0F, 0.0F);

    private final String name;
    private final int durabilityMultiplier;
    private final int helmetDefense;
    private final int chestDefense;
    private final int leggingsDefense;
    private final int bootsDefense;
    private final int enchantmentValue;
    private final SoundEvent equipSound;
    private final Supplier<Ingredient> repairIngredient;
    private final float toughness;
    private final float knockbackResistance;

    private ModArmorMaterials(String name, int durabilityMultiplier, int helmetDefense, int chestDefense, int leggingsDefense, int bootsDefense, int enchantmentValue, SoundEvent equipSound, Supplier<Ingredient> repairIngredient, float toughness, float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.helmetDefense = helmetDefense;
        this.chestDefense = chestDefense;
        this.leggingsDefense = leggingsDefense;
        this.bootsDefense = bootsDefense;
        this.enchantmentValue = enchantmentValue;
        this.equipSound = equipSound;
        this.repairIngredient = repairIngredient;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    /**
     * The result is base times durabilityMultiplier; for example, HEAVY chestplate gives 16 * 42 =
     * 672 and SURVIVOR helmet gives 11 * 14 = 154.
     */
    public int m_266425_(ArmorItem.Type type) {
        int base = switch (type) {
            case HELMET -> 11;
            case CHESTPLATE -> 16;
            case LEGGINGS -> 15;
            case BOOTS -> 13;
        };
        return base * this.durabilityMultiplier;
    }

    public int m_7366_(ArmorItem.Type type) {
        return switch (type) {
            case HELMET -> this.helmetDefense;
            case CHESTPLATE -> this.chestDefense;
            case LEGGINGS -> this.leggingsDefense;
            case BOOTS -> this.bootsDefense;
        };
    }

    public int m_6646_() {
        return this.enchantmentValue;
    }

    public SoundEvent m_7344_() {
        return this.equipSound;
    }

    public Ingredient m_6230_() {
        // Runs the stored lambda on each call, so ModItems is reached only here and not while the
        // enum constants are created.
        return this.repairIngredient.get();
    }

    public String m_6082_() {
        // Prepends the mod namespace; for example, RIOT returns "zombieapocalypse:riot".
        return "zombieapocalypse:" + this.name;
    }

    public float m_6651_() {
        return this.toughness;
    }

    public float m_6649_() {
        return this.knockbackResistance;
    }
}
