// Stand-in for the host's net.minecraft.world.level.block.state.BlockState: a plain stand-in, not the real class.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;
    private final int id;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values, int id) {
        this.block = block;
        this.values = values;
        this.id = id;
    }

    public int id() {
        return id;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block other) {
        return block == other;
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag != null && tag.contains(block.getId());
    }

    public boolean m_60795_() {
        return block.properties().isAir();
    }

    public boolean m_155947_() {
        return block.hasBlockEntity();
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.properties().destroyTime();
    }

    /**
     * Always the empty fluid in this stub, so a water state reports no fluid, unlike the game,
     * which gives the block's own fluid.
     */
    public FluidState m_60819_() {
        return FluidState.EMPTY;
    }

    // Air and blocks without collision (plants) can be built over.
    public boolean m_247087_() {
        // The game reads a per-block replaceable flag instead, so a torch, which has no collision,
        // counts as replaceable here but not there.
        return m_60795_() || !block.properties().hasCollision();
    }

    public boolean m_280555_() {
        return !m_60795_() && block.properties().hasCollision();
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        // Every colliding block gets a full cube in this stub, where the game uses each block's
        // own shape, such as a half-height slab.
        return m_280555_() ? VoxelShape.block() : VoxelShape.empty();
    }

    // Every colliding block is a full cube in the stand-in, so each of its faces is sturdy.
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        return m_280555_();
    }

    public SoundType getSoundType(BlockGetter level, BlockPos pos, Entity entity) {
        return block.properties().soundType();
    }

    // Unbreakable blocks (negative hardness) cannot be destroyed by entities.
    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) {
        return block.properties().destroyTime() >= 0.0F;
    }

    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property.getName() + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>> BlockState setValue(Property<T> property, T value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.getName() + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.stateWith(changed);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return block.getId() + (values.isEmpty() ? "" : values.toString());
    }
}
