// Stand-in for the host's saving of chunk block sections to region files: a plain stand-in that keeps a level's changed blocks in one file, not the real storage.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** The blocks set over the flat terrain, as a palette of states (name and properties) and position/state pairs. */
public final class BlockStorage {
    private BlockStorage() {}

    public static void save(Level level, Path file) {
        CompoundTag tag = new CompoundTag();
        ListTag palette = new ListTag();
        Map<BlockState, Integer> indices = new HashMap<>();
        Map<Long, BlockState> blocks = level.changedBlocks();
        long[] pairs = new long[blocks.size() * 2];
        int i = 0;
        for (Map.Entry<Long, BlockState> entry : blocks.entrySet()) {
            pairs[i++] = entry.getKey();
            pairs[i++] = indices.computeIfAbsent(entry.getValue(), state -> {
                palette.add(write(state));
                return palette.size() - 1;
            });
        }
        tag.m_128365_("Palette", palette);
        tag.m_128388_("Blocks", pairs);
        try {
            tag.writeToFile(file);
        } catch (IOException error) {
            throw new UncheckedIOException("Could not write " + file, error);
        }
    }

    public static void load(Level level, Path file) {
        CompoundTag tag;
        try {
            tag = CompoundTag.readFromFile(file);
        } catch (IOException error) {
            throw new UncheckedIOException("Could not read " + file, error);
        }
        if (tag == null) return;
        ListTag paletteTag = tag.m_128437_("Palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(StructureTemplate.readState(paletteTag.m_128728_(i)));
        long[] pairs = tag.m_128467_("Blocks");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            level.m_7731_(BlockPos.m_122022_(pairs[i]), palette.get((int) pairs[i + 1]), 2);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CompoundTag write(BlockState state) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Name", state.m_60734_().getId().toString());
        CompoundTag properties = new CompoundTag();
        for (Map.Entry<Property<?>, Comparable<?>> value : state.getValues().entrySet()) {
            properties.m_128359_(value.getKey().getName(), ((Property) value.getKey()).valueName(value.getValue()));
        }
        entry.m_128365_("Properties", properties);
        return entry;
    }
}
