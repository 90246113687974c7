/*
 * One loadout item, giving its kind, resource id, count and magazine ammo.
 */
package com.obvalor.zombieapocalypse.human.loadout;

import net.minecraft.resources.ResourceLocation;

public record HumanLoadoutItemSpec(
  Kind kind,
  ResourceLocation id,
  int count,
  int magazineAmmo
) {
  public enum Kind {
    ITEM,
    TACZ_GUN,
    TACZ_AMMO
  }
}
