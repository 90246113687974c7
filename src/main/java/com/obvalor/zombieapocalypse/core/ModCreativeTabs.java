/*
 * Registers the mod's six creative inventory tabs and sets which registered items appear in each
 * one. Each tab is a RegistryObject created through the single DeferredRegister TABS. Its builder
 * is given lambdas rather than finished values, so lookups through ModItems happen only when a
 * lambda runs, not when this class loads. When a tab's contents are built, its callback passes the
 * output to one private fill method, which adds entries one by one in source order. Only the
 * survival tab also asks PatchouliIntegration for a stack at that point.
 */
package com.obvalor.zombieapocalypse.core;

import com.obvalor.zombieapocalypse.integration.patchouli.PatchouliIntegration;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registration state. A tab exists only if it is declared through TABS.register,
 * so a new tab must follow the same pattern as the six fields below.
 */
public final class ModCreativeTabs {
    /**
     * Deferred register of CreativeModeTab entries under the zombieapocalypse namespace. With
     * Forge, the entries declared here are created only after this register is attached to the mod
     * event bus. Calling get() on any RegistryObject below before then throws. The registry key
     * passed first is used as given.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "zombieapocalypse");

    /**
     * Registered as zombieapocalypse:zombie_apocalypse. The outer supplier builds the tab when the
     * register fires. The builder receives a component made from the itemGroup.zombieapocalypse
     * key, a stack supplier wrapping BANDAGE, and a callback that delegates to
     * addSurvivalSupplies. The stack is created inside its own lambda, so BANDAGE.get() is not
     * called while ModItems entries may still be unregistered.
     */
    public static final RegistryObject<CreativeModeTab> ZOMBIE_APOCALYPSE = TABS.register("zombie_apocalypse", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.zombieapocalypse"))
            .m_257737_(() -> new ItemStack(ModItems.BANDAGE.get()))
            .m_257501_((params, output) -> addSurvivalSupplies(output))
            .m_257652_());

    /**
     * Same shape as the first tab, keyed food_drinks, with its stack from CANNED_BEANS and its
     * contents from addFoodAndDrinks. For this tab and the four after it, the registry path
     * matches the suffix of its itemGroup key. The first tab's key has no suffix.
     */
    public static final RegistryObject<CreativeModeTab> FOOD_DRINKS = TABS.register("food_drinks", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.zombieapocalypse.food_drinks"))
            .m_257737_(() -> new ItemStack(ModItems.CANNED_BEANS.get()))
            .m_257501_((params, output) -> addFoodAndDrinks(output))
            .m_257652_());

    /**
     * Keyed weapons_tools. Its stack wraps SURVIVAL_KNIFE, which is also the first entry its fill
     * method adds.
     */
    public static final RegistryObject<CreativeModeTab> WEAPONS_TOOLS = TABS.register("weapons_tools", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.zombieapocalypse.weapons_tools"))
            .m_257737_(() -> new ItemStack(ModItems.SURVIVAL_KNIFE.get()))
            .m_257501_((params, output) -> addWeaponsAndTools(output))
            .m_257652_());

    /**
     * Keyed armor_equipment. Its stack wraps MILITARY_CHESTPLATE, a piece from the middle of
     * addArmorAndEquipment rather than that method's first entry.
     */
    public static final RegistryObject<CreativeModeTab> ARMOR_EQUIPMENT = TABS.register("armor_equipment", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.zombieapocalypse.armor_equipment"))
            .m_257737_(() -> new ItemStack(ModItems.MILITARY_CHESTPLATE.get()))
            .m_257501_((params, output) -> addArmorAndEquipment(output))
            .m_257652_());

    /**
     * Keyed materials_components. Its stack wraps STEEL_INGOT, which the tab's own list also
     * contains.
     */
    public static final RegistryObject<CreativeModeTab> MATERIALS_COMPONENTS = TABS.register("materials_components", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.zombieapocalypse.materials_components"))
            .m_257737_(() -> new ItemStack(ModItems.STEEL_INGOT.get()))
            .m_257501_((params, output) -> addMaterialsAndComponents(output))
            .m_257652_());

    /**
     * Unlike the other five tabs, this one does not wrap the item in new ItemStack. It takes
     * whatever stack m_7968_ returns from the HUMAN_NPC_SPAWN_EGG item.
     */
    public static final RegistryObject<CreativeModeTab> ENTITIES = TABS.register("entities", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.zombieapocalypse.entities"))
            .m_257737_(() -> ModItems.HUMAN_NPC_SPAWN_EGG.get().m_7968_())
            .m_257501_((params, output) -> addEntitySpawners(output))
            .m_257652_());

