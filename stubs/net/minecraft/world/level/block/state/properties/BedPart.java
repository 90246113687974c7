// Stand-in for the host's net.minecraft.world.level.block.state.properties.BedPart: a plain stand-in, not the real class.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
