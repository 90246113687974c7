// Stand-in for the host's net.minecraft.world.level.block.Blocks: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.create().air()));
    public static final Block f_50069_ = register("stone", new Block(Properties.create().m_60913_(1.5F, 6.0F).m_60999_()));
    public static final Block f_152550_ = register("deepslate", new Block(Properties.create().m_60913_(3.0F, 6.0F).m_60999_()));
    public static final Block f_50440_ = register("grass_block", new Block(Properties.create().strength(0.6F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50493_ = register("dirt", new Block(Properties.create().strength(0.5F)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(Properties.create().strength(0.5F)));
    public static final Block f_50599_ = register("podzol", new Block(Properties.create().strength(0.5F)));
    public static final Block f_49992_ = register("sand", new Block(Properties.create().strength(0.5F)));
    public static final Block f_49993_ = register("red_sand", new Block(Properties.create().strength(0.5F)));
    public static final Block f_49994_ = register("gravel", new Block(Properties.create().strength(0.6F)));
    public static final Block f_152496_ = register("tuff", new Block(Properties.create().m_60913_(1.5F, 6.0F).m_60999_()));
    public static final Block f_152497_ = register("calcite", new Block(Properties.create().strength(0.75F).m_60999_()));
    public static final Block f_50129_ = register("clay", new Block(Properties.create().strength(0.6F)));
    public static final Block f_220864_ = register("mud", new Block(Properties.create().strength(0.5F)));
    public static final Block f_50127_ = register("snow_block", new Block(Properties.create().strength(0.2F).m_60999_()));
    public static final Block f_50352_ = register("terracotta", new Block(Properties.create().m_60913_(1.25F, 4.2F).m_60999_()));
    public static final Block f_49996_ = register("iron_ore", new Block(Properties.create().m_60913_(3.0F, 3.0F).m_60999_()));
    public static final Block f_152468_ = register("deepslate_iron_ore", new Block(Properties.create().m_60913_(4.5F, 3.0F).m_60999_()));
    public static final Block f_49997_ = register("coal_ore", new Block(Properties.create().m_60913_(3.0F, 3.0F).m_60999_()));
    public static final Block f_152469_ = register("deepslate_coal_ore", new Block(Properties.create().m_60913_(4.5F, 3.0F).m_60999_()));
    /**
     * Vanilla makes grass a TallGrassBlock and wheat a CropBlock, but here both are plain Blocks,
     * so they may stand anywhere and never grow.
     */
    public static final Block f_50035_ = register("grass", new Block(Properties.create().m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));
    public static final Block f_50092_ = register("wheat", new Block(Properties.create().m_60910_().m_60977_().m_60966_().m_60918_(SoundType.f_56758_)));
    public static final Block f_50705_ = register("oak_planks", new Block(Properties.create().m_60913_(2.0F, 3.0F).m_60918_(SoundType.WOOD)));
    public static final Block f_50080_ = register("obsidian", new Block(Properties.create().m_60913_(50.0F, 1200.0F).m_60999_()));
    public static final Block f_50274_ = register("cobblestone_wall", new Block(Properties.create().m_60913_(2.0F, 6.0F).m_60999_()));
    public static final Block f_50075_ = register("gold_block", new Block(Properties.create().m_60913_(3.0F, 6.0F).m_60999_()));
    public static final Block f_50454_ = register("structure_void", new Block(Properties.create().m_60910_().m_60966_()));
    public static final Block f_50085_ = register("spawner", new Block(Properties.create().strength(5.0F).m_60999_()).withBlockEntity(SpawnerBlockEntity::new));
    /**
     * Vanilla's chest is a ChestBlock with facing and type states, but here it is a plain Block
     * with no state properties.
     */
    public static final Block CHEST = register("chest", new Block(Properties.create().strength(2.5F).m_60918_(SoundType.WOOD)).withBlockEntity(RandomizableContainerBlockEntity::new));
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(Properties.create().strength(3.0F).m_60918_(SoundType.WOOD)));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(Properties.create().m_60913_(2.0F, 3.0F).m_60918_(SoundType.WOOD)));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(Properties.create().strength(3.0F).m_60918_(SoundType.WOOD)));
    public static final Block RED_BED = register("red_bed", new BedBlock(Properties.create().strength(0.2F).m_60918_(SoundType.WOOD)));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.create().m_60913_(-1.0F, 3600000.0F)));

    /**
     * Vanilla's Blocks.register only registers the block, and items come separately from Items.
     * This one also stamps the id on the block and registers a block item for every block that is
     * not air.
     */
    private static Block register(String path, Block block) {
        block.withId(path);
        // The host has an item for each of these blocks: a plain block item that places it.
        if (!block.properties().isAir()) ForgeRegistries.ITEMS.register(block.getId(), new BlockItem(block, new Item.Properties()));
        return BuiltInRegistries.f_256975_.register(block.getId(), block);
    }

    // Plain lookup of a registered block by id; null when none is registered under it.
    public static Block byId(ResourceLocation id) {
        return BuiltInRegistries.f_256975_.m_7745_(id);
    }

    // Plain: the registered block, or a plain solid block registered under an id the stand-in does not model.
    public static synchronized Block byIdOrPlain(ResourceLocation id) {
        Block block = byId(id);
        if (block != null) return block;
        Block plain = new Block(Properties.create().m_60913_(1.5F, 6.0F));
        if ("minecraft".equals(id.m_135827_())) plain.withId(id.m_135815_());
        return BuiltInRegistries.f_256975_.register(id, plain);
    }
}
