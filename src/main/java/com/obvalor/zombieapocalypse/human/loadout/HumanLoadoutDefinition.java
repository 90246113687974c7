/*
 * A data-driven loadout entry that is weighted and limited to factions and squad roles, with
 * primary, secondary and reserve items and a loot policy.
 */
package com.obvalor.zombieapocalypse.human.loadout;

import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record HumanLoadoutDefinition(
  ResourceLocation id,
  Set<String> factions,
  Set<SquadRole> roles,
  int weight,
  HumanLoadoutItemSpec primary,
  HumanLoadoutItemSpec secondary,
  List<HumanLoadoutItemSpec> reserve,
  HumanLootPolicy lootPolicy
) {
  /**
   * An empty set accepts anything, and "*" accepts any faction. Both tests must pass, so factions
   * {"*"} with roles {} matches every faction and role pair.
   */
  public boolean matches(String factionId, SquadRole role) {
    boolean factionMatch = this.factions.isEmpty()
      || this.factions.contains("*")
      || this.factions.contains(factionId);
    boolean roleMatch = this.roles.isEmpty() || this.roles.contains(role);
    return factionMatch && roleMatch;
  }
}
