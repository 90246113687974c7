// Stand-in for the host's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: a plain stand-in, not the real class.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<StructureEntityInfo> entities = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public Vec3i m_163801_() {
        return size;
    }

    public List<StructureBlockInfo> blocks() {
        return blocks;
    }

    // Captures the blocks (and block entity data) of the box at origin; blocks of toIgnore are left out.
    public void m_163802_(Level level, BlockPos origin, Vec3i size, boolean withEntities, Block toIgnore) {
        blocks.clear();
        this.size = size;
        // withEntities is ignored and the entities list is left as it was, unlike Minecraft, which
        // records the box's entities when it is true.
        for (int x = 0; x < size.m_123341_(); x++) for (int y = 0; y < size.m_123342_(); y++) for (int z = 0; z < size.m_123343_(); z++) {
            BlockPos world = origin.m_7918_(x, y, z);
            BlockState state = level.m_8055_(world);
            if (toIgnore != null && state.m_60713_(toIgnore)) continue;
            BlockEntity entity = level.m_7702_(world);
            blocks.add(new StructureBlockInfo(new BlockPos(x, y, z), state, entity == null ? null : entity.m_187482_()));
        }
    }

    // Writes the template's blocks (and, unless the settings ignore them, its entities) into the level at offset, turned by
    // the settings' rotation about offset and clipped to its box; a template without a size places nothing and reports false.
    public boolean m_230328_(ServerLevelAccessor accessor, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (size.m_123341_() < 1 || size.m_123342_() < 1 || size.m_123343_() < 1 || !(accessor instanceof Level level)) return false;
        BoundingBox box = settings.getBoundingBox();
        for (StructureBlockInfo info : blocks) {
            // Only the rotation moves positions; the settings' mirror is never applied, unlike
            // Minecraft, which mirrors each position before rotating it.
            int[] xz = settings.getRotation().rotateXZ(info.pos().m_123341_(), info.pos().m_123343_());
            BlockPos world = offset.m_7918_(xz[0], info.pos().m_123342_(), xz[1]);
            if (box != null && !box.isInside(world.m_123341_(), world.m_123342_(), world.m_123343_())) continue;
            // The state is set exactly as stored, not mirrored or rotated as Minecraft does before
            // placing it.
            level.m_7731_(world, info.state(), flags);
            if (info.nbt() != null) {
                BlockEntity entity = level.m_7702_(world);
                if (entity != null) entity.load(info.nbt());
            }
        }
        if (!settings.isIgnoreEntities()) {
            for (StructureEntityInfo info : entities) {
                int[] xz = settings.getRotation().rotateXZ(info.blockPos().m_123341_(), info.blockPos().m_123343_());
                BlockPos world = offset.m_7918_(xz[0], info.blockPos().m_123342_(), xz[1]);
                if (box != null && !box.isInside(world.m_123341_(), world.m_123342_(), world.m_123343_())) continue;
                ResourceLocation id = ResourceLocation.m_135820_(info.nbt().m_128461_("id"));
                EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
                Entity created = type == null ? null : type.m_20615_(level);
                if (created == null) continue;
                created.m_20258_(info.nbt());
                // Each entity is put at the centre of its block's floor, whereas Minecraft keeps
                // the exact position saved in the template.
                created.m_7678_(world.m_123341_() + 0.5D, world.m_123342_(), world.m_123343_() + 0.5D, created.m_146908_(), created.m_146909_());
                level.m_7967_(created);
            }
        }
        return true;
    }

    // Reads the structure file layout: size [x,y,z], palette of {Name, Properties}, blocks of {pos, state, nbt}.
    public void load(CompoundTag tag) {
        blocks.clear();
        ListTag sizeList = tag.m_128437_("size", Tag.TAG_INT);
        size = sizeList.size() == 3 ? new Vec3i(intAt(sizeList, 0), intAt(sizeList, 1), intAt(sizeList, 2)) : new Vec3i(0, 0, 0);
        // Only a single palette list is read, so a file with a palettes list of alternatives,
        // which Minecraft accepts, has every block skipped.
        ListTag paletteList = tag.m_128437_("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteList.size(); i++) palette.add(readState(paletteList.m_128728_(i)));
        ListTag blockList = tag.m_128437_("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag entry = blockList.m_128728_(i);
            ListTag pos = entry.m_128437_("pos", Tag.TAG_INT);
            int index = entry.m_128451_("state");
            if (pos.size() != 3 || index < 0 || index >= palette.size()) continue;
            CompoundTag nbt = entry.m_128441_("nbt") ? entry.m_128469_("nbt") : null;
            blocks.add(new StructureBlockInfo(new BlockPos(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)), palette.get(index), nbt));
        }
        entities.clear();
        ListTag entityList = tag.m_128437_("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag entry = entityList.m_128728_(i);
            ListTag pos = entry.m_128437_("blockPos", Tag.TAG_INT);
            if (pos.size() == 3 && entry.m_128441_("nbt"))
                entities.add(new StructureEntityInfo(new BlockPos(intAt(pos, 0), intAt(pos, 1), intAt(pos, 2)), entry.m_128469_("nbt")));
        }
    }

    // ListTag has no typed int reader; an int tag's text form is its number.
    private static int intAt(ListTag list, int index) {
        return Integer.parseInt(list.get(index).toString());
    }

    // A block state from its name and properties, as palettes (and the stand-in's saved blocks) write it.
    public static BlockState readState(CompoundTag entry) {
        ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("Name"));
        Block block = id == null ? Blocks.AIR : Blocks.byIdOrPlain(id);
        BlockState state = block.m_49966_();
        CompoundTag properties = entry.m_128469_("Properties");
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(state.getValues());
        for (Property<?> property : block.stateProperties()) {
            if (!properties.m_128441_(property.getName())) continue;
            Comparable<?> value = property.parseValue(properties.m_128461_(property.getName()));
            if (value != null) values.put(property, value);
        }
        return block.stateWith(values);
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }

    public record StructureEntityInfo(BlockPos blockPos, CompoundTag nbt) {
    }
}