    /**
     * Fills the first tab with 16 fixed entries in source order, followed by at most one extra
     * stack from PatchouliIntegration. Each entry is resolved through its RegistryObject at fill
     * time. Every item listed here must therefore already be registered by ModItems when the tab
     * contents are built.
     */
    private static void addSurvivalSupplies(CreativeModeTab.Output output) {
        output.m_246326_(ModItems.BANDAGE.get());
        output.m_246326_(ModItems.ANTISEPTIC.get());
        output.m_246326_(ModItems.ANTIBIOTICS.get());
        output.m_246326_(ModItems.ANTIVIRAL.get());
        output.m_246326_(ModItems.MEDKIT.get());
        output.m_246326_(ModItems.SPLINT.get());
        output.m_246326_(ModItems.PAINKILLERS.get());
        output.m_246326_(ModItems.NOISE_MAKER.get());
        output.m_246326_(ModItems.EMERGENCY_RADIO.get());
        output.m_246326_(ModItems.FIELD_SURVEY_KIT.get());
        output.m_246326_(ModItems.INTELLIGENCE_JOURNAL.get());
        output.m_246326_(ModItems.BARRICADE_KIT.get());
        output.m_246326_(ModItems.REPAIR_KIT.get());
        output.m_246326_(ModItems.SCENT_BAIT.get());
        output.m_246326_(ModItems.ODOR_SUPPRESSANT.get());
        output.m_246326_(ModItems.TEST_STRUCTURE_SELECTOR.get());
        // The guide book is only listed when Patchouli provides one
        ItemStack guide = PatchouliIntegration.guideBookStack();
        // This stack goes in through m_246342_, which takes a ready ItemStack, instead of the
        // m_246326_ calls used for items above. Because it is added last, when present it sits
        // after TEST_STRUCTURE_SELECTOR.
        if (!guide.m_41619_()) output.m_246342_(guide);
    }

    /**
     * Adds 44 food and drink items in display order. Ten canned goods come first, then snacks, dry
     * staples, jars and spreads, and packaged foods, ending with cooked dishes from COOKED_RICE to
     * CAMP_SANDWICH. Reordering these calls reorders the tab.
     */
    private static void addFoodAndDrinks(CreativeModeTab.Output output) {
        output.m_246326_(ModItems.CANNED_BEANS.get());
        output.m_246326_(ModItems.CANNED_CORN.get());
        output.m_246326_(ModItems.CANNED_PEAS.get());
        output.m_246326_(ModItems.CANNED_TUNA.get());
        output.m_246326_(ModItems.CANNED_SARDINES.get());
        output.m_246326_(ModItems.CANNED_MEAT.get());
        output.m_246326_(ModItems.CANNED_VEGETABLE_SOUP.get());
        output.m_246326_(ModItems.CANNED_STEW.get());
        output.m_246326_(ModItems.CANNED_PEACHES.get());
        output.m_246326_(ModItems.CANNED_PINEAPPLE.get());
        output.m_246326_(ModItems.POTATO_CHIPS.get());
        output.m_246326_(ModItems.CHEESE_PUFFS.get());
        output.m_246326_(ModItems.TORTILLA_CHIPS.get());
        output.m_246326_(ModItems.PRETZELS.get());
        output.m_246326_(ModItems.ROASTED_PEANUTS.get());
        output.m_246326_(ModItems.SALTINE_CRACKERS.get());
        output.m_246326_(ModItems.SANDWICH_COOKIES.get());
        output.m_246326_(ModItems.CEREAL_BAR.get());
        output.m_246326_(ModItems.RICE.get());
        output.m_246326_(ModItems.PASTA.get());
        output.m_246326_(ModItems.OATS.get());
        output.m_246326_(ModItems.BREAKFAST_CEREAL.get());
        output.m_246326_(ModItems.FLOUR.get());
        output.m_246326_(ModItems.SUGAR.get());
        output.m_246326_(ModItems.POWDERED_MILK.get());
        output.m_246326_(ModItems.GROUND_COFFEE.get());
        output.m_246326_(ModItems.PICKLES_JAR.get());
        output.m_246326_(ModItems.OLIVES_JAR.get());
        output.m_246326_(ModItems.FRUIT_JAM.get());
        output.m_246326_(ModItems.HONEY_JAR.get());
        output.m_246326_(ModItems.PEANUT_BUTTER.get());
        output.m_246326_(ModItems.BEEF_JERKY.get());
        output.m_246326_(ModItems.SLICED_BREAD.get());
        output.m_246326_(ModItems.BREAD_ROLL.get());
        output.m_246326_(ModItems.WRAPPED_CHEESE.get());
        output.m_246326_(ModItems.SALAMI.get());
        output.m_246326_(ModItems.CHOCOLATE_BAR.get());
        output.m_246326_(ModItems.NUT_MIX.get());
        output.m_246326_(ModItems.EMERGENCY_RATION.get());
        output.m_246326_(ModItems.FIELD_MEAL.get());
        output.m_246326_(ModItems.COOKED_RICE.get());
        output.m_246326_(ModItems.COOKED_PASTA.get());
        output.m_246326_(ModItems.OAT_PORRIDGE.get());
        output.m_246326_(ModItems.CAMP_SANDWICH.get());
    }

