/*
 * Declares the two block tags the fortification code checks. A block needs the fortifiable tag to
 * be reinforced, and is refused if it carries the protected tag.
 */
package com.obvalor.zombieapocalypse.fortification;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class FortificationBlockTags {
    public static final TagKey<Block> FORTIFIABLE = BlockTags.create(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "fortifiable"));
    public static final TagKey<Block> PROTECTED = BlockTags.create(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "fortification_protected"));

    private FortificationBlockTags() {
    }
}
