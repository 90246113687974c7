// Stand-in for the host's net.minecraft.tags.ItemTags: a plain stand-in, not the real class.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> f_13168_ = TagKey.m_203882_(Registries.f_256913_,
            ResourceLocation.fromNamespaceAndPath("minecraft", "planks"));
}
