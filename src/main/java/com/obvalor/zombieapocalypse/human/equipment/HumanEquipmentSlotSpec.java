/*
 * Holds an item id with a chance and a minimum and maximum condition for one equipment slot.
 */
package com.obvalor.zombieapocalypse.human.equipment;

import net.minecraft.resources.ResourceLocation;

public record HumanEquipmentSlotSpec(
    ResourceLocation itemId,
    double chance,
    double minCondition,
    double maxCondition
) {
}
