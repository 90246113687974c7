// Stand-in for the host's net.minecraftforge.common.Tags: a plain stand-in, not the real class.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class Tags {
    public static class Blocks {
        public static final TagKey<Block> ORES = BlockTags.create(ResourceLocation.fromNamespaceAndPath("forge", "ores"));
    }
}
