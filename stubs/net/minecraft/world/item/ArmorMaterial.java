// Stand-in for the host's net.minecraft.world.item.ArmorMaterial: a plain stand-in, not the real class.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public interface ArmorMaterial {
    /** Durability of the piece of this type. */
    int m_266425_(ArmorItem.Type type);

    /** Defense points of the piece of this type. */
    int m_7366_(ArmorItem.Type type);

    /** Enchantability. */
    int m_6646_();

    /** Sound played when a piece is put on. */
    SoundEvent m_7344_();

    /** What repairs pieces of this material. */
    Ingredient m_6230_();

    /** Material name, used for the texture path. */
    String m_6082_();

    /** Armor toughness. */
    float m_6651_();

    /** Knockback resistance. */
    float m_6649_();
}
