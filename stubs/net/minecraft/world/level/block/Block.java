// Stand-in for the host's net.minecraft.world.level.block.Block: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour {
    private static final List<BlockState> STATES_BY_ID = new ArrayList<>();

    private final List<Property<?>> stateProperties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    protected BlockState defaultState;
    private ResourceLocation id;
    private BiFunction<BlockPos, BlockState, BlockEntity> blockEntityFactory;

    public Block(BlockBehaviour.Properties properties) {
        this(properties, new Property<?>[0]);
    }

    protected Block(BlockBehaviour.Properties properties, Property<?>... stateProperties) {
        super(properties);
        this.stateProperties = List.of(stateProperties);
        Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        for (Property<?> property : stateProperties) defaults.put(property, property.getPossibleValues().get(0));
        this.defaultState = stateWith(defaults);
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public static int m_49956_(BlockState state) {
        return state == null ? 0 : state.id();
    }

    // Plain lookup of a state by the number m_49956_ gave it; null when unknown.
    public static BlockState stateById(int id) {
        synchronized (STATES_BY_ID) {
            // Unlike vanilla, which falls back to air's default state, an unknown number gives
            // null here.
            return id >= 0 && id < STATES_BY_ID.size() ? STATES_BY_ID.get(id) : null;
        }
    }

    public List<Property<?>> stateProperties() {
        return stateProperties;
    }

    // Returns the one shared state of this block with exactly these property values.
    public BlockState stateWith(Map<Property<?>, Comparable<?>> values) {
        synchronized (STATES_BY_ID) {
            BlockState state = states.get(values);
            if (state == null) {
                Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
                state = new BlockState(this, copy, STATES_BY_ID.size());
                STATES_BY_ID.add(state);
                states.put(copy, state);
            }
            return state;
        }
    }

    // Plain id setter used by the stand-in's vanilla block constants.
    public Block withId(String path) {
        this.id = ResourceLocation.fromNamespaceAndPath("minecraft", path);
        return this;
    }

    // The block's id: its own for vanilla constants, otherwise the key it was registered under.
    public ResourceLocation getId() {
        return id != null ? id : BuiltInRegistries.f_256975_.m_7981_(this);
    }

    // Plain hook: blocks built with a factory carry a block entity where they are placed.
    public Block withBlockEntity(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
        this.blockEntityFactory = factory;
        return this;
    }

    public boolean hasBlockEntity() {
        return blockEntityFactory != null;
    }

    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return blockEntityFactory == null ? null : blockEntityFactory.apply(pos, state);
    }

    // Called by the level's random-tick pass for blocks whose properties tick randomly; nothing by default.
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    // Whether the block may stand at the position; plants override it, every other block may stand anywhere.
    public boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public String toString() {
        return "Block{" + getId() + "}";
    }
}
