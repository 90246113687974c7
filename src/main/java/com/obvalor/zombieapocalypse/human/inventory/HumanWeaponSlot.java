/*
 * Names a human NPC's two weapon slots; other() returns the opposite one.
 */
package com.obvalor.zombieapocalypse.human.inventory;

public enum HumanWeaponSlot {
    PRIMARY,
    SECONDARY;

    public HumanWeaponSlot other() {
        return this == PRIMARY ? SECONDARY : PRIMARY;
    }
}
