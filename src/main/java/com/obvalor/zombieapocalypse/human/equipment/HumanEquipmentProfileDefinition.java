/*
 * Holds one validated equipment profile; matches decides whether it applies to an NPC of a given
 * faction and squad role.
 */
package com.obvalor.zombieapocalypse.human.equipment;

import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public record HumanEquipmentProfileDefinition(ResourceLocation id, Set<String> factions,
                                              Set<SquadRole> roles, int weight,
                                              Map<EquipmentSlot, HumanEquipmentSlotSpec> equipment,
                                              double dropChance) {
    public boolean matches(String faction, SquadRole role) {
        // Empty filter sets match anything, and "*" among factions matches any faction; factions
        // {"*"} with roles {} fits every NPC.
        boolean factionMatch = factions.isEmpty() || factions.contains("*") || factions.contains(faction);
        boolean roleMatch = roles.isEmpty() || roles.contains(role);
        return factionMatch && roleMatch;
    }
}
