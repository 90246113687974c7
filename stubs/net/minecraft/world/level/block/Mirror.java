// Stand-in for the host's net.minecraft.world.level.block.Mirror: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

public enum Mirror {
    /**
     * Only NONE here; Minecraft also has LEFT_RIGHT and FRONT_BACK.
     */
    NONE
}
