// Stand-in for the host's net.minecraft.world.Difficulty: a plain stand-in, not the real class.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL,
    EASY,
    NORMAL,
    HARD
}
