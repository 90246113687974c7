// Stand-in for LR Tactical's MeleeWeaponData: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.item.melee;

/** A melee weapon's data: the attributes it gives as written in its data. */
public final class MeleeWeaponData {
    private final AttributeData rawAttributes;

    public MeleeWeaponData(AttributeData rawAttributes) {
        this.rawAttributes = rawAttributes;
    }

    public AttributeData getRawAttributes() {
        return rawAttributes;
    }
}
