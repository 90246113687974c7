/*
 * Declares every item in the zombieapocalypse namespace as a public static RegistryObject on one
 * Forge DeferredRegister, so each item is built by its supplier during the item registry event and
 * not when this class loads. Most entries call ITEMS.register directly. Repeated shapes go through
 * the private helpers at the bottom: armor sets, melee weapons with a deferred repair ingredient,
 * food and pantry goods, and human NPC spawn eggs. Block items and spawn eggs reach into ModBlocks
 * and ModEntities from inside their suppliers, so those lookups happen during registration rather
 * than at class initialisation.
 */
package com.obvalor.zombieapocalypse.core;

import com.obvalor.zombieapocalypse.human.HumanNpcSpawnEggItem;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.obvalor.zombieapocalypse.item.ArmorRepairKitItem;
import com.obvalor.zombieapocalypse.item.EmergencyRadioItem;
import com.obvalor.zombieapocalypse.item.EquipmentArmorItem;
import com.obvalor.zombieapocalypse.item.FieldIntelligenceJournalItem;
import com.obvalor.zombieapocalypse.item.FieldSurveyKitItem;
import com.obvalor.zombieapocalypse.item.FortificationKitItem;
import com.obvalor.zombieapocalypse.item.MedicalItem;
import com.obvalor.zombieapocalypse.item.MeleeWeaponBalance;
import com.obvalor.zombieapocalypse.item.MeleeWeaponItem;
import com.obvalor.zombieapocalypse.item.NoiseMakerItem;
import com.obvalor.zombieapocalypse.item.OdorSuppressantItem;
import com.obvalor.zombieapocalypse.item.ScentBaitItem;
import com.obvalor.zombieapocalypse.item.StructureTestSelectorItem;

import java.util.function.Supplier;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state; the private constructor at the end keeps it from being instantiated.
 */
public final class ModItems {
    /**
     * This has to stay the first static field, because static initialisers run in textual order
     * and every field below calls ITEMS.register, directly or through a helper. If it were moved
     * lower, those calls would see null. The namespace string becomes the prefix of every id, so
     * "zinc_ore" is registered as "zombieapocalypse:zinc_ore". Until the registry event has run,
     * calling get() on any of these RegistryObjects throws, since DeferredRegister fills them only
     * then.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            "zombieapocalypse");

    /**
     * This selector is one of four entries that pass 1 to m_41487_; the radio, survey kit and
     * journal further down are the other three.
     */
    public static final RegistryObject<Item> TEST_STRUCTURE_SELECTOR = ITEMS.register("test_structure_selector",
            () -> new StructureTestSelectorItem(new Item.Properties().m_41487_(1)));

    /**
     * ModBlocks.ZINC_ORE.get() is called inside the lambda, not at class load. Forge fires the
     * block registry event before the item one, so the block exists by the time this supplier
     * runs. Hoisting the get() out of the lambda would throw during static initialisation. The
     * five ore entries that follow use the same pattern, pairing a stone and a deepslate variant
     * for each ore.
     */
    public static final RegistryObject<Item> ZINC_ORE = ITEMS.register("zinc_ore",
            () -> new BlockItem(ModBlocks.ZINC_ORE.get(), new Item.Properties()));

    public static final RegistryObject<Item> DEEPSLATE_ZINC_ORE = ITEMS.register("deepslate_zinc_ore",
            () -> new BlockItem(ModBlocks.DEEPSLATE_ZINC_ORE.get(), new Item.Properties()));

    public static final RegistryObject<Item> BAUXITE_ORE = ITEMS.register("bauxite_ore",
            () -> new BlockItem(ModBlocks.BAUXITE_ORE.get(), new Item.Properties()));

    public static final RegistryObject<Item> DEEPSLATE_BAUXITE_ORE = ITEMS.register("deepslate_bauxite_ore",
            () -> new BlockItem(ModBlocks.DEEPSLATE_BAUXITE_ORE.get(), new Item.Properties()));

    public static final RegistryObject<Item> GUNPOWDER_ORE = ITEMS.register("gunpowder_ore",
            () -> new BlockItem(ModBlocks.GUNPOWDER_ORE.get(), new Item.Properties()));

    public static final RegistryObject<Item> DEEPSLATE_GUNPOWDER_ORE = ITEMS.register("deepslate_gunpowder_ore",
            () -> new BlockItem(ModBlocks.DEEPSLATE_GUNPOWDER_ORE.get(), new Item.Properties()));

