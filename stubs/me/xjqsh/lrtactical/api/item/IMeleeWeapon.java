// Stand-in for LR Tactical's IMeleeWeapon: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.api.item;

import java.util.Optional;

import javax.annotation.Nullable;

import me.xjqsh.lrtactical.item.index.MeleeWeaponIndex;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An LR Tactical melee weapon, with the index that holds its data. */
public interface IMeleeWeapon {
    /** The stack's item as a melee weapon, or null when it is not one. */
    @Nullable
    static IMeleeWeapon of(ItemStack stack) {
        return stack.m_41720_() instanceof IMeleeWeapon weapon ? weapon : null;
    }

    /** The weapon's id. */
    ResourceLocation getId(ItemStack stack);

    /** The weapon's index, empty when it has no data. */
    Optional<MeleeWeaponIndex> getMeleeIndex(ItemStack stack);
}
