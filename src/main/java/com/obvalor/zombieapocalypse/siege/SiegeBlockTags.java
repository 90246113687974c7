/*
 * Declares the block tag keys, in the zombieapocalypse namespace, that steer siege breaching;
 * their contents come from data-pack tag files. BreachBlockPolicy denies PROTECTED blocks and
 * requires BREACHABLE, and HordeBreachCoordinator scales work on VERTICAL_BARRIERS.
 */
package com.obvalor.zombieapocalypse.siege;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class SiegeBlockTags {
    // These tags contain blocks, not entities. A block entity is
    // additionally protected at runtime by the config checked in BreachBlockPolicy.
    public static final TagKey<Block> BREACHABLE = BlockTags.create(
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "siege_breachable"));
    /**
     * Checked before BREACHABLE, so this tag wins for a block in both.
     */
    public static final TagKey<Block> PROTECTED = BlockTags.create(
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "siege_protected"));
    public static final TagKey<Block> WEAK_POINT_PREFERRED = BlockTags.create(
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "siege_weak_point_preferred"));
    /**
     * Blocks in this tag take the configured vertical-barrier multiplier on each hit's work.
     */
    public static final TagKey<Block> VERTICAL_BARRIERS = BlockTags.create(
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "siege_vertical_barriers"));

    private SiegeBlockTags() {
    }
}
