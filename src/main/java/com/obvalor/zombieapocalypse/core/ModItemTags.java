/*
 * Declares the item tag key zombieapocalypse:food/camp_supplies on the item registry, so code can
 * test items against camp food supplies through one shared key.
 */
package com.obvalor.zombieapocalypse.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class ModItemTags {
    public static final TagKey<Item> CAMP_FOOD_SUPPLIES = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "food/camp_supplies"));

    private ModItemTags() {}
}
