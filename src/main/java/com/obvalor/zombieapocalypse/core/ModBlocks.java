/*
 * Declares the mod's blocks on one deferred register under the zombieapocalypse namespace: six
 * ores in stone and deepslate pairs, plus cotton crop, wild cotton and aloe vera. Each entry
 * supplies a lambda, so no Block is built until the register runs it, and the RegistryObject
 * fields give access to the result afterwards. Every block copies the properties of a vanilla
 * block before adjusting them.
 */
package com.obvalor.zombieapocalypse.core;

import com.obvalor.zombieapocalypse.block.AloeVeraBlock;
import com.obvalor.zombieapocalypse.block.CottonCropBlock;
import com.obvalor.zombieapocalypse.block.WildCottonBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "zombieapocalypse");

    /**
     * The deepslate variant of each ore raises the first float of the two-float call (3.0 to 4.5,
     * 3.2 to 4.7) and keeps the second at 3.0.
     */
    public static final RegistryObject<Block> ZINC_ORE = BLOCKS.register("zinc_ore", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_49996_).m_60913_(3.0F, 3.0F).m_60999_()));
    public static final RegistryObject<Block> DEEPSLATE_ZINC_ORE = BLOCKS.register("deepslate_zinc_ore", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152468_).m_60913_(4.5F, 3.0F).m_60999_()));
    public static final RegistryObject<Block> BAUXITE_ORE = BLOCKS.register("bauxite_ore", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_49996_).m_60913_(3.2F, 3.0F).m_60999_()));
    public static final RegistryObject<Block> DEEPSLATE_BAUXITE_ORE = BLOCKS.register("deepslate_bauxite_ore", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152468_).m_60913_(4.7F, 3.0F).m_60999_()));
    public static final RegistryObject<Block> GUNPOWDER_ORE = BLOCKS.register("gunpowder_ore", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_49997_).m_60913_(3.0F, 3.0F).m_60999_()));
    public static final RegistryObject<Block> DEEPSLATE_GUNPOWDER_ORE = BLOCKS.register("deepslate_gunpowder_ore", () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152469_).m_60913_(4.5F, 3.0F).m_60999_()));
    /**
     * Unlike WILD_COTTON and ALOE_VERA, the crop copies a different vanilla block and adds one
     * extra call to its property chain.
     */
    public static final RegistryObject<Block> COTTON_CROP = BLOCKS.register("cotton_crop", () -> new CottonCropBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50092_).m_60910_().m_60977_().m_60966_().m_60918_(SoundType.f_56758_)));
    public static final RegistryObject<Block> WILD_COTTON = BLOCKS.register("wild_cotton", () -> new WildCottonBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50035_).m_60910_().m_60966_().m_60918_(SoundType.f_56758_)));
    /**
     * Copies the same vanilla block as WILD_COTTON but sets a different sound type.
     */
    public static final RegistryObject<Block> ALOE_VERA = BLOCKS.register("aloe_vera", () -> new AloeVeraBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50035_).m_60910_().m_60966_().m_60918_(SoundType.f_56740_)));

    private ModBlocks() {
    }
}
