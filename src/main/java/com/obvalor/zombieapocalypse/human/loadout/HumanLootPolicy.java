package com.obvalor.zombieapocalypse.human.loadout;

/**
 * Drop chance, 0..1, of each category an NPC carries when it dies: the weapon in hand, the stowed
 * weapon, reserve slots and utility slots.
 */
public record HumanLootPolicy(double activeWeapon, double stowedWeapon, double reserve, double utility) {
    /** A loadout with no "loot" object drops every category. */
    public static final HumanLootPolicy DEFAULT = new HumanLootPolicy(1.0D, 1.0D, 1.0D, 1.0D);
    /** An NPC without a loaded loadout drops nothing. */
    public static final HumanLootPolicy NO_DROPS = new HumanLootPolicy(0.0D, 0.0D, 0.0D, 0.0D);
}