    /**
     * Adds sixteen weapon and tool items as plain items, starting with SURVIVAL_KNIFE. The order
     * of these calls is the order in the tab.
     */
    private static void addWeaponsAndTools(CreativeModeTab.Output output) {
        output.m_246326_(ModItems.SURVIVAL_KNIFE.get());
        output.m_246326_(ModItems.SURVIVAL_HATCHET.get());
        output.m_246326_(ModItems.CROWBAR.get());
        output.m_246326_(ModItems.ALUMINUM_BASEBALL_BAT.get());
        output.m_246326_(ModItems.KUKRI.get());
        output.m_246326_(ModItems.FIELD_MACHETE.get());
        output.m_246326_(ModItems.BUTCHER_CLEAVER.get());
        output.m_246326_(ModItems.FIREFIGHTER_AXE.get());
        output.m_246326_(ModItems.SPLITTING_MAUL.get());
        output.m_246326_(ModItems.MINING_PICKAXE.get());
        output.m_246326_(ModItems.CLAW_HAMMER.get());
        output.m_246326_(ModItems.SLEDGEHAMMER.get());
        output.m_246326_(ModItems.STEEL_PIPE.get());
        output.m_246326_(ModItems.PIPE_WRENCH.get());
        output.m_246326_(ModItems.REINFORCED_WOODEN_CLUB.get());
        output.m_246326_(ModItems.ENTRENCHING_SHOVEL.get());
    }

