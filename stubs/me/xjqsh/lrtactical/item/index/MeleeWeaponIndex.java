// Stand-in for LR Tactical's MeleeWeaponIndex: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.item.index;

import me.xjqsh.lrtactical.item.melee.MeleeWeaponData;

/** A melee weapon's entry in LR Tactical's index: its data. */
public final class MeleeWeaponIndex {
    private final MeleeWeaponData data;

    public MeleeWeaponIndex(MeleeWeaponData data) {
        this.data = data;
    }

    public MeleeWeaponData getData() {
        return data;
    }
}
