// Stand-in for the host's net.minecraft.world.level.block.entity.SpawnerBlockEntity: a plain stand-in, not the real class.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.block.state.BlockState;

public class SpawnerBlockEntity extends BlockEntity {
    private final BaseSpawner spawner = new BaseSpawner();

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.MOB_SPAWNER, pos, state);
    }

    public BaseSpawner m_59801_() {
        return spawner;
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        spawner.m_186381_(tag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        spawner.m_151328_(getLevel(), m_58899_(), tag);
    }
}
