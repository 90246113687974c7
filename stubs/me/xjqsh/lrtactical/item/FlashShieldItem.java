// Stand-in for LR Tactical's FlashShieldItem: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.item;

/**
 * The flash shield, also swung as a melee weapon. Blocking with it needs the host's shield
 * blocking (ShieldBlockEvent), which the stand-in host does not rebuild.
 */
public class FlashShieldItem extends MeleeWeaponItem {
    public FlashShieldItem(Properties properties, double attackDamage, double attackSpeed) {
        super(properties, attackDamage, attackSpeed);
    }
}
