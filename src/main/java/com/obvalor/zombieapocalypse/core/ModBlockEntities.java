/*
 * Creates a deferred register for block entity types under the zombieapocalypse namespace; this
 * class adds no entries to it.
 */
package com.obvalor.zombieapocalypse.core;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "zombieapocalypse");

    private ModBlockEntities() {
    }
}
