// Stand-in for the host's net.minecraft.world.level.LightLayer: a plain stand-in, not the real class.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
