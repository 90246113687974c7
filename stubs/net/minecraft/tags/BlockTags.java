// Stand-in for the host's net.minecraft.tags.BlockTags: a plain stand-in, not the real class.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13029_ = vanilla("sand").withHostMembers("sand", "red_sand");
    /**
     * Stays empty unless a classpath data file fills it, while Minecraft's own tag already holds
     * ladders and vines.
     */
    public static final TagKey<Block> f_13082_ = vanilla("climbable");
    public static final TagKey<Block> f_144274_ = vanilla("dirt").withHostMembers("grass_block", "dirt", "coarse_dirt", "podzol", "mud");
    public static final TagKey<Block> f_144282_ = vanilla("mineable/pickaxe");
    public static final TagKey<Block> f_144286_ = vanilla("needs_stone_tool");

    public static TagKey<Block> create(ResourceLocation location) {
        return TagKey.m_203882_(Registries.BLOCK, location);
    }

    private static TagKey<Block> vanilla(String path) {
        return create(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