    /**
     * Adds 101 entries: 25 sets added as helmet, chestplate, leggings, boots, plus GAS_MASK on its
     * own between the HEAVY and MOTORCYCLIST sets. Keeping each set's four calls together is what
     * places a set side by side in the tab. A new set should follow the same four-call pattern.
     * Example: five sets before GAS_MASK give 20 entries, then 1, then 20 more sets give 80, for
     * 101.
     */
    private static void addArmorAndEquipment(CreativeModeTab.Output output) {
        output.m_246326_(ModItems.SURVIVOR_HELMET.get());
        output.m_246326_(ModItems.SURVIVOR_CHESTPLATE.get());
        output.m_246326_(ModItems.SURVIVOR_LEGGINGS.get());
        output.m_246326_(ModItems.SURVIVOR_BOOTS.get());
        output.m_246326_(ModItems.RIOT_HELMET.get());
        output.m_246326_(ModItems.RIOT_CHESTPLATE.get());
        output.m_246326_(ModItems.RIOT_LEGGINGS.get());
        output.m_246326_(ModItems.RIOT_BOOTS.get());
        output.m_246326_(ModItems.MILITARY_HELMET.get());
        output.m_246326_(ModItems.MILITARY_CHESTPLATE.get());
        output.m_246326_(ModItems.MILITARY_LEGGINGS.get());
        output.m_246326_(ModItems.MILITARY_BOOTS.get());
        output.m_246326_(ModItems.HAZMAT_HELMET.get());
        output.m_246326_(ModItems.HAZMAT_CHESTPLATE.get());
        output.m_246326_(ModItems.HAZMAT_LEGGINGS.get());
        output.m_246326_(ModItems.HAZMAT_BOOTS.get());
        output.m_246326_(ModItems.HEAVY_HELMET.get());
        output.m_246326_(ModItems.HEAVY_CHESTPLATE.get());
        output.m_246326_(ModItems.HEAVY_LEGGINGS.get());
        output.m_246326_(ModItems.HEAVY_BOOTS.get());
        // The only single piece in this list, with no matching chestplate, leggings or boots added
        // here.
        output.m_246326_(ModItems.GAS_MASK.get());
        output.m_246326_(ModItems.MOTORCYCLIST_HELMET.get());
        output.m_246326_(ModItems.MOTORCYCLIST_CHESTPLATE.get());
        output.m_246326_(ModItems.MOTORCYCLIST_LEGGINGS.get());
        output.m_246326_(ModItems.MOTORCYCLIST_BOOTS.get());
        output.m_246326_(ModItems.FIREFIGHTER_HELMET.get());
        output.m_246326_(ModItems.FIREFIGHTER_CHESTPLATE.get());
        output.m_246326_(ModItems.FIREFIGHTER_LEGGINGS.get());
        output.m_246326_(ModItems.FIREFIGHTER_BOOTS.get());
        output.m_246326_(ModItems.WELDER_HELMET.get());
        output.m_246326_(ModItems.WELDER_CHESTPLATE.get());
        output.m_246326_(ModItems.WELDER_LEGGINGS.get());
        output.m_246326_(ModItems.WELDER_BOOTS.get());
        output.m_246326_(ModItems.HUNTER_HELMET.get());
        output.m_246326_(ModItems.HUNTER_CHESTPLATE.get());
        output.m_246326_(ModItems.HUNTER_LEGGINGS.get());
        output.m_246326_(ModItems.HUNTER_BOOTS.get());
        output.m_246326_(ModItems.EOD_HELMET.get());
        output.m_246326_(ModItems.EOD_CHESTPLATE.get());
        output.m_246326_(ModItems.EOD_LEGGINGS.get());
        output.m_246326_(ModItems.EOD_BOOTS.get());
        output.m_246326_(ModItems.CONSTRUCTION_HELMET.get());
        output.m_246326_(ModItems.CONSTRUCTION_CHESTPLATE.get());
        output.m_246326_(ModItems.CONSTRUCTION_LEGGINGS.get());
        output.m_246326_(ModItems.CONSTRUCTION_BOOTS.get());
        output.m_246326_(ModItems.CORRECTIONAL_HELMET.get());
        output.m_246326_(ModItems.CORRECTIONAL_CHESTPLATE.get());
        output.m_246326_(ModItems.CORRECTIONAL_LEGGINGS.get());
        output.m_246326_(ModItems.CORRECTIONAL_BOOTS.get());
        output.m_246326_(ModItems.PARAMEDIC_HELMET.get());
        output.m_246326_(ModItems.PARAMEDIC_CHESTPLATE.get());
        output.m_246326_(ModItems.PARAMEDIC_LEGGINGS.get());
        output.m_246326_(ModItems.PARAMEDIC_BOOTS.get());
        output.m_246326_(ModItems.WINTER_HELMET.get());
        output.m_246326_(ModItems.WINTER_CHESTPLATE.get());
        output.m_246326_(ModItems.WINTER_LEGGINGS.get());
        output.m_246326_(ModItems.WINTER_BOOTS.get());
        output.m_246326_(ModItems.RESCUE_DIVER_HELMET.get());
        output.m_246326_(ModItems.RESCUE_DIVER_CHESTPLATE.get());
        output.m_246326_(ModItems.RESCUE_DIVER_LEGGINGS.get());
        output.m_246326_(ModItems.RESCUE_DIVER_BOOTS.get());
        output.m_246326_(ModItems.LOGGER_HELMET.get());
        output.m_246326_(ModItems.LOGGER_CHESTPLATE.get());
        output.m_246326_(ModItems.LOGGER_LEGGINGS.get());
        output.m_246326_(ModItems.LOGGER_BOOTS.get());
        output.m_246326_(ModItems.MINER_HELMET.get());
        output.m_246326_(ModItems.MINER_CHESTPLATE.get());
        output.m_246326_(ModItems.MINER_LEGGINGS.get());
        output.m_246326_(ModItems.MINER_BOOTS.get());
        output.m_246326_(ModItems.DESERT_HELMET.get());
        output.m_246326_(ModItems.DESERT_CHESTPLATE.get());
        output.m_246326_(ModItems.DESERT_LEGGINGS.get());
        output.m_246326_(ModItems.DESERT_BOOTS.get());
        output.m_246326_(ModItems.MOUNTAIN_RESCUE_HELMET.get());
        output.m_246326_(ModItems.MOUNTAIN_RESCUE_CHESTPLATE.get());
        output.m_246326_(ModItems.MOUNTAIN_RESCUE_LEGGINGS.get());
        output.m_246326_(ModItems.MOUNTAIN_RESCUE_BOOTS.get());
        output.m_246326_(ModItems.URBAN_WARDEN_HELMET.get());
        output.m_246326_(ModItems.URBAN_WARDEN_CHESTPLATE.get());
        output.m_246326_(ModItems.URBAN_WARDEN_LEGGINGS.get());
        output.m_246326_(ModItems.URBAN_WARDEN_BOOTS.get());
        output.m_246326_(ModItems.COASTAL_FISHER_HELMET.get());
        output.m_246326_(ModItems.COASTAL_FISHER_CHESTPLATE.get());
        output.m_246326_(ModItems.COASTAL_FISHER_LEGGINGS.get());
        output.m_246326_(ModItems.COASTAL_FISHER_BOOTS.get());
        output.m_246326_(ModItems.SCRAPWORKER_HELMET.get());
        output.m_246326_(ModItems.SCRAPWORKER_CHESTPLATE.get());
        output.m_246326_(ModItems.SCRAPWORKER_LEGGINGS.get());
        output.m_246326_(ModItems.SCRAPWORKER_BOOTS.get());
        output.m_246326_(ModItems.DECON_TECHNICIAN_HELMET.get());
        output.m_246326_(ModItems.DECON_TECHNICIAN_CHESTPLATE.get());
        output.m_246326_(ModItems.DECON_TECHNICIAN_LEGGINGS.get());
        output.m_246326_(ModItems.DECON_TECHNICIAN_BOOTS.get());
        output.m_246326_(ModItems.RURAL_PATROL_HELMET.get());
        output.m_246326_(ModItems.RURAL_PATROL_CHESTPLATE.get());
        output.m_246326_(ModItems.RURAL_PATROL_LEGGINGS.get());
        output.m_246326_(ModItems.RURAL_PATROL_BOOTS.get());
        output.m_246326_(ModItems.INDUSTRIAL_OPERATOR_HELMET.get());
        output.m_246326_(ModItems.INDUSTRIAL_OPERATOR_CHESTPLATE.get());
        output.m_246326_(ModItems.INDUSTRIAL_OPERATOR_LEGGINGS.get());
        output.m_246326_(ModItems.INDUSTRIAL_OPERATOR_BOOTS.get());
    }

