/*
 * Adds one dark gray hint line to the tooltip of certain crafting materials on the client. Forge
 * finds the class through its subscriber annotation and calls onTooltip for tooltip events. That
 * handler asks tooltipKey for a key and appends a line only when one comes back. The ordered
 * checks in tooltipKey alone decide which items get a hint and which hint each gets.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.core.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus for the client dist only.
 */
@Mod.EventBusSubscriber(modid = "zombieapocalypse", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ResourceTooltipEvents {
    /**
     * The private constructor blocks instances, since the class has only static members.
     */
    private ResourceTooltipEvents() {
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        String key = tooltipKey(stack);
        // Items without a hint leave the tooltip unchanged. A match appends after the existing
        // lines and replaces none of them.
        if (key != null) {
            event.getToolTip().add(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * Returns the key for the stack's item, or null when no check matches. Checks run top to
     * bottom and the first match returns, so each listed item yields exactly one key. Several
     * items can share a key.
     */
    private static String tooltipKey(ItemStack stack) {
        // Ores and raw forms map to one shared source key per metal. RAW_BAUXITE, for example,
        // fails the zinc test and returns bauxite_source.
        if (stack.m_150930_(ModItems.ZINC_ORE.get()) || stack.m_150930_(ModItems.DEEPSLATE_ZINC_ORE.get())
                || stack.m_150930_(ModItems.RAW_ZINC.get())) {
            return "tooltip.zombieapocalypse.zinc_source";
        }
        if (stack.m_150930_(ModItems.BAUXITE_ORE.get()) || stack.m_150930_(ModItems.DEEPSLATE_BAUXITE_ORE.get())
                || stack.m_150930_(ModItems.RAW_BAUXITE.get())) {
            return "tooltip.zombieapocalypse.bauxite_source";
        }
        if (stack.m_150930_(ModItems.COTTON_FIBER.get())) {
            return "tooltip.zombieapocalypse.cotton_fiber_chain";
        }
        if (stack.m_150930_(ModItems.COTTON_SEEDS.get())) {
            return "tooltip.zombieapocalypse.cotton_seed_chain";
        }
        if (stack.m_150930_(ModItems.ALOE_VERA.get()) || stack.m_150930_(ModItems.ALOE_GEL.get())) {
            return "tooltip.zombieapocalypse.aloe_chain";
        }
        // Refined zinc parts get a component key separate from the ore key, so an ingot never
        // shows the source text.
        if (stack.m_150930_(ModItems.ZINC_INGOT.get()) || stack.m_150930_(ModItems.ZINC_SHEET.get())) {
            return "tooltip.zombieapocalypse.zinc_component";
        }
        if (stack.m_150930_(ModItems.DRY_CELL_BATTERY.get())) {
            return "tooltip.zombieapocalypse.battery_chain";
        }
        if (stack.m_150930_(ModItems.CIRCUIT_BOARD.get())) {
            return "tooltip.zombieapocalypse.circuit_board_chain";
        }
        if (stack.m_150930_(ModItems.COPPER_WIRE.get())) {
            return "tooltip.zombieapocalypse.copper_wire_chain";
        }
        if (stack.m_150930_(ModItems.ALUMINA_POWDER.get())) {
            return "tooltip.zombieapocalypse.alumina_chain";
        }
        if (stack.m_150930_(ModItems.ELECTROLYSIS_CELL.get())) {
            return "tooltip.zombieapocalypse.electrolysis_cell";
        }
        // ALUMINUM_PLATE is checked further down and gets its own key, not the one shared by the
        // aluminum ingot and sheet here.
        if (stack.m_150930_(ModItems.ALUMINUM_INGOT.get()) || stack.m_150930_(ModItems.ALUMINUM_SHEET.get())) {
            return "tooltip.zombieapocalypse.aluminum_component";
        }
        if (stack.m_150930_(ModItems.WOVEN_CLOTH.get())) {
            return "tooltip.zombieapocalypse.woven_cloth_chain";
        }
        if (stack.m_150930_(ModItems.MEDICAL_GAUZE.get())) {
            return "tooltip.zombieapocalypse.gauze_chain";
        }
        // Steel, armor and protective materials each map to a key of their own.
        if (stack.m_150930_(ModItems.INDUSTRIAL_CARBON.get())) {
            return "tooltip.zombieapocalypse.industrial_carbon_chain";
        }
        if (stack.m_150930_(ModItems.STEEL_INGOT.get())) {
            return "tooltip.zombieapocalypse.steel_ingot_chain";
        }
        if (stack.m_150930_(ModItems.STEEL_PLATE.get())) {
            return "tooltip.zombieapocalypse.steel_plate_chain";
        }
        if (stack.m_150930_(ModItems.HARDENED_STEEL_PLATE.get())) {
            return "tooltip.zombieapocalypse.hardened_steel_plate_chain";
        }
        if (stack.m_150930_(ModItems.BALLISTIC_FABRIC.get())) {
            return "tooltip.zombieapocalypse.ballistic_fabric_chain";
        }
        if (stack.m_150930_(ModItems.RUBBER_SHEET.get())) {
            return "tooltip.zombieapocalypse.rubber_sheet_chain";
        }
        if (stack.m_150930_(ModItems.SEALING_COMPOUND.get())) {
            return "tooltip.zombieapocalypse.sealing_compound_chain";
        }
        if (stack.m_150930_(ModItems.FILTER_CARTRIDGE.get())) {
            return "tooltip.zombieapocalypse.filter_cartridge_chain";
        }
        if (stack.m_150930_(ModItems.ALUMINUM_PLATE.get())) {
            return "tooltip.zombieapocalypse.aluminum_plate_chain";
        }
        if (stack.m_150930_(ModItems.CERAMIC_ARMOR_PLATE.get())) {
            return "tooltip.zombieapocalypse.ceramic_armor_plate_chain";
        }
        if (stack.m_150930_(ModItems.COMPOSITE_ARMOR_PLATE.get())) {
            return "tooltip.zombieapocalypse.composite_armor_plate_chain";
        }
        if (stack.m_150930_(ModItems.HAZMAT_LINING.get())) {
            return "tooltip.zombieapocalypse.hazmat_lining_chain";
        }
        if (stack.m_150930_(ModItems.HEAVY_ARMOR_PLATE.get())) {
            return "tooltip.zombieapocalypse.heavy_armor_plate_chain";
        }
        // Null is the only no-hint signal, and onTooltip relies on it to skip adding a line.
        return null;
    }
}
