// Stand-in for the host's net.minecraft.world.item.TooltipFlag: a plain stand-in, not the real class.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;
    TooltipFlag ADVANCED = () -> true;

    /** Whether advanced tooltips (F3+H) are on. */
    boolean isAdvanced();
}
