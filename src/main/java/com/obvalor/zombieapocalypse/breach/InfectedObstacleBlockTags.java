/*
 * Declares the seven block tags in the zombieapocalypse namespace that sort breakable blocks into
 * obstacle classes; InfectedObstacleBreaker.Category pairs each tag with a resistance multiplier.
 */
package com.obvalor.zombieapocalypse.breach;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class InfectedObstacleBlockTags {
    public static final TagKey<Block> FRAGILE = tag("infected_breakable_fragile");
    public static final TagKey<Block> WOODEN_ENTRY = tag("infected_breakable_wooden_entry");
    public static final TagKey<Block> WOODEN_BARRIER = tag("infected_breakable_wooden_barrier");
    public static final TagKey<Block> WOODEN_STRUCTURE = tag("infected_breakable_wooden_structure");
    public static final TagKey<Block> SOFT_STRUCTURE = tag("infected_breakable_soft_structure");
    public static final TagKey<Block> LIGHT_MASONRY = tag("infected_breakable_light_masonry");
    public static final TagKey<Block> REINFORCED_MASONRY =
        tag("infected_breakable_reinforced_masonry");

    private InfectedObstacleBlockTags() {}

    /**
     * Only the tag key is created here; which blocks belong to each tag comes from tag data loaded
     * at runtime.
     */
    private static TagKey<Block> tag(String path) {
        return BlockTags.create(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", path));
    }
}
