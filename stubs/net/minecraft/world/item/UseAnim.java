// Stand-in for the host's net.minecraft.world.item.UseAnim: a plain stand-in, not the real class.
package net.minecraft.world.item;

/**
 * Minecraft's enum also has BLOCK, SPEAR, CROSSBOW and more; only these four exist here.
 */
public enum UseAnim {
    NONE,
    EAT,
    DRINK,
    BOW
}