    /**
     * Adds 39 material entries. Ore blocks come first, then the zinc items from RAW_ZINC to
     * ZINC_SHEET, then the bauxite and aluminum items from RAW_BAUXITE to ALUMINUM_SHEET. After
     * those come fibers and cloth, wire and electronics, steel, and armor plates, ending with the
     * two armor repair kits.
     */
    private static void addMaterialsAndComponents(CreativeModeTab.Output output) {
        // Ores come in pairs, each normal ore followed directly by its deepslate counterpart, for
        // zinc, bauxite and gunpowder. That places six ore entries at the head of the tab.
        output.m_246326_(ModItems.ZINC_ORE.get());
        output.m_246326_(ModItems.DEEPSLATE_ZINC_ORE.get());
        output.m_246326_(ModItems.BAUXITE_ORE.get());
        output.m_246326_(ModItems.DEEPSLATE_BAUXITE_ORE.get());
        output.m_246326_(ModItems.GUNPOWDER_ORE.get());
        output.m_246326_(ModItems.DEEPSLATE_GUNPOWDER_ORE.get());
        output.m_246326_(ModItems.RAW_ZINC.get());
        output.m_246326_(ModItems.ZINC_INGOT.get());
        output.m_246326_(ModItems.ZINC_SHEET.get());
        output.m_246326_(ModItems.RAW_BAUXITE.get());
        output.m_246326_(ModItems.ALUMINA_POWDER.get());
        output.m_246326_(ModItems.ELECTROLYSIS_CELL.get());
        output.m_246326_(ModItems.ALUMINUM_INGOT.get());
        output.m_246326_(ModItems.ALUMINUM_SHEET.get());
        output.m_246326_(ModItems.COTTON_FIBER.get());
        output.m_246326_(ModItems.COTTON_SEEDS.get());
        output.m_246326_(ModItems.ALOE_VERA.get());
        output.m_246326_(ModItems.WOVEN_CLOTH.get());
        output.m_246326_(ModItems.MEDICAL_GAUZE.get());
        output.m_246326_(ModItems.ALOE_GEL.get());
        output.m_246326_(ModItems.COPPER_WIRE.get());
        output.m_246326_(ModItems.CARBON_ROD.get());
        output.m_246326_(ModItems.DRY_CELL_BATTERY.get());
        output.m_246326_(ModItems.CIRCUIT_BOARD.get());
        output.m_246326_(ModItems.INDUSTRIAL_CARBON.get());
        output.m_246326_(ModItems.STEEL_INGOT.get());
        output.m_246326_(ModItems.STEEL_PLATE.get());
        output.m_246326_(ModItems.HARDENED_STEEL_PLATE.get());
        output.m_246326_(ModItems.BALLISTIC_FABRIC.get());
        output.m_246326_(ModItems.RUBBER_SHEET.get());
        output.m_246326_(ModItems.SEALING_COMPOUND.get());
        output.m_246326_(ModItems.FILTER_CARTRIDGE.get());
        // ALUMINUM_PLATE is listed among the plate entries, not beside ALUMINUM_SHEET. It appears
        // in that position in the tab.
        output.m_246326_(ModItems.ALUMINUM_PLATE.get());
        output.m_246326_(ModItems.CERAMIC_ARMOR_PLATE.get());
        output.m_246326_(ModItems.COMPOSITE_ARMOR_PLATE.get());
        output.m_246326_(ModItems.HAZMAT_LINING.get());
        output.m_246326_(ModItems.HEAVY_ARMOR_PLATE.get());
        output.m_246326_(ModItems.ARMOR_REPAIR_KIT.get());
        output.m_246326_(ModItems.ADVANCED_ARMOR_REPAIR_KIT.get());
    }