    /**
     * Raw materials and intermediates such as this one use a default Item.Properties with no
     * m_41487_ call, so the library default applies to them.
     */
    public static final RegistryObject<Item> RAW_ZINC = ITEMS.register("raw_zinc",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> ZINC_INGOT = ITEMS.register("zinc_ingot",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> RAW_BAUXITE = ITEMS.register("raw_bauxite",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> COTTON_FIBER = ITEMS.register("cotton_fiber",
            () -> new Item(new Item.Properties()));

    /**
     * ItemNameBlockItem places the cotton crop block but keeps its own item name, "cotton_seeds",
     * instead of taking the crop block's name as a plain BlockItem would. This follows the vanilla
     * seed pattern.
     */
    public static final RegistryObject<Item> COTTON_SEEDS = ITEMS.register("cotton_seeds",
            () -> new ItemNameBlockItem(ModBlocks.COTTON_CROP.get(), new Item.Properties()));

    /**
     * Here a plain BlockItem is used, so unlike the cotton seeds above, this item shows the aloe
     * vera block's own name.
     */
    public static final RegistryObject<Item> ALOE_VERA = ITEMS.register("aloe_vera",
            () -> new BlockItem(ModBlocks.ALOE_VERA.get(), new Item.Properties()));

    public static final RegistryObject<Item> WOVEN_CLOTH = ITEMS.register("woven_cloth",
            () -> new Item(new Item.Properties()));

    /**
     * Gauze is a MedicalItem whose behaviour is chosen by the GAUZE Treatment constant. ALOE_GEL
     * just below receives the same m_41487_ value but is a plain Item with no use behaviour of its
     * own.
     */
    public static final RegistryObject<Item> MEDICAL_GAUZE = ITEMS.register("medical_gauze",
            () -> new MedicalItem(MedicalItem.Treatment.GAUZE, new Item.Properties().m_41487_(32)));

    public static final RegistryObject<Item> ALOE_GEL = ITEMS.register("aloe_gel",
            () -> new Item(new Item.Properties().m_41487_(32)));

    public static final RegistryObject<Item> COPPER_WIRE = ITEMS.register("copper_wire",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> CARBON_ROD = ITEMS.register("carbon_rod",
            () -> new Item(new Item.Properties()));

    /**
     * The components from here on pass different values to m_41487_ (16, 8 or 32), while the base
     * metals and sheets around them leave it at the default.
     */
    public static final RegistryObject<Item> DRY_CELL_BATTERY = ITEMS.register("dry_cell_battery",
            () -> new Item(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> CIRCUIT_BOARD = ITEMS.register("circuit_board",
            () -> new Item(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> ZINC_SHEET = ITEMS.register("zinc_sheet",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> ALUMINA_POWDER = ITEMS.register("alumina_powder",
            () -> new Item(new Item.Properties()));

    /**
     * 8 is passed here, the same value used later for HEAVY_ARMOR_PLATE and the standard repair
     * kit.
     */
    public static final RegistryObject<Item> ELECTROLYSIS_CELL = ITEMS.register("electrolysis_cell",
            () -> new Item(new Item.Properties().m_41487_(8)));

    public static final RegistryObject<Item> ALUMINUM_INGOT = ITEMS.register("aluminum_ingot",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> ALUMINUM_SHEET = ITEMS.register("aluminum_sheet",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> INDUSTRIAL_CARBON = ITEMS.register("industrial_carbon",
            () -> new Item(new Item.Properties()));

    /**
     * The melee weapons further down resolve STEEL_INGOT inside their repair suppliers, so this
     * entry has to be filled in before those weapons are constructed.
     */
    public static final RegistryObject<Item> STEEL_INGOT = ITEMS.register("steel_ingot",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> STEEL_PLATE = ITEMS.register("steel_plate",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> HARDENED_STEEL_PLATE = ITEMS.register("hardened_steel_plate",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> BALLISTIC_FABRIC = ITEMS.register("ballistic_fabric",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> RUBBER_SHEET = ITEMS.register("rubber_sheet",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> SEALING_COMPOUND = ITEMS.register("sealing_compound",
            () -> new Item(new Item.Properties().m_41487_(32)));

    public static final RegistryObject<Item> FILTER_CARTRIDGE = ITEMS.register("filter_cartridge",
            () -> new Item(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> ALUMINUM_PLATE = ITEMS.register("aluminum_plate",
            () -> new Item(new Item.Properties()));

    public static final RegistryObject<Item> CERAMIC_ARMOR_PLATE = ITEMS.register("ceramic_armor_plate",
            () -> new Item(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> COMPOSITE_ARMOR_PLATE = ITEMS.register("composite_armor_plate",
            () -> new Item(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> HAZMAT_LINING = ITEMS.register("hazmat_lining",
            () -> new Item(new Item.Properties().m_41487_(16)));

    /**
     * Heavy armour plate passes 8 to m_41487_, half the 16 used by the ceramic, composite and
     * hazmat plates above it.
     */
    public static final RegistryObject<Item> HEAVY_ARMOR_PLATE = ITEMS.register("heavy_armor_plate",
            () -> new Item(new Item.Properties().m_41487_(8)));

    /**
     * The two repair kits share ArmorRepairKitItem and differ only in the Tier constant and the
     * m_41487_ argument: STANDARD with 8, ADVANCED with 4.
     */
    public static final RegistryObject<Item> ARMOR_REPAIR_KIT = ITEMS.register("armor_repair_kit",
            () -> new ArmorRepairKitItem(ArmorRepairKitItem.Tier.STANDARD, new Item.Properties().m_41487_(8)));

    public static final RegistryObject<Item> ADVANCED_ARMOR_REPAIR_KIT = ITEMS.register("advanced_armor_repair_kit",
            () -> new ArmorRepairKitItem(ArmorRepairKitItem.Tier.ADVANCED, new Item.Properties().m_41487_(4)));

    /**
     * Each armour set is four armor() calls (helmet, chestplate, leggings, boots) that share one
     * material and one variant string. The id is always the variant plus the slot suffix, except
     * for the gas mask. Several variant strings reuse the same ModArmorMaterials constant, so the
     * variant is the only constructor argument that separates, say, survivor from motorcyclist
     * gear.
     */
    public static final RegistryObject<EquipmentArmorItem> SURVIVOR_HELMET = armor("survivor_helmet",
            ModArmorMaterials.SURVIVOR, ArmorItem.Type.HELMET, "survivor");
    public static final RegistryObject<EquipmentArmorItem> SURVIVOR_CHESTPLATE = armor("survivor_chestplate",
            ModArmorMaterials.SURVIVOR, ArmorItem.Type.CHESTPLATE, "survivor");
    public static final RegistryObject<EquipmentArmorItem> SURVIVOR_LEGGINGS = armor("survivor_leggings",
            ModArmorMaterials.SURVIVOR, ArmorItem.Type.LEGGINGS, "survivor");
    public static final RegistryObject<EquipmentArmorItem> SURVIVOR_BOOTS = armor("survivor_boots",
            ModArmorMaterials.SURVIVOR, ArmorItem.Type.BOOTS, "survivor");
    /**
     * RIOT is shared by the riot, correctional and urban_warden sets.
     */
    public static final RegistryObject<EquipmentArmorItem> RIOT_HELMET = armor("riot_helmet",
            ModArmorMaterials.RIOT, ArmorItem.Type.HELMET, "riot");
    public static final RegistryObject<EquipmentArmorItem> RIOT_CHESTPLATE = armor("riot_chestplate",
            ModArmorMaterials.RIOT, ArmorItem.Type.CHESTPLATE, "riot");
    public static final RegistryObject<EquipmentArmorItem> RIOT_LEGGINGS = armor("riot_leggings",
            ModArmorMaterials.RIOT, ArmorItem.Type.LEGGINGS, "riot");
    public static final RegistryObject<EquipmentArmorItem> RIOT_BOOTS = armor("riot_boots",
            ModArmorMaterials.RIOT, ArmorItem.Type.BOOTS, "riot");
    /**
     * MILITARY is used by this set alone.
     */
    public static final RegistryObject<EquipmentArmorItem> MILITARY_HELMET = armor("military_helmet",
            ModArmorMaterials.MILITARY, ArmorItem.Type.HELMET, "military");
    public static final RegistryObject<EquipmentArmorItem> MILITARY_CHESTPLATE = armor("military_chestplate",
            ModArmorMaterials.MILITARY, ArmorItem.Type.CHESTPLATE, "military");
    public static final RegistryObject<EquipmentArmorItem> MILITARY_LEGGINGS = armor("military_leggings",
            ModArmorMaterials.MILITARY, ArmorItem.Type.LEGGINGS, "military");
    public static final RegistryObject<EquipmentArmorItem> MILITARY_BOOTS = armor("military_boots",
            ModArmorMaterials.MILITARY, ArmorItem.Type.BOOTS, "military");
    /**
     * HAZMAT is shared by the hazmat and decon_technician sets.
     */
    public static final RegistryObject<EquipmentArmorItem> HAZMAT_HELMET = armor("hazmat_helmet",
            ModArmorMaterials.HAZMAT, ArmorItem.Type.HELMET, "hazmat");
    public static final RegistryObject<EquipmentArmorItem> HAZMAT_CHESTPLATE = armor("hazmat_chestplate",
            ModArmorMaterials.HAZMAT, ArmorItem.Type.CHESTPLATE, "hazmat");
    public static final RegistryObject<EquipmentArmorItem> HAZMAT_LEGGINGS = armor("hazmat_leggings",
            ModArmorMaterials.HAZMAT, ArmorItem.Type.LEGGINGS, "hazmat");
    public static final RegistryObject<EquipmentArmorItem> HAZMAT_BOOTS = armor("hazmat_boots",
            ModArmorMaterials.HAZMAT, ArmorItem.Type.BOOTS, "hazmat");
    /**
     * HEAVY is shared by the heavy and eod sets.
     */
    public static final RegistryObject<EquipmentArmorItem> HEAVY_HELMET = armor("heavy_helmet",
            ModArmorMaterials.HEAVY, ArmorItem.Type.HELMET, "heavy");
    public static final RegistryObject<EquipmentArmorItem> HEAVY_CHESTPLATE = armor("heavy_chestplate",
            ModArmorMaterials.HEAVY, ArmorItem.Type.CHESTPLATE, "heavy");
    public static final RegistryObject<EquipmentArmorItem> HEAVY_LEGGINGS = armor("heavy_leggings",
            ModArmorMaterials.HEAVY, ArmorItem.Type.LEGGINGS, "heavy");
    public static final RegistryObject<EquipmentArmorItem> HEAVY_BOOTS = armor("heavy_boots",
            ModArmorMaterials.HEAVY, ArmorItem.Type.BOOTS, "heavy");
    /**
     * The gas mask is the only single-piece entry: just a HELMET slot, its own GAS_MASK material
     * and a variant string that matches its id.
     */
    public static final RegistryObject<EquipmentArmorItem> GAS_MASK = armor("gas_mask",
            ModArmorMaterials.GAS_MASK, ArmorItem.Type.HELMET, "gas_mask");
    /**
     * Motorcyclist gear reuses the SURVIVOR material. SURVIVOR is shared by six variants:
     * survivor, motorcyclist, hunter, desert, coastal_fisher and rural_patrol.
     */
    public static final RegistryObject<EquipmentArmorItem> MOTORCYCLIST_HELMET = armor("motorcyclist_helmet",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.HELMET, "motorcyclist");
    public static final RegistryObject<EquipmentArmorItem> MOTORCYCLIST_CHESTPLATE = armor("motorcyclist_chestplate",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.CHESTPLATE, "motorcyclist");
    public static final RegistryObject<EquipmentArmorItem> MOTORCYCLIST_LEGGINGS = armor("motorcyclist_leggings",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.LEGGINGS, "motorcyclist");
    public static final RegistryObject<EquipmentArmorItem> MOTORCYCLIST_BOOTS = armor("motorcyclist_boots",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.BOOTS, "motorcyclist");
    /**
     * RESCUE is shared by five variants: firefighter, paramedic, winter, rescue_diver and
     * mountain_rescue.
     */
    public static final RegistryObject<EquipmentArmorItem> FIREFIGHTER_HELMET = armor("firefighter_helmet",
        ModArmorMaterials.RESCUE, ArmorItem.Type.HELMET, "firefighter");
    public static final RegistryObject<EquipmentArmorItem> FIREFIGHTER_CHESTPLATE = armor("firefighter_chestplate",
        ModArmorMaterials.RESCUE, ArmorItem.Type.CHESTPLATE, "firefighter");
    public static final RegistryObject<EquipmentArmorItem> FIREFIGHTER_LEGGINGS = armor("firefighter_leggings",
        ModArmorMaterials.RESCUE, ArmorItem.Type.LEGGINGS, "firefighter");
    public static final RegistryObject<EquipmentArmorItem> FIREFIGHTER_BOOTS = armor("firefighter_boots",
        ModArmorMaterials.RESCUE, ArmorItem.Type.BOOTS, "firefighter");
    /**
     * WORKWEAR is shared by six variants: welder, construction, logger, miner, scrapworker and
     * industrial_operator.
     */
    public static final RegistryObject<EquipmentArmorItem> WELDER_HELMET = armor("welder_helmet",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.HELMET, "welder");
    public static final RegistryObject<EquipmentArmorItem> WELDER_CHESTPLATE = armor("welder_chestplate",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.CHESTPLATE, "welder");
    public static final RegistryObject<EquipmentArmorItem> WELDER_LEGGINGS = armor("welder_leggings",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.LEGGINGS, "welder");
    public static final RegistryObject<EquipmentArmorItem> WELDER_BOOTS = armor("welder_boots",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.BOOTS, "welder");
    public static final RegistryObject<EquipmentArmorItem> HUNTER_HELMET = armor("hunter_helmet",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.HELMET, "hunter");
    public static final RegistryObject<EquipmentArmorItem> HUNTER_CHESTPLATE = armor("hunter_chestplate",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.CHESTPLATE, "hunter");
    public static final RegistryObject<EquipmentArmorItem> HUNTER_LEGGINGS = armor("hunter_leggings",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.LEGGINGS, "hunter");
    public static final RegistryObject<EquipmentArmorItem> HUNTER_BOOTS = armor("hunter_boots",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.BOOTS, "hunter");
    /**
     * EOD gear uses HEAVY, the same material as the heavy set declared above.
     */
    public static final RegistryObject<EquipmentArmorItem> EOD_HELMET = armor("eod_helmet",
        ModArmorMaterials.HEAVY, ArmorItem.Type.HELMET, "eod");
    public static final RegistryObject<EquipmentArmorItem> EOD_CHESTPLATE = armor("eod_chestplate",
        ModArmorMaterials.HEAVY, ArmorItem.Type.CHESTPLATE, "eod");
    public static final RegistryObject<EquipmentArmorItem> EOD_LEGGINGS = armor("eod_leggings",
        ModArmorMaterials.HEAVY, ArmorItem.Type.LEGGINGS, "eod");
    public static final RegistryObject<EquipmentArmorItem> EOD_BOOTS = armor("eod_boots",
        ModArmorMaterials.HEAVY, ArmorItem.Type.BOOTS, "eod");
    public static final RegistryObject<EquipmentArmorItem> CONSTRUCTION_HELMET = armor("construction_helmet",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.HELMET, "construction");
    public static final RegistryObject<EquipmentArmorItem> CONSTRUCTION_CHESTPLATE = armor("construction_chestplate",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.CHESTPLATE, "construction");
    public static final RegistryObject<EquipmentArmorItem> CONSTRUCTION_LEGGINGS = armor("construction_leggings",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.LEGGINGS, "construction");
    public static final RegistryObject<EquipmentArmorItem> CONSTRUCTION_BOOTS = armor("construction_boots",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.BOOTS, "construction");
    /**
     * Correctional gear uses the RIOT material, the same as the riot set.
     */
    public static final RegistryObject<EquipmentArmorItem> CORRECTIONAL_HELMET = armor("correctional_helmet",
        ModArmorMaterials.RIOT, ArmorItem.Type.HELMET, "correctional");
    public static final RegistryObject<EquipmentArmorItem> CORRECTIONAL_CHESTPLATE = armor("correctional_chestplate",
        ModArmorMaterials.RIOT, ArmorItem.Type.CHESTPLATE, "correctional");
    public static final RegistryObject<EquipmentArmorItem> CORRECTIONAL_LEGGINGS = armor("correctional_leggings",
        ModArmorMaterials.RIOT, ArmorItem.Type.LEGGINGS, "correctional");
    public static final RegistryObject<EquipmentArmorItem> CORRECTIONAL_BOOTS = armor("correctional_boots",
        ModArmorMaterials.RIOT, ArmorItem.Type.BOOTS, "correctional");

    public static final RegistryObject<EquipmentArmorItem> PARAMEDIC_HELMET = armor("paramedic_helmet",
        ModArmorMaterials.RESCUE, ArmorItem.Type.HELMET, "paramedic");
    public static final RegistryObject<EquipmentArmorItem> PARAMEDIC_CHESTPLATE = armor("paramedic_chestplate",
        ModArmorMaterials.RESCUE, ArmorItem.Type.CHESTPLATE, "paramedic");
    public static final RegistryObject<EquipmentArmorItem> PARAMEDIC_LEGGINGS = armor("paramedic_leggings",
        ModArmorMaterials.RESCUE, ArmorItem.Type.LEGGINGS, "paramedic");
    public static final RegistryObject<EquipmentArmorItem> PARAMEDIC_BOOTS = armor("paramedic_boots",
        ModArmorMaterials.RESCUE, ArmorItem.Type.BOOTS, "paramedic");

    public static final RegistryObject<EquipmentArmorItem> WINTER_HELMET = armor("winter_helmet",
        ModArmorMaterials.RESCUE, ArmorItem.Type.HELMET, "winter");
    public static final RegistryObject<EquipmentArmorItem> WINTER_CHESTPLATE = armor("winter_chestplate",
        ModArmorMaterials.RESCUE, ArmorItem.Type.CHESTPLATE, "winter");
    public static final RegistryObject<EquipmentArmorItem> WINTER_LEGGINGS = armor("winter_leggings",
        ModArmorMaterials.RESCUE, ArmorItem.Type.LEGGINGS, "winter");
    public static final RegistryObject<EquipmentArmorItem> WINTER_BOOTS = armor("winter_boots",
        ModArmorMaterials.RESCUE, ArmorItem.Type.BOOTS, "winter");

    public static final RegistryObject<EquipmentArmorItem> RESCUE_DIVER_HELMET = armor("rescue_diver_helmet",
        ModArmorMaterials.RESCUE, ArmorItem.Type.HELMET, "rescue_diver");
    public static final RegistryObject<EquipmentArmorItem> RESCUE_DIVER_CHESTPLATE = armor("rescue_diver_chestplate",
        ModArmorMaterials.RESCUE, ArmorItem.Type.CHESTPLATE, "rescue_diver");
    public static final RegistryObject<EquipmentArmorItem> RESCUE_DIVER_LEGGINGS = armor("rescue_diver_leggings",
        ModArmorMaterials.RESCUE, ArmorItem.Type.LEGGINGS, "rescue_diver");
    public static final RegistryObject<EquipmentArmorItem> RESCUE_DIVER_BOOTS = armor("rescue_diver_boots",
        ModArmorMaterials.RESCUE, ArmorItem.Type.BOOTS, "rescue_diver");

    public static final RegistryObject<EquipmentArmorItem> LOGGER_HELMET = armor("logger_helmet",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.HELMET, "logger");
    public static final RegistryObject<EquipmentArmorItem> LOGGER_CHESTPLATE = armor("logger_chestplate",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.CHESTPLATE, "logger");
    public static final RegistryObject<EquipmentArmorItem> LOGGER_LEGGINGS = armor("logger_leggings",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.LEGGINGS, "logger");
    public static final RegistryObject<EquipmentArmorItem> LOGGER_BOOTS = armor("logger_boots",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.BOOTS, "logger");

    public static final RegistryObject<EquipmentArmorItem> MINER_HELMET = armor("miner_helmet",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.HELMET, "miner");
    public static final RegistryObject<EquipmentArmorItem> MINER_CHESTPLATE = armor("miner_chestplate",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.CHESTPLATE, "miner");
    public static final RegistryObject<EquipmentArmorItem> MINER_LEGGINGS = armor("miner_leggings",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.LEGGINGS, "miner");
    public static final RegistryObject<EquipmentArmorItem> MINER_BOOTS = armor("miner_boots",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.BOOTS, "miner");

    public static final RegistryObject<EquipmentArmorItem> DESERT_HELMET = armor("desert_helmet",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.HELMET, "desert");
    public static final RegistryObject<EquipmentArmorItem> DESERT_CHESTPLATE = armor("desert_chestplate",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.CHESTPLATE, "desert");
    public static final RegistryObject<EquipmentArmorItem> DESERT_LEGGINGS = armor("desert_leggings",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.LEGGINGS, "desert");
    public static final RegistryObject<EquipmentArmorItem> DESERT_BOOTS = armor("desert_boots",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.BOOTS, "desert");

    public static final RegistryObject<EquipmentArmorItem> MOUNTAIN_RESCUE_HELMET = armor("mountain_rescue_helmet",
        ModArmorMaterials.RESCUE, ArmorItem.Type.HELMET, "mountain_rescue");
    public static final RegistryObject<EquipmentArmorItem> MOUNTAIN_RESCUE_CHESTPLATE = armor("mountain_rescue_chestplate",
        ModArmorMaterials.RESCUE, ArmorItem.Type.CHESTPLATE, "mountain_rescue");
    public static final RegistryObject<EquipmentArmorItem> MOUNTAIN_RESCUE_LEGGINGS = armor("mountain_rescue_leggings",
        ModArmorMaterials.RESCUE, ArmorItem.Type.LEGGINGS, "mountain_rescue");
    public static final RegistryObject<EquipmentArmorItem> MOUNTAIN_RESCUE_BOOTS = armor("mountain_rescue_boots",
        ModArmorMaterials.RESCUE, ArmorItem.Type.BOOTS, "mountain_rescue");

    /**
     * Urban warden is the third variant on RIOT.
     */
    public static final RegistryObject<EquipmentArmorItem> URBAN_WARDEN_HELMET = armor("urban_warden_helmet",
        ModArmorMaterials.RIOT, ArmorItem.Type.HELMET, "urban_warden");
    public static final RegistryObject<EquipmentArmorItem> URBAN_WARDEN_CHESTPLATE = armor("urban_warden_chestplate",
        ModArmorMaterials.RIOT, ArmorItem.Type.CHESTPLATE, "urban_warden");
    public static final RegistryObject<EquipmentArmorItem> URBAN_WARDEN_LEGGINGS = armor("urban_warden_leggings",
        ModArmorMaterials.RIOT, ArmorItem.Type.LEGGINGS, "urban_warden");
    public static final RegistryObject<EquipmentArmorItem> URBAN_WARDEN_BOOTS = armor("urban_warden_boots",
        ModArmorMaterials.RIOT, ArmorItem.Type.BOOTS, "urban_warden");

    public static final RegistryObject<EquipmentArmorItem> COASTAL_FISHER_HELMET = armor("coastal_fisher_helmet",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.HELMET, "coastal_fisher");
    public static final RegistryObject<EquipmentArmorItem> COASTAL_FISHER_CHESTPLATE = armor("coastal_fisher_chestplate",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.CHESTPLATE, "coastal_fisher");
    public static final RegistryObject<EquipmentArmorItem> COASTAL_FISHER_LEGGINGS = armor("coastal_fisher_leggings",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.LEGGINGS, "coastal_fisher");
    public static final RegistryObject<EquipmentArmorItem> COASTAL_FISHER_BOOTS = armor("coastal_fisher_boots",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.BOOTS, "coastal_fisher");

    public static final RegistryObject<EquipmentArmorItem> SCRAPWORKER_HELMET = armor("scrapworker_helmet",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.HELMET, "scrapworker");
    public static final RegistryObject<EquipmentArmorItem> SCRAPWORKER_CHESTPLATE = armor("scrapworker_chestplate",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.CHESTPLATE, "scrapworker");
    public static final RegistryObject<EquipmentArmorItem> SCRAPWORKER_LEGGINGS = armor("scrapworker_leggings",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.LEGGINGS, "scrapworker");
    public static final RegistryObject<EquipmentArmorItem> SCRAPWORKER_BOOTS = armor("scrapworker_boots",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.BOOTS, "scrapworker");

    /**
     * Decon technician gear shares HAZMAT with the hazmat set.
     */
    public static final RegistryObject<EquipmentArmorItem> DECON_TECHNICIAN_HELMET = armor("decon_technician_helmet",
        ModArmorMaterials.HAZMAT, ArmorItem.Type.HELMET, "decon_technician");
    public static final RegistryObject<EquipmentArmorItem> DECON_TECHNICIAN_CHESTPLATE = armor("decon_technician_chestplate",
        ModArmorMaterials.HAZMAT, ArmorItem.Type.CHESTPLATE, "decon_technician");
    public static final RegistryObject<EquipmentArmorItem> DECON_TECHNICIAN_LEGGINGS = armor("decon_technician_leggings",
        ModArmorMaterials.HAZMAT, ArmorItem.Type.LEGGINGS, "decon_technician");
    public static final RegistryObject<EquipmentArmorItem> DECON_TECHNICIAN_BOOTS = armor("decon_technician_boots",
        ModArmorMaterials.HAZMAT, ArmorItem.Type.BOOTS, "decon_technician");

    public static final RegistryObject<EquipmentArmorItem> RURAL_PATROL_HELMET = armor("rural_patrol_helmet",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.HELMET, "rural_patrol");
    public static final RegistryObject<EquipmentArmorItem> RURAL_PATROL_CHESTPLATE = armor("rural_patrol_chestplate",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.CHESTPLATE, "rural_patrol");
    public static final RegistryObject<EquipmentArmorItem> RURAL_PATROL_LEGGINGS = armor("rural_patrol_leggings",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.LEGGINGS, "rural_patrol");
    public static final RegistryObject<EquipmentArmorItem> RURAL_PATROL_BOOTS = armor("rural_patrol_boots",
        ModArmorMaterials.SURVIVOR, ArmorItem.Type.BOOTS, "rural_patrol");

    public static final RegistryObject<EquipmentArmorItem> INDUSTRIAL_OPERATOR_HELMET = armor("industrial_operator_helmet",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.HELMET, "industrial_operator");
    public static final RegistryObject<EquipmentArmorItem> INDUSTRIAL_OPERATOR_CHESTPLATE = armor("industrial_operator_chestplate",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.CHESTPLATE, "industrial_operator");
    public static final RegistryObject<EquipmentArmorItem> INDUSTRIAL_OPERATOR_LEGGINGS = armor("industrial_operator_leggings",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.LEGGINGS, "industrial_operator");
    public static final RegistryObject<EquipmentArmorItem> INDUSTRIAL_OPERATOR_BOOTS = armor("industrial_operator_boots",
        ModArmorMaterials.WORKWEAR, ArmorItem.Type.BOOTS, "industrial_operator");

    /**
     * The repair ingredient is passed as a lambda so that STEEL_INGOT.get() runs only when
     * melee()'s supplier calls repair.get() during registration. Building the Ingredient here, at
     * class load, would call get() on an unfilled RegistryObject and throw. FIELD_KNIFE is used
     * only by this knife.
     */
    public static final RegistryObject<MeleeWeaponItem> SURVIVAL_KNIFE = melee("survival_knife",
            MeleeWeaponBalance.FIELD_KNIFE, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    /**
     * AXE_TOOL is shared by five weapons: this hatchet, the firefighter axe, the splitting maul,
     * the mining pickaxe and the entrenching shovel.
     */
    public static final RegistryObject<MeleeWeaponItem> SURVIVAL_HATCHET = melee("survival_hatchet",
            MeleeWeaponBalance.AXE_TOOL, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    /**
     * LIGHT_BLUNT is shared by four weapons: the crowbar, claw hammer, steel pipe and pipe wrench.
     */
    public static final RegistryObject<MeleeWeaponItem> CROWBAR = melee("crowbar",
            MeleeWeaponBalance.LIGHT_BLUNT, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    /**
     * This is the only weapon repaired with ALUMINUM_INGOT; all others except the wooden club
     * resolve STEEL_INGOT.
     */
    public static final RegistryObject<MeleeWeaponItem> ALUMINUM_BASEBALL_BAT = melee("aluminum_baseball_bat",
            MeleeWeaponBalance.IMPROVISED, () -> Ingredient.m_43929_(ALUMINUM_INGOT.get()));

    /**
     * LONG_BLADE is shared by the kukri, field machete and butcher cleaver.
     */
    public static final RegistryObject<MeleeWeaponItem> KUKRI = melee("kukri",
            MeleeWeaponBalance.LONG_BLADE, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    public static final RegistryObject<MeleeWeaponItem> FIELD_MACHETE = melee("field_machete",
            MeleeWeaponBalance.LONG_BLADE, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    public static final RegistryObject<MeleeWeaponItem> BUTCHER_CLEAVER = melee("butcher_cleaver",
            MeleeWeaponBalance.LONG_BLADE, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    public static final RegistryObject<MeleeWeaponItem> FIREFIGHTER_AXE = melee("firefighter_axe",
            MeleeWeaponBalance.AXE_TOOL, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    public static final RegistryObject<MeleeWeaponItem> SPLITTING_MAUL = melee("splitting_maul",
            MeleeWeaponBalance.AXE_TOOL, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    public static final RegistryObject<MeleeWeaponItem> MINING_PICKAXE = melee("mining_pickaxe",
            MeleeWeaponBalance.AXE_TOOL, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    public static final RegistryObject<MeleeWeaponItem> CLAW_HAMMER = melee("claw_hammer",
            MeleeWeaponBalance.LIGHT_BLUNT, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    /**
     * HEAVY_BLUNT is used only by the sledgehammer.
     */
    public static final RegistryObject<MeleeWeaponItem> SLEDGEHAMMER = melee("sledgehammer",
            MeleeWeaponBalance.HEAVY_BLUNT, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    public static final RegistryObject<MeleeWeaponItem> STEEL_PIPE = melee("steel_pipe",
            MeleeWeaponBalance.LIGHT_BLUNT, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    public static final RegistryObject<MeleeWeaponItem> PIPE_WRENCH = melee("pipe_wrench",
            MeleeWeaponBalance.LIGHT_BLUNT, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    /**
     * This is the one weapon whose repair ingredient comes from a tag, via Ingredient.m_204132_
     * with ItemTags.f_13168_, rather than from a single mod item. It shares the IMPROVISED profile
     * with the aluminium bat.
     */
    public static final RegistryObject<MeleeWeaponItem> REINFORCED_WOODEN_CLUB = melee("reinforced_wooden_club",
            MeleeWeaponBalance.IMPROVISED, () -> Ingredient.m_204132_(ItemTags.f_13168_));

    public static final RegistryObject<MeleeWeaponItem> ENTRENCHING_SHOVEL = melee("entrenching_shovel",
            MeleeWeaponBalance.AXE_TOOL, () -> Ingredient.m_43929_(STEEL_INGOT.get()));

    /**
     * Each food() call passes nutrition, saturation and the value for m_41487_, in that order. For
     * canned beans, 6 goes to the builder's nutrition call, 0.6F to its saturation call and 16 to
     * m_41487_. Canned goods all pass 16, while the snack group below passes 32.
     */
    public static final RegistryObject<Item> CANNED_BEANS = food("canned_beans", 6, 0.6F, 16);
    public static final RegistryObject<Item> CANNED_CORN = food("canned_corn", 5, 0.6F, 16);
    public static final RegistryObject<Item> CANNED_PEAS = food("canned_peas", 5, 0.6F, 16);
    public static final RegistryObject<Item> CANNED_TUNA = food("canned_tuna", 6, 0.7F, 16);
    public static final RegistryObject<Item> CANNED_SARDINES = food("canned_sardines", 6, 0.8F, 16);
    public static final RegistryObject<Item> CANNED_MEAT = food("canned_meat", 7, 0.8F, 16);
    public static final RegistryObject<Item> CANNED_VEGETABLE_SOUP = food("canned_vegetable_soup", 6, 0.7F, 16);
    /**
     * Canned stew passes the largest values in the canned group: 8 nutrition and 0.9F saturation.
     */
    public static final RegistryObject<Item> CANNED_STEW = food("canned_stew", 8, 0.9F, 16);
    public static final RegistryObject<Item> CANNED_PEACHES = food("canned_peaches", 5, 0.5F, 16);
    public static final RegistryObject<Item> CANNED_PINEAPPLE = food("canned_pineapple", 5, 0.5F, 16);

    /**
     * Snacks pass 32 to m_41487_ and low saturation values, mostly between 0.3F and 0.35F. Roasted
     * peanuts (0.6F) and the cereal bar (0.5F) are higher.
     */
    public static final RegistryObject<Item> POTATO_CHIPS = food("potato_chips", 4, 0.3F, 32);
    public static final RegistryObject<Item> CHEESE_PUFFS = food("cheese_puffs", 4, 0.3F, 32);
    public static final RegistryObject<Item> TORTILLA_CHIPS = food("tortilla_chips", 4, 0.3F, 32);
    public static final RegistryObject<Item> PRETZELS = food("pretzels", 3, 0.35F, 32);
    public static final RegistryObject<Item> ROASTED_PEANUTS = food("roasted_peanuts", 5, 0.6F, 32);
    public static final RegistryObject<Item> SALTINE_CRACKERS = food("saltine_crackers", 3, 0.3F, 32);
    public static final RegistryObject<Item> SANDWICH_COOKIES = food("sandwich_cookies", 4, 0.35F, 32);
    public static final RegistryObject<Item> CEREAL_BAR = food("cereal_bar", 4, 0.5F, 32);

    /**
     * Pantry entries get no FoodProperties, so rice, pasta, flour, sugar, powdered milk and ground
     * coffee are registered as non-edible ingredients. Oats and breakfast cereal in the same block
     * are the exceptions that go through food().
     */
    public static final RegistryObject<Item> RICE = pantry("rice", 32);
    public static final RegistryObject<Item> PASTA = pantry("pasta", 32);
    /**
     * Oats are edible, but with the lowest nutrition of any food here (2).
     */
    public static final RegistryObject<Item> OATS = food("oats", 2, 0.4F, 32);
    public static final RegistryObject<Item> BREAKFAST_CEREAL = food("breakfast_cereal", 4, 0.4F, 32);
    public static final RegistryObject<Item> FLOUR = pantry("flour", 32);
    public static final RegistryObject<Item> SUGAR = pantry("sugar", 32);
    public static final RegistryObject<Item> POWDERED_MILK = pantry("powdered_milk", 32);
    public static final RegistryObject<Item> GROUND_COFFEE = pantry("ground_coffee", 32);

    public static final RegistryObject<Item> PICKLES_JAR = food("pickles_jar", 3, 0.3F, 16);
    public static final RegistryObject<Item> OLIVES_JAR = food("olives_jar", 3, 0.5F, 16);
    public static final RegistryObject<Item> FRUIT_JAM = food("fruit_jam", 4, 0.5F, 16);
    public static final RegistryObject<Item> HONEY_JAR = food("honey_jar", 5, 0.6F, 16);
    public static final RegistryObject<Item> PEANUT_BUTTER = food("peanut_butter", 6, 0.8F, 16);

    public static final RegistryObject<Item> BEEF_JERKY = food("beef_jerky", 5, 0.8F, 32);
    public static final RegistryObject<Item> SLICED_BREAD = food("sliced_bread", 5, 0.6F, 32);
    public static final RegistryObject<Item> BREAD_ROLL = food("bread_roll", 4, 0.6F, 32);
    public static final RegistryObject<Item> WRAPPED_CHEESE = food("wrapped_cheese", 5, 0.8F, 32);
    public static final RegistryObject<Item> SALAMI = food("salami", 6, 0.8F, 32);
    public static final RegistryObject<Item> CHOCOLATE_BAR = food("chocolate_bar", 4, 0.4F, 32);
    public static final RegistryObject<Item> NUT_MIX = food("nut_mix", 6, 0.8F, 32);
    /**
     * The emergency ration and field meal are the only foods that pass 1.0F saturation. The field
     * meal's 10 nutrition is the highest in the class.
     */
    public static final RegistryObject<Item> EMERGENCY_RATION = food("emergency_ration", 8, 1.0F, 16);
    public static final RegistryObject<Item> FIELD_MEAL = food("field_meal", 10, 1.0F, 16);

    /**
     * The cooked dishes sit between raw pantry goods and full meals. The camp sandwich passes 9
     * nutrition and 16, while the rice and pasta dishes pass 32.
     */
    public static final RegistryObject<Item> COOKED_RICE = food("cooked_rice", 5, 0.55F, 32);
    public static final RegistryObject<Item> COOKED_PASTA = food("cooked_pasta", 6, 0.6F, 32);
    public static final RegistryObject<Item> OAT_PORRIDGE = food("oat_porridge", 6, 0.65F, 16);
    public static final RegistryObject<Item> CAMP_SANDWICH = food("camp_sandwich", 9, 0.75F, 16);

    /**
     * humanEgg is called inside the supplier, so the HumanNpcSpawnEggItem is built during
     * registration like every other entry. The generic egg pairs the "independent" faction with
     * SCAVENGER, the only egg that uses that role.
     */
    public static final RegistryObject<Item> HUMAN_NPC_SPAWN_EGG = ITEMS.register("human_npc_spawn_egg",
            () -> humanEgg(0x6B5847, 0x35556E, "independent", SquadRole.SCAVENGER));
    /**
     * The community, military, raider and bandit eggs all use RIFLEMAN. They differ only in
     * colours and faction id: for example, "community" becomes "zombieapocalypse:community".
     */
    public static final RegistryObject<Item> COMMUNITY_SURVIVOR_SPAWN_EGG = ITEMS.register("community_survivor_spawn_egg",
            () -> humanEgg(0x516B4C, 0xC8B27A, "community", SquadRole.RIFLEMAN));
    public static final RegistryObject<Item> MILITARY_SURVIVOR_SPAWN_EGG = ITEMS.register("military_survivor_spawn_egg",
            () -> humanEgg(0x4B5145, 0x87917D, "military", SquadRole.RIFLEMAN));
    public static final RegistryObject<Item> RAIDER_SURVIVOR_SPAWN_EGG = ITEMS.register("raider_survivor_spawn_egg",
            () -> humanEgg(0x5B3333, 0xB45E48, "raiders", SquadRole.RIFLEMAN));
    public static final RegistryObject<Item> BANDIT_SURVIVOR_SPAWN_EGG = ITEMS.register("bandit_survivor_spawn_egg",
            () -> humanEgg(0x3C3030, 0x8D5E3F, "bandits", SquadRole.RIFLEMAN));
    /**
     * This has the same role as the faction eggs above but the independent faction, so it matches
     * the generic egg's faction with a different role.
     */
    public static final RegistryObject<Item> RIFLEMAN_SURVIVOR_SPAWN_EGG = ITEMS.register("rifleman_survivor_spawn_egg",
            () -> humanEgg(0x5C6654, 0x9B8D69, "independent", SquadRole.RIFLEMAN));
    /**
     * Egg ids and roles do not share names: the breacher maps to SHOTGUNNER, the sniper to
     * MARKSMAN and the gunner to SUPPORT. Any lookup by role therefore has to use the SquadRole
     * value, not the id.
     */
    public static final RegistryObject<Item> BREACHER_SURVIVOR_SPAWN_EGG = ITEMS.register("breacher_survivor_spawn_egg",
            () -> humanEgg(0x57483F, 0xA77452, "independent", SquadRole.SHOTGUNNER));
    public static final RegistryObject<Item> SNIPER_SURVIVOR_SPAWN_EGG = ITEMS.register("sniper_survivor_spawn_egg",
            () -> humanEgg(0x394850, 0x8DA3A7, "independent", SquadRole.MARKSMAN));
    public static final RegistryObject<Item> GUNNER_SURVIVOR_SPAWN_EGG = ITEMS.register("gunner_survivor_spawn_egg",
            () -> humanEgg(0x4F4B3A, 0xB3A65A, "independent", SquadRole.SUPPORT));
    public static final RegistryObject<Item> MEDIC_SURVIVOR_SPAWN_EGG = ITEMS.register("medic_survivor_spawn_egg",
            () -> humanEgg(0xE4E0D5, 0xA34A4A, "independent", SquadRole.MEDIC));
    public static final RegistryObject<Item> LEADER_SURVIVOR_SPAWN_EGG = ITEMS.register("leader_survivor_spawn_egg",
            () -> humanEgg(0x44465E, 0xD0B66A, "independent", SquadRole.LEADER));

    /**
     * The RegistryObject ModEntities.WALKER is passed itself, not its get() result, because
     * ForgeSpawnEggItem accepts a supplier of the entity type and resolves it later. The egg can
     * therefore be built even if the entity entry has not been filled at that moment. The two ints
     * are the egg's primary and secondary colours.
     */
    public static final RegistryObject<Item> WALKER_SPAWN_EGG = ITEMS.register("walker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.WALKER, 0x44513A, 0x8A9B69, new Item.Properties()));
    public static final RegistryObject<Item> RUNNER_SPAWN_EGG = ITEMS.register("runner_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.RUNNER, 0x3C332E, 0xB76542, new Item.Properties()));
    public static final RegistryObject<Item> SCREAMER_SPAWN_EGG = ITEMS.register("screamer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.SCREAMER, 0x5A5262, 0xD1B7C6, new Item.Properties()));
    public static final RegistryObject<Item> BRUTE_SPAWN_EGG = ITEMS.register("brute_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.BRUTE, 0x262D28, 0x6F3D31, new Item.Properties()));
    public static final RegistryObject<Item> LURKER_SPAWN_EGG = ITEMS.register("lurker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.LURKER, 0x34353A, 0x847B69, new Item.Properties()));
    public static final RegistryObject<Item> ARMORED_INFECTED_SPAWN_EGG = ITEMS.register("armored_infected_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ARMORED_INFECTED, 0x28313A, 0x6C7B68, new Item.Properties()));
    public static final RegistryObject<Item> TRACKER_SPAWN_EGG = ITEMS.register("tracker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.TRACKER, 0x33443D, 0x7F9282, new Item.Properties()));

    /**
     * The medical items share one class and are told apart by their Treatment constant. Their
     * m_41487_ arguments run 16 for bandages, 8 for the mid-tier treatments and 4 for antivirals
     * and medkits.
     */
    public static final RegistryObject<Item> BANDAGE = ITEMS.register("bandage",
            () -> new MedicalItem(MedicalItem.Treatment.BANDAGE, new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> ANTISEPTIC = ITEMS.register("antiseptic",
            () -> new MedicalItem(MedicalItem.Treatment.ANTISEPTIC, new Item.Properties().m_41487_(8)));

    public static final RegistryObject<Item> ANTIBIOTICS = ITEMS.register("antibiotics",
            () -> new MedicalItem(MedicalItem.Treatment.ANTIBIOTICS, new Item.Properties().m_41487_(8)));

    public static final RegistryObject<Item> ANTIVIRAL = ITEMS.register("antiviral",
            () -> new MedicalItem(MedicalItem.Treatment.ANTIVIRAL, new Item.Properties().m_41487_(4)));

    public static final RegistryObject<Item> MEDKIT = ITEMS.register("medkit",
            () -> new MedicalItem(MedicalItem.Treatment.MEDKIT, new Item.Properties().m_41487_(4)));

    public static final RegistryObject<Item> SPLINT = ITEMS.register("splint",
            () -> new MedicalItem(MedicalItem.Treatment.SPLINT, new Item.Properties().m_41487_(8)));

    public static final RegistryObject<Item> PAINKILLERS = ITEMS.register("painkillers",
            () -> new MedicalItem(MedicalItem.Treatment.PAINKILLERS, new Item.Properties().m_41487_(8)));

    /**
     * The noise maker, scent bait and odour suppressant each have their own item class and only
     * default properties besides the m_41487_ value.
     */
    public static final RegistryObject<Item> NOISE_MAKER = ITEMS.register("noise_maker",
            () -> new NoiseMakerItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> EMERGENCY_RADIO = ITEMS.register("emergency_radio",
            () -> new EmergencyRadioItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> FIELD_SURVEY_KIT = ITEMS.register("field_survey_kit",
            () -> new FieldSurveyKitItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> INTELLIGENCE_JOURNAL = ITEMS.register("intelligence_journal",
            () -> new FieldIntelligenceJournalItem(new Item.Properties().m_41487_(1)));

    /**
     * The barricade and repair kits are one FortificationKitItem class, switched by the Mode
     * constant, and both pass 16.
     */
    public static final RegistryObject<Item> BARRICADE_KIT = ITEMS.register("barricade_kit",
            () -> new FortificationKitItem(FortificationKitItem.Mode.BARRICADE, new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> REPAIR_KIT = ITEMS.register("repair_kit",
            () -> new FortificationKitItem(FortificationKitItem.Mode.REPAIR, new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> SCENT_BAIT = ITEMS.register("scent_bait",
            () -> new ScentBaitItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> ODOR_SUPPRESSANT = ITEMS.register("odor_suppressant",
            () -> new OdorSuppressantItem(new Item.Properties().m_41487_(8)));

    /**
     * This returns a RegistryObject typed as EquipmentArmorItem, so callers get the armour type
     * without casting. The lambda captures material, slot and variant and creates a fresh
     * Item.Properties on each run, so no two armour pieces share a Properties instance.
     * Registering an id that is already taken makes DeferredRegister throw.
     */
    private static RegistryObject<EquipmentArmorItem> armor(String id, ModArmorMaterials material,
                                                            ArmorItem.Type slot, String variant) {
        return ITEMS.register(id, () -> new EquipmentArmorItem(material, slot, variant,
                new Item.Properties()));
    }

    /**
     * The repair Supplier is only invoked inside the item supplier, so the Ingredient is built
     * once per weapon at registration time. Taking a Supplier instead of an Ingredient is what
     * lets callers refer to other RegistryObjects such as STEEL_INGOT without resolving them
     * during class initialisation.
     */
    private static RegistryObject<MeleeWeaponItem> melee(String id, MeleeWeaponBalance.Profile profile,
                                                         Supplier<Ingredient> repair) {
        return ITEMS.register(id, () -> new MeleeWeaponItem(profile, repair.get(), new Item.Properties()));
    }

    /**
     * This builds a plain Item that carries a FoodProperties; no custom item class is involved.
     * Worked through for canned stew: food("canned_stew", 8, 0.9F, 16) builds the FoodProperties
     * from 8 and 0.9F, then registers an Item whose properties get 16 through m_41487_ and the
     * food through m_41489_.
     */
    private static RegistryObject<Item> food(String id, int nutrition, float saturation, int stackSize) {
        // The FoodProperties is built eagerly while the class is initialised, outside the lambda.
        // This works because it depends only on the primitive arguments, not on any
        // RegistryObject. The lambda then captures this single instance for the item.
        FoodProperties food = new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation).m_38767_();
        return ITEMS.register(id, () -> new Item(new Item.Properties().m_41487_(stackSize).m_41489_(food)));
    }

    /**
     * This is the non-edible counterpart of food(): it takes only the value for m_41487_ and
     * attaches no FoodProperties.
     */
    private static RegistryObject<Item> pantry(String id, int stackSize) {
        return ITEMS.register(id, () -> new Item(new Item.Properties().m_41487_(stackSize)));
    }

    /**
     * This returns the item itself rather than a RegistryObject, so it is meant to run inside a
     * registration supplier, as every call in this class does. The faction argument is prefixed
     * with the mod namespace, so "bandits" becomes "zombieapocalypse:bandits". Every human egg
     * points at the single ModEntities.HUMAN_NPC type; colours, faction and SquadRole are what set
     * the eggs apart.
     */
    private static HumanNpcSpawnEggItem humanEgg(int primary, int secondary, String faction, SquadRole role) {
        return new HumanNpcSpawnEggItem(ModEntities.HUMAN_NPC, primary, secondary, new Item.Properties(),
                "zombieapocalypse:" + faction, role);
    }

    /**
     * Private and empty, so the class serves only as a holder for its static fields.
     */
    private ModItems() {
    }
}
