/*
 * Defines armor pieces that keep ArmorItem behavior but carry a visualId string set at
 * construction. That id selects the tooltip keys and the texture path, and in ArmorRepairKitItem
 * it decides whether a STANDARD kit may repair the piece.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.client.model.EquipmentArmorClientExtensions;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

public final class EquipmentArmorItem extends ArmorItem {
    private final String visualId;

    public EquipmentArmorItem(ArmorMaterial material, Type type, String visualId,
                              Properties properties) {
        super(material, type, properties);
        this.visualId = visualId;
    }

    public String visualId() {
        return visualId;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        // Each visualId needs both a base tooltip key and a ".repair" key. The three protective
        // ids also get a shared note line before the parent's lines.
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.equipment." + visualId)
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.equipment." + visualId + ".repair")
                .m_130940_(ChatFormatting.DARK_GRAY));
        if ("hazmat".equals(visualId) || "gas_mask".equals(visualId)
                || "decon_technician".equals(visualId)) {
            tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.equipment.no_special_immunity")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(EquipmentArmorClientExtensions.createLazy(this));
    }

    /**
     * The same atlas file is returned whatever the stack, entity, slot and type, so one texture
     * per visualId covers every piece of a set.
     */
    @Override
    public @Nullable String getArmorTexture(ItemStack stack, Entity entity,
                                            EquipmentSlot slot, String type) {
        return "zombieapocalypse:textures/entity/equipment/" + visualId + "_atlas.png";
    }
}
