// Stand-in for the host's net.minecraft.ChatFormatting: a plain stand-in, not the real class.
package net.minecraft;

/** Text colours the mod uses. */
public enum ChatFormatting {
    /**
     * Only four of Minecraft's codes.
     */
    DARK_GRAY,
    GRAY,
    YELLOW,
    RED
}