    /**
     * Adds 18 spawn eggs: HUMAN_NPC first, then ten eggs whose names contain SURVIVOR, then seven
     * others starting with WALKER. HUMAN_NPC_SPAWN_EGG is also the item the ENTITIES tab takes its
     * stack from.
     */
    private static void addEntitySpawners(CreativeModeTab.Output output) {
        output.m_246326_(ModItems.HUMAN_NPC_SPAWN_EGG.get());
        output.m_246326_(ModItems.COMMUNITY_SURVIVOR_SPAWN_EGG.get());
        output.m_246326_(ModItems.MILITARY_SURVIVOR_SPAWN_EGG.get());
        output.m_246326_(ModItems.RAIDER_SURVIVOR_SPAWN_EGG.get());
        output.m_246326_(ModItems.BANDIT_SURVIVOR_SPAWN_EGG.get());
        output.m_246326_(ModItems.RIFLEMAN_SURVIVOR_SPAWN_EGG.get());
        output.m_246326_(ModItems.BREACHER_SURVIVOR_SPAWN_EGG.get());
        output.m_246326_(ModItems.SNIPER_SURVIVOR_SPAWN_EGG.get());
        output.m_246326_(ModItems.GUNNER_SURVIVOR_SPAWN_EGG.get());
        output.m_246326_(ModItems.MEDIC_SURVIVOR_SPAWN_EGG.get());
        output.m_246326_(ModItems.LEADER_SURVIVOR_SPAWN_EGG.get());
        // From here on, no egg name contains SURVIVOR. A new survivor egg placed above this line
        // keeps the two groups apart in the tab.
        output.m_246326_(ModItems.WALKER_SPAWN_EGG.get());
        output.m_246326_(ModItems.RUNNER_SPAWN_EGG.get());
        output.m_246326_(ModItems.SCREAMER_SPAWN_EGG.get());
        output.m_246326_(ModItems.BRUTE_SPAWN_EGG.get());
        output.m_246326_(ModItems.LURKER_SPAWN_EGG.get());
        output.m_246326_(ModItems.ARMORED_INFECTED_SPAWN_EGG.get());
        output.m_246326_(ModItems.TRACKER_SPAWN_EGG.get());
    }

    /**
     * Private and empty, so the class is never instantiated. All its state is the static TABS
     * register and the tab entries registered through it.
     */
    private ModCreativeTabs() {
    }
}
