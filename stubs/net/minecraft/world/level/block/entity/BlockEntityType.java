// Stand-in for the host's net.minecraft.world.level.block.entity.BlockEntityType: a plain stand-in, not the real class.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = register("mob_spawner", new BlockEntityType<>(SpawnerBlockEntity::new, Set.of()));
    public static final BlockEntityType<RandomizableContainerBlockEntity> CHEST = register("chest", new BlockEntityType<>(RandomizableContainerBlockEntity::new, Set.of()));

    private static <T extends BlockEntity> BlockEntityType<T> register(String path, BlockEntityType<T> type) {
        Registry<BlockEntityType<?>> registry = BuiltInRegistries.registry(Registries.BLOCK_ENTITY_TYPE);
        return registry.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), type);
    }

    private final BiFunction<BlockPos, BlockState, T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BiFunction<BlockPos, BlockState, T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.apply(pos, state);
    }

    /**
     * An empty set accepts every state in this stub, and both constants above are built with empty
     * sets; the game checks only whether the block is in the set.
     */
    public boolean isValid(BlockState state) {
        return validBlocks.isEmpty() || validBlocks.contains(state.m_60734_());
    }
}
