// Stand-in for the host's net.minecraft.world.item.crafting.Ingredient: a plain stand-in, not the real class.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Matches stacks of any of the listed items, or of the items in an item tag. */
public class Ingredient implements Predicate<ItemStack> {
    private final List<Item> items;
    @Nullable
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    /** Matches the given items. */
    public static Ingredient m_43929_(Item... items) {
        return new Ingredient(List.of(items), null);
    }

    /** Matches the items of an item tag. */
    public static Ingredient m_204132_(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        // An ingredient of no items matches the empty stack in Minecraft, not here.
        if (stack == null || stack.m_41619_()) return false;
        if (tag != null) return stack.m_204117_(tag);
        return items.contains(stack.m_41720_());
    }
}
